package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One line of the message banner: its source, the source's text, the span of that text shown on
 * this line, and the source's icon.
 */
public final class BannerLine 
{
    public BannerSource owner;
    public String label;
    public Span span;
    public Image picture;
    public BannerLine(BannerSource source, String text, Span span, Image icon)
    {
        owner=source;
        label=text;
        this.span=span;
        picture=icon;
    }
}
