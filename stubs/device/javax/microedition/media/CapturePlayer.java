// Stand-in for a phone's camera and microphone, which MicroEmulator lacks: test pictures and a recorded tone.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CapturePlayer implements Player, VideoControl, RecordControl {
    private static final int RATE = 8000;
    private static int shots;

    private final boolean video;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private OutputStream recordStream;
    private long recordStart = -1;
    private long recordedMillis;

    CapturePlayer(boolean video) {
        this.video = video;
    }

    public void realize() {
        check();
        if (state < REALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state < PREFETCHED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            send(PlayerListener.STARTED, Long.valueOf(getMediaTime()));
        }
    }

    public void stop() {
        check();
        if (state == STARTED) {
            state = PREFETCHED;
            send(PlayerListener.STOPPED, Long.valueOf(getMediaTime()));
        }
    }

    public void deallocate() {
        check();
        if (state > REALIZED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            state = CLOSED;
            MIDletBridge.removeMediaPlayer(this);
            send(PlayerListener.CLOSED, null);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("Capture has no media time to set");
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return video ? "video/x-raw" : "audio/x-wav";
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) {
            listeners.addElement(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    private void send(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public Control[] getControls() {
        check();
        return new Control[] {this};
    }

    public Control getControl(String type) {
        check();
        String name = type.substring(type.lastIndexOf('.') + 1);
        return (video ? "VideoControl" : "RecordControl").equals(name) ? this : null;
    }

    private void check() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    // VideoControl: there is no live picture; each snapshot is a generated test picture.

    public Object initDisplayMode(int mode, Object arg) {
        check();
        return null;
    }

    public void setVisible(boolean visible) {
    }

    /** A test picture: colour bars, a moving marker and the time; imageType "encoding=jpeg|png[&width=W&height=H]". */
    public byte[] getSnapshot(String imageType) throws MediaException {
        check();
        String encoding = param(imageType, "encoding", "png");
        int width = Integer.parseInt(param(imageType, "width", "320"));
        int height = Integer.parseInt(param(imageType, "height", "240"));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        int[] bars = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};
        for (int i = 0; i < bars.length; i++) {
            g.setColor(new Color(bars[i]));
            g.fillRect(i * width / bars.length, 0, (i + 1) * width / bars.length - i * width / bars.length, height * 2 / 3);
        }
        g.setColor(new Color(0x202020));
        g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
        long now = System.currentTimeMillis();
        g.setColor(Color.ORANGE);
        g.fillOval((int) (now / 100 % Math.max(1, width - 20)), height * 2 / 3 - 10, 20, 20);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 14)));
        g.drawString("Camera stand-in #" + (++shots), 8, height * 2 / 3 + height / 8);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)), 8, height - height / 12);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, encoding.equals("jpeg") ? "jpeg" : "png", out)) {
                throw new MediaException("Cannot encode " + encoding);
            }
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    private static String param(String imageType, String key, String dflt) {
        String s = "&" + (imageType == null ? "" : imageType) + "&";
        int i = s.indexOf("&" + key + "=");
        return i < 0 ? dflt : s.substring(i + key.length() + 2, s.indexOf('&', i + 1));
    }

    // RecordControl: the recording is a generated tone as long as the time recorded.

    public void setRecordStream(OutputStream stream) {
        check();
        recordStream = stream;
    }

    public void startRecord() {
        if (recordStart < 0) {
            recordStart = System.currentTimeMillis();
        }
    }

    public void stopRecord() {
        if (recordStart >= 0) {
            recordedMillis += System.currentTimeMillis() - recordStart;
            recordStart = -1;
        }
    }

    /** Writes the recording as an 8 kHz 8-bit mono WAV: a 440 Hz tone that beeps twice a second. */
    public void commit() throws IOException {
        stopRecord();
        if (recordStream == null) {
            throw new IllegalStateException("No record stream");
        }
        int n = (int) Math.min(recordedMillis, 300000) * RATE / 1000;
        recordedMillis = 0;
        byte[] wav = new byte[44 + n];
        String head = "RIFF....WAVEfmt ";
        for (int i = 0; i < head.length(); i++) {
            wav[i] = (byte) head.charAt(i);
        }
        le(wav, 4, 36 + n, 4);
        le(wav, 16, 16, 4);
        le(wav, 20, 1, 2);
        le(wav, 22, 1, 2);
        le(wav, 24, RATE, 4);
        le(wav, 28, RATE, 4);
        le(wav, 32, 1, 2);
        le(wav, 34, 8, 2);
        String data = "data";
        for (int i = 0; i < 4; i++) {
            wav[36 + i] = (byte) data.charAt(i);
        }
        le(wav, 40, n, 4);
        for (int i = 0; i < n; i++) {
            boolean on = i % (RATE / 2) < RATE / 4;
            wav[44 + i] = (byte) (128 + (on ? (int) (60 * Math.sin(2 * Math.PI * 440 * i / RATE)) : 0));
        }
        recordStream.write(wav);
        recordStream.flush();
        recordStream = null;
    }

    private static void le(byte[] b, int off, int value, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }
}
