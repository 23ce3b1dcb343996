/*
 * A screen that keeps the gameplay world drawing and updating beneath a warning Spine animation
 * played in three stages. start plays the entry animation, and onAnimationComplete chains entry to
 * loop to end. When the end finishes it activates the static warningSwitch and clears the pending
 * screen. The skeleton is centred once in the constructor.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenWarning extends Screen {

    public int entryAnim;
    public int loopAnim;
    public int endAnim;
    public SpineSkeleton skeleton;


    public ScreenWarning(int id, GameView parent) {
        super(id, parent);
        BitmapCacher.loadWarningScreen();

        skeleton = new SpineSkeleton(this, BitmapCacher.warningScreenSkeleton);
        // The position is set once here to screen centre.
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        entryAnim = PlatformService.hashString("warning_entry");
        loopAnim = PlatformService.hashString("warning_loop");
        endAnim = PlatformService.hashString("warning_end");

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void paint(PolygonSpriteBatch g) {
        // paint draws the world and paintOverlay draws the warning on top, so gameplay stays
        // visible.
        ViewGameplay.getInstance().drawWorld(g);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        SpineSkeleton.draw(g, skeleton.skeleton);

    }

    @Override
    public void update() {

        // Gameplay keeps running while the warning plays.
        ViewGameplay.getInstance().updateGameplay();
        skeleton.update();
    }

    /**
     * Must be set before the end animation completes, since onAnimationComplete calls activate on
     * it.
     */
    public static Switch_v2 warningSwitch;

    @Override
    public void start() {
        Iterator<Player> iterator = ViewGameplay.playerManager.getPlayers().iterator();
        while (iterator.hasNext())
            iterator.next();

        playEntry();
    }

    @Override
    public void reset() {
        Iterator<Player> iterator = ViewGameplay.playerManager.getPlayers().iterator();
        while (iterator.hasNext())
            iterator.next();
    }

    public void playEnd(){
        skeleton.playAnimation(endAnim,1);
    }

    @Override
    public void onAnimationComplete(int trackNumber) {
        // The completed trackNumber is compared with the hashed animation names; each stage plays
        // once with count 1 and its completion starts the next.
        if (trackNumber == entryAnim) {
            playLoop();
        } else if(trackNumber == loopAnim){

            playEnd();
        } else if (trackNumber == endAnim) {
            // Only the end stage reaches here: the switch fires, then ViewGameplay's pending
            // screen is cleared.
            warningSwitch.activate();
            ViewGameplay.setPendingScreen(null);
        }
    }

    public final void playEntry() {
                skeleton.playAnimation(entryAnim,1);
    }
    public final void playLoop() {
        skeleton.playAnimation(loopAnim,1);
    }

    @Override
    public void onAnimationEvent(int trackNumber, float intValue, String stringValue) {

    }

    @Override
    public void onAnimationLoop(int trackNumber, int loopCount) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void textEntered(String text) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

    }

    @Override
    public void handleEvents(int id, int frameIndex, String[] events) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

}
