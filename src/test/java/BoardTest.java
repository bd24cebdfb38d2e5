/*
 * Each test starts the MIDlet through the Phone helper, picks a main-menu entry, then drives the
 * board with raw key codes and reads the static game state directly. Because that state is static
 * and shared, each test starts a fresh game from the menu, and a test that changes firstTurn puts
 * it back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Games on one phone, played by key presses through the emulator. */
public class BoardTest {
    private static final int FIRE = 53;

    @Test
    public void twoPlayerGamePlayedToItsEnd() throws Exception {
        GameMIDlet midlet = Phone.start();
        Phone.choose(0);
        Phone.await(() -> Phone.current() == midlet.board);
        assertEquals(0, BoardState.turnState);
        Phone.keep(1, 1, 2, 1, 2, 2);
        // Values read after keep; the score checks below compare against them.
        int v1 = BoardState.pieceFrames[1][1];
        int v2 = BoardState.pieceFrames[2][1];
        int v3 = BoardState.pieceFrames[2][2];

        // Player 1 moves first, so the first pick's value, v1, becomes score1.
        Phone.press(FIRE);
        Phone.await(() -> BoardState.turnState == 1);
        assertEquals(v1, BoardState.score1);
        // Player 2 is on the emptied cell: fire does nothing.
        Phone.press(FIRE);
        assertFalse(BoardState.animating);
        // The later score2 of v2 shows that this moves the cursor to column 2, row 1.
        Phone.step(54);
        Phone.press(FIRE);
        Phone.await(() -> BoardState.turnState == 0);
        assertEquals(v2, BoardState.score2);
        // Likewise, score1 of v1 + v3 places this pick at column 2, row 2.
        Phone.step(56);
        Phone.press(FIRE);
        // Player 2's row is empty now: the game is over.
        Phone.await(() -> BoardState.turnState == 2);
        assertEquals(v1 + v3, BoardState.score1);
        // A tie counts as result 2, as BoardState.update decides.
        assertEquals((v1 + v3 > v2) ? 1 : 2, BoardCanvas.gameResult);

        // Fire after the end starts a new game: the scores are at zero and the taken cell is back
        // in play.
        Phone.press(FIRE);
        assertEquals(0, BoardState.turnState);
        assertEquals(0, BoardState.score1 + BoardState.score2);
        assertEquals(1, BoardState.occupied[2][2]);

        // With the first turn left to chance, new games start with either player.
        GameMIDlet.firstTurn = 2;
        boolean[] starts = new boolean[2];
        // Forty tries make missing one side unlikely: about 2 in a trillion, as 2 × 0.5^40 ≈
        // 1.8e-12.
        for (int i = 0; i < 40; i++) {
            midlet.board.resetGame();
            starts[BoardState.turnState] = true;
        }
        // Restored before the assertion, so a failure cannot leave the shared static changed.
        GameMIDlet.firstTurn = 0;
        assertTrue(starts[0] && starts[1]);
    }

    @Test
    public void computerTakesTheHighestValueOfItsRowOnEasy() throws Exception {
        Phone.start();
        Phone.choose(1);
        // Starts below -9, the lowest value, so even an all-negative row yields its real maximum.
        int best = -100;
        for (int col = 0; col < 8; col++) {
            // Player 1 empties column 1 of row 1 first, so the computer chooses among the other
            // seven cells of that row.
            if (col != 1 && BoardState.values[col][1] > best) {
                best = BoardState.values[col][1];
            }
        }
        Phone.press(FIRE);
        Phone.await(() -> BoardState.turnState == 1);
        Phone.await(() -> BoardState.turnState == 0);
        assertEquals(best, BoardState.score2);
        // The cursor column left by the computer is the cell it emptied.
        assertEquals(0, BoardState.occupied[Cursor.cursorCol][1]);
    }

    @Test
    public void aWinGoesOnToHardAndALossPlaysTheLevelAgain() throws Exception {
        Phone.start();
        Phone.choose(1);
        // Forcing the end state skips play; result 1 is a player-1 win.
        BoardState.turnState = 2;
        BoardCanvas.gameResult = 1;
        // Fire on a win moves to the hard type and a fresh game against Hard.
        Phone.press(FIRE);
        assertEquals(2, BoardCanvas.gameType);
        assertEquals(0, BoardState.turnState);
        assertEquals(Lang.get("hard"), BoardCanvas.player2Name);

        BoardState.turnState = 2;
        BoardCanvas.gameResult = 2;
        BoardState.score1 = 7;
        // A loss replays hard with the scores reset.
        Phone.press(FIRE);
        assertEquals(2, BoardCanvas.gameType);
        assertEquals(0, BoardState.score1);
    }

    @Test
    public void inGameMenuContinuesRestartsAndLeaves() throws Exception {
        GameMIDlet midlet = Phone.start();
        Phone.choose(0);
        Phone.press(FIRE);
        Phone.await(() -> BoardState.turnState == 1);
        int score = BoardState.score1;
        // Key -7 opens the in-game menu, which is view 11 for two players.
        Phone.press(-7);
        Phone.await(() -> Phone.current() == midlet.menu);
        assertEquals(11, Views.currentView);
        // Fire on the first item, Continue, keeps the score and the turn.
        Phone.press(FIRE);
        Phone.await(() -> Phone.current() == midlet.board);
        assertEquals(score, BoardState.score1);
        assertEquals(1, BoardState.turnState);

        Phone.press(-7);
        // One press of 56 reaches New game and two reach Main menu, as the results below show.
        Phone.press(56);
        Phone.press(FIRE);
        Phone.await(() -> Phone.current() == midlet.board);
        assertEquals(0, BoardState.score1);
        assertEquals(1, BoardState.occupied[1][1]);

        Phone.press(-7);
        Phone.press(56);
        Phone.press(56);
        Phone.press(FIRE);
        Phone.await(() -> Phone.current() == midlet.menu);
        assertEquals(GameMenu.MAIN, Views.currentView);
        // Going back to the main menu stops the loop.
        assertTrue(BoardCanvas.finished);
    }

    @Test
    public void pauseStopsTheLoopAndStartOrAKeyResumes() throws Exception {
        GameMIDlet midlet = Phone.start();
        Phone.choose(0);
        Phone.await(() -> Phone.current() == midlet.board);
        MIDletAccess phone = MIDletBridge.getMIDletAccess(midlet);
        // Drives the lifecycle directly, as the platform would on an interruption.
        phone.pauseApp();
        assertTrue(BoardCanvas.finished);
        assertNull(BoardCanvas.gameThread);
        phone.startApp();
        assertFalse(BoardCanvas.finished);
        assertNotNull(BoardCanvas.gameThread);

        phone.pauseApp();
        // A key pressed while paused restarts the loop but is not taken as a pick.
        Phone.press(FIRE);
        assertFalse(BoardCanvas.finished);
        assertNotNull(BoardCanvas.gameThread);
        // The key only resumed the game: no piece was taken.
        assertFalse(BoardState.animating);
        assertEquals(0, BoardState.score1);
    }
}
