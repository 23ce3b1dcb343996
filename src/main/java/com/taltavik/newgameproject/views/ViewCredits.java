package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.shop.MenuLootCrateButtonManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Credits screen. Nested categories scroll by a fixed step each frame, plus any drag. The view
 * leaves to view 505 when a skip is requested or the exit timer fires.
 */
public class ViewCredits extends GameView {

	/**
	 *
	 *  Class to display credits
	 *
	 */

	//Statics
	public static int savedViewId;
	public static String savedStateKey;

	//Starting scroll position
	public static final float baseScrollSpeed = GameManager.screenWidth * 0.7f;

	//Credits to be shown
	public CreditCategory creditsList;

	//Screen Data
	public Bitmap background;
	public GUIObject privacyButton;
	public Point privacyButtonPosition;
	public boolean privacyButtonVisible;
	/**
	 * Two-second cooldown. While it runs, further taps on the privacy button are ignored.
	 */
	public Timer privacyTimer = new Timer(2f);
	public boolean isDisposing = false;

	//Access To Captured Pointer
	public int activePointerId = -999;
	/**
	 * Holds the pointer being followed. The value -99 means no pointer, and onPointerDragged ignores
	 * every pointer except this one.
	 */
	public int touchId;
	public float lastTouchY;
	public float dragDelta;

	//Scrolling
	public float scrollStep;
	public float scrollPosition;

	/**
	 * Not started here. Only the release of the followed pointer starts it in onPointerReleased, and its
	 * tick in onShow then ends the credits.
	 */
	public Timer autoExitTimer;
	public boolean skipRequested;

	//Controller
	public ButtonSelector buttonSelector;

	public ViewCredits() {
		super("ViewCredits");

		screenType = 502;

		scrollStep = 1f;
		// The list starts at baseScrollSpeed, which is 70% of screenWidth, and moves from there.
		scrollPosition = baseScrollSpeed;

		// Fonts are set before the list is built, because the categories and content are created
		// right after.
		initTextStyles();
		buildCreditsList();

		SoundManager.loadMenuSounds();

		initBackgroundAndButtons();

		autoExitTimer = new Timer(0.05f);
		skipRequested = false;

		buttonSelector = new ButtonSelector();
	}

	public static void initStatics(){

	}

	//Reset the static variables of ViewCredits class
	public static void resetSavedState() {
		savedViewId = 0;
		savedStateKey = null;
	}

	//Called every frame
	@Override
	public void onShow() {

		if (buttonSelector != null)
			buttonSelector.update();

		// Stopping the cooldown once it has ticked lets the privacy button respond again.
		if (privacyTimer.tickFrame()) privacyTimer.stop();

		//Leave the credits when a skip is requested or the exit timer fires
		if(skipRequested || autoExitTimer.tickFrame()) {
			// Stopping the timer keeps it from firing again while the transition runs.
			autoExitTimer.stop();
			goToNextView();
			// Returning here skips scrolling on the frame the view is left.
			return;
		}

		//Move the text
		scrollPosition -= scrollStep;

		// The drag adds on top of the steady step. For example, a step of 1 with a drag of +5
		// moves the list by +4 in that frame.
		scrollPosition += dragDelta * 1;
		// The position must be applied before top and bottom are read below, because they are
		// derived from it.
		creditsList.setPosition(scrollPosition);

		//Restart from the bottom when the list has scrolled off the screen
		if (creditsList.bottom < 0)
			scrollPosition = GameManager.screenWidth;

		//Set the position so that text is always on screen
		float textWidth = creditsList.top;
		// Whenever top exceeds screenWidth, the position is clamped back to screenWidth.
		if (textWidth > GameManager.screenWidth)
			scrollPosition = GameManager.screenWidth;
	}

	//Go to the next view
	public final void goToNextView() {
		Game.transitionToView(StackOfViewsEntered.HOME_VIEW);
	}

	public final void initBackgroundAndButtons() {
		background = new Bitmap("Images/GUI/LevelClearScreen/SCREEN.png");

		privacyButtonPosition = new Point();
		privacyButtonPosition.x = (int) (GameManager.screenHeight * 0.1f);
		privacyButtonPosition.y = (int) (GameManager.screenWidth * 0.9f);
		privacyButtonPosition = new Point();
		// The button ends up at 9% of screenHeight on x and 10% of screenWidth on y. This code
		// takes x from screenHeight throughout.
		privacyButtonPosition.x = (int) (GameManager.screenHeight * 0.09f);
		privacyButtonPosition.y = (int) (GameManager.screenWidth * 0.1f);
		// GUI id 13, drawn at 100 by 100.
		privacyButton = GUIObject.createWithBitmap(13, (int) privacyButtonPosition.x, (int) privacyButtonPosition.y, new Bitmap("Images/privacyPolicy.png"), 100, 100);
	}

