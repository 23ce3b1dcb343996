/*
 * Gathers the game's file access behind static helpers. Presence checks go through
 * AssetsBundleManager, folder listing and reading go through libGDX internal files, and writing
 * goes through local files. Most public methods are aliases that forward to exists, readText or
 * loadDictionary. Key/value configs are read as text and turned by parseKeyValues into a
 * DictionaryKeyValue, line by line.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * Reads the game's files through Gdx.files.internal (the Android assets) and writes through
 * Gdx.files.local.
 */
public class LoadResources {

    //region Presence
    public static boolean exists(String path) {
        return com.taltavik.newgameproject.AssetsBundleManager.getBundleFile(path).exists(); // the app's assets, else an unzipped bundle
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isAvailable(String path) {
        return exists(path);
    }

    /** Names of the entries in a folder, or null when the folder does not exist. */
    public static String[] listFiles(String path) {
        FileHandle folder = Gdx.files.internal(path);
        if (!folder.exists()) return null;
        FileHandle[] children = folder.list();
        // Only bare names are kept: listing "data" that holds "data/a.csv" yields "a.csv".
        String[] names = new String[children.length];
        for (int i = 0; i < children.length; i++) {
            names[i] = children[i].name();
        }
        return names;
    }
    //endregion

    //region Text
    public static String readText(String path) {
        if (path.startsWith("/")) path = path.substring(1); // asset paths have no leading slash, as in Bitmap
        // libGDX throws a GdxRuntimeException when the file cannot be read; nothing here catches
        // it, so it reaches every alias and loadDictionary.
        return Gdx.files.internal(path).readString("UTF-8");
    }

    public static String readTextFile(String path) throws IOException {
        return readText(path);
    }

    public static String readFile(String path) {
        return readText(path);
    }

    public static String loadString(String path) {
        return readText(path);
    }

    public static String loadText(String path) {
        return readText(path);
    }

    public static void writeFile(String path, String content) {
        // false replaces any earlier content instead of appending to it.
        Gdx.files.local(path).writeString(content, false, "UTF-8");
    }
    //endregion

    //region Key/value configs
    /** Reads a .csv config of "key;value" lines into a dictionary (see parseKeyValues). */
    public static DictionaryKeyValue<String, String> loadDictionary(String path) {
        return parseKeyValues(readText(path));
    }

    public static DictionaryKeyValue<String, String> loadKeyValues(String path) {
        return loadDictionary(path);
    }

    /**
     * One "key;value" pair a line. Lines starting with "//" are comments, lines with no ';' or an
     * empty key are skipped, and a "//" comment after the value is cut off. A repeated key keeps
     * its last value.
     */
    public static DictionaryKeyValue<String, String> parseKeyValues(String text) {
        DictionaryKeyValue<String, String> values = new DictionaryKeyValue<>();
        // Dropping '\r' first lets files with Windows line endings split the same way as files
        // that use '\n' alone.
        String[] lines = text.replace("\r", "").split("\n");
        for (String line : lines) {
            // Trimming first means indented comment lines are skipped too.
            if (line.trim().startsWith("//")) continue;
            // Only parts[0] and parts[1] are used, so the line "a;b;c" stores key "a" with value
            // "b".
            String[] parts = line.split(";");
            // String.split drops trailing empty strings, so "speed;" gives the single part "speed"
            // and the line is skipped instead of being stored as an empty value.
            if (parts.length > 1 && !parts[0].trim().equals("")) {
                String value = parts[1];
                if (value.contains("//")) {
                    // Example: " 4 // tiles" is cut to " 4 " and then trimmed to "4" on the next
                    // line.
                    value = value.substring(0, value.indexOf("//"));
                }
                values.put(parts[0].trim(), value.trim());
            }
        }
        return values;
    }
    //endregion
}
