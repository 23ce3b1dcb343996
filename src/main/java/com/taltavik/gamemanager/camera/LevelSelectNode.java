/*
 * A camera node for level-select screens that eases the view from the rectangle it started at to a
 * fixed rectangle built from its config. Each node carries an area number, which
 * CameraController.selectLevelArea matches to decide which node to activate.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class LevelSelectNode extends CamNode {
    public int area;
    /**
     * Guards release against re-entry: a nested release during super.release returns at once.
     */
    public boolean isProcessing;

    public LevelSelectNode(String s, Point p, DictionaryKeyValue<String, String> attributes,
                           DictionaryKeyValue<String, String> o) {
        super(s, p, attributes, o);
        isProcessing = false;
        // A missing or non-numeric area makes parseInt throw.
        area = Integer.parseInt(o.get("area"));
    }

    @Override
    public void release() {
        if (isProcessing) {
            return;
        }
        isProcessing = true;

        super.release();

        isProcessing = false;
    }

    @Override
    public void update() {
        // Inverts the scale from assignCameraRect: a screen height of 480 and a scale of 1.2 give
        // a width of 400, and the height follows from the aspect ratio.
        float width = (float) GameManager.screenHeight / currentConfig.scale;
        float height = (width / aspectRatio);
        Rect levelRect = new Rect(currentConfig.rectOrigin.x, currentConfig.rectOrigin.y, width, height);
        if (CameraController.useEntityTarget) {
            targetPoint.x = levelRect.getCenterX();
            targetPoint.y = levelRect.getCenterY();

        }
        // Progress goes up 0.02 each frame, so a transition takes about 50 frames. It is
        // clamped at 1, so interpolation stops at the target.
        if (Math.abs(transitionProgress - 1.0f) < 0.02f) {
            transitioning = false;
        }
        currentRect.setLeft(Utility.interpolate(startRect.getLeft(), levelRect.getLeft(), transitionProgress));
        currentRect.setTop(Utility.interpolate(startRect.getTop(), levelRect.getTop(), transitionProgress));

        currentRect.setWidth(Utility.interpolate(startRect.getWidth(), levelRect.getWidth(), transitionProgress));
        currentRect.setHeight(Utility.interpolate(startRect.getHeight(), levelRect.getHeight(), transitionProgress));

        transitionProgress = Math.min(transitionProgress + .02f, 1.0f);

        // The eased rectangle is published, and the config scale is copied for the controller.
        outputRect.set(currentRect);

        scale = currentConfig.scale;
    }

    @Override
    public void startTransitionFrom(Rect rect) {
        super.startTransitionFrom(rect);
        // Reset after the superclass call so the ease restarts from the new start rectangle; the
        // progress is shared by all nodes.
        transitionProgress = 0;
    }
}
