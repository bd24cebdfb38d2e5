/*
 * Builds and parses the payloads that GameLink frames. process runs on the link's reader thread
 * and writes straight into the board's static arrays and names. A START packet is laid out as byte
 * 0 the tag, byte 1 the mode, byte 2 the turn, bytes 3 to 66 the values, and byte 67 onward the
 * UTF-8 name.
 */
import java.io.UnsupportedEncodingException;

/**
 * The packets between two phones. The first byte is the tag: START (mode, first turn, the 64
 * piece values by column, then the host's name), NAME (a name), TEXT (a message row) and PICK (the
 * row or column picked).
 */
public final class Packet {
    public static final byte START = 10;
    public static final byte NAME = 11;
    public static final byte TEXT = 12;
    public static final byte PICK = 13;

    /** The packet that starts a game of this mode on the joiner: the host's board and name. */
    public static byte[] create(int mode) {
        byte[] name = of(START, BoardCanvas.player1Name);
        // 66 fixed bytes plus the name: of() returns tag and name together, so a 5-byte name gives
        // name.length 6, data 72 bytes long and the name at 67 to 71.
        byte[] data = new byte[name.length + 66];
        data[0] = START;
        data[1] = (byte) mode;
        data[2] = (byte) BoardState.turnState;
        for (int i = 0; i < 64; i++) {
            // Index i holds column i / 8 and row i % 8; e.g. i = 10 is column 1, row 2. Values of
            // -9 to 9 fit a signed byte.
            data[3 + i] = (byte) BoardState.pieceFrames[i / 8][i % 8];
        }
        System.arraycopy(name, 1, data, 67, name.length - 1);
        return data;
    }

    /** A packet of this tag carrying a text. */
    public static byte[] of(byte tag, String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            byte[] data = new byte[bytes.length + 1];
            data[0] = tag;
            System.arraycopy(bytes, 0, data, 1, bytes.length);
            return data;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static void process(byte[] data) {
        switch (data[0]) {
            case START:
                // Reset first, then overwritten, so both phones hold the host's pieces.
                BoardCanvas.midlet.board.resetGame();
                for (int i = 0; i < 64; i++) {
                    int value = data[3 + i];
                    BoardState.pieceFrames[i / 8][i % 8] = value;
                    // A zero value marks a taken cell, which arrives empty and out of play.
                    BoardState.cells[i / 8][i % 8] = (value != 0) ? 1 : 0;
                    BoardState.occupied[i / 8][i % 8] = (value != 0) ? 1 : 0;
                }
                // The sent turn replaces whatever resetGame chose, so both phones agree on who
                // moves.
                BoardState.turnState = data[2];
                GameMIDlet.setPlayer1Name(text(data, 67));
                // The joiner answers with its own name, which fills the host's empty slot.
                BoardCanvas.midlet.connection.send(of(NAME, BoardCanvas.player2Name));
                BoardCanvas.midlet.resumeGame();
                break;
            case NAME:
                // The name fills the first slot that is still empty; when both slots are set it is
                // dropped.
                if (BoardCanvas.player1Name == "") {
                    GameMIDlet.setPlayer1Name(text(data, 1));
                } else if (BoardCanvas.player2Name == "") {
                    GameMIDlet.setPlayer2Name(text(data, 1));
                }
                break;
            case TEXT:
                String row = text(data, 1);
                Session.messages.addElement(row);
                Views.overlayVisible = true;
                InfoScreen.addMessage(row);
                break;
            case PICK:
                // Stored as a signed byte, so only 0 to 127 count as a pick; update ignores
                // negatives.
                MoveHandler.remotePick = data[1];
                break;
        }
    }

    private static String text(byte[] data, int offset) {
        try {
            return new String(data, offset, data.length - offset, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
