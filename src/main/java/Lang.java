/*
 * Keys and texts alternate in one array, which is loaded into a Hashtable when the class
 * initializes. get returns the stored String itself, so a key always yields the same object, which
 * GameMenu relies on when it compares items with ==.
 */
import java.util.Hashtable;

/**
 * The game's texts, by key.
 */
public final class Lang {
    private static final String[] TEXTS = {
        "con_error", "Connection error",
        "wait_opp", "Waiting for opponent",
        "win", "wins!",
        "you_win", "You win!",
        "loose", "You lose",
        "try_again", "Try again",
        "player2", "Player 2",
        "easy", "Easy",
        "hard", "Hard",
        "msgs", "Messages",
        "menu", "Menu",
        "title", "Main menu",
        "two_players", "Two players",
        "cpu_easy", "Computer: easy",
        "cpu_hard", "Computer: hard",
        "host", "Host game",
        "join", "Join game",
        "create_online", "Create online game",
        "join_online", "Join online game",
        "continue", "Continue",
        "new_game", "New game",
        "main_menu", "Main menu",
        "exit", "Exit",
        "back", "Back",
        "write", "Write",
        "ok", "OK",
    };
    private static final Hashtable table = new Hashtable();

    static {
        // Steps by two, pairing each key at i with its text at i + 1.
        for (int i = 0; i < TEXTS.length; i += 2) {
            table.put(TEXTS[i], TEXTS[i + 1]);
        }
    }

    public static String get(String key) {
        // An unknown key gives null.
        return (String) table.get(key);
    }
}
