/*
 * Checks game rules by calling the board's static methods directly and reading their static state,
 * after Phone.start has brought up the game. Every test starts from a new game with no result and
 * the cursor at column 1, row 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The rules the games rest on, on a board whose loop is stopped. */
public class RulesTest {
    @Before
    public void board() throws Exception {
        Phone.start();
        BoardState.newGame();
        BoardCanvas.gameResult = 0;
        // target is reset to -10 so that any value autoMove sets shows in the assertion.
        Cursor.target = -10;
        Cursor.cursorCol = 1;
        Cursor.cursorRow = 1;
    }

    @Test
    public void gameEndsWhenTheSideToMoveHasNoPieceInItsLine() {
        GameMIDlet.gameMode = 0;
        for (int row = 0; row < 8; row++) {
            // Emptying column 3, the cursor's column, leaves player 1 nothing to take.
            BoardState.occupied[3][row] = 0;
        }
        Cursor.cursorCol = 3;
        // Player 2's row still holds pieces: the game goes on.
        BoardState.turnState = 1;
        BoardState.update();
        assertEquals(1, BoardState.turnState);

        BoardState.turnState = 0;
        BoardState.score1 = 5;
        BoardState.score2 = 3;
        BoardState.update();
        // Turn state 2 ends the game, and 5 against 3 gives player 1 the win, result 1.
        assertEquals(2, BoardState.turnState);
        assertEquals(1, BoardCanvas.gameResult);

        // A tie goes to player 2.
        BoardState.turnState = 0;
        BoardState.score1 = 3;
        BoardState.update();
        assertEquals(2, BoardCanvas.gameResult);
    }

    @Test
    public void eachTurnMovesOnlyAlongItsLine() {
        BoardState.turnState = 0;
        BoardCanvas.pendingAction = -1;
        // On turn 0 only action 2 is queued; actions 1 and 3 leave pendingAction at -1.
        BoardCanvas.queueAction(1);
        BoardCanvas.queueAction(3);
        assertEquals(-1, BoardCanvas.pendingAction);
        BoardCanvas.queueAction(2);
        assertEquals(2, BoardCanvas.pendingAction);

        BoardState.turnState = 1;
        BoardCanvas.pendingAction = -1;
        // On turn 1 only action 3 is accepted; actions 0 and 2 are dropped.
        BoardCanvas.queueAction(0);
        BoardCanvas.queueAction(2);
        assertEquals(-1, BoardCanvas.pendingAction);
        BoardCanvas.queueAction(3);
        assertEquals(3, BoardCanvas.pendingAction);
    }

    @Test
    public void computerTakesTheHighestValueOnEasyAndTheBestDifferenceOnHard() {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                BoardState.values[col][row] = 1;
            }
        }
        BoardState.values[2][1] = 9;
        BoardState.values[3][1] = 4;
        // The player could answer the 9 with another 9 in its column.
        BoardState.values[2][5] = 9;
        BoardCanvas.gameType = 1;
        // Easy takes the 9 in column 2 of row 1, the highest value in the cursor's row.
        Cursor.autoMove();
        assertEquals(2, Cursor.target);

        Cursor.target = -10;
        BoardCanvas.gameType = 2;
        // Hard weighs the reply: the 9 minus the answering 9 nets 0, while the 4 minus the best
        // reply of 1 nets 3, so it takes column 3.
        Cursor.autoMove();
        assertEquals(3, Cursor.target);
    }

    @Test
    public void computerTakesTheLastPieceOfColumnOneOnlyWhenItDoesNotLoseByIt() {
        for (int row = 0; row < 8; row++) {
            BoardState.occupied[1][row] = 0;
        }
        // Column 1 keeps only its row-1 piece, so taking that piece empties the column.
        BoardState.occupied[1][1] = 1;
        for (int col = 0; col < 8; col++) {
            BoardState.values[col][1] = 1;
        }
        BoardState.values[1][1] = 2;
        BoardState.values[2][1] = 9;
        BoardCanvas.gameType = 1;
        BoardState.score1 = 5;
        BoardState.score2 = 4;
        Cursor.autoMove();
        // Taking the 2 brings score2 from 4 to 6, above score1's 5, so it is chosen ahead of the
        // 9.
        assertEquals(1, Cursor.target);

        Cursor.target = -10;
        BoardState.values[1][1] = 10;
        BoardState.score1 = 20;
        // Now 4 + 10 makes 14 against 20, so the last piece is passed over and the 9 in column 2
        // is taken.
        Cursor.autoMove();
        assertEquals(2, Cursor.target);
    }
}
