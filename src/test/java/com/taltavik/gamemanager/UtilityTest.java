/*
 * Checks the string helpers that read map data: attribute lists into key/value dictionaries,
 * splitting on a literal delimiter, bracketed float lists, and folder path normalisation.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import org.junit.Test;

import com.taltavik.platform.DictionaryKeyValue;

/** Map data strings as EntityMapInfo and PolygonMap read them. */
public class UtilityTest {
    @Test
    public void attributesBecomeTrimmedPairsAndOddEntriesAreDropped() {
        // Entries with no '=' or with more than one are dropped, and keys and values are trimmed,
        // which leaves only speed and name.
        DictionaryKeyValue<String, String> a = Utility.toDictionary(Utility.split("speed = 2.5;name=boss;flag;a=b=c;", ";"), "=");
        assertEquals("2.5", a.get("speed"));
        assertEquals("boss", a.get("name"));
        assertFalse(a.containsKey("flag"));
        assertFalse(a.containsKey("a"));
        assertEquals(2, a.size());
    }

    @Test
    public void splitCutsAtTheLiteralDelimiter() {
        String[] rows = Utility.splitString("(1,2),(3,4),(5,6)", "),(");
        assertArrayEquals(new String[]{"(1,2", "3,4", "5,6)"}, rows);
        float[][] m = Utility.parseFloatArrays(rows);
        assertArrayEquals(new float[]{1, 2}, m[0], 0f);
        assertArrayEquals(new float[]{5, 6}, m[2], 0f);
        // The delimiter is matched literally, not as a regular expression, so the text is cut only
        // at that exact three-character run.
        assertArrayEquals(new String[]{"[1]", "[2]"}, Utility.split("[1]],[[2]", "],["));
        // A null input gives one empty element, not an empty array.
        assertArrayEquals(new String[]{""}, Utility.split(null, ","));
    }

    @Test
    public void positionValueParsesInsideBrackets() {
        assertArrayEquals(new float[]{1.5f, -2f, 0f}, Utility.parseFloatArray("(1.5, -2, 0)"), 0f);
        // An empty field between two commas reads as 0.
        assertArrayEquals(new float[]{1f, 0f, 3f}, Utility.parseFloatArray("[1,,3]"), 0f);
    }

    @Test
    public void spritePathsNormaliseToOneFolderForm() {
        // Paths gain a leading and a trailing slash, and backslashes become forward slashes, so
        // both spellings compare equal.
        assertEquals("/Images/Sprites/big/big1/", Utility.normalizePath("Images/Sprites/big/big1"));
        assertEquals(Utility.normalizePath("/Images/Sprites/big/big1"), Utility.normalizePath("Images\\Sprites\\big\\big1\\"));
    }
}
