package unnamed;

import javax.microedition.lcdui.Image;

/** A screen that shows one image from a page (View Image), with a loading spinner until it arrives. */
public final class ImageDialog extends MessageListScreen implements AnimationAnchor {
    private Theme theme = Theme.defaultTheme;

    public ImageDialog() {
        super("", null, false);
    }

    /** Shows the (still empty) viewer. */
    public final void init(String title, Theme theme) {
        setTitle(title);
        this.theme = theme;
        onShow();
    }

    /** Shows image; a null image (not decodable) says so instead. */
    public final void setImage(Image image) {
        LoadingAnimation.getInstance().removeListener(this);
        clearItems();
        if (image == null) {
            addTextItem(Localizer.translate("Cannot show this image."), 0);
        } else {
            Body body = new Body(this, image, 0);
            body.addFlags(4);
            addItem(body);
        }
        requestRepaintIfAllowed();
    }

    /** Whether the viewer is still open (the image is wanted). */
    public final boolean isValid() {
        return isCurrent();
    }

    public final int getBackgroundColor() {
        return theme.background;
    }

    public final int getAnimationX() {
        return (screenWidth - LoadingAnimation.getFrameWidth()) / 2;
    }

    public final int getAnimationY() {
        return (screenHeight - LoadingAnimation.getFrameHeight()) / 2;
    }
}
