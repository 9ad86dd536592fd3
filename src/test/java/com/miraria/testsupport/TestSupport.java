/*
 * Static helpers shared by the tests: a Mockito GL20 that lets libGDX create shaders and textures
 * without a device, a server start that retries while the port is busy, a reset of the app's
 * singletons between tests, the initial hero list, reflective field access, polling with a
 * deadline, and a second SmartFox client logged in as another player.
 */
package com.miraria.testsupport;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.GL20;
import com.miraria.com.miraria.com.miraria.playerinfo.GameInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.HeroInfo;
import com.miraria.com.miraria.com.miraria.playerinfo.PlayerInfo;
import com.miraria.com.miraria.communication.CommunicationManager;
import com.miraria.com.miraria.communication.LevelAdapter;
import com.miraria.jollyduels.EnergyManager.EnergyManager;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import sfs2x.client.SmartFox;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.util.ConfigData;

/** Shared by the tests: this machine as the server, and fresh singletons as at an app start. */
public class TestSupport {
    /**
     * Loopback, used both as the server's bind address and as the client's server addresses.
     */
    public static final String HOST = "127.0.0.1";

    /** A GL that compiles every shader and names every texture, for libGDX without a device. */
    public static GL20 mockGL() {
        GL20 gl = mock(GL20.class);
        // Each handle is 1, a nonzero value, because GL reports failure to create an object with
        // 0.
        when(gl.glGenTexture()).thenReturn(1);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Writes 1 (true) into the first slot of the params buffer, argument 2, so every compile
        // and link status reads as success.
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        return gl;
    }

    /** The game server stand-in on this machine; a server stopped just before may still hold the port a moment. */
    public static GameServer startServer(int goal) throws Exception {
        GameServer server = new GameServer(HOST, GameServer.PORT, goal);
        // Up to 51 attempts 100 ms apart, about 5 seconds in all, after which the BindException is
        // rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Drops the app's singletons (closing the old connection) as a new process would start without them. */
    public static void resetSingletons() throws Exception {
        // Reads the field directly; it is null when no manager was ever created, and then nothing
        // is closed.
        CommunicationManager old = (CommunicationManager) staticField(CommunicationManager.class, "instance").get(null);
        if (old != null) {
            old.stopPingTimer();
            old.disconnect();
        }
        for (Class<?> singleton : new Class<?>[] {CommunicationManager.class, LevelAdapter.class, GameInfo.class, PlayerInfo.class, EnergyManager.class}) {
            // The first argument to set is ignored for a static field.
            staticField(singleton, "instance").set(null, null);
        }
    }

    /** The heroes model MainActivity starts with: type 1 chosen, types 1 and 2 owned. */
    public static void initialHeroesModel() {
        HeroInfo.currentHeroesModel = new ArrayList<HeroInfo>();
        for (int type = 1; type <= 15; type++) {
            // Fifteen heroes; type <= 2 is true only for types 1 and 2, type == 1 only for type 1,
            // and every other argument is the same for all.
            HeroInfo.currentHeroesModel.add(new HeroInfo(type <= 2, type == 1, 2, -1, type, 200, "Hero " + type));
        }
    }

    public static Field staticField(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Walks up the class chain until the field is found; when no class declares it,
        // getSuperclass eventually returns null and the next lookup throws NullPointerException.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    public static void waitUntil(String what, BooleanSupplier condition, Runnable eachTurn) throws InterruptedException {
        // The 30-second deadline is fixed once, before the first check.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs before every check, including the first.
            eachTurn.run();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that becomes true at the last
            // turn still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Another player, outside the app: registers with the server and stays connected. */
    public static SmartFox otherPlayer(String name) throws InterruptedException {
        final SmartFox client = new SmartFox(false);
        final CountDownLatch loggedIn = new CountDownLatch(1);
        // Both listeners are registered before connect, so neither event can be missed, and the
        // login goes out only once the connection is up.
        client.addEventListener(SFSEvent.CONNECTION, event -> client.send(new LoginRequest(name, "", "BasicExamples", new SFSObject())));
        client.addEventListener(SFSEvent.LOGIN, event -> loggedIn.countDown());
        ConfigData config = new ConfigData();
        config.setHost(HOST);
        config.setPort(GameServer.PORT);
        client.connect(config);
        // Fails the test if the login event hasn't arrived within 10 seconds.
        if (!loggedIn.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError(name + " could not log in");
        }
        // Returned still connected; the caller owns the client from here.
        return client;
    }
}
