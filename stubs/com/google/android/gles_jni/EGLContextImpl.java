// Stand-in for the GPU driver's EGL context (com.google.android.gles_jni.EGLContextImpl): a context with no GL
// behind it (the real one creates the native GLImpl). Comes before android-all on the class path, with EGLImpl.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
