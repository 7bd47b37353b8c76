package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Root form: the content (a screen) between a title bar at the top and a
 * bottom bar, and the on-screen keyboard above the bottom bar while a text
 * field has focus on a touch screen. It is the GameScreen's scene, so it gets
 * the keys and the pointer.
 * <p>
 * One component of the content has the focus. Every key goes to it first; a
 * component that keeps its highlight after the key (a text field being
 * edited, a text pane that scrolled) has used the key. Otherwise the arrow
 * keys (and 2, 8, 4, 6) move the focus. The neighbour links are used as the
 * online screens set them (OnlinePanel's horizontal profile strip:
 * above/below are its left/right wrap-arounds, previous/next the components
 * reached with DOWN/UP): UP goes to getNext(), DOWN to getPrevious(), LEFT to
 * getAbove(), RIGHT to getBelow(); without a link UP and LEFT go to the
 * previous focusable component and DOWN and RIGHT to the next one, wrapping
 * around; when no other component can take the focus, UP and DOWN scroll the
 * screen instead. A soft key on a component without listeners goes to the
 * content, if it is a GameEventListener. Focusable are the active, visible components of the
 * content; an inactive group is searched for them.
 */
public class MenuScreen extends WidgetGroup implements Lifecycle {

	protected FormWidget content;

	protected FormWidget titleBar;

	protected FormWidget bottomBar;

	protected OnScreenKeyboard keyboard;

	protected FormWidget focus;

	/** the keyboard was closed with its OK key; it opens again on a tap on the field */
	private boolean keyboardClosed;

	/** soft key pressed through {@link #highlight(int)}, or 0 */
	private int pressedSoftKey;

	/** component that got the last key press; only it gets the release */
	private FormWidget keyTarget;

	/** the layout has to be done again */
	private boolean dirty = true;

	public MenuScreen() {
		// Room for four children: the content, the title bar, the bottom bar and the keyboard.
		super(4);
		setSize(GameScreen.screenWidth, GameScreen.screenHeight);
	}

	public MenuScreen(FormWidget content) {
		this();
		setScreen(content);
	}

	public MenuScreen getScreen() {
		return this;
	}

	/**
	 * Replaces the content and releases the previous one, then gives the focus
	 * to the first focusable component of the new content.
	 */
	public void setScreen(FormWidget screen) {
		if (content != null) {
			removeChild(content, true);
		}
		// Cleared first, so requestFocus does not unselect a component of the removed content.
		focus = null;
		content = screen;
		if (screen != null) {
			addChild(screen);
			requestFocus(firstFocusable());
		}
		updateKeyboard();
		invalidate();
	}

	public void setTitleBar(FormWidget bar) {
		titleBar = replaceBar(titleBar, bar);
	}

	public void setBottomBar(FormWidget bar) {
		bottomBar = replaceBar(bottomBar, bar);
	}

	private FormWidget replaceBar(FormWidget old, FormWidget bar) {
		if (old != null) {
			// Removed with false, unlike the content in setScreen, so the old bar is not released.
			removeChild(old, false);
		}
		if (bar != null) {
			addChild(bar);
		}
		invalidate();
		return bar;
	}

	public void setKeyboard(OnScreenKeyboard keyboard) {
		// Only removed while attached, since updateKeyboard adds it only while it is shown.
		if (this.keyboard != null && this.keyboard.getParent() == this) {
			removeChild(this.keyboard, false);
		}
		this.keyboard = keyboard;
		updateKeyboard();
	}

	/**
	 * The keyboard's OK key: closes the keyboard.
	 */
	public void confirm() {
		keyboardClosed = true;
		updateKeyboard();
	}

	/**
	 * A soft key caption was pressed on the screen: acts as a press of the key.
	 */
	public void highlight(int key) {
		pressedSoftKey = key;
		onKeyPressed(key);
	}

	/**
	 * The soft key caption was released: releases the key pressed by
	 * {@link #highlight(int)}.
	 */
	public void clearHighlight(int key) {
		if (pressedSoftKey == key) {
			pressedSoftKey = 0;
			onKeyReleased(key);
		}
	}

	public FormWidget getFocus() {
		return focus;
	}

	/**
	 * Moves the focus: the old component is unselected, the new one selected
	 * and scrolled into view.
	 */
	public void requestFocus(FormWidget widget) {
		if (widget != focus) {
			final FormWidget old = focus;
			focus = widget;
			// A new focus clears the OK state, so the next text field opens the keyboard again.
			keyboardClosed = false;
			if (old != null) {
				old.setSelected(false);
			}
			if (widget != null) {
				widget.setSelected(true);
				fitChild(widget);
			}
			updateKeyboard();
		}
	}

	/**
	 * Scrolls the nearest scrolling group holding the child so that the child
	 * is visible.
	 */
	public void fitChild(FormWidget child) {
		if (child != null) {
			final WidgetGroup scroller = child.findAncestor();
			// The root itself never scrolls; only a scrolling group below it is asked to.
			if (scroller != null && scroller != this) {
				scroller.fitChild(child);
			}
		}
	}

