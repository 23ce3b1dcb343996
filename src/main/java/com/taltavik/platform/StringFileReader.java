/*
 * Reads text line by line from an asset path through a BufferedReader, returning each line with
 * its newline restored and null at the end.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.BufferedReader;
import java.io.IOException;

public class StringFileReader extends FileReader {
    public BufferedReader reader;
    public boolean closed=false;

    /**
     * A true result from ensureBundleLoaded ends construction before any reader is opened.
     */
    public StringFileReader(String path) {
        if (AssetsBundleManager.ensureBundleLoaded(path)) {
            return;
        }
        reader=new BufferedReader(AssetsBundleManager.getBundleFile(path).reader());
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public String readLine() throws IOException {
        String line = reader.readLine();
        if (line != null) {
            line += "\n";
        }
        return line;
    }

    /**
     * Same check, but opens the file from internal storage with the given charset instead of from
     * the bundle.
     */
    public StringFileReader(String path, String charset){
        if (AssetsBundleManager.ensureBundleLoaded(path)) {
            return;
        }
        reader=new BufferedReader(Gdx.files.internal(path).reader(charset));
    }
}
