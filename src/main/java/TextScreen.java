import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.mobileap.utils.Align;

/**
 * Scrolling text page. Items are wrapped into TextLine rows in lines, and firstRow is the
 * index of the first row shown.
 */
public abstract class TextScreen extends MenuCanvas {
    private int textWidth;
    private int trackHeight;
    private int thumbY;
    private int textTop;
    private Vector lines = null;
    private static Image background = null;
    private int parsedCount;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    protected static int alignment = 0;
    
    
    
    public TextScreen(String title) {
        super(title);
        background = MenuScreen.background;
        setMargins(12, 35, 12);
        this.thumbY = topMargin;
        this.textTop = topMargin;
        this.parsedCount = 0;
    }
    
    
    /**
     * Only taps in the bottom soft-key band, softkeyHeight pixels high, count. A tap within
     * softkeyWidth + 6 pixels of the left edge fires the left command, and one as close to the right
     * edge fires the right command.
     */
    protected void pointerPressed(int x, int y) {
        if (y < (screenHeight - softkeyHeight))
            return;
        if (x <= 6 + softkeyWidth || x >= screenWidth - softkeyWidth - 6) {
            if (x > screenWidth - softkeyWidth - 6) {
                if (rightCommand == null)
                    return;
                commandAction(rightCommand, this);
            } else {
                commandAction(leftCommand, this);
            }
        }
    }
    
    public final void setMargins(int leftMargin, int topMargin, int rightMargin) {
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
    }
    /**
     * Parses incrementally: only items from parsedCount onward are added, and parsedCount 0 with
     * existing lines rebuilds from scratch. An item of type 1 becomes an image row with empty
     * text.
     */
    private void buildLines() {
        TextLine line = null;
        if (lines == null) {
            lines = new Vector();
        } else if (parsedCount == 0) {
            lines.removeAllElements();
        }
        
        
        for (int i = parsedCount; i < items.size(); i++) {
            if (getItemType(i) == 1) {
                line = new TextLine(this, (Image)items.elementAt(i), "");
                lines.addElement(line);
                continue;
            }
            if (lines.size() > 0) {
                line = (TextLine)lines.lastElement();
                // A text item that follows an image row whose text is still empty fills that row
                // with its first wrapped segment, so the text sits beside the image.
                if (line.image != null && line.text == "") {
                    wrapLine(i, line);
                    continue;
                }
                
                
                wrapLine(i, null);
                continue;
            }
            wrapLine(i, null);
        }
        // Later calls append only items added after this point.
        parsedCount = items.size();
    }
    
    
    /**
     * UP scrolls up one row and DOWN scrolls down one row. Scrolling down is clamped so the
     * last page stays full, e.g. 20 rows and pageRows 8 give a maximum firstRow of 12.
     */
    final void handleMenuKey(int key) {
        switch(key) {
            case UP:
                if (--firstRow < 0) {
                    firstRow = 0;
                }
                break;
                
            case DOWN:
                if (++firstRow + pageRows > lines.size()) {
                    firstRow = (lines.size() > pageRows) ? lines.size() - pageRows : 0;
                }
                break;
        }
        repaint();
        serviceRepaints();
    }
    
    
    final void refresh() {
        int labelWidth = 0;
        if (title != null) {
            titleX = Align.center(screenWidth, textMetrics.stringWidth(title));
        }
        
        rowHeight = lineHeight + 3;
        softkeyHeight = lineHeight + 2;
        
        
        if (leftCommand != null) {
            labelWidth = textMetrics.stringWidth(leftCommand.getLabel());
        }
        if (rightCommand != null) {
            if (textMetrics.stringWidth(rightCommand.getLabel()) > labelWidth)
                labelWidth = textMetrics.stringWidth(rightCommand.getLabel());
        }
        softkeyWidth = labelWidth;
        // textWidth must be set before buildLines, because wrapLine breaks rows against it.
        textWidth = screenWidth - leftMargin - rightMargin;
        trackHeight = screenHeight - topMargin - softkeyHeight - 3 * rowHeight;
        buildLines();
        int remainder = screenHeight - topMargin - softkeyHeight - 3 * rowHeight;
        // Rounds up, so a partly visible row still counts, e.g. remainder 100 and rowHeight 15
        // give 6 + 1 = 7 rows.
        pageRows = remainder / rowHeight + ((remainder % rowHeight > 0) ? 1 : 0);
        repaint();
        serviceRepaints();
    }
    
    
    
