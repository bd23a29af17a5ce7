/*
 * Decodes image bytes with the platform's Image.createImage, ignoring any decode options passed
 * in.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PlatformImageDecoder implements ImageDecoder {
    public final Image decode(byte[] data, int offset, int length, DecodeOptions options) {
        return Image.createImage(data, offset, length);
    }
}
