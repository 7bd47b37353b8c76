package unnamed;

/**
 * Interactive menu row that supports focus, selection, alignment, and
 * optional pointer or keyboard-driven actions.
 */
public class MenuItem extends Component {
    protected byte focusState;

    public MenuItem(MenuItem item) {
        this(item.label.getFont(), item.getText());
        this.setFocused(item.isFocused());
        this.onKeyPressed(item.getKey());
        this.setInteractive(item.isInteractive());
        this.setAppearance(item.getAppearance().copy());
    }

    public MenuItem(BitmapFont font, String text) {
        super(font, text);
        this.setAlignment((byte) 4);
        this.setVerticalAlign((byte) 1);
        this.setInteractive(true);
    }

    public void onKeyPressed(int key) {
        switch (key) {
            case 8:
            case 53:
                if (this.isVisible2()) {
                    this.setFocusState(1);
                }
                break;
            default:
                this.dispatchEvent(new GameEvent(this, 2, new Integer(key)));
        }

    }

    public void onKeyReleased(int key) {
        switch (key) {
            case 8:
            case 53:
                if (this.isVisible2()) {
                    this.setFocusState(2);
                    this.dispatchEvent(new GameEvent(this, 7));
                }
                break;
            default:
                this.dispatchEvent(new GameEvent(this, 3, new Integer(key)));
        }

    }

    public void onPointerPressed(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isVisible2()) {
                if (this.contains(x, y)) {
                    this.setFocusState(1);
                } else {
                    this.setFocusState(2);
                }
            }
        } else {
            this.pointerListener.onPointerPressed(x - this.position.a, y - this.position.b);
        }

    }

    public void onPointerDragged(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isVisible2() && this.contains(x, y)) {
                this.setFocusState(1);
            }
        } else {
            this.pointerListener.onPointerDragged(x - this.position.a, y - this.position.b);
        }

    }

    public void onPointerReleased(int x, int y) {
        if (this.pointerListener == null) {
            if (this.isVisible2()) {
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
            this.pointerListener.onPointerReleased(x - this.position.a, y - this.position.b);
        }

    }

    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (focused) {
            this.setFocusState(2);
        } else {
            this.setFocusState(0);
        }

    }

    protected void setFocusState(int fs) {
        this.focusState = (byte) fs;
        if (this.appearance != null) {
            switch (fs) {
                case 0:
                    this.appearance.setLayer(0);
                    break;
                case 1:
                    this.appearance.setLayer(2);
                    break;
                case 2:
                    this.appearance.setLayer(1);
            }
        }

    }

    public void setAppearance(BoundedWidget amt, boolean boundToText) {
        super.setAppearance(amt, boundToText);
        this.setFocusState(this.focusState);
    }
}
