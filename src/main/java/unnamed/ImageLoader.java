/*
 * Builds Images from byte arrays. PNG data goes straight to the platform. Anything else goes
 * through a shared decoder that starts as PlatformImageDecoder and switches to JpegImageDecoder
 * after a failure. The JPEG decoder is kept for later calls until it fails too, which resets the
 * shared decoder.
 */
package unnamed;

import Main.MORANGE;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    /**
     * Compared at the given offset by isPng to decide which path createImage takes.
     */
    private static final byte[] PNG_SIGNATURE = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
    private static ImageDecoder decoder;

    public static boolean isPng(byte[] filedata, int offset) {
        return StringUtil.matchesAt(filedata, PNG_SIGNATURE, offset);
    }

    /**
     * Null data yields the shared empty image instead of null.
     */
    public static Image loadImage(byte[] filedata) {
        return filedata == null ? Resources.emptyImage : ImageLoader.createImage(filedata, 0, filedata.length);
    }

    /**
     * A PNG that the platform cannot create returns null. Non-PNG data never returns null here,
     * because decode falls back to the empty image.
     */
    public static Image createImage(byte[] filedata, int offset, int length) {
        boolean isPng = ImageLoader.isPng(filedata, offset);
        try {
            if (isPng) {
                return Image.createImage(filedata, offset, length);
            }
        }
        catch (Exception ex) {
            return null;
        }
        return ImageLoader.decodeImage(filedata, offset, length);
    }

    public static Image decodeImage(byte[] filedata, int offset, int length) {
        return ImageLoader.decode(filedata, offset, length, null);
    }

    // Falls back to the custom JPEG decoder when the default one fails.
    public static Image decode(byte[] filedata, int offset, int length, DecodeOptions options) {
        Image image;
        // The decoder is created lazily and is static, so a switch to the JPEG decoder affects
        // every later call.
        if (decoder == null) {
            decoder = new PlatformImageDecoder();
        }
        try {
            image = decoder.decode(filedata, offset, length, options);
        }
        catch (Throwable ex) {
            decoder = new JpegImageDecoder();
            try {
                MORANGE.instance.logger.log("Custom JPEG support.");
                image = decoder.decode(filedata, offset, length, options);
            }
            catch (Throwable ex2) {
                // Clearing the decoder makes the next call start again with PlatformImageDecoder; the
                // caller gets the empty image rather than null.
                decoder = null;
                image = Resources.emptyImage;
                MORANGE.instance.logger.log(new StringBuffer().append("JPEG decoding error: ").append(ex2).toString());
            }
        }
        return image;
    }
}
