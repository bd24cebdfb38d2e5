import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text font: the phone's system font, drawn in white.
 */
public final class RenderFlags {
    public static boolean active;
    private final Font font;

    public RenderFlags(Font font) {
        this.font = font;
    }

    public void drawText(Graphics g, int x, int y, String text) {
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int stringHeight(String text) {
        return font.getHeight();
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int getLineHeight() {
        return font.getHeight();
    }
}
