package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Takes bytes made on the phone (a snapshot, a picked file, a recording, the contacts) and submits
 * them to a page's URL as the page's binary form data ("mobinary:" name), through the tab's loader.
 */
public final class HttpPoster implements PictureReceiver, FileReceiver, ByteReceiver, DataListener {
    private final PageLoader loader;
    private final String url;

    public HttpPoster(PageLoader loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    /** Posts data under name to the URL; the answer page opens in the tab. */
    public final void post(String name, byte[] data) {
        BrowserPage page = loader.currentPage;
        page.binaryName = name;
        page.binaryData = data;
        page.submitUrl = url;
        page.submitMethod = "POST";
        page.target = null;
        loader.loadPageResource(page);
    }

    public final void sendPicture(byte[] data, Image image) {
        post("snapshot.jpg", data);
    }

    public final void writeBytes(String name, byte[] data) {
        post(name, data);
    }

    public final byte[] readBytes(int offset, int length) {
        return null;
    }

    public final void receive(byte[] data) {
        post("contacts", data);
    }

    public final void onData(byte[] data, String contentType) {
        post(StringUtil.startsWith(contentType, "audio/amr") ? "recording.amr" : "recording.wav", data);
    }
}
