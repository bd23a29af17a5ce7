package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes a byte range into an image and never returns null.
 */
public final class JpegImageDecoder implements ImageDecoder
{
    public final Image decode(byte data[], int offset, int length, DecodeOptions options)
    {
        Image image=null;
        try
        {
            // Collects garbage first so the decode has as much free heap as possible.
            System.gc();
            ImageReader imagereader=new ImageReader();
            if(options!=null)
                imagereader.options=options;
            image=imagereader.read(new ByteArrayInputStream(data, offset, length), -1);
        }
        catch(Throwable throwable)
        {
            MORANGE.instance.logger.log((new StringBuffer()).append("ICCI: ").append(throwable).toString());
        }
        if(image==null)
            image=Resources.defaultImage;
        return image;
    }
}
