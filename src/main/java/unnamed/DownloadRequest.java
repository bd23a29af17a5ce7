package unnamed;

import java.util.Hashtable;

/**
 * One HTTP request for DownloadWorker: the loader and page that wait for the answer, the request id,
 * and the URL, method, headers, body and response headers passed to HttpClient.request.
 */
public final class DownloadRequest {

	public String url;

	public String method;

	public Hashtable headers;

	public Object body;

	public Hashtable responseHeaders;

	public PageLoader loader;

	public String id;

	public BrowserPage page;

	public DownloadRequest(PageLoader loader, String id, BrowserPage page, String url, String method, Hashtable headers, Object body, Hashtable responseHeaders) {
		this.url = url;
		this.method = method;
		this.headers = headers;
		this.body = body;
		this.responseHeaders = responseHeaders;
		this.loader = loader;
		this.id = id;
		this.page = page;
	}

}
