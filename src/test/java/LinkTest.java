/*
 * Runs the game's network link against a plain socket acting as the peer phone. It covers the
 * joining role, the hosting role and a port where nothing listens. Every message travels as an
 * unsigned 16-bit length followed by that many bytes, and the first byte is a tag: 10 opens a
 * game, 11 carries a player name, 12 a chat line and 13 a pick. attach must run before send or
 * receive, because those two share the in and out streams it sets. The game reacts to the socket
 * on its own, so every check on its state goes through Phone.await.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The game's own link, against a plain socket that plays the other phone. */
public class LinkTest {
    private DataInputStream in;
    private DataOutputStream out;

    private void attach(Socket peer) throws Exception {
        // The ten-second read timeout makes a receive whose reply never comes fail the test
        // instead of hanging it.
        peer.setSoTimeout(10000);
        in = new DataInputStream(peer.getInputStream());
        out = new DataOutputStream(peer.getOutputStream());
    }

    private void send(byte[] data) throws Exception {
        // receive reads the length back as an unsigned short, so a payload must stay within
        // 0..65535 bytes.
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }

    private byte[] receive() throws Exception {
        // readFully blocks until the whole payload has arrived, so a frame split across TCP
        // segments is still read as one message.
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    /**
     * Builds a tagged text payload of the tag byte followed by UTF-8 bytes; text(11, "Player1")
     * gives 8 bytes starting with 11.
     */
    private static byte[] text(int tag, String text) throws Exception {
        byte[] bytes = text.getBytes("UTF-8");
        byte[] data = new byte[bytes.length + 1];
        data[0] = (byte) tag;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        return data;
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, and the socket is closed on return so
        // that the game can bind or dial it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void joinerTakesTheGamePlaysPicksBothWaysAndTalks() throws Exception {
        GameMIDlet midlet = Phone.start();
        try (ServerSocket server = new ServerSocket(0)) {
            // The connection is set before entry 4 is chosen, so the join dials the test's server.
            midlet.connection = new GameLink("localhost", "" + server.getLocalPort());
            Phone.choose(4);
            Socket peer = server.accept();
            attach(peer);
            assertEquals(9, Views.currentView);

            // The host's game: mode 2, the joiner (turn 1) starts, values 1..9 by cell, name "Host".
            byte[] start = new byte[67 + 4];
            // Start layout: tag, mode, first turn, then 64 cell values with cell i at column i / 8
            // and row i % 8, then the host's name filling the rest, here 4 bytes.
            start[0] = 10;
            start[1] = 2;
            start[2] = 1;
            for (int i = 0; i < 64; i++) {
                start[3 + i] = (byte) (i % 9 + 1);
            }
            System.arraycopy("Host".getBytes("UTF-8"), 0, start, 67, 4);
            send(start);
            // The joiner answers the start with its own name under tag 11.
            assertArrayEquals(text(11, "Player1"), receive());
            Phone.await(() -> Phone.current() == midlet.board);
            assertEquals("Host", BoardCanvas.player1Name);
            // Cell (3, 5) is index 3 * 8 + 5 = 29, which the loop filled with 29 % 9 + 1 = 3.
            assertEquals((3 * 8 + 5) % 9 + 1, BoardState.pieceFrames[3][5]);

            Phone.press(53);
            // The selection key sends a pick under tag 13, with the row as its second byte, and
            // passes the turn.
            assertArrayEquals(new byte[] {13, 1}, receive());
            Phone.await(() -> BoardState.turnState == 0);

            // The host's pick: row 4 of column 1, replayed on the board.
            int value = BoardState.pieceFrames[1][4];
            send(new byte[] {13, 4});
            Phone.await(() -> BoardState.turnState == 1);
            assertEquals(4, Cursor.cursorRow);
            assertEquals(0, BoardState.occupied[1][4]);
            // Replaying the host's pick empties cell (1, 4) and credits that piece's value to
            // score1.
            assertEquals(value, BoardState.score1);

            send(text(12, "Host: hi"));
            Phone.await(() -> Views.overlayVisible);
            assertEquals("Host: hi", Session.messages.lastElement());
            // Key -6 opens the messages screen, which hides the overlay and lists the same line.
            Phone.press(-6);
            Phone.await(() -> Phone.current() instanceof InfoScreen);
            InfoScreen messages = (InfoScreen) Phone.current();
            assertFalse(Views.overlayVisible);
            assertEquals("Host: hi", messages.items.lastElement());
            Phone.press(49);
            Phone.await(() -> Phone.current() instanceof TextBox);
            TextBox box = (TextBox) Phone.current();
            box.setString("hello");
            // The OK command sends the typed line prefixed with the local name and adds it to the
            // list.
            Phone.keys().commandAction(messages.ok, box);
            assertArrayEquals(text(12, "Player1: hello"), receive());
            Phone.await(() -> Phone.current() == messages);
            assertEquals("Player1: hello", messages.items.lastElement());

            // The host leaves mid-game.
            peer.close();
            // Losing the peer sets Session.state to 1 and brings back a board whose setup is not
            // done.
            Phone.await(() -> Session.state == 1);
            assertFalse(BoardCanvas.setupDone);
            Phone.await(() -> Phone.current() == midlet.board);
        }
    }

    @Test
    public void hostSendsItsGameTakesTheJoinersNameAndStartsTheNext() throws Exception {
        GameMIDlet midlet = Phone.start();
        // No listener runs on this port, so the game, as host, binds it itself.
        int port = freePort();
        midlet.connection = new GameLink("localhost", "" + port);
        Phone.choose(3);
        assertEquals(9, Views.currentView);
        Socket peer = null;
        // Dials every 20 ms because connections are refused until the game's listening socket is
        // up.
        while (peer == null) {
            try {
                peer = new Socket("localhost", port);
            } catch (java.io.IOException e) {
                Thread.sleep(20);
            }
        }
        attach(peer);
        byte[] start = receive();
        assertEquals(10, start[0]);
        // The start message carries the host's own turn and board, in the same cell order that the
        // joiner test builds.
        assertEquals(BoardState.turnState, start[2]);
        for (int i = 0; i < 64; i++) {
            assertEquals(BoardState.pieceFrames[i / 8][i % 8], start[3 + i]);
        }
        Phone.await(() -> Phone.current() == midlet.board);
        // The joiner's name stays empty until its tag-11 message arrives.
        assertEquals("", BoardCanvas.player2Name);
        send(text(11, "Bob"));
        Phone.await(() -> "Bob".equals(BoardCanvas.player2Name));

        // After the game the host's key starts the next one on both phones.
        BoardState.turnState = 2;
        BoardCanvas.gameResult = 1;
        Phone.press(53);
        byte[] next = receive();
        assertEquals(10, next[0]);
        // Index 63 is the last cell, column 7, row 7.
        assertEquals(BoardState.pieceFrames[7][7], next[3 + 63]);
        assertTrue(BoardState.turnState != 2);
        // This side closes first, so that the next test's menu is not followed by a lost link.
        midlet.connection.close();
        peer.close();
    }

    @Test
    public void refusedConnectionShowsTheErrorAndMessagesCannotBeSent() throws Exception {
        GameMIDlet midlet = Phone.start();
        // A port from freePort has no listener, so the join is refused.
        midlet.connection = new GameLink("localhost", "" + freePort());
        Phone.choose(4);
        Phone.await(() -> Session.state == 1);
        Phone.await(() -> Phone.current() == midlet.board);
        assertFalse(BoardCanvas.setupDone);

        Phone.press(-6);
        Phone.await(() -> Phone.current() instanceof InfoScreen);
        InfoScreen messages = (InfoScreen) Phone.current();
        Phone.press(49);
        Phone.await(() -> Phone.current() instanceof TextBox);
        // On the dead link, sending puts the localized con_error text into the list instead of a
        // sent line.
        Phone.keys().commandAction(messages.ok, Phone.current());
        Phone.await(() -> Phone.current() == messages);
        assertEquals(Lang.get("con_error"), messages.items.lastElement());
    }
}
