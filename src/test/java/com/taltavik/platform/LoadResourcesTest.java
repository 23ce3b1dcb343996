/*
 * Tests LoadResources against real files in a temporary folder. It checks the reading of a
 * semicolon-separated config into a DictionaryKeyValue, the exists check, and listFiles. setUp
 * points Gdx.files at TestFiles rooted in the folder, so the relative paths below land there.
 * tearDown restores the saved Gdx.files.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoadResourcesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private com.badlogic.gdx.Files savedFiles;

    @Before
    public void setUp() {
        savedFiles = Gdx.files;
        Gdx.files = new TestFiles(folder.getRoot());
    }

    @After
    public void tearDown() {
        Gdx.files = savedFiles;
    }

    @Test
    public void csvConfigBecomesKeyValueDictionary() throws Exception {
        File dir = new File(folder.getRoot(), "Configs/GameObjects");
        dir.mkdirs();
        // The lines end in CRLF and cover, in turn, a plain pair, a whole-line comment, a blank
        // line, a trailing // comment, a line with no separator, an empty key and a repeated key.
        Files.write(new File(dir, "Enemy.csv").toPath(), ("HP;120\r\n"
                + "// a comment line;ignored\r\n"
                + "\r\n"
                + "speed;2.5 // per frame\r\n"
                + "noSeparator\r\n"
                + ";emptyKey\r\n"
                + "HP;150\r\n").getBytes(StandardCharsets.UTF_8));

        assertTrue(LoadResources.exists("Configs/GameObjects/Enemy.csv"));
        assertFalse(LoadResources.exists("Configs/GameObjects/Missing.csv"));

        DictionaryKeyValue<String, String> values = LoadResources.loadDictionary("Configs/GameObjects/Enemy.csv");
        // A repeated key keeps its last value; comments, blank lines and lines without a key are dropped.
        assertEquals("150", values.get("HP"));
        // The trailing "// per frame" and the space before it are stripped, which leaves "2.5".
        assertEquals("2.5", values.get("speed"));
        // Only HP and speed are stored; the lines with no separator and with an empty key add no
        // entry.
        assertEquals(2, values.size());
        assertNull(values.get("noSeparator"));
        // loadKeyValues reads the same file to the same result.
        assertEquals("150", LoadResources.loadKeyValues("Configs/GameObjects/Enemy.csv").get("HP"));
    }

    @Test
    public void listFilesGivesNamesOrNullForMissingFolder() throws Exception {
        File dir = new File(folder.getRoot(), "maps");
        dir.mkdirs();
        new File(dir, "a.map").createNewFile();
        // listFiles returns bare file names, not paths; with one file in the folder, index 0 is
        // that file.
        assertEquals("a.map", LoadResources.listFiles("maps")[0]);
        // A folder that does not exist gives null, not an empty array.
        assertNull(LoadResources.listFiles("nothing"));
    }
}
