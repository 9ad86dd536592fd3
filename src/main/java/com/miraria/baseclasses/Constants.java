/*
 * Shared constants: short string keys and command names, preference names, and numeric game
 * settings, all static final. String and int constants set from literals are compile-time
 * constants, so the compiler copies their values into each class that uses them; after changing
 * one, recompile every class that uses it, not just this one.
 */
package com.miraria.baseclasses;

public class Constants {
    /**
     * Hero.setCounterValuesFromServer logs with its own literal tag of the same value, so changing
     * this constant does not change that log line's tag.
     */
    public final static String LOG_TAG = "sik3";

    public final static String PREFERENCES_NAME = "preferencesName";
    public final static String COOKIES_SET = "CS";
    public final static String MOVES_PARAMS = "MoPa";
    public final static String ROW = "Ro";
    public final static String COLUMN = "Co";
    public final static String SWAP_COOKIE_A = "SCA";
    public final static String SWAP_COOKIE_B = "SCB";
    public final static String SWAP_OBJECT = "SO";
    public final static String FIRST_PLAYER_INFO = "FPI";
    public final static String SECOND_PLAYER_INFO = "SPI";
    public final static String PLAYER_ID = "PID";
    public final static String HERO_TYPE = "HT";
    /**
     * GameInfo.setVariablesForPlayer matches these three names to the player's hero type, produces
     * and attack, reading each value as an int.
     */
    public final static String CHOSEN_HERO_TYPE = "CHT";
    public final static String CHOSEN_HERO_PRODUCES = "CHP";
    public final static String CHOSEN_HERO_ATTACK = "CHA";
    public final static String IS_GAME_OVER = "IGO";
    public final static String WINNER_ID = "WID";
    public final static String INVITATION_TYPE = "INVT";
    public final static String INVITEE_NAME = "IVEN";
    public final static String FIRST_PLAYER_HERO_INFO = "FPHI";
    public final static String SECOND_PLAYER_HERO_INFO = "SPHI";
    public final static String CURRENT_COOKIES_SET = "CCS";
    public final static String CMD_REMATCH_GAME = "RG";

    public final static String IS_FIRST_GAME_START = "isFirstGameStart";
    public final static String LAST_SAVED_ENERGY = "lastSavedEnergy";
    public final static String TIME_FOR_RESTORE_ALL_ENERGY = "timeForRestore";
    public final static String IS_PLAYING_WITH_BOT = "isPlayingWithBot";

    /**
     * GameInfo.setVariablesForBot looks up these keys in the bot parameter map; the BOT_NAME value
     * goes through toString and every other one is cast to int, so each of those must hold an
     * Integer.
     */
    public final static String BOT_WINS = "botWins";
    public final static String BOT_LOSSES = "botLosses";
    public final static String BOT_HERO_TYPE = "botHeroType";
    public final static String BOT_HERO_PRODUCES = "botHeroProduces";
    public final static String BOT_HERO_ATTACK = "botHeroAttack";
    public final static String BOT_RANK = "botRank";
    public final static String BOT_NAME = "botName";
    public final static String CRYPTED_PASSWORD_KEY = "CPK";

    public final static String CMD_GET_RANKING_LISTS = "GRL";
    public final static String CMD_JOIN_USER_TO_WAITING_LIST = "JUWL";
    public final static String CMD_INVITE_USER_TO_BUDDYLIST = "IUTB";
    public final static String CMD_INVITE_BUDDY_TO_PLAY_GAME = "IBPG";
    public final static String CMD_START_NEW_GAME = "SNG";
    public final static String CMD_RETURN_TO_LOBBY = "RTL";
    public final static String CMD_USER_BUSY = "UB";
    public final static String CMD_MOVE_RESPONSE = "MR";
    public final static String CMD_PING_REQUEST = "PR";
    public final static String CMD_CHANGE_CURRENT_PLAYER = "ChCuPl";
    public final static String CMD_UPDATE_MONEY_FOR_USER = "UMFU";

    public final static String CMD_GET_STORE_INFO = "GSI";
    public final static String CMD_GET_AMOUNT_OF_MONEY = "GAOM";
    public final static String CMD_UPGRADE_HERO = "UH";
    public final static String CMD_FORCED_GAME_OVER = "FGO";
    public final static String CMD_SEND_SWAP = "SS";