	//Build the credit component that would finally be shown on screen
	public final void buildCreditsList() {
		//Version component
		CreditCategory versionComponent = new CreditCategory("Strike Force 2");

		// The version line is added only on desktop and Android.
		if (PlatformService.isDesktop() || PlatformService.isAndroid()) {
			versionComponent.add(new CreditContent(" "));
			versionComponent.add(new CreditContent("Version " + Utility.getAppVersion()));
		}

		//Copyrights component
		CreditComponent copyrightCredits = buildCopyrightCredits();

		//Developers
		CreditComponent developerCredits = buildDeveloperCredits();

		// Root with an empty title. Empty CreditCategory entries act as blank spacer rows between
		// groups.
		creditsList = new CreditCategory("");

		creditsList.add(versionComponent);//Version
		creditsList.add(new CreditCategory(""));

		creditsList.add(copyrightCredits);//Copyrights
		creditsList.add(new CreditCategory(""));

		creditsList.add(developerCredits);//Team
		creditsList.add(new CreditCategory(""));
		creditsList.add(new CreditCategory(""));

		creditsList.add(new CreditCategory("THANKS FOR PLAYING!!"));

		// Places the list before the first frame is drawn.
		creditsList.setPosition((int) scrollPosition);

	}

	//Copyright credits
	public final CreditComponent buildCopyrightCredits() {

		//Copyrights Group
			CreditCategory copyright2020 = new CreditCategory("Copyright 2020");
			copyright2020.add(new CreditContent("Acme Studio Ltd."));
			copyright2020.add(new CreditContent(""));
			copyright2020.add(new CreditContent("Game characters, Acme Studio"));
			copyright2020.add(new CreditContent("and logo are copyrights of Acme Studio"));
			copyright2020.add(new CreditContent("Ltd."));
			copyright2020.add(new CreditContent("and are protected by"));
			copyright2020.add(new CreditContent("copyrights and trademark laws."));
			copyright2020.add(new CreditContent(""));
			copyright2020.add(new CreditContent("All rights reserved"));

		//IP Group
			CreditCategory intellectualProperty = new CreditCategory("Acme Studio");

		//Info And Support Group
			CreditCategory infoAndSupport = new CreditCategory("Info and Support");
			infoAndSupport.add(new CreditContent("www.studio.example"));
			infoAndSupport.add(new CreditContent("support@studio.example"));

		//Privacy Policy
			CreditComponent privacyPolicy = buildPrivacyPolicy();

		//Disclaimer Group
			CreditComponent disclaimer = buildDisclaimer();

			CreditCategory copyrightCredits = new CreditCategory("");

			copyrightCredits.add(copyright2020);
			copyrightCredits.add(new CreditCategory(""));

			copyrightCredits.add(intellectualProperty);
			copyrightCredits.add(new CreditCategory(""));

			copyrightCredits.add(infoAndSupport);
			copyrightCredits.add(new CreditCategory(""));

			copyrightCredits.add(privacyPolicy);
			copyrightCredits.add(new CreditCategory(""));

			copyrightCredits.add(disclaimer);

		return copyrightCredits;
	}

	//Disclaimer Group
	public final CreditComponent buildDisclaimer() {
		CreditCategory disclaimer = new CreditCategory("Disclaimer");
		disclaimer.add(new CreditContent("This software is provided without"));
		disclaimer.add(new CreditContent("warranty of any kind. Developer"));
		disclaimer.add(new CreditContent("will not be liable to any damages"));
		disclaimer.add(new CreditContent("or loss relating to your use"));
		disclaimer.add(new CreditContent("of this software"));

		disclaimer.add(new CreditContent("Visit www.studio.example"));
		disclaimer.add(new CreditContent("for more details"));
		return disclaimer;
	}

	//Privacy Policy
	public final CreditComponent buildPrivacyPolicy() {
		CreditCategory privacyPolicy = new CreditCategory("Privacy Policy");
		privacyPolicy.add(new CreditContent("www.studio.example/privacy"));
		return privacyPolicy;
	}


