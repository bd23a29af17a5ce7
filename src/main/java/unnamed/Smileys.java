package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Inline smiley drawn from a sprite strip with a text label.
 */
public final class Smileys extends MenuItem
{
    /**
     * Order matters: findSmiley returns the first match, and index selects the sprite offset.
     */
    public static final String codes[] = {
        ":)", ":D", ":(", ":S", ":P", ";)", ":-O", "(H)", ":'(", ":@", 
        ":|", "(L)", "(U)"
    };
    /**
     * Each smiley is 14 pixels further along the strip; e.g. index 3 starts at 42.
     */
    public static final int offsets[] = new int[codes.length];
    public String label3;
    private Image icon2;

    static 
    {
        for(int i=0;i<codes.length;i++)
            offsets[i]=i*14;
    }

    /**
     * Returns the first code matching at position i, ignoring case, or -1.
     */
    public static int findSmiley(String s, int i)
    {
        for(int j=0;j<codes.length;j++)
            if(s.regionMatches(true, i, codes[j], 0, codes[j].length()))
                return j;
        return -1;
    }

    public Smileys(String s, Image image, int i, int j, int k, int l)
    {
        super(null);
        label3=s;
        icon2=image;
        super.setRegion(true, i, j, k, l);
    }

    public final Image getIcon()
    {
        return icon2;
    }

    public final String getText(int i)
    {
        return label3;
    }

    public final byte getLineCount()
    {
        return 1;
    }

}
