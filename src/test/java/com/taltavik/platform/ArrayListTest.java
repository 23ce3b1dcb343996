/*
 * Checks two behaviours of the platform's own ArrayList that its callers depend on: replacing an
 * entry at an index by removing it and then inserting at the same index, and the difference
 * between removing an Integer by value and removing by a plain int index.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArrayListTest {
    /** GUIGameView keeps button states parallel to its buttons: remove(i) then insert(i, v) replaces entry i. */
    @Test
    public void removeByIndexThenInsertReplacesOneEntry() {
        ArrayList<Boolean> states = new ArrayList<>();
        states.add(false);
        states.add(false);
        states.add(true);
        // Removing entry 1 from [false, false, true] leaves [false, true], and inserting true at
        // index 1 gives [false, true, true].
        states.remove(1);
        states.insert(1, true);
        assertEquals(3, states.size());
        assertEquals(Boolean.FALSE, states.get(0));
        assertEquals(Boolean.TRUE, states.get(1));
        assertEquals(Boolean.TRUE, states.get(2));
    }

    /** An Integer element is removed by value; a plain int removes by index. */
    @Test
    public void integerElementsRemoveByValueOrIndex() {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(7);
        ids.add(3);
        ids.add(5);
        // Removing the value 3 from [7, 3, 5] leaves [7, 5]; removing index 0 then leaves [5], and
        // removeElement(5) empties the list, which getCount reports as 0.
        ids.remove(Integer.valueOf(3));
        assertEquals(2, ids.size());
        assertEquals(Integer.valueOf(5), ids.get(1));
        ids.remove(0);
        assertEquals(1, ids.size());
        assertEquals(Integer.valueOf(5), ids.get(0));
        ids.removeElement(5);
        assertEquals(0, ids.getCount());
    }
}
