// Stand-in for MicroEmulator 2.0.4's Manager (ahead of its jar): adds the camera and microphone (capture://) it lacks.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static final PCTone pcTone = new PCTone();

    static {
        // What a phone with a camera and a microphone announces (JSR-135 system properties).
        define("supports.video.capture", "true");
        define("supports.audio.capture", "true");
        define("supports.recording", "true");
        define("video.snapshot.encodings", "encoding=jpeg encoding=png");
        define("audio.encodings", "encoding=pcm");
    }

    private static void define(String key, String value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value);
        }
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException();
        }
        if (!locator.startsWith("capture://video") && !locator.startsWith("capture://audio")) {
            throw new MediaException("Unsupported locator: " + locator);
        }
        CapturePlayer player = new CapturePlayer(locator.startsWith("capture://video"));
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            SampledAudioPlayer player = new SampledAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        } else if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        } else if (type.equals("audio/amr")) {
            return new AmrPlayer(stream, type);
        }
        return null;
    }

    public static synchronized void playTone(int frequency, int time, int volume) throws MediaException {
        pcTone.play(frequency, time, volume);
    }
}
