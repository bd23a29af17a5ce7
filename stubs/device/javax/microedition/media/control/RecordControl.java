// Stand-in for JSR-135's RecordControl (audio recording), which MicroEmulator 2.0.4 lacks.
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    String getContentType();

    void startRecord();

    void stopRecord();

    void commit() throws IOException;
}
