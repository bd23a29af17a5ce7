package unnamed;

import java.io.InputStream;

/**
 * Receiver for a content stream and its progress and lifecycle calls.
 */
public interface ContentLoader {
    void alert(String sound, int volume);

    boolean play(InputStream stream, String id, int flags);

    boolean loadStreamCached(InputStream stream, String id, int flags);

    void startRecording();

    boolean isBusy();

    void stopRecording();

    void pause();

    void release();

    void setDataListener(DataListener listener);
}
