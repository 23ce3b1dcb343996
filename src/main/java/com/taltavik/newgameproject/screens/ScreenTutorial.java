/*
 * Holds gameplay on a tutorial scene and panel drawn over the current map, until the player
 * dismisses it. panel and scene are static and shared, and they must be assigned before this
 * screen activates, because update, paint, deactivate and the input handlers use them without a
 * null check. Sounds pause while the screen is active and resume when it deactivates.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.TutorialScene;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

public class ScreenTutorial extends Screen {
    protected ScreenTutorial(){
        super(0,null);
    }
    /**
     * Disposes the fields of the panel and the scene before dropping them, whereas clearTutorials
     * only drops the references.
     */
    public static void disposeTutorials()
    {
        if (panel != null)
            panel.disposeFields();
        panel = null;
        if (scene != null)
            scene.disposeFields();
        scene = null;
    }
    public static void clearTutorials()
    {
        panel = null;
        scene = null;
    }

    public static TutorialPanel panel;
    public static TutorialScene scene;
    @Override
    public void pointerReleased(int pointerID, int x, int y)
    {
        // A tap dismisses the tutorial only once the scene's animation reports a loop count of -1.
        // It then sends event 12 to the scene, clears the pending screen and resets the
        // controllers.
        if (scene.animation.loopCount == -1)
        {
            scene.onExternalEvent(12, (Entity) null);
            ViewGameplay.setPendingScreen(null);
            ControllerManager.resetAllControllers();
        }
    }

    @Override
    public void pointerDragged(int pointerID, int x, int y)
    {

    }

    @Override
    public void keyReleased(int key)
    {
        // Same dismissal as a tap, but without resetting the controllers.
        if (scene.animation.loopCount == -1)
        {
            scene.onExternalEvent(12, (Entity) null);
            ViewGameplay.setPendingScreen(null);
        }
    }


    @Override
    public void activate()
    {
        ControllerManager.resetAllControllers();
        SoundManager.pauseAll();
    }

    @Override
    public void deactivate()
    {
        ControllerManager.resetAllControllers();
        SoundManager.resumeAll();
        // Finishing the "drone" scene grants one machine gun drone, and only when the player owns
        // none.
        if (scene.sceneId == PlatformService.stringToId("drone") && PlayerInventory.getGadgetCountByName("machineGunDrone", null) == 0)
            PlayerInventory.addMachineGunDrone(1, true, null);
    }

    @Override
    public void resume()
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void update()
    {
        panel.updateMovement();
        scene.updateMovement();
    }

    @Override
    public void paint(PolygonSpriteBatch graphics)
    {
        // The map is drawn first, then the panel and then the scene, both at the map's camera
        // position, so the tutorial appears over the world.
        PolygonMap.getCurrent().paint(graphics);
        panel.renderSelf(graphics, PolygonMap.getCurrent().cameraPosition);
        scene.renderSelf(graphics, PolygonMap.getCurrent().cameraPosition);
    }

    @Override
    public void pointerPressed(int pointerID, int x, int y) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void releaseResources()
    {
        if (disposing)
        {
            return;
        }
        disposing = true;

        super.releaseResources();

        disposing = false;
    }

	@Override
	public void deallocate() {		
		Deallocator.deallocateFields(this, null, false);
	}

    @Override
    public void keyPressed(int type) {

    }

    @Override
    public void onExternalMessage(int i, int j, String[] array) {

    }

    @Override
    public void onTextInput(String input) {

    }

    public boolean disposing;
}
