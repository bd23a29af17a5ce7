package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The chat component's service ("ChatInterface" in ServiceRegistry) for chats that another component
 * holds (a chat room): a view is a chat window, created for an owner and then fed with lines.
 */
public interface ChatInterface {
    Object createView(String title, Object owner);

    void appendMessage(Object view, String text);

    void showView(Object view);

    void showMessage(Object view, String sender, String text);

    void showImage(Object view, Image image, byte[] data, boolean fromMe);
}
