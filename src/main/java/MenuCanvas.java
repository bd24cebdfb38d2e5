/*
 * Base for full-screen menus. Entries are kept as parallel vectors of items (String or Image) and
 * their marked flags, and the subclass's refresh runs after each change. Soft keys dispatch the
 * left and right commands that setCommand assigns, digits act as directions, and other keys go
 * through getGameAction to the subclass's handleMenuKey and onFire. frameSprite is static and is
 * also drawn by the BoardCanvas message boxes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class MenuCanvas extends Canvas {
    protected int menuTop;
    protected int menuLeft;
    protected String title;
    protected int titleHeight;
    protected int rowHeight;
    protected int softkeyHeight;
    protected int softkeyWidth;
    protected int titleX;
    public static int screenWidth;
    public static int screenHeight;
    protected int firstRow;
    protected int pageRows;
    protected Image offscreenImage = null;

    /**
     * Every add, insert and remove updates both vectors, so itemMarked always holds the Boolean
     * for the item at the same index.
     */
    protected Vector items;

    protected Vector itemMarked;

    protected Command leftCommand;

    protected Command rightCommand;

    /**
     * Shared by every menu and by BoardCanvas; each new MenuCanvas reloads it.
     */
    protected static Sprite frameSprite = null;

    public static RenderFlags textMetrics = AssetLoader
            .loadFont(0);

    protected static int lineHeight;

    /**
     * Command.EXIT always takes the right soft key and replaces whatever was there. Other
     * commands fill the right slot first, then the left; once both are taken, further commands are
     * dropped.
     */
    public final void setCommand(Command cmd) {
        if (cmd.getCommandType() == Command.EXIT) {
            rightCommand = cmd;
            refresh();
            return;
        }
        if (rightCommand == null) {
            rightCommand = cmd;
        } else if (leftCommand == null) {
            leftCommand = cmd;
        }
        refresh();
    }

    /**
     * Blank SCREEN command handed to commandAction when key 1 is pressed in view 26.
     */
    protected Command centerCommand;

    /**
     * setHeading calls the abstract refresh at the end of this constructor, before any subclass
     * constructor body runs, so a subclass refresh must cope with its own fields still unset. An
     * offscreen image is created only when the device does not double-buffer.
     */
    public MenuCanvas(String uiText) {
        setFullScreenMode(true);
        frameSprite = AssetLoader.loadSprite(3);
        screenWidth = 320;
        screenHeight = 240;
        rightCommand = leftCommand = null;
        centerCommand = new Command("", Command.SCREEN, 2);
        items = new Vector();
        itemMarked = new Vector();
        firstRow = 0;
        lineHeight = textMetrics.getLineHeight();

        if (!isDoubleBuffered()) {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
        }
        setHeading(uiText);
    }

    protected synchronized void keyPressed(int key) {
        int action;

        // '*' shows the internal state for debugging
        if (key == KEY_STAR) {

            Thread th = new Thread() {
                @Override
                public final void run() {
                    new InfoScreen(GameMIDlet.display, new StringBuffer().append("GS = ")
                            .append(BoardState.turnState).append("\n")
                            .append("GM = ").append(GameMIDlet.gameMode).append("\n")
                            .append("DF = ").append(BoardCanvas.gameType)
                            .append("\n").append("SS = ").append(Session.state)
                            .append("\n").append("US = ")
                            .append(BoardCanvas.gameResult).append("\n")
                            .append("OC = ").append(BoardCanvas.setupDone)
                            .append("\n").append("CV = ").append(Views.currentView)

                            .append("\n").toString(), false);
                }
            };
            th.start();
            return;
        }

        // Soft keys (-6 left, -7 right, -5 fire) and digits are matched before getGameAction.
        // Digits 2, 4, 6 and 8 pass the game actions UP, LEFT, RIGHT and DOWN to handleMenuKey.
        switch (key) {
            case -7:
                commandAction(rightCommand, this);
                return;
            case -6:
                commandAction(leftCommand, this);
                return;
            case -5:
                onFire();
                return;
            // Key 1 acts only in view 26, where it triggers centerCommand.
            case KEY_NUM1:
                switch (Views.currentView) {
                    case 26:
                        commandAction(centerCommand, this);
                        break;
                }
                return;
            case KEY_NUM2:
                handleMenuKey(UP);
                return;
            case KEY_NUM6:
                handleMenuKey(RIGHT);
                return;
            case KEY_NUM4:
                handleMenuKey(LEFT);
                return;
            case KEY_NUM8:
                handleMenuKey(DOWN);
                return;
            case KEY_NUM5:
                onFire();
                return;
            default:
                break;
        }
        // Keys not matched above fall back to game actions: UP and DOWN move, FIRE selects, and
        // LEFT and RIGHT are ignored here, though digits 4 and 6 do pass them on. An unknown key
        // code throws IllegalArgumentException, which is swallowed.
        try {
            action = getGameAction(key);

            switch (action) {
                case UP:
                    handleMenuKey(UP);
                    break;

                case DOWN:
                    handleMenuKey(DOWN);
                    break;
                case FIRE:
                    onFire();
                    break;
                case LEFT:
                case RIGHT:
                    break;
            }
        } catch (IllegalArgumentException ex) {
        }
    }

    /**
     * Only vertical keys repeat, by replaying keyPressed; other held keys act once.
     */
    protected void keyRepeated(int key) {
        int action = getGameAction(key);
        if (((key == KEY_NUM2) || (key == KEY_NUM8) || (action == DOWN) || (action == UP))) {
            keyPressed(key);
            return;
        }
    }

    public final void setOffset(int top, int left) {
        menuTop = top;
        menuLeft = left;
    }

    /**
     * Classifies an entry by its class name: a name containing "Image" gives 1, "String" gives 0,
     * and anything else gives -1.
     */
    protected final int getItemType(int index) {
        Object item = items.elementAt(index);
        String typeName = item.getClass().getName();

        if (typeName.indexOf("Image") >= 0) {
            return 1;
        }

        if (typeName.indexOf("String") >= 0) {
            return 0;
        }

        return -1;
    }

    /**
     * Width in pixels from textMetrics for text, or the image width for an image; -1 for any other
     * entry type.
     */
    protected final int getItemWidth(int index) {
        switch (getItemType(index)) {
            case 0:

                return textMetrics
                        .stringWidth((String) items.elementAt(index));
            case 1:

                return ((Image) items.elementAt(index)).getWidth();
        }

        return -1;
    }

    public final void setHeading(String caption) {
        title = caption;
        refresh();
    }

    /**
     * When both text and icon are given, they become two entries, text first, each with the same
     * mark, and refresh runs once per entry; a null argument adds nothing.
     */
    public final void addItem(String text, Image icon, boolean highlighted) {
        if (text != null) {
            items.addElement(text);
            itemMarked.addElement(new Boolean(highlighted));
            refresh();
        }
        if (icon != null) {
            items.addElement(icon);
            itemMarked.addElement(new Boolean(highlighted));
            refresh();
        }
    }

    /**
     * An out-of-range index is ignored and refresh does not run.
     */
    public final void removeItem(int index) {
        if ((index >= 0) && (index < items.size())) {
            items.removeElementAt(index);
            itemMarked.removeElementAt(index);

            refresh();
        }
    }

    /**
     * index may equal the size, which appends. With both text and icon, each goes in at the same
     * index, so the icon ends up before the text: inserting both at 2 puts the icon at 2 and the
     * text at 3. Inserted entries are unmarked.
     */
    public final void insertItem(int index, String text, Image icon) {
        if ((index >= 0) && (index <= items.size())) {
            if (text != null) {
                items.insertElementAt(text, index);
                itemMarked.insertElementAt(new Boolean(false), index);

                refresh();
            }
            if (icon != null) {
                items.insertElementAt(icon, index);
                itemMarked.insertElementAt(new Boolean(false), index);

                refresh();
            }
        }
    }

    abstract void handleMenuKey(int action);

    abstract void onFire();

    abstract void refresh();

    abstract void commandAction(Command ca, Displayable d);
}