    public final static String USER_BUSY_MESSAGE = "UBM";
    public final static String GAME_WIN_CONDITIONS = "GWC";
    public final static String FIRST_PLAYER_HERO_CONDITIONS = "FPHC";
    public final static String SECOND_PLAYER_HERO_CONDITIONS = "SPHC";
    public final static String FIRST_PLAYER_HERO_SKILLS_ON_MYSELF = "FPHSM";
    public final static String FIRST_PLAYER_HERO_SKILLS_ON_OTHER_PLAYER = "FPHSOP";
    public final static String SECOND_PLAYER_HERO_SKILLS_ON_MYSELF = "SPHSM";
    public final static String SECOND_PLAYER_HERO_SKILLS_ON_OTHER_PLAYER = "SPHSOP";

    public final static String HERO_CONDITIONS = "HC";
    public final static String HERO_INFO_ARRAY_KEY = "HIAK";
    public final static String HERO_SKILLS_ON_MYSELF = "HSM";
    public final static String HERO_SKILLS_ON_OTHER_PLAYER = "HSOP";
    public final static String FILL_HOLES_COOKIES = "FHC";
    public final static String TOP_UP_COOKIES = "TUC";
    public final static String HERO_WAVE_INFO = "HWI";

    public final static String PLAYED_GAMES = "PG";
    public final static String WIN_PERCENTAGE = "WP";

    public final static String STEFAN_IP_KEY = "PrimaryIP";
    public final static String PETAR_IP_KEY = "SecondaryIP";
    public final static String USERNAME_KEY = "username";
    public final static String PASSWORD_KEY = "password";
    /**
     * GameInfo.setVariablesForPlayer compares user variable names to NAME and RANK with equals, so
     * these values must match the variable names exactly, case included; the wins, losses and
     * money names it checks are literals there, not constants here.
     */
    public final static String NAME = "name";
    public final static String RANK = "rank";

    public final static String FRIENDS_RANKING_LIST = "FRL";
    public final static String WORLD_RANKING_LIST = "WRL";


    public final static String AMOUNT_OF_MONEY = "AOM";
    public final static String UPGRADE_TYPE = "UT";
    public final static String SHOULD_USE_HERO = "SUH";

    public final static String COOKIE_TYPE = "CT";
    public final static String SHUFFLE_COOKIES_SET = "SCS";
    public final static String GAME_ID_KEY ="GIDK";
    public final static String INITIAL_STEFAN_IP_ADDRESS = "203.0.113.10";
    public final static String INITIAL_PETAR_IP_ADDRESS = "203.0.113.20";

    public final static String INVITATION_TYPE_BUDDY = "INVB";
    public final static String INVITATION_TYPE_GAME = "INVG";

    /**
     * Two numeric codes for the upgrade kinds; 1 and 2 are the only values defined here.
     */
    public final static int UPGRADE_PRODUCES_TYPE = 1;
    public final static int UPGRADE_ATTACK_TYPE = 2;


    public final static String MONEY_TO_UPDATE = "MTU";
    public final static String PLAYER_TO_MOVE = "PTM";

    /**
     * The height matches BaseStage's world height of 1136, but this width is 568 while BaseStage
     * uses 640; the two classes keep separate values, so changing one leaves the other as it was.
     */
    public final static int SCENE_WIDTH = 568;
    public final static int SCENE_HEIGHT = 1136;

    public final static int MAX_MOVE_LENGTH = 20;

    public final static String ID_OF_CURRENT_PLAYER = "IDCP";
    /**
     * The energy count is an int, while the refill time in minutes and the wave delay are floats,
     * so fractional amounts can be given.
     */
    public final static int DEFAULT_ENERGY = 5;
    public final static float MINUTES_NEEDED_TO_REFILL_ONE_LIFE = 30.0f;
    public final static float ADDITIONAL_DELAY_FOR_ONE_WAVE = 1.0f;


    /**
     * GameInfo.setVariablesForBot stores this as the other player's id, so in bot games any id
     * compared against localPlayer.playerId routes data to the other player unless the local id is
     * also -1.
     */
    public static final int BOT_ID = -1;

}
