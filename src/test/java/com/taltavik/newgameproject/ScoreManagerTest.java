/*
 * Checks that ScoreManager's coins and score are one value: two addCoin calls read as 2 through
 * both getters, and doubling through setCoins shows as 4 in getScore.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level's coin count: coins picked up add to it, and every coin accessor reads the same value. */
public class ScoreManagerTest {

    @Test
    public void coinsPickedUpAreCountedAndReadBack() {
        ScoreManager.setScore(0);
        ScoreManager.addCoin();
        ScoreManager.addCoin();
        assertEquals(2, ScoreManager.getCoins());
        assertEquals(2, ScoreManager.getScore());

        ScoreManager.setCoins(ScoreManager.getCoins() * 2);
        assertEquals(4, ScoreManager.getScore());
    }
}
