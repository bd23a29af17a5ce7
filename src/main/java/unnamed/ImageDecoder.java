package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes a byte range into an image and never returns null.
 */
public final class ImageDecoder implements ImageDecoder3
{
    public final Image decode(byte data[], int i, int j, DecodeOptions decodeoptions)
    {
        Image image;
        image=null;
        try
        {
            // Collects garbage first so the decode has as much free heap as possible.
            System.gc();
            ImageReader imagereader=new ImageReader();
            if(decodeoptions!=null)
                imagereader.options=decodeoptions;
            image=imagereader.read(new ByteArrayInputStream(data, i, j), -1);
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
