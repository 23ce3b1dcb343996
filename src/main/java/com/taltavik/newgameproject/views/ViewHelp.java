/*
 * Runs a nine-page tutorial in which each page pairs a scene skeleton with a panel skeleton, and
 * the pages sit one screen width apart. The constructor builds everything through initialize. Each
 * onShow first checks closeRequested and switches to view 508 if it is set; otherwise it eases
 * sceneOffset toward the current page, advances animations and refreshes the three heading
 * strings. onRender then draws only the current page and its two neighbours with their headings.
 * Page changes come from the arrow buttons, key codes 117/116 and touch-moved values 118/119, and
 * each one restarts the slide easing.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Animation;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Tutorial view
 */
public class ViewHelp extends GameView implements AnimationEventListener {
    /**
     * True only while updateSubViews is releasing resources and reset to false at its end, so a
     * later call runs again; the nulled fields make that second pass do nothing.
     */
    public boolean disposed = false;
    public Bitmap background;
    public GUIObject closeButton;
    /**
     * Kept in 0..8 by nextPage and previousPage; it indexes the nine-element skeleton and bone
     * arrays, and the pages at pageIndex ± 1 are the neighbours.
     */
    public int pageIndex = 0;
    /**
     * Reset to 0 on every page change and raised by slideStep on each onShow up to 1, so a full
     * slide takes 100 frames; it is the blend factor passed to lerp in animateSlide.
     */
    public float slideProgress;
    public final float slideStep = 0.01f;
    /**
     * Set by the close button or onUpdate and acted on at the start of the next onShow.
     */
    public boolean closeRequested;
    /**
     * Heading strings for the neighbouring and current pages, rebuilt on every onShow;
     * previousText is empty on page 0 and nextText is empty on page 8.
     */
    public String nextText, currentText, previousText;
    /**
     * Static, and recreated by every initialize call, which replaces the arrows of any earlier
     * instance.
     */
    public static GUIObject leftArrow, rightArrow;

    public SpineSkeleton[] sceneSkeletons, panelSkeletons;
    public Bone[] headingBones;
    /**
     * Holds every animation of the shared scene skeleton data in data order; page i plays entry i,
     * so the data needs at least nine animations.
     */
    public ArrayList<Animation> helpTexts;
    /**
     * Horizontal scroll offset of the pages
     */
    public float sceneOffset;

    /**
     * Maps a scene animation name to its heading, for example "drone" gives "Machine Gun Drone".
     * Any name not listed comes back unchanged, and a null name makes the String switch throw
     * NullPointerException.
     */
    public static String getDisplayName(String bone)
    {
        String parentBone = bone;
        switch (bone) {
            case "tankEntry":
                parentBone = "Entering Ride";
                break;
            case "tankExit":
                 parentBone = "Exiting Ride";
                break;
            case "gun_switching":
                 parentBone = "Switching Gun";
                break;
            case "jumpToLowerPlatform":
                parentBone = "Skipping Platform";
                break;
            case "switchActivation":
                parentBone = "Activating Button";
                break;
            case "customControl":
                parentBone = "Control Setting";
                break;
            case "airStrike":
                parentBone = "Air Strike";
                break;
            case "drone":
                parentBone = "Machine Gun Drone";
                break;
            case "explosive":
                parentBone = "Using Explosive";
                break;
        }

        return parentBone;

    }
    /**
     * Builds all assets in initialize before stopping audio; the heading strings stay empty until
     * the first onShow fills them.
     */
    public ViewHelp() {
        screenType = 504;
        initialize();
        PlatformService.stopAudio();
        closeRequested = false;
        nextText ="";
        currentText = "";
        previousText = "";

    }

