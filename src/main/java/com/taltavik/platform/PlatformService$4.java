package com.taltavik.platform;

import b.b.a.f.a.q;
import b.b.a.f.l;
import b.b.a.f.n;

import com.taltavik.debug.Debug;

/**
 * Builds a Bitmap from source and stores it with setBitmap. responseReceived is raised on both
 * success and failure, so a waiting caller is released; on failure bitmap is null.
 */
public final class PlatformService$4 implements Runnable {
    public l source;

    @Override
    public void run() {
        try {
            q pixmap = new q(new n(source), 0, 0, source.n(), source.l());
            PlatformService.setBitmap(new Bitmap(pixmap.e()));
        } catch (Exception e) {
            Debug.printException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setBitmap(null);
            PlatformService.setResponseReceived(true);
        }
        PlatformService.setResponseReceived(true);
    }
}
