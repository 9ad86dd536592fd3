/*
 * Part of the stand-in for the game's SmartFoxServer server (see GameServer): one game of two
 * players, or of one player and the server's bot, on the server's own board.
 */
package gameserver;

import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;

import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.SFSRoomVariable;

class GameRoom {
    /** A player's turn lasts this long, plus a second per wave of the move before it. */
    static final int TURN_SECONDS = 20;
    /** The clients give the first turn five seconds more. */
    static final int START_WAVES = 5;
    /** Hero cookies of types 5 and 6 needed before a hero acts. */
    static final int HERO_USAGE = 10;

    /** A seat holds a player's counters as Player and Hero keep them on the client, indexed by cookie type. */
    static class Seat {
        final GameServer.Session session;
        final String name;
        final int playerId, rank, wins, losses, heroType, produces, attack;
        final int[] counters = new int[7];
        final int[] heroCounters = new int[7];
        final int[] usageConditions = {0, 0, 0, 0, 0, HERO_USAGE, HERO_USAGE};
        final int[] skillsOnMyself = new int[7];
        final int[] skillsOnOtherPlayer = new int[7];

        Seat(GameServer.Session session, String name, int playerId, int rank, int wins, int losses, int heroType, int produces, int attack) {
            this.session = session;
            this.name = name;
            this.playerId = playerId;
            this.rank = rank;
            this.wins = wins;
            this.losses = losses;
            this.heroType = heroType;
            this.produces = produces;
            this.attack = attack;
            // A hero makes `produces` cookies of each goal type for its player and takes `attack`
            // (a negative number) of each from the other player.
            for (int type = 1; type <= 4; type++) {
                skillsOnMyself[type] = produces;
                skillsOnOtherPlayer[type] = attack;
            }
        }

        boolean isBot() {
            return session == null;
        }
    }

    final int id;
    final Seat[] seats = new Seat[3];
    final Board board;
    final int[] goals = new int[5];
    int playerToMove;
    boolean isOver;
    ScheduledFuture<?> turnTask;
    private final HashMap<String, SFSRoomVariable> variables = new HashMap<String, SFSRoomVariable>();

    GameRoom(int id, Seat first, Seat second, int goal, Random random) {
        this.id = id;
        seats[1] = first;
        seats[2] = second;
        board = new Board(random);
        for (int type = 1; type <= 4; type++) {
            goals[type] = goal;
        }
        playerToMove = random.nextInt(2) + 1;
        variables.put("isPlayingWithBot", new SFSRoomVariable("isPlayingWithBot", second.isBot()));
        if (second.isBot()) {
            variables.put("botName", new SFSRoomVariable("botName", second.name));
            variables.put("botWins", new SFSRoomVariable("botWins", second.wins));
            variables.put("botLosses", new SFSRoomVariable("botLosses", second.losses));
            variables.put("botRank", new SFSRoomVariable("botRank", second.rank));
            variables.put("botHeroType", new SFSRoomVariable("botHeroType", second.heroType));
            variables.put("botHeroProduces", new SFSRoomVariable("botHeroProduces", second.produces));
            variables.put("botHeroAttack", new SFSRoomVariable("botHeroAttack", second.attack));
        }
    }

    List<GameServer.Session> people() {
        List<GameServer.Session> people = new ArrayList<GameServer.Session>();
        for (int playerId = 1; playerId <= 2; playerId++) {
            if (!seats[playerId].isBot() && seats[playerId].session.room == this) {
                people.add(seats[playerId].session);
            }
        }
        return people;
    }

    SFSRoom describe(GameServer server) {
        List<User> users = new ArrayList<User>();
        for (GameServer.Session session : people()) {
            users.add(server.describe(session));
        }
        return new SFSRoom(id, "Game " + id, true, users, variables);
    }

    SFSObject startParams() {
        SFSObject params = new SFSObject();
        params.putSFSArray("CS", board.toSFSArray());
        params.putSFSArray("GWC", conditions(goals, 4));
        SFSObject firstConditions = new SFSObject();
        firstConditions.putInt("PID", 1);
        firstConditions.putSFSArray("HC", conditions(seats[1].usageConditions, 6));
        params.putSFSObject("FPHC", firstConditions);
        SFSObject secondConditions = new SFSObject();
        secondConditions.putSFSArray("HC", conditions(seats[2].usageConditions, 6));
        params.putSFSObject("SPHC", secondConditions);
        params.putSFSObject("FPHSM", skills("HSM", seats[1].skillsOnMyself));
        params.putSFSObject("FPHSOP", skills("HSOP", seats[1].skillsOnOtherPlayer));
        params.putSFSObject("SPHSM", skills("HSM", seats[2].skillsOnMyself));
        params.putSFSObject("SPHSOP", skills("HSOP", seats[2].skillsOnOtherPlayer));
        params.putInt("IDCP", playerToMove);
        return params;
    }

    /** Entry i holds the value for type i + 1 under the key "i + 1", as LevelAdapter reads it. */
    private static SFSArray conditions(int[] byType, int types) {
        SFSArray array = new SFSArray();
        for (int type = 1; type <= types; type++) {
            SFSObject entry = new SFSObject();
            entry.putInt("" + type, byType[type]);
            array.addSFSObject(entry);
        }
        return array;
    }

