/*
 * Draws a vertical menu of text items over a shared background image and moves the selection
 * through it. refresh() derives row height, title space, soft-key width and the number of visible
 * rows, then runs the layout chosen by setLayoutMode(). paint() then draws the background, the
 * title, the visible rows from firstRow, the cursor sprite and the soft-key labels, buffering
 * through offscreenImage when it exists. handleMenuKey() moves selected with wrap-around, scrolls
 * firstRow so the selection stays on the page, and skips rows flagged in itemMarked. onFire()
 * passes List.SELECT_COMMAND on to commandAction().
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.mobileap.utils.Align;

/**
 * Vertical list menu. firstRow is the first visible row, selected is the chosen row, and
 * itemMarked flags rows that selection skips.
 */
public abstract class MenuScreen extends MenuCanvas {
    /**
     * Index of the chosen row; paint() and paintItems() place it relative to firstRow.
     */
    private int selected;
    /**
     * -1 until setHighlight() gives a valid index; paint() draws the cursor sprite only while it
     * is non-negative.
     */
    private int highlight;
    /**
     * Set by refresh(); at most this many rows are drawn, and scrolling keeps the selection within
     * them.
     */
    public int visibleRows;
    /**
     * Cursor x used outside layout mode 1; mode 2 resets it to 0.
     */
    private int cursorX;
    private int layoutMode;
    /**
     * Filled only by computeItemPositions(), one entry per item; paint() reads it in layout mode
     * 1.
     */
    private int[] itemX;
    private int[] labelX;
    
    /**
     * Static, so it is loaded once and shared by every menu, and setBackground replaces it for all
     * of them.
     */
    protected static Image background = null;
    private Sprite cursorSprite = null;
    
    /**
     * Selects the 220-pixel bottom limit and the fixed soft-key areas at y 225 instead of the 228
     * layout.
     */
    protected static boolean smallScreen = false;
    
