/*
 * One screen is rebuilt in place for every menu and message. showMenu and showMessage clear it,
 * set Views.currentView and make it current, and commandAction reads currentView back to decide
 * what a selection means. Main-menu entries map by index to startGame, while in-game entries are
 * told apart by their text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * The game's menus: the main menu with one entry per game kind, the in-game menus 11 (two
 * players), 6 (computer), 13 (two phones) and 21 (online), and message views such as 9 (waiting for
 * the other phone).
 */
public final class GameMenu extends MenuScreen {
    public static final int MAIN = 0;
    // The main menu's entries, with the mode and board type each starts.
    private static final String[] GAMES = {"two_players", "cpu_easy", "cpu_hard", "host", "join",
        "create_online", "join_online"};
    /**
     * The three arrays are parallel: entry i starts mode MODES[i] on board type TYPES[i]; e.g.
     * entry 3, host, starts mode 2 on type 9.
     */
    private static final int[] MODES = {0, 1, 1, 2, 2, 3, 3};
    private static final int[] TYPES = {0, 1, 2, 9, 10, 11, 12};
    private final GameMIDlet midlet;
    private final Image mainBackground;
    private final Command exit = new Command(Lang.get("exit"), Command.EXIT, 1);
    private final Command mainMenu = new Command(Lang.get("main_menu"), Command.BACK, 1);

    public GameMenu(GameMIDlet midlet) {
        super(null);
        this.midlet = midlet;
        // Keeps the background that was present when the screen was built, which showMenu puts
        // back for the main menu.
        mainBackground = background;
    }

    public void showMenu(int id) {
        clear();
        Views.currentView = id;
        if (id == MAIN) {
            setBackground(mainBackground);
            setHeading(Lang.get("title"));
            for (int i = 0; i < GAMES.length; i++) {
                addItem(Lang.get(GAMES[i]), null, false);
            }
            setCommand(exit);
        } else {
            setHeading(Lang.get("menu"));
            addItem(Lang.get("continue"), null, false);
            // New game appears only in the two-player and computer menus, so in the others
            // Continue is followed directly by Main menu.
            if (id == 11 || id == 6) {
                addItem(Lang.get("new_game"), null, false);
            }
            addItem(Lang.get("main_menu"), null, false);
        }
        reset();
        setHighlight(0);
        GameMIDlet.display.setCurrent(this);
    }

    /** Shows the text as view id, with a command back to the main menu. */
    public void showMessage(String text, int id) {
        clear();
        Views.currentView = id;
        setHeading(text);
        setCommand(mainMenu);
        GameMIDlet.display.setCurrent(this);
    }

    public void scrollUp() {
        handleMenuKey(UP);
    }

    public void scrollDown() {
        handleMenuKey(DOWN);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exit) {
            midlet.exit();
        } else if (c == mainMenu) {
            midlet.showMainMenu();
        } else if (c == List.SELECT_COMMAND && items.size() > 0) {
            int index = getSelectedIndex();
            String item = getItem(index);
            if (Views.currentView == MAIN) {
                midlet.startGame(MODES[index], TYPES[index]);
            } else if (item == Lang.get("continue")) {
                midlet.resumeGame();
            } else if (item == Lang.get("new_game")) {
                midlet.board.resetGame();
                midlet.resumeGame();
            } else {
                midlet.showMainMenu();
            }
        }
    }
}
