/*
 * Each InfoScreen remembers the screen that was current when it was built and returns to it on
 * back. The messages screen also records itself in a static field, so received rows can be
 * appended from the link's reader thread. To write a row it switches to a TextBox; on OK the row
 * is sent, stored and shown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A text page that shows itself over the current screen. With messages false it shows the text
 * and goes back to the screen shown before. With messages true it is the messages screen (view
 * 26): the messages of the link as rows, and a command, or key '1', that writes one.
 */
public final class InfoScreen extends TextScreen implements CommandListener {
    // The messages screen while it is open, so that a received text adds its row.
    private static InfoScreen messagesScreen;
    private final Display display;
    private final Displayable previous;
    private final Command back = new Command(Lang.get("back"), Command.BACK, 1);
    private final Command write = new Command(Lang.get("write"), Command.SCREEN, 1);
    final Command ok = new Command(Lang.get("ok"), Command.OK, 1);
    private TextBox textBox;

    public InfoScreen(Display display, String text, boolean messages) {
        // Only the messages screen passes its text to the superclass; a plain page shows its text
        // as a row instead.
        super(messages ? text : null);
        this.display = display;
        // Read before the setCurrent below, so previous is the screen underneath this one.
        previous = display.getCurrent();
        setCommand(back);
        if (messages) {
            setCommand(write);
            for (int i = 0; i < Session.messages.size(); i++) {
                addItem((String) Session.messages.elementAt(i), null, false);
            }
            Views.currentView = 26;
            Views.overlayVisible = false;
            messagesScreen = this;
        } else {
            addItem(text, null, false);
        }
        display.setCurrent(this);
    }

    /** Adds a received message's row to the messages screen when it is open. */
    public static void addMessage(String row) {
        // isShown keeps rows off a messages screen that another screen now hides; the caller still
        // keeps the row in Session.messages.
        if (messagesScreen != null && messagesScreen.isShown()) {
            messagesScreen.addItem(row, null, false);
            Views.overlayVisible = false;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (d == textBox) {
            if (c == ok) {
                String row = GameMIDlet.playerName + ": " + textBox.getString();
                try {
                    // The row is stored and shown only if sendMessage returns normally; on an
                    // exception only the error row is added.
                    BoardCanvas.sendMessage(row);
                    Session.messages.addElement(row);
                    addItem(row, null, false);
                } catch (Exception e) {
                    addItem(Lang.get("con_error"), null, false);
                }
            }
            // OK and back in the text box both return here.
            display.setCurrent(this);
        } else if (c == back) {
            if (this == messagesScreen) {
                messagesScreen = null;
            }
            BoardCanvas.setReturnDisplay(previous);
            display.setCurrent(previous);
        } else if (c == write || (c == centerCommand && this == messagesScreen)) {
            textBox = new TextBox(Lang.get("write"), "", 200, TextField.ANY);
            textBox.addCommand(ok);
            textBox.addCommand(back);
            textBox.setCommandListener(this);
            display.setCurrent(textBox);
        }
    }
}
