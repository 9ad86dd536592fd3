/*
 * Wraps a single SmartFox client in a lazily created singleton: connect builds a config for the
 * current server address, the CONNECTION event logs in with the username and password from the
 * Android dispatcher, and a successful LOGIN saves any returned password, starts a periodic ping
 * and publishes the chosen hero as user variables. dispatch routes client events to handlers, and
 * extension responses are sorted by command, with game commands honoured only while in a game room
 * and only from that room. The log, communication and server-status delegates and the Android
 * dispatcher are read through get() in these handlers, so they need to be set before connecting.
 */
package com.miraria.com.miraria.communication;

import com.miraria.baseclasses.AndroidModuleSFXDispatcher;
import com.miraria.baseclasses.CommunicaitonDelegate;
import com.miraria.baseclasses.Constants;
import com.miraria.baseclasses.LogDelegate;
import com.miraria.baseclasses.ShowServerStatusDelegate;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.util.ConfigData;

public class CommunicationManager implements IEventListener {

    private static final String DEFAULT_SERVER_ADDRESS = "203.0.113.19";
    private static final String ALTERNATIVE_SERVER_ADDRESS = "203.0.113.222";
    private static final String DEFAULT_SERVER_PORT = "9933";
    private static CommunicationManager instance = null;
    public WeakReference<AndroidModuleSFXDispatcher> androidModuleSFXDispatcher;
    /**
     * Both addresses can be replaced by setServerAddresses; currentIPAddress is the one the next
     * connect uses.
     */
    private String primaryIPAddress = DEFAULT_SERVER_ADDRESS;
    private String secondaryIPAddress = ALTERNATIVE_SERVER_ADDRESS;
    private String currentIPAddress;
    private BuddyManager buddyManager;
    private SFSRoom gameRoom;
    private SmartFox smartFoxClient;
    private GameInfo gameInfo;
    /**
     * isInGameRoom is set in onRoomJoin and gates the game commands in onExtensionResponse;
     * isConnecting is true from connect until a successful CONNECTION event or disconnect.
     */
    public boolean isInGameRoom;
    public boolean isConnecting;

    private LevelAdapter levelAdapter;
    private WeakReference<LogDelegate> logDelegate;
    private WeakReference<CommunicaitonDelegate> communicaitonDelegate;
    public WeakReference<ShowServerStatusDelegate> serverStatusDelegate;
    /**
     * pingTask and scheduledPool are created together in startPingTimer and released together in
     * stopPingTimer.
     */
    private ScheduledFuture<?> pingTask;
    private ScheduledExecutorService scheduledPool;

    Random random = new Random();

    /**
     * Starts on the primary address. onConnection switches between the two addresses after a
     * failed connect.
     */
    private CommunicationManager() {
        initSmartFox();
        currentIPAddress = primaryIPAddress;
        levelAdapter = LevelAdapter.sharedAdapter();
    }

    public static CommunicationManager sharedManager() {
        if (instance == null) {
            instance = new CommunicationManager();
        }

        return instance;
    }

    /**
     * Each call replaces the client, which it first unregisters and disconnects, registers this
     * object for seven event types and rebuilds buddyManager so it points at the new client.
     */
    private void initSmartFox() {
        if (smartFoxClient != null) {
            smartFoxClient.removeAllEventListeners();
            smartFoxClient.disconnect();
        }
        smartFoxClient = new SmartFox(false);
        smartFoxClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
        smartFoxClient.addEventListener(SFSEvent.CONNECTION, this);
        smartFoxClient.addEventListener(SFSEvent.LOGIN, this);
        smartFoxClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
        smartFoxClient.addEventListener(SFSEvent.ROOM_JOIN, this);
        smartFoxClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
        smartFoxClient.addEventListener(SFSBuddyEvent.BUDDY_ADD, this);

        gameInfo = GameInfo.sharedInfo();
        levelAdapter = LevelAdapter.sharedAdapter();
        buddyManager = new BuddyManager(new WeakReference<CommunicationManager>(this), new WeakReference<SmartFox>(smartFoxClient));
    }

