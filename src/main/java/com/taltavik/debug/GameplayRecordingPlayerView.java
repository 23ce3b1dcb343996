/*
 * Replays recorded frames as a view: each onRenderAlpha call clears the screen, advances a tick
 * counter, picks the recorded frame for that tick and draws every object in it as a label, a
 * square and its posed skeleton. When the frames run out, it hands control back to previousView.
 * Its other callbacks are empty.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import java.util.Map;

public class GameplayRecordingPlayerView extends GameView {

    public int playbackSpeed;
    public int frameIndex;
    public ArrayList<FrameData> frames;
    public Map<String, RecordedObjectSkin> skinsByName;
    public GameView previousView;

    @Override
    public void onShow() {

    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyPressed(int keyCode, int controllerId) {

    }

    public void restorePreviousView() {
        // Writes the static GameManager.currentView, so previousView must be set before playback
        // ends.
        GameManager.currentView = previousView;
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onKeyUp(int keycode, int nModifiers) {

    }

    @Override
    public void onRender(PolygonSpriteBatch g) {

    }

    @Override
    public void onRenderAlpha(PolygonSpriteBatch g, float alpha) {
        Bitmap.clearScreen();
        frameIndex++;
        // Ticks map to recorded frames by integer division by 60 / playbackSpeed: at speed 10 each
        // frame lasts 6 ticks, so tick 13 shows frame 2. playbackSpeed must be 1 to 60, or the
        // divisor is 0 and the division throws ArithmeticException.
        if (frameIndex / (60 / playbackSpeed) >= frames.size()) {
            restorePreviousView();
            return;
        }
        FrameData frameData;
        frameData = frames.get(frameIndex / (60 / playbackSpeed));
        for (int objectIndex = 0; objectIndex < frameData.objects.size(); objectIndex++) {
            ObjectFrameData objectFrameData = frameData.objects.get(objectIndex);
            Point position = objectFrameData.position;
            Point scale = objectFrameData.scale;
            // The name is the folder holding skeleton.skel: a path ending in hero/skeleton.skel
            // gives hero, and with no slash lastIndexOf returns -1 and the whole string is kept.
            String className = objectFrameData.source.skeletonPath.replace("/skeleton.skel", "");
            className = className.substring(className.lastIndexOf("/") + 1);

            RecordedObjectSkin skin = RecordedObjectSkin.defaultSkin;
            RecordedObjectSkin replacementSkin;
            // A skin registered under that name replaces the default.
            if ((replacementSkin = skinsByName.get(className)) != null) {
                skin = replacementSkin;
            }

            if (skin.showLabel) {
                Bitmap.drawTextColoredScaled(g, className, position.x, position.y, skin.labelColor, skin.labelScale);
            }
            Bitmap.drawRegion(g, position.x, position.y, skin.size, skin.size, skin.color);

            // Position and scale are written into the source skeleton itself before it is updated
            // and drawn.
            objectFrameData.source.skeleton.setX(position.x);
            objectFrameData.source.skeleton.setY(position.y);
            objectFrameData.source.skeleton.getRootBone().setScale(scale.x, scale.y);
            objectFrameData.source.update();

            SpineSkeleton.drawSkeleton(g, objectFrameData.source.skeleton);
        }
    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onCommand(int type, int tag, String[] arguments) {

    }

    @Override
    public void onTextMessage(int type, String message) {

    }

    @Override
    public void onRender3D(ModelBatch event) {

    }
}
