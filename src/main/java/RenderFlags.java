/*
 * Wraps one Font and draws white text with it, saving and restoring the clip around each draw; the
 * measuring methods use the same font, so layout and drawing agree.
 */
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

    /** Draws the text whatever the clip, which it leaves as it was. */
    public void drawText(Graphics g, int x, int y, String text) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Replaces the clip with the text's own box, so the text shows even outside the previous
        // clip.
        g.setClip(x, y, font.stringWidth(text), font.getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int stringHeight(String text) {
        // Every string gets the font's line height, because text is never wrapped.
        return font.getHeight();
    }

    public int charWidth(char c) {
        return font.charWidth(c);
    }

    public int getLineHeight() {
        return font.getHeight();
    }
}
