package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Value holder tying a label, text range and picture to their image source.
 */
public final class ContactEntry 
{
    public ImageSource owner;
    public String label;
    public Span target;
    public Image picture;
    public ContactEntry(ImageSource imagesource, String s, Span textrange, Image image)
    {
        owner=imagesource;
        label=s;
        target=textrange;
        picture=image;
    }
}
