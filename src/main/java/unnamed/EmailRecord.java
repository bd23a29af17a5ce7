package unnamed;

import java.util.Hashtable;

/**
 * Holds one email's addresses, headers, properties, folder, id and body as given.
 */
public final class EmailRecord {

	public String from;

	public String to;

	public Hashtable headers;

	public Object tag;

	public Hashtable properties;

	public PageLoader folder;

	public String id;

	public BrowserPage body;

	public EmailRecord(PageLoader folder, String id, BrowserPage body, String from, String to, Hashtable headers, Object tag, Hashtable properties) {
		this.from = from;
		this.to = to;
		this.headers = headers;
		this.tag = tag;
		this.properties = properties;
		this.folder = folder;
		this.id = id;
		this.body = body;
	}

}
