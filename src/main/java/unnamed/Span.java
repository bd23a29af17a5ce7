/*
 * Marks a range of a string, start inclusive and end exclusive, and draws that part on one line
 * with MIDP Graphics. Both draw methods share drawTextInRect. It paints an optional background, a
 * contrast-adjusted text colour, an optional offset copy and an optional underline, and returns
 * the font's line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Span {
    public static final Span EMPTY = new Span(0, 0);
    public int start;
    private int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public final int length() {
        return end - start;
    }

    public final int drawTextAligned(Graphics g, String text, int x, int y, int fgColor, int bgColor, int defaultBg, int alignFlags, int boxWidth) {
        // Passes layerMode -1, so the background is at most a plain fill in bgColor.
        return drawTextInRect(g, text, start, end, x, y, fgColor, bgColor, defaultBg, -1, alignFlags, boxWidth);
    }

    public final int drawText(Graphics g, String text, int x, int y, int fgColor, int bgColor, int defaultBg, int layerMode, int alignFlags, int boxWidth) {
        return drawTextInRect(g, text, start, end, x, y, fgColor, bgColor, defaultBg, layerMode, alignFlags, boxWidth);
    }

    private static int drawTextInRect(Graphics g, String fullText, int startIdx, int endIdx, int x, int y, int fgColor, int bgColor, int defaultBg, int layerMode, int alignFlags, int boxWidth) {
        
        Font font;
        int lineHeight = (font = g.getFont()).getHeight();
        int textOffsetY = Resources.textOffsetY;
        int textLength = endIdx - startIdx;
        
        // An invalid range draws nothing but still returns the line height, so callers advance
        // layout the same way. A span starting at the string's length, such as EMPTY on "", also
        // ends here.
        if (startIdx < 0 || startIdx >= fullText.length()) {
            return lineHeight;
        }
        if (textLength < 0 || startIdx + textLength > fullText.length()) {
            return lineHeight;
        }
        
        int boxRight = font.substringWidth(fullText, startIdx, textLength);
        
        if ((alignFlags & 4) != 0) {
            // Flag 4 centres the text: with boxWidth 100 and a text width of 40, x moves right by
            // 30.
            x += (boxWidth - boxRight) / 2;
        }
        
        // Flag 32 fills from x to boxWidth instead of only under the text, treating boxWidth as
        // the right edge.
        int clipWidth = (alignFlags & 32) == 0 ? boxRight : boxWidth - x;
        
        if (layerMode >= 0) {
            CommonUtils.drawCachedTiles(g, x, y, boxRight, lineHeight, layerMode);
            CommonUtils.drawBorderedBox(g, x, y, boxRight, lineHeight, -1, -1, Colors.shadow);
        } else if (bgColor >= 0) {
            g.setColor(bgColor);
            g.fillRect(x, y, clipWidth, lineHeight);
        }
        
        // Negative colours mean unset: fg falls back to 0, and the contrast check uses defaultBg.
        int textColor = CommonUtils.adjustContrast(fgColor >= 0 ? fgColor : 0, bgColor >= 0 ? bgColor : defaultBg);
        
        boolean drawWholeString = startIdx == 0 && textLength == fullText.length();
        
        if ((alignFlags & 256) != 0) {
            // Flag 256 draws a copy one pixel right and down first, so the main text is drawn over
            // it.
            g.setColor(13421772);
            if (drawWholeString) {
                g.drawString(fullText, x + 1, y + textOffsetY + 1, 0);
            } else {
                g.drawSubstring(fullText, startIdx, textLength, x + 1, y + textOffsetY + 1, 0);
            }
        }
        
        g.setColor(textColor);
        if (drawWholeString) {
            g.drawString(fullText, x, y + textOffsetY, 0);
        } else {
            g.drawSubstring(fullText, startIdx, textLength, x, y + textOffsetY, 0);
        }
        
        if ((alignFlags & 64) != 0) {
            // Flag 64 draws a dotted underline on the line's last pixel row, then restores the
            // solid stroke.
            g.setStrokeStyle(1);
            g.drawLine(x, y + lineHeight - 1, x + boxRight, y + lineHeight - 1);
            g.setStrokeStyle(0);
        }
        
        return lineHeight;
    }
}
