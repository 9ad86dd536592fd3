/*
 * Stand-in for the game's SmartFoxServer server and its extension, which can't be had here. It
 * serves, on the code's port 9933, every request the app sends through the SmartFox client
 * stand-in in stubs/sfs2x: login and registration in zone "BasicExamples", user variables, buddy
 * lists, coins, rankings, hero upgrades, and games between two waiting players, or with a bot,
 * played on the server's own board by the client's rules. Accounts live in memory only.
 * Start it alone with: mvn -q exec:java [-Dexec.args=<bind address>]
 */
package gameserver;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;
import sfs2x.client.requests.buddylist.RemoveBuddyRequest;

public class GameServer {
    public static final int PORT = 9933;
    public static final int DEFAULT_GOAL = 15;
    static final String ZONE = "BasicExamples";
    static final int LOBBY_ID = 1;
    /** A player left waiting this long plays the bot. */
    static final long BOT_OPPONENT_DELAY_MS = 3000;
    /** The bot's first move waits for the client's searching screen to give way to the board. */
    static final long BOT_FIRST_MOVE_DELAY_MS = 5000;

    static class Account {
        final String name;
        final String password;
        int rank = 1000;
        int wins;
        int losses;
        long money = 500;
        final HashMap<String, Object> heroVariables = new HashMap<String, Object>();
        final List<String> buddies = new ArrayList<String>();
        /** Upgrades bought per hero type, by upgrade type (1 produces, 2 attack). */
        final HashMap<Integer, int[]> heroUpgrades = new HashMap<Integer, int[]>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
            heroVariables.put("CHT", 1);
            heroVariables.put("CHP", 2);
            heroVariables.put("CHA", -1);
        }
    }

    static class Session {
        final Socket socket;
        final ObjectOutputStream out;
        Account account;
        GameRoom room;
        int playerId;
        int waitingTicket;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
        }
    }

    private final String host;
    private final int port;
    private final int goal;
    private final Random random = new Random();
    private final SecureRandom passwordRandom = new SecureRandom();
    private final HashMap<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Session> waiting = new ArrayList<Session>();
    private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor();
    private ServerSocket serverSocket;
    private int nextRoomId = LOBBY_ID + 1;

    /** goal is how many cookies of each of the types 1 to 4 a player must collect to win. */
    public GameServer(String host, int port, int goal) {
        this.host = host;
        this.port = port;
        this.goal = goal;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new GameServer(args.length > 0 ? args[0] : "0.0.0.0", PORT, DEFAULT_GOAL).start();
        System.out.println("Game server stand-in listening on port " + PORT);
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Session session = new Session(serverSocket.accept());
                        sessions.add(session);
                        Thread reader = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(session);
                            }
                        }, "GameServer session");
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        // closed by stop(), or a client that went away during the handshake
                    }
                }
            }
        }, "GameServer accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (Session session : sessions) {
            session.socket.close();
        }
        timers.shutdownNow();
    }

    private Session sessionOf(String userName) {
        for (Session session : sessions) {
            if (session.account != null && session.account.name.equals(userName)) {
                return session;
            }
        }
        return null;
    }

    public synchronized boolean isLoggedIn(String userName) {
        return sessionOf(userName) != null;
    }

    /** Whether the user sits in a game room now. */
    public synchronized boolean isInGameRoom(String userName) {
        return isLoggedIn(userName) && sessionOf(userName).room != null;
    }

    /** The hero variable (CHT, CHP or CHA) the user last set. */
    public synchronized Object heroVariable(String userName, String variable) {
        return accounts.get(userName).heroVariables.get(variable);
    }

    /** The board of the user's game, by [column][row]. */
    public synchronized int[][] board(String userName) {
        int[][] cells = sessionOf(userName).room.board.cells;
        int[][] copy = new int[Board.SIZE][];
        for (int col = 0; col < Board.SIZE; col++) {
            copy[col] = cells[col].clone();
        }
        return copy;
    }

    /** The user's cookie counters in the current game, by cookie type (index 0 unused). */
    public synchronized int[] counters(String userName) {
        Session session = sessionOf(userName);
        return session.room.seats[session.playerId].counters.clone();
    }

    @SuppressWarnings("unchecked")
    private void serve(Session session) {
        try {
            // Each request arrives as a serialized Java HashMap read through ObjectInputStream,
            // unlike SmartFoxServer, which exchanges its own binary-encoded messages with its
            // clients.
            ObjectInputStream in = new ObjectInputStream(session.socket.getInputStream());
            while (true) {
                HashMap<String, Object> request = (HashMap<String, Object>) in.readObject();
                synchronized (this) {
                    try {
                        handle(session, request);
                    } catch (RuntimeException e) {
                        System.err.println("Game server stand-in: bad request " + request + ": " + e);
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            synchronized (this) {
                sessions.remove(session);
                waiting.remove(session);
                leaveGame(session);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handle(Session session, HashMap<String, Object> request) {
        String type = (String) request.get(BaseRequest.TYPE);
        if (type.equals(LoginRequest.NAME)) {
            login(session, (String) request.get("userName"), (String) request.get("password"),
                    (String) request.get("zoneName"), (SFSObject) request.get("params"));
        } else if (session.account == null) {
            return;
        } else if (type.equals(ExtensionRequest.NAME)) {
            extension(session, (String) request.get("cmd"), (SFSObject) request.get("params"));
        } else if (type.equals(SetUserVariablesRequest.NAME)) {
            for (UserVariable variable : (List<UserVariable>) request.get("variables")) {
                session.account.heroVariables.put(variable.getName(), variable.getIntValue());
            }
        } else if (type.equals(AddBuddyRequest.NAME)) {
            String name = (String) request.get("name");
            if (accounts.containsKey(name) && !session.account.buddies.contains(name)) {
                session.account.buddies.add(name);
                send(session, SFSBuddyEvent.BUDDY_ADD, "buddy", new SFSBuddy(name));
            }
        } else if (type.equals(RemoveBuddyRequest.NAME)) {
            String name = (String) request.get("name");
            if (session.account.buddies.remove(name)) {
                send(session, SFSBuddyEvent.BUDDY_REMOVE, "buddy", new SFSBuddy(name));
            }
        }
    }

    /**
     * An unknown nickname with an empty password is registered and gets its new password in the
     * login data; a known one needs its password, sent also as "CPK".
     */
    private void login(Session session, String userName, String password, String zone, SFSObject params) {
        String givenPassword = params != null && params.getUtfString("CPK") != null ? params.getUtfString("CPK") : password;
        Account account = accounts.get(userName);
        SFSObject data = new SFSObject();
        if (!ZONE.equals(zone) || userName == null || userName.isEmpty()) {
            send(session, SFSEvent.LOGIN_ERROR, "errorMessage", "No user name for zone " + zone);
            return;
        } else if (account == null && givenPassword.isEmpty()) {
            account = new Account(userName, Long.toHexString(passwordRandom.nextLong()));
            accounts.put(userName, account);
            data.putUtfString("password", account.password);
        } else if (account == null || !account.password.equals(givenPassword)) {
            send(session, SFSEvent.LOGIN_ERROR, "errorMessage", "Wrong user name or password");
            return;
        }
        session.account = account;
        ArrayList<SFSBuddy> buddies = new ArrayList<SFSBuddy>();
        for (String buddy : account.buddies) {
            buddies.add(new SFSBuddy(buddy));
        }
        send(session, SFSEvent.LOGIN, "user", describe(session), "data", data, "buddies", buddies);
    }

    private void extension(Session session, String cmd, SFSObject params) {
        Account account = session.account;
        if (cmd.equals("GAOM") || cmd.equals("GSI")) {
            SFSObject answer = new SFSObject();
            answer.putLong("AOM", account.money);
            reply(session, cmd, answer, null);
        } else if (cmd.equals("UMFU")) {
            account.money += params.getInt("MTU");
        } else if (cmd.equals("GRL")) {
            reply(session, cmd, rankings(account), null);
        } else if (cmd.equals("UH")) {
            int[] upgrades = account.heroUpgrades.computeIfAbsent(params.getInt("HT"), k -> new int[3]);
            upgrades[params.getInt("UT")]++;
        } else if (cmd.equals("JUWL")) {
            joinWaitingList(session);
        } else if (cmd.equals("SS") && session.room != null && !session.room.isOver
                && session.room.playerToMove == session.playerId) {
            move(session.room, params);
        } else if (cmd.equals("RTL")) {
            waiting.remove(session);
            leaveGame(session);
            ArrayList<User> users = new ArrayList<User>();
            users.add(describe(session));
            send(session, SFSEvent.ROOM_JOIN, "room", new SFSRoom(LOBBY_ID, "Lobby", false, users, new HashMap<String, SFSRoomVariable>()));
        } else if (cmd.equals("RG") && session.room != null) {
            GameRoom old = session.room;
            GameRoom.Seat opponent = old.seats[3 - session.playerId];
            if (opponent.isBot()) {
                leaveGame(session);
                startGame(session, null);
            } else if (opponent.session.room == old) {
                leaveGame(session);
                leaveGame(opponent.session);
                startGame(session, opponent.session);
            } else {
                joinWaitingList(session);
            }
        }
    }

    /** The asking user's own entry first, then every user by rank. */
    private SFSObject rankings(Account self) {
        List<Account> byRank = new ArrayList<Account>(accounts.values());
        byRank.sort((a, b) -> b.rank - a.rank);
        SFSArray list = new SFSArray();
        list.addSFSObject(rankingEntry(self));
        for (Account account : byRank) {
            list.addSFSObject(rankingEntry(account));
        }
        SFSObject answer = new SFSObject();
        answer.putSFSArray("WRL", list);
        return answer;
    }

    private static SFSObject rankingEntry(Account account) {
        int played = account.wins + account.losses;
        SFSObject entry = new SFSObject();
        entry.putUtfString("name", account.name);
        entry.putUtfString("rank", "" + account.rank);
        entry.putUtfString("WP", "" + (played == 0 ? 0 : account.wins * 100 / played));
        entry.putUtfString("PG", "" + played);
        return entry;
    }

    private void joinWaitingList(final Session session) {
        leaveGame(session);
        if (!waiting.contains(session)) {
            waiting.add(session);
        }
        if (waiting.size() >= 2) {
            Session first = waiting.remove(0);
            startGame(first, waiting.remove(0));
            return;
        }
        final int ticket = ++session.waitingTicket;
        timers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (GameServer.this) {
                    if (waiting.contains(session) && session.waitingTicket == ticket) {
                        waiting.remove(session);
                        startGame(session, null);
                    }
                }
            }
        }, BOT_OPPONENT_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /** second is null for a game with the bot. */
    private void startGame(Session first, Session second) {
        GameRoom.Seat secondSeat = second != null ? seat(second, 2)
                : new GameRoom.Seat(null, "Bot " + (100 + random.nextInt(900)), 2, 900 + random.nextInt(200),
                        random.nextInt(50), random.nextInt(50), random.nextInt(15) + 1, 2, -1);
        GameRoom room = new GameRoom(nextRoomId++, seat(first, 1), secondSeat, goal, random);
        first.room = room;
        first.playerId = 1;
        if (second != null) {
            second.room = room;
            second.playerId = 2;
        }
        SFSRoom description = room.describe(this);
        SFSObject start = room.startParams();
        for (Session session : room.people()) {
            send(session, SFSEvent.ROOM_JOIN, "room", description);
            reply(session, "SNG", start, room.id);
        }
        scheduleTurn(room, GameRoom.START_WAVES, BOT_FIRST_MOVE_DELAY_MS);
    }

    private GameRoom.Seat seat(Session session, int playerId) {
        Account account = session.account;
        HashMap<String, Object> hero = account.heroVariables;
        return new GameRoom.Seat(session, account.name, playerId, account.rank, account.wins, account.losses,
                (Integer) hero.get("CHT"), (Integer) hero.get("CHP"), (Integer) hero.get("CHA"));
    }

    private void move(GameRoom room, SFSObject swap) {
        int moverId = room.playerToMove;
        SFSObject response = room.playMove(swap);
        if (response == null) {
            return;
        }
        for (Session session : room.people()) {
            reply(session, "MR", response, room.id);
        }
        if (room.isOver) {
            finishGame(room, room.seats[moverId]);
        } else {
            int waves = response.getSFSArray("MoPa").size();
            // The bot waits until the last move has played out on the players' screens.
            scheduleTurn(room, waves, 2000 + 2000L * waves);
        }
    }

    /** The player to move has 20 s plus 1 s per wave of the last move; the bot moves on its own. */
    private void scheduleTurn(final GameRoom room, int waves, long botDelayMs) {
        if (room.turnTask != null) {
            room.turnTask.cancel(false);
        }
        final int playerToMove = room.playerToMove;
        boolean botMoves = room.seats[playerToMove].isBot();
        room.turnTask = timers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (GameServer.this) {
                    if (room.isOver || room.playerToMove != playerToMove) {
                        return;
                    }
                    if (room.seats[playerToMove].isBot()) {
                        move(room, room.randomSwap(random));
                    } else {
                        room.playerToMove = 3 - playerToMove;
                        SFSObject change = new SFSObject();
                        change.putInt("IDCP", room.playerToMove);
                        for (Session session : room.people()) {
                            reply(session, "ChCuPl", change, room.id);
                        }
                        scheduleTurn(room, 0, 2000);
                    }
                }
            }
        }, botMoves ? botDelayMs : (GameRoom.TURN_SECONDS + waves) * 1000L, TimeUnit.MILLISECONDS);
    }

    /** The winner gains 10 rank and 30 coins, the loser loses 5 rank and gains 10 coins. */
    private void finishGame(GameRoom room, GameRoom.Seat winner) {
        room.isOver = true;
        if (room.turnTask != null) {
            room.turnTask.cancel(false);
        }
        GameRoom.Seat loser = room.seats[3 - winner.playerId];
        if (!winner.isBot()) {
            winner.session.account.rank += 10;
            winner.session.account.money += 30;
            winner.session.account.wins++;
        }
        if (!loser.isBot()) {
            loser.session.account.rank -= 5;
            loser.session.account.money += 10;
            loser.session.account.losses++;
        }
    }

    /** A player leaving a running game loses it; a person still playing there is told so. */
    private void leaveGame(Session session) {
        GameRoom room = session.room;
        if (room == null) {
            return;
        }
        session.room = null;
        if (!room.isOver) {
            GameRoom.Seat remaining = room.seats[3 - session.playerId];
            finishGame(room, remaining);
            if (!remaining.isBot() && remaining.session.room == room) {
                SFSObject gameOver = new SFSObject();
                gameOver.putBool("IGO", true);
                gameOver.putInt("WID", remaining.playerId);
                reply(remaining.session, "FGO", gameOver, room.id);
            }
        }
    }

    User describe(Session session) {
        Account account = session.account;
        ArrayList<UserVariable> variables = new ArrayList<UserVariable>();
        variables.add(new SFSUserVariable("name", account.name, 4));
        variables.add(new SFSUserVariable("rank", account.rank, 2));
        variables.add(new SFSUserVariable("wins", account.wins, 2));
        variables.add(new SFSUserVariable("losses", account.losses, 2));
        variables.add(new SFSUserVariable("money", (int) account.money, 2));
        for (String name : account.heroVariables.keySet()) {
            variables.add(new SFSUserVariable(name, account.heroVariables.get(name), 2));
        }
        return new User(account.name, session.room != null ? session.playerId : 0, variables);
    }

    private void reply(Session session, String cmd, SFSObject params, Integer sourceRoom) {
        send(session, SFSEvent.EXTENSION_RESPONSE, "cmd", cmd, "params", params, "sourceRoom", sourceRoom);
    }

    private void send(Session session, String type, Object... keysAndValues) {
        HashMap<String, Object> message = new HashMap<String, Object>();
        message.put(BaseRequest.TYPE, type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            synchronized (session.out) {
                session.out.writeObject(message);
                session.out.reset();
                session.out.flush();
            }
        } catch (IOException e) {
            // the reader sees the closed connection and cleans up
        }
    }
}
