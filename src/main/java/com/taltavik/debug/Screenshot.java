/*
 * Copies a region of the current GL framebuffer into a Pixmap, scales it and writes it as a PNG to
 * external storage. Saving disposes and nulls the pixmap, so captureRegion must run before each
 * saveToFile; run saves without flipping.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

public class Screenshot implements Runnable {
    public String filePath;
    public Pixmap pixmap;

    public Screenshot(String filePath) {
        this.filePath = filePath;
    }

    public void captureRegion(int x, int y, int width, int height, float scale) {

        // GL_PACK_ALIGNMENT
        Gdx.gl.glPixelStorei(3333, 1);

        // RGBA reading is better supported than RGB
        pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // GL_RGBA, GL_UNSIGNED_BYTE
        Gdx.gl.glReadPixels(x, y, width, height, 6408, 5121, pixmap.getPixels());

        //scale the image
        Pixmap scaledPixMap = new Pixmap((int) (width * scale), (int) (height * scale), Pixmap.Format.RGBA8888);
        // Output size is the input size times scale, truncated: 800 by 600 at 0.5 gives 400 by
        // 300.
        scaledPixMap.drawPixmap(pixmap, 0, 0, width, height, 0, 0, (int) (width * scale), (int) (height * scale));

        pixmap.dispose();
        pixmap = scaledPixMap;
    }

    public void saveToFile(boolean flipRequired) {
        PixmapIO.PNG saver = new PixmapIO.PNG();

        saver.setFlipY(flipRequired);
        try {
            saver.write(Gdx.files.external(filePath), pixmap);
        } catch (IOException e) {
            // On failure the stack trace is printed, and the pixmap is still disposed below.
            e.printStackTrace();
        }
        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        saveToFile(false);
    }
}