	//Developer Credits
	public final CreditComponent buildDeveloperCredits() {

		//Design Group
		CreditCategory programmingGroup = new CreditCategory("Design");
		programmingGroup.add(new CreditContent("Alex Morgan"));
		programmingGroup.add(new CreditContent(""));


		//Programming Group
		CreditCategory designGroup = new CreditCategory("Programming");
		designGroup.add(new CreditContent("Sam Carter"));
		designGroup.add(new CreditContent("Jamie Reed"));
		designGroup.add(new CreditContent("Taylor Brooks"));
		designGroup.add(new CreditContent("Chris Lane"));
		designGroup.add(new CreditContent(""));

		//Art Group
		CreditCategory artCategory = new CreditCategory("Art");
		artCategory.add(new CreditContent("Robin Hayes"));
		artCategory.add(new CreditContent("Casey Ford"));
		artCategory.add(new CreditContent("Jordan Blake"));
		artCategory.add(new CreditContent("Morgan Ellis"));
		artCategory.add(new CreditContent(""));


		//Animation
		CreditCategory animationGroup = new CreditCategory("Animation");
		animationGroup.add(new CreditContent("Drew Parker"));
		animationGroup.add(new CreditContent(""));


		//Testing Group
		CreditCategory testingGroup = new CreditCategory("Testing");
		testingGroup.add(new CreditContent("Riley Quinn"));
		testingGroup.add(new CreditContent("Avery Stone"));
		testingGroup.add(new CreditContent("Cameron West"));
		testingGroup.add(new CreditContent(""));

		//Music
		CreditCategory musicGroup = new CreditCategory("Music & Sounds");
		musicGroup.add(new CreditContent("www.zapsplat.com"));
		musicGroup.add(new CreditContent("www.soundscrate.com"));
		musicGroup.add(new CreditContent("www.opengameart.org"));
		musicGroup.add(new CreditContent(""));


		//Special Thanks
		CreditCategory specialThanksGroup = new CreditCategory("Special Thanks to");
		specialThanksGroup.add(new CreditContent("Artwork By Jesse Wren"));
		specialThanksGroup.add(new CreditContent("https://opengameart.org/users/jessewren"));
		specialThanksGroup.add(new CreditContent(""));
		specialThanksGroup.add(new CreditContent("libGDX"));
		specialThanksGroup.add(new CreditContent("Blender"));
		specialThanksGroup.add(new CreditContent("Audacity"));
		specialThanksGroup.add(new CreditContent(""));

		//Team Credits
		CreditCategory creditsGroup = new CreditCategory("CREDITS");
		// A leading empty entry leaves a blank row under the heading.
		creditsGroup.add(new CreditCategory(""));
		creditsGroup.add(programmingGroup);
		creditsGroup.add(designGroup);
		creditsGroup.add(artCategory);
		creditsGroup.add(animationGroup);
		creditsGroup.add(testingGroup);
		creditsGroup.add(musicGroup);
		creditsGroup.add(specialThanksGroup);

		return creditsGroup;
	}


