package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Manages the UI for the game
 * <p>
 * This class provides a view for all UIs and game scenes in the application.
 * <p>
 * Pointer presses on the soft key components are sent as the key codes
 * 16711681 (left), 16711684 (center) and 16711682 (right).
 */
public final class GameScreen extends GameCanvas implements Runnable {

// <editor-fold defaultstate="collapsed" desc="Static Members"> 
	/**
	 * The singleton GameScreen instance
	 */
	private static GameScreen instance;

	/**
	 * An instance of the class tasked with listening for keypad selections
	 */
	private static SelectionListener keyListener;

	/**
	 * A key-mapping table for mapping from platform-specific key codes to
	 * the key values used by the game
	 */
	public static final Hashtable keyMap = new Hashtable();

	/**
	 * An instance of the class tasked with listening for pointer events
	 */
	private static PointListener pointerListener;
	
	/**
	 * An instance of the class tasked with listening for state changes
	 */
	private static Lifecycle sceneListener;

	/**
	 * The screen width, in pixels
	 */
	public static int screenWidth;
	
	/**
	 * The full screen's width divided by 2
	 */
	public static int halfWidth;
	
	/**
	 * The height of the screen, in pixels
	 */
	public static int screenHeight;
	
	/**
	 * The full screen's height divided by 2
	 */
	public static int halfHeight;

	/**
	 * The clipping area applied on rendering
	 */
	public static final Rect clipRect = new Rect();

