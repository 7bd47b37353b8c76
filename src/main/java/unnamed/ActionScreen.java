package unnamed;

/**
 * "Please wait" screen: shows a text in the middle of the screen while its
 * ClickListener runs on a worker thread (TransitionThread). The worker starts
 * at the first update, so the screen is already shown when the work begins.
 * The listener calls {@link #dismiss(ActionScreen, boolean)} when it is done
 * and then runs the next task itself; if it fails, the worker runs again the
 * task that was current when this screen was created.
 */
public class ActionScreen extends Container {

	private final ClickListener listener;

	/** task run when the work fails */
	private final int nextId;

	/** true until the work is finished */
	private boolean running = true;

	private TransitionThread worker;

	public ActionScreen(ClickListener listener, BitmapFont font, int textId) {
		super(1);
		this.listener = listener;
		nextId = MidletBase.lastResult;
		setSize(GameScreen.screenWidth, GameScreen.screenHeight);

		if (font != null) {
			final TextLabel label = new TextLabel(font, MidletBase.getString(textId));
			label.setLocation((size.x - label.getWidth()) >> 1, (size.y - label.getHeight()) >> 1);
			addComponent(label);
		}
	}

	/**
	 * A screen without text.
	 */
	public ActionScreen(ClickListener listener) {
		this(listener, null, 0);
	}

	public void accept(int delta) {
		super.accept(delta);
		if (worker == null && running) {
			worker = new TransitionThread(this, this);
			worker.start();
		}
	}

	/**
	 * @param running false once the work is finished
	 */
	static void dismiss(ActionScreen screen, boolean running) {
		screen.running = running;
	}

	static ClickListener getOwner(ActionScreen screen) {
		return screen.listener;
	}

	static int getNextId(ActionScreen screen) {
		return screen.nextId;
	}
}
