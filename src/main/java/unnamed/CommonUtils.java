/*
 * Static helpers shared across the program: big-endian encoding of ints, shorts and longs on
 * streams and arrays; byte blocks with 1-, 2- or 4-byte length prefixes; payloads whose first byte
 * says whether they are raw or gzip; allocation that evicts cached images when memory is short;
 * and drawing helpers for text, boxes, gradient bars, scrolling strips and downscaled images. The
 * stream readers check available() before each read, so a short stream gives zeros or partly
 * filled arrays rather than an exception. Mutable state is the id counter, the 20-slot gradient
 * cache guarded by imageCacheLock, and the public scrollOffset read by drawScrollingImage.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommonUtils {
    /**
     * Counter appended to the timestamp by nextUniqueId; it only grows and is only changed inside
     * that synchronized method.
     */
    private static int rollingImageId = 0;

    /**
     * Both edges are inclusive, so a rectangle at x 0 with width 10 accepts pointX from 0 to 10,
     * which is 11 columns.
     */
    public static boolean containsPoint(int pointX, int pointY, int rectX, int rectY, int rectWidth, int rectHeight) {
        if (pointX >= rectX && pointX <= rectX + rectWidth && pointY >= rectY && pointY <= rectY + rectHeight) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized on the class, so the increment and the read stay paired across threads; the id
     * is the millisecond digits followed by the counter digits with no separator, e.g. time 1000
     * and counter 3 give "10003".
     */
    public static synchronized String nextUniqueId() {
        rollingImageId++;
        String timestampText = String.valueOf(System.currentTimeMillis());
        return new StringBuffer().append(timestampText).append(rollingImageId).toString();
    }

    /**
     * The shadow is drawn first, one pixel right and down, so the fill colour lands on top; anchor
     * 0 means TOP|LEFT in MIDP, and the graphics colour is left set to fillColor.
     */
    public static void drawShadowedString(Graphics renderTarget, String text, int x, int y, int shadowColor, int fillColor) {
        renderTarget.setColor(shadowColor);
        renderTarget.drawString(text, x + 1, y + 1, 0);
        renderTarget.setColor(fillColor);
        renderTarget.drawString(text, x, y, 0);
    }

    /**
     * bytesRead stays 0 and acts both as the stop threshold and the write offset: the loop copies
     * 512-byte chunks until read returns -1 at end of stream or a zero-length read, then returns
     * the collected bytes; the source itself is not closed.
     */
    public static byte[] readAllBytes(InputStream source) throws IOException {
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        byte[] transferBuffer = new byte[512];
        int bytesRead = 0;
        while (true) {
            int readCount = source.read(transferBuffer);
            if (readCount <= bytesRead) {
                return toByteArrayAndClose(outputBuffer);
            }
            outputBuffer.write(transferBuffer, bytesRead, readCount);
        }
    }

    // A leading zero byte marks raw data; anything else means the rest is compressed.
    public static byte[] readPossiblyGzipped(InputStream inputStream) throws IOException {
        int decoderFlag;
        byte[] payload = null;
        // The flag byte is consumed either way; the byte cast keeps end of stream as -1, so an
        // empty stream takes the compressed branch rather than the raw one.
        if ((decoderFlag = (byte) inputStream.read()) == 0) {
            // The raw payload is sized from available() and filled by a single read call, so its
            // length depends on what the stream reports as ready.
            payload = new byte[inputStream.available()];
            inputStream.read(payload, 0, payload.length);
            return payload;
        }
        // Remaining compressed size, kept only for the log lines, which read like "300->1200" on
        // success.
        int nextInt = inputStream.available();
        try {
            GzipInputStream gzipInputStream = new GzipInputStream(inputStream);
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            byte[] transferBuffer = new byte[1024];
            // Decompression continues while the gzip stream reports available bytes, copying 1 KB
            // at a time into the buffer.
            while (gzipInputStream.available() > 0) {
                int readCount = gzipInputStream.read(transferBuffer);
                outputBuffer.write(transferBuffer, 0, readCount);
            }
            payload = toByteArrayAndClose(outputBuffer);
            MORANGE.instance.logger.log(new StringBuffer().append(nextInt).append("->").append(payload.length).toString());
            return payload;
        } catch (IOException ignored) {
            MORANGE.instance.logger.log(new StringBuffer().append("GZIPBytes: ").append(nextInt).append(" ").append(ignored).toString());
            throw ignored;
        }
    }

    /**
     * Streaming form of the same flag convention: after the flag byte is consumed, a zero returns
     * the same stream positioned at the raw data, and anything else wraps the rest in a
     * GzipInputStream.
     */
    public static InputStream openMaybeGzipStream(InputStream inputStream) throws IOException {
        byte decoderFlag;
        if ((decoderFlag = (byte) inputStream.read()) == 0) {
            return inputStream;
        }
        int nextInt = inputStream.available();
        try {
            return new GzipInputStream(inputStream);
        } catch (IOException ignored) {
            MORANGE.instance.logger.log(new StringBuffer().append("GZIPStream: ").append(nextInt).append(" ").append(ignored).toString());
            throw ignored;
        }
    }

    /**
     * The length is one unsigned byte, 1 to 255; a zero prefix or end of stream (-1) both yield
     * null, so empty and absent arrays read back the same; a short stream leaves the tail of the
     * array zero.
     */
    public static byte[] readBytePrefixedBytes(InputStream inputStream) throws IOException {
        int maybeLength;
        if ((maybeLength = inputStream.read()) <= 0) {
            return null;
        }
        byte[] target = new byte[maybeLength];
        readFully(inputStream, target);
        return target;
    }

    /**
     * Counterpart of readBytePrefixedBytes; data must be at most 255 bytes, since write(int) keeps
     * only the low 8 bits of the prefix (300 bytes would be announced as 44).
     */
    public static void writeBytePrefixedBytes(OutputStream outputStream, byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            outputStream.write(0);
            return;
        }
        outputStream.write(data.length);
        outputStream.write(data);
    }

    /**
     * The 4-byte length goes through allocateBytes, which may evict cached images first; if memory
     * is still short it returns null and this becomes an IOException naming the length.
     */
    public static byte[] readIntPrefixedBytes(InputStream inputStream) throws IOException {
        int maybeLength;
        if ((maybeLength = readInt(inputStream)) <= 0) {
            return null;
        }
        byte[] target = allocateBytes(maybeLength);
        if (target == null) {
            throw new IOException(new StringBuffer().append("Length ").append(maybeLength).append(" exceeds free memory").toString());
        }
        readFully(inputStream, target);
        return target;
    }

    /**
     * Null or empty data writes only a zero length and ignores offset and length; otherwise the
     * 4-byte length precedes exactly length bytes from offset.
     */
    private static void writeSlice(OutputStream outputStream, byte[] data, int offset, int length) throws IOException {
        if (data == null || data.length == 0) {
            writeInt(outputStream, 0);
            return;
        }
        writeInt(outputStream, length);
        outputStream.write(data, offset, length);
    }

    public static void writeIntPrefixedBytes(OutputStream outputStream, byte[] data) throws IOException {
        writeSlice(outputStream, data, 0, data == null ? 0 : data.length);
    }

    /**
     * readShort returns 0 to 65535, so only a zero prefix gives null here; lengths up to 65535 are
     * allocated directly without the memory check.
     */
    public static byte[] readShortPrefixedBytes(InputStream inputStream) throws IOException {
        int maybeLength;
        if ((maybeLength = readShort(inputStream)) <= 0) {
            return null;
        }
        byte[] target = new byte[maybeLength];
        readFully(inputStream, target);
        return target;
    }

    /**
     * Data length must fit in 16 bits, because writeShort keeps only the low 16 bits of the
     * prefix.
     */
    public static void writeShortPrefixedBytes(OutputStream outputStream, byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            writeShort(outputStream, 0);
            return;
        }
        writeShort(outputStream, data.length);
        outputStream.write(data);
    }

    /**
     * Reads the first four bytes big-endian and ignores any extra; e.g. {0, 0, 1, 2} gives 258,
     * while null or fewer than four bytes give 0.
     */
    public static int bytesToInt(byte[] source) {
        if (source == null || source.length < 4) {
            return 0;
        }
        return ((source[0] & 0xff) << 24) | ((source[1] & 0xff) << 16) | ((source[2] & 0xff) << 8) | ((source[3]) & 0xff);
    }

    // Big-endian; missing bytes read as zero.
    public static int readInt(InputStream inputStream) throws IOException {
        int nextByte3 = 0;
        int nextByte2 = 0;
        int nextByte1 = 0;
        int nextByte0 = 0;
        // Each byte is read only while available() is positive, so a stream that reports 0 yields
        // zero bytes from then on; e.g. only 01 02 available gives 0x01020000.
        if (inputStream.available() > 0) {
            nextByte0 = inputStream.read();
        }
        if (inputStream.available() > 0) {
            nextByte1 = inputStream.read();
        }
        if (inputStream.available() > 0) {
            nextByte2 = inputStream.read();
        }
        if (inputStream.available() > 0) {
            nextByte3 = inputStream.read();
        }
        return ((nextByte0 & 0xff) << 24) | ((nextByte1 & 0xff) << 16) | ((nextByte2 & 0xff) << 8) | ((nextByte3) & 0xff);
    }

    /**
     * High byte first, matching readInt and bytesToInt; e.g. 258 is written as 00 00 01 02.
     */
    public static void writeInt(OutputStream outputStream, int value) throws IOException {
        outputStream.write((byte) (0xff & (value >> 24)));
        outputStream.write((byte) (0xff & (value >> 16)));
        outputStream.write((byte) (0xff & (value >> 8)));
        outputStream.write((byte) (0xff & value));
    }

    /**
     * Each byte is widened to long and masked with 0xffL before shifting, so a negative byte does
     * not spread sign bits into the higher bytes; the layout matches writeLong.
     */
    public static long bytesToLong(byte[] data) {
        if (data == null || data.length < 8) {
            return 0;
        }
        return ((((long) data[0]) & 0xffL) << 56) | ((((long) data[1]) & 0xffL) << 48) | ((((long) data[2]) & 0xffL) << 40) | ((((long) data[3]) & 0xffL) << 32) | ((((long) data[4]) & 0xffL) << 24) | ((((long) data[5]) & 0xffL) << 16) | ((((long) data[6]) & 0xffL) << 8) | ((((long) data[7]) & 0xffL));
    }

    public static void writeLong(OutputStream outputStream, long value) throws IOException {
        outputStream.write((byte) (0xffL & (value >> 56)));
        outputStream.write((byte) (0xffL & (value >> 48)));
        outputStream.write((byte) (0xffL & (value >> 40)));
        outputStream.write((byte) (0xffL & (value >> 32)));
        outputStream.write((byte) (0xffL & (value >> 24)));
        outputStream.write((byte) (0xffL & (value >> 16)));
        outputStream.write((byte) (0xffL & (value >> 8)));
        outputStream.write((byte) (0xffL & value));
    }

    /**
     * Needs two bytes at offset, else returns 0; the result is unsigned, e.g. {0xff, 0xfe} gives
     * 65534.
     */
    private static int readShortAt(byte[] data, int offset) {
        if (data == null || offset + 1 >= data.length) {
            return 0;
        }
        return ((data[offset] & 0xff) << 8) | ((data[(offset + 1)]) & 0xff);
    }

    public static int bytesToShort(byte[] data) {
        return readShortAt(data, 0);
    }

    /**
     * Same availability rule as readInt; with one byte 0x12 available the result is 0x1200.
     */
    public static int readShort(InputStream inputStream) throws IOException {
        int nextByte1 = 0;
        int nextByte0 = 0;
        if (inputStream.available() > 0) {
            nextByte0 = inputStream.read();
        }
        if (inputStream.available() > 0) {
            nextByte1 = inputStream.read();
        }
        return ((nextByte0 & 0xff) << 0x8) | (nextByte1 & 0xff);
    }

    /**
     * Keeps the low 16 bits, so 0x12345 is written as 0x23 0x45.
     */
    public static void writeShort(OutputStream outputStream, int value) throws IOException {
        outputStream.write((byte) (0xff & (value >> 8)));
        outputStream.write((byte) (0xff & value));
    }

    /**
     * Same byte order as writeShort, but into a new two-byte array.
     */
    public static byte[] shortToBytes(int value) {
        byte[] result = new byte[2];
        result[0] = (byte) (0xff & (value >> 0x8));
        result[1] = (byte) (0xff & value);
        return result;
    }

    /**
     * The count of bytes actually read is returned, but the callers in this class ignore it.
     */
    private static int readFully(InputStream inputStream, byte[] outputBuffer) throws IOException {
        return readFullyRange(inputStream, outputBuffer, 0, outputBuffer.length);
    }

    /**
     * Stops when the target count is reached or the stream reports nothing available, so a short
     * stream leaves the rest of the range untouched.
     */
    private static int readFullyRange(InputStream inputStream, byte[] outputBuffer, int offset, int targetCount) throws IOException {
        int bytesCopied = 0;
        while (inputStream.available() > 0 && bytesCopied < targetCount) {
            int readResult = inputStream.read(outputBuffer, bytesCopied + offset, targetCount - bytesCopied);
            bytesCopied += readResult;
        }
        return bytesCopied;
    }

    /**
     * The entry count is one byte (end of stream gives -1, so the loop is skipped); each entry is
     * an id byte followed by a short-prefixed block, and the block is read even when callback is
     * null, so the stream stays aligned on the next entry.
     */
    public static void readEntries(InputStream inputStream, FieldReader callback) throws IOException {
        int entryCount = inputStream.read();
        int entryIndex = 0;
        while (entryIndex < entryCount) {
            byte entryId = (byte) inputStream.read();
            byte[] entryData = readShortPrefixedBytes(inputStream);
            if (callback != null) {
                callback.readField(entryId, entryData);
            }
            entryIndex++;
        }
    }

    /**
     * The strings are parsed into a Hashtable by StringUtil.parseParams, so each key yields at
     * most one callback, and the order follows the Hashtable enumeration rather than the input; a
     * null callback returns before any parsing.
     */
    public static void forEachProperty(String key, String value, PairListener callback) {
        if (callback == null) {
            return;
        }
        Hashtable properties = new Hashtable();
        StringUtil.parseParams(key, properties, value);
        Enumeration propertyKeys = properties.keys();
        while (propertyKeys.hasMoreElements()) {
            String propertyKey = (String) propertyKeys.nextElement();
            String propertyValue = (String) properties.get(propertyKey);
            callback.onPair(propertyKey, propertyValue);
        }
    }

    /**
     * The array is taken before the buffer is closed, so the returned copy does not depend on the
     * buffer afterwards.
     */
    public static byte[] toByteArrayAndClose(ByteArrayOutputStream outputBuffer) throws IOException {
        byte[] snapshot = outputBuffer.toByteArray();
        outputBuffer.close();
        return snapshot;
    }

    /**
     * Either vector null leaves the target untouched; otherwise the target is replaced with all of
     * the source's elements.
     */
    public static void copyVector(Vector source, Vector target) {
        if (source == null || target == null) {
            return;
        }
        copyVectorRange(source, 0, source.size(), target);
    }

    /**
     * The target is cleared first, so passing the same vector as source and target leaves it
     * empty; the range is cut at the source's end, e.g. size 5, start 3, count 4 copies elements 3
     * and 4; startIndex must not be negative.
     */
    public static void copyVectorRange(Vector source, int startIndex, int count, Vector target) {
        if (source == null || target == null) {
            return;
        }
        target.removeAllElements();
        int index = startIndex;
        while (index < startIndex + count && index < source.size()) {
            target.addElement(source.elementAt(index));
            index++;
        }
    }

    /**
     * Matches by identity or equals, so a null key finds the first null element; returns the first
     * matching index or -1.
     */
    public static int indexOf(Object[] values, Object key) {
        if (values == null) {
            return -1;
        }
        int currentIndex = 0;
        while (currentIndex < values.length) {
            if (values[currentIndex] == key || (values[currentIndex] != null && values[currentIndex].equals(key))) {
                return currentIndex;
            }
            currentIndex++;
        }
        return -1;
    }

    /**
     * Maps -128..-1 to 128..255, e.g. -16 gives 240.
     */
    public static int unsignedByte(byte value) {
        int result = value;
        if (value < 0) {
            result += 0x100;
        }
        return result;
    }

    /**
     * One collection runs if free memory is below the request, then oldest cached images are
     * dropped and collected until memory suffices or ImageCache.dropOldest returns false; the
     * argument is returned unchanged and enough memory is not guaranteed.
     */
    public static int ensureMemory(int memoryRequired) {
        if (memoryRequired > Runtime.getRuntime().freeMemory()) {
            System.gc();
        }
        while (memoryRequired > Runtime.getRuntime().freeMemory() && ImageCache.dropOldest()) {
            System.gc();
        }
        return memoryRequired;
    }

    /**
     * Returns null rather than allocating when free memory is still below the request after
     * eviction.
     */
    public static byte[] allocateBytes(int memoryRequired) {
        ensureMemory(memoryRequired);
        if (memoryRequired > Runtime.getRuntime().freeMemory()) {
            return null;
        }
        return new byte[memoryRequired];
    }

    /**
     * The two failure sentinels are compared by identity; each resets the screen's menu and shows
     * a translated message at level 1 when a screen is given; null gives false silently and any
     * other message gives true.
     */
    public static boolean checkOperationResult(Message operationResult, Screen ownerScreen) {
        if (operationResult == Message.noMemory) {
            if (ownerScreen != null) {
                ownerScreen.resetMenu();
                ownerScreen.showMessage(Localizer.translate("Could not generate data. Memory not enough."), 1);
            }
            return false;
        }
        if (operationResult == Message.sendFailed) {
            if (ownerScreen != null) {
                ownerScreen.resetMenu();
                ownerScreen.showMessage(Localizer.translate("Transmission failed. Please try again."), 1);
            }
            return false;
        }
        if (operationResult != null) {
            return true;
        }
        return false;
    }

    public static Object getOrNull(Object[] values, int index) {
        if (values == null || index < 0 || index >= values.length) {
            return null;
        }
        return values[index];
    }

    /**
     * The element, or null when the index is out of range, goes through StringUtil.nullToEmpty.
     */
    public static String getStringAt(String[] values, int index) {
        return StringUtil.nullToEmpty((String) getOrNull(values, index));
    }

    /**
     * Positive lengths give length / 1024 + 1, so 1000 gives 1 and exact multiples gain one, 1024
     * gives 2; zero and negatives are returned unchanged.
     */
    public static int kbCeil(int length) {
        if (length > 0) {
            return length / 1024 + 1;
        }
        return length;
    }

    /**
     * Draws one line per colour, each one pixel further across; with reverse the start moves back
     * by colors.length - index, e.g. three colours get offsets -3, -2, -1, giving a diagonal edge.
     */
    public static void drawGradientLines(Graphics renderTarget, int[] colors, int x, int y, int extent, boolean vertical, boolean reverse) {
        int index = 0;
        while (index < colors.length) {
            renderTarget.setColor(colors[index]);
            int offset = reverse ? (index - colors.length) : 0;
            if (vertical) {
                renderTarget.drawLine(x + index, y + offset, x + index, y + extent + offset);
            } else {
                renderTarget.drawLine(x + offset, y + index, x + extent + offset, y + index);
            }
            index++;
        }
    }

    // Small round-robin cache of gradient bars keyed by height, color and mirroring.
    private static final Object imageCacheLock = new Object();
    /**
     * Parallel arrays: slot i holds the image for height tileH[i], colour tileC[i] and mirroring
     * tileL[i]; unused slots have key 0, 0, false and a null image, so such a request still
     * rebuilds its image.
     */
    private static Image[] tileImageCache = new Image[20];
    private static int[] tileH = new int[20];
    private static int[] tileC = new int[20];
    private static boolean[] tileL = new boolean[20];
    /**
     * Next slot to overwrite when a new key arrives, cycling 0 to 19.
     */
    private static int tileIndex = 0;

    /**
     * Shorthand for a bar that is not mirrored.
     */
    public static void drawCachedTiles(Graphics renderTarget, int x, int y, int width, int height, int fillColor) {
        drawCachedGradientBar(renderTarget, x, y, width, height, fillColor, false);
    }

    /**
     * The first slot with a matching key is reused and rebuilt only when its image is missing or
     * narrower than requested, so cached widths only grow; a new key takes the round-robin slot.
     * Drawing happens outside the lock, and a size outside the cached image, or negative, draws
     * nothing.
     */
    public static void drawCachedGradientBar(Graphics renderTarget, int x, int y, int width, int height, int fillColor, boolean reverse) {
        Image cachedImage;
        synchronized (imageCacheLock) {
            int slotIndex = -1;
            int slot = 0;
            cachedImage = null;
            while (slot < 20) {
                if (tileH[slot] == height && tileC[slot] == fillColor && tileL[slot] == reverse) {
                    slotIndex = slot;
                    cachedImage = tileImageCache[slot];
                    break;
                }
                slot++;
            }
            if (cachedImage == null || cachedImage.getWidth() < width) {
                cachedImage = createGradientImage(fillColor, height, width, reverse);
                if (slotIndex < 0) {
                    slotIndex = tileIndex;
                    tileH[slotIndex] = height;
                    tileC[slotIndex] = fillColor;
                    tileL[slotIndex] = reverse;
                    tileIndex = (tileIndex + 1) % 20;
                }
                tileImageCache[slotIndex] = cachedImage;
            }
        }
        if (width < 0 || width > cachedImage.getWidth() || height < 0 || height > cachedImage.getHeight()) {
            return;
        }
        renderTarget.drawRegion(cachedImage, 0, 0, width, height, 0, x, y, 0);
    }

    /**
     * Builds a one-pixel-wide column of height pixels, stamps it across width columns of a mutable
     * image, and returns an immutable copy; a zero or negative size returns Resources.emptyImage.
     */
    private static Image createGradientImage(int fillColor, int height, int width, boolean reverse) {
        if (width <= 0 || height <= 0) {
            return Resources.emptyImage;
        }
        int[] rgbData = new int[1 * height];
        int scale = reverse ? 2 : 1;
        // Division happens before the scale, so heights of 46 or more give 0, which becomes -1;
        // e.g. height 20 gives -2 and the column fades from alpha 255 to 217.
        int step = -45 / height * scale;
        if (step == 0) {
            step = -1;
        }
        int alpha = 255;
        int index = 0;
        // With reverse, only the top half is computed and mirrored onto the bottom; for odd
        // heights the middle row is written twice, e.g. height 5 gives 3 rows and row 2 keeps the
        // darker mirrored value.
        int activeRows = rgbData.length / scale;
        if (rgbData.length - activeRows * scale > 0) {
            activeRows++;
        }
        while (index < activeRows) {
            // A negative fillColor gives a grey of level alpha in every channel; otherwise each
            // channel is scaled by alpha/256, and the mirrored half uses alpha - 32 so it is
            // darker.
            rgbData[index] = (fillColor >= 0 ? blendColor(alpha, (fillColor & 16711680) >> 0x10, (fillColor & 65280) >> 0x8, fillColor & 255) : (alpha + (alpha << 8) + (alpha << 16)));
            if (reverse) {
                rgbData[(rgbData.length - index - 1)] = (fillColor >= 0 ? blendColor(alpha - 32, (fillColor & 16711680) >> 0x10, (fillColor & 65280) >> 0x8, fillColor & 255) : (alpha + (alpha << 8) + (alpha << 16)));
            }
            alpha += step;
            index++;
        }
        Image sourceImage = Image.createRGBImage(rgbData, 1, height, false);
        Image composedImage = Image.createImage(width, height);
        Graphics compositeGraphics = composedImage.getGraphics();
        int column = 0;
        while (column < width) {
            compositeGraphics.drawImage(sourceImage, column, 0, 0);
            column++;
        }
        return Image.createImage(composedImage);
    }

    /**
     * Scales each channel by alpha/256 and masks it to 8 bits, e.g. alpha 128 and red 200 give
     * 100.
     */
    private static int blendColor(int alpha, int red, int green, int blue) {
        return ((((alpha * (red) >>> 0x8) & 0xff) << 0x10) + (((alpha * (green) >>> 0x8) & 0xff) << 0x8) + (((alpha * (blue) >>> 0x8) & 0xff)));
    }

    /**
     * The first colour fills the rectangle and the second outlines it, each skipped when negative;
     * the accent colours then add lines along the right and bottom edges, each starting i pixels
     * in, like a drop shadow; accentColors must not be null.
     */
    public static void drawBorderedBox(Graphics renderTarget, int x, int y, int width, int height, int borderColor, int fillColor, int accentColors[]) {
        int accentCount = accentColors.length;
        if (borderColor >= 0) {
            renderTarget.setColor(borderColor);
            renderTarget.fillRect(x, y, width, height);
        }
        if (fillColor >= 0) {
            renderTarget.setColor(fillColor);
            renderTarget.drawRect(x, y, width, height);
        }
        drawGradientLines(renderTarget, accentColors, x + width, y + accentCount, height, true, true);
        drawGradientLines(renderTarget, accentColors, x + accentCount, y + height, width, false, true);
    }

    /**
     * Top and left share one colour, bottom and right another, which gives a raised or sunken
     * edge.
     */
    public static void drawBox(Graphics renderTarget, int x, int y, int width, int height, int outerColor, int innerColor, int topLeftColor, int bottomRightColor) {
        drawEdgedRect(renderTarget, x, y, width, height, outerColor, innerColor, topLeftColor, topLeftColor, bottomRightColor, bottomRightColor);
    }

    /**
     * The inner rectangle is stroked one pixel outside the fill on every side, then the four edges
     * are drawn over the fill in order; any negative colour skips its step.
     */
    public static void drawEdgedRect(Graphics renderTarget, int x, int y, int width, int height, int outerColor, int innerColor, int topColor, int leftColor, int bottomColor, int rightColor) {
        if (outerColor >= 0) {
            renderTarget.setColor(outerColor);
            renderTarget.fillRect(x, y, width, height);
        }
        if (innerColor >= 0) {
            renderTarget.setColor(innerColor);
            renderTarget.drawRect(x - 1, y - 1, width + 2, height + 2);
        }
        if (topColor >= 0) {
            renderTarget.setColor(topColor);
            renderTarget.drawLine(x, y, x + width, y);
        }
        if (leftColor >= 0) {
            renderTarget.setColor(leftColor);
            renderTarget.drawLine(x, y, x, y + height);
        }
        if (bottomColor >= 0) {
            renderTarget.setColor(bottomColor);
            renderTarget.drawLine(x, y + height, x + width, y + height);
        }
        if (rightColor >= 0) {
            renderTarget.setColor(rightColor);
            renderTarget.drawLine(x + width, y, x + width, y + height);
        }
    }

    /**
     * Two nulls are equal, one null is not, and otherwise lengths and then each byte are compared.
     */
    public static boolean bytesEqual(byte[] first, byte[] second) {
        if (first == null || second == null) {
            if (first == second) {
                return true;
            }
            return false;
        }
        if (first.length != second.length) {
            return false;
        }
        int index = 0;
        while (index < first.length) {
            if (first[index] != second[index]) {
                return false;
            }
            index++;
        }
        return true;
    }

    // Scales down in two passes: columns first, then rows, one clipped line at a time.
    public static final Image resizeImageToWidth(Image source, int targetWidth) {
        if (source.getWidth() <= targetWidth) {
            return source;
        }
        try {
            Image horizontalScaled;
            int originalWidth = source.getWidth();
            int originalHeight = source.getHeight();
            if (originalWidth <= targetWidth) {
                return source;
            }
            // The height keeps the aspect ratio in integer arithmetic, e.g. 200x100 to width 50
            // gives 25; a result of 0 makes createImage throw, so the catch returns the source.
            int targetHeight = targetWidth * originalHeight / originalWidth;
            Graphics imageGraphics = (horizontalScaled = Image.createImage(targetWidth, originalHeight)).getGraphics();
            int column = 0;
            while (column < targetWidth) {
                imageGraphics.setClip(column, 0, 1, originalHeight);
                // Clipped to one target column, the source is shifted so source column column *
                // originalWidth / targetWidth lands there; anchor 20 is TOP|LEFT, and e.g. 200 to
                // 50 takes source column 12 for column 3.
                imageGraphics.drawImage(source, column - (column * originalWidth) / targetWidth, 0, 20);
                column++;
            }
            Image resizedImage;
            Graphics resizedGraphics = (resizedImage = Image.createImage(targetWidth, targetHeight)).getGraphics();
            int row = 0;
            while (row < targetHeight) {
                resizedGraphics.setClip(0, row, targetWidth, 1);
                // Same nearest-sample step for rows, reading from the width-scaled image.
                resizedGraphics.drawImage(horizontalScaled, 0, row - (row * originalHeight) / targetHeight, 20);
                row++;
            }
            return Image.createImage(resizedImage);
        } catch (Throwable ignored) {
            return source;
        }
    }

    public static void showDialog(Screen ownerDisplay, String message, boolean blocking) {
        showDialogLevel(ownerDisplay, message, blocking, 1);
    }

    /**
     * With blocking true, this polls every 100 ms and returns only once other code sets menu to
     * null; interrupted sleeps are ignored.
     */
    public static void showDialogLevel(Screen ownerDisplay, String message, boolean blocking, int level) {
        ownerDisplay.resetMenu();
        ownerDisplay.showMessage(message, level);
        for (; blocking && ownerDisplay.menu != null; ) {
            try {
                Thread.sleep(100);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Read by drawScrollingImage to shift the strip; this class never changes it.
     */
    public static int scrollOffset = 0;

    /**
     * tileCount whole strips fit the viewport; the clip width is their total width, scaled by
     * accentColors / accentCount when accentColors is positive, e.g. viewport 100, strip 30, ratio
     * 1/2 gives 45. Copies run from index -1 to tileCount so the shifted strip leaves no gap, a
     * positive accentColors reverses the scroll direction, and the caller's clip is restored at
     * the end.
     */
    public static void drawScrollingImage(Graphics renderTarget, int x, int y, int viewportWidth, Image strip, int extent, int accentColors, int accentCount) {
        int stripWidth = strip.getWidth();
        int tileCount = viewportWidth / stripWidth;
        int clipX = renderTarget.getClipX();
        int clipY = renderTarget.getClipY();
        int clipWidth = renderTarget.getClipWidth();
        int clipHeight = renderTarget.getClipHeight();
        int clipRight = stripWidth * tileCount;
        if (accentColors > 0) {
            clipRight = clipRight * accentColors / accentCount;
        }
        renderTarget.setClip(x, y, clipRight, extent);
        int index = -1;
        while (index <= tileCount) {
            renderTarget.drawImage(strip, x + index * stripWidth + scrollOffset % stripWidth * (accentColors > 0 ? -1 : 1), y, 0);
            index++;
        }
        renderTarget.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static int firstNonZero(int value, int fallback) {
        if (value == 0) {
            return fallback;
        }
        return value;
    }

    /**
     * Returns the holder's active screen only when the candidate is a ScreenHolder and that screen
     * is a MessageListScreen, otherwise null.
     */
    public static MessageListScreen getHandlerOf(Object candidate) {
        if (candidate instanceof ScreenHolder) {
            Screen currentScreen = ((ScreenHolder) candidate).activeScreen;
            if (currentScreen instanceof MessageListScreen) {
                return (MessageListScreen) currentScreen;
            }
            return null;
        }
        return null;
    }

    /**
     * Similar means the mean absolute channel difference is at most 96; e.g. 0x202020 and 0x606060
     * differ by 64 and count as similar, while 0x000000 and 0x808080 differ by 128 and do not.
     */
    private static boolean isSimilarColor(int leftColor, int rightColor) {
        int redDiff = Math.abs(((leftColor & 16711680) >>> 16) - ((rightColor & 16711680) >>> 16));
        int greenDiff = Math.abs(((leftColor & 65280) >>> 8) - ((rightColor & 65280) >>> 8));
        int blueDiff = Math.abs((leftColor & 255) - (rightColor & 255));
        int averageDifference = (redDiff + greenDiff + blueDiff) / 3;
        if (averageDifference <= 96) {
            return true;
        }
        return false;
    }

    // Returns a color that stands out against the reference color: the inverse, or else pure black/white per channel.
    public static int adjustContrast(int candidateColor, int referenceColor) {
        if ((candidateColor & 0xffffff) < 0 || (referenceColor & 0xffffff) < 0) {
            return candidateColor;
        }
        if (!isSimilarColor(candidateColor, referenceColor)) {
            return candidateColor;
        }
        // Flips the reference's RGB and keeps its top byte; e.g. 0x808080 inverts to 0x7F7F7F,
        // still similar, so each channel then becomes 0 and the result is 0x000000. With candidate
        // 0x101010 and reference 0x000000 the inverse 0xFFFFFF is returned.
        int invertedColor = (((referenceColor & ~0xffffff) | ((~referenceColor) & 0xffffff)));
        if (!isSimilarColor(invertedColor, referenceColor)) {
            return invertedColor;
        }
        int adjustedRed = ((referenceColor & 16711680) >>> 16 < 128 ? 255 : 0);
        int adjustedGreen = ((referenceColor & 65280) >>> 8 < 128 ? 255 : 0);
        int adjustedBlue = ((referenceColor & 255) < 128 ? 255 : 0);
        return (referenceColor & ~0xffffff) | (adjustedRed << 16) | (adjustedGreen << 8) | adjustedBlue;
    }

    // Binary insertion; a hint of -1 or 1 picks the sort direction, 0 appends.
    public static int insertSorted(Vector orderableVector, Orderable candidate, int directionHint) {
        synchronized (orderableVector) {
            if (directionHint == 0 || orderableVector.isEmpty()) {
                orderableVector.addElement(candidate);
                return orderableVector.size() - 1;
            }
        }
        int targetIndex = 0;
        synchronized (orderableVector) {
            int lowIndex = 0;
            int highIndex = orderableVector.size() - 1;
            // With -1 the candidate moves right past elements it compares greater than, so the
            // vector is ascending by compareTo; with 1 it is descending. The loop stops when the
            // range shrinks to one element or low and high are adjacent; e.g. [10, 20, 30, 40]
            // with 25 ends with low 1 and high 2.
            while (highIndex > lowIndex && lowIndex != (targetIndex = lowIndex + (highIndex - lowIndex) / 2)) {
                Orderable midScreen = (Orderable) orderableVector.elementAt(targetIndex);
                if ((directionHint == -1 && candidate.compareTo(midScreen) > 0) || (directionHint == 1 && candidate.compareTo(midScreen) < 0)) {
                    lowIndex = targetIndex;
                    continue;
                }
                highIndex = targetIndex;
            }
            Orderable leftBoundary = (Orderable) orderableVector.elementAt(lowIndex);
            Orderable rightBoundary = (Orderable) orderableVector.elementAt(highIndex);
            // The final checks place the candidate before low, after high, or just after the last
            // midpoint; in the example 25 lies between 20 and 30, so it goes to index 2. Ties with
            // the left boundary go before it.
            if ((directionHint == -1 && candidate.compareTo(leftBoundary) <= 0) || (directionHint == 1 && candidate.compareTo(leftBoundary) >= 0)) {
                targetIndex = lowIndex;
            } else if ((directionHint == -1 && candidate.compareTo(rightBoundary) >= 0) || (directionHint == 1 && candidate.compareTo(rightBoundary) <= 0)) {
                targetIndex = highIndex + 1;
            } else {
                targetIndex = targetIndex + 1;
            }
            orderableVector.insertElementAt(candidate, targetIndex);
            return targetIndex;
        }
    }

    /** forms[0] for none, forms[1] for one, forms[2] for more; "%d" stands for the count. */
    public static String pluralize(String[] forms, int count) {
        // The form is translated before "%d" is replaced, so translations must keep the
        // placeholder; counts above the last index use the last form, e.g. 5 with three forms uses
        // forms[2], and count must not be negative.
        return StringUtil.replace(Localizer.translate(forms[Math.min(count, forms.length - 1)]), "%d", String.valueOf(count));
    }

    public static boolean safeEquals(Object first, Object second) {
        if (first == second) {
            return true;
        }
        if (first == null || second == null) {
            return false;
        }
        return first.equals(second);
    }
}
