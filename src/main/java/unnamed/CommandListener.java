package unnamed;

/**
 * Receives the progress and the outcome of an HTTP request started with HttpClient.post.
 * Every call carries the id that post returned.
 */
public interface CommandListener {

	/** The whole response body (null when it is empty). */
	void handleResponse(int id, byte[] data);

	/** Progress: 0 opened, 1 output opened, 2 body written, 3 response code (Integer), 4 input opened,
	 *  5 content length (Integer), 6 bytes read so far (Integer), 7 done. */
	void onProgress(int id, int state, Object data);

	/** Failure: code says which step failed, data is the exception. */
	void onError(int id, int code, Object data);
}
