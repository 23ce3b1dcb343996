/*
 * Draws by swapping: values[0..remaining) holds the undrawn values, and each draw moves its pick
 * to the end of that range and shrinks it. next and getNumber are other names for getNext. The
 * Random is static, so all pools share one sequence.
 */
package com.taltavik.gamemanager;

import java.util.Random;

/**
 * Shuffle bag: hands out the given values in random order, each once, then starts a new round
 * with all of them. Within a round nothing repeats; across two rounds the last value of one may
 * come first in the next.
 */
public class NumberPool<T> {
    private static final Random random = new Random();

    public T[] values;
    /** How many values are still to be drawn this round; they sit at values[0..remaining). */
    public int remaining;

    /**
     * Keeps its own copy of values, so the caller's array is not reordered. An empty array makes
     * every draw fail.
     */
    public NumberPool(T[] values) {
        this.values = values.clone();
        this.remaining = this.values.length;
    }

    public T getNext() {
        if (remaining == 0) {
            // Refilling only resets the count; the array keeps the order the last round left it
            // in.
            remaining = values.length;
        }
        int index = random.nextInt(remaining);
        T value = values[index];
        remaining--;
        // Trace: [a,b,c] with remaining 3 and index 1 returns b; remaining becomes 2 and the array
        // becomes [a,c,b].
        values[index] = values[remaining];
        values[remaining] = value;
        return value;
    }

    public T next() {
        return getNext();
    }

    public T getNumber() {
        return getNext();
    }
}
