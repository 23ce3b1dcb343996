// Stand-in for the GPU driver's EGL (com.google.android.gles_jni.EGLImpl, native on a phone): Robolectric has no
// EGL, so this one answers for one display, one config, one surface and one context, and every call succeeds.
// Nothing draws. It comes before android-all on the class path, so EGLContext.getEGL() returns it.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final EGLDisplayImpl DISPLAY = new EGLDisplayImpl(1);
    private static final EGLConfigImpl CONFIG = new EGLConfigImpl(1);
    private static final EGLSurfaceImpl SURFACE = new EGLSurfaceImpl(1);
    private static final EGLContextImpl CONTEXT = new EGLContextImpl(1);

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) { majorMinor[0] = 1; majorMinor[1] = 4; }
        return true;
    }
    public boolean eglTerminate(EGLDisplay display) { return true; }
    /**
     * Ignores the requested attributes and always offers the one config, where a driver returns
     * only the configs matching them.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        return eglGetConfigs(display, configs, size, count);
    }
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) configs[0] = CONFIG;
        if (count != null) count[0] = 1;
        return true;
    }
    /** RGBA8888 with a 16-bit depth buffer; every other attribute is 0. */
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: value[0] = 8; break;
            case EGL_DEPTH_SIZE: value[0] = 16; break;
            default: value[0] = 0;
        }
        return true;
    }
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) { return CONTEXT; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return SURFACE; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return SURFACE; }
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    public EGLContext eglGetCurrentContext() { return CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return SURFACE; }
    public int eglGetError() { return EGL_SUCCESS; }
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { value[0] = 0; return true; }
    /**
     * Every attribute reads 0, EGL_WIDTH and EGL_HEIGHT included, where a driver gives the
     * surface's size.
     */
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { value[0] = 0; return true; }
    /**
     * Empty for every name, where a driver returns its vendor, version and extension strings.
     */
    public String eglQueryString(EGLDisplay display, int name) { return ""; }
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return true; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
