/**
 * Which view is shown, and the message icon drawn on the board and menus.
 */
public final class Views {
    // The id of the menu or screen shown last: a showMenu id, 9 while waiting, 26 for messages.
    public static int currentView;
    /**
     * Loaded when Views is first used; a missing /1.png makes that first use fail.
     */
    public static Sprite overlay = AssetLoader.loadSprite(1);
    // Set when a text arrives, cleared when the messages screen is opened.
    public static boolean overlayVisible;
}