    /**
     * Every call discards the old client through initSmartFox, so a retry after a failed connect
     * starts from a fresh client with listeners attached. The port string always parses to 9933
     * here, HTTP uses 8080, and the zone must match the one named in the LoginRequest sent from
     * onConnection.
     */
    public void connect() {
        String port = DEFAULT_SERVER_PORT;

        if (port.length() > 0) {
            initSmartFox();
            ConfigData config = new ConfigData();
            int serverPortValue = Integer.parseInt(port);

            config.setPort(serverPortValue);
            config.setHost(currentIPAddress);
            config.setHttpPort(8080);
            config.setZone("BasicExamples");
            config.setUdpHost(currentIPAddress);
            // BlueBox is the SmartFox HTTP tunnelling fallback, polled every 500 ms when used.
            config.setUseBBox(true);
            config.setBboxPollingRate(500);

            smartFoxClient.connect(config);
            isConnecting = true;
        }
    }

    /**
     * These three requests carry empty parameters and no room; their answers come back through
     * onExtensionResponse.
     */
    public void getAmountOfMoneyFromServer() {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_GET_AMOUNT_OF_MONEY, SFSObject.newInstance(), null));
    }

    public void getRankingLists() {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_GET_RANKING_LISTS, SFSObject.newInstance(), null));
    }

    public void getStoreInfoFromServer() {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_GET_STORE_INFO, SFSObject.newInstance(), null));
    }

    /**
     * Event types are compared case-insensitively. LOGIN_ERROR is registered in initSmartFox but
     * matches no branch, so it produces no action.
     */
    @Override
    public void dispatch(BaseEvent baseEvent) throws SFSException {
        if (baseEvent.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
            onConnection(baseEvent);
        } else if (baseEvent.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {
            onLogin(baseEvent);
        } else if (baseEvent.getType().equalsIgnoreCase(SFSEvent.ROOM_JOIN)) {
            logDelegate.get().Log("Room join " + baseEvent.getArguments());
            onRoomJoin(baseEvent);
        } else if (baseEvent.getType().equalsIgnoreCase(SFSEvent.EXTENSION_RESPONSE)) {
            onExtensionResponse(baseEvent);
        } else if (baseEvent.getType().equalsIgnoreCase(SFSEvent.CONNECTION_LOST)) {
            onConnectionLost(baseEvent);
        } else if (baseEvent.getType().equalsIgnoreCase(SFSBuddyEvent.BUDDY_ADD)) {
            buddyManager.onBuddyAdd((SFSBuddyEvent) baseEvent);
        }
    }

    /**
     * A password returned in the "data" argument is saved through the dispatcher, so the next
     * onConnection sends it instead of an empty one. Pinging starts only after login, and the hero
     * variables are published last.
     */
    private void onLogin(BaseEvent baseEvent) {
        logDelegate.get().Log("Login success");

        SFSObject data = (SFSObject) baseEvent.getArguments().get("data");
        String password = null;
        if (data != null) {
            password = data.getUtfString(Constants.PASSWORD_KEY);
        }

        if (password != null) {
            androidModuleSFXDispatcher.get().savePassword(password);
        }

        startPingTimer();
        updateChosenHeroInfo();
    }

    /**
     * Losing the connection only stops pinging; no reconnect is attempted here.
     */
    private void onConnectionLost(BaseEvent baseEvent) {
        logDelegate.get().Log("Connection Lost");

        stopPingTimer();
    }

    private void onConnection(BaseEvent baseEvent) {
        String username = androidModuleSFXDispatcher.get().getUsername();
        String password = androidModuleSFXDispatcher.get().getPassword();

        // gameId goes to the server in the login parameters under GAME_ID_KEY.
        int gameId = 10;
        if (baseEvent.getArguments().get("success").equals(true)) {
            logDelegate.get().Log("Connection Succes");

            isConnecting = false;
            // With no stored password the login is sent with an empty one; otherwise the password
            // goes both as the login password and under CRYPTED_PASSWORD_KEY.
            if (password.equals("")) {
                SFSObject gameIdObject = new SFSObject();
                gameIdObject.putInt(Constants.GAME_ID_KEY, gameId);
                smartFoxClient.send(new LoginRequest(username, "", "BasicExamples", gameIdObject));
            } else {
                SFSObject gameIdObject = new SFSObject();
                gameIdObject.putInt(Constants.GAME_ID_KEY, gameId);
                gameIdObject.putUtfString(Constants.CRYPTED_PASSWORD_KEY, password);
                smartFoxClient.send(new LoginRequest(username, password, "BasicExamples", gameIdObject));
            }

            serverStatusDelegate.get().hideConnectingView();
        } else {
            logDelegate.get().Log("Connection error");
            // A failure switches address and reconnects straight away with no retry limit: if the
            // primary fails the secondary is tried, and if that fails the primary again.
            // isConnecting stays true meanwhile.
            currentIPAddress = getOtherIP();
            connect();
        }
    }

    /**
     * The room comes from the client's last joined room rather than the event arguments. Joining a
     * non-game room clears gameRoom, so later room-scoped requests go out with a null room.
     */
    private void onRoomJoin(BaseEvent baseEvent) {
        SFSRoom roomJoined = (SFSRoom) smartFoxClient.getLastJoinedRoom();
        if (roomJoined.isGame()) {
            gameRoom = roomJoined;
            isInGameRoom = true;
        } else {
            gameRoom = null;
            isInGameRoom = false;
        }
        logDelegate.get().Log("Joined room: " + roomJoined.getName());
    }

    /**
     * Sent to gameRoom, which is set only after joining a game room.
     */
    public void sendSwapSFSObjectToServer(SFSObject swapSFSObject) {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_SEND_SWAP, swapSFSObject, gameRoom));
    }

    public void sendRematchGameRequest() {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_REMATCH_GAME, SFSObject.newInstance(), gameRoom));
    }

    /**
     * The three variables go in one SetUserVariablesRequest, so the server receives type,
     * production and attack together.
     */
    public void updateChosenHeroInfo() {
        final HeroInfo chosenHeroinfo = HeroInfo.getChosenHeroInfo();
        final SFSUserVariable heroTypeUserVariable = new SFSUserVariable(Constants.CHOSEN_HERO_TYPE, chosenHeroinfo.type, 2);
        final SFSUserVariable heroProducesUserVariable = new SFSUserVariable(Constants.CHOSEN_HERO_PRODUCES, chosenHeroinfo.produces, 2);
        final SFSUserVariable heroAttackUserVariable = new SFSUserVariable(Constants.CHOSEN_HERO_ATTACK, chosenHeroinfo.attack, 2);

        List<UserVariable> userVars = new ArrayList<UserVariable>() {{
            add(heroTypeUserVariable);
            add(heroProducesUserVariable);
            add(heroAttackUserVariable);
        }};

        smartFoxClient.send(new SetUserVariablesRequest(userVars));
    }

    public void sendUpgradeRequestForHero(int heroType, int upgradeType) {
        SFSObject params = new SFSObject();

        params.putInt(Constants.HERO_TYPE, heroType);
        params.putInt(Constants.UPGRADE_TYPE, upgradeType);

        smartFoxClient.send(new ExtensionRequest(Constants.CMD_UPGRADE_HERO, params, null));
    }

    /**
     * Ranking and store answers are handled before the room check, so they are processed whichever
     * room they come from.
     */
    private void onExtensionResponse(BaseEvent baseEvent) {

        String cmd = baseEvent.getArguments().get("cmd").toString();
        SFSObject resObj = (SFSObject) baseEvent.getArguments().get("params");
        logDelegate.get().Log("Extension response cmd: " + cmd + ", Params" + resObj);

        if (cmd.equals(Constants.CMD_GET_RANKING_LISTS)) {
            handleGetRankingLists(resObj);
            return;
        } else if (cmd.equals(Constants.CMD_GET_STORE_INFO)) {
            handleGetStoreInfo(resObj);
            return;
        }

        // Ignore responses coming from a room other than the current game room
        if (baseEvent.getArguments().get("sourceRoom") != null && gameRoom != null) {
            int myRoomID = gameRoom.getId();
            Integer sourceRoomID = (Integer) baseEvent.getArguments().get("sourceRoom");
            logDelegate.get().Log("MyRoomId: " + myRoomID + " sourceRoomID: " + sourceRoomID);

            // sourceRoomID is unboxed for this comparison; the filter runs only when both the
            // event's room and gameRoom are known.
            if (myRoomID != sourceRoomID) {
                return;
            }
        }

        // Game commands also need isInGameRoom, while the money answer is accepted outside a game
        // room.
        if (cmd.equals(Constants.CMD_START_NEW_GAME) && isInGameRoom) {
            handleStartGameResponse(resObj);
        } else if (cmd.equals(Constants.CMD_MOVE_RESPONSE) && isInGameRoom) {
            levelAdapter.handleMoveResponse(resObj);
            // The delay derived from the move response is passed on to lengthen the turn-timer
            // reset.
            float additionalDelay = levelAdapter.getAdditionalDelay(resObj);
            communicaitonDelegate.get().resetTimerAndShouldShowHint(GameInfo.sharedInfo().getIsMyTurn(), additionalDelay);
        } else if (cmd.equals(Constants.CMD_CHANGE_CURRENT_PLAYER) && isInGameRoom) {
            handleChangeCurrentPlayer(resObj);
        } else if (cmd.equals(Constants.CMD_FORCED_GAME_OVER) && isInGameRoom) {
            handleForcedGameOver(resObj);
        } else if (cmd.equals(Constants.CMD_GET_AMOUNT_OF_MONEY)) {
            handleGetAmountOfMoney(resObj);
        }
    }

    /**
     * The balance is stored before the dispatch, so PlayerInfo already holds it when the
     * dispatcher receives the store data.
     */
    private void handleGetStoreInfo(SFSObject resObj) {
        // The store's answer carries the coins ("AOM") as GAOM's does.
        handleGetAmountOfMoney(resObj);
        androidModuleSFXDispatcher.get().dispatch(resObj, Constants.CMD_GET_STORE_INFO);
    }

    private void handleGetAmountOfMoney(SFSObject resObj) {
        // Overwrites the shared balance with the server's value.
        long amountOfMoney = resObj.getLong(Constants.AMOUNT_OF_MONEY);
        PlayerInfo.sharedManager().money = amountOfMoney;
    }

    private void handleGetRankingLists(SFSObject resObj) {
        androidModuleSFXDispatcher.get().dispatch(resObj, Constants.CMD_GET_RANKING_LISTS);
    }

    private void handleForcedGameOver(SFSObject resObj) {
        levelAdapter.handleForcedGameOverResponse(resObj);
    }

    /**
     * Sent zone-wide under MONEY_TO_UPDATE; the shared balance is not changed here.
     */
    public void updateMyselfMoney(int moneyToUpdate) {
        SFSObject params = new SFSObject();

        params.putInt(Constants.MONEY_TO_UPDATE, moneyToUpdate);

        smartFoxClient.send(new ExtensionRequest(Constants.CMD_UPDATE_MONEY_FOR_USER, params, null));
    }

    public List<Buddy> getBuddyList() {
        return smartFoxClient.getBuddyManager().getBuddyList();
    }

    public void addBuddy(String userName) {
        smartFoxClient.send(new AddBuddyRequest(userName));
    }

    /**
     * No room is given, so the request goes to the zone.
     */
    public void joinUserToWaitingList() {
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_JOIN_USER_TO_WAITING_LIST, new SFSObject()));
        logDelegate.get().Log("Send cmd join to waiting list");
    }

    /**
     * The turn is decided by comparing ID_OF_CURRENT_PLAYER with this client's player id: 1
     * against 1 means my turn, 2 against 1 means not. The turn and id are set and the room's users
     * read before the board is built, and the timer reset uses a delay of 5.
     */
    private void handleStartGameResponse(SFSObject params) {
        gameInfo.setIsMyTurn(params.getInt(Constants.ID_OF_CURRENT_PLAYER) == smartFoxClient.getMySelf().getPlayerId());
        gameInfo.localPlayer.playerId = smartFoxClient.getMySelf().getPlayerId();

        retrieveUsersVariables();

        logDelegate.get().Log("PlayerId : " + smartFoxClient.getMySelf().getPlayerId() + " PlayerdId that should move: " + params.getInt(Constants.ID_OF_CURRENT_PLAYER));
        logDelegate.get().Log("Is my turn: " + (gameInfo.getIsMyTurn() ? "Yes" : "NO"));

        levelAdapter.initGameWithBoard(params);
        communicaitonDelegate.get().resetTimerAndShouldShowHint(GameInfo.sharedInfo().getIsMyTurn(), 5);
    }

    /**
     * Same turn test as at game start, with no extra timer delay.
     */
    private void handleChangeCurrentPlayer(SFSObject params) {
        gameInfo.setIsMyTurn(params.getInt(Constants.ID_OF_CURRENT_PLAYER) == smartFoxClient.getMySelf().getPlayerId());
        communicaitonDelegate.get().resetTimerAndShouldShowHint(GameInfo.sharedInfo().getIsMyTurn(), 0.0f);
    }


    /**
     * A room holding one user counts as a bot game. The room's IS_PLAYING_WITH_BOT variable
     * decides separately whether bot details are loaded, which happens before each user's
     * variables are stored under their player id.
     */
    private void retrieveUsersVariables() {
        List<User> userList = gameRoom.getUserList();
        gameInfo.isPlayingWithBot = userList.size() == 1;
        logDelegate.get().Log("Is playing with " + (gameInfo.isPlayingWithBot ? "bot" : "player"));
        boolean isPlayingWithBot = gameRoom.getVariable(Constants.IS_PLAYING_WITH_BOT).getBoolValue();

        if (isPlayingWithBot) {
            gameInfo.setVariablesForBot(getBotInfo());
        }

        for (User user : userList) {
            ArrayList<UserVariable> sfsUserVariables = (ArrayList<UserVariable>) user.getVariables();
            gameInfo.setUserVariablesForUser(sfsUserVariables, user.getPlayerId());
        }
    }

    /**
     * Copies seven bot room variables into a map keyed by the same constants; each variable has to
     * exist in gameRoom.
     */
    private HashMap<String, Object> getBotInfo() {
        HashMap<String, Object> botInfo = new HashMap<String, Object>();

        String botName = gameRoom.getVariable(Constants.BOT_NAME).getStringValue();
        botInfo.put(Constants.BOT_NAME, botName);

        Integer botWins = gameRoom.getVariable(Constants.BOT_WINS).getIntValue();
        botInfo.put(Constants.BOT_WINS, botWins);

        Integer botLosses = gameRoom.getVariable(Constants.BOT_LOSSES).getIntValue();
        botInfo.put(Constants.BOT_LOSSES, botLosses);

        Integer botRank = gameRoom.getVariable(Constants.BOT_RANK).getIntValue();
        botInfo.put(Constants.BOT_RANK, botRank);

        Integer botHeroType = gameRoom.getVariable(Constants.BOT_HERO_TYPE).getIntValue();
        botInfo.put(Constants.BOT_HERO_TYPE, botHeroType);

        Integer botHeroProduces = gameRoom.getVariable(Constants.BOT_HERO_PRODUCES).getIntValue();
        botInfo.put(Constants.BOT_HERO_PRODUCES, botHeroProduces);

        Integer botHeroAttack = gameRoom.getVariable(Constants.BOT_HERO_ATTACK).getIntValue();
        botInfo.put(Constants.BOT_HERO_ATTACK, botHeroAttack);

        return botInfo;
    }

    /**
     * Delegates are held weakly, so the caller has to keep them alive.
     */
    public void setLogDelegate(WeakReference<LogDelegate> delegate) {
        logDelegate = delegate;
    }

    public void logMessage(String message) {
        logDelegate.get().Log(message);
    }

    public void setCommunicaitonDelegate(WeakReference<CommunicaitonDelegate> communicaitonDelegate) {
        this.communicaitonDelegate = communicaitonDelegate;
    }

    /**
     * Clears isConnecting before disconnecting the current client.
     */
    public void disconnect() {
        isConnecting = false;
        smartFoxClient.disconnect();
    }

    /**
     * No room is given, so the request goes to the zone.
     */
    public void sendReturnToLobbyRequest() {
        SFSObject params = new SFSObject();
        smartFoxClient.send(new ExtensionRequest(Constants.CMD_RETURN_TO_LOBBY, params, null));
    }

    public boolean isConnected() {
        return smartFoxClient.isConnected();
    }

    // Switches between the primary and the secondary server
    private String getOtherIP() {

        // Any current address other than the primary maps to the primary.
        return currentIPAddress.equals(primaryIPAddress) ? secondaryIPAddress : primaryIPAddress;
    }

    /**
     * The next connection goes to the primary address, and a failed one switches to the other.
     */
    public void setServerAddresses(String primaryAddress, String secondaryAddress) {
        primaryIPAddress = primaryAddress;
        secondaryIPAddress = secondaryAddress;
        currentIPAddress = primaryAddress;
    }

    /**
     * Any earlier task is cancelled first, so only the newest task pings. It sends "PR" every 5
     * seconds, starting 5 seconds after the call. Each call creates a new pool of 4 threads, and
     * stopPingTimer shuts it down.
     */
    public void startPingTimer() {
        stopPingTimer();
        logDelegate.get().Log("Start ping timer");
        scheduledPool = Executors.newScheduledThreadPool(4);

        pingTask = scheduledPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread and sends through whichever client smartFoxClient holds at
                // that moment.
                smartFoxClient.send(new ExtensionRequest(Constants.CMD_PING_REQUEST, new SFSObject(), null));
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Does nothing when no task is running. cancel(false) lets a send already in progress finish,
     * and the pool is then shut down.
     */
    public void stopPingTimer() {
        if (pingTask != null) {
            pingTask.cancel(false);
            pingTask = null;
            scheduledPool.shutdown();
        }
    }
}
