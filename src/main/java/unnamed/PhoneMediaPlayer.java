package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The phone's media player: plays alert sounds and audio clips, and records audio, through
 * javax.microedition.media.
 */
public final class PhoneMediaPlayer implements MediaPlayer {
    private static PhoneMediaPlayer instance;
    private Player player;
    private DataListener dataListener;
    private Player recorder;
    private RecordControl recordControl;
    private ByteArrayOutputStream recording;

    public static synchronized PhoneMediaPlayer getInstance() {
        if (instance == null) {
            instance = new PhoneMediaPlayer();
        }
        return instance;
    }

    /** The MIDlet's alerter; null where the phone has no media API. */
    public static MediaPlayer createAlerter() {
        try {
            Class.forName("javax.microedition.media.Manager");
            return getInstance();
        } catch (Throwable e) {
            return null;
        }
    }

    /** Plays the sound resource at the volume (0-100). */
    public final void alert(String sound, int volume) {
        InputStream in = getClass().getResourceAsStream(sound);
        if (in != null && play(in, sound.endsWith(".amr") ? "audio/amr" : "audio/x-wav", volume)) {
            return;
        }
        MORANGE.logMessage("Alert: cannot play " + sound);
    }

    public final synchronized boolean play(InputStream stream, String contentType, int volume) {
        release();
        try {
            player = Manager.createPlayer(stream, contentType);
            player.realize();
            VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null && volume > 0) {
                volumeControl.setLevel(volume);
            }
            player.start();
            return true;
        } catch (Throwable e) {
            MORANGE.logMessage("Play: " + e);
            release();
            return false;
        }
    }

    /** Reads the whole stream first, so that a slow source does not stall the player. */
    public final boolean loadStreamCached(InputStream stream, String contentType, int volume) {
        try {
            return play(new ByteArrayInputStream(CommonUtils.readAllBytes(stream)), contentType, volume);
        } catch (Exception e) {
            return false;
        }
    }

    public final synchronized boolean isBusy() {
        return player != null && player.getState() == Player.STARTED;
    }

    public final synchronized boolean resume() {
        if (player == null) {
            return false;
        }
        try {
            player.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    public final synchronized void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public final void setDataListener(DataListener listener) {
        dataListener = listener;
    }

    /** Records from the microphone until stopRecording. */
    public final synchronized void startRecording() {
        if (recorder != null) {
            return;
        }
        try {
            recorder = Manager.createPlayer("capture://audio");
            recorder.realize();
            recordControl = (RecordControl) recorder.getControl("RecordControl");
            recording = new ByteArrayOutputStream();
            recordControl.setRecordStream(recording);
            recordControl.startRecord();
            recorder.start();
        } catch (Throwable e) {
            MORANGE.logMessage("Record: " + e);
            if (recorder != null) {
                recorder.close();
                recorder = null;
            }
        }
    }

    /** Ends the recording and hands its bytes and content type to the data listener. */
    public final synchronized void stopRecording() {
        if (recorder == null) {
            return;
        }
        byte[] data = null;
        String type = null;
        try {
            recordControl.stopRecord();
            recordControl.commit();
            data = recording.toByteArray();
            type = recordControl.getContentType();
        } catch (Throwable e) {
            MORANGE.logMessage("Record: " + e);
        }
        recorder.close();
        recorder = null;
        recordControl = null;
        recording = null;
        if (dataListener != null && data != null) {
            dataListener.onData(data, type);
        }
    }
}
