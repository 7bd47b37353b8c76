package unnamed;

import java.util.Hashtable;

/**
 * Starts HTTP requests, each on its own HttpRequestThread, and cancels them.
 * The URLs in the code name placeholder hosts: when the application property ONLINE_URL is set
 * (e.g. "http://127.0.0.1:8765"), it takes the place of each URL's scheme, host and port; the path is kept.
 */
public final class HttpClient {

	/** Requests neither finished nor cancelled, by id. */
	private static final Hashtable requests = new Hashtable();

	private static int nextId;

	private HttpClient() {
	}

	/**
	 * Sends body to url by POST on a new thread. The listener hears about it under the returned id,
	 * until cancel(id).
	 */
	public static final int post(String url, final byte[] body, final CommandListener listener, final boolean formEncoded) {
		final String server = MidletBase.getInstance().getAppProperty("ONLINE_URL");
		if (server != null) {
			url = server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
		}

		final Request request;
		synchronized (requests) {
			request = new Request(nextId++, listener);
			requests.put(new Integer(request.id), request);
		}
		new HttpRequestThread(request.id, request, (byte) 1, url, body, formEncoded).start();
		return request.id;
	}

	/**
	 * Stops a request: once this returns, no callback reaches its listener, and its thread
	 * gives up at its next step.
	 */
	public static final void cancel(final int id) {
		final Request request = (Request) requests.remove(new Integer(id));
		if (request != null) {
			synchronized (request) {
				request.cancelled = true;
			}
		}
	}

	/** Called by the request's thread before each step: ends the thread if the request was cancelled. */
	public static final void begin(final int id) {
		if (!requests.containsKey(new Integer(id))) {
			throw new RuntimeException("request " + id + " cancelled");
		}
	}

	/** Called by the request's thread when it is done. */
	public static final void finish(final int id) {
		requests.remove(new Integer(id));
	}

	/**
	 * Passes the thread's callbacks on to the caller's listener while the request is not cancelled,
	 * holding the frame lock: the listeners change the screens the game loop lays out and paints.
	 */
	private static final class Request implements CommandListener {
		final int id;
		private final CommandListener listener;
		boolean cancelled;

		Request(final int id, final CommandListener listener) {
			this.id = id;
			this.listener = listener;
		}

		public final void handleResponse(final int id, final byte[] data) {
			deliver(0, id, 0, data);
		}

		public final void onProgress(final int id, final int state, final Object data) {
			deliver(1, id, state, data);
		}

		public final void onError(final int id, final int code, final Object data) {
			deliver(2, id, code, data);
		}

		private void deliver(final int kind, final int id, final int code, final Object data) {
			final MonitorLock frame = GameScreen.getFrameLock(); // before this request's lock, as for a key that cancels it
			frame.acquire();
			try {
				synchronized (this) {
					if (!cancelled) {
						switch (kind) {
						case 0:
							listener.handleResponse(id, (byte[]) data);
							break;
						case 1:
							listener.onProgress(id, code, data);
							break;
						default:
							listener.onError(id, code, data);
						}
					}
				}
			} finally {
				frame.release();
			}
		}
	}
}
