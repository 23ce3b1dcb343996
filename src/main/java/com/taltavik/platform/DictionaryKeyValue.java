/*
 * Every method delegates to the public HashMap, and many names are aliases for one operation, such
 * as count for size, the clear family and the value-array forms. Keys match by equals and
 * hashCode, and null keys and values are allowed, as in HashMap. No method is synchronized.
 */
package com.taltavik.platform;

/**
 * Key/value table over java.util.HashMap (no order). Lookups of a missing key give null. The
 * public map is the live backing store.
 */
public class DictionaryKeyValue<K, V> {
    public java.util.HashMap<K, V> map;

    public DictionaryKeyValue() {
        map = new java.util.HashMap<>();
    }

    public DictionaryKeyValue(int capacity) {
        map = new java.util.HashMap<>(capacity);
    }

    /**
     * Replaces any value already stored under key.
     */
    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(Object key) {
        // A missing key and a key stored with null both give null; containsKey tells them apart.
        return map.get(key);
    }

    /**
     * defaultValue only when key is absent; a key stored with null gives null.
     */
    public V getOrDefault(Object key, V defaultValue) {
        return map.getOrDefault(key, defaultValue);
    }

    public V get(Object key, V defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    /**
     * The value as text, or null when key is absent.
     */
    public String getString(Object key) {
        V value = map.get(key);
        // Uses the value's own toString, e.g. an Integer 5 gives "5"; a stored null also gives
        // null.
        return value == null ? null : value.toString();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Returns the removed value, or null when key was absent.
     */
    public V remove(Object key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public int count() {
        return size();
    }

    public void clear() {
        map.clear();
    }

    public void removeAll() {
        clear();
    }

    public void clearDic() {
        clear();
    }

    public void reset() {
        clear();
    }

    /**
     * Iterates a copy of the keys taken now, so puts and removes during the walk are safe;
     * remove() on the iterator deletes the last returned key from this table.
     */
    public Iterator<K> keys() {
        return new Iterator<K>(map);
    }

    public Iterator<K> keyIterator() {
        return keys();
    }

    public Iterator<K> iterator() {
        return keys();
    }

    /**
     * The keys in the table's iteration order, copied into a new array.
     */
    public Object[] getAllKeys() {
        // The array is a snapshot, so callers may put or remove entries while walking it.
        return map.keySet().toArray();
    }

    public Object[] getKeys() {
        return getAllKeys();
    }

    /**
     * The values in the same order as getAllKeys(), copied into a new array.
     */
    public Object[] values() {
        return map.values().toArray();
    }

    public Object[] getValues() {
        return values();
    }

    public Object[] getAllValues() {
        return values();
    }

    public Object[] valuesToArray() {
        return values();
    }

    public Object[] toArray() {
        return values();
    }

    /**
     * Callers call these after filling or while emptying a table; a table needs no extra step, so
     * they do nothing.
     */
    public void finish() {
    }

    public void prepare() {
        finish();
    }

    public void refresh() {
        finish();
    }

    @Override
    public String toString() {
        // Uses HashMap's text form, e.g. {a=1, b=2}, in iteration order.
        return map.toString();
    }
}
