/*
 * Runs whole network games with the MIDlet's client over loopback sockets: starting single player
 * from menu keys, hosting with a second player, joining a server that then stops, disconnecting,
 * class swaps in a slot, a refused third player, idle timeouts on both sides, and delta snapshots.
 * A watcher thread started in start() records each new value of clientStatus, so assertInOrder can
 * check the order of statuses. handServer, tick and joinMidlet give a server that advances only
 * when the test ticks it. peer and read act as a second phone, decoding the server's records
 * through NetClient's private readers and answering with READY and INPUT.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fallen.FallenMidlet;

/* Single-player, hosting, joining and disconnecting over real sockets on 127.0.0.1, with the MIDlet in MicroEmulator.
   One JVM holds one phone's display, so a second player is a raw connection (see peer()). */
public class NetworkGameTest {
    /**
     * Filled by the watcher thread, which adds a value only when it differs from the last one
     * recorded, so a status that lasts several polls appears once.
     */
    private final Vector statuses = new Vector(); // each value FallenMidlet.clientStatus takes, in order
    /**
     * volatile so the watcher thread sees the false that disconnect() writes, and its loop ends.
     */
    private volatile boolean watching = true;

    @Before
    public void start() throws Exception {
        MidletHarness.start();
        GameConfig.serverIp = 0x7F000001;
        // Class, computer class, skill and map are reset to their first choices so menu-driven
        // steps start from known values; 0x7F000001 is 127.0.0.1.
        GameConfig.playerClass = GameConfig.botClass = GameConfig.botSkill = GameConfig.mapIndex = 0;
        Thread watcher = new Thread(() -> {
            while (watching) {
                String s = FallenMidlet.clientStatus;
                if (s != null && (statuses.isEmpty() || !s.equals(statuses.lastElement()))) statuses.addElement(s);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                }
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    @After
    public void disconnect() throws Exception {
        // Sent after every test even when no game runs; the wait for world.failed to clear is not
        // asserted.
        watching = false;
        command("DISCONNECT");
        MidletHarness.waitFor(() -> !FallenMidlet.world.failed, 5000);
    }

    @Test
    public void singlePlayerGameFromTheMenu() throws Exception {
        assertTrue(MidletHarness.waitFor(() -> menu() == 0, 2000));
        Thread.sleep(200); // a menu takes keys after one poll without a key
        int[] keys = { -5, -2, -5, -2, -5, -5, -2, -5, -2, -5 }; // menu 1; computer: spy; skill: hard; map 2; start
        for (int i = 0; i < keys.length; i++) MidletHarness.press(keys[i]);
        assertTrue(running());
        assertInOrder("spawning\nserver", "connected");
        assertFalse(FallenMidlet.menu.visible);
        assertEquals("server address\n" + GameConfig.serverAddress, FallenMidlet.serverStatus);
        assertTrue(GameConfig.serverAddress.startsWith("127.0.0.1:"));
        // mapIndex was reset to 0 and the keys step the map once, so the level is 1.
        assertEquals(1, FallenMidlet.server.levelId);
        Creature[] units = FallenMidlet.server.gameLoop.units;
        // Slot 0 holds the computer player, a spy at the skill chosen with two steps (mode 2).
        // Slot 1 is the MIDlet's own grunt, whose PeerLink must complete its handshake.
        assertTrue(units[0] instanceof Spy && ((ComputerPlayer) units[0].messageSink).mode == 2);
        assertTrue(units[1] instanceof Grunt && MidletHarness.waitFor(() -> ((PeerLink) units[1].messageSink).handshaken, 1000));
        // On the client, entity 0 mirrors the computer player and the active entity is the
        // player's own grunt. The spy must move more than 5 units in x plus z within 3 s, which
        // shows that snapshots keep arriving.
        Creature computer = (Creature) FallenMidlet.world.frameGenerator.entities.elementAt(0);
        assertTrue(computer instanceof Spy && FallenMidlet.world.frameGenerator.getActive() instanceof Grunt);
        float x = computer.transform.position.components[0], z = computer.transform.position.components[2];
        assertTrue(MidletHarness.waitFor(() -> Math.abs(computer.transform.position.components[0] - x)
                + Math.abs(computer.transform.position.components[2] - z) > 5, 3000));
    }

    @Test
    public void hostedGameIsJoinedAndBothSeeEachOtherMove() throws Exception {
        GameConfig.serverPort = freePort();
        command("STARTSERVER");
        assertTrue(running());
        assertEquals("server address\n127.0.0.1:" + GameConfig.serverPort, FallenMidlet.serverStatus);
        // STARTSERVER adds no computer player, so slot 1 stays free for the joining peer.
        assertNull(FallenMidlet.server.gameLoop.units[1]); // no computer player
        NetClient second = peer();
        // Up to 100 reads of 100 ms each, until the peer's players vector holds both players.
        for (int i = 0; i < 100 && second.players.size() < 2; i++) read(second, 0);
        Vector hostView = FallenMidlet.world.frameGenerator.entities;
        assertTrue(MidletHarness.waitFor(() -> hostView.size() == 2 && hostView.elementAt(1) != null, 3000));
        float z = ((Creature) hostView.elementAt(1)).transform.position.components[2];
        for (int i = 0; i < 20; i++) read(second, 2); // the second player walks forward for 2 s
        assertTrue(Math.abs(((Creature) hostView.elementAt(1)).transform.position.components[2] - z) > 20);
        // drag and bounce carry x and z, as the delta test checks, so bounce tracks the host's
        // forward movement.
        EntityState hostSeen = (EntityState) second.players.elementAt(0);
        z = hostSeen.bounce;
        MidletHarness.press(GameConfig.keyUpCode); // the host walks forward
        for (int i = 0; i < 10; i++) read(second, 0);
        assertTrue(Math.abs(hostSeen.bounce - z) > 5);
    }

    @Test
    public void joinedGameReportsTheErrorWhenItsServerGoesAway() throws Exception {
        GameConfig.singlePlayer = false;
        GameConfig.serverPort = freePort();
        GameThread host = new GameThread(); // the server STARTSERVER starts, on another phone
        host.start();
        // Waits up to 2 s for the thread to create its game loop, then 100 ms more before joining.
        for (int i = 0; i < 100 && host.gameLoop == null; i++) Thread.sleep(20);
        Thread.sleep(100);
        command("JOINSERVER");
        assertTrue(running());
        assertInOrder("connecting", "connected");
        assertTrue(host.gameLoop.units[0].messageSink instanceof PeerLink);
        host.requestStop();
        assertTrue(MidletHarness.waitFor(() -> "disconnected".equals(FallenMidlet.clientStatus) && !FallenMidlet.world.running, 5000));
        // Which message appears depends on whether a socket read or frame generation fails first
        // once the server stops.
        assertTrue(statuses.toString(), statuses.contains("error\nnetwork io\nfailed") || statuses.contains("error\ncould not\ngenerate\nframe"));
    }

    @Test
    public void disconnectStopsTheServerAndReturnsToMenuZero() throws Exception {
        command("STARTSINGLEGAME");
        assertTrue(running());
        GameThread server = FallenMidlet.server;
        int port = Integer.parseInt(GameConfig.serverAddress.substring(10));
        MidletHarness.press(GameConfig.keyMenuCode); // the menu toggle shows the status page; its first item is DISCONNECT
        MidletHarness.press(-5);
        assertTrue(MidletHarness.waitFor(() -> "disconnected".equals(FallenMidlet.clientStatus) && menu() == 0, 5000));
        assertTrue(server.finished);
        assertEquals("server terminated", FallenMidlet.serverStatus);
        assertNull(FallenMidlet.world.client);
        assertTrue(FallenMidlet.menu.visible);
        try {
            // A connection must be refused once the server has stopped; if it succeeds, the
            // assertTrue(false) fails the test.
            new Socket("127.0.0.1", port).close();
            assertTrue("the server still listens", false);
        } catch (java.io.IOException refused) {
        }
    }

    @Test
    public void aSlotTakenByAPlayerOfAnotherClassGetsThatClassesCreature() throws Exception {
        command("STARTSINGLEGAME"); // the computer player in slot 0 is a grunt
        assertTrue(running());
        EntitySync sync = FallenMidlet.world.frameGenerator;
        EntityState state = new EntityState();
        // Kind 2 is the hwguy class. Holding sync.lock keeps the client's frame code from changing
        // entities between the two checks.
        state.kind = 2;
        Method apply = EntitySync.class.getDeclaredMethod("applyEntityState", EntityState.class, int.class);
        apply.setAccessible(true);
        synchronized (sync.lock) {
            assertTrue(sync.entities.elementAt(0) instanceof Grunt);
            apply.invoke(sync, state, 0);
            assertTrue(sync.entities.elementAt(0) instanceof HwGuy);
        }
    }

    @Test
    public void aThirdPlayerIsRefused() throws Exception {
        command("STARTSINGLEGAME"); // the computer player and this player fill both places
        assertTrue(running());
        NetClient third = peer();
        // read returns false once the refused connection fails, which ends the loop; otherwise it
        // stops after 50 reads.
        for (int i = 0; i < 50 && read(third, 0); i++);
        assertTrue(third.socket == null || third.socket.isClosed());
        assertTrue(third.players.isEmpty());
        // links holds connections that have not taken a slot (see the mute connection below), so
        // an empty vector means the third connection was dropped.
        assertEquals(0, FallenMidlet.server.gameLoop.links.size());
        assertTrue(FallenMidlet.server.gameLoop.units[0] != null && FallenMidlet.server.gameLoop.units[1] != null);
        assertTrue(FallenMidlet.world.running);
    }

    @Test
    public void theServerDropsSilentPeers() throws Exception {
        // Three peers: the MIDlet in slot 0, handshaken; unready in slot 1, having sent JOIN but
        // never READY; and mute, which stays in links because it never sends JOIN. Backdating each
        // by 20001 ms, just past 20 s, drops slot 0 and the mute link on the next tick but keeps
        // slot 1. Another 40000 ms brings it to 60001 ms, and then it is dropped too.
        GameThread server = handServer();
        joinMidlet(server);
        NetClient unready = peer(); // sends JOIN, never READY
        for (int i = 0; i < 20 && server.gameLoop.units[1] == null; i++) tick(server);
        ConnectThread mute = new ConnectThread(GameConfig.serverAddress); // never sends JOIN
        for (int i = 0; i < 20 && server.gameLoop.links.isEmpty(); i++) tick(server);
        PeerLink playing = (PeerLink) server.gameLoop.units[0].messageSink;
        PeerLink waiting = (PeerLink) server.gameLoop.units[1].messageSink;
        silence(playing, 20001);
        silence(waiting, 20001);
        silence((PeerLink) server.gameLoop.links.elementAt(0), 20001);
        tick(server);
        assertNull(server.gameLoop.units[0]);
        assertTrue(playing.link.isClosed());
        assertTrue(server.gameLoop.units[1] != null); // not handshaken: 60 s
        assertTrue(server.gameLoop.links.isEmpty());
        Thread.sleep(100);
        assertTrue(mute.getConnection().isClosed());
        silence(waiting, 40000);
        tick(server);
        assertNull(server.gameLoop.units[1]);
        Thread.sleep(100);
        assertTrue(unready.socket.isClosed());
        server.gameLoop.stop();
    }

    @Test
    public void theClientGivesUpOnASilentServer() throws Exception {
        GameThread server = handServer();
        joinMidlet(server);
        // no more ticks: frames go on for 1 s without a snapshot, then stop; after about 10 s more the client gives up
        EntitySync frames = FallenMidlet.world.frameGenerator;
        assertEquals(0, frames.advance(0, 100));
        // Each advance covers 100 ms, so a count between 81 and 105 puts the give-up between about
        // 8 and 10.6 s of frame time; a return of 2 marks it.
        int count = 1;
        while (frames.advance(0, 100) != 2) count++;
        assertTrue("" + count, count > 80 && count < 106);
        assertTrue(MidletHarness.waitFor(() -> "disconnected".equals(FallenMidlet.clientStatus), 3000));
        assertTrue(statuses.toString(), statuses.contains("error\ncould not\ngenerate\nframe"));
        server.gameLoop.stop();
    }

    @Test
    public void aSnapshotDeltaCarriesOnlyTheChangedFields() throws Exception {
        GameThread server = handServer();
        joinMidlet(server);
        Creature unit = server.gameLoop.units[0];
        EntityState seen = (EntityState) FallenMidlet.world.client.players.elementAt(0);
        // The delta's fields land in seen as follows: health in index, energy in level, x in drag
        // and z in bounce. Waiting for index to read 42 shows the delta has arrived.
        seen.count = -7; // a field the delta does not carry keeps the client's value
        unit.health = 42;
        unit.transform.position.components[0] += 10;
        server.gameLoop.broadcastState();
        assertTrue(MidletHarness.waitFor(() -> seen.index == 42, 2000));
        assertEquals(unit.energy, seen.level);
        assertEquals(-7, seen.count);
        assertEquals(unit.transform.position.components[0], seen.drag, 0f);
        assertEquals(unit.transform.position.components[2], seen.bounce, 0f);
        server.gameLoop.stop();
    }

    private void assertInOrder(String first, String second) throws Exception {
        // the game runs right after its status is set; the watcher polls each millisecond
        MidletHarness.waitFor(() -> statuses.contains("initialized\nand running"), 1000);
        // A status that never appeared gives -1, so any missing or misordered status fails the
        // check.
        int a = statuses.indexOf(first), b = statuses.indexOf(second), c = statuses.indexOf("initialized\nand running");
        assertTrue(statuses.toString(), a >= 0 && a < b && b < c);
    }

    private static int menu() throws Exception {
        return ((Integer) MidletHarness.get(FallenMidlet.menu, "currentMenu")).intValue();
    }

    /**
     * Finds the first MenuItem with the command name in any menu; toggleEditing runs that command
     * without key presses. It does nothing if no item matches.
     */
    private static void command(String name) throws Exception {
        Vector menus = (Vector) MidletHarness.get(FallenMidlet.menu, "menus");
        for (int m = 0; m < menus.size(); m++) {
            Vector items = ((ItemSelector) menus.elementAt(m)).items;
            for (int i = 0; i < items.size(); i++) {
                if (items.elementAt(i) instanceof MenuItem && name.equals(MidletHarness.get(items.elementAt(i), "commandName"))) {
                    ((MenuItem) items.elementAt(i)).toggleEditing();
                    return;
                }
            }
        }
    }

    private static int freePort() throws Exception {
        // Binds port 0 on loopback so the system picks a free port, then closes the socket and
        // returns that number for the next server.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    private static boolean running() throws Exception {
        // Needs both a running world and the client's own active entity, which exists only after
        // the first snapshot.
        return MidletHarness.waitFor(() -> FallenMidlet.world.running && FallenMidlet.world.frameGenerator.getActive() != null, 10000);
    }

    /* a server as STARTSERVER sets it up, whose ticks the test runs */
    private static GameThread handServer() throws Exception {
        GameConfig.singlePlayer = false;
        GameConfig.serverPort = freePort();
        GameThread server = new GameThread();
        assertTrue(server.initialize());
        return server;
    }

    /* one tick of GameThread.run */
    private static void tick(GameThread server) throws Exception {
        // The order follows GameThread.run: units, rules, physics, then broadcasting state. The 40
        // ms sleep gives the MIDlet's client threads time to take in the broadcast.
        server.gameLoop.update(100);
        server.session.rules.tick(100);
        server.session.physics.tickAll(100);
        server.gameLoop.broadcastState();
        Thread.sleep(40);
    }

    /* the MIDlet joins the server with JOINSERVER, loads the map and is handshaken */
    private static void joinMidlet(GameThread server) throws Exception {
        command("JOINSERVER");
        // Ticks until the MIDlet runs the game and its link in slot 0 is handshaken, up to 200
        // ticks. One more tick then sends a snapshot after the handshake.
        for (int i = 0; i < 200 && !(FallenMidlet.world.running && server.gameLoop.units[0] != null
                && ((PeerLink) server.gameLoop.units[0].messageSink).handshaken); i++) {
            tick(server);
        }
        tick(server);
        assertTrue(FallenMidlet.world.running);
    }

    /* A second player on a raw connection, as another phone would be: NetClient's own tryConnect sends JOIN, its
       writers send READY and INPUT, and its record readers fill its players vector. It loads no map (the scene
       belongs to the MIDlet's client), so the map-bound part of an event record fails and is passed over. */
    private static NetClient peer() throws Exception {
        // Built with no scene; tryConnect is retried every 20 ms, up to 100 times, until
        // connected.
        NetClient peer = new NetClient(null);
        for (int i = 0; i < 100 && !peer.connected; i++) {
            peer.tryConnect();
            Thread.sleep(20);
        }
        return peer;
    }

    /**
     * serverTick comes from type 3 records and stamps each INPUT. frame counts the INPUTs sent;
     * both are static, so they carry over between peers and tests.
     */
    private static int serverTick, frame;
    /**
     * Indexed by record type; types 3, 4 and 7 are handled inline in read.
     */
    private static final String[] READERS = { null, "readEntityUpdate", "readPlayerUpdate", null, null, "readEntityDelta",
        "readPlayerDelta", null, null, "readEffectUpdate", "readEffectDelta", "readCameraUpdate" };

    /* waits 100 ms, then reads what the server sent: READY answers the world snapshot, an INPUT with keys each
       snapshot; false when the connection failed */
    private static boolean read(NetClient peer, int keys) throws Exception {
        Thread.sleep(100);
        try {
            byte[] packet;
            // Drains every packet already queued, each of which may hold several records.
            while ((packet = peer.socket.read()) != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
                while (in.available() != 0) {
                    int type = in.readByte();
                    if (type == 3) {
                        serverTick = in.readInt();
                    } else if (type == 7) {
                        // The 6 bytes after type 7 are passed over. outBuffer is reset so the
                        // write sends only the READY just built.
                        in.skip(6);
                        peer.outBuffer.reset();
                        peer.sendReady();
                        peer.socket.write(peer.outBuffer.toByteArray());
                    } else if (type == 4) {
                        // Each type 4 record answers one snapshot with an INPUT that carries the
                        // test's keys and a 100 ms step.
                        peer.sendKeyState(serverTick, ++frame, keys, 100);
                    } else {
                        boolean entity = type == 1 || type == 5;
                        // Entity readers take a Particle first, and null is passed for it.
                        Method reader = entity ? NetClient.class.getDeclaredMethod(READERS[type], Particle.class, DataInputStream.class)
                                : NetClient.class.getDeclaredMethod(READERS[type], DataInputStream.class);
                        reader.setAccessible(true);
                        try {
                            reader.invoke(peer, entity ? new Object[] { null, in } : new Object[] { in });
                        } catch (InvocationTargetException e) {
                            // Type 11, the camera update, needs the map this peer never loaded, so
                            // its failure is passed over. Any other failure reaches the outer
                            // catch, and read returns false.
                            if (type != 11) throw e;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void silence(PeerLink link, long ms) throws Exception {
        Field last = PeerLink.class.getDeclaredField("lastActivity");
        last.setAccessible(true);
        // Moves lastActivity back by ms, so the server's next tick sees the link as idle that long
        // without the test waiting.
        last.setLong(link, last.getLong(link) - ms);
    }
}
