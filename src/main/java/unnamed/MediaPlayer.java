package unnamed;

import java.io.InputStream;

/**
 * Plays alert sounds and audio streams at a volume (0-100), and records audio.
 */
public interface MediaPlayer {
    void alert(String sound, int volume);

    boolean play(InputStream stream, String contentType, int volume);

    boolean loadStreamCached(InputStream stream, String contentType, int volume);

    void startRecording();

    boolean isBusy();

    void stopRecording();

    void pause();

    void release();

    void setDataListener(DataListener listener);
}
