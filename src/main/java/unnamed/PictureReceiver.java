package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives a picture taken with the camera: the encoded bytes and the decoded image.
 */
public interface PictureReceiver {
    void sendPicture(byte[] data, Image image);
}
