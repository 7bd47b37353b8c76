package unnamed;

/**
 * <p>A container that slides its single child in, holds it for a time,
 * and slides it out again.</p>
 * <p>While shown, the mover occupies a soft key slot of the game screen.</p>
 */
public final class TimedMover extends Container {
// <editor-fold defaultstate="collapsed" desc="Members"> 
	/**
	 * The soft key slot this mover occupies; horizontal slides come in from
	 * the left for 0 and from the right for 2
	 */
	private final byte axis;
	
	/**
	 * 0 to slide vertically, 1 to slide horizontally
	 */
	private byte direction;
	
	/**
	 * The next widget to display
	 */
	private Widget pendingTarget;
	
	/**
	 * The hold time for the pending widget
	 */
	private short pendingDelay;
	
	/**
	 * The hold time left before sliding out
	 */
	private short remainingTime;
	
	/**
	 * The duration of a slide, in milliseconds
	 */
	private short speed;
	
	/**
	 * The speed accumulator and advance
	 */
	private final Accumulator speedAccumulator;
	
	/**
	 * The current state: 0 idle, 1 sliding in, 2 holding, 3 sliding out
	 */
	private byte state;
	
	/**
	 * Whether sliding in is held back
	 */
	private boolean paused;
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Constructor"> 
	/**
	 * Creates a new timed mover that slides vertically
	 *
	 * @param axis the soft key slot
	 */
	public TimedMover(byte axis) {
		this(axis, (byte) 0);
	}
	
