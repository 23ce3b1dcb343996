/*
 * Checks that StringFileReader and BinaryFileReader give the same lines for the same map text. One
 * reader opens a plain file; the other opens a deflate-compressed copy that sits behind a 15-byte
 * header. setUp points Gdx.files at a TestFiles rooted in the temporary folder and gives Storage
 * empty stores. tearDown puts the saved Gdx.files back, so later tests see the original. readAll
 * calls readLine until it returns null and then closes the reader.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;

import static org.junit.Assert.assertEquals;

/** The map loader reads .map text and compressed .bin files through FileReader alike. */
public class FileReaderTest {

    /**
     * Four newline-terminated lines; each is expected back from readLine with its trailing "\n"
     * kept.
     */
    private static final String MAP = "=====###=====\nname:box\ntype:1\n=====***=====\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private com.badlogic.gdx.Files savedFiles;

    @Before
    public void setUp() {
        savedFiles = Gdx.files;
        Gdx.files = new TestFiles(folder.getRoot());
        // The game opens its stores before any file is read; here they start empty, as on a first run.
        Storage.localKeys = new java.util.HashSet<>();
        // For a getter called with more than one argument, the proxy returns that second argument,
        // which is the default in Preferences.getX(key, default); every other call returns null.
        // The stores therefore read as empty.
        Storage.primaryStore = Storage.localStore = (com.badlogic.gdx.Preferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{com.badlogic.gdx.Preferences.class}, (proxy, method, args) -> method.getName().startsWith("get") && args.length > 1 ? args[1] : null);
    }

    @After
    public void tearDown() {
        Gdx.files = savedFiles;
    }

    private static List<String> readAll(FileReader reader) throws Exception {
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.add(line);
        }
        reader.close();
        return lines;
    }

    @Test
    public void textAndCompressedFilesGiveTheSameLines() throws Exception {
        Files.write(new File(folder.getRoot(), "level.map").toPath(), MAP.getBytes(StandardCharsets.UTF_8));

        Deflater deflater = new Deflater();
        deflater.setInput(MAP.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        bin.write(new byte[15]); // header skipped by the reader
        byte[] buffer = new byte[2048];
        // Once finish() has been called, deflate keeps filling the 2048-byte buffer until
        // finished() turns true, so the whole compressed stream is written after the header.
        while (!deflater.finished()) {
            bin.write(buffer, 0, deflater.deflate(buffer));
        }
        Files.write(new File(folder.getRoot(), "level.bin").toPath(), bin.toByteArray());

        // split drops the separators, so each "\n" is added back to match what readLine returns.
        List<String> expected = new ArrayList<>();
        for (String line : MAP.split("\n")) {
            expected.add(line + "\n");
        }
        assertEquals(expected, readAll(new StringFileReader("level.map")));
        assertEquals(expected, readAll(new BinaryFileReader("level.bin")));
    }
}
