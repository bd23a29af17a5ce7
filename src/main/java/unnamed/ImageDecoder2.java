package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Decodes the bytes with the platform image decoder; options are ignored.
 */
public final class ImageDecoder2 implements ImageDecoder3 {
    public final Image decode(byte[] data, int offset, int length, DecodeOptions options) {
        return Image.createImage(data, offset, length);
    }
}
