package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS text message and tells the ToggleListener whether it went out.
 * The ConnectionWatchdog that submitted it cancels it after 25 s;
 * the MonitorLock keeps the two from both reporting.
 */
public final class MessageSender extends Thread {

	/**
	 * Numbers the messages in creation order; getRequest lets the watchdog and the listener tell
	 * them apart.
	 */
	private static int nextRequest;

	private final String destination;
	private final String message;
	private final ToggleListener listener;
	private final MonitorLock lock;
	private final int request;

	private MessageConnection connection;
	private boolean cancelled;

	public MessageSender(final String destination, final String message, final ToggleListener listener,
			final ConnectionWatchdog watchdog, final MonitorLock lock) {
		this.destination = destination;
		this.message = message;
		this.listener = listener;
		this.lock = lock;
		request = nextRequest++;
	}

	public final void run() {
		boolean sent = false;
		try {
			connection = (MessageConnection) Connector.open("sms://" + destination);
			final TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(message);
			connection.send(sms);
			sent = true;
		} catch (Exception e) {
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}

		// Reported under the lock shared with the watchdog, so only one of them reports.
		lock.acquire();
		if (!cancelled) {
			listener.onMessageSent(request, sent);
		}
		lock.release();
	}

	/** Gives up: the listener is not told about this message any more. */
	public final void cancel() {
		// Set before closing, so the failure the close may cause in run() is not reported.
		cancelled = true;
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}

	public final int getRequest() {
		return request;
	}
}
