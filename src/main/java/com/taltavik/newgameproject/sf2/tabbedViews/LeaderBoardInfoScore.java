/*
 * A plain value holder: the constructor copies its three arguments into public fields, which stay
 * writable afterwards.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

/**
 * One leaderboard entry as the server returns it: the player's file name, display name and score.
 */
public class LeaderBoardInfoScore {

    public String fileName;
    public String playerName;
    public int score;

    public LeaderBoardInfoScore(String fileName, String playerName, int score) {
        this.fileName = fileName;
        this.playerName = playerName;
        this.score = score;
    }
}
