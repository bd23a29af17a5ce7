package unnamed;

import java.io.InputStream;

/**
 * Receiver for a content stream and its progress and lifecycle calls.
 */
public interface ContentLoader {
    void setProgress(String stage, int progress);

    boolean loadStream(InputStream stream, String id, int flags);

    boolean loadStreamCached(InputStream stream, String id, int flags);

    void onStart();

    boolean isBusy();

    void onFinish();

    void cancel();

    void reset();

    void setDataListener(DataListener listener);
}
