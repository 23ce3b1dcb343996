/*
 * Draws a map text decoration. Until it has both a text and a font it falls back to the image it
 * inherits. After that it draws the text with the inherited parallax, centred horizontally on the
 * position. setEnabled turns drawing off without touching the image's own visibility.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A text decoration of the map. It is read like an image decoration (its image is the text as
 * laid out in the editor) and draws that image until setText gives it a text of its own, which is
 * then drawn with the map entry's font, centred on the position.
 */
public class DecorationText extends DecorationImage {
    public GameFont font;
    public String text;
    public boolean enabled = true;

    public DecorationText(EntityMapInfo mapInfo) {
        super(mapInfo);
        // The font comes from the map entry and may be null, which keeps the image fallback in
        // use.
        font = mapInfo.font;
        if (mapInfo.attributes != null) {
            // A "text" attribute makes the decoration draw live text from the start.
            text = mapInfo.attributes.get("text");
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void renderSelf(PolygonSpriteBatch g, Point cameraPoint) {
        // Both the enabled flag and the inherited visibility must be on for anything to draw.
        if (!enabled || !isVisible()) {
            return;
        }
        if (text == null || font == null) {
            super.renderSelf(g, cameraPoint);
            return;
        }
        float shiftX = (CameraController.getCenterX() - position.x) * (isLockX() ? 0 : parallaxFactor);
        float shiftY = (CameraController.getCenterY() - position.y) * (isLockY() ? 0 : parallaxFactor);
        // Half the measured width is subtracted so the text is centred on x. The y position is
        // used as given.
        font.drawText(text, g, position.x - cameraPoint.x + shiftX - font.measureWidth(text) / 2, position.y - cameraPoint.y + shiftY);
    }
}
