/*
 * Implements dozens of callback and service interfaces with bodies that do nothing, so one object
 * can fill any of those roles. Every setter, event, command and lifecycle method returns at once
 * without touching its arguments. Every query answers with a fixed neutral value: null for
 * objects, arrays and strings, and false for booleans. Numbers are 0, except -1 for getIndex,
 * getSortOrder, getSelected and the two animation positions.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NullAdapter implements StoredRecord, TimeListener, PictureReplyHandler, PayloadCodec, Payload, AppComponent, Selectable, PromptListener, StatusProvider, ScreenPair, Keyed, BannerSource, TextInputListener, LinkOpener, ContactInterface, EmailInterface, InputHandler, CommandHandler, ResultListener, FileReceiver, ScreenObserver, EventObserver, PageNavigator, PropertyOwner, FieldReader, MediaPlayer, SmsGateway, EventHandler, PictureReceiver, SelectionListener, ScrollListener, CommunityInterface, Closeable, SchemeHandler, HomeInterface, WebInterface, PairListener, ErrorPage, AnimationAnchor, Orderable, OrderedItem, ActionHandler, PageLoadListener, DataListener, SubmitControl, ByteReceiver {
    @Override
    public final void setRecordId(int id) {
    }

    /**
     * Always 0, because setRecordId and setServerId store nothing; an id set and then read back
     * comes out as 0.
     */
    @Override
    public final int getRecordId() {
        return 0;
    }

    @Override
    public final int getId() {
        return 0;
    }

    @Override
    public final void setServerId(int id) {
    }

    @Override
    public final void setHeaderBytes(byte[] data) {
    }

    /**
     * Null whatever was passed to setHeaderBytes, so a caller that writes the header out must cope
     * with null.
     */
    @Override
    public final byte[] getHeaderBytes() {
        return null;
    }

    @Override
    public final void setDataBytes(byte[] data) {
    }

    /**
     * Likewise null after any setDataBytes call.
     */
    @Override
    public final byte[] getDataBytes() {
        return null;
    }

    @Override
    public final void onTime(long time) {
    }

    @Override
    public final void handleResult(PicturePacket packet) {
    }

    /**
     * Returns null for every type without reading from the stream, so the stream position is left
     * where the caller had it.
     */
    @Override
    public final Message readValue(int type, InputStream inputStream) throws IOException {
        return null;
    }

    @Override
    public final void storeValue(String key, Message message) {
    }

    public final void onCancel() {
    }

    @Override
    public final void setUser(String message) {
    }

    @Override
    public final void activate() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void open() {
    }

    /**
     * getTitle, like getName and getValue, returns null rather than an empty string.
     */
    @Override
    public final String getTitle() {
        return null;
    }

    public final void setEntry(Object item, String first, String second) {
    }

    public final Object find(String key, Object item) {
        return null;
    }

    public final void rename(Object item, String text) {
    }

    public final Object create(String first, String second, boolean flag, Object item) {
        return null;
    }

    public final void updateItem(Object item, String text) {
    }

    public final void setImage(Object item, Image image, byte[] data, boolean flag) {
    }

    public final Image getImage(Object item) {
        return null;
    }

    public final void setSelected(Object item, boolean selected) {
    }

    public final void add(Object item) {
    }

    @Override
    public final void remove(Object item) {
    }

    @Override
    public final AppComponent getFirstScreen() {
        return null;
    }

    @Override
    public final AppComponent getSecondScreen() {
        return null;
    }

    @Override
    public final Image getImage() {
        return null;
    }

    @Override
    public final void reload() {
    }

    @Override
    public final String getName() {
        return null;
    }

    /**
     * Reports itself as unavailable to any caller that checks before use.
     */
    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final void onValueChanged(String key, Object item) {
    }

    public final void setPromptListener(PromptListener promptListener) {
    }

    public final void prompt(String title, String text, int mode) {
    }

    public final void ask(String title, String text, int mode) {
    }

    public final Image loadImage(String path) {
        return null;
    }

    public final void select(Object item) {
    }

    @Override
    public final void onRefresh() {
    }

    public final void open(Object item) {
    }

    public final void setNote(Object item, String text) {
    }

    public final void setData(Object item, byte[] data) {
    }

    @Override
    public final void addEntry(String first, String second, String third, String fourth, String fifth, boolean flag) {
    }

    public final boolean accepts(String text) {
        return false;
    }

    /**
     * Returns false for every argument, including this object itself.
     */
    @Override
    public final boolean isSame(Selectable other) {
        return false;
    }

    public final void close(Object item) {
    }

    /**
     * The ByteReceiver passed in is never called, so a caller waiting for uploaded contact bytes
     * receives none.
     */
    @Override
    public final void uploadContacts(ByteReceiver byteReceiver, boolean flag) {
    }

    @Override
    public final boolean isBusy() {
        return false;
    }

    public final void send(String first, String second, String third, String fourth, Vector vector, Object item) {
    }

    public final void setMode(int mode) {
    }

    @Override
    public final void setListener(InputHandler cameraListener) {
    }

    /**
     * The pointer and key handlers return false for every event, whatever its coordinates or key
     * code.
     */
    @Override
    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    @Override
    public final boolean onPointerReleased(int x, int y) {
        return false;
    }

    @Override
    public final boolean onKeyPressed(int keyCode) {
        return false;
    }

    /**
     * Reports zero pages of size 0 at index 0; nextPage, previousPage and setPage change nothing,
     * so these answers never vary.
     */
    @Override
    public final int getPageCount() {
        return 0;
    }

    @Override
    public final int getPageIndex() {
        return 0;
    }

    @Override
    public final int getPageSize() {
        return 0;
    }

    @Override
    public final void nextPage() {
    }

    @Override
    public final void previousPage() {
    }

    @Override
    public final void setPage(int index, int total) {
    }

    /**
     * Returns null for any width and height.
     */
    @Override
    public final byte[] readBytes(int width, int height) {
        return null;
    }

    @Override
    public final void writeBytes(String key, byte[] data) {
    }

    @Override
    public final void onResult(FileReceiver receiver, String text, int value) {
    }

    @Override
    public final void onResults(FileReceiver receiver, String[] texts) {
    }

    public final void register(EventObserver observer, Object item) {
    }

    public final boolean isOpen() {
        return false;
    }

    @Override
    public final void release() {
    }

    public final byte getState() {
        return 0;
    }

    @Override
    public final void show() {
    }

    public final void report(String first, String second, String third, String fourth, String fifth) {
    }

    /**
     * getIndex, getSortOrder and getSelected return -1, while getOrder returns 0.
     */
    public final int getIndex() {
        return -1;
    }

    @Override
    public final int getSortOrder() {
        return -1;
    }

    public final int getSelected() {
        return -1;
    }

    @Override
    public final void pause() {
    }

    public final void resume() {
    }

    public final void resize(int width, int height) {
    }

    public final void setProperty(String key, String value) {
    }

    @Override
    public final boolean hasEntry(String text) {
        return false;
    }

    @Override
    public final void onResult(String first, String second, int value, boolean flag) {
    }

    @Override
    public final boolean onConfirm(boolean flag) {
        return false;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
    }

    /**
     * All five field counts are 0, and readField ignores whatever type and data it is given.
     */
    @Override
    public final byte getStringCount() {
        return 0;
    }

    @Override
    public final byte getIntCount() {
        return 0;
    }

    @Override
    public final byte getLongCount() {
        return 0;
    }

    @Override
    public final byte getByteCount() {
        return 0;
    }

    @Override
    public final byte getBoolCount() {
        return 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void advance() {
    }

    @Override
    public final void readField(byte type, byte[] data) throws IOException {
    }

    @Override
    public final void alert(String sound, int volume) {
    }

    /**
     * Returns false without reading or closing the stream, so the caller still owns it and must
     * close it.
     */
    @Override
    public final boolean play(InputStream stream, String contentType, int volume) {
        return false;
    }

    /**
     * Same as play: false, with the stream untouched.
     */
    @Override
    public final boolean loadStreamCached(InputStream stream, String contentType, int volume) {
        return false;
    }

    public final void onConnect() {
    }

    @Override
    public final void close() {
    }

    public final void onError() {
    }

    @Override
    public final void setDataListener(DataListener dataListener) {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * Returns false and sends nothing, where SmsSender opens a connection and returns true after
     * sending.
     */
    @Override
    public final boolean sendSms(String first, String second) {
        return false;
    }

    /**
     * Turns away every PictureReceiver.
     */
    @Override
    public final boolean accept(PictureReceiver receiver) {
        return false;
    }

    public final void onSearch() {
    }

    @Override
    public final void sendPicture(byte[] data, Image image) {
    }

    @Override
    public final void onResults(Vector vector) {
    }

    @Override
    public final void onScrolled(int event, Object item) {
    }

    @Override
    public final void updateStatus() {
    }

    @Override
    public final void showParticipants(String id) {
    }

    @Override
    public final void showProperties(String id) {
    }

    @Override
    public final void chatClosed(String id) {
    }

    @Override
    public final void postText(String id, String text) {
    }

    @Override
    public final void postPicture(String id, byte[] data) {
    }

    /**
     * Declines every URL, where StartScreen claims the ones that start with "native:".
     */
    @Override
    public final boolean handleSchemeUrl(String url) {
        return false;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void startRecording() {
    }

    @Override
    public final void stopRecording() {
    }

    public final void onItem(ListItemView listItemView) {
    }

    public final void onValue(int value) {
    }

    public final MessageListScreen getScreen() {
        return null;
    }

    /**
     * Returns null and never calls a listener; both loadWith forms ignore their PageLoadListener,
     * so no onPageLoaded callback follows.
     */
    @Override
    public final Object load(Object item, String text, boolean flag) {
        return null;
    }

    public final Object openLink(Object item, String text) {
        return null;
    }

    @Override
    public final Object loadWith(Object item, String text, PageLoadListener listCallback, boolean flag) {
        return null;
    }

    @Override
    public final Object loadWith(Object item, String text, PageLoadListener listCallback) {
        return null;
    }

    public final void setTarget(Object item) {
    }

    /**
     * Size 0 regardless of anything added, since add and remove do nothing.
     */
    @Override
    public final int size() {
        return 0;
    }

    @Override
    public final void onPair(String key, String value) {
    }

    /**
     * Rows and columns return -1, unlike StartScreen, which computes both.
     */
    @Override
    public final int getAnimationX() {
        return -1;
    }

    @Override
    public final int getAnimationY() {
        return -1;
    }

    /**
     * compareTo returns 0 for any argument, so this object ranks equal to every Orderable.
     */
    @Override
    public final int compareTo(Orderable orderable) {
        return 0;
    }

    public final int getOrder() {
        return 0;
    }

    @Override
    public final void handle(WorkQueue menuHandler, Object item) {
    }

    @Override
    public final void onPageLoaded(MessageListScreen messageListScreen) {
    }

    @Override
    public final void onImagesApplied() {
    }

    @Override
    public final void onData(byte[] data, String name) {
    }

    @Override
    public final String getValue() {
        return null;
    }

    /**
     * Never valid, and getValue returns null.
     */
    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final void receive(byte[] data) {
    }

    /**
     * Declines every picker, and compose ignores all of its arguments, so no message is composed.
     */
    @Override
    public final boolean pickContact(ContactPicker picker) {
        return false;
    }

    @Override
    public final void compose(String to, String name, String subject, String body, byte[] attachment, String attachmentName) {
    }
}
