/*
 * Splits one image into a grid of equal frames; setSequence and setFrame pick the cell that draw
 * copies, starting at 0, 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames: each row of the image is a sequence, each column a frame.
 */
public final class Sprite {
    private final Image image;
    private final int width;
    public final int height;
    public int anchorX;
    private int sequence;
    private int frame;

    public Sprite(Image image, int columns, int rows) {
        this.image = image;
        // Integer division: a 100-pixel image of 9 columns gives frames 11 wide and leaves the
        // last pixel unused.
        width = image.getWidth() / columns;
        height = image.getHeight() / rows;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public Image getImage() {
        return image;
    }

    /** Draws the current frame of the current sequence with its top left corner at x, y. */
    public void draw(Graphics g, int x, int y) {
        // The region starts at frame * width, sequence * height; e.g. frame 2 of sequence 1 with
        // 11 by 10 frames starts at 22, 10.
        g.drawRegion(image, frame * width, sequence * height, width, height, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }
}
