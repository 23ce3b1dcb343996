package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * Base for every screen; animation callbacks are forwarded to the overridable handleEvent hooks so
 * subclasses only override what they need. Each entry point ViewGameplay calls (start, render,
 * pointerPressed, onCommandValue, ...) also passes the call on to the other names the screens are
 * written with (activate, paintGUI, onPointerPressed, keyReleased, ...), each an empty hook here.
 */
public abstract class Screen implements AnimationEventListener {

	public int screenId;

	public String label;

	public boolean disposing = false;

	public ButtonSelector buttonSelector;

	public GameView gameView;

	public void start() { activate(); }

	public void activate() { }

	public void reset() { deactivate(); }

	public void deactivate() { }

	public void pause() { initialize(); }

	public void initialize() { }

	public void resume() { }



	// The world layer, drawn in place of the gameplay while the screen is shown.
	public void renderBackground(PolygonSpriteBatch g) {
		paint(g);
		paintBackground(g);
		drawMap(g);
		drawWorld(g);
		drawBackground(g);
		onRender(g);
		renderAlpha(g);
	}

	public void paint(PolygonSpriteBatch g) { }

	public void paintBackground(PolygonSpriteBatch g) { }

	public void drawMap(PolygonSpriteBatch g) { }

	public void drawWorld(PolygonSpriteBatch g) { }

	public void drawBackground(PolygonSpriteBatch g) { }

	public void onRender(PolygonSpriteBatch g) { }

	public void renderAlpha(PolygonSpriteBatch g) { }

	public abstract void update();

	public void handleEvent(int event) { };

	// Called with the position of a moving pointer.
	public void handleEventPair(int aType, int aId) { onPointerMoved(aType, aId); };

	public void onPointerMoved(int x, int y) { }

	public void handleEventData(int event, float data, String data2) { onGameEvent(event, data, data2); };

	public void onGameEvent(int event, float data, String data2) { }

	public void pointerPressed(int commandId, int x, int y) {
		onPointerPressed(commandId, x, y);
		onTouchPressed(commandId, x, y);
	}

	public void onPointerPressed(int pointerId, int x, int y) { }

	public void onTouchPressed(int pointerId, int x, int y) { }

	// The answer to a dialog: its id, the option chosen and any texts.
	public void handleCommand(int commandId, int value, String[] parameters) {
		onCommand(commandId, value, parameters);
		onDialogResult(commandId, value, parameters);
		onExternalMessage(commandId, value, parameters);
		onUserSelection(commandId, value, parameters);
		handleResult(commandId, value, parameters);
		handleEvents(commandId, value, parameters);
	}

	public void onCommand(int commandId, int value, String[] parameters) { }

	public void onDialogResult(int commandId, int value, String[] parameters) { }

	public void onExternalMessage(int commandId, int value, String[] parameters) { }

	public void onUserSelection(int commandId, int value, String[] parameters) { }

	public void handleResult(int commandId, int value, String[] parameters) { }

	public void handleEvents(int commandId, int value, String[] parameters) { }

	public void pointerDragged(int commandId, int x, int y) {
		onPointerDragged(commandId, x, y);
		onTouchDragged(commandId, x, y);
	}

	public void onPointerDragged(int pointerId, int x, int y) { }

	public void onTouchDragged(int pointerId, int x, int y) { }

	public void pointerReleased(int commandId, int x, int y) {
		onPointerReleased(commandId, x, y);
		onTouchReleased(commandId, x, y);
		onKeyDown(commandId, x, y);
	}

	public void onPointerReleased(int pointerId, int x, int y) { }

	public void onTouchReleased(int pointerId, int x, int y) { }

	public void onKeyDown(int pointerId, int x, int y) { }

	// Text the user typed.
	public void handleStringCommand(String commandName) {
		onTextInput(commandName);
		onMessage(commandName);
		textEntered(commandName);
		handleKeyEvent(commandName);
		onExternalEvent(commandName);
		onButtonPressed(commandName);
	}

	public void onTextInput(String text) { }

	public void onMessage(String text) { }

	public void textEntered(String text) { }

	public void handleKeyEvent(String text) { }

	public void onExternalEvent(String text) { }

	public void onButtonPressed(String text) { }

	// A key was released.
	public void onCommandValue(int commandId) {
		keyReleased(commandId);
		onKeyReleased(commandId);
	}

	public void keyReleased(int key) { }

	public void onKeyReleased(int key) { }

	public void keyPressed(int commandValue) {
		onKeyPressed(commandValue);
		onKey(commandValue);
		onCommand(commandValue);
	}

	public void onKeyPressed(int key) { }

	public void onKey(int key) { }

	public void onCommand(int key) { }

	// The GUI layer, drawn over the world.
	public void render(PolygonSpriteBatch graphics) {
		paintGUI(graphics);
		paintOverlay(graphics);
		renderOverlay(graphics);
	}

	public void paintGUI(PolygonSpriteBatch g) { }

	public void paintOverlay(PolygonSpriteBatch g) { }

	public void renderOverlay(PolygonSpriteBatch g) { }

	public abstract void deallocate();

	public Screen(int screenId, GameView gameView) {
		this.screenId = screenId;
		// The label defaults to the id as text, so a screen built without a label still has a
		// non-null, id-based one.
		this.label = "" + screenId;
		this.gameView = gameView;
	}

	public Screen(int screenId, GameView gameView, String label) {
		this.screenId = screenId;
		this.gameView = gameView;
		this.label = label;
	}

	@Override
	public void onAnimationStateComplete(int aType) {
		// A finished animation state arrives as a plain event carrying the state type.
		handleEvent(aType);
	}

	@Override
	public void onAnimationEvent(int aType, float aId, String data) {
		handleEventData(aType, aId, data);
	}

	@Override
	public void onAnimationEventPair(int aType, int aId) {
	}

	/**
	 * The disposing flag makes re-entrant calls return at once, so the view and selector are
	 * released only once per outer call.
	 */
	public void release() {
		// Before the guard: a screen releasing its own resources in releaseResources guards with
		// the same flag.
		releaseResources();
		if (disposing) return;
		disposing = true;

		// The view is told to refresh its sub-views before the reference is dropped; after this
		// the screen holds no view.
		if (gameView != null) gameView.updateSubViews();
		gameView = null;

		if (buttonSelector != null) buttonSelector.dispose();
		buttonSelector = null;

		// The flag is cleared again, so a later call releases anything assigned since.
		disposing = false;
	}

	public void releaseResources() { }

	public void tick() {
		update();
	}

	@Override
	public String toString() {
		return "Screen: " + screenId;
	}


}
