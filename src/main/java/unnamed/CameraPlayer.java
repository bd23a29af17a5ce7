package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/** The camera: a viewfinder canvas over "capture://video"; the snapshot's bytes and image go to a PictureReceiver. */
public final class CameraPlayer extends Canvas implements CommandListener, Runnable {
    /** Picture sizes offered by the camera settings; the first keeps the phone's own size. */
    private static final String[] SIZES = {"Default", "160x120", "320x240", "640x480"};
    private final Command captureCommand = new Command(Localizer.translate("Capture"), Command.OK, 1);
    private final Command cancelCommand = new Command(Localizer.translate("Cancel"), Command.BACK, 2);
    private Player player;
    private VideoControl video;
    private PictureReceiver target;
    private Displayable previous;

    public CameraPlayer() {
        addCommand(captureCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /** Shows the viewfinder; Capture (or fire) takes the snapshot and hands it to target.sendPicture. */
    public final synchronized void capture(PictureReceiver target) {
        close();
        this.target = target;
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            video = (VideoControl) player.getControl("VideoControl");
            video.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            video.setVisible(true);
            player.start();
            previous = MORANGE.instance.display.getCurrent();
            MORANGE.instance.display.setCurrent(this);
        } catch (Exception e) {
            fail(e);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            new Thread(this).start();
        } else {
            synchronized (this) {
                close();
            }
        }
    }

    protected final void keyPressed(int key) {
        if (getGameAction(key) == FIRE) {
            new Thread(this).start();
        }
    }

    /** Takes the snapshot off the event thread (the phone may ask the user first). */
    public final void run() {
        PictureReceiver receiver;
        byte[] data;
        Image image;
        synchronized (this) {
            if (video == null) {
                return;
            }
            try {
                data = video.getSnapshot(getEncoding());
                image = Image.createImage(data, 0, data.length);
            } catch (Exception e) {
                fail(e);
                return;
            }
            receiver = target;
            close();
        }
        receiver.sendPicture(data, image);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(Resources.font);
        g.drawString(Localizer.translate("Capture"), getWidth() / 2, getHeight() - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /** Stops the camera and puts the screen shown before it back. */
    private void close() {
        if (player != null) {
            player.close();
            player = null;
            video = null;
            if (previous != null) {
                MORANGE.instance.display.setCurrent(previous);
            }
            previous = null;
        }
        target = null;
    }

    private void fail(Exception e) {
        close();
        MORANGE.logMessage("Camera: " + e);
        Screen.navigator.activeScreen.showMessage(Localizer.translate("Snapshot not supported by phone.") + "\n" + e, 1);
    }

    /** SnapshotSupport's encoding with the picture size chosen in the camera settings. */
    private static String getEncoding() {
        String size = ConfigStore.load("CAMERA_SIZE");
        int x = size.indexOf('x');
        if (SnapshotSupport.snapshotEncoding == null || x < 0) {
            return SnapshotSupport.snapshotEncoding;
        }
        return SnapshotSupport.snapshotEncoding + "&width=" + size.substring(0, x) + "&height=" + size.substring(x + 1);
    }

    /** The camera settings: the picture size, saved as CAMERA_SIZE. */
    public final void open() {
        String[] names = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            names[i] = Localizer.translate(SIZES[i]);
        }
        MessageListScreen settings = new MessageListScreen(Localizer.translate("Camera settings"), null, false) {
            public void populateCommands(Vector commands) {
                addCommandSorted(commands, saveCommand);
            }

            public boolean handleCommand(Command c) {
                if (c != saveCommand) {
                    return false;
                }
                int index = ((ChoiceItem) getItem(0)).selectedIndex;
                ConfigStore.save("CAMERA_SIZE", index > 0 ? SIZES[index] : "");
                onHide();
                return true;
            }
        };
        settings.addItem(new ChoiceItem(settings, Localizer.translate("Picture size"), null, names, null,
                Math.max(0, CommonUtils.indexOf(SIZES, ConfigStore.load("CAMERA_SIZE")))));
        settings.onShow();
    }
}
