// Stand-in for the phone's AMR decoder, which MicroEmulator lacks: takes the clip and plays it silently.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A silent player for AMR clips; each clip started is recorded in {@link #played} ("type bytes"). */
public final class AmrPlayer implements Player {
    public static final List<String> played = Collections.synchronizedList(new ArrayList<String>());
    private final String type;
    private final int size;
    private int state = UNREALIZED;

    AmrPlayer(InputStream stream, String type) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0;) {
            data.write(buffer, 0, n);
        }
        this.type = type;
        this.size = data.size();
    }

    public void realize() {
        state = Math.max(state, REALIZED);
    }

    public void prefetch() {
        state = Math.max(state, PREFETCHED);
    }

    public void start() {
        state = STARTED;
        played.add(type + " " + size);
        state = PREFETCHED;
    }

    public void stop() {
        state = Math.min(state, PREFETCHED);
    }

    public void deallocate() {
        state = Math.min(state, REALIZED);
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return 0;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return 0;
    }

    public String getContentType() {
        return type;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public Control getControl(String controlType) {
        return null;
    }
}