    @Override
    public void onShow() {
        // Checked before any animation work so that no slide runs on the frame the view is left.
        if (closeRequested) {
            Game.changeView(508);
            return;
        }

        // Animate slide
        animateSlide();

        // Updating animations, Play animations on screens near the target, not all.
        if (pageIndex > 0)
        {
            // Only the current page and its neighbours are advanced; pages further away keep their
            // last frame until they come near.
            sceneSkeletons[pageIndex-1].updateFrame();
            panelSkeletons[pageIndex-1].updateFrame();
        }
            sceneSkeletons[pageIndex].updateFrame();
            panelSkeletons[pageIndex].updateFrame();
        // 8 is the last page index in the nine-element arrays.
        if (pageIndex < 8) {
            sceneSkeletons[pageIndex + 1].updateFrame();
            panelSkeletons[pageIndex+1].updateFrame();
        }

        // Reused as a scratch string; it stays empty on page 0, so previousText is blank there.
        String parentBone= "";
        if(pageIndex > 0)
        {
            parentBone =  getDisplayName(sceneSkeletons[pageIndex - 1].getCurrentAnimationName());
        }

        previousText = parentBone;

        currentText = getDisplayName(sceneSkeletons[pageIndex].getCurrentAnimationName());

        parentBone = "";
        if(pageIndex < 8)
        {
            parentBone = getDisplayName(sceneSkeletons[pageIndex + 1].getCurrentAnimationName());
        }


        nextText = parentBone;

    }


