/*
 * Draws two shutter images that slide between start and target y positions, driven by a small
 * state machine that update advances once per call. start hands the shared static images to the
 * instance and prepares state 0, whose slide moves each panel 10 units per update until both reach
 * their targets. setState(1) then sets up the close positions and, depending on mode, switches to
 * the gameplay view or pumps the current view. slideClose ends in state 3, which reset turns into
 * -1, where update does nothing. render draws both panels at eased positions from interpolate.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

public class ScreenShutter extends Screen {

	/**
	 * Shared by all instances; start hands them to topImage and bottomImage, release leaves them
	 * alone, and only deallocate disposes them.
	 */
	public static Bitmap topShutterImage;
	public static Bitmap bottomShutterImage;

	public Bitmap topImage;
	public Bitmap bottomImage;

	/**
	 * 0 slides open, 1 runs processGameTick, 2 slides closed, 3 is turned into -1 by reset, and at
	 * -1 update does nothing.
	 */
	public int state;

	public boolean transitioning;

	/**
	 * 1 switches to the gameplay view on entering state 1; 2 makes state 1 call the current view's
	 * onShow up to ten times per update.
	 */
	public int mode;

	/**
	 * Start and target come from prepareOpen or prepareClose; current moves 10 units per update
	 * and is passed to interpolate as its progress.
	 */
	public float topStart;
	public float topTarget;
	public float topCurrent;
	public float bottomStart;
	public float bottomTarget;
	public float bottomCurrent;

	/**
	 * Screen id 0 and no game view, so the base label is "0" and the base release skips
	 * updateSubViews.
	 */
	protected ScreenShutter() {
		super(0, null);
	}

	@Override
	public void update() {

		switch (getState()) {
			case 0/*Open*/:
				slideOpen();
				break;
			case 1/*Execute*/:
				processGameTick();
				break;
			case 2/*Close*/:
				slideClose();
				break;
			default:
				break;
		}
	}

	@Override
	public void renderBackground(PolygonSpriteBatch g) {
	}

	/**
	 * Input, command, event and pause overrides are empty, so none of the base class's forwarding
	 * hooks run for the shutter, and pause no longer calls initialize.
	 */
	@Override
	public void pointerPressed(int commandId, int x, int y) {

	}

	@Override
	public void handleCommand(int commandId, int value, String[] parameters) {

	}

	@Override
	public void pointerDragged(int commandId, int x, int y) {

	}

	@Override
	public void pointerReleased(int commandId, int x, int y) {

	}

	@Override
	public void handleStringCommand(String commandName) {

	}

	@Override
	public void onCommandValue(int commandId) {

	}

	@Override
	public void keyPressed(int commandValue) {

	}

	@Override
	public void handleEvent(int event) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void render(PolygonSpriteBatch graphics) {
		float finalTopY = interpolate(topStart, topTarget, topCurrent);
		Bitmap.drawBitmapAt(graphics, topImage, 0, finalTopY);

		float finalBottomY = interpolate(bottomStart, bottomTarget, bottomCurrent);
		Bitmap.drawBitmapAt(graphics, bottomImage, 0, finalBottomY);
	}

	@Override
	public void deallocate() {
		// Also disposes and clears the shared static images, for every instance at once.
		Deallocator.deallocate(this, null, false);

		if (topShutterImage != null) {
			topShutterImage.dispose();
		}
		if (bottomShutterImage != null) {
			bottomShutterImage.dispose();
		}
		bottomShutterImage = null;
		topShutterImage = null;
	}

	@Override
	public void release() {
		// Guards against re-entry; the instance images are nulled before the base release, and
		// disposed only when they are not the shared static images.
		if (transitioning) return;
		transitioning = true;

		if (topImage != null && topImage != topShutterImage) {
			topImage.dispose();
		}
		topImage = null;
		if (bottomImage != null && bottomImage != bottomShutterImage) {
			bottomImage.dispose();
		}
		bottomImage = null;

		super.release();

		transitioning = false;
	}

	public void setState(int level) {
		// Setting the current level again is ignored, so applyState's side effects, such as the
		// view switch, run only on a change.
		if (this.state == level) {
			return;
		}

		this.state = level;
		applyState(level);
	}

	public void applyState(int level) {
		switch (level) {
			case 0:
				prepareOpen();
				break;
			case 1:
				// Only start and target fields change here; the current positions stay where
				// slideOpen left them.
				prepareClose();

				if (mode == 1) {
					Game.transitionToView(Constants.GAMEPLAY_VIEW);
				}
				break;
			// Finishing the close ends in reset, so the stored state becomes -1, not 3.
			case 3:
				reset();
				break;
			case 2:
			default:
				break;
		}
	}

	public int getState() {
		return state;
	}

	@Override
	public void start() {
		topImage = topShutterImage;
		bottomImage = bottomShutterImage;
		// Assigning state and calling applyState directly runs prepareOpen even when state was
		// already 0, which setState would skip.
		state = 0;
		applyState(0);
	}

	@Override
	public void reset() {
		/** -1 = off */
		state = -1;
	}

	/**
	 * Prepare for transition open
	 */
	public final void prepareOpen() {
		// Example with screenHeight 800 and a 200-high bottom image: top goes from -200 to 0 and
		// bottom from 800 to 600, which takes twenty updates at 10 per update.
		topStart = -bottomImage.getHeight();
		topTarget = 0;
		topCurrent = topStart;

		bottomStart = GameManager.screenHeight;
		bottomTarget = GameManager.screenHeight - bottomImage.getHeight();
		bottomCurrent = bottomStart;
	}

	/**
	 * Prepare for transition 'close'
	 */
	public final void prepareClose() {
		topStart = 0;
		topTarget = -topImage.getHeight();

		bottomStart = GameManager.screenHeight - topImage.getHeight();
		bottomTarget = GameManager.screenHeight;
	}

	/**
	 * Smooth in/out animation
	 */
	public final float interpolate(final float a, final float b, final float progress) {
		// start is the smaller of a and b whichever way the panel moves; a=0, b=-200 gives start
		// -200 and difference 200, and the result is start plus the smootherStep weight times that
		// span.
		final float start = a < b ? a : b;
		final float end = (start == a) ? b : a;
		final float difference = end - start;
		final float weight = Utility.smootherStep(start, end, progress);

		return start + weight * difference;
	}

	public final void processGameTick() {
		if (mode == 2) {
			// advance the current view several times per frame while the shutter is closed
			for (int i = 0; i < 10; i++) {
				GameGDX.instance.gameManager.currentView.onShow();
				// Leaves the loop early once onShow has moved the shutter out of state 1.
				if (getState() != 1) {
					break;
				}
			}
		}
	}

	public final void slideOpen() {
		topCurrent += 10;
		if (topCurrent > topTarget) {
			topCurrent = topTarget;
		}

		bottomCurrent -= 10;
		if (bottomCurrent < bottomTarget) {
			bottomCurrent = bottomTarget;
		}

		// Exact equality can hold because both values are clamped to their targets above.
		if (topCurrent == topTarget && bottomCurrent == bottomTarget) {

			setState(1);
		}
	}

	public final void slideClose() {
		topCurrent -= 10;
		if (topCurrent < topTarget) {
			topCurrent = topTarget;
		}

		bottomCurrent += 10;
		if (bottomCurrent > bottomTarget) {
			bottomCurrent = bottomTarget;
		}

		if (topCurrent == topTarget && bottomCurrent == bottomTarget) {
			setState(3);/*Close*/
		}
	}
}
