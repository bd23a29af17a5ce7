/*
 * Single shared recorder and player that drives PhoneMediaPlayer through a command menu on the
 * active screen. It registers itself as the player's data listener. startRecording shows a Record
 * menu, and the Record command toggles capture on the phone player. Recorded bytes handed to
 * onData are stored and offered with Record, Play, Use and Close. Use passes them to the listener
 * given to startRecording and then clears the session. play starts playback of any stream, and the
 * Play command toggles pause and resume. The four commands are static and shared, so their labels
 * carry the last state set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AudioRecorderPlayer
implements CommandListener, DataListener {
    /**
     * Captured by play and startRecording. It must be set before onData, stopPlayback, reset or
     * commandAction run, since all of them show or reset its menu.
     */
    private Screen screen;
    private static AudioRecorderPlayer instance;
    private InputStream audioStream;
    private String mimeType;
    private int playbackType;
    private DataListener recordListener;
    /**
     * True while playback is running. play sets it, stopPlayback clears it, and the Play command
     * flips it.
     */
    public boolean active = false;
    private boolean recording = false;
    /**
     * Last bytes received through onData. Use requires them to be non-null.
     */
    private byte[] recordedData;
    /**
     * The labels of these shared commands are rewritten in place, for example Record becomes Stop
     * while capturing, so every menu that lists a command shows its current label.
     */
    private static final MenuCommand recordCommand = new MenuCommand(0, Localizer.translate("Record"), 1, 0, null);
    private static final MenuCommand playCommand = new MenuCommand(0, Localizer.translate("Play"), 1, 1, null);
    private static final MenuCommand useCommand = new MenuCommand(0, Localizer.translate("Use"), 1, 2, null);
    private static final MenuCommand closeCommand = new MenuCommand(0, Localizer.translate("Close"), 1, 1000, null);

    /**
     * Setting instance here is what lets getInstance return the object it only constructs.
     * Registering as the player's data listener routes recorded bytes into onData.
     */
    private AudioRecorderPlayer() {
        instance = this;
        PhoneMediaPlayer.getInstance().setDataListener(this);
    }

    /** Whether the phone can record audio (MMAPI with capture://audio). */
    public static boolean isAvailable() {
        // An absent property counts as available. Any value other than exactly "true" counts as
        // unavailable.
        String protocols = System.getProperty("supports.audio.capture");
        return protocols == null || "true".equals(protocols);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AudioRecorderPlayer getInstance() {
        if (instance == null) {
            new AudioRecorderPlayer();
        }
        return instance;
    }

    private void showPlayPrompt() {
        Vector commands = new Vector();
        // The label reads Stop while playing, because choosing this command then pauses playback.
        AudioRecorderPlayer.playCommand.label = Localizer.translate("Stop");
        commands.addElement(playCommand);
        commands.addElement(closeCommand);
        this.screen.showMenu(new StringBuffer().append(Localizer.translate("Please set phone to non-silent mode.")).append("\n").append(Localizer.translate("Playing")).append("...").toString(), this, commands, 1);
        this.screen.menu.autoDismiss = false;
    }

    /**
     * The stream, type and source are kept so the Play command can restart playback by calling
     * play again when resume fails. If the phone player refuses the clip, the stopped menu is
     * rebuilt and an error message is shown. The player's result is returned either way.
     */
    public final boolean play(InputStream is, String mediaType, int displaySource) {
        this.screen = Screen.navigator.activeScreen;
        this.audioStream = is;
        this.mimeType = mediaType;
        this.playbackType = displaySource;
        this.active = true;
        this.recording = false;
        this.showPlayPrompt();
        boolean ok = PhoneMediaPlayer.getInstance().play(is, mediaType, displaySource);
        if (!ok) {
            this.stopPlayback();
            this.screen.showMessage(Localizer.translate("Cannot play this audio clip."), 1);
        }
        return ok;
    }

    /**
     * Starts a recording session by storing the listener that Use will hand the data to. No
     * capture begins until the Record command is chosen.
     */
    public final void startRecording(DataListener listener) {
        this.recordListener = listener;
        this.screen = Screen.navigator.activeScreen;
        this.recording = false;
        this.active = false;
        Vector commands = new Vector();
        AudioRecorderPlayer.recordCommand.label = Localizer.translate("Record");
        commands.addElement(recordCommand);
        commands.addElement(closeCommand);
        this.screen.showMenu(Localizer.translate("Please set phone to non-silent mode."), this, commands, 0);
        this.screen.menu.autoDismiss = false;
    }

    /**
     * Data that arrives outside a recording session, meaning before startRecording or after reset,
     * is ignored. Null data is shown as 0 bytes and leaves the previous audioStream in place. For
     * 2048 bytes the message reads "2048 bytes recorded."
     */
    public final void onData(byte[] data, String mediaType) {
        if (this.recordListener == null) {
            return;
        }
        this.recording = false;
        AudioRecorderPlayer.recordCommand.label = Localizer.translate("Record");
        this.recordedData = data;
        this.mimeType = mediaType;
        if (this.recordedData != null) {
            this.audioStream = new ByteArrayInputStream(this.recordedData);
        }
        Vector commands = new Vector();
        commands.addElement(recordCommand);
        commands.addElement(playCommand);
        commands.addElement(useCommand);
        commands.addElement(closeCommand);
        this.screen.showMenu(StringUtil.replace(Localizer.translate("%BYTES% bytes recorded."), "%BYTES%", String.valueOf(data == null ? 0 : data.length)), this, commands, 0);
    }

    /**
     * Does nothing once reset has cleared the stream. Record and Use are offered only while a
     * recording session is open.
     */
    public final void stopPlayback() {
        if (this.audioStream == null) {
            return;
        }
        this.active = false;
        AudioRecorderPlayer.playCommand.label = Localizer.translate("Play");
        this.screen.resetMenu();
        Vector commands = new Vector();
        MessageListScreen.addCommandSorted(commands, playCommand);
        MessageListScreen.addCommandSorted(commands, closeCommand);
        if (this.recordListener != null) {
            MessageListScreen.addCommandSorted(commands, recordCommand);
            MessageListScreen.addCommandSorted(commands, useCommand);
        }
        this.screen.showMenu(Localizer.translate("Stopped."), this, commands, 0);
    }

    /**
     * Ends the session. It clears the listener and data, so later onData calls are ignored and
     * stopPlayback does nothing. It also stops capture and releases the phone player.
     */
    private void reset() {
        this.recordListener = null;
        this.recordedData = null;
        this.mimeType = null;
        this.audioStream = null;
        PhoneMediaPlayer.getInstance().stopRecording();
        PhoneMediaPlayer.getInstance().release();
        this.screen.resetMenu();
    }

    /**
     * Each branch returns after handling its command. Commands other than these four are ignored.
     */
    public final void commandAction(Command cmd, Displayable d) {
        DataListener listener;
        if (cmd == playCommand) {
            // If resume fails, for example because nothing was paused, playback is started again
            // from the stored stream.
            this.active = !this.active;
            if (this.active) {
                if (PhoneMediaPlayer.getInstance().resume()) {
                    this.showPlayPrompt();
                } else {
                    this.play(this.audioStream, this.mimeType, this.playbackType);
                }
            } else {
                PhoneMediaPlayer.getInstance().pause();
            }
            return;
        }
        if (cmd == useCommand) {
            // Use needs both recorded bytes and a non-empty media type, otherwise it only shows a
            // message.
            if (this.recordedData == null || StringUtil.isEmpty(this.mimeType)) {
                this.screen.showMessage(Localizer.translate("No audio recorded."), 1);
                return;
            }
            this.screen.resetMenu();
            listener = this.recordListener;
            if (listener != null) {
                listener.onData(this.recordedData, this.mimeType);
            }
            // reset runs after the listener has been given the data, so the session is cleared
            // only once delivery is done.
            this.reset();
            return;
        }
        if (cmd == recordCommand) {
            this.recording = !this.recording;
            if (this.recording) {
                AudioRecorderPlayer.recordCommand.label = Localizer.translate("Stop");
                Vector commands = new Vector();
                commands.addElement(AudioRecorderPlayer.recordCommand);
                commands.addElement(closeCommand);
                this.screen.showMenu(new StringBuffer().append(Localizer.translate("Recording")).append("...").toString(), this, commands, 0);
                        this.screen.menu.autoDismiss = false;
                PhoneMediaPlayer.getInstance().startRecording();
            } else {
                PhoneMediaPlayer.getInstance().stopRecording();
            }
            return;
        }
        if (cmd != closeCommand) {
            return;
        }
        this.reset();
    }
}
