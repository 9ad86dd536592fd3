/*
 * Turns SmartFoxServer payloads into game objects and into the shared GameInfo state for a
 * cookie-board match between two players. A single lazily created adapter is used.
 * initGameWithBoard parses the starting board, the win conditions and the hero rules, then passes
 * the cookies to the delegate. handleMoveResponse stores the parsed cascade waves, player info,
 * game-over flags and cookie sets. getTopUpCookies then consumes those waves one per call from the
 * front. Delegates are held weakly and are dereferenced without a check, so they must be assigned
 * and still reachable before the init, move and forced-game-over handlers run.
 */
package com.miraria.com.miraria.communication;

import com.badlogic.gdx.Gdx;
import com.miraria.baseclasses.Constants;
import com.miraria.baseclasses.LevelAdapderToScreenDelegate;
import com.miraria.baseclasses.LevelAdapterDelegate;
import com.miraria.baseclasses.Wave;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.gameobjects.GameCookie;
import com.miraria.com.miraria.gameobjects.GameSwap;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LevelAdapter {

    /**
     * Tag used only by the win-conditions log; the other logs in this class use their own literal
     * tag.
     */
    private static final String TAG = "LevelAdapter";
    /**
     * The single shared adapter, created on the first sharedAdapter call and reused afterwards.
     */
    private static LevelAdapter instance = null;

    /**
     * Replaced with a fresh set on each init and reset rather than cleared, so a set already
     * handed to the delegate is not emptied by a later reset.
     */
    private HashSet<GameCookie> initialCookies = new HashSet<GameCookie>();
    private ArrayList<ArrayList<GameCookie>> topUpCookies = new ArrayList<ArrayList<GameCookie>>();
    /**
     * Waves from the latest move response, consumed front-first by getTopUpCookies; this is null
     * until handleMoveResponse or resetParameters has run, and getTopUpCookies reads it without a
     * check.
     */
    private ArrayList<Wave> waveObjects;

    /**
     * Weak, so the adapter does not keep the receiver alive; if the referent is collected, get()
     * returns null and the handlers that call it fail.
     */
    public WeakReference<LevelAdapterDelegate> delegate;
    /**
     * Read only by handleForcedGameOverResponse to ask the screen to check for the end of the
     * game.
     */
    public WeakReference<LevelAdapderToScreenDelegate> screenDelegate;

    /**
     * Private, so the only instance comes from sharedAdapter.
     */
    private LevelAdapter() {

    }

    /**
     * Not synchronized; two threads calling this first at the same moment could each see null.
     */
    public static LevelAdapter sharedAdapter() {
        if (instance == null) {
            instance = new LevelAdapter();
        }

        return instance;
    }


    /*
    Received the set of initial cookies
     */
    public void initGameWithBoard(SFSObject params) {
        //Received initial board
        GameInfo.sharedInfo().localPlayer.resetCounters();
        // Both players' counters and the game-over state are reset before parsing, so a new board
        // starts with no leftover score or winner.
        GameInfo.sharedInfo().otherPlayer.resetCounters();
        GameInfo.sharedInfo().isGameOver = false;
        GameInfo.sharedInfo().winnerID = 0;
        // Each element is one cookie object; a cookie equal to one already in the HashSet is not
        // added twice.
        SFSArray initialCookiesSFSArray = (SFSArray) params.getSFSArray(Constants.COOKIES_SET);

        initialCookies = new HashSet<GameCookie>();

        for (int i = 0; i < initialCookiesSFSArray.size(); i++) {
            SFSObject cookiesSFSObject = (SFSObject) initialCookiesSFSArray.getSFSObject(i);
            GameCookie cookie = GameCookie.createCookieFromSFSObect(cookiesSFSObject);
            initialCookies.add(cookie);
        }

        // Conditions are stored in GameInfo before the delegate is notified, so they are in place
        // when setInitialCookies runs.
        parseGameConditions(params);

        delegate.get().setInitialCookies(initialCookies);
    }

    /*
    Retrieve type of cookie and required number to collect in order to win,
    plus the hero conditions and hero skills of both players
     */
    private void parseGameConditions(SFSObject params) {
        //Retrieve req number of each cookie type to win game
        SFSArray gameWinConditionsSFSArray = (SFSArray) params.getSFSArray(Constants.GAME_WIN_CONDITIONS);
        // For example, a win array [{"1":5},{"2":3}] becomes {"1"=5, "2"=3}: five cookies of type
        // 1 and three of type 2.
        HashMap<String, Integer> gameWinConditions = parseConditions(gameWinConditionsSFSArray);
        GameInfo.sharedInfo().gameWinConditions = gameWinConditions;
        Gdx.app.log(TAG, "Game win conditions: " + gameWinConditions);

        //Get first players Hero usage cond
        SFSObject sfsFirstPlayerHeroUsageConditions = (SFSObject) params.getSFSObject(Constants.FIRST_PLAYER_HERO_CONDITIONS);
        // Only the first player's id is read; setHeroConditions receives it to tell which set of
        // conditions belongs to which player.
        int firstPlayerId = sfsFirstPlayerHeroUsageConditions.getInt(Constants.PLAYER_ID);
        SFSArray firstPlayerHeroConditionsSFSArray = (SFSArray) sfsFirstPlayerHeroUsageConditions.getSFSArray(Constants.HERO_CONDITIONS);
        HashMap<String, Integer> firstPlayerHeroConditions = parseConditions(firstPlayerHeroConditionsSFSArray);

        SFSObject sfsSecondPlayerHeroUsageConditions = (SFSObject) params.getSFSObject(Constants.SECOND_PLAYER_HERO_CONDITIONS);
        SFSArray secondPlayerHeroConditionsSFSArray = (SFSArray) sfsSecondPlayerHeroUsageConditions.getSFSArray(Constants.HERO_CONDITIONS);
        HashMap<String, Integer> secondPlayerHeroConditions = parseConditions(secondPlayerHeroConditionsSFSArray);

        //get 4 remaining packets
        //use the Hero skills on myself or the other palyer
        HashMap<String, Integer> firstPlayerHeroSkillsOnMyself = getHeroSkills(params, true, true);
        HashMap<String, Integer> firstPlayerHeroSkillsOnOtherPlayer = getHeroSkills(params, true, false);
        HashMap<String, Integer> secondPlayerHeroSkillsOnMyself = getHeroSkills(params, false, true);
        HashMap<String, Integer> secondPlayerHeroSkillsOnOtherPlayer = getHeroSkills(params, false, false);

        //Now set all the data retrieved in order to init hero conditions;
        GameInfo.sharedInfo().setHeroConditions(firstPlayerHeroConditions,
                secondPlayerHeroConditions,
                firstPlayerHeroSkillsOnMyself,
                firstPlayerHeroSkillsOnOtherPlayer,
                secondPlayerHeroSkillsOnMyself,
                secondPlayerHeroSkillsOnOtherPlayer,
                firstPlayerId);

    }


    /**
     * Does a two-level lookup: the outer object key depends on both player and target, the inner
     * array key only on target. For example, first player on the other player reads
     * FIRST_PLAYER_HERO_SKILLS_ON_OTHER_PLAYER, then its HERO_SKILLS_ON_OTHER_PLAYER array.
     */
    private HashMap<String, Integer> getHeroSkills(SFSObject info, boolean isFirstPlayer, boolean isOnMyself) {
        String heroSkillsFirstLevelKey;
        String heroSkillsSecondLevelKey;

        if (isFirstPlayer) {
            if (isOnMyself) {
                heroSkillsFirstLevelKey = Constants.FIRST_PLAYER_HERO_SKILLS_ON_MYSELF;
                heroSkillsSecondLevelKey = Constants.HERO_SKILLS_ON_MYSELF;
            } else {
                heroSkillsFirstLevelKey = Constants.FIRST_PLAYER_HERO_SKILLS_ON_OTHER_PLAYER;
                heroSkillsSecondLevelKey = Constants.HERO_SKILLS_ON_OTHER_PLAYER;
            }
        } else {
            if (isOnMyself) {
                heroSkillsFirstLevelKey = Constants.SECOND_PLAYER_HERO_SKILLS_ON_MYSELF;
                heroSkillsSecondLevelKey = Constants.HERO_SKILLS_ON_MYSELF;
            } else {
                heroSkillsFirstLevelKey = Constants.SECOND_PLAYER_HERO_SKILLS_ON_OTHER_PLAYER;
                heroSkillsSecondLevelKey = Constants.HERO_SKILLS_ON_OTHER_PLAYER;
            }
        }
        SFSObject sfsFirstLevelInfo = (SFSObject) info.getSFSObject(heroSkillsFirstLevelKey);
        SFSArray sfsSecondLevelInfo = (SFSArray) sfsFirstLevelInfo.getSFSArray(heroSkillsSecondLevelKey);

        return parseConditions(sfsSecondLevelInfo);
    }

    /**
     * Expects an array of single-entry objects where element i holds the key "i+1"; keys come from
     * position, not from the payload, so order matters. An empty array yields an empty map.
     */
    private HashMap<String, Integer> parseConditions(SFSArray sfsConditions) {
        HashMap<String, Integer> conditions = new HashMap<String, Integer>();
        for (int i = 0; i < sfsConditions.size(); i++) {
            String cookieTypeKey = "" + (i + 1);
            SFSObject sfsCookieTypeValue = (SFSObject) sfsConditions.getSFSObject(i);
            Integer cookieTypeValue = sfsCookieTypeValue.getInt(cookieTypeKey);
            conditions.put(cookieTypeKey, cookieTypeValue);
        }

        return conditions;
    }

    /*
    Handle the move packet received from server (cascades and swap)
     */
    public void handleMoveResponse(SFSObject params) {
        /*
        Retrieve the player to move, convert the movesParams back in Wave objects, that contain:
         -array of secondary cookies (HoleFillers)
         -array of primary cookies (TopUpers)
         -Hero wave info
         */

        int playerToMoveID = params.getInt(Constants.PLAYER_TO_MOVE);
        /*
        retrieve and convert into objects the cascade objects
         */
        SFSArray movesParamsSFSArray = (SFSArray) params.getSFSArray(Constants.MOVES_PARAMS);
        // Overwrites any waves still pending from a previous move.
        waveObjects = parseMovesParams(movesParamsSFSArray);
        SFSObject swapObject = (SFSObject) params.getSFSObject(Constants.SWAP_OBJECT);
        GameSwap swap = GameSwap.createSwapObjectFromSFSObject(swapObject);

        // Runs before the game-over fields are set, so player and hero info are already current
        // when those flags change.
        updatePlayersInfo(params);

        GameInfo.sharedInfo().isGameOver = params.getBool(Constants.IS_GAME_OVER);
        GameInfo.sharedInfo().winnerID = params.getInt(Constants.WINNER_ID);


        // Shuffle cookies may be absent; in that case parseCookiesSet returns null and GameInfo
        // keeps its previous shuffle set.
        SFSArray shuffleCookiesSFSArray = (SFSArray) params.getSFSArray(Constants.SHUFFLE_COOKIES_SET);

        HashSet<GameCookie> shuffleCookiesSet = parseCookiesSet(shuffleCookiesSFSArray);
        if (shuffleCookiesSet != null) {
            Gdx.app.log("sik3", "Recieved Shuffle Cookies !!!");
            GameInfo.sharedInfo().shuffleCookiesSet = shuffleCookiesSet;
        }

        SFSArray currentBoardCookiesSFSArray = (SFSArray) params.getSFSArray(Constants.CURRENT_COOKIES_SET);
        HashSet<GameCookie> currentBoardCookiesSet = parseCookiesSet(currentBoardCookiesSFSArray);
        // Unlike the shuffle set, this is assigned even when null.
        GameInfo.sharedInfo().currentBoardCookiesSet = currentBoardCookiesSet;

        // The server's swap is replayed and the turn is granted only when the local player moves
        // next; otherwise the turn flag is left as it was.
        if (GameInfo.sharedInfo().localPlayer.playerId == playerToMoveID) {
            delegate.get().performSwapFromServer(swap);
            GameInfo.sharedInfo().setIsMyTurn(true);
        }
    }

    /**
     * A null array gives null rather than an empty set, so callers can tell an absent field from
     * an empty one.
     */
    private HashSet<GameCookie> parseCookiesSet(SFSArray sfsCookies) {
        HashSet<GameCookie> cookeisSet;
        if (sfsCookies == null) {
            cookeisSet = null;
        } else {
            cookeisSet = new HashSet<GameCookie>();

            for (int i = 0; i < sfsCookies.size(); i++) {
                SFSObject cookiesSFSObject = (SFSObject) sfsCookies.getSFSObject(i);
                GameCookie cookie = GameCookie.createCookieFromSFSObect(cookiesSFSObject);
                cookeisSet.add(cookie);
            }
        }
        return cookeisSet;
    }

    private void updatePlayersInfo(SFSObject params) {
        // Each info array is a plain list of ints whose first element is compared with the local
        // player's id.
        ArrayList<Integer> firstPlayerInfo = getPlayerInfo((SFSArray) params.getSFSArray(Constants.FIRST_PLAYER_INFO));
        ArrayList<Integer> secondPlayerInfo = getPlayerInfo((SFSArray) params.getSFSArray(Constants.SECOND_PLAYER_INFO));
        ArrayList<Integer> firstPlayerHeroInfo = getPlayerInfo((SFSArray) params.getSFSArray(Constants.FIRST_PLAYER_HERO_INFO));
        ArrayList<Integer> secondPlayerHeroInfo = getPlayerInfo((SFSArray) params.getSFSArray(Constants.SECOND_PLAYER_HERO_INFO));

        Gdx.app.log("sik3", firstPlayerInfo.get(0) + " " + GameInfo.sharedInfo().localPlayer.playerId);
        // Decides the order of the payload: if the first info is [42, …] and the local id is 42,
        // the first blocks go to the local player; otherwise the two are swapped.
        if (firstPlayerInfo.get(0) == GameInfo.sharedInfo().localPlayer.playerId) {
            //first received player is local player
            setPlayersInfoFromServer(firstPlayerInfo, firstPlayerHeroInfo, secondPlayerInfo, secondPlayerHeroInfo);
        } else {
            setPlayersInfoFromServer(secondPlayerInfo, secondPlayerHeroInfo, firstPlayerInfo, firstPlayerHeroInfo);
        }
    }

    /**
     * Stores the lists as given, without copying, on both players and their heroes.
     */
    private void setPlayersInfoFromServer(ArrayList<Integer> localPlayerInfo,
                                          ArrayList<Integer> localPlayerHeroInfo,
                                          ArrayList<Integer> otherPlayerInfo,
                                          ArrayList<Integer> otherPlayerHeroInfo) {
        GameInfo.sharedInfo().localPlayer.playerInfoFromServer = localPlayerInfo;
        GameInfo.sharedInfo().localPlayer.hero.heroInfoFromServer = localPlayerHeroInfo;

        GameInfo.sharedInfo().otherPlayer.playerInfoFromServer = otherPlayerInfo;
        GameInfo.sharedInfo().otherPlayer.hero.heroInfoFromServer = otherPlayerHeroInfo;
    }

    private ArrayList<Integer> getPlayerInfo(SFSArray playerInfoSFSArray) {
        ArrayList<Integer> playersInfo = new ArrayList<Integer>();
        for (int i = 0; i < playerInfoSFSArray.size(); i++) {
            playersInfo.add(playerInfoSFSArray.getInt(i));
        }

        return playersInfo;
    }

    /**
     * Each wave becomes a Wave built from its hole-filling cookie groups, its top-up cookie groups
     * and a hero map of type and use flag. The wave order from the server is kept.
     */
    private ArrayList<Wave> parseMovesParams(SFSArray movesParamsSFSArray) {
        ArrayList<Wave> waveObjects = new ArrayList<Wave>();

        Gdx.app.log("sik3", "Number of waves: " + movesParamsSFSArray.size());
        for (int i = 0; i < movesParamsSFSArray.size(); i++) {
            SFSObject currentWaveObject = (SFSObject) movesParamsSFSArray.getSFSObject(i);

            SFSArray fillHolesSFSArray = (SFSArray) currentWaveObject.getSFSArray(Constants.FILL_HOLES_COOKIES);
            ArrayList<ArrayList<GameCookie>> fillHolesCookies = getArrayFromSFSArray(fillHolesSFSArray);

            SFSArray topUpSFSArray = (SFSArray) currentWaveObject.getSFSArray(Constants.TOP_UP_COOKIES);
            ArrayList<ArrayList<GameCookie>> topUpCookies = getArrayFromSFSArray(topUpSFSArray);

            SFSObject sfsHeroWaveInfo = (SFSObject) currentWaveObject.getSFSObject(Constants.HERO_WAVE_INFO);

            // Keyed by the same constants, so updateGameInfoForWave can read SHOULD_USE_HERO back
            // as a Boolean.
            HashMap<Object, Object> heroWaveInfo = new HashMap<Object, Object>();
            heroWaveInfo.put(Constants.HERO_TYPE, sfsHeroWaveInfo.getInt(Constants.HERO_TYPE));
            heroWaveInfo.put(Constants.SHOULD_USE_HERO, sfsHeroWaveInfo.getBool(Constants.SHOULD_USE_HERO));

            /*
            Create the wave object
             */
            Wave wave = new Wave(fillHolesCookies, topUpCookies, heroWaveInfo);

            waveObjects.add(wave);
        }

        return waveObjects;
    }

    /**
     * Converts an array of arrays of cookie objects into nested lists with both levels kept in
     * order; an empty outer array yields an empty list.
     */
    private ArrayList<ArrayList<GameCookie>> getArrayFromSFSArray(SFSArray sfsArray) {
        ArrayList<ArrayList<GameCookie>> outerarray = new ArrayList<ArrayList<GameCookie>>();

        for (int i = 0; i < sfsArray.size(); i++) {
            SFSArray innerSFSArray = (SFSArray) sfsArray.getSFSArray(i);
            ArrayList<GameCookie> innerArray = new ArrayList<GameCookie>();

            for (int j = 0; j < innerSFSArray.size(); j++) {
                SFSObject sfsCookie = (SFSObject) innerSFSArray.getSFSObject(j);
                GameCookie cookie = GameCookie.createCookieFromSFSObect(sfsCookie);
                innerArray.add(cookie);
            }

            outerarray.add(innerArray);
        }

        return outerarray;
    }

    /*
    Returns the top-up cookies of the next wave and removes that wave
     */
    public ArrayList<ArrayList<GameCookie>> getTopUpCookies() {
        // Returned unchanged, as an empty list, when no waves remain.
        ArrayList<ArrayList<GameCookie>> topUpCookies = new ArrayList<ArrayList<GameCookie>> ();
        if (waveObjects.size() > 0) {
            Wave wave = waveObjects.get(0);

            topUpCookies = wave.topUpCookies;
            // GameInfo's hero flag is set from the same wave whose top-up cookies are returned,
            // keeping the two in step.
            updateGameInfoForWave(wave);

            // Dropping the front wave makes the next call return the following wave.
            waveObjects.remove(0);
        }
        return topUpCookies;
    }

    private void updateGameInfoForWave(Wave currentWave) {
        HashMap<Object, Object> heroWaveInfo = currentWave.heroWaveInfo;

        // Only the use flag is copied to GameInfo; the hero type stored in the wave is not read
        // here.
        GameInfo.sharedInfo().shouldUseHero = (Boolean) heroWaveInfo.get(Constants.SHOULD_USE_HERO);
    }

    public void handleForcedGameOverResponse(SFSObject params) {
        //Will notify screen game is over
        GameInfo.sharedInfo().isGameOver = params.getBool(Constants.IS_GAME_OVER);
        // The winner id is stored before the screen check below, so the screen sees the final
        // result.
        GameInfo.sharedInfo().winnerID = params.getInt(Constants.WINNER_ID);

        screenDelegate.get().checkForGameEnd();
    }

    /*
    One second of delay for each wave
     */
    public float getAdditionalDelay(SFSObject params) {
        // Parses the whole move payload only to count its waves; the local list shadows the field,
        // so pending waves are not changed.
        SFSArray movesParamsSFSArray = (SFSArray) params.getSFSArray(Constants.MOVES_PARAMS);

        ArrayList<Wave> waveObjects = parseMovesParams(movesParamsSFSArray);

        // For example, a payload with 3 waves gives 3 × ADDITIONAL_DELAY_FOR_ONE_WAVE.
        return waveObjects.size() * Constants.ADDITIONAL_DELAY_FOR_ONE_WAVE;
    }

    public void resetParameters() {
        // Clears only adapter state; GameInfo fields such as the cookie sets and game-over flags
        // are left untouched.
        waveObjects = new ArrayList<Wave>();
        initialCookies = new HashSet<GameCookie>();
    }
}
