/*
 * Per-player hero state: six cookie-type counters plus type, produces, attack and server-supplied
 * condition and skill maps. Counters rise through calculateScoreForChain and addComboCookies, are
 * overwritten by setCounterValuesFromServer, are lowered by decreaseCookieCounters and are zeroed
 * by resetCounters. Counter n always belongs to cookie type n, and the condition map's key "n" to
 * counter n.
 */
package com.miraria.com.miraria.com.miraria.playerinfo;

import com.badlogic.gdx.Gdx;
import com.miraria.com.miraria.gameobjects.GameChain;
import com.miraria.com.miraria.gameobjects.GameCookie;

import java.util.ArrayList;
import java.util.HashMap;

public class Hero {

    //Hero Cookie counters--------------------------------
    public int cookieType1Counter;
    public int cookieType2Counter;
    public int cookieType3Counter;
    public int cookieType4Counter;
    public int cookieType5Counter;
    public int cookieType6Counter;

    //Hero Types Bellow------------------------------------------------
    public int type;
    public int produces;
    public int attack;
    public HashMap<String, Integer> usageConditions; //stores the limits for the cookie counters, keyed by cookie type ("1".."6")
    public HashMap<String, Integer> skillsOnMyself;
    public HashMap<String, Integer> skillsOnOtherPlayer;
    /**
     * Starts empty, so setCounterValuesFromServer changes nothing until entries are added.
     */
    public ArrayList<Integer> heroInfoFromServer = new ArrayList<Integer>();
    public boolean shouldBeUsed;
    public Hero(int type) {
        this.type = type;
    }

    /**
     * Each cookie of type 1 to 6 adds one to its counter and other types are skipped; e.g. a chain
     * with types 2, 2, 5 adds 2 to counter 2 and 1 to counter 5.
     */
    public void calculateScoreForChain(GameChain chain)
    {
        for (GameCookie cookie : chain.cookies)
        {
            switch (cookie.cookieType)
            {
                case 1:
                {
                    cookieType1Counter += 1;
                    break;
                }
                case 2:
                {
                    cookieType2Counter += 1;
                    break;
                }
                case 3:
                {
                    cookieType3Counter += 1;
                    break;
                }
                case 4:
                {
                    cookieType4Counter += 1;
                    break;
                }
                case 5:
                {
                    cookieType5Counter += 1;
                    break;
                }
                case 6:
                {
                    cookieType6Counter += 1;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * List index i goes to counter i, entries past index 6 are ignored, and a short list leaves
     * the remaining counters unchanged; e.g. [x, 4, 0, 2] sets counters 1, 2, 3 to 4, 0, 2 and
     * keeps 4 to 6.
     */
    public void setCounterValuesFromServer() //sets the counters from the hero values received from the server, index 0 is skipped
    {
        for (int i = 1; i < heroInfoFromServer.size(); i++)
        {
            int counterValue = heroInfoFromServer.get(i);
            switch (i)
            {
                case 1:
                {
                    cookieType1Counter = counterValue;
                    break;
                }
                case 2:
                {
                    cookieType2Counter = counterValue;
                    break;
                }
                case 3:
                {
                    cookieType3Counter = counterValue;
                    break;
                }
                case 4:
                {
                    cookieType4Counter = counterValue;
                    break;
                }
                case 5:
                {
                    cookieType5Counter = counterValue;
                    break;
                }
                case 6:
                {
                    cookieType6Counter = counterValue;
                    break;
                }
                default:
                    break;
            }
        }
        // Uses a literal tag rather than Constants.LOG_TAG.
        Gdx.app.log("sik3", "type5: " + cookieType5Counter + " type6: " + cookieType6Counter);
    }

    public void resetCounters()
    {
        cookieType1Counter = 0;
        cookieType2Counter = 0;
        cookieType3Counter = 0;
        cookieType4Counter = 0;
        cookieType5Counter = 0;
        cookieType6Counter = 0;
    }

    /**
     * No bounds check, so a negative argument lowers every counter by that amount.
     */
    public void addComboCookies(int comboCookiesToBeAdded) //adds the combo cookies to every counter
    {
        cookieType1Counter += comboCookiesToBeAdded;
        cookieType2Counter += comboCookiesToBeAdded;
        cookieType3Counter += comboCookiesToBeAdded;
        cookieType4Counter += comboCookiesToBeAdded;
        cookieType5Counter += comboCookiesToBeAdded;
        cookieType6Counter += comboCookiesToBeAdded;
    }

    /**
     * usageConditions must be set first, and every key "1" up to its size must exist, since a
     * missing key unboxes null and throws; keys past "6" are read but change nothing. Nothing
     * clamps the result, so counters can go negative; e.g. counter 1 at 2 with condition 3 becomes
     * -1.
     */
    public void decreaseCookieCounters() //subtracts the usage conditions from the matching counters
    {
        for (int i = 1; i <= this.usageConditions.size(); i++)
        {
            String key = "" + i;
            int value = this.usageConditions.get(key);
            switch (i)
            {
                case 1:
                {
                    cookieType1Counter -= value;
                    break;
                }
                case 2:
                {
                    cookieType2Counter -= value;
                    break;
                }
                case 3:
                {
                    cookieType3Counter -= value;
                    break;
                }
                case 4:
                {
                    cookieType4Counter -= value;
                    break;
                }
                case 5:
                {
                    cookieType5Counter -= value;
                    break;
                }
                case 6:
                {
                    cookieType6Counter -= value;
                    break;
                }
                default:
                    break;
            }
        }
    }

}