	//Set text styles to be used
	public final void initTextStyles() {
		// A font failure is only printed, and the list is still built afterwards.
		try {
			CreditCategory.setFont(Game.primaryFont, 30);
			CreditContent.setFont(Game.secondaryFont, 10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void updateSubViews() {
		// The flag blocks re-entry while releasing. It is cleared at the end so that a later call
		// can run again. Each field is set to null so that a second pass skips objects already
		// released.
		if (isDisposing) return;
		isDisposing = true;

		if (creditsList != null) {
			creditsList.deallocate();
		}
		creditsList = null;

		if (background != null) {
			background.dispose();
		}
		background = null;

		if (privacyButton != null) {
			privacyButton.deallocate();
		}
		privacyButton = null;

		if (privacyButtonPosition != null) {
			privacyButtonPosition.deallocate();
		}
		privacyButtonPosition = null;

		if (privacyTimer != null) {
			privacyTimer.deallocate();
		}
		privacyTimer = null;

		isDisposing = false;
	}

	//Skip the rest of the credits
	@Override
	public void onUpdate() {
		skipRequested = true;
	}

	//Release the captured pointer
	@Override
	public void onPointerReleased(int pointerId, int x, int y) {
		// Only the release of the followed pointer starts the exit timer. Any release clears the
		// followed pointer and the drag.
		if (pointerId == activePointerId) {
			autoExitTimer.start();
		}
		dragDelta = 0;
		touchId = activePointerId = -99;
	}

	//Scroll by the drag of the captured pointer
	@Override
	public void onPointerDragged(int pointerId, int x, int y) {
		if (touchId != pointerId) {
			return;
		}
		// The delta is the y change since the last event. For example, moving from 300 to 290
		// gives -10.
		dragDelta = y - lastTouchY;
		lastTouchY = y;

		// Reaching the 5% border acts like a release of the pointer.
		if (isOutsideSafeArea(x, y)) { // Allow dragging out of safe screen
			onPointerReleased(pointerId, x, y);
		}
	}

	@Override
	public void onTouchMoved(int x, int y) {

	}

	//Capture the pointer that touched the screen
	@Override
	public void onPointerPressed(int pointerId, int x, int y) {
		//Disable the action by invalidating touch id
		touchId = activePointerId = -99;

		//Save the pointer so other actions can be performed on it
		touchId = activePointerId = pointerId;
		// Sets the baseline for the first drag delta.
		lastTouchY = y;

		// A new press starts with no drag.
		dragDelta = 0;

		//If the privacy button is pressed, show the privacy policy to the user
		if (privacyButtonVisible) {
			if (privacyButton.contains(x, y)) {
				if (!privacyTimer.isEnabled()) {
					privacyTimer.start();
					Game.playClickSound();
					PermissionManager.showPermissionDialog("https://policy.studio.example/PrivacyPolicyGDPR/permission.php", true);
				}
			}
		}
	}

	@Override
	public void onRenderAlpha(PolygonSpriteBatch batch, float alpha) {

	}

	@Override
	public void onTextInput(String text) {

	}

	@Override
	public void onTextEvent(String text) {

	}

	@Override
	public void onTextMessage(int id, String message) {

	}

	@Override
	public void onRender3D(ModelBatch e) {

	}

	@Override
	public void onCommand(int commandId, int type, String[] values) {

	}

	//Draw things on the screen
	@Override
	public void onRender(PolygonSpriteBatch graphics) {
		// The background is centred, with x taken from screenHeight and y from screenWidth.
		Bitmap.drawBitmapAt(graphics, background, GameManager.screenHeight / 2 - background.getWidth() / 2, GameManager.screenWidth / 2 - background.getHeight() / 2);
		creditsList.render(graphics);

		if (privacyButtonVisible) {
			privacyButton.render(graphics);
		}

		if (buttonSelector != null) {
			buttonSelector.render(graphics);
		}
	}

	@Override
	public void deallocate() {
		// Sub-objects are released before the static cleanup. Music is released only when
		// savedViewId is 506.
		updateSubViews();
		DeallocateStatic.deallocate();
		if (savedViewId == 506)
			MusicManager.releaseMusic();
	}

	@Override
	public void onReset() {
	}

	//Direct the input to appropriate method
	@Override
	public void onKeyPressed(int keyCode, int playerId) {
		//if means game is running in controller mode, so update ButtonSelector
		if (buttonSelector != null) {
			//check for button up or down
			buttonSelector.handleKeyAction(keyCode);
			//if the button is pressed or key is pressed
			//check null cause button might not have been added yet into buttonSelector
			if (keyCode == MenuLootCrateButtonManager.CONFIRM_KEY && buttonSelector.getSelectedButton() != null) {
				// Key 118 on a selected button acts as a pointer press at that button's position.
				onPointerPressed(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
			}
		}

		//Some keys change the scrolling speed or leave this screen
		if (keyCode == 114) {
			// Key 114 doubles the step on each press. Key 115 reverses and doubles it, for example
			// 1 becomes -2 and then 4. onKeyUp sets it back to 1.
			scrollStep *= 2f;
		} else if (keyCode == 115) {
			scrollStep = -scrollStep * 2f;
		} else if (keyCode == 101) {
			goToNextView();
		}
	}

	//Direct key up pressed
	@Override
	public void onKeyUp(int playerId, int extra) {
		//if means game is running in controller mode, so update ButtonSelector
		if (buttonSelector != null) {
			//check for button up or down
			buttonSelector.handleNavigation(playerId);
			//if the button is down or key is down
			//check null cause button might not have been added yet into buttonSelector
			if (playerId == MenuLootCrateButtonManager.CONFIRM_KEY && buttonSelector.getSelectedButton() != null) {
				// Releasing key 118 acts as a pointer release at the selected button's position.
				onPointerReleased(0, (int) buttonSelector.getSelectedButton().getX(), (int) buttonSelector.getSelectedButton().getY());
			}
		}

		//Restore the normal scrolling speed when a speed key is released
		if (playerId == 114 || playerId == 115) scrollStep = 1f;
	}

	public final boolean isOutsideSafeArea(int x, int y) {
		// The safe area is the inner 90%. With a screenWidth of 720, y values below 36 or above
		// 684 fall outside it.
		return y < GameManager.screenWidth * 0.05f || y > GameManager.screenWidth * 0.95f || x < GameManager.screenHeight * 0.05f || x > GameManager.screenHeight * 0.95f;
	}
}
