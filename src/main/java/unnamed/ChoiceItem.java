/*
 * A focusable form item that draws an optional label line above a box holding the selected choice,
 * its icon and a drop-down arrow. Activating it through notifyChanged opens a SearchScreen that
 * lists the choices, with this item as the listener. onResults then maps the picked entry's text
 * back to an index and tells the parent screen. The item is built either directly from arrays or
 * from a tagged stream, where readEntries feeds each tag to readField.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceItem extends ViewItem
        implements SelectionListener, FieldReader
{
    /**
     * Drawn above the box when non-empty, and counted as a second line by getHeight.
     */
    public String label4;
    /**
     * Used as the picker title in notifyChanged; it falls back to label4 when no title is given.
     */
    private String resolvedLabel;
    public String choices[];
    private String choiceTitles[];
    private Image choiceIcons[];
    public int selectedIndex;
    /**
     * Holds the rightLimit passed to layout, which getWidth returns as this item's width.
     */
    private int paddingX;

    public ChoiceItem(MessageListScreen parent, String label, String title, String items[], Image icons[], int selectedIndex)
    {
        super(parent, 3);
        label4=label;
        setTitle(title);
        // A null array becomes an empty one, so every choices.length check below works without a
        // null test.
        choices=items==null?new String[0]:items;
        choiceIcons=icons;
        this.selectedIndex=selectedIndex;
    }

    private void setTitle(String title)
    {
        resolvedLabel=title==null?label4:title;
    }

    public final void selectIndex(int index)
    {
        selectedIndex=index;
        // The index is clamped only from above: 7 with 5 choices becomes 4, and with no choices
        // any index becomes -1. A negative index is kept, and the readers treat it as no
        // selection.
        if(selectedIndex>=choices.length)
            selectedIndex=choices.length-1;
        parent.markRedraw();
        parent.requestRepaintIfAllowed();
    }

    public final String getChoice(int index)
    {
        return choices[index];
    }

    public final int getChoiceCount()
    {
        return choices.length;
    }

    /**
     * choiceTitles is set only by field 5; without it (the list constructor) the choice itself is
     * the value.
     */
    public final String getDescription()
    {
        // Out-of-range indexes, including -1 and any index beyond a shorter array, give "" instead
        // of throwing.
        if(selectedIndex>=0 && selectedIndex<choices.length)
            return (choiceTitles==null?choices:choiceTitles)[selectedIndex];
        else
            return "";
    }

    public final void layout(Font font, int left, int top, int nextLeft, int nextTop, int rightLimit)
    {
        super.layout(font, left, top, nextLeft, nextTop, rightLimit);
        paddingX=rightLimit;
    }

    public final int getHeight()
    {
        // With a lineHeight of 16, a labelled item is 2*16+4 = 36 pixels high and an unlabelled
        // one is 20.
        return (StringUtil.isEmpty(label4)?1:2)*Resources.lineHeight+4;
    }

    public final int getWidth()
    {
        return paddingX;
    }

    public final boolean isFocusable()
    {
        return true;
    }

    private String getSelectedChoice()
    {
        if(selectedIndex>=0 && selectedIndex<choices.length)
            return choices[selectedIndex];
        else
            return "";
    }

    public final void drawItem(Graphics g, int x, int iy, int itemWidth, int itemHeight, int panelHeight, boolean focused, int pad)
    {
        int left = x + pad;
        Font font = g.getFont();
        int l = Resources.lineHeight;
        int x1 = left + 4;
        int y1 = iy + panelHeight;
        // The box width leaves room for the side padding, a 4-pixel inset on each side, the square
        // arrow button and a 2-pixel gap. For example, itemWidth 200, pad 4 and lineHeight 16 give
        // 200-8-8-16-2 = 166.
        int w = (itemWidth - pad * 2) - 8 - l - 2;
        int h = Resources.lineHeight;
        if(!StringUtil.isEmpty(label4))
        {
            g.setColor(0);
            g.drawString(label4, x1, y1 + Resources.textOffsetY, 0);
            y1 += Resources.lineHeight;
            font.stringWidth(label4);
        }
        if(focused)
            CommonUtils.drawBox(g, x1, y1, w, h, Colors.selectionColor, Colors.focusBorder, 0x444444, Colors.selectionColor);
        else
            CommonUtils.drawBox(g, x1, y1, w, h, 0xffffff, 0xcccccc, 0x444444, 0xffffff);
        x1 += 2;
        int textX = x1;
        // The icon is drawn only when the icon array covers selectedIndex and its entry is
        // non-null. The text then starts after the icon width plus 2 pixels.
        if(choiceIcons != null && selectedIndex >= 0 && selectedIndex < choiceIcons.length)
        {
            Image icon;
            if((icon = choiceIcons[selectedIndex]) != null)
            {
                g.drawImage(icon, textX, y1 + (h - icon.getHeight()) / 2, 0);
                textX = textX + icon.getWidth() + 2;
            }
        }
        String choice;
        if(!StringUtil.isEmpty(choice = getSelectedChoice()))
        {
            g.setColor(0);
            // The clip width shrinks by the space the icon took, so the text stays inside the box.
            StringUtil.drawClipped(choice, 0, choice.length(), w - 4 - (textX - x1), g, textX, y1 + Resources.textOffsetY);
        }
        // drop-down arrow button to the right of the field
        x1 = x1 + w + 2;
        CommonUtils.drawBox(g, x1, y1, l, l, -1, -1, 0xcecece, 0x444444);
        CommonUtils.drawCachedTiles(g, x1, y1, l, l, focused ? Colors.selectionColor : 0xffffff);
        g.drawImage(Resources.arrowImage, x1 + 1 + (l - Resources.arrowImage.getWidth()) / 2, y1 + (l - Resources.arrowImage.getHeight()) / 2, 0);
    }

    public final void notifyChanged()
    {
        Vector vector=new Vector();
        for (int i=0;i<choices.length;i++)
            vector.addElement(new MenuItem(parent, choices[i], "", "", 1, choiceIcons == null ?Resources.defaultImage:choiceIcons[i], null));

        (new SearchScreen(this, StringUtil.orDefault(resolvedLabel, Localizer.translate("Select")), vector, false, false, selectedIndex)).onShow();
    }

    public final void onResults(Vector vector)
    {
        // Only the first returned item is used, and an empty result leaves the selection
        // unchanged.
        if(vector.isEmpty())
            return;
        selectIndex(CommonUtils.indexOf(choices, ((MenuItem)vector.elementAt(0)).getText(0)));
        parent.onItemSelected(this);
    }

    public ChoiceItem(MessageListScreen parent, InputStream in)
        throws IOException
    {
        // Starts from empty choices and selection -1. readEntries then calls readField for each
        // tag in the stream.
        this(parent, null, null, null, null, -1);
        CommonUtils.readEntries(in, this);
    }

    public final void readField(byte tag, byte data[])
        throws IOException
    {
        ByteArrayInputStream in;
        int count;
        switch(tag)
        {
        case 1:
            setRawText(StringUtil.fromBytes(data));
            break;
        case 2:
            label4=StringUtil.fromBytes(data);
            break;
        case 3:
            setTitle(StringUtil.fromBytes(data));
            break;
        case 4:
            // The index is stored unclamped here, so tag 4 may come before or after tag 5. The
            // reads in getDescription and getSelectedChoice check the bounds.
            selectedIndex=CommonUtils.bytesToShort(data);
            break;
        case 5:
            // count, then per choice: title, label and an optional icon
            count=CommonUtils.readShort(in=new ByteArrayInputStream(data));
            // The count is checked against the bytes left before the three arrays are allocated,
            // so a negative or oversized count throws instead of sizing them.
            if(count<0 || count>in.available())
                throw new IOException("Invalid choice count: "+count);
            // Tag 5 replaces choices, titles and icons together, and the titles then become what
            // getDescription returns.
            choiceTitles=new String[count];
            choices=new String[count];
            choiceIcons=new Image[count];
            for(int j=0;j<count;j++)
            {
                choiceTitles[j]=StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in));
                choices[j]=StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(in));
                // A positive short is the length of the image data that follows in the same
                // stream; only those bytes are decoded, so the next choice is read after them.
                byte icon[];
                if((icon=CommonUtils.readShortPrefixedBytes(in))!=null)
                    choiceIcons[j]=Image.createImage(icon, 0, icon.length);
            }
            break;
        default:
            // Any other tag goes to ViewItem.readField.
            super.readField(tag, data);
            break;
        }
    }

}