    private static SFSObject skills(String key, int[] byType) {
        SFSObject skills = new SFSObject();
        skills.putSFSArray(key, conditions(byType, 6));
        return skills;
    }

    /**
     * Plays the swap of the player to move and its cascade; returns the move response, or null
     * when the swap is not a valid move.
     */
    SFSObject playMove(SFSObject swap) {
        SFSObject cookieA = swap.getSFSObject("SCA");
        SFSObject cookieB = swap.getSFSObject("SCB");
        int colA = cookieA.getInt("Co"), rowA = cookieA.getInt("Ro"), colB = cookieB.getInt("Co"), rowB = cookieB.getInt("Ro");
        boolean inside = Math.min(Math.min(colA, rowA), Math.min(colB, rowB)) >= 0
                && Math.max(Math.max(colA, rowA), Math.max(colB, rowB)) < Board.SIZE;
        if (!inside || Math.abs(colA - colB) + Math.abs(rowA - rowB) != 1 || !board.swapMakesChain(colA, rowA, colB, rowB)) {
            return null;
        }
        Seat mover = seats[playerToMove];
        Seat other = seats[3 - playerToMove];
        board.swap(colA, rowA, colB, rowB);

        SFSArray waves = new SFSArray();
        List<List<int[]>> chains;
        while (!(chains = board.findChains()).isEmpty()) {
            score(mover, chains);
            board.remove(chains);
            SFSObject wave = new SFSObject();
            wave.putSFSArray("FHC", board.fall());
            wave.putSFSArray("TUC", board.fill());
            boolean useHero = true;
            for (int type = 1; type <= 6; type++) {
                useHero &= mover.heroCounters[type] >= mover.usageConditions[type];
            }
            if (useHero) {
                useSkill(mover, mover.skillsOnMyself);
                useSkill(other, mover.skillsOnOtherPlayer);
                for (int type = 1; type <= 6; type++) {
                    mover.heroCounters[type] -= mover.usageConditions[type];
                }
            }
            SFSObject heroWaveInfo = new SFSObject();
            heroWaveInfo.putInt("HT", mover.heroType);
            heroWaveInfo.putBool("SUH", useHero);
            wave.putSFSObject("HWI", heroWaveInfo);
            waves.addSFSObject(wave);
        }

        isOver = true;
        for (int type = 1; type <= 4; type++) {
            isOver &= mover.counters[type] >= goals[type];
        }
        SFSObject response = new SFSObject();
        response.putInt("PTM", other.playerId);
        response.putSFSArray("MoPa", waves);
        response.putSFSObject("SO", swap);
        response.putSFSArray("FPI", counters(seats[1], seats[1].counters));
        response.putSFSArray("SPI", counters(seats[2], seats[2].counters));
        response.putSFSArray("FPHI", counters(seats[1], seats[1].heroCounters));
        response.putSFSArray("SPHI", counters(seats[2], seats[2].heroCounters));
        response.putBool("IGO", isOver);
        response.putInt("WID", isOver ? mover.playerId : 0);
        if (board.possibleSwaps().isEmpty()) {
            board.generate();
            response.putSFSArray("SCS", board.toSFSArray());
        }
        response.putSFSArray("CCS", board.toSFSArray());
        playerToMove = other.playerId;
        return response;
    }

    /** One per cookie of its type, and for each chain of 4 one and of 5 three more of every type, as Player.calculateScoreForChains counts. */
    private static void score(Seat seat, List<List<int[]>> chains) {
        int combo = 0;
        for (List<int[]> chain : chains) {
            for (int[] cookie : chain) {
                seat.counters[cookie[2]]++;
                seat.heroCounters[cookie[2]]++;
            }
            combo += chain.size() == 4 ? 1 : chain.size() == 5 ? 3 : 0;
        }
        for (int type = 1; type <= 6; type++) {
            seat.counters[type] += combo;
            seat.heroCounters[type] += combo;
        }
    }

    private static void useSkill(Seat seat, int[] skill) {
        for (int type = 1; type <= 6; type++) {
            seat.counters[type] += skill[type];
            seat.heroCounters[type] += skill[type];
        }
    }

    private static SFSArray counters(Seat seat, int[] counters) {
        SFSArray array = new SFSArray();
        array.addInt(seat.playerId);
        for (int type = 1; type <= 6; type++) {
            array.addInt(counters[type]);
        }
        return array;
    }

    /** The bot's move: a random valid swap, sent as a client sends its own. */
    SFSObject randomSwap(Random random) {
        List<int[]> swaps = board.possibleSwaps();
        int[] swap = swaps.get(random.nextInt(swaps.size()));
        SFSObject params = new SFSObject();
        params.putSFSObject("SCA", Board.cookie(swap[0], swap[1], board.cells[swap[0]][swap[1]]));
        params.putSFSObject("SCB", Board.cookie(swap[2], swap[3], board.cells[swap[2]][swap[3]]));
        return params;
    }
}
