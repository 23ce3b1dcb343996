/*
 * Exercises DictionaryKeyValue, a hash table, and its subclass LinkedDictionaryKeyValue through
 * the calls the game makes on them. Each test builds its own table, so no state is shared between
 * tests. The tests cover replacing a value on a duplicate put, null and default lookups, and the
 * paired names that do the same job (size and count, getOrDefault and get with a default, the
 * three clear forms). They also cover the key Iterator, including removal and changes made during
 * a walk, and check that the key and value arrays line up index by index.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import org.junit.Test;

public class DictionaryKeyValueTest {
    @Test
    public void putReplacesGetRemoveAndDefaults() {
        DictionaryKeyValue<String, String> d = new DictionaryKeyValue<>();
        d.put("a", "1");
        // A second put on the same key replaces the value instead of adding an entry, so size
        // stays 1.
        d.put("a", "2");
        assertEquals("2", d.get("a"));
        assertEquals(1, d.size());
        assertTrue(d.containsKey("a"));
        assertNull(d.get("missing"));
        assertEquals("x", d.getOrDefault("missing", "x"));
        assertEquals("x", d.get("missing", "x"));
        assertEquals("2", d.getOrDefault("a", "x"));
        assertEquals("2", d.remove("a"));
        // Removing a key that is already gone returns null rather than throwing, so a second
        // remove does nothing.
        assertNull(d.remove("a"));
        assertFalse(d.containsKey("a"));
        assertEquals(0, d.count());
    }

    @Test
    public void primitiveKeysFindBoxedEntries() {
        DictionaryKeyValue<Integer, String> d = new DictionaryKeyValue<>(5);
        // The int arguments are autoboxed to Integer on put, get, containsKey and remove alike,
        // and each call must reach the same entry.
        d.put(7, "seven");
        assertEquals("seven", d.get(7));
        assertTrue(d.containsKey(7));
        d.remove(7);
        assertEquals(0, d.size());
    }

    @Test
    public void keyIteratorVisitsEveryKeyAndRemovesThroughTheTable() {
        DictionaryKeyValue<Integer, String> d = new DictionaryKeyValue<>();
        // Keys 0 to 4 go in; the walk below removes 0, 2 and 4 through the iterator, leaving 1 and
        // 3, while seen still collects all five, so a removal never makes the walk skip a key.
        for (int i = 0; i < 5; i++) d.put(i, "v" + i);
        // keys() returns the package's own Iterator type, not java.util.Iterator.
        Iterator<Integer> it = d.keys();
        java.util.HashSet<Integer> seen = new java.util.HashSet<>();
        while (it.hasNext()) {
            Integer key = it.next();
            seen.add(key);
            if (key % 2 == 0) it.remove();
        }
        assertEquals(5, seen.size());
        assertEquals(2, d.size());
        assertTrue(d.containsKey(1) && d.containsKey(3));
    }

    @Test
    public void tableMayChangeWhileItsKeysAreWalked() {
        DictionaryKeyValue<String, Integer> d = new DictionaryKeyValue<>();
        d.put("a", 1);
        d.put("b", 2);
        Iterator<String> it = d.keys();
        int visited = 0;
        while (it.hasNext()) {
            String key = it.next();
            it.remove();
            d.put(key, 10);        // remove then put back, as ControllerManager does
            d.put(key + "new", 0); // a key added during the walk is not visited
            visited++;
        }
        // Only the two keys present when the walk began are visited; the table then holds a and b,
        // put back with 10, plus anew and bnew, which is 4 entries.
        assertEquals(2, visited);
        assertEquals(Integer.valueOf(10), d.get("a"));
        assertEquals(4, d.size());
    }

    @Test
    public void currentAndKeyAdvanceLikeNext() {
        DictionaryKeyValue<String, Integer> d = new DictionaryKeyValue<>();
        d.put("a", 1);
        d.put("b", 2);
        Iterator<String> it = d.keys();
        // current() and key() each hand back a key and advance the walk as next() does, so after
        // two calls on a two-entry table nothing is left.
        String first = it.current();
        String second = it.key();
        assertNotEquals(first, second);
        assertFalse(it.hasNext());
    }

    @Test
    public void keysAndValuesArraysLineUp() {
        DictionaryKeyValue<String, Integer> d = new DictionaryKeyValue<>();
        d.put("a", 1);
        d.put("b", 2);
        d.put("c", 3);
        Object[] keys = d.getAllKeys();
        Object[] values = d.values();
        assertEquals(3, keys.length);
        // getAllKeys and values fill their arrays in the same order, so values[i] belongs to
        // keys[i]; the order itself is not checked for the base table.
        for (int i = 0; i < keys.length; i++) assertEquals(d.get(keys[i]), values[i]);
        int sum = 0;
        // The Iterator also works in a for-each loop, and the sum 1 + 2 + 3 = 6 shows each key is
        // visited exactly once.
        for (String key : d.keys()) sum += d.get(key);
        assertEquals(6, sum);
    }

    @Test
    public void everyClearFormEmptiesTheTable() {
        DictionaryKeyValue<String, Integer> d = new DictionaryKeyValue<>();
        d.put("a", 1);
        // removeAll, clearDic and reset each empty the table, and the table takes new puts
        // afterwards.
        d.removeAll();
        assertEquals(0, d.size());
        d.put("a", 1);
        d.clearDic();
        assertEquals(0, d.size());
        d.put("a", 1);
        d.reset();
        assertEquals(0, d.size());
    }

    @Test
    public void linkedTableKeepsInsertionOrder() {
        LinkedDictionaryKeyValue<Integer, String> d = new LinkedDictionaryKeyValue<>();
        d.put(3, "c");
        d.put(1, "a");
        d.put(2, "b");
        // Putting key 3 again updates its value where it stands without moving it to the end,
        // which gives keys 3, 1, 2 and values c2, a, b.
        d.put(3, "c2");
        assertArrayEquals(new Object[]{3, 1, 2}, d.getAllKeys());
        assertArrayEquals(new Object[]{"c2", "a", "b"}, d.values());
        DictionaryKeyValue<Integer, String> asBase = d;
        // Even through a base-typed reference, keys() walks in insertion order, so the first key
        // is 3.
        assertEquals(Integer.valueOf(3), asBase.keys().next());
    }
}
