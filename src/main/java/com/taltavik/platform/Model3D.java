/*
 * Owns one libGDX Model; dispose() frees it and nulls the field, so a repeated call does nothing.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;

/**
 * A 3D model an Animation may draw; disposing it releases the model.
 */
public class Model3D {
    public Model model;

    public void dispose() {
        if (model != null) {
            model.dispose();
        }
        model = null;
    }
}
