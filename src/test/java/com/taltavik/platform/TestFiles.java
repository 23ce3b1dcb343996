/*
 * Implements libGDX Files so that every relative path resolves to a java.io.File under root,
 * whatever its FileType. Both storage paths report root, and absolute paths ignore it. Tests
 * install this object in Gdx.files in their setUp.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/** Gdx.files for tests: internal and local paths resolve under one folder. */
class TestFiles implements Files {

    final File root;

    TestFiles(File root) {
        this.root = root;
    }

    @Override
    public FileHandle getFileHandle(String path, FileType type) {
        // The FileType is ignored, so internal, local, external and classpath reads of the same
        // path all open the same file under root.
        return new FileHandle(new File(root, path));
    }

    @Override
    public FileHandle classpath(String path) {
        return getFileHandle(path, FileType.Classpath);
    }

    @Override
    public FileHandle internal(String path) {
        return getFileHandle(path, FileType.Internal);
    }

    @Override
    public FileHandle external(String path) {
        return getFileHandle(path, FileType.External);
    }

    @Override
    public FileHandle absolute(String path) {
        // Absolute paths are used as given and never joined to root.
        return new FileHandle(new File(path));
    }

    @Override
    public FileHandle local(String path) {
        return getFileHandle(path, FileType.Local);
    }

    @Override
    public String getExternalStoragePath() {
        return root.getPath();
    }

    @Override
    public boolean isExternalStorageAvailable() {
        // Both storage-availability checks always return true, so code that tests for storage goes
        // ahead.
        return true;
    }

    @Override
    public String getLocalStoragePath() {
        return root.getPath();
    }

    @Override
    public boolean isLocalStorageAvailable() {
        return true;
    }
}
