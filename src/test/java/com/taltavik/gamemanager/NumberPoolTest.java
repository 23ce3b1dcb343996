/*
 * Checks NumberPool: over three rounds, each run of five draws returns all five values, and with a
 * single value both next and getNumber return it.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.*;

import java.util.HashSet;

import org.junit.Test;

public class NumberPoolTest {
    @Test
    public void eachRoundDrawsEveryValueOnce() {
        Integer[] values = {1, 2, 3, 4, 5};
        NumberPool<Integer> pool = new NumberPool<>(values);
        for (int round = 0; round < 3; round++) {
            HashSet<Integer> drawn = new HashSet<>();
            for (int i = 0; i < values.length; i++) drawn.add(pool.getNext());
            assertEquals(5, drawn.size());
        }
        // The array handed to the constructor must keep its order after the draws.
        assertArrayEquals(new Integer[]{1, 2, 3, 4, 5}, values);
    }

    @Test
    public void singleValueAlwaysComesBack() {
        NumberPool<String> pool = new NumberPool<>(new String[]{"only"});
        assertEquals("only", pool.next());
        assertEquals("only", pool.getNumber());
    }
}