    public MenuScreen(String title) {
        super(title);
        
        if (cursorSprite == null) {
            cursorSprite = AssetLoader.loadSprite(4);
            cursorSprite.setFrame(1);
        }
        
        if (background == null) {
            background = AssetLoader.loadSprite(2).getImage();
        }
        
        setOffset(100, 58);
        
        setLayoutMode(2);
        // With highlight at -1 no cursor sprite is drawn until setHighlight is called.
        highlight = -1;
    }
    
    
    public synchronized void paint(Graphics graphics) {
        // drawTarget keeps the screen graphics while all drawing goes to the offscreen image,
        // which is copied out in one drawImage at the end.
        Graphics drawTarget = null;
        if (offscreenImage != null) {
            drawTarget = graphics;
            graphics = offscreenImage.getGraphics();
        }
        
        // The screen is filled black first, then the background is centred horizontally at the
        // top.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        
        if (background != null) {
            graphics.drawImage(background, Align.center(screenWidth, background.getWidth()), 0, Graphics.TOP | Graphics.LEFT);
        }
        
        if (title != null) {
            frameSprite.setSequence(2);
            frameSprite.draw(graphics, 60, menuTop);
            if (textMetrics != null) {
                textMetrics.drawText(
                        graphics,
                        Align.center(screenWidth, textMetrics.stringWidth(title)),
                        menuTop + 3,
                        title);
            }
        }
        
        paintItems(graphics);
        
        // The cursor's y position is its row relative to firstRow, below the title space held
        // in titleHeight.
        if (highlight >= 0 && cursorSprite != null) {
            // In mode 1 the cursor follows highlight at that item's own x; otherwise it sits at
            // cursorX beside the selected row.
            if (layoutMode == 1) {
                cursorSprite.draw(graphics, itemX[highlight],
                        (highlight - firstRow) * rowHeight + menuTop +
                        titleHeight + 4);
            } else {
                cursorSprite.draw(graphics, cursorX,
                        (selected - firstRow) * rowHeight + menuTop +
                        titleHeight + 4);
            }
        }
        
        drawSoftKeys(graphics);
        
        if (drawTarget != null) {
            drawTarget.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawLine(-1, -1, -1, -1);
    }

    public final String getItem(int index) {
        // An empty list gives "" for any index; otherwise an index out of range makes
        // Vector.elementAt throw.
        if (items.size() == 0) {
            return "";
        }
        return (String)items.elementAt(index);
    }
 
    public final int getSelectedIndex() {
        return selected;
    }
 
    public final int getHighlight() {
        return highlight;
    }
    
    /**
     * With bringIntoView false, selected is left as is; if that row is marked, the search restarts
     * at index + 1 with bringIntoView true. An out-of-range index leaves selected unchanged.
     */
    public final void selectItem(int index, boolean bringIntoView) {
        if (bringIntoView) {
            if (index < 0 || index >= items.size())
                return;
            selected = index;
        }
        // Marked items are skipped by selecting the next index. An index past the end stops the
        // search.
        if (((Boolean)itemMarked.elementAt(selected)).booleanValue()) {
            selectItem(++index, true);
        }
    }
    
    public final void setHighlight(int index) {
        // Out-of-range indexes are ignored, so highlight cannot be set back to -1 here.
        if (index >= 0 && index < items.size())
            highlight = index;
    }
    
    public final synchronized void reset() {
        firstRow = 0;
        selectItem(0, true);
    }
    
    /**
     * Scroll and selection are reset before every item is removed from the front; then both
     * commands and the title are dropped.
     */
    public final synchronized void clear() {
        firstRow = 0;
        highlight = -1;
        selectItem(0, true);
        int itemCount = items.size();
        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++)
                removeItem(0);
        }
        rightCommand = null;
        leftCommand = null;
        title = null;
    }
    
    public static void setBackground(Image bg) {
        background = bg;
    }
    
    public final void handleMenuKey(int key) {
        // An empty list leaves keys with no effect and no repaint.
        if (itemMarked.size() <= 0)
            return;
        switch(key) {
            
            case UP:
                if (selected > 0) {
                    selected--;
                    // Scrolls up when the selection reaches the top visible row, keeping the row
                    // above it in view, e.g. firstRow 3 and a move from 4 to 3 give firstRow 2.
                    if (selected < firstRow + 1 && firstRow != 0) {
                        firstRow--;
                    }
                } else {
                    // Up from the first item wraps to the last one and scrolls so that it ends the
                    // page, e.g. 10 items and 6 visible rows give firstRow 4.
                    selected = items.size() - 1;
                    firstRow = selected - (visibleRows - 1);
                    if (firstRow < 0) {
                        firstRow = 0;
                    }
                }
                
                // A marked row repeats the same key, so the search continues past it in the same
                // direction and wraps at the ends.
                if (((Boolean)itemMarked.elementAt(selected)).booleanValue())
                    handleMenuKey(UP);
                break;
                
            case DOWN:
                if (selected < items.size() - 1) {
                    selected++;
                    // Scrolls once the selection passes the second-to-last visible row, except on
                    // the last item, so one row stays visible below; e.g. 6 visible rows, firstRow
                    // 0 and a move to 5 give firstRow 1.
                    if (selected - firstRow > visibleRows - 2 &&
                            selected != items.size() - 1) {
                        firstRow++;
                    }
                } else {
                    // Down from the last item wraps to the first and scrolls back to the top.
                    selected = 0;
                    firstRow = 0;
                }
                
                if (((Boolean)itemMarked.elementAt(selected)).booleanValue())
                    handleMenuKey(DOWN);
                break;
        }
        // serviceRepaints() makes the requested repaint finish before the key handler returns.
        repaint();
        serviceRepaints();
    }
    
    
    public final void setLayoutMode(int mode) {
        
        /* Sets one of the four layout modes; any other value falls back to mode 0 */
        switch(mode)
        {
        case 0:
            this.layoutMode = 0;
            break;
        case 1:
            this.layoutMode = 1;
            break;
        case 2:
            this.layoutMode = 2;
            break;
        case 3:
            this.layoutMode = 3;
            break;
        default:
            this.layoutMode = 0;
            break;
            
        }
    }
    
    /**
     * Mode 0 measures each item, 1 computes per-item cursor positions, 2 puts the cursor at x 0
     * and 3 changes nothing; unknown modes fall back to mode 0.
     */
    private void layoutByMode(int lmode) {
        switch (lmode)
        {
        case 0:
            layoutAll();
            break;
            
        case 1:
            computeItemPositions();
            break;
        case 2:
            resetCursorX();
            break;
        case 3:
            break;
        default :
            layoutAll();
            break;
        }
    }
    
    private void layoutAll() {
        getItemWidth(0);
        for (int i = 1; i < items.size(); i++) {
            getItemWidth(i);
        }
    }
    private void computeItemPositions()
    {
        // The arrays are reallocated on every call so their length matches the current item count.
        itemX = new int[items.size()];
        labelX = new int[items.size()]; //allocate arrays
        for (int i = 0; i < items.size(); i++) {
            // labelX[i] holds the left x of the centred label, and itemX[i] places the cursor
            // anchorX + 3 pixels to its left.
            labelX[i] = Align.center(screenWidth, getItemWidth(i));
            itemX[i] = labelX[i] - cursorSprite.anchorX - 3;
        }
    }
    private void resetCursorX() {
        cursorX = 0;
    }
    
    public final void onFire() {
        // The fire key is routed through commandAction as the standard List select command, with
        // this screen as the source.
        commandAction(List.SELECT_COMMAND, this);
    }
    
    protected final void refresh() {
        int labelWidth = 0;
        
        // Without a title no space is reserved above the rows.
        if (title != null) {
            titleX = Align.center(screenWidth, textMetrics.stringWidth(title));
            // titleHeight reserves one frame row below menuTop for the title.
            titleHeight = frameSprite.height;
        } else {
            titleHeight = 0;
        }
        // Each row is one frame sprite tall.
        rowHeight = frameSprite.height;
        softkeyHeight = lineHeight + 2;
        // softkeyWidth becomes the wider of the two command labels, or 0 when neither command is
        // set.
        if (leftCommand != null) {
            labelWidth = textMetrics.stringWidth(leftCommand.getLabel());
        }
        if (rightCommand != null) {
            if (textMetrics.stringWidth(rightCommand.getLabel()) > labelWidth)
                labelWidth = textMetrics.stringWidth(rightCommand.getLabel());
        }
        softkeyWidth = labelWidth;
        
        if (smallScreen) {
            // For example, menuTop 100 and title and row heights of 20 give (220 - 100 - 20) / 20 =
            // 5 rows.
            visibleRows = (220 - menuTop - titleHeight) / rowHeight;
        } else {
            // On larger screens rows may reach down to y 228, where the soft-key labels are drawn.
            visibleRows = (228 - menuTop - titleHeight) / rowHeight;
        }
        // Layout is skipped for an empty list, so in mode 1 refresh must run after items are added
        // before paint can place the cursor.
        if (items.size() > 0)
            layoutByMode(layoutMode);
    }
    
    public final void paintItems(Graphics graphics) {
        // rowCount is the smaller of visibleRows and the item count.
        int rowCount = (visibleRows < items.size()) ? visibleRows : items.size();
        
        for (int i = 0; i < rowCount; i++) {
            // Marked rows use frame sequence 6 and the others 0; the selected row is then
            // overdrawn with sequence 1 under a full-screen clip.
            if (((Boolean)itemMarked.elementAt(firstRow + i)).booleanValue()) {
                frameSprite.setSequence(6);
            } else {
                frameSprite.setSequence(0);
            }
            
            frameSprite.draw(graphics, menuLeft, menuTop + titleHeight + i * rowHeight);
            if (firstRow + i == selected) {
                frameSprite.setSequence(1);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                frameSprite.draw(graphics, menuLeft, menuTop + titleHeight + i * rowHeight);
            }
            // Each label is centred across the screen, 3 pixels below its row top.
            textMetrics.drawText(graphics, Align.center(screenWidth,
                    textMetrics.stringWidth((String)items.elementAt(firstRow + i))),
                    menuTop + titleHeight + 3 + i * rowHeight,
                    (String)items.elementAt(firstRow + i));
        }
    }
    
    private void drawSoftKeys(Graphics graphics) {
        // On small screens the labels are drawn at y 225 in fixed areas from x 18 and x 211, and
        // the overlay goes at 179, 227; otherwise the left label starts at x 0 and the right one
        // ends at the screen edge, both at y 228, with the overlay at 150, 221.
        if (smallScreen) {
            if (leftCommand != null && textMetrics != null) {
                int labelWidth = textMetrics.stringWidth(leftCommand.getLabel());
                textMetrics
                .drawText(graphics, 18 + Align.center(labelWidth, 145), 225,
                        leftCommand.getLabel());
            }
            if (rightCommand != null && textMetrics != null) {
                int labelWidth = textMetrics
                .stringWidth(rightCommand.getLabel());
                textMetrics.drawText(graphics, 211 + Align.center(labelWidth, 91), 225,
                        rightCommand.getLabel());
            }
            // The clip is widened to the whole canvas so earlier clips cannot cut off the overlay.
            graphics.setClip(0, 0, getWidth(), getHeight());
            BoardCanvas.drawOverlay(graphics, 179, 227);
            return;
        }
        if (leftCommand != null && textMetrics != null) {
            textMetrics.drawText(graphics, 0, 228, leftCommand.getLabel());
        }
        if (rightCommand != null && textMetrics != null) {
            textMetrics.drawText(graphics, screenWidth -
                    textMetrics.stringWidth(rightCommand.getLabel()), 228,
                    rightCommand.getLabel());
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
        BoardCanvas.drawOverlay(graphics, 150, 221);
    }
}
