package unnamed;

import javax.microedition.lcdui.Graphics;

public class CheckBox extends WidgetGroup {
    private final MenuItem label;
    private final Component model;
    private boolean checked;

    public CheckBox(MenuItem label, BitmapFont font, String text) {
        this(label, font, text, false);
    }

    public CheckBox(MenuItem label, BitmapFont font, String text, boolean checked) {
        this(label, new Component(font, text), checked);
    }

    public CheckBox(MenuItem label, Component model, boolean checked) {
        super(2, new FlowLayout((byte) 0, 6));
        ((FlowLayout) this.getLayoutManager()).spacing.x = 6;
        this.label = label;
        this.label.setText(" X ", true);
        this.label.setText("   ", false);
        this.addChild(label);
        this.model = model;
        model.setAlignment((byte) Graphics.LEFT);
        model.setStyle((byte) 1);
        this.addChild(model);
        this.setKeyListener(label);

        label.addListener(new MenuKeyListener(this, model));

        this.setChecked(checked);
    }

    public final void setChecked(boolean checked) {
        this.setCheckedState(checked, true);
    }

    public void setCheckedState(boolean checked, boolean sendEvent) {
        if (this.checked == checked) return;

        this.checked = checked;
        this.label.setText(checked ? " X " : "   ", false);
        if (sendEvent) {
            this.dispatchEvent(new GameEvent(this, 11));
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    static MenuItem getLabel(CheckBox box) { return box.label; }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        int spacing = 0;
        if (this.getLayoutManager() instanceof FlowLayout)
            spacing = ((FlowLayout) this.getLayoutManager()).spacing.x;
        this.model.setSize(width - (this.label.getX() + this.label.getWidth() + spacing), this.model.getHeight());
    }
}
