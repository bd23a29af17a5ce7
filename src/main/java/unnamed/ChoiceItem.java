package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drop-down field showing the selected choice; selecting opens a search list.
 */
public final class ChoiceItem extends ViewItem
        implements SelectionListener, FieldReader
{
    public String label4;
    private String resolvedLabel;
    public String choices[];
    private String choiceTitles[];
    private Image choiceIcons[];
    public int selectedIndex;
    private int paddingX;

    public ChoiceItem(MessageListScreen messagelistscreen, String s, String title, String items[], Image icons[], int i)
    {
        super(messagelistscreen, 3);
        label4=s;
        setTitle(title);
        choices=items==null?new String[0]:items;
        choiceIcons=icons;
        selectedIndex=i;
    }

    private void setTitle(String s)
    {
        // A null title falls back to the label.
        resolvedLabel=s==null?label4:s;
    }

    /**
     * Clamps only the upper end; with no choices the index becomes -1.
     */
    public final void selectIndex(int i)
    {
        selectedIndex=i;
        if(selectedIndex>=choices.length)
            selectedIndex=choices.length-1;
        parent.markRedraw();
        parent.requestRepaintIfAllowed();
    }

    public final String getChoice(int i)
    {
        return choices[i];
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
        if(selectedIndex>=0 && selectedIndex<choices.length)
            return (choiceTitles==null?choices:choiceTitles)[selectedIndex];
        else
            return "";
    }

    public final void layout(Font font, int i, int j, int k, int l, int i1)
    {
        super.layout(font, i, j, k, l, i1);
        paddingX=i1;
    }

    public final int getHeight()
    {
        // One line when there is no label, two with a label, plus four pixels.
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
        int i = x + pad;
        int j = iy;
        Font font = g.getFont();
        int l = Resources.lineHeight;
        int x1 = i + 4;
        int y1 = j + panelHeight;
        // Field width leaves room for padding on both sides, margins, and the square arrow button.
        int w = (itemWidth - pad * 2) - 8 - l - 2;
        int h = Resources.lineHeight;
        if(!StringUtil.isEmpty(label4))
        {
            g.setColor(0);
            g.drawString(label4, x1, y1 + Resources.textOffsetY, 0);
            // The label takes its own line, pushing the box down by one line height.
            y1 += Resources.lineHeight;
            font.stringWidth(label4);
        }
        if(focused)
            CommonUtils.drawBox(g, x1, y1, w, h, Colors.selectionColor, 0xdd8264, 0x444444, Colors.selectionColor);
        else
            CommonUtils.drawBox(g, x1, y1, w, h, 0xffffff, 0xcccccc, 0x444444, 0xffffff);
        x1 += 2;
        int l1 = x1;
        if(choiceIcons != null && selectedIndex >= 0 && selectedIndex < choiceIcons.length)
        {
            Image icon;
            if((icon = choiceIcons[selectedIndex]) != null)
            {
                g.drawImage(icon, l1, y1 + (h - icon.getHeight()) / 2, 0);
                // Text starts two pixels after the icon when one is drawn.
                l1 = l1 + icon.getWidth() + 2;
            }
        }
        String s;
        if(!StringUtil.isEmpty(s = getSelectedChoice()))
        {
            g.setColor(0);
            StringUtil.drawClipped(s, 0, s.length(), w - 4 - (l1 - x1), g, l1, y1 + Resources.textOffsetY);
        }
        // drop-down arrow button to the right of the field
        x1 = x1 + w + 2;
        CommonUtils.drawBox(g, x1, y1, l, l, -1, -1, 0xcecece, 0x444444);
        CommonUtils.drawCachedTiles(g, x1, y1, l, l, focused ? Colors.selectionColor : 0xffffff);
        g.drawImage(Resources.arrowImage, x1 + 1 + (l - Resources.arrowImage.getWidth()) / 2, y1 + (l - Resources.arrowImage.getHeight()) / 2, 0);
    }

    /**
     * Lists every choice, using the default image per entry when there are no icons, with the
     * current one preselected.
     */
    public final void notifyChanged()
    {
        Vector vector;
        vector=new Vector();
        for (int i=0;i<choices.length;i++)
            vector.addElement(new MenuItem(parent, choices[i], "", "", 1, choiceIcons == null ?Resources.defaultImage:choiceIcons[i], null));

        (new SearchScreen(this, StringUtil.orDefault(resolvedLabel, Localizer.translate("Select")), vector, false, false, selectedIndex)).onShow();
    }

    /**
     * Picks by matching the chosen text back into choices; an empty result leaves selection
     * unchanged.
     */
    public final void onResults(Vector vector)
    {
        if(vector.isEmpty())
            return;
        // If the text is not found indexOf presumably gives -1, which selectIndex keeps.
        selectIndex(CommonUtils.indexOf(choices, ((MenuItem)vector.elementAt(0)).getText(0)));
        parent.onItemSelected(this);
    }

    /**
     * Starts empty with index -1, then applies each field read from the stream.
     */
    public ChoiceItem(MessageListScreen messagelistscreen, InputStream inputstream)
        throws IOException
    {
        this(messagelistscreen, null, null, null, null, -1);
        CommonUtils.readEntries(inputstream, this);
    }

    public final void readField(byte by, byte data[])
        throws IOException
    {
        ByteArrayInputStream bytearrayinputstream;
        int i;
        switch(by)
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
            // Taken as is, without clamping to the choice count.
            selectedIndex=CommonUtils.bytesToShort(data);
            break;
        case 5:
            // count, then per choice: title, label and an optional icon
            i=CommonUtils.readShort(bytearrayinputstream=new ByteArrayInputStream(data));
            // Rejects negative counts and counts larger than the remaining bytes, since each
            // choice needs at least one byte.
            if(i<0 || i>bytearrayinputstream.available())
                throw new IOException("Invalid choice count: "+i);
            choiceTitles=new String[i];
            choices=new String[i];
            choiceIcons=new Image[i];
            for(int j=0;j<i;j++)
            {
                choiceTitles[j]=StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(bytearrayinputstream));
                choices[j]=StringUtil.fromBytes(CommonUtils.readBytePrefixedBytes(bytearrayinputstream));
                // A positive short is the length of the image data that follows in the same
                // stream; only those bytes are decoded, so the next choice is read after them.
                byte icon[];
                if((icon=CommonUtils.readShortPrefixedBytes(bytearrayinputstream))!=null)
                    choiceIcons[j]=Image.createImage(icon, 0, icon.length);
            }
            break;
        default:
            super.readField(by, data);
            break;
        }
    }

}
