package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.taltavik.debug.Debug;

/**
 * Builds a Bitmap from source and stores it with setBitmap. responseReceived is raised on both
 * success and failure, so a waiting caller is released; on failure bitmap is null.
 */
public final class PlatformService$4 implements Runnable {
    public Pixmap source;

    @Override
    public void run() {
        try {
            TextureRegion pixmap = new TextureRegion(new Texture(source), 0, 0, source.getWidth(), source.getHeight());
            PlatformService.setBitmap(new Bitmap(pixmap.getTexture()));
        } catch (Exception e) {
            Debug.printException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setBitmap(null);
            PlatformService.setResponseReceived(true);
        }
        PlatformService.setResponseReceived(true);
    }
}
