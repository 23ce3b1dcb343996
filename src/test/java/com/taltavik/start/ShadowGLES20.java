// Stand-in for the GPU behind android.opengl.GLES20: a Robolectric shadow answering the few calls whose answer
// matters (shaders compile, programs link, names and locations are handed out, a max texture size and texture units,
// no extensions). Every other GLES20 call stays Robolectric's no-op native. Nothing draws.
package com.taltavik.start;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric swaps the static GLES20 methods listed here for these implementations.
 */
@Implements(GLES20.class)
public class ShadowGLES20 {
    /**
     * A single counter names shaders, programs, textures and buffers, so no two objects share a
     * name. Since the counter is incremented before it is returned, the first name is 1, and 0,
     * which GL uses for no object, is never handed out.
     */
    private static int lastName;
    /**
     * Maps a program:name key to the location given to it on first request.
     */
    private static final HashMap<String, Integer> locations = new HashMap<String, Integer>();

    /**
     * Synchronized, so concurrent callers never receive the same name.
     */
    private static synchronized int nextName() {
        return ++lastName;
    }

    /**
     * Fills n entries starting at offset. For example, n 2 and offset 3 fill entries 3 and 4.
     */
    private static void gen(int n, int[] names, int offset) {
        for (int i = 0; i < n; i++) names[offset + i] = nextName();
    }

    /**
     * Uses absolute puts, so the buffer's position is not moved. With position 2 and n 3, indexes
     * 2, 3 and 4 are filled.
     */
    private static void gen(int n, IntBuffer names) {
        for (int i = 0; i < n; i++) names.put(names.position() + i, nextName());
    }

    /**
     * Synchronized, because the map is read and written together.
     */
    private static synchronized int location(int program, String name) {
        String key = program + ":" + name;
        Integer location = locations.get(key);
        if (location == null) {
            // Locations are counted over all programs in order of first request: 0, then 1, and so
            // on. The same program and name always get the same number back, and it is never -1,
            // so every uniform and attribute looks present.
            location = locations.size();
            locations.put(key, location);
        }
        return location;
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return nextName();
    }

    @Implementation
    protected static int glCreateProgram() {
        return nextName();
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        gen(n, textures, offset);
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        gen(n, textures);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        gen(n, buffers, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        gen(n, buffers);
    }

    /** Shaders compile; every other parameter is 0. */
    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // An absolute put at the buffer's position, leaving the position as it was.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? GLES20.GL_TRUE : 0);
    }

    /** Programs link and validate; they report no active attributes or uniforms (those are asked by name). */
    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        // Each status is written the same way as in glGetShaderiv: at the buffer's position,
        // without moving it.
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS ? GLES20.GL_TRUE : 0);
    }

    /** A max texture size, and 16 texture units for the texture binder of a ModelBatch; every other value is 0. */
    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        // Answers 4096 for the max texture size and 16 for the texture units; 0 for anything else.
        params.put(params.position(), pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096
                : pname == GLES20.GL_MAX_TEXTURE_IMAGE_UNITS ? 16 : 0);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return location(program, name);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return location(program, name);
    }

    @Implementation
    protected static String glGetString(int name) {
        // Only GL_VERSION gets an answer. Every other string, including the extensions, is empty.
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
