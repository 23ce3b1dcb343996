/*
 * A timed help screen that draws a centred remote image and drives a splash Spine skeleton, then
 * hands off after six seconds. After 2000 ms, on an even frame, onShow prepares once. With the
 * tutorial complete it clears storage, loads menu sounds, switches music and builds a ViewMenu as
 * nextView; in every case it stops audio and starts the enter animation. Past 6000 ms it calls
 * transitionToView(508), then either installs nextView as the current view or selects mode 1001
 * and level 0 for gameplay, and deallocates itself.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

public class FireTV_HelpView extends GameView implements AnimationEventListener{
	public Bitmap remoteImage;
	public GUIObject guiObject;
	public boolean disposing = false;
	public boolean menuLaunched;
	public GameView nextView;
	public boolean finished;
	/**
	 * Hash of the animation name "enter", used to start the splash skeleton's enter animation.
	 */
	public int enterAnimId = PlatformService.hashString("enter");
	public int idleAnimId = PlatformService.hashString("idle");
	public boolean started;
	public SpineSkeleton splashSkeleton;
	public long startTime;
	public int frameCount;
	/**
	 * Keeps the created ViewMenu referenced alongside nextView.
	 */
	public final ArrayList<Object> objectList;

	public FireTV_HelpView() {
		remoteImage = new Bitmap("/Images/GUI/remote1.png");
		startTime = PlatformService.getTimeMillis();
		SkeletonResources sr = new SkeletonResources("Images/GUI/splashScreen", 0.7f);
		splashSkeleton = new SpineSkeleton(this, sr);
		objectList = new ArrayList<>();
	}

	@Override
	public void onShow() {
		frameCount++;
		// The eighth call returns before the timer checks and the skeleton update.
		if (frameCount == 8) {
			return;
		}

		// Checked on every call, before the parity test below.
		if(PlatformService.getTimeMillis() - startTime>6000) {
			Game.transitionToView(508);
			if(PlayerProfile.tutorialComplete) {
				
				GameManager.currentView = nextView;
				// Cleared before deallocate, so updateSubViews does not release the view that has
				// just become current.
				nextView = null;
				
			} else{
				LevelInfo.selectGameMode(1001);
				LevelInfo.selectLevelById(0);

				Game.transitionToView(Constants.GAMEPLAY_VIEW);
			}
			// Frees this view's resources and runs DeallocateStatic.deallocateAll after the
			// handoff.
			deallocate();
			return;
		}
		
		// Runs once: started is set on the first even frame after 2000 ms.
		if(frameCount % 2 == 0 && !started && PlatformService.getTimeMillis() - startTime > 2000) {
			if(!started) {
				started = true;
			}

			if(!menuLaunched) {
				if(PlayerProfile.tutorialComplete) {
					PlatformService.clearStorage();
					SoundManager.loadMenuSounds();
					MusicManager.switchMode(1);
					nextView = new ViewMenu();
					// Built here, at the 2000 ms mark, so it is ready when the 6000 ms handoff
					// installs it.
					objectList.add(nextView);
				}
				menuLaunched = true;
				PlatformService.stopAudio();
				splashSkeleton.setAnimation(enterAnimId, 1);
			}
		}

		// Re-centres the skeleton before every update, e.g. (960, 540) on a 1920x1080 screen.
		splashSkeleton.skeleton.setX(GameManager.screenWidth * 0.5f);
		splashSkeleton.skeleton.setY(GameManager.screenHeight * 0.5f);
		splashSkeleton.update();
	}
	
	@Override
	public void onAnimationComplete(int animationType) {
		
	}
	
	@Override
	public void onAnimationEvent(int tag, float currentTrackTimeInSeconds, String eventName) {
	}
	
	

	@Override
	public void updateSubViews() {
		if (disposing) {
			return;
		}

		disposing = true;
		if (remoteImage != null) {
			remoteImage.dispose();
		}
		remoteImage = null;
		
		if(guiObject!=null) {
			guiObject.disposeFields();
		}
		guiObject = null;
		
		if(nextView!=null) {
			// If the handoff has not happened yet, the prepared menu view is released too.
			nextView.updateSubViews();
		}
		nextView = null;
		
		if(splashSkeleton != null) {
			splashSkeleton.dispose();
		}
		splashSkeleton = null;
		
		disposing = false;
	}

	@Override
	public void deallocate() {
		updateSubViews();
		DeallocateStatic.deallocateAll();
	}

	@Override
	public void onUpdate() {
		finished = true;
	}

	@Override
	public void onRender(PolygonSpriteBatch g) {
		// Centres the remote image, e.g. x = 960 - 300 = 660 for a 600-wide image on a 1920-wide
		// screen.
		Bitmap.drawBitmapAt(g, remoteImage, GameManager.screenWidth / 2 - remoteImage.getWidth() / 2, GameManager.screenHeight / 2 - remoteImage.getHeight() / 2);
	}

	@Override
	public void onRenderAlpha(PolygonSpriteBatch g, float alphaPercent) {

	}

	@Override
	public void onRender3D(ModelBatch e) {

	}

	@Override
	public void onPointerDragged(int id, int x, int y) {

	}

	@Override
	public void onPointerPressed(int id, int x, int y) {
	}

	@Override
	public void onTouchDragged(int id, int x, int y) {
	}

	@Override
	public void onTouchMoved(int x, int y) {
	}

	@Override
	public void onCommand(int commandId, int param, String[] paramChar) {

	}

	@Override
	public void onKeyPressed(int keyCode, int controllerId) {

	}

	@Override
	public void onKeyDown(int keyCode, int value) {

	}

	@Override
	public void onKeyUp(int keyCode, int value) {

	}

	@Override
	public void onDestroy() {
	}
	@Override
	public void onTextMessage(int type, String text) {
	}
	@Override
	public void onReset() {
	}
}
