/*
 * Single process-wide instance holding the current game's two players, board cookie sets, turn
 * flag, winner and mode flags. Server data comes in through setHeroConditions,
 * setUserVariablesForUser and setVariablesForBot, and each one picks local or other player by
 * comparing an id against localPlayer.playerId. resetGameParametars clears the board set and
 * resets the shared LevelAdapter between games.
 */
package com.miraria.com.miraria.com.miraria.playerinfo;

import com.badlogic.gdx.Gdx;
import com.miraria.baseclasses.Constants;
import com.miraria.com.miraria.communication.LevelAdapter;
import com.miraria.com.miraria.gameobjects.GameCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Singleton holding the state of the current game.
 */

public class GameInfo {

    /**
     * Created by sharedInfo on its first call, then kept and returned on every later call.
     */
    private static GameInfo instance = null;

    private static final String TAG = "PlayerInfo";

    /**
     * Runs when the instance is first built, so HeroInfo.currentHeroesModel must already be set
     * and contain a chosen hero; otherwise getChosenHeroInfo throws on the null list or returns
     * null, and reading .type throws.
     */
    public Player localPlayer = new Player(HeroInfo.getChosenHeroInfo().type);
    public Player otherPlayer = new Player(1);

    public HashSet<GameCookie> shuffleCookiesSet;
    public HashSet<GameCookie> currentBoardCookiesSet;
    public boolean isGameOver = false;
    public int winnerID = 0;
    public boolean isPlayingWithBot;
    public boolean shouldUseHero;
    /**
     * Boxed, so it stays null until setIsMyTurn is called; unboxing that null in a caller, or
     * passing null to setIsMyTurn (whose log line compares it with true), throws
     * NullPointerException.
     */
    private Boolean isMyTurn;
    public boolean isAbortedGameByMe;
    public int playerId;
    public HashMap<String, Integer> gameWinConditions;

    public static GameInfo sharedInfo() {
        if(instance == null) {
            instance = new GameInfo();
        }
        return instance;
    }

    private GameInfo() {
    }

    /**
     * Whichever player's id equals playerID gets the first-player maps and the other gets the
     * second-player maps; e.g. with local id 7, playerID 7 gives local the first set, while
     * playerID 3 gives local the second set. The maps are stored by reference, not copied.
     */
    public void setHeroConditions(HashMap<String, Integer> firstPlayerContitinos,
                                  HashMap<String, Integer> secondPlayerConditions,
                                  HashMap<String, Integer> firstPlayerHeroSkillsOnMyself,
                                  HashMap<String, Integer> firstPlayerHeroSkillsOnOtherPlayer,
                                  HashMap<String, Integer> secondPlayerHeroSkillsOnMyself,
                                  HashMap<String, Integer> secondPlayerHeroSkillsOnOtherPlayer,
                                  int playerID){
        // playerID is the id of the first player
        if(this.localPlayer.playerId == playerID)
        {
            this.localPlayer.hero.usageConditions = firstPlayerContitinos;
            this.localPlayer.hero.skillsOnMyself = firstPlayerHeroSkillsOnMyself;
            this.localPlayer.hero.skillsOnOtherPlayer = firstPlayerHeroSkillsOnOtherPlayer;

            this.otherPlayer.hero.usageConditions = secondPlayerConditions;
            this.otherPlayer.hero.skillsOnMyself = secondPlayerHeroSkillsOnMyself;
            this.otherPlayer.hero.skillsOnOtherPlayer = secondPlayerHeroSkillsOnOtherPlayer;
        }
        else
        {
            this.localPlayer.hero.usageConditions = secondPlayerConditions;
            this.localPlayer.hero.skillsOnMyself = secondPlayerHeroSkillsOnMyself;
            this.localPlayer.hero.skillsOnOtherPlayer = secondPlayerHeroSkillsOnOtherPlayer;

            this.otherPlayer.hero.usageConditions = firstPlayerContitinos;
            this.otherPlayer.hero.skillsOnMyself = firstPlayerHeroSkillsOnMyself;
            this.otherPlayer.hero.skillsOnOtherPlayer = firstPlayerHeroSkillsOnOtherPlayer;
        }
    }

    /**
     * Any id other than the local player's, including an unknown one, updates otherPlayer.
     */
    public void setUserVariablesForUser(ArrayList<UserVariable> userVariables, int playerID)
    {
        if(localPlayer.playerId == playerID) {
            this.setVariablesForPlayer(userVariables, localPlayer);
        } else {
            this.setVariablesForPlayer(userVariables, otherPlayer);
        }
    }

    /**
     * Unrecognised names are ignored, and if a name appears twice the later value wins; wins,
     * losses and money are matched by literal names here.
     */
    private void setVariablesForPlayer(ArrayList<UserVariable> userVariables, Player player) {
        for(UserVariable userVariable : userVariables) {
            String key = userVariable.getName();

            if(key.equals(Constants.NAME)) {
                player.name = userVariable.getStringValue();
            } else if(key.equals(Constants.RANK)) {
                player.rank = userVariable.getIntValue();
            } else if(key.equals("wins")) {
                player.wins = userVariable.getIntValue();
            } else if(key.equals("losses")) {
                player.losses = userVariable.getIntValue();
            } else if(key.equals("money")) {
                player.money = userVariable.getIntValue();
            } else if(key.equals(Constants.CHOSEN_HERO_TYPE)) {
                player.hero.type = userVariable.getIntValue();
            } else if(key.equals(Constants.CHOSEN_HERO_PRODUCES)) {
                player.hero.produces = userVariable.getIntValue();
            } else if(key.equals(Constants.CHOSEN_HERO_ATTACK)) {
                player.hero.attack = userVariable.getIntValue();
            }
        }
    }

    /**
     * A missing key throws NullPointerException, and a non-Integer value under any key but the
     * name throws ClassCastException. Setting the id to BOT_ID makes later id checks send data to
     * otherPlayer.
     */
    public void setVariablesForBot(HashMap<String, Object> param)
    {
        this.otherPlayer.name = param.get(Constants.BOT_NAME).toString();
        this.otherPlayer.playerId = Constants.BOT_ID;
        this.otherPlayer.wins = (int)param.get(Constants.BOT_WINS);
        this.otherPlayer.losses = (int)param.get(Constants.BOT_LOSSES);
        this.otherPlayer.rank = (int) param.get(Constants.BOT_RANK);
        this.otherPlayer.hero.type = (int)param.get(Constants.BOT_HERO_TYPE);
        this.otherPlayer.hero.produces =  (int)param.get(Constants.BOT_HERO_PRODUCES);
        this.otherPlayer.hero.attack =  (int)param.get(Constants.BOT_HERO_ATTACK);
    }

    public Boolean getIsMyTurn() {
        return isMyTurn;
    }

    public void setIsMyTurn(Boolean isMyTurn) {
        Gdx.app.log(TAG, "Set is my turn ? " + (isMyTurn == true ? "YES" : "NO"));
        this.isMyTurn = isMyTurn;
    }

    /**
     * Only the board set and the adapter are reset; players, winner, turn and mode flags keep
     * their values.
     */
    public void resetGameParametars() {
        currentBoardCookiesSet = null;
        LevelAdapter.sharedAdapter().resetParameters();
    }
}