	/**
	 * The components changed: the layout is done again at the next update.
	 */
	public void invalidate() {
		dirty = true;
	}

	public void onWidgetChanged(FormWidget widget) {
		invalidate();
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		invalidate();
	}

	public void accept(int delta) {
		// Layout is lazy: any number of changes within one tick cost one layout, done before the
		// children are updated.
		if (dirty) {
			layout();
		}
		super.accept(delta);
	}

	/**
	 * Title bar at the top, bottom bar at the bottom, the keyboard above the
	 * bottom bar and the content in the space left.
	 */
	protected void layout() {
		// Cleared before laying out, so an invalidate() raised during the layout is kept for the
		// next tick.
		dirty = false;
		final int width = size.x;
		int top = 0;
		int bottom = size.y;

		if (titleBar != null) {
			titleBar.setSize(width, titleBar.getHeight());
			titleBar.setLocation(0, 0);
			top = titleBar.getHeight();
		}
		if (bottomBar != null) {
			bottomBar.setSize(width, bottomBar.getHeight());
			bottom -= bottomBar.getHeight();
			bottomBar.setLocation(0, bottom);
		}
		if (keyboard != null && keyboard.getParent() == this) {
			// Fitted to the full screen, then stacked above the bottom bar. Example: height 320,
			// bar 30, keyboard 120 puts the keyboard at 170 and the content from the title bar to
			// 170.
			keyboard.fitSize(width, size.y);
			bottom -= keyboard.getHeight();
			keyboard.setLocation(0, bottom);
		}
		if (content != null) {
			content.setLocation(0, top);
			content.setSize(width, bottom - top);
			if (content instanceof WidgetGroup) {
				((WidgetGroup) content).relayoutChildren();
			}

			// The focused component may have left the content; it is dropped without being
			// unselected.
			if (focus != null && !isInContent(focus)) {
				focus = null;
			}
			if (focus == null) {
				requestFocus(firstFocusable());
			} else {
				fitChild(focus);
			}
		}
	}

	/**
	 * Keys and the pointer change the screens: they are handled holding the
	 * frame lock, as the game loop (which lays the screens out) and the
	 * painting do, unless this thread holds it already.
	 *
	 * @return true if the lock was taken here
	 */
	static boolean lockFrame() {
		final MonitorLock frame = GameScreen.getFrameLock();
		// Not taken again if this thread holds it already. Then false is returned, so unlockFrame
		// leaves the outer holder's lock alone.
		return !frame.isHeld() && frame.acquire();
	}

	static void unlockFrame(boolean locked) {
		if (locked) {
			GameScreen.getFrameLock().release();
		}
	}

	public void onKeyPressed(int key) {
		final boolean locked = lockFrame();
		try {
			pressKey(key);
		} finally {
			unlockFrame(locked);
		}
	}

	private void pressKey(int key) {
		final FormWidget current = focus;
		// Recorded even when null, so a release cannot reach a component focused after the press.
		keyTarget = current;
		if (current == null) {
			if (content != null) {
				content.onKeyPressed(key);
			}
			return;
		}

		// Read before the key, so a field that stops editing on this key is still known to have
		// been editing.
		final boolean capturing = current.isHighlighted();
		final boolean unheard = current.listeners == null || current.listeners.isEmpty();
		current.onKeyPressed(key);
		// The key was used if the component moved the focus itself or is still highlighted.
		if (current != focus || current.isHighlighted()) {
			return;
		}
		if (unheard && key >= 16711681 && content instanceof GameEventListener) {
			// a soft key on a component nobody listens to (a text) goes to the screen
			((GameEventListener) content).onSelect(new GameEvent(current, 2, new Integer(key)));
			return;
		}

		final int direction = direction(key);
		if (direction != 0) {
			move(direction);
		} else if (current instanceof TextInputItem) {
			if (capturing) {
				// the field gave the key up (clear on an empty field): stop editing,
				// so that the next keys reach the screen
				((TextInputItem) current).editor.setEditing(false);
			} else if ((key == Canvas.FIRE || key == Canvas.KEY_NUM5) && current.isUsable()) {
				// edit the field again
				current.setSelected(true);
			}
		}
	}

	/**
	 * A key release goes to the component that got the press, so that a
	 * release after the focus moved does not act on the new component.
	 */
	public void onKeyReleased(int key) {
		final boolean locked = lockFrame();
		try {
			releaseKey(key);
		} finally {
			unlockFrame(locked);
		}
	}

	private void releaseKey(int key) {
		if (focus != null) {
			if (focus == keyTarget) {
				focus.onKeyReleased(key);
			}
		} else if (content != null) {
			content.onKeyReleased(key);
		}
	}

