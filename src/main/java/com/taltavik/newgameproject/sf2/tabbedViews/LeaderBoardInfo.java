/*
 * Holds a rank and the scores added for it in insertion order; the list starts empty and addScore
 * appends without checking for duplicates.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.platform.ArrayList;

public class LeaderBoardInfo {

    public int rank;
    public ArrayList<LeaderBoardInfoScore> scores;

    public LeaderBoardInfo(int rank) {
        this.rank = rank;
        scores = new ArrayList<LeaderBoardInfoScore>();
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.add(score);
    }

}
