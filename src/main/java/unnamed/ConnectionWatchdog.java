package unnamed;

public final class ConnectionWatchdog extends Thread
{
	private MessageSender worker;
	private ToggleListener listener;

	private final MonitorLock lock = new MonitorLock();

	/** The time-out runs once, from the first submit: a thread can be started only once. */
	private boolean started;

	public static final boolean isSupported()
	{
		return checkMessagingClasses();
	}

	/**
	 * Catches Throwable so that a missing class reported as an Error also yields false.
	 */
	private static final boolean checkMessagingClasses()
	{
		try
		{
			Class.forName("javax.wireless.messaging.MessageConnection");
			Class.forName("javax.wireless.messaging.TextMessage");
			return true;
		}
		catch(Throwable t)
		{
			return false;
		}
	}

	/**
	 * Under the lock, any send still running is cancelled before the new one starts. The watchdog
	 * thread is started only on the first submit.
	 */
	public final void submit(final String destination, final String message, final ToggleListener observer)
	{
		lock.acquire();

		cancelWorker();
		listener = observer;

		worker = new MessageSender(destination, message, observer, this, lock);
		worker.setPriority(Thread.MAX_PRIORITY);
		worker.start();
		if(!started)
		{
			started = true;
			start();
		}

		lock.release();
	}

	public final void run()
	{
		try
		{
			// An interrupt ends the wait early, but the time-out check still runs.
			sleep(25000L);
		}
		catch(Exception e)
		{	}

		lock.acquire();

		// cancela o envio se ainda estiver em andamento após o tempo limite
		if(cancelWorker())
		{
			if(listener != null)
				listener.onMessageSent(worker.getRequest(), false);
		}

		lock.release();
	}

	private final boolean cancelWorker()
	{
		if(worker != null && worker.isAlive())
		{
			worker.cancel();
			return true;
		}
		else
			return false;
	}
}
