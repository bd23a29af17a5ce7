/*
 * One smiley code and the image strip it is drawn from, shown as a one-line MenuItem. The static
 * part lists the codes and finds which one starts at a given text position.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Smileys extends MenuItem
{
    public static final String codes[] = {
        ":)", ":D", ":(", ":S", ":P", ";)", ":-O", "(H)", ":'(", ":@", 
        ":|", "(L)", "(U)"
    };
    public static final int offsets[] = new int[codes.length];
    public String code;
    private Image strip;

    static 
    {
        // offsets[i] is i*14, so the fourth code ":S" maps to 42.
        for(int i=0;i<codes.length;i++)
            offsets[i]=i*14;
    }

    /**
     * Returns the first code matching at position index, ignoring case, or -1.
     */
    public static int findSmiley(String text, int index)
    {
        // Codes are tried in array order and the first hit wins. An index where the code would run
        // past the end of the text makes regionMatches false, so such positions give -1.
        for(int j=0;j<codes.length;j++)
            if(text.regionMatches(true, index, codes[j], 0, codes[j].length()))
                return j;
        return -1;
    }

    public Smileys(String code, Image strip, int x, int y, int width, int height)
    {
        super(null);
        this.code=code;
        this.strip=strip;
        super.setRegion(true, x, y, width, height);
    }

    public final Image getIcon()
    {
        return strip;
    }

    public final String getText(int i)
    {
        return code;
    }

    public final byte getLineCount()
    {
        return 1;
    }

}
