import java.util.Vector;

/**
 * The state of the link between two phones.
 */
public final class Session {
    // 1 when the link failed or was lost.
    public static int state;
    // The name this phone plays under in an online game.
    public static String peerName;
    // True on the phone that hosts or creates the game.
    public static boolean isHost;
    // The messages of this link, each row "name: text".
    public static Vector messages = new Vector();
}
