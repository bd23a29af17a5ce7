// Stand-in for the product's server, which can't be had: builds the page documents its web proxy sends.
package stubs.server;

/**
 * Builds one page document of the web channel (PROTOCOL.md "Web"): header entries, then items, as the MIDlet's
 * BrowserPage reads them. Chain the item methods, then send {@link #reply}:
 * <pre>
 *   PageDoc doc = new PageDoc("moapp:moim:AddAccount1", "Add account");
 *   doc.text("Pick a network").form("add")
 *      .choice("net", "Network", new String[] {"icq", "msn"}, new String[] {"ICQ", "MSN"}, 0)
 *      .field("id", "User id", "").password("pw", "Password").checkbox("save", "Remember", "1", true)
 *      .submit("Add", "moapp:moim:AddAccountDone", "POST");
 * </pre>
 * Text and links each start a line. Fields after {@link #form(String)} belong to that form (until the next
 * form call or {@link #endForm()}); a submit sends the form's fields, as name=value pairs, to its action
 * (see {@link WebPart#addPseudoUrl}). Links may also be the client's page commands
 * ("snapshot?url=...", "viewImage?url=...", etc.; parameters separated by tabs).
 */
public final class PageDoc {
    /** Header flag: the client keeps no cached copy of the page. */
    public static final int NO_CACHE = 8;

    private final String url;
    private final String title;
    private String baseUrl;
    private int flags;
    private String form;
    private final Wire items = new Wire();

    /** Header flag: the page's address is a command: the client opens it (a redirect). */
    public static final int REDIRECT = 4;

    /** A page whose address (what relative links resolve against) is url. */
    public PageDoc(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String url() {
        return url;
    }

    public String title() {
        return title;
    }

    /** Header flags (e.g. {@link #NO_CACHE}). */
    public PageDoc flags(int flags) {
        this.flags = flags;
        return this;
    }

    /** The header's base URL (default: the page's URL); a link whose target equals it updates this page in place. */
    public PageDoc baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /** A line of text. */
    public PageDoc text(String text) {
        return styled(null, text, null, 0);
    }

    /** A line of large text. */
    public PageDoc heading(String text) {
        return styled(null, text, null, 1);
    }

    /** A link on its own line: selecting it opens url (absolute, relative to the page, or a page command). */
    public PageDoc link(String text, String url) {
        return styled(null, text, url, 0);
    }

    /** A separator line. */
    public PageDoc separator() {
        items.i8(2).i8(0);
        return this;
    }

    /** An image (fetched by the client by its URL, resolved against the page), with alt text. */
    public PageDoc image(String imageUrl, String alt) {
        Entries e = new Entries().str(8, alt == null || alt.isEmpty() ? "image" : alt).str(11, imageUrl).i8(81, 3);
        return item(5, e);
    }

    /** Starts a form: the fields and submit buttons after this call belong to it. */
    public PageDoc form(String id) {
        this.form = id;
        return this;
    }

    public PageDoc endForm() {
        this.form = null;
        return this;
    }

    /** A text field named name, with a label and an initial value. */
    public PageDoc field(String name, String label, String value) {
        return textField(name, label, value, 0);
    }

    /** A password field (its text is hidden as typed). */
    public PageDoc password(String name, String label) {
        return textField(name, label, "", 0x10000);
    }

    /** A hidden value sent with the form. */
    public PageDoc hidden(String name, String value) {
        items.i8(8);
        return item(-1, inForm(new Entries().str(1, name).str(2, value)));
    }

    /** A choice named name: values are sent, titles shown; selected is an index. */
    public PageDoc choice(String name, String label, String[] values, String[] titles, int selected) {
        Wire list = new Wire().i16(values.length);
        for (int i = 0; i < values.length; i++) {
            list.str8(values[i]).str8(titles[i]).i16(0);
        }
        Entries e = new Entries().str(1, name).str(3, label).raw(4, new Wire().i16(selected).toByteArray())
                .raw(5, list.toByteArray()).i8(81, 3);
        return item(7, inForm(e));
    }

    /** A checkbox named name that sends value when checked. */
    public PageDoc checkbox(String name, String label, String value, boolean checked) {
        Entries e = new Entries().str(1, name).str(2, label).i8(3, checked ? 1 : 0).str(4, value).i8(81, 3);
        return item(4, inForm(e));
    }

    /** A submit button: sends the form's fields to action (relative or absolute URL) with method GET or POST. */
    public PageDoc submit(String label, String action, String method) {
        Entries e = new Entries().str(1, "submit").str(2, label).str(86, action).str(6, method).i8(81, 3);
        return item(1, inForm(e));
    }

    /** The document: gzip flag 0, header entries, items. */
    public byte[] toBytes() {
        Entries header = new Entries().str(2, title).str(4, url).raw(5, new Wire().i32(flags).toByteArray());
        // the client compares base URLs to tell a link within the same page (its target) from a new page
        header.str(1, baseUrl != null ? baseUrl : url);
        return new Wire().i8(0).raw(header.toByteArray()).raw(items.toByteArray()).toByteArray();
    }

    /** The reply payload of a load (type 1) or submit (type 2) request: the type byte and the document. */
    public byte[] reply(int type) {
        return new Wire().i8(type).raw(toBytes()).toByteArray();
    }

    private PageDoc textField(String name, String label, String value, int constraints) {
        Entries e = new Entries().str(1, name).str(2, value).str(3, label).raw(5, new Wire().i32(4000).toByteArray())
                .raw(6, new Wire().i32(constraints).toByteArray()).i8(81, 3);
        return item(6, inForm(e));
    }

    private PageDoc styled(String name, String text, String url, int style) {
        Entries e = new Entries().str(2, text).i8(81, 3);
        if (name != null) {
            e.str(1, name);
        }
        if (url != null) {
            e.str(86, url);
        }
        if (style != 0) {
            e.i8(4, style);
        }
        return item(1, e);
    }

    private Entries inForm(Entries e) {
        return form == null ? e : e.str(87, form);
    }

    private PageDoc item(int type, Entries e) {
        if (type >= 0) {
            items.i8(type);
        }
        items.raw(e.toByteArray());
        return this;
    }

    /** A tagged entry list: count byte, then (tag byte, short-prefixed data) each. */
    static final class Entries {
        private final Wire body = new Wire();
        private int count;

        Entries raw(int tag, byte[] data) {
            body.i8(tag).bytes16(data);
            count++;
            return this;
        }

        Entries str(int tag, String s) {
            return raw(tag, Wire.utf8(s == null ? "" : s));
        }

        Entries i8(int tag, int v) {
            return raw(tag, new byte[] {(byte) v});
        }

        byte[] toByteArray() {
            return new Wire().i8(count).raw(body.toByteArray()).toByteArray();
        }
    }
}
