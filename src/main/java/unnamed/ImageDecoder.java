/*
 * Declares one operation that turns a byte range and DecodeOptions into an Image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageDecoder {
   Image decode(byte[] data, int offset, int length, DecodeOptions options);
}
