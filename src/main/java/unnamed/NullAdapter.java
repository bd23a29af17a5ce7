package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * No-op implementation of many interfaces. Void methods do nothing and others return null, false,
 * 0 or -1, so callers must treat those values as "none".
 */
public final class NullAdapter implements ByteBuffers, TimeListener, PacketHandler, PayloadCodec, ReplyHandler, Screen2, Selectable, PromptListener, StatusProvider, ScreenPair, Keyed, ImageSource, LinkHandler, LinkOpener, ClientListener, EmailInterface, CameraListener, CommandHandler, ResultListener, Writable, ScreenObserver, EventObserver, PageNavigator, StatusCodes, PacketListener, ContentLoader, StringMatcher, EventHandler, Callback, SearchOwner, ValueListener, DataSink, Listener, UriInfo, HomeScreen, ContentLoader2, PairListener, ErrorPage, Dimensions, Orderable, Counter, ActionHandler, ListCallback, DataListener, Focusable, ByteReceiver {
    @Override
    public final void setOffset(int offset) {
    }

    @Override
    public final int getLength() {
        return 0;
    }

    @Override
    public final int getPosition() {
        return 0;
    }

    @Override
    public final void setLimit(int limit) {
    }

    @Override
    public final void fill(byte[] data) {
    }

    /**
     * Returns null rather than an empty array.
     */
    @Override
    public final byte[] toArray() {
        return null;
    }

    @Override
    public final void append2(byte[] data) {
    }

    @Override
    public final byte[] copyOf() {
        return null;
    }

    @Override
    public final void onTime(long time) {
    }

    @Override
    public final void handleResult(DataPacket packet) {
    }

    /**
     * Returns null, so callers must allow for no message.
     */
    @Override
    public final Message readValue(int type, InputStream inputStream) throws IOException {
        return null;
    }