	/**
	 * Rebuilds the key map for the current platform
	 */
	public static final void initKeyMap() {
		// Clearing first means a rebuild keeps no entry from an earlier platform's mapping.
		keyMap.clear();
		
		// Game actions and keypad keys map to themselves
		keyMap.put(new Integer(0), new Integer(0));
		keyMap.put(new Integer(Canvas.FIRE), new Integer(Canvas.FIRE));
		keyMap.put(new Integer(Canvas.UP), new Integer(Canvas.UP));
		keyMap.put(new Integer(Canvas.DOWN), new Integer(Canvas.DOWN));
		keyMap.put(new Integer(Canvas.LEFT), new Integer(Canvas.LEFT));
		keyMap.put(new Integer(Canvas.RIGHT), new Integer(Canvas.RIGHT));
		for (int i = Canvas.KEY_NUM0; i <= Canvas.KEY_NUM9; ++i) {
			keyMap.put(new Integer(i), new Integer(i));
		}
		
		// The soft key codes map to themselves. Presses that pointerPressed sends through
		// keyPressed then pass mapGameAction unchanged instead of falling back to getGameAction.
		keyMap.put(new Integer(16711681), new Integer(16711681));
		keyMap.put(new Integer(16711684), new Integer(16711684));
		keyMap.put(new Integer(16711682), new Integer(16711682));
		keyMap.put(new Integer(16711683), new Integer(16711683));
		
		keyMap.put(new Integer(Canvas.KEY_STAR), new Integer(Canvas.KEY_STAR));
		keyMap.put(new Integer(Canvas.KEY_POUND), new Integer(Canvas.KEY_POUND));

		// Define platform-specific keys for consistency in game logic
		switch (MidletBase.getPlatformId()) {
			case 1:
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				break;

			case 2:
				keyMap.put(new Integer(-21), new Integer(16711681));
				keyMap.put(new Integer(21), new Integer(16711681));
				keyMap.put(new Integer(-23), new Integer(16711684));
				keyMap.put(new Integer(23), new Integer(16711684));
				keyMap.put(new Integer(-22), new Integer(16711682));
				keyMap.put(new Integer(22), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				break;

			case 3:
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				break;

			case 4:
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-202), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				keyMap.put(new Integer(-203), new Integer(16711682));
				keyMap.put(new Integer(-16), new Integer(16711683));
				keyMap.put(new Integer(-204), new Integer(16711683));
				keyMap.put(new Integer(11), new Integer(16711683));
				break;
			
			case 5: {
				// These key codes map to no action
				byte ignoredKeys[] = {-10, -12, -13, -14, -20, -21, -22, -23, -24, -25, -26, -27, -28, -34, -35, -36, -37};
				// Mapping these to 0 makes mapGameAction return 0 for them rather than asking
				// getGameAction.
				for (byte i = 0; i < ignoredKeys.length; ++i) {
					keyMap.put(new Integer(ignoredKeys[i]), new Integer(0));
				}
				
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				keyMap.put(new Integer(-11), new Integer(16711685));
				break;
			}
				
			case 6:
				keyMap.put(new Integer(-1), new Integer(16711681));
				keyMap.put(new Integer(105), new Integer(16711681));
				keyMap.put(new Integer(-4), new Integer(16711682));
				keyMap.put(new Integer(106), new Integer(16711682));
				keyMap.put(new Integer(-12), new Integer(16711683));
				keyMap.put(new Integer(-12345), new Integer(16711683));
				break;
			
			case 7:
				keyMap.put(new Integer(57345), new Integer(16711681));
				keyMap.put(new Integer(-57345), new Integer(16711681));
				keyMap.put(new Integer(57346), new Integer(16711682));
				keyMap.put(new Integer(-57346), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				keyMap.put(new Integer(27), new Integer(16711685));
				break;
			
			case 8:
				keyMap.put(new Integer(27), new Integer(16711685));
				keyMap.put(new Integer(127), new Integer(16711683));
				// On this platform -8 and 10 give FIRE rather than a soft key code.
				keyMap.put(new Integer(-8), new Integer(Canvas.FIRE));
				keyMap.put(new Integer(10), new Integer(Canvas.FIRE));
				keyMap.put(new Integer(16711684), new Integer(16711684));
				keyMap.put(new Integer(16711681), new Integer(16711681));
				keyMap.put(new Integer(17), new Integer(16711681));
				keyMap.put(new Integer(19), new Integer(16711684));
				keyMap.put(new Integer(4098), new Integer(16711684));
				break;
			
			case 10:
				// This platform swaps -6 and -7 compared with the default mapping.
				keyMap.put(new Integer(-7), new Integer(16711681));
				keyMap.put(new Integer(-6), new Integer(16711682));
				break;
			
			case 11:
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				break;
			
			default:
				// Unlisted platforms, 9 among them, get the same soft key mapping as platforms 1
				// and 3.
				keyMap.put(new Integer(-6), new Integer(16711681));
				keyMap.put(new Integer(-7), new Integer(16711682));
				keyMap.put(new Integer(-8), new Integer(16711683));
				break;
		}
	}

	/**
	 * Checks for the presence of soft keys by searching for the string "SOFT"
	 * in the phone's system names for the left soft key
	 *
	 * @return	 2 if the key name contains "SOFT", 0 otherwise
	 */
	public static final byte detectSoftKeyType() {
		String str = "SOFT";
		try {
			// Key code -21 is tried first, and 21 only if naming -21 throws. A name without "SOFT"
			// returns 0 at once.
			return (byte)((instance.getKeyName(-21).toUpperCase().indexOf(str) > -1)
					?	2
					:	0);
		} catch (Throwable t) {
			// Any Throwable is caught, so an invalid key code, a null name or a missing instance
			// all end in 0.
			try {
				return (byte)((instance.getKeyName(21).toUpperCase().indexOf(str) > -1)
						?	2
						:	0);
			} catch (Throwable t2) {}
		}
		
		return 0;
	}

	/**
	 * Creates a GameScreen instance
	 *
	 * @param frameLimit	 The largest time step, in milliseconds, passed
	 * to an update
	 * @return	 The singleton GameScreen instance
	 */
	public static final GameScreen createInstance(int frameLimit) {
		// instance is assigned before sizeChanged runs. sizeChanged sets the static screen sizes
		// and clipRect from the buffer's clip, so they are valid before the first paint.
		instance = new GameScreen(frameLimit);
		instance.setFullScreenMode(true);
		instance.sizeChanged(instance.graphics.getClipWidth(), instance.graphics.getClipHeight());

		initKeyMap();
		
		return instance;
	}

	/**
	 * Returns a static, singleton instance of the GameScreen class.
	 * <p>
	 * Note that this function should only be called after the createInstance
	 * has been called at least once.
	 * 
	 * @return	 The singleton GameScreen instance.
	 */
	public static final GameScreen getInstance() {
		return instance;
	}

	/**
	 * Returns the lock held while updating and while painting
	 */
	public static final MonitorLock getFrameLock() {
		// Before createInstance this throws NullPointerException, since instance is still null.
		return instance.frameTimer;
	}

	/**
	 * Applies the platform-specific key mapping to the specified key
	 *
	 * @param key	 A key value reported by the platform
	 * @return	 A known, platform-specific key value
	 */
	public static final int mapGameAction(int key) {
		// Mapped keys return their table value. Unmapped keys return their game action if it is
		// non-zero, otherwise the key itself. An exception from getGameAction gives 0.
		Integer mapped = (Integer)keyMap.get(new Integer(key));

		if (mapped != null) {
			key = ((Integer)mapped).intValue();
		} else {
			// Fall back on the Canvas way of doing things
			try {
				int action = instance.getGameAction(key);
				return (action == 0) ? key : action;
			} catch (java.lang.Exception ex) {
				return 0;
			}
		}

		return key;
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Members"> 
	/**
	 * The color that will be used to clear the screen between frames
	 */
	private int backgroundColor = 0x000000;
	
	/**
	 * Lock held while updating and while painting
	 */
	private final MonitorLock frameTimer;
	
	/**
	 * Thread used to provide the run-loop for this canvas
	 */
	private Thread gameThread;
	
	/**
	 * An Updatable object, representing a UI component, level-thread, etc. on
	 * which calls will be dispatched
	 */
	private IntListener mainUpdatable;
	
	/**
	 * An Updatable object, representing a UI component, level-thread, etc. on
	 * which calls will be dispatched
	 */
	private IntListener overlayUpdatable;
	
	/**
	 * The component drawn behind the current scene
	 */
	private Widget screen;
	
	/**
	 * The Renderable screen on which calls will be dispatched
	 */
	private Widget currentScene;

	/**
	 * The full frame time in milliseconds
	 */
	private int elapsedMs;
	
	/**
	 * A second lock, not used by this class
	 */
	private final MonitorLock commandBuffer = new MonitorLock();

	/**
	 * The largest time step, in milliseconds, passed to an update
	 */
	private final int frameLimit;

	/**
	 * A buffer containing graphics context
	 */
	private Graphics graphics;
	
	/**
	 * Whether the update loop is paused, and whether it is running
	 */
	private boolean paused, running;
	
	/**
	 * The soft key components added to the screen
	 */
	private final Widget softKeyComponents[] = new Widget[3];

	/**
	 * The updatable soft key components
	 */
	private final IntListener softKeyUpdatables[] = new IntListener[3];
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors"> 
	/**
	 * Constructs a new GameScreen instance
	 *
	 * @param frameLimit	 The largest time step, in milliseconds, passed
	 * to an update
	 */
	protected GameScreen(int frameLimit) {
		// Passing false keeps key events flowing to keyPressed and keyReleased instead of
		// suppressing them.
		super(false);
		frameTimer = new MonitorLock();
		setFullScreenMode(true);
		// This buffer graphics is only read for its clip size in createInstance.
		graphics = getGraphics();
		this.frameLimit = frameLimit;
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Accessors and Mutators"> 
	/**
	 * Sets the component drawn behind the current scene in place of the
	 * background color
	 *
	 * @param screen	 The component, or null to clear to the background color
	 * @param overlay	 Whether the component also receives updates
	 */
	public final void setScreen(Widget screen, boolean overlay) {
		this.screen = screen;
		// The screen receives updates only when overlay is true and it is an IntListener.
		// Otherwise the field is cleared, so a former overlay stops updating.
		if (overlay && screen instanceof IntListener) {
			this.overlayUpdatable = (IntListener)screen;
		} else {
			this.overlayUpdatable = null;
		}
	}

	/**
	 * Sets the Renderable screen on which calls will be dispatched
	 *
	 * @param scene
	 */
	public final void setCurrentScene(Widget scene) {
		currentScene = scene;
		MidletBase.gcIfNeeded();
		
		// Set the key listener and pointer listener
		if (currentScene instanceof IntListener) {
			mainUpdatable = (IntListener)currentScene;
		} else {
			mainUpdatable = null;
		}
		
		if (currentScene instanceof SelectionListener) {
			keyListener = (SelectionListener)currentScene;
		} else {
			keyListener = null;
		}
		
		if (currentScene instanceof PointListener) {
			pointerListener = (PointListener)currentScene;
		} else {
			pointerListener = null;
		}

		if (currentScene instanceof Lifecycle) {
			sceneListener = (Lifecycle)currentScene;
		} else {
			sceneListener = null;
		}
	}

	/**
	 * Returns the current scene
	 */
	public final Widget getCurrentScene() {
		return currentScene;
	}

	/**
	 * Adds a soft key component at the specified index
	 *
	 * @param whichOne	 0, 1, or 2 for left, center, and right soft keys
	 * respectively
	 * @param component
	 */
	public final void setSoftKey(int whichOne, Widget component) {
		try {
			// An index outside 0 to 2 throws here before anything is stored, and the method
			// returns without change.
			softKeyComponents[whichOne] = component;
			if (component instanceof IntListener) {
				softKeyUpdatables[whichOne] = (IntListener)component;
			} else {
				softKeyUpdatables[whichOne] = null;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			return;
		}
		
		// Placement reads the static screen sizes, so it is correct only after sizeChanged.
		// sizeChanged calls this again for every slot.
		if (component != null) {
			Point size = component.getSize();
			switch (whichOne) {
				case 0:
					component.setOffset(0, size.y);
					component.setRelativePosition(0, screenHeight);
					break;
				
				case 1:
					component.setOffset(size.x >> 1, size.y);
					component.setRelativePosition(halfWidth, screenHeight);
					break;
				
				case 2:
					component.setOffset(size.x, size.y);
					component.setRelativePosition(screenWidth, screenHeight);
					break;
			}
		}
	}
	
	/**
	 * Sets the background color to fill the screen with between frames
	 *
	 * @param color
	 */
	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public static final SelectionListener getKeyListener() {
		return keyListener;
	}

	public static final void setKeyListener(SelectionListener listener) {
		keyListener = listener;
	}

	public static final PointListener getPointerListener() {
		return pointerListener;
	}

	public static final void setPointerListener(PointListener listener) {
		pointerListener = listener;
	}

	public static final Lifecycle getSceneListener() {
		return sceneListener;
	}

	public static final void setSceneListener(Lifecycle listener) {
		sceneListener = listener;
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Thread Operations"> 
	/**
	 * Starts the game thread if it has not been started
	 */
	public synchronized final void start() {
		// The running check sits inside the synchronized method, so two calls never start two loop
		// threads.
		if (!running) {
			running = true;
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	
	/**
	 * Stops the thread
	 */
	public final void stop() {
		// Clearing gameThread ends the old loop at its next check, even if start() set running
		// again first. A loop waiting while paused ends only once it is woken.
		running = false;
		gameThread = null;
	}
	
	/**
	 * Shows this canvas and runs the update loop until stopped
	 */
	public final void run() {
		// Each loop start makes this canvas the current displayable.
		Display.getDisplay(MidletBase.getInstance()).setCurrent(this);

		long lastLoop = System.currentTimeMillis();
		elapsedMs = 0;
		
		while (running) {
			// Wait while paused
			synchronized (this) {
				while (paused) {
					try {
						// wait releases this monitor, and showNotify sets paused to false and
						// wakes it. An interrupt just repeats the check.
						wait();
					} catch (Exception ex) {
						continue;
					}
				}
				
				// A stopped loop ends here, though start() may have set running again
				if (gameThread != Thread.currentThread()) {
					break;
				}
			}
			
			// Keep painting out while updating
			frameTimer.acquire();

			// Accumulate delta time
			elapsedMs = (int)(System.currentTimeMillis() - lastLoop);

			// Cap the elapsed time at the frame limit
			if (elapsedMs > frameLimit) {
				// With frameLimit 100, a 350 ms stall yields one 100 ms step, and the rest of the
				// time is dropped.
				elapsedMs = frameLimit;
			}

			// Update the root component
			if (elapsedMs > 0) {
				// Read once: the event thread may set them meanwhile
				final IntListener overlay = overlayUpdatable, main = mainUpdatable;
				// Updates run overlay first, then the scene, then the soft keys, all under
				// frameTimer, so paint never sees a half-updated frame.
				if (overlay != null) {
					overlay.accept(elapsedMs);
				}
				
				if (main != null) {
					main.accept(elapsedMs);
				}

				for (int i = 0; i < softKeyUpdatables.length; ++i) {
					if (softKeyUpdatables[i] != null) {
						softKeyUpdatables[i].accept(elapsedMs);
					}
				}
			}

			// Get the new time
			lastLoop = System.currentTimeMillis();
			
			// Unblock the render thread
			frameTimer.release();

			// Draw the latest frame
			repaint();
			// This waits until paint has run, so each update is followed by at most one frame.
			// paint takes frameTimer, which is why the lock is released before this call.
			serviceRepaints();
			
			try {
				// The short sleep leaves time for other threads, such as the one delivering key
				// events.
				Thread.sleep(1);
			} catch (Exception ex) {}
		}
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Rendering"> 
	/**
	 * Renders the root UI component.
	 *
	 * @param g	 A buffer containing graphics context
	 */
	public final void paint(Graphics g) {
		// The lock is held for the whole frame, so the loop cannot update while drawing.
		frameTimer.acquire();
		
		// Reset the shared scratch point
		Widget.scratchPoint.setLocation(0, 0);
		
		// Keep full screen mode
		setFullScreenMode(true);
		
		// Reset the clipping shape
		g.setClip(
			clipRect.x, clipRect.y,
			clipRect.width, clipRect.height
		);
		
		// Draw the background component, or clear to the background color
		if (screen == null) {
			// A negative color skips clearing. Any color with the top bit set, such as 0xFF000000,
			// leaves the previous contents in place.
			if (backgroundColor >= 0) {
				g.setColor(backgroundColor);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
		} else {
			// A background component replaces the fill entirely.
			screen.paint(g);
		}
	
		// Chain the paint call to the root component
		if (currentScene != null) {
			currentScene.paint(g);
		}
		
		// Render the soft keys
		for (int i = 0; i < softKeyComponents.length; ++i) {
			if (softKeyComponents[i] != null) {
				softKeyComponents[i].paint(g);
			}
		}
		
		frameTimer.release();
	}
	
	/**
	 * Sets the size of the canvas, and repositions the soft keys
	 */
	public final void sizeChanged(int newWidth, int newHeight) {
		// Zero or negative sizes are ignored, and the previous dimensions are kept.
		if (newWidth <= 0 || newHeight <= 0) {
			return;
		}
		
		// Correct the reported height on platform 4
		if (MidletBase.getPlatformId() == 4 && newHeight == 307) {
			newHeight = 304;
		}
		
		super.sizeChanged(newWidth, newHeight);
		screenWidth = newWidth;
		// Halves round down: a width of 175 gives 87.
		halfWidth = screenWidth >> 1;
		screenHeight = newHeight;
		halfHeight = screenHeight >> 1;
		clipRect.setBounds(0, 0, newWidth, newHeight);
		
		// Fit the screen to the new size
		if (screen != null) {
			screen.setSize(newWidth, newHeight);
		}
		
		// Reposition the soft key components relative to our origin
		for (int i = 0; i <= 2; ++i) {
			// Re-applying each slot re-anchors the keys to the new size. Empty slots store null
			// again and are not positioned.
			GameScreen.this.setSoftKey(i, softKeyComponents[i]);
		}
		
		// Pass this on if necessary
		if (sceneListener != null) {
			sceneListener.onResize(newWidth, newHeight);
		}
	}
	
	/**
	 * Pauses the update loop and notifies the scene listener. This is only
	 * called once the canvas is actually hidden.
	 */
	protected final synchronized void hideNotify() {
		paused = true;
		try {
			// Key 0 maps to 0 in keyMap, so the key listener gets onKeyReleased(0). Exceptions
			// from it are ignored.
			keyReleased(0);
		} catch (Exception ex) {}
		
		// Stop the sound player
		SoundManager.stopPlayer(false);

		// Pass on the event if necessary
		if (sceneListener != null) {
			sceneListener.onHide();
		}
	}
	
	/**
	 * Resumes the update loop, starting it if needed, and notifies the scene
	 * listener. This is only called once the canvas is actually displayed.
	 */
	protected final synchronized void showNotify() {
		paused = false;
		// Both this and the wait in run are synchronized on this, so the flag change cannot slip
		// between the loop's check and its wait.
		this.notifyAll();
		
		// The first show creates the loop thread, and later shows only wake it.
		start();

		// Pass on the event if necessary
		if (sceneListener != null) {
			sceneListener.onShow();
		}
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Key Events"> 
	/**
	 * Forwards the key event to the key listener
	 */
	protected final void keyPressed(int rawKey) {
		if (keyListener != null) {
			// Game actions and standard keypad keys are forwarded unmapped
			switch (rawKey) {
				// These raw codes go out unmapped. keyMap maps each of them to itself, so
				// keyReleased reports the same value for them.
				case Canvas.UP:
				case Canvas.LEFT:
				case Canvas.RIGHT:
				case Canvas.DOWN:
				case Canvas.FIRE:
				case Canvas.KEY_NUM0:
				case Canvas.KEY_NUM1:
				case Canvas.KEY_NUM2:
				case Canvas.KEY_NUM3:
				case Canvas.KEY_NUM4:
				case Canvas.KEY_NUM5:
				case Canvas.KEY_NUM6:
				case Canvas.KEY_NUM7:
				case Canvas.KEY_NUM8:
				case Canvas.KEY_NUM9:
				case Canvas.KEY_POUND:
				case Canvas.KEY_STAR:
					keyListener.onKeyPressed(rawKey);
					break;

				default:
					keyListener.onKeyPressed(mapGameAction(rawKey));
			}
		}
	}

	/**
	 * Forwards the event to the mapped key listener
	 */
	protected final void keyReleased(int rawKey) {
		if (keyListener != null) {
			keyListener.onKeyReleased(mapGameAction(rawKey));
		}
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Pointer Events"> 
	/**
	 * Notifies the mapped touch listener that the pointer was released
	 */
	protected final void pointerReleased(int x, int y) {
		// Releases and drags still reach the pointer listener when the press hit a soft key, so it
		// may see a release without a press.
		if (pointerListener != null) {
			pointerListener.pointerReleased(x, y);
		}
	}
	
	/**
	 * Notifies the mapped touch listener that the pointer was dragged
	 */
	protected final void pointerDragged(int x, int y) {
		if (pointerListener != null) {
			pointerListener.pointerDragged(x, y);
		}
	}

	/**
	 * Sends a soft key press when a soft key component is hit, otherwise
	 * notifies the mapped touch listener that the pointer was pressed
	 */
	protected final void pointerPressed(int x, int y) {
		// A soft key hit wins over the pointer listener, and the lowest slot wins where components
		// overlap. The press goes through keyPressed, so it is mapped like a key.
		for (byte i = 0; i < softKeyComponents.length; ++i) {
			if (softKeyComponents[i] != null && softKeyComponents[i].contains(x, y)) {
				switch (i) {
					case 0:
						keyPressed(16711681);
						return;

					case 1:
						keyPressed(16711684);
						return;

					case 2:
						keyPressed(16711682);
						return;
				}
			}
		}

		if (pointerListener != null) {
			pointerListener.pointerPressed(x, y);
		}
	}
// </editor-fold>
}
