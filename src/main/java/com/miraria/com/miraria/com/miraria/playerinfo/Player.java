/*
 * Tracks one player's six cookie-type counters alongside an owned Hero, adding to both as matched
 * chains are scored and as hero skills fire. calculateScoreForChains is the scoring entry: each
 * chain adds one per cookie to the player and is passed to the hero, chains of four or five
 * cookies are tallied, and one combo bonus is then added to all six counters of both. Server
 * values overwrite the counters through playerInfoFromServer and setCounterValuesFromServer, and
 * resetCounters zeroes them. Skill use changes two Player objects, each mirroring its changes into
 * its own hero.
 */
package com.miraria.com.miraria.com.miraria.playerinfo;

import com.badlogic.gdx.Gdx;
import com.miraria.com.miraria.gameobjects.GameChain;
import com.miraria.com.miraria.gameobjects.GameCookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Player {
    /**
     * Combo weights: each five-cookie chain in a batch adds 3 to every counter and each
     * four-cookie chain adds 1.
     */
    private static final int MATCHED_5_COOKIES_MULTIPLIER = 3;
    private static final int MATCHED_4_COOKIES_MULTIPLIER = 1;

    public Hero hero;

    public String name;
    public int rank;
    public int wins;
    public int losses;

    public int playerId;
    public int money;

    public int cookieType1Counter;
    public int cookieType2Counter;
    public int cookieType3Counter;
    public int cookieType4Counter;
    public int cookieType5Counter;
    public int cookieType6Counter;

    /**
     * Read by position: entry 0 is skipped and entries 1 to 6 overwrite the six counters in
     * setCounterValuesFromServer.
     */
    public ArrayList<Integer> playerInfoFromServer;

    /**
     * Set when a batch contained a chain of that length; nothing in this class clears them.
     */
    public boolean hasMatched4Cookies;
    public boolean hasMatched5Cookies;

    /**
     * Per-batch tallies of four- and five-cookie chains; addComboCookies reads them and then
     * zeroes them.
     */
    public int matched4CookiesCounter;
    public int matched5CookiesCounter;

    public Player(int heroType) {
        hero = new Hero(heroType);

        playerId = 0;

        cookieType1Counter = 0;
        cookieType2Counter = 0;
        cookieType3Counter = 0;
        cookieType4Counter = 0;
        cookieType5Counter = 0;
        cookieType6Counter = 0;

        playerInfoFromServer = new ArrayList<Integer>();
    }

    /**
     * Adds 1 to the counter of each cookie's type, so a chain of three type-2 cookies raises
     * cookieType2Counter by 3; types outside 1 to 6 add nothing. The hero is not touched here.
     */
    public void calculateScoreForChain(GameChain chain) {
        int value = 1;
        for (GameCookie cookie : chain.cookies) {
            switch (cookie.cookieType) {
                case 1:
                    cookieType1Counter += value;
                    break;
                case 2:
                    cookieType2Counter += value;
                    break;
                case 3:
                    cookieType3Counter += value;
                    break;
                case 4:
                    cookieType4Counter += value;
                    break;
                case 5:
                    cookieType5Counter += value;
                    break;
                case 6:
                    cookieType6Counter += value;
                    break;
            }
        }
    }

    /**
     * Chains shorter than four or longer than five score per cookie but earn no combo. The bonus
     * is applied once after the whole set, so a batch with one four-chain and one five-chain adds
     * 1*1 + 1*3 = 4 to each of the six counters and to the hero.
     */
    public void calculateScoreForChains(HashSet<GameChain> chains) {
        for (GameChain chain : chains ) {
            calculateScoreForChain(chain);
            hero.calculateScoreForChain(chain);

            if (chain.cookies.size() == 4) {
                matched4CookiesCounter++;
                hasMatched4Cookies = true;
            }
            else if (chain.cookies.size() == 5) {
                matched5CookiesCounter++;
                hasMatched5Cookies = true;
            }
        }

        addComboCookies();
    }

    /**
     * Zeroing the tallies before adding keeps a later batch from paying the same combo twice.
     */
    private void addComboCookies() {
        int matched4ComboCookies = matched4CookiesCounter * MATCHED_4_COOKIES_MULTIPLIER;
        int matched5ComboCookies = matched5CookiesCounter * MATCHED_5_COOKIES_MULTIPLIER;
        int comboCookiesToBeAdded = matched4ComboCookies + matched5ComboCookies;


        matched4CookiesCounter = 0;
        matched5CookiesCounter = 0;

        cookieType1Counter += comboCookiesToBeAdded;
        cookieType2Counter += comboCookiesToBeAdded;
        cookieType3Counter += comboCookiesToBeAdded;
        cookieType4Counter += comboCookiesToBeAdded;
        cookieType5Counter += comboCookiesToBeAdded;
        cookieType6Counter += comboCookiesToBeAdded;

        // The hero receives the same bonus amount as the player.
        hero.addComboCookies(comboCookiesToBeAdded);
    }

    public void setCounterValuesFromServer() {
        Gdx.app.log("sik3","setCounterValuesFromServer: " + playerInfoFromServer);
        // Starting at 1 skips entry 0; entries past index 6 match no case and are ignored, and a
        // list shorter than seven leaves the remaining counters unchanged.
        for (int i = 1; i < playerInfoFromServer.size(); i++) {
            int counterValue = playerInfoFromServer.get(i);
            switch (i) {
                case 1:
                    cookieType1Counter = counterValue;
                    break;
                case 2:
                    cookieType2Counter = counterValue;
                    break;
                case 3:
                    cookieType3Counter = counterValue;
                    break;
                case 4:
                    cookieType4Counter = counterValue;
                    break;
                case 5:
                    cookieType5Counter = counterValue;
                    break;
                case 6:
                    cookieType6Counter = counterValue;
                    break;
            }
        }
        Gdx.app.log("sik3","setCounterValuesFromServer");
        // The hero's counters are refreshed after the player's.
        hero.setCounterValuesFromServer();
    }

    /**
     * The opponent's useHeroSkill raises the opponent's counters and those of the opponent's hero,
     * and this hero's counters are decreased last, so the order is self effect, opponent effect,
     * cost.
     */
    public void performHeroSkillWithOtherPlayer(Player otherPlayer) {
        useHeroSkill(hero.skillsOnMyself);
        otherPlayer.useHeroSkill(hero.skillsOnOtherPlayer);

        hero.decreaseCookieCounters();
    }

    /**
     * Expects string keys "1" up to the map's size; a map with keys "1" to "6" adds each value to
     * the matching player counter and hero counter. A key above 6 is looked up but matches no
     * case.
     */
    public void useHeroSkill(HashMap<String, Integer> heroSkill) {
        for (int i = 1; i <= heroSkill.size(); i++) {
            String counterKey = i + "";
            int skillValue = heroSkill.get(counterKey);

            switch (i) {
                case 1:
                    cookieType1Counter += skillValue;
                    hero.cookieType1Counter += skillValue;
                    break;
                case 2:
                    cookieType2Counter += skillValue;
                    hero.cookieType2Counter += skillValue;
                    break;
                case 3:
                    cookieType3Counter += skillValue;
                    hero.cookieType3Counter += skillValue;
                    break;
                case 4:
                    cookieType4Counter += skillValue;
                    hero.cookieType4Counter += skillValue;
                    break;
                case 5:
                    cookieType5Counter += skillValue;
                    hero.cookieType5Counter += skillValue;
                    break;
                case 6:
                    cookieType6Counter += skillValue;
                    hero.cookieType6Counter += skillValue;
                    break;
            }
        }
    }

    /**
     * Zeroes the player's six counters and then the hero's.
     */
    public void resetCounters() {
        cookieType1Counter = 0;
        cookieType2Counter = 0;
        cookieType3Counter = 0;
        cookieType4Counter = 0;
        cookieType5Counter = 0;
        cookieType6Counter = 0;

        hero.resetCounters();
    }
}
