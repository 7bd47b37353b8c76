package unnamed;

/**
 * Told whether an SMS sent through ConnectionWatchdog went out.
 */
public interface ToggleListener {

	void onToggle(int requestId, boolean success);
}