    /**
     * Creates the skeletons before setSceneOffset, because that method positions them. The
     * tutorial skeleton resources are cached in static BitmapCacher fields and loaded only while
     * those fields are null, so later instances reuse them at scales 0.45 and 0.81.
     */
    public final void initialize() {
        background = new Bitmap("Images/GUI/background.png");
        Bitmap closeButtonBitmap = new Bitmap("Images/GUI/Help/back");
        // Create close button in bottom-left corner
        closeButton = GUIObject.createFromBitmap(0, (int)(GameManager.screenWidth * 0.06f), (int)(GameManager.screenHeight *0.9f), closeButtonBitmap);
        // Load help assets
        BitmapCacher.loadFont();

        // Create scene resources
        if (BitmapCacher.tutorialSceneResources == null) {
            BitmapCacher.tutorialSceneResources = new SkeletonResources("Images/GUI/Tutorial/Scene/", 0.45f);
        }

        // Create panel resources
        if (BitmapCacher.tutorialPanelResources == null) {
            BitmapCacher.tutorialPanelResources = new SkeletonResources("Images/GUI/Tutorial/Panel/", 0.81f);
        }

        // Create holding elements
        panelSkeletons = new SpineSkeleton[9];
        sceneSkeletons = new SpineSkeleton[9];
        headingBones = new Bone[9];


        // Create and position skeletons
        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialSceneResources);
            panelSkeletons[i] = new SpineSkeleton(this, BitmapCacher.tutorialPanelResources);
        }
        // With offset 0, page i is centred at screenWidth * i + screenWidth / 2, so page 0 fills
        // the screen.
        setSceneOffset(0);


        // Read from skeleton 0 alone; every scene skeleton is built from the same
        // tutorialSceneResources, so all of them share these animations.
        final com.badlogic.gdx.utils.Array animationNames = sceneSkeletons[0].skeleton.getData().getAnimations();
        helpTexts = new ArrayList<>();
        for(int i =0; i < animationNames.size; i++)
        {
            ((ArrayList) helpTexts).add(animationNames.get(i));
        }


        // Give each page its scene animation and the panel animation
        for (int i = 0; i < 9; i++)
        {
            String animationName = helpTexts.get(i).getName();
            sceneSkeletons[i].setLoopingByName(animationName, true);
            // Every panel loops the same animation; only the scene animation differs from page to
            // page.
            panelSkeletons[i].setLoopingByName(Constants.TUTORIAL.animationName, true);

            // for resetting the bones to starting positions
            panelSkeletons[i].updateFrame();

            // get Help text bone
            headingBones[i] = panelSkeletons[i].skeleton.findBone("headingBone");
        }


        // The left arrow sits at 6% of the width (0.12 / 2) and the right arrow at 93%, both at
        // mid-height.
        leftArrow = GUIObject.createFromBitmaps(0,(int)(GameManager.screenWidth * 0.12f / 2), GameManager.screenHeight/2, new Bitmap[]{new Bitmap("Images/GUI/Help/left")});
        rightArrow = GUIObject.createFromBitmaps(0,(int)(GameManager.screenWidth * 0.93f), GameManager.screenHeight/2, new Bitmap[]{new Bitmap("Images/GUI/Help/right")});

    }

    /**
     * Stops at page 8. Resetting slideProgress restarts the easing from wherever sceneOffset is
     * now, and the loop restarts the looping scene animation of the newly current page only.
     */
    public final void nextPage() {
        if (pageIndex >= 8) {
            return;
        }
        pageIndex++;
        slideProgress = 0;
        Game.onButtonPressed();

        for(int i = 0; i < 9; i++)
        {
            if(i==pageIndex)
            {
                String animationName = helpTexts.get(i).getName();
                sceneSkeletons[i].setLoopingByName(animationName, true);
            }
        }
    }


    /**
     * Mirror of nextPage: stops at page 0 and restarts the scene animation of the page it moves
     * to.
     */
    public final void previousPage() {
        if (pageIndex <= 0) {
            return;
        }
        pageIndex--;
        slideProgress = 0;
        Game.onButtonPressed();

        for(int i = 0; i < 9; i++)
        {
            if(i==pageIndex)
            {
                String animationName = helpTexts.get(i).getName();
                sceneSkeletons[i].setLoopingByName(animationName, true);
            }
        }
    }

    /**
     * The target is -pageIndex * screenWidth; on an 800-wide screen, page 2 aims for -1600. Once
     * the factor reaches 1, the offset lands exactly on the target.
     */
    public final void animateSlide() {
        slideProgress += slideStep;
        slideProgress = slideProgress > 1 ? 1 : slideProgress;
        sceneOffset = Utility.lerp(sceneOffset, -pageIndex * GameManager.screenWidth, slideProgress);
        setSceneOffset(sceneOffset);
    }

    /**
     * Releases the background and close button and drops the skeleton and text references, so
     * onShow and onRender cannot run on this instance afterwards. The static arrows are not
     * touched.
     */
    @Override
    public void updateSubViews() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (background != null) {
            background.dispose();
        }
        background = null;
        if (closeButton != null) {
            closeButton.disposeFields();
        }
        closeButton = null;
        sceneSkeletons = null;
        panelSkeletons = null;
        headingBones = null;
        helpTexts = null;
        disposed = false;
    }

    /**
     * The x argument is treated as a command code: 118 moves forward and 119 moves back.
     */
    @Override
    public void onTouchMoved(int x, int y) {
        if (x == 118) {
            nextPage();
        } else if (x == 119) {
            previousPage();
        }
    }

    @Override
    public void onCommand(int sender, int command, String[] params) {
    }

    @Override
    public void onAnimationStateChanged(int event) {
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void onAnimationComplete(int trackIndex, int loopCount) {
    }

    /**
     * Centres each heading on its panel's headingBone. The string width is doubled to match the
     * draw scale of 2.0 and then halved, while the font height is halved without scaling.
     * Neighbour headings are drawn only where those pages exist.
     */
    public final void drawHelpText(PolygonSpriteBatch graphics) {

        // Draw heading text
        if(pageIndex > 0) {


            float x = headingBones[pageIndex - 1].getWorldX() -  (BitmapCacher.whiteFont.getStringWidth(previousText) * 2.0f / 2.0f);
            float y = headingBones[pageIndex - 1].getWorldY() - (BitmapCacher.whiteFont.getHeight()/2);
            BitmapCacher.whiteFont.drawString(previousText, graphics, x, y, 0, 255, 255, 255, 2.0f);

        }

            float x = headingBones[pageIndex].getWorldX() -  (BitmapCacher.whiteFont.getStringWidth(currentText) * 2.0f / 2.0f);
            float y = headingBones[pageIndex].getWorldY() - (BitmapCacher.whiteFont.getHeight()/2);
            BitmapCacher.whiteFont.drawString(currentText, graphics, x, y, 0, 255, 255, 255, 2.0f);

        if(pageIndex < 8) {


            float x1 = headingBones[pageIndex + 1].getWorldX() -  (BitmapCacher.whiteFont.getStringWidth(nextText) * 2.0f / 2.0f);
            float y1 = headingBones[pageIndex + 1].getWorldY() - (BitmapCacher.whiteFont.getHeight()/2);
            BitmapCacher.whiteFont.drawString(nextText, graphics, x1, y1, 0, 255, 255, 255, 2.0f);
        }
    }

    /**
     * Releases this view's own fields first, then the statically tracked resources.
     */
    @Override
    public void deallocate() {
        updateSubViews();
        DeallocateStatic.deallocateAll();
    }

    /**
     * Only flags the close; the switch to view 508 happens in the next onShow.
     */
    @Override
    public void onUpdate() {
        closeRequested = true;
    }

    @Override
    public void onTextInput(String input) {

    }

    @Override
    public void onTextMessage(int id, String message) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch graphics, float point) {

    }

    @Override
    public void onRender3D(ModelBatch event) {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

    }

    /**
     * Key code 117 moves forward and 116 moves back; the second parameter is ignored.
     */
    @Override
    public void onKeyUp(int keycode, int key) {
        if (keycode == 117) {
            nextPage();
        } else if (keycode == 116) {
            previousPage();
        }
    }

    /**
     * Tested in the order left arrow, right arrow, close, and only the first hit acts.
     * Game.onButtonPressed runs here and again inside the page methods.
     */
    @Override
    public void onPointerReleased(int pointerId, int x, int y) {
        if(leftArrow.checkRelease(x,y))
        {
            Game.onButtonPressed();
            previousPage();
        }
        else if(rightArrow.checkRelease(x,y))
        {
            Game.onButtonPressed();
            nextPage();
        }
        else if(closeButton.checkRelease(x,y))
        {
            Game.onButtonPressed();
            closeRequested = true;
        }
    }

    @Override
    public void onTextEvent(String text) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    /**
     * Places the scene and panel of page i at the same point, screenWidth * i + sceneOffset +
     * screenWidth / 2 at mid-height. On an 800-wide screen with offset -800, page 1 is centred at
     * 400 and page 0 at -400.
     */
    public void setSceneOffset(float sceneOffset) {
        float offset = GameManager.screenWidth/2;
        // Change positions of skeletons
        for (int i = 0; i < 9; i++) {
            sceneSkeletons[i].skeleton.setPosition(GameManager.screenWidth * i + sceneOffset + offset, GameManager.screenHeight / 2);
            panelSkeletons[i].skeleton.setPosition(GameManager.screenWidth * i + sceneOffset + offset, GameManager.screenHeight / 2);
        }
    }

    /**
     * Each panel is drawn before its scene so the scene sits on top; headings, the close button
     * and the arrows follow. The right arrow is hidden on the last page, since
     * panelSkeletons.length - 1 is 8.
     */
    @Override
    public void onRender(PolygonSpriteBatch graphics) {
        Bitmap.drawBitmap(graphics, background, 0, 0);
        if(pageIndex > 0) {
            SpineSkeleton.drawSkeleton(graphics, panelSkeletons[pageIndex - 1].skeleton);
            SpineSkeleton.drawSkeleton(graphics, sceneSkeletons[pageIndex-1].skeleton);
        }
            SpineSkeleton.drawSkeleton(graphics, panelSkeletons[pageIndex].skeleton);
            SpineSkeleton.drawSkeleton(graphics, sceneSkeletons[pageIndex].skeleton);

        if (pageIndex < 8) {
            SpineSkeleton.drawSkeleton(graphics, panelSkeletons[pageIndex + 1].skeleton);
            SpineSkeleton.drawSkeleton(graphics, sceneSkeletons[pageIndex +1].skeleton);
        }

        // Draw heading texts
        drawHelpText(graphics);
        closeButton.paint(graphics);

        // Draw slide arrows
        if (pageIndex > 0) {
            leftArrow.paint(graphics);
        }
        if (pageIndex < panelSkeletons.length - 1) {
            rightArrow.paint(graphics);
        }
    }
}
