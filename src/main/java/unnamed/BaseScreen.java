/*
 * Base for widget-group screens that draw a logo image strip across the top and a white fill below
 * it, both painted before the children and sized to the full width on setSize. Each instance
 * listens to the overlay's cancel button from construction until release. fireAction navigates to
 * the stored action code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen extends WidgetGroup implements GameEventListener {
	private final Background logo;
	private final Background divider;
	protected BaseScreen(int capacity) {
		this(capacity, new FlowLayout((byte) 1));
	}
	protected BaseScreen(int capacity, AbstractLayout layout) {
		super(capacity, layout);

		logo = new Background(new ImagePanel("/online/t.png"));
		// Width stays 0 until setSize; the height comes from the image pattern.
		logo.setSize(0, logo.getPattern().getSizeY());

		divider = new Background(0xFFFFFF);
		divider.setLocation(0, logo.getSizeY());

		setFooter(ScreenManager.createBlankBackground());
		ScreenManager.getOverlay().cancelButton.addListener(this);
	}
	public final void setLayoutManager(AbstractLayout layout) {
		super.setLayoutManager(layout);

		if (layout instanceof FlowLayout) {
			setFillHeight(true);
			((FlowLayout) layout).spacing.setLocation(3, 4);
			((FlowLayout) layout).margin.setLocation(3, 13);
		}
	}
	protected final void clearItems() {
		while (size() > 0) {
			removeChildAtAndDispose(0, false);
		}
	}
	public void release() {
		super.release();
		ScreenManager.getOverlay().cancelButton.removeListener(this);
	}
	protected int actionCode = -1;
	public final void setActionCode(int value) {
		actionCode = value;
	}
	protected void fireAction() {
		if (actionCode >= 0) {
			ScreenManager.navigateTo(actionCode);
		}
	}
	public void onSelect(GameEvent event) {
	}
	public void setSize(int w, int h) {
		super.setSize(w, h);
		logo.setSize(w, logo.getSizeY());
		// The fill covers the height the logo leaves: with h 320 and a 40-pixel logo it is 280
		// high.
		divider.setSize(w, h - logo.getSizeY());
	}
	protected void paintContent(Graphics g) {
		logo.paint(g);
		divider.paint(g);
		super.paintContent(g);
	}
}
