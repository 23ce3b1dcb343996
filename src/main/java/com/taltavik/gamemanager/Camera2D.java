/*
 * Holds the world and screen orthographic cameras, both flipped to y-down by setToOrtho(true) and
 * centred on the screen. Zoom and rotation are kept as fields and applied to worldCam, and
 * applyShakes runs both shake helpers on worldCam on each call.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class Camera2D
{
    public final float zoomLevel1 = 1.0f;
    public final float zoomLevel2 = 1.35f;
    public final float zoomLevel3 = 2.33f;
    public final float zoomLevel4 = 2.17f;
    public final float zoomLevel5 = 2.11f;
    public final float zoomLevel6 = 2.00f;
    public final float zoomLevel7 = 1.78f;
    public final float zoomLevel8 = 1.67f;
    public final float zoomLevel9 = 1.5f;
    public final float zoomLevel10 = 1.33f;
    public final float zoomLevel11 = 1.25f;

    public Viewport screenViewport;
    public Viewport worldViewport;
    public OrthographicCamera worldCam;
    public OrthographicCamera screenCam;

    public boolean dirty = false;

    // Zooms
    public float zoom = zoomLevel1;
    public float rotation = 0;

    public CamShakeSpine spineShake;
    public CamTranslateShake translateShake;

    public Camera2D(){
        worldCam = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        worldCam.setToOrtho(true);
        worldCam.update(false);

        // A near of -1000 and a far of 1000 keep content at any z in that range inside the clip
        // volume.
        worldCam.near = -1000f;
        worldCam.far = 1000f;

        screenCam = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        screenCam.setToOrtho(true);
        screenCam.update(false);

        // The maximum height is screenHeight times zoomLevel2, so on tall screens the view extends
        // vertically up to 1.35 times the base height before bars appear.
        worldViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * zoomLevel2, worldCam);
        screenViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * zoomLevel2, screenCam);

        worldCam.position.set(GameManager.screenWidth /2,GameManager.screenHeight/2,0);
        screenCam.position.set(GameManager.screenWidth /2,GameManager.screenHeight/2,0);

        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    public void setZoom(float newZoom) {
        // Equal values return early, so neither the shake strength nor worldCam is touched.
        if (getZoom() == newZoom)
            return;

        setZoomValue(newZoom);

        // During a spine shake the new zoom becomes the shake strength, which applyShake
        // multiplies by the bone scale; worldCam.zoom is left for it to set.
        if(CamShakeSpine.shaking)
            spineShake.setStrength(newZoom);
        else {
            // The camera field zoom is the inverse of the zoom. A zoom of 2 sets it to 0.5.
            worldCam.zoom = 1/newZoom;
            worldCam.update(false);
        }
    }

    /**
     * Turns the camera by the previous value minus the new one. Setting it from 0 to 10 turns it by
     * -10.
     */
    public void setRotation(float val) {
        float prev = rotation;
        rotation = val;

        worldCam.rotate(prev - rotation);
        worldCam.update(false);
    }

    public void applyShakes() {
        // worldCam is updated before the shakes translate it; the translate shake only calls
        // update itself when it finishes.
        worldCam.update(false);
        translateShake.updateIfActive(worldCam);
        spineShake.applyShake(worldCam);
    }

    public void onEventFloat(int id, float value, int a)
    {
    }

    public void onEventString(int id, int a, String b)
    {
    }

    /**
     * Uses the same inverse as setZoom but does not store zoom, so getZoom keeps the last setZoom
     * value.
     */
    public void setWorldScale(float f)
    {
        worldCam.zoom= 1/f;
        worldCam.update(false);
    }

    public final void setZoomValue(float newZoom) {
        zoom = newZoom;
    }

    public float getZoom() {
        return zoom;
    }

    public static void reset()
    {

    }

    public void applyToShake(PolygonSpriteBatch g) {
        spineShake.onSpineEvent(g);
    }
}
