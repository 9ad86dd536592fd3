/*
 * Stand-in for the SmartFoxServer client API, which no registry here serves: a small client that
 * talks over TCP to the host and port in ConfigData (the stand-in game server in stubs/gameserver
 * speaks the same messages: maps written with Java serialization). Events are dispatched on the
 * client's own thread; an exception in one listener is logged and later events still arrive.
 */
package sfs2x.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSBuddyEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.SFSBuddy;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSBuddyManager;
import sfs2x.client.requests.BaseRequest;
import sfs2x.client.util.ConfigData;

public class SmartFox {
    private static final Logger LOG = Logger.getLogger("SmartFox");
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<String, List<IEventListener>>();
    private final SFSBuddyManager buddyManager = new SFSBuddyManager();
    private volatile Socket socket;
    private volatile ObjectOutputStream out;
    private volatile boolean connected;
    private volatile User mySelf;
    private volatile SFSRoom lastJoinedRoom;

    /**
     * The debug argument is ignored in this stub, unlike the SmartFoxServer client, where passing
     * true turns on its debug log messages.
     */
    public SmartFox(boolean debug) {
    }

    public void addEventListener(String eventType, IEventListener listener) {
        listeners.computeIfAbsent(eventType, k -> new CopyOnWriteArrayList<IEventListener>()).add(listener);
    }

    public void removeAllEventListeners() {
        listeners.clear();
    }

    /** Connects in the background; the CONNECTION event tells whether it succeeded. */
    public void connect(final ConfigData config) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                ObjectInputStream in;
                try {
                    s.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT_MS);
                    out = new ObjectOutputStream(s.getOutputStream());
                    out.flush();
                    in = new ObjectInputStream(s.getInputStream());
                } catch (IOException e) {
                    closeQuietly(s);
                    dispatchEvent(SFSEvent.CONNECTION, "success", false, "errorMessage", e.toString());
                    return;
                }
                socket = s;
                connected = true;
                dispatchEvent(SFSEvent.CONNECTION, "success", true);
                readEvents(in);
            }
        }, "SmartFox " + config.getHost() + ":" + config.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private void readEvents(ObjectInputStream in) {
        String reason = "unknown";
        try {
            while (true) {
                HashMap<String, Object> message = (HashMap<String, Object>) in.readObject();
                handleMessage(message);
            }
        } catch (IOException | ClassNotFoundException e) {
            reason = connected ? e.toString() : "manual";
        }
        connected = false;
        closeQuietly(socket);
        dispatchEvent(SFSEvent.CONNECTION_LOST, "reason", reason);
    }

    private void handleMessage(HashMap<String, Object> message) {
        String type = (String) message.get(BaseRequest.TYPE);
        if (type.equals(SFSEvent.LOGIN)) {
            mySelf = (User) message.get("user");
            buddyManager.getBuddyList().clear();
            buddyManager.getBuddyList().addAll((List<SFSBuddy>) message.get("buddies"));
        } else if (type.equals(SFSEvent.ROOM_JOIN)) {
            lastJoinedRoom = (SFSRoom) message.get("room");
            for (User user : lastJoinedRoom.getUserList()) {
                if (user.getName().equals(mySelf.getName())) {
                    mySelf = user;
                }
            }
        } else if (type.equals(SFSBuddyEvent.BUDDY_ADD)) {
            buddyManager.getBuddyList().add((Buddy) message.get("buddy"));
        } else if (type.equals(SFSBuddyEvent.BUDDY_REMOVE)) {
            Buddy removed = (Buddy) message.get("buddy");
            buddyManager.getBuddyList().removeIf(buddy -> buddy.getName().equals(removed.getName()));
        }
        boolean isBuddyEvent = type.equals(SFSBuddyEvent.BUDDY_ADD) || type.equals(SFSBuddyEvent.BUDDY_REMOVE);
        dispatch(isBuddyEvent ? new SFSBuddyEvent(type, message) : new SFSEvent(type, message));
    }

    private void dispatchEvent(String type, Object... keysAndValues) {
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        dispatch(new SFSEvent(type, arguments));
    }

    private void dispatch(BaseEvent event) {
        List<IEventListener> typeListeners = listeners.get(event.getType());
        if (typeListeners == null) {
            return;
        }
        for (IEventListener listener : typeListeners) {
            try {
                listener.dispatch(event);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Listener failed on " + event.getType(), e);
            }
        }
    }

    /** Requests made while not connected are dropped, as nothing can carry them. */
    public void send(BaseRequest request) {
        ObjectOutputStream stream = out;
        if (!connected || stream == null) {
            LOG.info("Not connected, request dropped: " + request.getMessage().get(BaseRequest.TYPE));
            return;
        }
        try {
            synchronized (stream) {
                stream.writeObject(request.getMessage());
                stream.reset();
                stream.flush();
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Send failed", e);
        }
    }

    public void disconnect() {
        connected = false;
        closeQuietly(socket);
    }

    public boolean isConnected() {
        return connected;
    }

    public SFSBuddyManager getBuddyManager() {
        return buddyManager;
    }

    public User getMySelf() {
        return mySelf;
    }

    public SFSRoom getLastJoinedRoom() {
        return lastJoinedRoom;
    }

    private static void closeQuietly(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }
}
