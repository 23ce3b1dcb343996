/*
 * Tests the package's LinkedList: adds made while it is locked are held back and applied on
 * unlock, and elements can be removed by index or by value.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinkedListTest {
    @Test
    public void addsWhileLockedWaitForUnlock() {
        LinkedList<String> list = new LinkedList<>();
        list.add("a");
        list.add("b");
        Iterator<String> it = new Iterator<>(list.getList());
        // While the list is locked, add leaves the list unchanged, so the walk sees only "a" and
        // "b", and the removal of "a" takes effect at once.
        list.lock();
        while (it.hasNext()) {
            String s = it.next();
            if (s.equals("a")) it.remove();
            list.add(s + "2");
        }
        assertEquals(1, list.size());
        // unlock appends the held adds in the order they were made, after the surviving "b".
        list.unlock();
        assertEquals(java.util.Arrays.asList("b", "a2", "b2"), list.getList());
    }

    @Test
    public void removeByIndexAndByElement() {
        LinkedList<String> list = new LinkedList<>();
        list.add("a");
        list.add("b");
        list.add("c");
        // remove(0) takes out "a" by index and remove("c") takes out an element by value, which
        // leaves "b" alone at index 0.
        list.remove(0);
        list.remove("c");
        assertEquals(1, list.count());
        assertEquals("b", list.get(0));
        assertEquals(0, list.indexOf("b"));
    }
}
