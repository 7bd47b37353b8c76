package unnamed;

/**
 * Told whether an SMS sent through ConnectionWatchdog went out.
 */
public interface ToggleListener {

	/**
	 * success is false when the message did not go out.
	 */
	void onMessageSent(int requestId, boolean success);
}