    /**
     * Greedy word wrap of one item into rows. If line is given, it receives the first row
     * instead of a new TextLine being created.
     */
    private void wrapLine(int index, TextLine line) {
        int startOffset = 0;
        int textLength = ((String)items.elementAt(index)).length();
        int scanOffset = 0;
        while (scanOffset < textLength) {
            // A row beside an image has the image's width less room.
            int accumulatedWidth = (line == null) ? 0 : line.image.getWidth();
            // Stops just after the character that pushes the width past textWidth, so the segment
            // can be one character too wide until the backtrack below.
            while (scanOffset < textLength && accumulatedWidth <= textWidth)
                accumulatedWidth += textMetrics.charWidth(((String)items.elementAt(index)).charAt(scanOffset++));
            String segment = ((String)items.elementAt(index)).substring(startOffset, scanOffset);
            int newlinePos;
            // A newline inside the segment ends the row there, whatever the width.
            if ((newlinePos = segment.indexOf("\n")) > -1) {
                int segmentStart = startOffset;
                startOffset += newlinePos;
                String paragraphText = ((String)items.elementAt(index)).substring(segmentStart, startOffset);
                if (line == null) {
                    line = new TextLine(this, null, paragraphText);
                } else {
                    line.text = paragraphText;
                }
                // A reused image row is already in lines and must not be added twice.
                if (!lines.contains(line)) {
                    lines.addElement(line);
                }
                line = null;
                // Steps past the newline so it is not carried into the next row.
                scanOffset = ++startOffset;
                continue;
            }
            // Backs up to just after the last space so that words are not split. When the scan has
            // reached the end of the text, there is no backtrack and the rest becomes the last
            // row. A word wider than the row, with no space to back up to, is split at the width.
            int wrapEnd = scanOffset;
            while (scanOffset > startOffset && scanOffset < ((String)items.elementAt(index)).length() && !((String)items.elementAt(index)).substring(scanOffset - 1, scanOffset).equals(" "))
                scanOffset--;
            if (scanOffset == startOffset)
                scanOffset = wrapEnd - 1;
            String lineText = ((String)items.elementAt(index)).substring(startOffset, scanOffset);
            if (line == null) {
                line = new TextLine(this, null, lineText);
            } else {
                line.text = lineText;
            }
            if (!lines.contains(line)) {
                lines.addElement(line);
            }
            line = null;
            startOffset = scanOffset;
        }
    }
    
    
    /**
     * Draws into offscreenImage when one exists and copies it to the screen at the end. The layers
     * go background, title, frame, text rows, scroll thumb, then soft keys.
     */
    public synchronized void paint(Graphics graphics) {
        Graphics g = null;
        if (offscreenImage != null) {
            g = graphics;
            graphics = offscreenImage.getGraphics();
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (background != null) {
            graphics.drawImage(background, Align.center(screenWidth, background.getWidth()),
                    Align.center(screenHeight, background.getHeight()), Graphics.TOP | Graphics.LEFT);
        }
        drawTitle(graphics);
        drawFrame(graphics);
        // drawFrame leaves the clip on its last strip; the rows, thumb and soft keys need it all.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        int drawX = leftMargin;
        int drawY = textTop;
        // Capped by lines.size() so that short text never reads past the last row.
        int renderCount = (pageRows < lines.size()) ? pageRows : lines.size();
        RenderFlags.active = false;
        for (int i = 0; i < renderCount; i++) {
            TextLine line = (TextLine)lines.elementAt(i + firstRow);
            switch (alignment) {
            case 2:
                // Alignment 2 centres each row in the text width. Any other value left-aligns.
                drawX = leftMargin + Align.center(textMetrics.stringWidth(line.text), textWidth);
                break;
            default:
                drawX = leftMargin;
                break;
            }
            if (line.image != null) {
                graphics.drawImage(line.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                // Text on an image row starts right after the image.
                drawX += line.image.getWidth();
            }
            if (line.text != null) {
                textMetrics.drawText(graphics, drawX, drawY, line.text);
            }
            drawY += line.height;
        }
        RenderFlags.active = false;
        // The thumb is drawn only when there are more rows than fit. This also keeps the divisor
        // below above zero.
        if (lines.size() - pageRows > 0) {
            // Places the thumb in proportion to the scroll position, e.g. topMargin 35,
            // trackHeight 150, firstRow 6 and 12 scrollable rows give 35 + 6*140/12 = 105.
            thumbY = topMargin + (firstRow * (trackHeight - 10)) / (lines.size() - pageRows);
            graphics.setColor(0xFFFFFF);
            graphics.fillRect(314, thumbY, 3, 10);
        }
        drawSoftKeys(graphics);
        if (g != null) {
            g.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawLine(-1, -1, -1, -1);
    }
    
    private void drawTitle(Graphics graphics) {
        if (title != null) {
            frameSprite.setSequence(2);
            frameSprite.draw(graphics, 60, 0);
            textMetrics.drawText(graphics, titleX, 3, title);
        }
    }
    
    private void drawSoftKeys(Graphics graphics) {
        if (MenuScreen.smallScreen) {
            if (leftCommand != null && textMetrics != null) {
                int labelWidth = textMetrics.stringWidth(Lang.get("msgs"));
                textMetrics
                .drawText(graphics, 18 + Align.center(labelWidth, 145), 225, leftCommand.getLabel());
            }
            if (rightCommand != null && textMetrics != null) {
                int labelWidth = textMetrics.stringWidth(Lang.get("menu"));
                textMetrics.drawText(graphics, 211 + Align.center(labelWidth, 91), 225, rightCommand.getLabel());
            }
            
        } else {
            if (leftCommand != null && textMetrics != null) {
                textMetrics.drawText(graphics, 0, 228, leftCommand.getLabel());
            }
            if (rightCommand != null && textMetrics != null)
                textMetrics.drawText(graphics, screenWidth - textMetrics.stringWidth(rightCommand.getLabel()), 228, rightCommand.getLabel());
        }
    }
    
    /**
     * Draws the frame as a top edge, one middle row per text row up to the available height, and a
     * bottom edge. Each row is drawn as a left half and a right half, each clipped to half the
     * screen width.
     */
    private void drawFrame(Graphics graphics) {
        frameSprite.setSequence(3);
        int clipY = frameSprite.height;
        graphics.setClip(0, clipY, screenWidth >> 1, frameSprite.height);
        frameSprite.draw(graphics, 0, clipY);
        graphics.setClip(screenWidth >> 1, clipY, screenWidth >> 1, frameSprite.height);
        frameSprite.draw(graphics, 120, clipY);
        frameSprite.setSequence(4);
        int rowY = 2 * frameSprite.height;
        // For example, screenHeight 240, frameSprite.height 16 and lineHeight 20 give
        // (240 - 48 - 20) / 16 = 10 rows.
        int availableRows = (screenHeight - 3 * frameSprite.height - (textMetrics.getLineHeight())) / frameSprite.height;
        int rowCount = (availableRows < lines.size()) ? availableRows : lines.size();
        
        for (int i = 0; i < rowCount; i++) {
            graphics.setClip(0, rowY, screenWidth >> 1, frameSprite.height);
            frameSprite.draw(graphics, 0, rowY);
            graphics.setClip(screenWidth >> 1, rowY, screenWidth >> 1, frameSprite.height);
            frameSprite.draw(graphics, 120, rowY);
            rowY += frameSprite.height;
        }
        frameSprite.setSequence(5);
        graphics.setClip(0, rowY, screenWidth >> 1, frameSprite.height);
        frameSprite.draw(graphics, 0, rowY);
        graphics.setClip(screenWidth >> 1, rowY, screenWidth >> 1, frameSprite.height);
        frameSprite.draw(graphics, 120, rowY);
    }
    
    final void onFire() {
    }
}
