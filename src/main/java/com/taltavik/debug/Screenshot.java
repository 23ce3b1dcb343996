package com.taltavik.debug;

import b.b.a.f.l;
import b.b.a.f.m;
import b.b.a.g_2;

import java.io.IOException;

/**
 * Reads a screen region into a pixmap and writes it to filePath when run.
 */
public class Screenshot implements Runnable {
    public String filePath;
    public l pixmap;

    public Screenshot(String filePath) {
        this.filePath = filePath;
    }

    public void captureRegion(int x, int y, int width, int height, float scale) {

        // GL_PACK_ALIGNMENT
        g_2.g.glPixelStorei(3333, 1);

        // RGBA reading is better supported than RGB
        pixmap = new l(width, height, l.c_2.RGBA8888);
        // GL_RGBA, GL_UNSIGNED_BYTE
        g_2.g.glReadPixels(x, y, width, height, 6408, 5121, pixmap.m());

        //scale the image
        l scaledPixMap = new l((int) (width * scale), (int) (height * scale), l.c_2.RGBA8888);
        // Scaled copy; for example width 100 at scale 0.5 gives 50 pixels. The unscaled pixmap is
        // freed afterwards.
        scaledPixMap.a(pixmap, 0, 0, width, height, 0, 0, (int) (width * scale), (int) (height * scale));

        pixmap.dispose();
        pixmap = scaledPixMap;
    }

    public void saveToFile(boolean flipRequired) {
        m.b_2 saver = new m.b_2();

        saver.b(flipRequired);
        try {
            saver.a(g_2.e.b(filePath), pixmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The pixmap is freed even when the write fails, so a Screenshot saves only once per
        // capture.
        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        saveToFile(false);
    }
}
