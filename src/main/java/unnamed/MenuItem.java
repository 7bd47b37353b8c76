/*
 * Tracks a three-step focus state for a menu row (0 unselected, 1 pressed, 2 selected) and mirrors
 * it onto the viewport's layer. FIRE or 5 moves the row to state 1, and releasing it dispatches
 * event 7. Lifting a pointer inside the row after a press also dispatches event 7. Other keys pass
 * on as events 2 and 3 carrying the key code. A non-null pointerListener takes all pointer input
 * instead, in coordinates relative to the item's position.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Interactive menu row that supports focus, selection, alignment, and
 * optional pointer or keyboard-driven actions.
 */
public class MenuItem extends Component {
    protected byte focusState;

    /**
     * The viewport is set last because the setViewport override reapplies the state that
     * setSelected left, so the copied viewport shows the matching layer.
     */
    public MenuItem(MenuItem item) {
        this(item.label.getFont(), item.getText());
        this.setSelected(item.selected);
        this.setPriority(item.getPriority());
        this.setActive(item.isInteractive());
        this.setViewport(item.getViewport() == null ? null : item.getViewport().copy());
    }

    public MenuItem(BitmapFont font, String text) {
        super(font, text);
        this.setAlignment((byte) Graphics.LEFT);
        this.setVerticalAlign((byte) 1);
        this.setActive(true);
    }

    public void onKeyPressed(int key) {
        switch (key) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (this.isUsable()) {
                    this.setFocusState(1);
                }
                break;
            default:
                this.dispatchEvent(new GameEvent(this, 2, new Integer(key)));
        }

    }

    public void onKeyReleased(int key) {
        switch (key) {
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                if (this.isUsable()) {
                    this.setFocusState(2);
                    this.dispatchEvent(new GameEvent(this, 7));
                }
                break;
            default:
                this.dispatchEvent(new GameEvent(this, 3, new Integer(key)));
        }

    }

    /**
     * A press outside the row still sets state 2, so even an unselected usable item takes the
     * selected layer.
     */
    public void pointerPressed(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isUsable()) {
                if (this.contains(x, y)) {
                    this.setFocusState(1);
                } else {
                    this.setFocusState(2);
                }
            }
        } else {
            this.pointerListener.pointerPressed(x - this.position.x, y - this.position.y);
        }

    }

    public void pointerDragged(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isUsable() && this.contains(x, y)) {
                this.setFocusState(1);
            }
        } else {
            this.pointerListener.pointerDragged(x - this.position.x, y - this.position.y);
        }

    }

    /**
     * Only a release that follows a press (state 1) returns the row to 2, and event 7 fires only
     * when the pointer ends inside the row, so lifting outside cancels.
     */
    public void pointerReleased(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isUsable()) {
                switch (this.focusState) {
                    case 1:
                        this.setFocusState(2);
                        if (this.contains(x, y)) {
                            this.dispatchEvent(new GameEvent(this, 7));
                        }
                    default:
                }
            }
        } else {
            this.pointerListener.pointerReleased(x - this.position.x, y - this.position.y);
        }

    }

    public void setSelected(boolean focused) {
        super.setSelected(focused);
        if (focused) {
            this.setFocusState(2);
        } else {
            this.setFocusState(0);
        }

    }

    /**
     * States map to layers as 0 to layer 0, 1 to layer 2 and 2 to layer 1; any other value is
     * stored but leaves the layer unchanged.
     */
    protected void setFocusState(int state) {
        this.focusState = (byte) state;
        if (this.viewport != null) {
            switch (state) {
                case 0:
                    this.viewport.setLayer(0);
                    break;
                case 1:
                    this.viewport.setLayer(2);
                    break;
                case 2:
                    this.viewport.setLayer(1);
            }
        }

    }

    /**
     * Reapplying the stored state puts a newly attached viewport on the layer that matches the
     * current state.
     */
    public void setViewport(BoundedWidget viewport, boolean invalidateSize) {
        super.setViewport(viewport, invalidateSize);
        this.setFocusState(this.focusState);
    }
}
