/**
 * Scores a pick, and keeps the pick received from the other phone until it has been replayed.
 */
public final class MoveHandler {
    // The row (turn 0) or column (turn 1) that the other phone picked; -1 when none waits.
    public static int remotePick = -1;

    /** Adds the picked piece's value to the score of the side to move. */
    public static void onPick() {
        // Reads the value before clearMove zeroes it, so this must run before that cell is
        // cleared; a negative value lowers the score.
        int value = BoardState.pieceFrames[Cursor.cursorCol][Cursor.cursorRow];
        if (BoardState.turnState == 0) {
            BoardState.score1 += value;
        } else {
            BoardState.score2 += value;
        }
    }

    /** Drops the received pick once the board has replayed it. */
    public static void onLocalMove() {
        // Resetting to -1 stops BoardState.update from replaying the same pick.
        remotePick = -1;
    }
}