	/**
	 * Creates a new timed mover
	 *
	 * @param axis the soft key slot
	 * @param dir 0 to slide vertically, 1 to slide horizontally
	 */
	public TimedMover(byte axis, byte dir) {
		// With one component slot, the mover shows one child at a time.
		super(1);
		
		// Cache the speed accumulator
		this.speedAccumulator = new Accumulator();
		this.axis = axis;
		// A slide lasts 1200 ms unless changed.
		this.speed = 1200;
		// This runs setState(0) with no child, which only stores the state.
		setDirection(dir);
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Operations"> 
	/**
	 * Starts the next move
	 *
	 * @param w the widget to show next, or null for none
	 * @param delay the hold time for the widget, in milliseconds
	 * @param instant if true, the current widget slides out right away,
	 * otherwise it stays for its hold time
	 */
	public final synchronized void startMove(Widget w, int delay, boolean instant) {
		// A later call before arrival replaces the pending widget, so the earlier one is never
		// shown.
		pendingTarget = w;
		// The delay is cast to short, so holds above 32767 ms do not survive.
		pendingDelay = (short)delay;
		
		switch (state) {
			// Idle: show the widget now
			case 0:
				arriveAtTarget();
				break;
			
			case 1:
			case 2:
			case 3:
				if (instant) {
					// Any active state switches to sliding out at once, and setState(3) derives
					// the speed afresh.
					setState((byte) 3);
				} else {
					// Make sure the current widget leaves eventually
					if (remainingTime <= 0) {
						// A hold of 0 or less never counts down, so 3000 ms is set to make the
						// current widget leave.
						remainingTime = 3000;
					}
				}
				break;
		}
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="State Changes"> 
	/**
	 * Advances the current slide or hold
	 *
	 * @param delta
	 */
	public void accept(int delta) {
		// The child gets the update before it is moved.
		super.accept(delta);
		
		Widget child = getComponent(0);
		switch (state) {
			case 1:
				// Slide in unless held back
				if (paused) {
					break;
				}

				switch (direction) {
					case 0:
						child.move(0, speedAccumulator.advance(delta));
						// The slide can overshoot by up to one step; state 2 snaps the child back
						// to (0, 0).
						if (child.getY() <= 0) {
							setState((byte) 2);
						}
						break;
						
					case 1:
						child.move(speedAccumulator.advance(delta), 0);
						switch (axis) {
							case 0:
								if (child.getX() >= 0) {
									setState((byte) 2);
								}
								break;
								
							case 2:
								if (child.getX() <= 0) {
									setState((byte) 2);
								}
								break;
						}
						break;
				}
				break;

			case 2:
				// With a hold of 0 or less, the child stays until the next startMove.
				if (remainingTime > 0) {
					remainingTime -= delta;
					if (remainingTime <= 0) {
						setState((byte) 3);
					}
				}
				break;

			case 3:
				// Leave the screen limits
				switch (direction) {
					case 0:
						child.move(0, speedAccumulator.advance(delta));
						// The child is gone once its top reaches the mover's bottom edge, and idle
						// then shows any pending widget.
						if (child.getY() >= size.y) {
							// Fall back to idle state
							setState((byte) 0);
						}
						break;
						
					case 1:
						child.move(speedAccumulator.advance(delta), 0);
						switch (axis) {
							case 0:
								if (child.getX() <= -size.x) {
									setState((byte) 0);
								}
								break;
								
							case 2:
								if (child.getX() >= size.x) {
									setState((byte) 0);
								}
								break;
						}
						break;
				}
				break;
		}
	}
	
	/**
	 * Replaces the child with the pending widget and starts sliding it in
	 */
	private final void arriveAtTarget() {
		// Completely remove the component
		this.removeComponentAt(0);
		if (pendingTarget == null) {
			setState((byte) 0);
		} else {
			remainingTime = pendingDelay;
			// Size comes first because setSoftKey anchors by the current size. The child is added
			// before setState(1), which only prepares it when count is above 0.
			setSize(pendingTarget.getSize());
			GameScreen.getInstance().setSoftKey(axis, this);
			addComponent(pendingTarget);
			pendingTarget = null;
			setState((byte) 1);
		}
	}
	
	private void setPaused(boolean paused) { this.paused = paused; }

	/**
	 * Sets the new state, preparing the child for it when there is one
	 *
	 * @param newState
	 */
	public final void setState(byte newState) {
		// Without a child, only the state is stored.
		if (count > 0) {
			Widget child = getComponent(0);
			switch (newState) {
				case 1:
					setPaused(false);
					switch (direction) {
						case 0:
							// Start below and move upwards
							speedAccumulator.setSpeed(-size.y * 1000 / speed);
							child.setLocation(0, size.y);
							break;

						case 1:
							switch (axis) {
								case 0:
									speedAccumulator.setSpeed(size.x * 1000 / speed);
									child.setLocation(-size.x, 0);
									break;

								case 2:
									speedAccumulator.setSpeed(-size.x * 1000 / speed);
									child.setLocation(size.x, 0);
									break;
							}

							break;
					}
					break;
					
				case 3:
					switch (direction) {
						case 0:
							// Move downwards
							speedAccumulator.setSpeed(size.y * 1000 / speed);
							break;

						case 1:
							switch (axis) {
								case 0:
									speedAccumulator.setSpeed(-size.x * 1000 / speed);
									break;

								case 2:
									speedAccumulator.setSpeed(size.x * 1000 / speed);
									break;
							}
							break;
					}
					break;
					
				case 2:
					// Hold the child in place
					child.setLocation(0, 0);
					break;
					
				case 0:
					if (pendingTarget != null) {
						// arriveAtTarget sets state 1 itself, and returning keeps the assignment
						// below from overwriting it with 0.
						arriveAtTarget();
						return;
					} else {
						setPaused(false);
					}

					break;
			}
		}

		// Set the new state
		state = newState;
	} // setState()
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Layout">
	/**
	 * Only reports a hit while there is a child.
	 */
	public boolean contains(int x, int y) {
		// Checking the slot first keeps an empty mover in a soft key slot from catching pointer
		// presses in GameScreen.
		return (components[0] != null && super.contains(x, y));
	}
	
	/**
	 * Sets the direction of this widget
	 *
	 * @param dir 0 to slide vertically, 1 to slide horizontally
	 */
	public final void setDirection(byte dir) {
		direction = dir;

		// Re-apply the current state for the new direction
		setState(state);
	}
// </editor-fold>
}