	/**
	 * A press on a focusable component gives it the focus; a press on the
	 * focused text field opens the keyboard again.
	 */
	public void pointerPressed(int x, int y) {
		final boolean locked = lockFrame();
		try {
			press(x, y);
		} finally {
			unlockFrame(locked);
		}
	}

	private void press(int x, int y) {
		FormWidget target = findChildAt(x - position.x, y - position.y, null);
		// Climbs to the nearest focusable ancestor inside the content. Taps on the bars, the
		// keyboard, headers or footers leave the focus alone.
		while (target != null && target != this && !(isFocusable(target) && isInContent(target))) {
			target = target.getParent();
		}
		if (target != null && target != this) {
			if (target == focus) {
				keyboardClosed = false;
				updateKeyboard();
			} else {
				requestFocus(target);
			}
		}
		// The press reaches the children whether or not the focus moved.
		super.pointerPressed(x, y);
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void onResize(int width, int height) {
		setSize(width, height);
	}

	/**
	 * Shows the keyboard, set to the focused field, while a text field has the
	 * focus on a touch screen, unless it was closed with OK.
	 */
	private void updateKeyboard() {
		if (keyboard != null) {
			// Only on touch screens; with keys only, the field is edited without the keyboard.
			if (!keyboardClosed && focus instanceof TextInputItem && GameScreen.getInstance().hasPointerEvents()) {
				keyboard.setListener((TextInputItem) focus);
				if (keyboard.getParent() != this) {
					addChild(keyboard);
				}
			} else if (keyboard.getParent() == this) {
				removeChild(keyboard, false);
			}
		}
	}

	/**
	 * @return 1 up, 2 down, 3 left, 4 right; 0 for other keys
	 */
	private static int direction(int key) {
		switch (key) {
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			return 1;
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			return 2;
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			return 3;
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			return 4;
		}
		return 0;
	}

	private void move(int direction) {
		FormWidget target;
		switch (direction) {
		case 1:
			target = focus.getNext();
			break;
		case 2:
			target = focus.getPrevious();
			break;
		case 3:
			target = focus.getAbove();
			break;
		default:
			target = focus.getBelow();
			break;
		}

		final Vector order = new Vector();
		collectFocusable(content, order);
		// A link to a component that is hidden, inactive or outside the content is ignored.
		if (target == null || !order.contains(target)) {
			target = null;
			final int n = order.size();
			if (n > 0) {
				final int index = order.indexOf(focus);
				final boolean forward = direction == 2 || direction == 4;
				if (index < 0) {
					// The focus is no longer focusable. Going forward starts at the first
					// component, going back at the last.
					target = (FormWidget) order.elementAt(forward ? 0 : n - 1);
				} else {
					// Adding n - 1 steps back without going negative. Example: n 5, index 0 back
					// gives 4; index 4 forward gives 0.
					target = (FormWidget) order.elementAt((index + (forward ? 1 : n - 1)) % n);
				}
			}
		}

		// The focus is the only focusable component. UP raises the content offset by the focus
		// height, DOWN lowers it. LEFT and RIGHT do nothing.
		if (target == focus && direction <= 2) {
			// nothing else to focus: UP and DOWN scroll the screen
			final WidgetGroup scroller = focus.findAncestor();
			if (scroller != null && scroller != this) {
				scroller.setContentY(scroller.getContentY() + (direction == 1 ? focus.getHeight() : -focus.getHeight()));
			}
		} else if (target != null) {
			requestFocus(target);
		}
	}

	private FormWidget firstFocusable() {
		final Vector order = new Vector();
		collectFocusable(content, order);
		return order.size() > 0 ? (FormWidget) order.elementAt(0) : null;
	}

	private static boolean isFocusable(FormWidget widget) {
		return widget.isInteractive() && widget.isUsable();
	}

	/**
	 * Adds the focusable components under the widget, in their order.
	 */
	private static void collectFocusable(FormWidget widget, Vector order) {
		// Hidden or inactive subtrees are skipped whole. An interactive group is added as one
		// component, without its children.
		if (widget != null && widget.isVisible() && widget.isUsable()) {
			if (widget.isInteractive()) {
				order.addElement(widget);
			} else if (widget instanceof WidgetGroup) {
				final WidgetGroup group = (WidgetGroup) widget;
				for (int i = 0; i < group.getChildCount(); ++i) {
					collectFocusable(group.getChild(i), order);
				}
			}
		}
	}

	/**
	 * @return true if the widget is the content or one of its children, and
	 * not a group's header or footer
	 */
	private boolean isInContent(FormWidget widget) {
		FormWidget child = widget;
		WidgetGroup parent = widget.getParent();
		while (child != content) {
			// Reaching the root, or a header or footer, on the way up means the widget is outside
			// the content.
			if (parent == null || parent == this || child == parent.getHeader() || child == parent.getFooter()) {
				return false;
			}
			child = parent;
			parent = parent.getParent();
		}
		return true;
	}
}
