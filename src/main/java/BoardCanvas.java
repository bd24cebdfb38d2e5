/*
 * Runs an 8x8 board game screen. A loop thread advances BoardState, menu scrolling and the cursor
 * every 20 ms frame, then repaints. Key handlers turn presses into queued cursor directions, cell
 * picks and screen switches. Nearly all state is static and shared with GameMIDlet, BoardState,
 * Cursor, MoveHandler and Session, so flags such as boardChanged, needsRedraw and needsFullRedraw
 * decide which layers the next paint redraws. A pick makes a cell negative, and drawCell counts it
 * back to zero over later frames before handing the turn to the other side.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardCanvas extends Canvas implements Runnable {
    /**
     * Set by stopLoop. While it is true, paint draws nothing, the loop skips updates, and the next
     * ordinary key press calls midlet.resumeGame instead of being handled.
     */
    public static boolean finished;
    public static boolean busy;
    /**
     * When true, paint redraws the score strip once and clears the flag; it is set at startup,
     * after a pick and when a removal finishes.
     */
    public static boolean boardChanged;
    /**
     * When true, paint redraws the whole board through drawScreen, which clears the flag.
     */
    public static boolean needsRedraw;
    public static boolean keyHeld;
    public static int inputCount;
    /**
     * While true, the loop calls Cursor.move(pendingAction) every frame.
     */
    public static boolean movePending;
    /**
     * Makes paint clear the screen and redraw everything; set when the canvas is shown, when the
     * loop starts and when a key press stops menu scrolling.
     */
    public static boolean needsFullRedraw;
    /**
     * While either scroll flag is set, the loop scrolls midlet.menu one step per frame; any key
     * press on the shown canvas clears both.
     */
    public static boolean scrollingUp;
    public static boolean scrollingDown;
    public static boolean setupDone;
    /**
     * 1 and 2 name the winner (player1 or player2; in gameMode 1 a win or a loss), 3 survives
     * resetGame while waiting for the opponent, and 4 makes keyPressed ignore every key except
     * '*'.
     */
    public static int gameResult;
    public static int screenWidth;
    public static int screenHeight;

    static {
        // Both redraw flags start true, so the first paint draws the board and the score strip;
        // the screen size is fixed at 320x240.
        boardChanged = true;
        needsRedraw = true;
        setupDone = false;
        screenWidth = 320;
        screenHeight = 240;
    }

    /**
     * The loop in run keeps going only while this field holds its own thread, so replacing or
     * nulling it ends that loop after the current frame.
     */
    protected static Thread gameThread;
    public static GameMIDlet midlet = null;

    /**
     * Screen that keyPressed switches back to when another one is current: this canvas after
     * construction, midlet.menu after openMenu or after a game over in gameType 10.
     */
    private static Displayable returnDisplay = null;
    public static RenderFlags nameFont = AssetLoader.loadFont(0);
    public static RenderFlags softkeyFont = AssetLoader.loadFont(0);

    public static int gameType;
    public static int animTick;
    public static int pendingAction;
    /**
     * Top-left pixel of the board; the frame of cell (col, row) starts at (x + 24*col, y + 1 +
     * 24*row).
     */
    public static Point boardOrigin;
    public static Point previousCell;
    /**
     * A negative x means no cell. paint redraws this cell every frame, which is what advances its
     * removal animation.
     */
    public static Point highlightCell;
    /**
     * 8 cells at a 24 px pitch plus the 2 px closing border gives 194 px; message boxes are
     * centered on this height.
     */
    public static int boardSize;
    /**
     * A side whose name is the literal "" counts as not yet joined; paint, drawScreen, onFireKey
     * and captureScreen compare it by reference with the literal that resetGame assigns.
     */
    public static String player1Name;
    public static String player2Name;
    /**
     * Created by the first captureScreen and reused by every later snapshot.
     */
    private static Image offscreenBuffer = null;
    protected static Sprite pieceSprite = null;
    protected static Sprite boardSprite = null;
    protected static Sprite iconSprite = null;
    protected static Sprite bottomBarSprite = null;
    public static boolean initialized = true;

    /**
     * The fields are static, so a new canvas overwrites the shared midlet and gameType for every
     * other user. initState reloads the sprites and the board geometry, and this canvas becomes
     * the screen that keyPressed returns to.
     */
    public BoardCanvas(GameMIDlet midlet, int gameType) {
        this.midlet = midlet;
        this.gameType = gameType;
        initState();
        setReturnDisplay(this);
        setFullScreenMode(true);
    }

    /**
     * Places the board at origin (63, 23) with size 194; the -10 points mean there is no previous
     * or highlighted cell.
     */
    public static void initState() {
        pieceSprite = AssetLoader.loadSprite(0);
        boardSprite = AssetLoader.loadSprite(7);
        iconSprite = AssetLoader.loadSprite(6);
        bottomBarSprite = AssetLoader
                .loadSprite(8);
        boardSize = 194;
        needsFullRedraw = true;
        boardOrigin = new Point();
        boardOrigin.x = 63;
        boardOrigin.y = 23;
        previousCell = new Point();
        previousCell.x = -10;
        previousCell.y = -10;
        highlightCell = new Point();
        highlightCell.x = -10;
        highlightCell.y = -10;
    }

    /**
     * Every return to the screen forces a full clear and redraw on the next paint.
     */
    protected final void showNotify() {
        needsFullRedraw = true;
        keyHeld = false;
    }

    /**
     * Fixed-rate loop: each frame updates state under the canvas lock, repaints synchronously,
     * then waits out the rest of a 20 ms budget. For example, an 8 ms frame waits 12 ms, while a
     * frame of 20 ms or more only yields. An InterruptedException ends the loop silently.
     */
    public final void run() {
        Thread myThread = Thread.currentThread();
        try {
            while (gameThread == myThread) {
                long startTime = System.currentTimeMillis();
                // paint and keyPressed lock the same object, so these updates never interleave
                // with drawing or key handling.
                synchronized (this) {
                    if (this.isShown() && !finished) {
                        BoardState.update();
                        if (scrollingUp)
                            midlet.menu.scrollUp();
                        if (scrollingDown)
                            midlet.menu.scrollDown();
                        if (movePending)
                            Cursor.move(pendingAction);
                    }
                }
                repaint();
                // Blocks until paint has run, so the sleep below also accounts for drawing time.
                serviceRepaints();
                long sleepTime = 20L - (System.currentTimeMillis() - startTime);
                if (sleepTime > 0L)
                    synchronized (this) {
                        // wait releases the canvas lock, so key events can run while the loop
                        // sleeps.
                        wait(sleepTime);
                        continue;
                    }
                Thread.yield();
            }
        } catch (InterruptedException iex) {
        }
    }

    /**
     * Draws in layers: an optional full clear, the board, the score strip, the soft-key bar, the
     * highlighted cell and the cursor. Then comes at most one message box, or else the overlay
     * icon.
     */
    public final synchronized void paint(Graphics g) {
        if (finished)
            return;
        if (needsFullRedraw) {
            clearScreen(g);
            needsFullRedraw = false;
            needsRedraw = true;
        }
        if (needsRedraw)
            drawScreen(g, true);
        if (boardChanged) {
            drawHud(g);
            boardChanged = false;
        }
        drawSoftkeys(g);
        if (highlightCell.x >= 0)
            drawCell(g, highlightCell.x, highlightCell.y);
        g.setClip(0, 0, screenWidth, screenHeight);
        // The cursor is hidden only in gameMode 3 while player2Name is still "", meaning no
        // opponent has joined.
        if ((GameMIDlet.gameMode != 3) || (player2Name != ""))
            Cursor.draw(g);
        // Modes 2 and 3 check the connection first; with no error they fall through to the mode 0
        // check, which shows the winner once turnState is 2.
        switch (GameMIDlet.gameMode) {
            case 2:
            case 3:
                if (Session.state == 1) {
                    drawMessage(g, Lang.get("con_error"));
                    g.drawLine(-1, -1, -1, -1);
                    return;
                }
            case 0:
                if (BoardState.turnState == 2) {
                    drawResult(g);
                    g.drawLine(-1, -1, -1, -1);
                    return;
                }
                break;
            // Mode 1 shows a win message for gameResult 1 and a lose plus try-again pair for 2;
            // any other result goes on to the overlay.
            case 1:
                if (BoardState.turnState == 2)
                    switch (gameResult) {
                        case 1:
                            drawMessage(g, Lang.get("you_win"));
                            g.drawLine(-1, -1, -1, -1);
                            return;
                        case 2:
                            drawDualMessage(g, Lang.get("loose"),
                                    Lang.get("try_again"));
                            g.drawLine(-1, -1, -1, -1);
                            return;
                    }
                break;
        }
        // Cursor.draw leaves the clip on the board; the icon sits on the bottom bar.
        g.setClip(0, 0, screenWidth, screenHeight);
        // The overlay icon is drawn at (179, 227) only when no message box returned early.
        drawOverlay(g, 179, 227);
        g.drawLine(-1, -1, -1, -1);
    }

    /**
     * Checks run in a fixed order: the '*' debug view, the gameResult 4 lock, the animation lock,
     * game-over navigation, stopping the menu scroll, resuming a finished game, and only then
     * regular keys. A key consumed by an earlier step does nothing else.
     */
    protected final synchronized void keyPressed(int key) {
        // '*' shows the internal state for debugging
        if (key == KEY_STAR) {

            // Built on its own thread, so keyPressed returns without waiting for the info screen.
            Thread th = new Thread() {
                @Override
                public void run() {
                    new InfoScreen(GameMIDlet.display, new StringBuffer().append("GS = ")
                            .append(BoardState.turnState).append("\n")
                            .append("GM = ").append(GameMIDlet.gameMode).append("\n")
                            .append("DF = ").append(BoardCanvas.gameType)
                            .append("\n").append("SS = ").append(Session.state)
                            .append("\n").append("US = ")
                            .append(BoardCanvas.gameResult).append("\n")
                            .append("OC = ").append(BoardCanvas.setupDone)
                            .append("\n").append("\n").toString(), false);
                }
            };
            th.start();
            return;
        }
        if (gameResult == 4)
            return;
        inputCount = 0;
        keyHeld = true;

        // Keys are ignored while a picked cell is animating, although keyHeld has already been
        // set.
        if (BoardState.animating)
            return;

        // turnState 2 means the game is over, and any key then leaves or restarts. In modes 0 and
        // 2 after setup, gameType 9 restarts and reconnects, 10 waits for the opponent from the
        // menu, and other types just restart. Without setup the key goes to the main menu.
        if (BoardState.turnState == 2) {
            switch (GameMIDlet.gameMode) {
                case 0:
                case 2:
                    if (setupDone) {
                        switch (gameType) {
                            case 9:
                                resetGame();
                                midlet.connection.reconnect();
                                break;
                            case 10:
                                gameResult = 3;
                                midlet.menu.showMessage(Lang
                                        .get("wait_opp"), 9);
                                setReturnDisplay(midlet.menu);
                                break;
                            default:
                                resetGame();
                                break;
                        }
                        GameMIDlet.display
                                .setCurrent(returnDisplay);
                        return;
                    }
                    midlet.showMainMenu();
                    return;
                case 3:
                    midlet.showMainMenu();
                    return;
                case 1:
                    switch (gameResult) {
                        case 1:
                            midlet.nextLevel();
                            return;
                        case 2:
                            resetGame();
                            return;
                    }
                    return;
            }
            return;
        }

        // A key press during menu auto-scroll only stops the scroll and forces a redraw.
        if ((isShown()) && ((scrollingUp) || (scrollingDown))) {
            needsFullRedraw = true;
            scrollingUp = false;
            scrollingDown = false;
            return;
        }

        if (finished) {
            midlet.resumeGame();
            return;
        }
        // Direction codes are 0 up, 1 right, 2 down and 3 left. Vertical moves work only on turn 0
        // and never for gameType 10 or 12. Horizontal moves work only on turn 1 and only for
        // gameType 0, 10 or 12, so gameType 1 on turn 1 ignores both LEFT and RIGHT.
        switch (key) {
            case -6:
                quitGame();
                break;
            case -7:
                openMenu();
                break;
            case -5:
            case KEY_NUM5:
                onFireKey();
                break;
            case KEY_NUM2:
                if ((BoardState.turnState != 0) || (gameType == 10)
                        || (gameType == 12))
                    break;
                queueAction(0);
                keyHeld = true;
                break;
            case KEY_NUM8:
                if ((BoardState.turnState != 0) || (gameType == 10)
                        || (gameType == 12))
                    break;
                queueAction(2);
                keyHeld = true;
                break;
            case KEY_NUM4:
                if ((BoardState.turnState != 1)
                        || ((gameType != 0) && (gameType != 10) && (gameType != 12)))
                    break;
                queueAction(3);
                keyHeld = true;
                break;
            case KEY_NUM6:
                if ((BoardState.turnState != 1)
                        || ((gameType != 0) && (gameType != 10) && (gameType != 12)))
                    break;
                queueAction(1);
                keyHeld = true;
                break;
            default:
                // Keys without a digit mapping go through getGameAction under the same rules; an
                // IllegalArgumentException for an unknown key code is swallowed.
                try {
                    int action = getGameAction(key);

                    switch (action) {
                        case DOWN:
                            if ((BoardState.turnState != 0)
                                    || (gameType == 10)
                                    || (gameType == 12))
                                break;
                            queueAction(2);
                            keyHeld = true;
                            break;
                        case UP:
                            if ((BoardState.turnState != 0)
                                    || (gameType == 10)
                                    || (gameType == 12))
                                break;
                            queueAction(0);
                            keyHeld = true;
                            break;
                        case RIGHT:
                            if ((BoardState.turnState != 1)
                                    || ((gameType != 0) && (gameType != 10) && (gameType != 12)))
                                break;
                            queueAction(1);
                            keyHeld = true;
                            break;
                        case LEFT:
                            if ((BoardState.turnState != 1)
                                    || ((gameType != 0) && (gameType != 10) && (gameType != 12)))
                                break;
                            queueAction(3);
                            keyHeld = true;
                    }
                } catch (IllegalArgumentException e) {
                }
        }
        // After any key that reaches this point, the stored return screen is brought back if
        // another screen is current.
        if (GameMIDlet.display.getCurrent() != returnDisplay)
            GameMIDlet.display.setCurrent(returnDisplay);
    }

    protected final void keyReleased(int key) {
        keyHeld = false;
        // -1 means no direction is pending. movePending is left set.
        pendingAction = -1;
    }

    protected final void pointerReleased(int x, int y) {
    }

    /**
     * Picks the cell under the cursor, but only when the cursor has stopped sliding (both offsets
     * 0), no removal is animating and the cell holds 1; any other cell value does nothing.
     */
    public static synchronized void handleBoardClick() {
        if ((Cursor.offsetX != 0) || (Cursor.offsetY != 0)
                || (BoardState.animating))
            return;

        if (BoardState.cells[Cursor.cursorCol][Cursor.cursorRow] == 1) {
            BoardState.animating = true;
            keyHeld = false;
            // -12 starts the removal countdown in drawCell: each step adds 1 and shrinks the
            // visible clip by 2 px, so 12 steps empty the cell.
            BoardState.cells[Cursor.cursorCol][Cursor.cursorRow] = -12;
            MoveHandler.onPick();
            Cursor.target = -10;
            highlightCell.x = Cursor.cursorCol;
            highlightCell.y = Cursor.cursorRow;

            // In network modes a pick is sent to the peer as two bytes (13, then the row on turn 0
            // or the column on turn 1) only for gameType 9 or 11 on turn 0 and 10 or 12 on turn 1;
            // otherwise MoveHandler.onLocalMove handles it.
            if ((GameMIDlet.gameMode == 2) || (GameMIDlet.gameMode == 3))
                switch (BoardState.turnState) {
                    case 0:
                        if ((gameType == 9) || (gameType == 11)) {
                            byte[] packet = new byte[2];
                            packet[0] = 13;
                            packet[1] = ((byte) Cursor.cursorRow);
                            midlet.connection.send(packet);
                        } else {
                            MoveHandler.onLocalMove();
                        }
                        break;
                    case 1:
                        if ((gameType == 10) || (gameType == 12)) {
                            byte[] packet = new byte[2];
                            packet[0] = 13;
                            packet[1] = ((byte) Cursor.cursorCol);
                            midlet.connection.send(packet);
                        } else {
                            MoveHandler.onLocalMove();
                        }
                        break;
                }
            // turnState itself is swapped later, in drawCell, when the countdown reaches 0.
            BoardState.endTurn();
            boardChanged = true;
        }
    }

    /**
     * Assigning a new thread to gameThread makes any earlier loop stop at its next check.
     */
    public final synchronized void startLoop() {
        gameThread = new Thread(this);
        needsFullRedraw = true;
        gameThread.start();
    }

    /**
     * Nulling gameThread ends run after its current frame, and finished makes paint draw nothing;
     * needsRedraw ensures a full board redraw once resetGame clears finished.
     */
    public static synchronized void stopLoop() {
        if ((!finished) || (gameThread != null))
            gameThread = null;
        finished = true;
        needsRedraw = true;
    }

    public static void queueAction(int direction) {
        // Turn 0 accepts only directions 0 and 2, turn 1 only 1 and 3, and turn 2 accepts any.
        // Once set, the run loop calls Cursor.move every frame while movePending is true.
        switch (BoardState.turnState) {
            case 0:
                if ((direction == 3) || (direction == 1))
                    return;
                break;
            case 1:
                if ((direction == 0) || (direction == 2)) {
                    return;
                }
                break;
            case 2:
        }
        movePending = true;
        pendingAction = direction;
    }

    /**
     * Clears the screen and redraws the score strip, then draws either all 64 cells or, in
     * gameMode 3 with no opponent, the wait message when showWaitMsg is true; captureScreen passes
     * false.
     */
    private void drawScreen(Graphics g, boolean showWaitMsg) {
        clearScreen(g);
        drawHud(g);
        if (((GameMIDlet.gameMode == 3) && (player2Name == ""))) {
            if (showWaitMsg)
                drawDualMessage(g, Lang.get("wait_opp"),
                        "");
        } else {
            for (int col = 0; col < 8; col++)
                for (int row = 0; row < 8; row++)
                    drawCell(g, col, row);
        }
        needsRedraw = false;
    }

    /**
     * Resets the cursor, board, scores and input flags, and clears gameResult unless it is 3.
     * firstTurn 2 draws the first turn from MathUtils.random(0, 1); any other value is used
     * directly. Names are set by gameType and then passed to GameMIDlet.
     */
    public final synchronized void resetGame() {
        Cursor.init();
        BoardState.newGame();
        initialized = true;
        if (gameResult != 3)
            gameResult = 0;
        if (GameMIDlet.gameMode != 3) {
            midlet.prepareGame();
            setupDone = true;
        }
        finished = false;
        busy = false;
        keyHeld = false;
        scrollingUp = false;
        // With movePending set and pendingAction -1, the loop calls Cursor.move(-1) every frame
        // until a direction is queued.
        movePending = true;
        pendingAction = -1;
        BoardState.score2 = 0;
        BoardState.score1 = 0;
        if (GameMIDlet.firstTurn == 2) {
            BoardState.turnState = com.mobileap.utils.MathUtils.random(0, 1);
        } else {
            BoardState.turnState = GameMIDlet.firstTurn;
        }
        player1Name = GameMIDlet.playerName;
        // gameTypes 0, 1 and 2 name the second side player2, easy or hard. 9 and 11 leave player2
        // as "", and 10 and 12 leave player1 as "". 11 and 12 use the peer's name and force turn
        // 0. 8 blanks both names, processes a packet built from gameMode and starts the menu
        // scrolling down.
        switch (gameType) {
            case 0:
                player2Name = Lang.get("player2");
                break;
            case 1:
                player2Name = Lang.get("easy");
                break;
            case 2:
                player2Name = Lang.get("hard");
                break;
            case 9:
                player2Name = "";
                break;
            case 10:
                player1Name = "";
                player2Name = GameMIDlet.playerName;
                break;
            case 11:
                player1Name = Session.peerName;
                player2Name = "";
                BoardState.turnState = 0;
                break;
            case 12:
                player1Name = "";
                player2Name = Session.peerName;
                BoardState.turnState = 0;
                break;
            case 8:
                player1Name = "";
                player2Name = "";
                Packet.process(Packet.create(GameMIDlet.gameMode));
                scrollingDown = true;
        }
        GameMIDlet.setPlayer1Name(player1Name);
        GameMIDlet.setPlayer2Name(player2Name);
    }

    private static void clearScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the score strip: a black band above the board, the board sprite, the turn icon at x 0
     * on turn 0 or x 160 on turn 1, and each side's "tag name:score", such as "+P:3". gameType 12
     * tags player1 and gameType 11 tags player2, with "+" on the host and "-" otherwise.
     */
    private static void drawHud(Graphics g) {
        String roleTag1 = "";
        String roleTag2 = "";
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, boardOrigin.y);
        g.setColor(0xFFFFFF);
        boardSprite.draw(g, 0, 0);
        if (BoardState.turnState == 0) {
            iconSprite.setSequence(0);
            iconSprite.draw(g, 0, 5);
        }

        if (gameType == 12) {
            if (Session.isHost) {
                roleTag1 = "+";
            } else {
                roleTag1 = "-";
            }
        }
        String p1Info = new StringBuffer().append(roleTag1).append(player1Name)
                .append(":").append(BoardState.score1).toString();

        // Each label sits at x 24 (player1) or x 170 (player2), plus MathUtils.center of its width
        // within 127.
        if (nameFont != null)
            nameFont.drawText(g, 24 + com.mobileap.utils.MathUtils.center(
                    nameFont.stringWidth(p1Info), 127), 5, p1Info);
        if (BoardState.turnState == 1) {
            iconSprite.setSequence(1);
            iconSprite.draw(g, 160, 5);
        }

        if (gameType == 11) {
            if (Session.isHost) {
                roleTag2 = "+";
            } else {
                roleTag2 = "-";
            }
        }

        String p2Info = new StringBuffer().append(roleTag2).append(player2Name)
                .append(":").append(BoardState.score2).toString();

        if (nameFont != null) {
            nameFont.drawText(g, 170 + com.mobileap.utils.MathUtils.center(
                    nameFont.stringWidth(p2Info), 127), 5, p2Info);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the bottom bar at y 220, with the "msgs" label on the left and "menu" on the right.
     */
    private static void drawSoftkeys(Graphics g) {
        bottomBarSprite.draw(g, 0, 220);
        if (softkeyFont != null)
            softkeyFont.drawText(g, 18 + com.mobileap.utils.MathUtils.center(
                    softkeyFont.stringWidth(Lang.get("msgs")), 145), 225,
                    Lang.get("msgs"));
        if (softkeyFont != null) {
            softkeyFont.drawText(g, 211 + com.mobileap.utils.MathUtils.center(
                    softkeyFont.stringWidth(Lang.get("menu")), 91), 225,
                    Lang.get("menu"));
        }
    }

    /**
     * Two-line box on the board: frame sequence 3 sits above the board's middle and sequence 5
     * below it, with topText just above the middle and bottomText just below.
     */
    public static void drawDualMessage(Graphics g, String topText, String bottomText) {
        MenuCanvas.frameSprite.setSequence(3);
        MenuCanvas.frameSprite.draw(g, 60, boardOrigin.y
                + com.mobileap.utils.MathUtils.center(boardSize, 0) - MenuCanvas.frameSprite.height);
        MenuCanvas.frameSprite.setSequence(5);
        MenuCanvas.frameSprite.draw(g, 60,
                boardOrigin.y + com.mobileap.utils.MathUtils.centerEnd(boardSize, 0));
        if (softkeyFont != null)
            softkeyFont.drawText(g, com.mobileap.utils.MathUtils.center(screenWidth, softkeyFont.stringWidth(topText)),
                    boardOrigin.y + com.mobileap.utils.MathUtils.center(boardSize, 0)
                    - softkeyFont.stringHeight(topText), topText);
        if (softkeyFont != null) {
            softkeyFont.drawText(g, com.mobileap.utils.MathUtils.center(screenWidth, softkeyFont.stringWidth(bottomText)),
                    boardOrigin.y + com.mobileap.utils.MathUtils.centerEnd(boardSize, 0),
                    bottomText);
        }
    }

    /**
     * One-line box using frame sequence 2, with the frame and the text each centered on the board
     * height.
     */
    private static void drawMessage(Graphics g, String msg) {
        MenuCanvas.frameSprite.setSequence(2);
        MenuCanvas.frameSprite.draw(g, 60, boardOrigin.y
                + com.mobileap.utils.MathUtils.center(boardSize, MenuCanvas.frameSprite.height));
        if (softkeyFont != null)
            softkeyFont.drawText(g, com.mobileap.utils.MathUtils.center(screenWidth, softkeyFont.stringWidth(msg)),
                    boardOrigin.y + com.mobileap.utils.MathUtils.center(boardSize, softkeyFont.stringHeight(msg)), msg);
    }

    /**
     * Shows the winner's name over the "win" text for gameResult 1 or 2; any other result draws
     * nothing.
     */
    private static void drawResult(Graphics g) {
        String winnerName = null;
        switch (gameResult) {
            case 1:
                winnerName = player1Name;
                break;
            case 2:
                winnerName = player2Name;
        }
        if (winnerName == null) {
            return;
        }
        drawDualMessage(g, winnerName, Lang.get("win"));
    }

    public static void drawOverlay(Graphics g, int x, int y) {
        if ((Views.overlay != null) && (Views.overlayVisible))
            Views.overlay.draw(g, x, y);
    }

    /**
     * Draws a 26x26 light frame 2 px thick, a black 22x22 interior, and the piece when the cell is
     * non-zero. For col 3, row 2, the frame starts at (135, 72) and the piece at (137, 74).
     */
    public static void drawCell(Graphics g, int col, int row) {
        g.setColor(0xF0F0F0);
        g.fillRect(boardOrigin.x + col * 24,
                boardOrigin.y + 1 + row * 24, 26, 2);
        g.fillRect(boardOrigin.x + col * 24,
                boardOrigin.y + 1 + 24 + row * 24, 26, 2);
        g.fillRect(boardOrigin.x + col * 24,
                boardOrigin.y + 1 + row * 24, 2, 26);
        g.fillRect(boardOrigin.x + 24 + col * 24,
                boardOrigin.y + 1 + row * 24, 2, 26);
        g.setColor(0);
        g.fillRect(boardOrigin.x + 2 + col * 24,
                boardOrigin.y + 3 + row * 24, 22, 22);
        // negative cell values count up to zero while the piece is being removed
        if (BoardState.cells[col][row] < 0) {
            // The clip is a band centered on the cell's middle, whose height is -2*value-1: -12
            // gives 23 px starting at the cell's top, and -1 gives 1 px.
            g.setClip(boardOrigin.x + 1 + col * 24,
                    boardOrigin.y + 2 + row * 24 + 12 + BoardState.cells[col][row],
                    24, BoardState.cells[col][row] * -2 - 1);
            // animTick is shared by all cells. The first step comes on the 6th call and each later
            // step every 5 calls, so removing a cell takes about 61 highlighted-cell draws,
            // roughly 1.2 s at 20 ms frames.
            if (animTick == 5) {
                BoardState.cells[col][row] += 1;
                animTick = 0;
            }
            animTick += 1;
            // Reaching 0 ends the pick: it clears the highlight and the animation lock, swaps
            // turns 0 and 1 (2 stays), resets gameResult and requests a score strip redraw.
            if (BoardState.cells[col][row] == 0) {
                highlightCell.x = -10;
                highlightCell.y = -10;
                BoardState.animating = false;
                BoardState.clearMove();
                switch (BoardState.turnState) {
                    case 0:
                        BoardState.turnState = 1;
                        break;
                    case 1:
                        BoardState.turnState = 0;
                        break;
                }
                gameResult = 0;
                boardChanged = true;
            }
        }
        if (BoardState.cells[col][row] == 0) {
            return;
        }
        // The sign of pieceFrames picks the sequence (negative gives 1, positive gives 0), and its
        // magnitude minus one picks the frame, so -3 draws frame 2 of sequence 1.
        if (BoardState.pieceFrames[col][row] < 0) {
            pieceSprite.setSequence(1);
        }
        if (BoardState.pieceFrames[col][row] > 0) {
            pieceSprite.setSequence(0);
        }
        pieceSprite.setFrame(Math.abs(BoardState.pieceFrames[col][row]) - 1);
        pieceSprite.draw(g, boardOrigin.x + 2 + col * 24,
                boardOrigin.y + 3 + row * 24);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Fire picks only on the local side's turn. Turn 0 is blocked for gameType 10 and 12, and turn
     * 1 for gameType 9 and 11 and in gameMode 1. In gameMode 3 fire also waits for an opponent
     * name.
     */
    private static void onFireKey() {
        if ((BoardState.turnState == 0)
                && ((gameType == 10) || (gameType == 12)))
            return;
        if ((BoardState.turnState == 1)
                && ((gameType == 9) || (gameType == 11) || (GameMIDlet.gameMode == 1)))
            return;
        if ((GameMIDlet.gameMode == 3) && (player2Name == ""))
            return;
        handleBoardClick();
    }

    /**
     * gameModes 1 and 3 save a board snapshot as the menu background before showing screen 0.
     */
    private void quitGame() {
        switch (GameMIDlet.gameMode) {
            case 3:
                MenuScreen.setBackground(captureScreen());
                break;
            case 1:
                MenuScreen.setBackground(captureScreen());
                break;
        }
        midlet.showScreen(0);
    }

    /**
     * Saves a snapshot as the menu background and opens menu 11, 13, 6 or 21 for gameMode 0, 2, 1
     * or 3. The menu then becomes the screen that keyPressed returns to.
     */
    private void openMenu() {
        MenuScreen.setBackground(captureScreen());
        switch (GameMIDlet.gameMode) {
            case 0:
                midlet.menu.showMenu(11);
                break;
            case 2:
                midlet.menu.showMenu(13);
                break;
            case 1:
                midlet.menu.showMenu(6);
                break;
            case 3:
                midlet.menu.showMenu(21);
        }
        setReturnDisplay(midlet.menu);
    }

    public static void setReturnDisplay(Displayable d) {
        returnDisplay = d;
    }

    /**
     * Sends the text through the midlet's connection; any failure propagates to the caller.
     */
    public static void sendMessage(String msg) throws Exception {
        midlet.connection.send(msg);
    }

    /**
     * Renders into the reused offscreen image: the board without the wait message, the bottom bar
     * without its labels, and the cursor unless waiting for an opponent. Each capture overwrites
     * the image returned by the previous one.
     */
    private Image captureScreen() {
        if (offscreenBuffer == null) {
            offscreenBuffer = Image.createImage(screenWidth, screenHeight);
        }
        Graphics g = offscreenBuffer.getGraphics();
        drawScreen(g, false);
        bottomBarSprite.draw(g, 0, 220);
        if (!((GameMIDlet.gameMode == 3) && (player2Name == ""))) {
            Cursor.draw(g);
        }
        return offscreenBuffer;
    }
}
