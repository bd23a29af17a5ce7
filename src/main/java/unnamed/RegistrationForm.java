package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shows the registration text that the app property RegInfo gives, instead of the web page.
 */
public final class RegistrationForm extends MessageListScreen {
    public RegistrationForm(String title, Image icon) {
        super(title, icon, false);
    }

    public final void setInfo(String info) {
        addTextItem(info, 0);
        onShow();
    }
}
