/*
 * Holds one player's ranking row as display-ready strings: name, rating, win percentage without
 * the percent sign, and games played. The no-argument constructor leaves all four null.
 */
package com.miraria.jollyduels.fragments.rankings;

public class PlayerRankingInfo{

    public String userName;
    public String userRank;
    public String userWinPercentage;
    public String userPlayedGames;

    public PlayerRankingInfo() {}

    public PlayerRankingInfo(String userName, String userRank, String userWinPercentage, String userPlayedGames) {
        this.userName = userName;
        this.userRank = userRank;
        this.userWinPercentage = userWinPercentage;
        this.userPlayedGames = userPlayedGames;
    }
}
