package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

/**
 * Base for every screen; animation callbacks are forwarded to the overridable handleEvent hooks so
 * subclasses only override what they need.
 */
public abstract class Screen implements AnimationEventListener {

	public int screenId;

	public String label;

	public boolean disposing = false;

	public ButtonSelector buttonSelector;

	public GameView gameView;

	public abstract void start();

	public abstract void reset();

	public abstract void pause();

	public abstract void resume();



	public abstract void renderBackground(PolygonSpriteBatch g);

	public abstract void update();

	public void handleEvent(int event) { };

	public void handleEventPair(int aType, int aId) { };

	public void handleEventData(int event, float data, String data2) { };

	public abstract void pointerPressed(int commandId, int x, int y);

	public abstract void handleCommand(int commandId, int value, String[] parameters);

	public abstract void pointerDragged(int commandId, int x, int y);

	public abstract void pointerReleased(int commandId, int x, int y);

	public abstract void handleStringCommand(String commandName);

	public abstract void onCommandValue(int commandId);

	public abstract void keyPressed(int commandValue);

	public abstract void render(PolygonSpriteBatch graphics);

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

	public void tick() {
		update();
	}

	@Override
	public String toString() {
		return "Screen: " + screenId;
	}


}
