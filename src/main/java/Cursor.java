/*
 * Keeps one shared, all-static cursor for an 8 by 8 board of 24-pixel cells. move() steps the
 * column or row with wrap-around and sets a 24-pixel offset, and each draw() slides the sprite 2
 * pixels back toward its cell until the offset is zero, when the move ends. While a slide runs,
 * moving blocks further moves and BoardCanvas.previousCell holds the cell being left, so draw()
 * repaints both cells. autoMove() picks a target index from BoardState, and repeated
 * stepTowardTarget() calls queue single steps toward it, then click the board. init() must run
 * before draw(), since it loads the sprite and board origin.
 */
import javax.microedition.lcdui.Graphics;

public final class Cursor {
    /**
     * Column and row of the cursor, kept from 0 to 7 by the wrap-around in move().
     */
    public static int cursorCol;
    public static int cursorRow;
    private static int originX;
    private static int originY;
    /**
     * Pixel lag of the sprite behind its cell: 24 or -24 right after a move and 0 at rest, always
     * pointing back toward the cell just left.
     */
    public static int offsetX;
    public static int offsetY;
    public static boolean moving;
    /**
     * -10 means no target; otherwise an index from 0 to 7, compared with cursorRow when turnState
     * is 0 and with cursorCol when it is 1.
     */
    public static int target;
    private static int tick;
    private static int phase;
    protected static Sprite sprite = null;
    
    static {
        offsetX = 0;
        offsetY = 0;
        moving = false;
        target = -10;
    }
    
    public static void init() {
        sprite = AssetLoader.loadSprite(5);
        originX = BoardCanvas.boardOrigin.x;
        // The cursor is drawn one pixel below the board origin, and negative origins are clamped
        // to 0.
        originY = BoardCanvas.boardOrigin.y + 1;
        if (originX < 0) {
            originX = 0;
        }
        if (originY < 0) {
            originY = 0;
        }
        cursorCol = 1;
        cursorRow = 1;
        offsetX   = 0;
        offsetY   = 0;
        moving    = false;
        target    = -10;
        tick      = 0;
        phase     = 23;
    }
    
    public static void move(int dir) {
        BoardCanvas.inputCount++;
        // While BoardCanvas.inputCount, raised on each call, is between 6 and 24, every direction
        // is dropped.
        if (BoardCanvas.inputCount > 5 && BoardCanvas.inputCount < 25) {
            return;
        }
        if (moving) {
            return;
        }
        // The cell being left is recorded before the step so draw() can repaint it during the
        // slide.
        BoardCanvas.previousCell.x = cursorCol;
        BoardCanvas.previousCell.y = cursorRow;
        if (!BoardCanvas.keyHeld) {
            BoardCanvas.pendingAction = -1;
            return;
        }
        // Direction 0 is up, 1 right, 2 down, 3 left, and indexes wrap, so left from column 0
        // lands on column 7. The offset has the opposite sign of the step so the sprite first
        // appears on the old cell, e.g. up from row 3 gives row 2 and offsetY 24, drawn at 2*24+24
        // = 72 = 3*24.
        switch (dir) {
            case 0:
                if (--cursorRow < 0) {
                    cursorRow += 8;
                }
                offsetY = 24;
                break;
            case 1:
                if (++cursorCol >= 8) {
                    cursorCol -= 8;
                }
                offsetX = -24;
                break;
            case 2:
                if (++cursorRow >= 8) {
                    cursorRow -= 8;
                }
                offsetY = -24;
                break;
            case 3:
                if (--cursorCol < 0) {
                    cursorCol += 8;
                }
                offsetX = 24;
                break;
        }
        // Cleared by drawHighlight once the offsets reach zero, which takes 12 draws at 2 pixels
        // each.
        moving = true;
    }
    
    public static void draw(Graphics graphics) {
        // A non-negative previousCell.x marks a move being shown; both the cell left and the
        // current cell are repainted so the sliding sprite leaves no trail.
        if (BoardCanvas.previousCell.x >= 0) {
            drawHighlight(graphics);
            BoardCanvas.drawCell(graphics, cursorCol, cursorRow);
        }
        drawCursor(graphics);
    }
    
    private static void drawHighlight(Graphics graphics) {
        BoardCanvas.drawCell(graphics, BoardCanvas.previousCell.x, BoardCanvas.previousCell.y);
        // The move ends only once both offsets are zero; previousCell is reset to -10 so later
        // draws skip the repaint.
        if (offsetX == 0 && offsetY == 0) {
            moving = false;
            BoardCanvas.previousCell.x = -10;
            BoardCanvas.previousCell.y = -10;
        }
    }
    
