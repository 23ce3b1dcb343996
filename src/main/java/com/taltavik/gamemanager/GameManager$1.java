package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.taltavik.platform.GameGDX;

public final class GameManager$1 implements Runnable {
    @Override
    public void run() {
        // Runs later, when the Runnable is executed, and replaces the platform's frameBuffer with
        // a new ModelBatch.
        GameGDX.instance.frameBuffer = new ModelBatch();
    }
}
