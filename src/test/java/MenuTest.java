/*
 * Checks the main menu's key navigation, the state dump screen, and the wrapping and scrolling of
 * a text page. Each test starts from the main menu that Phone.start brings back, and keys 56 and
 * 50 move down and up, as the first test shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest {
    @Test
    public void startShowsMainMenuAndKeysMoveTheSelection() throws Exception {
        Phone.start();
        GameMenu menu = (GameMenu) Phone.current();
        assertEquals(GameMenu.MAIN, Views.currentView);
        // The main menu has seven entries, so its last index is 6.
        assertEquals(7, menu.items.size());
        Phone.press(56);
        assertEquals(1, menu.getSelectedIndex());
        Phone.press(50);
        Phone.press(50);
        // Up from the first entry wraps to the last and scrolls it onto the page.
        assertEquals(6, menu.getSelectedIndex());
        // firstRow is the top visible entry; with the last entry selected it sits at 7 -
        // visibleRows.
        assertEquals(7 - menu.visibleRows, menu.firstRow);
        Phone.press(56);
        assertEquals(0, menu.getSelectedIndex());
        // Down from the last entry wraps back to 0 and scrolls the page to the top.
        assertEquals(0, menu.firstRow);
    }

    @Test
    public void stateDumpShowsTheStateAndItsBackCommandReturns() throws Exception {
        Phone.start();
        GameMenu menu = (GameMenu) Phone.current();
        // Key 42 opens an info screen whose first item is the dump text.
        Phone.press(42);
        Phone.await(() -> Phone.current() instanceof InfoScreen);
        String text = (String) ((InfoScreen) Phone.current()).items.elementAt(0);
        assertTrue(text, text.startsWith("GS = ") && text.endsWith("\nOC = false\nCV = 0\n"));
        // A tap in the soft-key band at the right edge fires the back command.
        Phone.keys().pointerPressed(318, 236);
        // settle waits for the tap to be handled before the screens are compared.
        Phone.settle();
        assertSame(menu, Phone.current());
    }

    @Test(timeout = 20000)
    public void textPageWrapsLongTextAndScrolls() throws Exception {
        Phone.start();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 80; i++) {
            text.append("word").append(i).append(' ');
            // A word wider than a row is split across rows.
            if (i == 40) {
                for (int j = 0; j < 100; j++) {
                    text.append('x');
                }
                text.append(' ');
            }
        }
        InfoScreen page = new InfoScreen(GameMIDlet.display, text.toString(), false);
        // lines is private to TextScreen, so it is read through reflection.
        Field field = TextScreen.class.getDeclaredField("lines");
        field.setAccessible(true);
        Vector rows = (Vector) field.get(page);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) {
            String row = ((TextLine) rows.elementAt(i)).text;
            // Each trimmed row must fit in the 320-pixel width less 24, that is 296 pixels.
            assertTrue(row, MenuCanvas.textMetrics.stringWidth(row.trim()) <= 320 - 24);
            joined.append(row);
        }
        // Joining the rows must give the input back exactly, so wrapping drops no characters,
        // spaces included.
        assertEquals(text.toString(), joined.toString());
        assertTrue(rows.size() > page.pageRows);
        for (int i = 0; i < rows.size(); i++) {
            // Pressing down more times than there are rows checks that scrolling stops at the last
            // full page.
            Phone.press(56);
        }
        assertEquals(rows.size() - page.pageRows, page.firstRow);
        Phone.press(50);
        assertEquals(rows.size() - page.pageRows - 1, page.firstRow);

        // The scroll thumb shows on the right edge.
        Image shot = Image.createImage(320, 240);
        page.paint(shot.getGraphics());
        int[] edge = new int[200];
        // Reads a one-pixel-wide column at x 315 from y 20 down 200 pixels; a scanlength of 1
        // stores one value per row.
        shot.getRGB(edge, 0, 1, 315, 20, 1, 200);
        boolean thumb = false;
        for (int i = 0; i < edge.length; i++) {
            // The mask drops alpha, so only the RGB part is compared with white.
            thumb |= (edge[i] & 0xFFFFFF) == 0xFFFFFF;
        }
        assertTrue(thumb);
    }
}
