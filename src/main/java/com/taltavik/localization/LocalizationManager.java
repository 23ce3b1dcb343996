/*
 * Loads one language's texts from a tab-separated file into a static table. Lookups fall back to
 * the key, so English and any untranslated text show the key itself. getText and translate are the
 * same lookup under other names.
 */
package com.taltavik.localization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import com.taltavik.platform.DictionaryKeyValue;

/**
 * The game's texts in the chosen language. The code names each text by its English wording, so
 * that wording is the key and the English text at once.
 */
public class LocalizationManager {

    public enum locale {
        english
    }

    public static locale currentLocale;
    /** Text by key in the current language. */
    public static DictionaryKeyValue<String, String> strings = new DictionaryKeyValue<>();

    /**
     * Loads the language's texts from localization/LANGUAGE.tsv, one "key TAB text" a line, when
     * that file exists; English needs none, as its keys are its texts.
     */
    public static void init(locale language) {
        currentLocale = language;
        // The table is cleared first, so switching to a language with no file leaves only the key
        // fallbacks.
        strings.clear();
        FileHandle file = Gdx.files.internal("localization/" + language.name() + ".tsv");
        if (!file.exists()) {
            return;
        }
        // Both LF and CRLF line endings are split.
        String[] lines = file.readString("UTF-8").split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int tab = lines[i].indexOf('\t');
            // Lines without a tab, or with an empty key, are skipped. The text is everything after
            // the first tab. A repeated key keeps its last text.
            if (tab > 0) {
                strings.put(lines[i].substring(0, tab), lines[i].substring(tab + 1));
            }
        }
    }

    /**
     * The key's text in the current language; the key itself when the language has no text for
     * it, since every key is English text.
     */
    public static String localize(String key) {
        String text = strings.get(key);
        return text == null ? key : text;
    }

    /**
     * This is the same lookup as localize.
     */
    public static String getText(String key) {
        return localize(key);
    }

    /**
     * This is the same lookup as localize.
     */
    public static String translate(String key) {
        return localize(key);
    }
}
