/*
 * One GameLink serves one connection at a time: open closes the old one and starts a thread whose
 * run method connects, then reads packets until close clears reader or the stream fails. Writes
 * and close synchronize on the link, so frames never interleave and the streams are not nulled in
 * the middle of a write. A failure while the link is still current goes through lost, which marks
 * the session failed and returns to the board.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * The link between two phones over the Generic Connection Framework: the host listens on
 * socket://:PORT, the joiner opens socket://HOST:PORT. Each packet goes as a two-byte length and
 * its bytes; a reader thread hands each one received to Packet.process.
 */
public final class GameLink implements Runnable {
    private final String host;
    private final String port;
    private ServerSocketConnection server;
    private StreamConnection socket;
    private DataOutputStream out;
    private Thread reader;

    public GameLink(String host, String port) {
        this.host = host;
        this.port = port;
    }

    public boolean isOpen() {
        return reader != null;
    }

    /** Listens (Session.isHost) or connects, on a thread of its own. */
    public synchronized void open() {
        // Clearing reader here makes an earlier reader thread see that it is no longer current, so
        // its failing read exits without calling lost.
        close();
        Session.state = 0;
        Session.messages.removeAllElements();
        Views.overlayVisible = false;
        reader = new Thread(this);
        reader.start();
    }

    public void run() {
        Thread me = Thread.currentThread();
        try {
            if (Session.isHost) {
                server = (ServerSocketConnection) Connector.open("socket://:" + port);
                // Blocks until one joiner connects; only that connection is served.
                socket = server.acceptAndOpen();
            } else {
                socket = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            }
            DataInputStream in = socket.openDataInputStream();
            // out is set under the lock that write and close hold, so a send that races the
            // connect sees either null or a ready stream.
            synchronized (this) {
                out = socket.openDataOutputStream();
            }
            if (Session.isHost) {
                // The joiner has arrived: it gets this phone's board and name.
                reconnect();
                BoardCanvas.midlet.resumeGame();
            }
            // close ends the loop, either by failing the blocked read or at the next check.
            while (reader == me) {
                byte[] data = new byte[in.readUnsignedShort()];
                in.readFully(data);
                Packet.process(data);
            }
        } catch (IOException e) {
            // A failure after close or after a newer open is expected and ignored.
            if (reader == me) {
                lost();
            }
        }
    }

    private void lost() {
        // Waits for a resetGame under way, which would set setupDone again after opening the link.
        synchronized (BoardCanvas.midlet.board) {
            Session.state = 1;
            BoardCanvas.setupDone = false;
        }
        close();
        BoardCanvas.midlet.resumeGame();
    }

    /** Sends the game the host has just started. */
    public void reconnect() {
        send(Packet.create(GameMIDlet.gameMode));
    }

    public void send(byte[] data) {
        try {
            write(data);
        } catch (IOException e) {
            lost();
        }
    }

    /**
     * Unlike send(byte[]), a failure is thrown to the caller and lost is not called.
     */
    public void send(String text) throws IOException {
        write(Packet.of(Packet.TEXT, text));
    }

    private synchronized void write(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("no link");
        }
        // writeShort keeps only the low 16 bits of the length, matching readUnsignedShort on the
        // other side, so a packet must stay below 65536 bytes.
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }

    public synchronized void close() {
        reader = null;
        try {
            if (out != null) {
                out.close();
            }
            if (socket != null) {
                socket.close();
            }
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
        }
        out = null;
        socket = null;
        server = null;
    }
}
