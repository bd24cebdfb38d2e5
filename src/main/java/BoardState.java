/*
 * The board lives in static arrays that other classes read and write directly. newGame fills it.
 * endTurn and clearMove take a pick out in two steps around its removal animation and share
 * takenCol and takenRow, so clearMove always acts on the latest endTurn. update runs each frame to
 * end the game or to move for the side not at the keys.
 */
import com.mobileap.utils.MathUtils;

/**
 * The board and its rules, shared by BoardCanvas, Cursor and MoveHandler. Arrays are indexed
 * [column][row].
 */
public final class BoardState {
    // 1 holds a piece, -12..-1 counts its removal animation up to 0, and 0 is empty.
    public static int[][] cells = new int[8][8];
    // Each piece's value; its sign and size choose the sprite frame. The computer reads it as
    // values: both names hold the same array.
    public static int[][] pieceFrames = new int[8][8];
    /**
     * Aliased, not copied: a write through either name, such as the one Packet makes, shows in
     * both.
     */
    public static int[][] values = pieceFrames;
    // 1 while a piece is still in play.
    public static int[][] occupied = new int[8][8];
    // 0 and 1 are the side to move; 2 is game over.
    public static int turnState;
    public static int score1;
    public static int score2;
    public static boolean animating;
    private static int takenCol;
    private static int takenRow;

    public static void newGame() {
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                cells[col][row] = 1;
                occupied[col][row] = 1;
                // Both ends of MathUtils.random are included, so values lie in -9..-1 or 1..9 and
                // are never 0; e.g. draws 4 and 1 give -4.
                pieceFrames[col][row] = MathUtils.random(1, 9) * (MathUtils.random(0, 1) == 0 ? 1 : -1);
            }
        }
        animating = false;
        // Forgets a pick received during the previous game.
        MoveHandler.remotePick = -1;
    }

    /** Takes the picked piece out of play; cells still counts its removal animation. */
    public static void endTurn() {
        takenCol = Cursor.cursorCol;
        takenRow = Cursor.cursorRow;
        occupied[takenCol][takenRow] = 0;
    }

    /** Called when the removal animation ends: clears the taken cell's value. */
    public static void clearMove() {
        pieceFrames[takenCol][takenRow] = 0;
    }

    /**
     * Called every frame. Ends the game when the side to move has no piece left in its line
     * (turn 0: the cursor's column; turn 1: its row), else lets the side that is not at the keys
     * move: the computer in mode 1, the other phone's received pick in modes 2 and 3.
     */
    public static void update() {
        if (animating || turnState == 2) {
            return;
        }
        int left = 0;
        for (int i = 0; i < 8; i++) {
            // Sums occupancy along the line the mover must pick from; e.g. turn 0 with cursor
            // column 3 adds occupied[3][0] through occupied[3][7].
            left += (turnState == 0) ? occupied[Cursor.cursorCol][i] : occupied[i][Cursor.cursorRow];
        }
        if (left == 0) {
            turnState = 2;
            // A tie goes to result 2.
            BoardCanvas.gameResult = (score1 > score2) ? 1 : 2;
            BoardCanvas.boardChanged = true;
            return;
        }
        switch (GameMIDlet.gameMode) {
            case 1:
                if (turnState == 1) {
                    Cursor.autoMove();
                    Cursor.stepTowardTarget();
                }
                break;
            case 2:
            case 3:
                // Types 9 and 11 host, so the host replays received picks on turn 1 and the joiner
                // on turn 0, each only while remotePick is not -1.
                boolean host = (BoardCanvas.gameType == 9) || (BoardCanvas.gameType == 11);
                if ((turnState == 1) == host && MoveHandler.remotePick >= 0) {
                    Cursor.setTarget(MoveHandler.remotePick);
                    Cursor.stepTowardTarget();
                }
                break;
        }
    }
}
