/*
 * Sizes a row to the screen's rowHeight, or to its image when that is taller; e.g. rowHeight 12
 * and a 16-pixel image give height 16.
 */
import javax.microedition.lcdui.Image;

/**
 * One row of a TextScreen: an optional image followed by text.
 */
public final class TextLine {
    public Image image;
    public String text;
    public int height;

    public TextLine(TextScreen screen, Image image, String text) {
        this.image = image;
        this.text = text;
        height = screen.rowHeight;
        if (image != null && image.getHeight() > height) {
            height = image.getHeight();
        }
    }
}
