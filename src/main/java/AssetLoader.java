/*
 * Turns a sprite id into a Sprite: the image named after the id is loaded and cut by that id's
 * entries in COLUMNS and ROWS, while the font loader ignores its id and wraps the phone's default
 * font.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Loads the art /ID.png from the jar and cuts it into the frames of its sprite.
 */
public final class AssetLoader {
    // Frames across and sequences down, by sprite id: 0 pieces, 1 message icon, 2 menu background,
    // 3 menu frame strip, 4 menu cursor, 5 board cursor, 6 turn icons, 7 top bar, 8 bottom bar.
    private static final int[] COLUMNS = {9, 1, 1, 1, 2, 1, 1, 1, 1};
    private static final int[] ROWS = {2, 1, 1, 7, 1, 1, 2, 1, 1};

    public static Sprite loadSprite(int id) {
        try {
            // A missing image becomes an unchecked exception, so callers never receive null.
            return new Sprite(Image.createImage("/" + id + ".png"), COLUMNS[id], ROWS[id]);
        } catch (IOException e) {
            throw new RuntimeException("missing art /" + id + ".png");
        }
    }

    public static RenderFlags loadFont(int id) {
        return new RenderFlags(Font.getDefaultFont());
    }
}
