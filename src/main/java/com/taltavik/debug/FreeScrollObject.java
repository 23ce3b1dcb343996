/*
 * A debug cursor object moved by four static direction flags, which onKeyDown and onKeyUp set and
 * clear and updateMovement reads on each call. It draws a crosshair with corner marks relative to
 * the camera, never collides, and always reports itself visible and on screen.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class FreeScrollObject extends GameObject {
    /**
     * Static, so every FreeScrollObject shares them and the key methods need no instance.
     */
    public static boolean scrollUp, scrollDown, scrollRight, scrollLeft;

    public FreeScrollObject(float x, float y) {
        super(-1);
        position = new Point(x, y);
        // This constructor moves 80 per call on each axis; the no-argument one uses 0, so that
        // object does not move.
        offset = new Point(80, 80);
    }

    public FreeScrollObject() {
        super(-1);
        position = new Point(0, 0);
        offset = new Point(0, 0);
    }

    public static void onKeyDown(int keycode) {

        // Other key codes are ignored, and a press sets only its own flag, so several directions
        // can be held at once.
        if (keycode == 114) {
            scrollUp = true;
        } else if (keycode == 115) {
            scrollDown = true;
        } else if (keycode == 117) {
            scrollRight = true;
        } else if (keycode == 116) {
            scrollLeft = true;
        }
    }

    public static void onKeyUp(int keycode) {
        if (keycode == 114) {
            scrollUp = false;
        } else if (keycode == 115) {
            scrollDown = false;
        } else if (keycode == 117) {
            scrollRight = false;
        } else if (keycode == 116) {
            scrollLeft = false;
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void updateMovement() {
        // Only one direction applies per call, checked in the order up, down, left, right, so
        // holding up and right moves only up; up subtracts from y and down adds.
        if (scrollUp) {
            position.y -= offset.y;
        } else if (scrollDown) {
            position.y += offset.y;
        } else if (scrollLeft) {
            position.x -= offset.x;
        } else if (scrollRight) {
            position.x += offset.y;
        }
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPos) {
        //horizontal
        Bitmap.drawRegion(g, position.x - cameraPos.x - 20, position.y - cameraPos.y, 45, 5, 255, 255, 255, 255);
        //vertical
        Bitmap.drawRegion(g, position.x - cameraPos.x, position.y - cameraPos.y - 20, 5, 45, 255, 255, 255, 255);

        // Each pair below draws two bars 150 out from the position along a diagonal, all offset by
        // the camera; negative heights are passed to Bitmap.drawRegion as given.
        Bitmap.drawRegion(g, position.x - cameraPos.x - 150, position.y - cameraPos.y - 150, 5, 45, 255, 255, 255, 255);
        Bitmap.drawRegion(g, position.x - cameraPos.x - 150, position.y - cameraPos.y - 150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawRegion(g, position.x - cameraPos.x + 150, position.y - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawRegion(g, position.x - cameraPos.x + 150 - 40, position.y - cameraPos.y + 150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawRegion(g, position.x - cameraPos.x - 150, position.y - cameraPos.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawRegion(g, position.x - cameraPos.x - 150, position.y - cameraPos.y + 150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawRegion(g, position.x - cameraPos.x + 150, position.y - cameraPos.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawRegion(g, position.x - cameraPos.x + 150 - 40, position.y - cameraPos.y - 150 + 5, 45, 5, 255, 255, 255, 255);

        // A last 5 by 5 square sits at the position itself and uses different channel values from
        // the bars.
        Bitmap.drawRegion(g, position.x - cameraPos.x, position.y - cameraPos.y, 5, 5, 0, 0, 255, 255);
    }

    @Override
    public boolean isCollidingWith(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void handleIntEvent(int eventType) {

    }

    @Override
    public void handleAnimationEventData(int boneType, float connectingBoneNumber, String eventName) {

    }

    @Override
    public boolean isOnScreen(Rect rect) {
        return true;
    }

    @Override
    public void onChildEvent(int event, Entity entity) {

    }

    @Override
    public void deallocate() {

    }

    public boolean disposingFields = false;

    @Override
    public void disposeFields() {
        // Re-entry guard, so a nested disposeFields call made during the super call does nothing.
        if (disposingFields) {
            return;
        }
        // If super.disposeFields throws, the flag is never reset, and every later call returns at
        // once.
        disposingFields = true;
        super.disposeFields();
        disposingFields = false;
    }
}