    @Override
    public final void storeValue(String key, Message message) {
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onMessage(String message) {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onClose() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void openHelp() {
    }

    @Override
    public final String getTitle() {
        return null;
    }

    @Override
    public final void setEntry(Object item, String first, String second) {
    }

    @Override
    public final Object find(String key, Object item) {
        return null;
    }

    @Override
    public final void rename(Object item, String text) {
    }

    @Override
    public final Object create(String first, String second, boolean flag, Object item) {
        return null;
    }

    @Override
    public final void updateItem(Object item, String text) {
    }

    @Override
    public final void setImage(Object item, Image image, byte[] data, boolean flag) {
    }

    @Override
    public final Image getImage(Object item) {
        return null;
    }

    @Override
    public final void setSelected(Object item, boolean selected) {
    }

    @Override
    public final void add(Object item) {
    }

    @Override
    public final void remove(Object item) {
    }

    @Override
    public final Screen2 getPreviousScreen() {
        return null;
    }

    @Override
    public final Screen2 getNextScreen() {
        return null;
    }

    @Override
    public final Image getLogo() {
        return null;
    }

    @Override
    public final void update() {
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final boolean hasAccounts() {
        return false;
    }

    @Override
    public final void put(String key, Object item) {
    }

    @Override
    public final void setPromptListener(PromptListener promptListener) {
    }

    @Override
    public final void prompt(String title, String text, int mode) {
    }

    @Override
    public final void ask(String title, String text, int mode) {
    }

    @Override
    public final Image loadImage(String path) {
        return null;
    }

    @Override
    public final void select(Object item) {
    }

    @Override
    public final void onRefresh() {
    }

    @Override
    public final void open(Object item) {
    }

    @Override
    public final void setNote(Object item, String text) {
    }

    @Override
    public final void setData(Object item, byte[] data) {
    }

    @Override
    public final void composeMessage(String first, String second, String third, String fourth, String fifth, boolean flag) {
    }

    @Override
    public final boolean accepts(String text) {
        return false;
    }

    @Override
    public final boolean isSame(Selectable other) {
        return false;
    }

    @Override
    public final void close(Object item) {
    }

    @Override
    public final void setReceiver(ByteReceiver byteReceiver, boolean flag) {
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    @Override
    public final void send(String first, String second, String third, String fourth, Vector vector, Object item) {
    }

    @Override
    public final void setMode(int mode) {
    }

    @Override
    public final void setCameraListener(CameraListener cameraListener) {
    }

    @Override
    public final byte[] capture(int width, int height) {
        return null;
    }

    @Override
    public final void save(String key, byte[] data) {
    }

    @Override
    public final void write(Writable writable, String text, int value) {
    }

    @Override
    public final void writeAll(Writable writable, String[] texts) {
    }

    @Override
    public final void register(EventObserver observer, Object item) {
    }

    @Override
    public final boolean isOpen() {
        return false;
    }

    @Override
    public final void shutdown() {
    }

    @Override
    public final byte getState() {
        return 0;
    }

    @Override
    public final void startup() {
    }

    @Override
    public final void report(String first, String second, String third, String fourth, String fifth) {
    }

    /**
     * Index, count and selection return -1 to mean none, not 0.
     */
    @Override
    public final int getIndex() {
        return -1;
    }

    @Override
    public final int getCount() {
        return -1;
    }

    @Override
    public final int getSelected() {
        return -1;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void resize(int width, int height) {
    }

    @Override
    public final void setProperty(String key, String value) {
    }

    @Override
    public final boolean canHandle(String text) {
        return false;
    }

    @Override
    public final void load(String first, String second, int value, boolean flag) {
    }

    @Override
    public final boolean toggle(boolean flag) {
        return false;
    }

    @Override
    public final void serialize(OutputStream outputStream) throws IOException {
    }

    @Override
    public final byte getCode() {
        return 0;
    }

    @Override
    public final byte getSubCode() {
        return 0;
    }

    @Override
    public final byte getReason() {
        return 0;
    }

    @Override
    public final byte getLevel() {
        return 0;
    }

    @Override
    public final byte getKind() {
        return 0;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void clear() {
    }

    @Override
    public final void sendPacket(byte type, byte[] data) throws IOException {
    }

    @Override
    public final void setValue(String key, int value) {
    }

    /**
     * Both content methods return false, reporting that nothing was loaded.
     */
    @Override
    public final boolean loadContent(InputStream inputStream, String name, int length) {
        return false;
    }

    @Override
    public final boolean appendContent(InputStream inputStream, String name, int length) {
        return false;
    }

    @Override
    public final void onConnect() {
    }

    @Override
    public final void onDisconnect() {
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void setDataListener(DataListener dataListener) {
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final boolean matches(String first, String second) {
        return false;
    }

    @Override
    public final boolean addCallback(Callback callback) {
        return false;
    }

    @Override
    public final void onSearch() {
    }

    @Override
    public final void sendPicture(byte[] data, Image image) {
    }

    @Override
    public final void setItems(Vector vector) {
    }

    @Override
    public final void handleEvent(int event, Object item) {
    }

    @Override
    public final void onDone() {
    }

    /**
     * Returns false, so other handlers still get the URL.
     */
    @Override
    public final boolean handleNativeUrl(String url) {
        return false;
    }

    @Override
    public final void refreshView() {
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onItem(ListItemView listItemView) {
    }

    @Override
    public final void onValue(int value) {
    }

    @Override
    public final MessageListScreen getScreen() {
        return null;
    }

    @Override
    public final Object openPage(Object item, String text, boolean flag) {
        return null;
    }

    @Override
    public final Object openLink(Object item, String text) {
        return null;
    }

    @Override
    public final Object openList(Object item, String text, ListCallback listCallback, boolean flag) {
        return null;
    }

    @Override
    public final Object openMenu(Object item, String text, ListCallback listCallback) {
        return null;
    }

    @Override
    public final void setTarget(Object item) {
    }

    @Override
    public final int getSize() {
        return 0;
    }

    @Override
    public final void onPair(String first, String second) {
    }

    /**
     * Rows and columns return -1, unlike AboutScreen2, which computes both.
     */
    @Override
    public final int getRows() {
        return -1;
    }

    @Override
    public final int getColumns() {
        return -1;
    }

    @Override
    public final int compare(Orderable orderable) {
        return 0;
    }

    @Override
    public final int getOrder() {
        return 0;
    }

    @Override
    public final void onMenu(MenuHandler menuHandler, Object item) {
    }

    @Override
    public final void onSelect(MessageListScreen messageListScreen) {
    }

    @Override
    public final void onDismiss() {
    }

    @Override
    public final void saveData(byte[] data, String name) {
    }

    @Override
    public final String getText() {
        return null;
    }

    @Override
    public final boolean hasFocus() {
        return false;
    }

    @Override
    public final void receive(byte[] data) {
    }
}
