/*
 * The MIDlet owns the display, the menu, the link and the current board, and moves play between
 * them. startApp builds them once, startGame sets the static mode and host flag before building a
 * BoardCanvas, and resumeGame restarts the board's loop and shows it. Pausing, destroying and
 * returning to the main menu all stop the loop first.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: reads the settings from the JAD (Player-Name, First-Turn 0/1/2, Game-Host,
 * Game-Port), shows the main menu and starts the games.
 */
public final class GameMIDlet extends MIDlet {
    public static Display display;
    // 0 two players, 1 against the computer, 2 two phones, 3 online.
    public static int gameMode;
    // 0 player 1 starts, 1 player 2, 2 either.
    public static int firstTurn;
    public static String playerName;
    public GameMenu menu;
    public GameLink connection;
    public BoardCanvas board;

    protected void startApp() {
        // A later startApp, after a pause, only restarts the loop, and only when the board was on
        // screen.
        if (display != null) {
            if (display.getCurrent() == board) {
                resumeGame();
            }
            return;
        }
        display = Display.getDisplay(this);
        playerName = getAppProperty("Player-Name");
        // Integer.parseInt throws if First-Turn is absent or not a number.
        firstTurn = Integer.parseInt(getAppProperty("First-Turn"));
        connection = new GameLink(getAppProperty("Game-Host"), getAppProperty("Game-Port"));
        menu = new GameMenu(this);
        showMainMenu();
    }

    protected void pauseApp() {
        BoardCanvas.stopLoop();
    }

    protected void destroyApp(boolean unconditional) {
        BoardCanvas.stopLoop();
        connection.close();
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void showMainMenu() {
        BoardCanvas.stopLoop();
        connection.close();
        menu.showMenu(GameMenu.MAIN);
    }

    /** Starts a game of this mode on a board of this type, as the main menu offers. */
    public void startGame(int mode, int type) {
        gameMode = mode;
        // Of the main menu's types, 9 and 11 host and 10 and 12 join.
        Session.isHost = (type == 9) || (type == 11);
        Session.peerName = playerName;
        board = new BoardCanvas(this, type);
        // The host of mode 2 and the joiners wait until the other phone has joined.
        boolean waiting = (type == 9) || (type == 10) || (type == 12);
        if (waiting) {
            menu.showMessage(Lang.get("wait_opp"), 9);
            BoardCanvas.setReturnDisplay(menu);
        }
        board.resetGame();
        // Only mode 3 opens the link here, and only after the board has been reset.
        if (mode == 3) {
            connection.open();
        }
        // resumeGame starts the loop; a waiting phone calls it once the other phone is there.
        if (!waiting) {
            resumeGame();
        }
    }

    /** Readies what a new game needs outside the board: in mode 2, the link. */
    public void prepareGame() {
        if (gameMode == 2 && !connection.isOpen()) {
            connection.open();
        }
    }

    /** After a win against the computer: easy goes on to hard, hard plays again. */
    public void nextLevel() {
        // The type is set to hard whatever it was, so a game on hard stays on hard.
        BoardCanvas.gameType = 2;
        board.resetGame();
    }

    /** Restarts the board's loop and shows it, as the display keys return to. */
    public void resumeGame() {
        // A pause leaves finished true, so it is cleared before the loop restarts.
        BoardCanvas.finished = false;
        board.startLoop();
        BoardCanvas.setReturnDisplay(board);
        display.setCurrent(board);
    }

    /** Screen 0 is the messages screen. */
    public void showScreen(int id) {
        // The id is ignored: each call builds a new messages screen, which shows itself and
        // becomes the screen that keys return to.
        BoardCanvas.setReturnDisplay(new InfoScreen(display, Lang.get("msgs"), true));
    }

    public static void setPlayer1Name(String name) {
        BoardCanvas.player1Name = name;
        // The board picks this up on a later frame; these setters are also called from the link's
        // reader thread.
        BoardCanvas.needsRedraw = true;
    }

    public static void setPlayer2Name(String name) {
        BoardCanvas.player2Name = name;
        BoardCanvas.needsRedraw = true;
    }
}
