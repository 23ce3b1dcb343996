/*
 * Swaps the dictionary's backing map for a LinkedHashMap, so iteration follows the order in which
 * each key was first put.
 */
package com.taltavik.platform;

/**
 * DictionaryKeyValue that keeps insertion order: keys and values come back in the order the keys
 * were first put. Putting an existing key again keeps its place.
 */
public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue<K, V> {

    public LinkedDictionaryKeyValue() {
        map = new java.util.LinkedHashMap<>();
    }
}
