/*
 * A labelled toggle built from a mark item and a caption placed side by side in a flow layout. Key
 * input goes to the mark, and a MenuKeyListener attached to the mark is given this box and the
 * caption. The mark reads " X " when checked and blanks otherwise, and each real state change
 * dispatches event code 11 unless the caller turns the event off.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CheckBox extends WidgetGroup {
    private final MenuItem mark;
    private final Component caption;
    private boolean checked;

    public CheckBox(MenuItem mark, BitmapFont font, String text) {
        this(mark, font, text, false);
    }

    public CheckBox(MenuItem mark, BitmapFont font, String text, boolean checked) {
        this(mark, new Component(font, text), checked);
    }

    public CheckBox(MenuItem mark, Component caption, boolean checked) {
        super(2, new FlowLayout((byte) 0, 6));
        ((FlowLayout) this.getLayoutManager()).spacing.x = 6;
        this.mark = mark;
        this.mark.setText(" X ", true);
        this.mark.setText("   ", false);
        this.addChild(mark);
        this.caption = caption;
        caption.setAlignment((byte) Graphics.LEFT);
        caption.setStyle((byte) 1);
        this.addChild(caption);
        this.setKeyListener(mark);

        mark.addListener(new MenuKeyListener(this, caption));

        // The field starts false, so an initial false returns early without an event, while true
        // sets the mark and dispatches event 11 during construction.
        this.setChecked(checked);
    }

    public final void setChecked(boolean checked) {
        this.setCheckedState(checked, true);
    }

    public void setCheckedState(boolean checked, boolean sendEvent) {
        if (this.checked == checked) return;

        this.checked = checked;
        this.mark.setText(checked ? " X " : "   ", false);
        if (sendEvent) {
            this.dispatchEvent(new GameEvent(this, 11));
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    static MenuItem getMark(CheckBox box) { return box.mark; }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        int spacing = 0;
        if (this.getLayoutManager() instanceof FlowLayout)
            spacing = ((FlowLayout) this.getLayoutManager()).spacing.x;
        // The caption gets the width left after the mark's right edge and the gap, and keeps its
        // height; e.g. width 200, mark at x 0 with width 30 and gap 6 gives 164.
        this.caption.setSize(width - (this.mark.getX() + this.mark.getWidth() + spacing), this.caption.getHeight());
    }
}
