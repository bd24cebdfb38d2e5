/*
 * Launches the game once per test JVM in the headless emulator on a 320x240 device. It gives tests
 * helpers to press keys, choose menu entries, move the board cursor, strip the board and wait for
 * the game to catch up. The MIDlet is cached in midlet, and start returns it to the main menu, so
 * every test begins there whatever the previous test left. Input goes through the emulator's
 * DisplayAccess, and settle and await make tests wait for the game's event handling rather than
 * sleep for fixed times.
 */
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once a test JVM, as the emulator starts it, and waits on what it shows.
 */
public final class Phone {
    static GameMIDlet midlet;

    /**
     * Synchronized so that concurrent callers cannot launch the emulator twice.
     */
    static synchronized GameMIDlet start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "320", "240",
                "--propertiesjad", "game.jad", "GameMIDlet"});
            // Waits for the game to show its menu before reading the current MIDlet.
            await(() -> GameMIDlet.display != null && GameMIDlet.display.getCurrent() instanceof GameMenu);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        midlet.showMainMenu();
        await(() -> current() == midlet.menu);
        return midlet;
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases the key through the emulator, and waits until it is handled. */
    static void press(int key) throws Exception {
        keys().keyPressed(key);
        keys().keyReleased(key);
        settle();
    }

    /** Waits until the events posted so far have been handled. */
    static void settle() throws Exception {
        final boolean[] done = {false};
        // callSerially runs the marker after the events queued before it, so done turns true once
        // those events are handled.
        GameMIDlet.display.callSerially(() -> done[0] = true);
        await(() -> done[0]);
    }

    /** Chooses the main menu's entry at this index, as a player does. */
    static void choose(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            // Each down press moves one entry and the final 53 selects it; choose(3) is three
            // downs followed by the select key.
            press(56);
        }
        press(53);
    }

    /** Holds a direction key on the board until the cursor has moved one cell and settled. */
    static void step(int key) throws Exception {
        final int col = Cursor.cursorCol;
        final int row = Cursor.cursorRow;
        keys().keyPressed(key);
        await(() -> Cursor.cursorCol != col || Cursor.cursorRow != row);
        keys().keyReleased(key);
        await(() -> !Cursor.moving);
    }

    /** Keeps only these cells' pieces on the board: pairs of column and row. */
    static void keep(int... cells) {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                BoardState.cells[col][row] = 0;
                BoardState.occupied[col][row] = 0;
            }
        }
        // Arguments are column, row pairs, so keep(2, 3) leaves a piece only in cell (2, 3).
        for (int i = 0; i < cells.length; i += 2) {
            BoardState.cells[cells[i]][cells[i + 1]] = 1;
            BoardState.occupied[cells[i]][cells[i + 1]] = 1;
        }
    }

    static Displayable current() {
        return GameMIDlet.display.getCurrent();
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Waits up to ten seconds for the check to hold. */
    static void await(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }
}