    public static synchronized void autoMove() {
        // -- If we are already moving towards a diferent target then dont do anything
        if (target >= 0) {
            return;
        }
        int targetValue = -100;
        int leftColumns = 0;
        int leftRows = 0;
        // occupied is indexed [column][row] with 1 for an occupied cell; leftColumns counts
        // occupied cells in column 1 and leftRows those in the cursor's row.
        for (int x = 0; x <= 7; x++) {
            leftColumns += BoardState.occupied[1][x];
            leftRows += BoardState.occupied[x][cursorRow];
        }
        // -- Take index 1 at once when it is the only occupied cell there and its value reaches the limit
        if (leftColumns == 1 && BoardState.occupied[1][cursorRow] == 1
                && BoardState.score2 + BoardState.values[1][cursorRow] >= BoardState.score1) {
            setTarget(1);
            return;
        }
        // Each candidate that beats the best so far calls setTarget, so the final target is the
        // first index holding the best score. Column 1 is passed over while it holds its last
        // occupied cell and the row still has others.
        switch (BoardCanvas.gameType) {
            // Highest value in the cursor's row
            case 1:
                if (target < 0) {
                    for (int i = 0; i <= 7; i++) {
                        if (BoardState.occupied[i][cursorRow] == 1 && (BoardState.values[i][cursorRow] > targetValue)
                        && !(i == 1 && leftColumns == 1 && leftRows > 1)) {
                            targetValue = BoardState.values[i][cursorRow];
                            setTarget(i);
                        }
                    }
                }
                break;
                // Highest value minus the best other value left in that line
            case 2:
                if (target < 0) {
                    for (int i = 0; i <= 7; i++) {
                        // The score is the cell's value less the best other value in its column,
                        // e.g. 5 with a best other of 3 gives 2; a column with no other occupied
                        // cell gives value + 100, since maxScoreExcept returns -100.
                        if (BoardState.occupied[i][cursorRow] == 1
                                && (BoardState.values[i][cursorRow] - maxScoreExcept(i, cursorRow) > targetValue)
                                && !(i == 1 && leftColumns == 1 && leftRows > 1)) {
                            targetValue = BoardState.values[i][cursorRow] - maxScoreExcept(i, cursorRow);
                            setTarget(i);
                        }
                    }
                }
                break;
        }
    }
    
    /**
     * Scans column col for the highest value in an occupied cell other than row, returning -100
     * when there is none.
     */
    private static int maxScoreExcept(int col, int row) {
        int currentMax = -100;
        for (int y = 0; y <= 7; y++) {
            if (BoardState.occupied[col][y] == 1 && (BoardState.values[col][y] > currentMax)
            && (y != row)) {
                currentMax = BoardState.values[col][y];
            }
        }
        return currentMax;
    }
    
    private static void animate() {
        // Each offset moves 2 pixels toward zero and is clamped so it cannot overshoot.
        if (offsetX > 0) {
            offsetX -= 2;
            if (offsetX < 0) {
                offsetX = 0;
            }
        }
        if (offsetX < 0) {
            offsetX += 2;
            if (offsetX > 0) {
                offsetX = 0;
            }
        }
        if (offsetY > 0) {
            offsetY -= 2;
            if (offsetY < 0) {
                offsetY = 0;
            }
        }
        if (offsetY < 0) {
            offsetY += 2;
            if (offsetY > 0) {
                offsetY = 0;
            }
        }
        if (tick == 1) {
            phase++;
            tick = 0;
        }
        tick++;
        if (phase > 23) {
            phase -= 24;
        }
    }
    
    public static void setTarget(int target) {
        // BoardCanvas.gameResult is set to 4 on every call, including each improvement found
        // during autoMove's search.
        BoardCanvas.gameResult = 4;
        Cursor.target = target;
    }
    
    /**
     * One call queues at most one step, along rows when turnState is 0 and along columns when it
     * is 1, without using wrap-around, so row 0 to row 6 takes six downward steps. When the index
     * matches the target, the board is clicked instead.
     */
    public static void stepTowardTarget() {
        if (target == -10) {
            return;
        }
        switch (BoardState.turnState) {
            case 0:
                if (cursorRow < target) {
                    // move() drops a direction while keyHeld is false, so it is set before each
                    // queued step.
                    BoardCanvas.keyHeld = true;
                    BoardCanvas.queueAction(2);
                }
                if (cursorRow > target) {
                    BoardCanvas.keyHeld = true;
                    BoardCanvas.queueAction(0);
                }
                if (cursorRow == target) {
                    BoardCanvas.handleBoardClick();
                    return;
                }
                break;
            case 1:
                if (cursorCol < target) {
                    BoardCanvas.keyHeld = true;
                    BoardCanvas.queueAction(1);
                }
                if (cursorCol > target) {
                    BoardCanvas.keyHeld = true;
                    BoardCanvas.queueAction(3);
                }
                if (cursorCol == target) {
                    BoardCanvas.handleBoardClick();
                }
                break;
        }
    }
    
    private static void drawCursor(Graphics graphics) {
        // Clipped to the board square so a sprite crossing an edge is cut off. After a wrap-around
        // move a second copy slides in from the far side, e.g. right from column 7 to 0 gives
        // offsetX -24, drawing the copy at 8*24-24 = 168 past originX, on column 7, while the main
        // copy starts at -24, hidden by the clip.
        graphics.setClip(originX, originY, BoardCanvas.boardSize, BoardCanvas.boardSize);
        if (cursorCol == 0 && offsetX < 0) {
            sprite.draw(graphics, (cursorCol + 8) * 24 + originX + offsetX, cursorRow * 24 + originY + offsetY);
        }
        if (cursorCol == 7 && offsetX > 0) {
            sprite.draw(graphics, (cursorCol - 8) * 24 + originX + offsetX, cursorRow * 24 + originY + offsetY);
        }
        if (cursorRow == 0 && offsetY < 0) {
            sprite.draw(graphics, cursorCol * 24 + originX + offsetX, (cursorRow + 8) * 24 + originY + offsetY);
        }
        if (cursorRow == 7 && offsetY > 0) {
            sprite.draw(graphics, cursorCol * 24 + originX + offsetX, (cursorRow - 8) * 24 + originY + offsetY);
        }
        graphics.setClip(originX, originY, BoardCanvas.boardSize, BoardCanvas.boardSize);
        sprite.draw(graphics, cursorCol * 24 + originX + offsetX, cursorRow * 24 + originY + offsetY);
        // animate() runs once per draw, so the slide speed follows the frame rate.
        animate();
    }
}
