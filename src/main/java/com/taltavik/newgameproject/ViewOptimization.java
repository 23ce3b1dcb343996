/*
 * Debug screen whose GUI objects switch five static flags named after rendering and animation
 * steps. Releasing the pointer over an object advances that object's frame and flips the flag
 * whose name matches the object's name, ignoring case. Any key clears the pending screen in
 * ViewGameplay. The other callbacks do nothing.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

public class ViewOptimization extends Screen {

    /**
     * These are static, so the values outlive this screen and every instance shares them.
     */
    public static boolean stopDecoImage = false;
    public static boolean stopDecoPolygon = false;
    public static boolean stopAnimationUpdate = false;
    public static boolean stopBoneTransform = false;
    public static boolean stopAnimationPaint = false;

    /**
     * Must be set before render or pointerReleased runs, because both read it without a null
     * check.
     */
    public ArrayList<GUIObject> guiObjects;

    protected ViewOptimization()
    {
        super(0, null);
    }

    @Override
    public void handleCommand(int frameNumber, int id, String[] params) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch g) {

    }

    @Override
    public void pointerPressed(int frameNumber, int mx, int my) {

    }

    @Override  public void update()
    {

    }

    @Override
    public void render(PolygonSpriteBatch g){

        for(int i=0;i<guiObjects.size();i++)
        {
            guiObjects.get(i).render(g);
        }
    }

    @Override
    public void handleStringCommand(String buttonName) {

    }

    @Override
    public void keyPressed(int type) {
        // The cast to Screen picks which setPendingScreen overload receives the null.
        ViewGameplay.setPendingScreen( (Screen) null );
    }

    @Override
    public void onCommandValue(int keyCode){
    }

    @Override
    public void pointerReleased(int frameNumber, int mx, int my) {

        for(int i=0;i<guiObjects.size();i++)
        {
            // Each object under the pointer is handled, so overlapping objects with the same name
            // would flip that flag once per object.
            if(guiObjects.get(i).isHit(mx,my))
            {
                String guiName = guiObjects.get(i).name;
                guiObjects.get(i).advanceFrame();
                toggleFlag(guiName);
            }
        }
    }

    @Override
    public void pointerDragged(int frameNumber, int mx, int my) {}

    @Override
    public void start() {}

    @Override
    public void reset() {}

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void deallocate(){}

    /**
     * A name that matches none of the five flags changes nothing, and two toggles bring a flag
     * back to its first value.
     */
    public final void toggleFlag(String guiName) {

        if(guiName.equalsIgnoreCase("stopDecoImage"))
            stopDecoImage = !stopDecoImage;
        else if(guiName.equalsIgnoreCase("stopDecoPolygon"))
            stopDecoPolygon = !stopDecoPolygon;
        else if(guiName.equalsIgnoreCase("stopAnimationUpdate"))
            stopAnimationUpdate = !stopAnimationUpdate;
        else if(guiName.equalsIgnoreCase("stopBoneTransform"))
            stopBoneTransform = !stopBoneTransform;
        else if(guiName.equalsIgnoreCase("stopAnimationPaint"))
            stopAnimationPaint = !stopAnimationPaint;

    }
}
