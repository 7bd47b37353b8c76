/*
 * Draws a one-line download status strip: a progress bar with a size or message label on top, an
 * icon and a cancel button on the right. Transfer callbacks pass through onProgress and onError,
 * which store the total and completed byte counts and call setState(). setState() sets the label
 * text and the bar colour for the state, and updateBar() splits the bar width between the filled
 * part and the remaining part. setSize() lays the widgets out again from right to left and fixes
 * barWidth, which updateBar() uses.
 */
package unnamed;

public final class DownloadScreen extends WidgetGroup implements CommandListener {

	/**
	 * bar colours, indexed by state
	 */
	private static final int[] barColors = { //
	0x8291, //
			0xffff00, //
			0x00ff00, //
			0xff0000, //
	};

	private final ScrollingLabel sizeLabel;

	private final TiledBackground progressBar;

	private final Background barFill;

	private final BoundedWidget barBackground;

	private short barWidth;

	private final ImagePanel closeIcon;

	public final MenuItem cancelButton;

	private int totalBytes;

	private int doneBytes;

	public DownloadScreen() {
		super(10);

		Background bottomLine = new Background(new ImagePanel("/online/bl.png"));
		bottomLine.setSize(Short.MAX_VALUE, bottomLine.getSizeY());

		addComponent(bottomLine);

		progressBar = new TiledBackground(new ImagePanel("/online/bar.png"), 20, 0);
		// The shift binds after the subtraction, so this centres the bar vertically in the bottom
		// line's height: (line height - bar height) / 2.
		progressBar.setLocation(6, bottomLine.getSizeY() - progressBar.getSizeY() >> 1);
		progressBar.setMode(1);
		addComponent(progressBar);

		// The filled part starts with zero width. It is recoloured per state, and updateBar()
		// keeps it covering the rest of the bar width.
		barFill = new Background(barColors[0]);
		barFill.setSize(0, progressBar.getSizeY());
		barFill.setLocation(progressBar.getPosition());
		addComponent(barFill);

		barBackground = new BorderStyle(8947848, 5);
		// Placed one pixel up and left of the bar, and setSize() makes it two pixels larger than
		// the bar in each direction, so it frames the bar.
		barBackground.setLocation(progressBar.getX() - 1, progressBar.getY() - 1);

		addComponent(barBackground);

		closeIcon = new ImagePanel("/online/d.png");
		addComponent(closeIcon);

		sizeLabel = new ScrollingLabel(ScreenManager.getFont(3), null);
		sizeLabel.setLocation(progressBar.getX() + 2, progressBar.getY()
				+ (progressBar.getSizeY() - sizeLabel.getSizeY() >> 1));

		sizeLabel.setScrollMode((byte) 4);
		sizeLabel.setScrollCondition((byte) 2);
		addComponent(sizeLabel);

		cancelButton = new MenuItem(ScreenManager.getFont(0), null);
		cancelButton.setActive(false);
		cancelButton.addListener(new KeyHandler(this));
		addChild(cancelButton);

		addChild(new WrapperWidget(new Background(new ImagePanel("/online/bl.png"))));

		// The width is set to zero here. The real width arrives through later setSize() calls,
		// which also fix barWidth.
		setSize(0, bottomLine.getSizeY());
	}

	/**
	 * @see unnamed.BoundedWidget#setSize(int, int)
	 */
	public final void setSize(int width, int height) {
		super.setSize(width, height);

		// The button is kept 3 pixels from the right edge, and it and the icon are centred
		// vertically.
		cancelButton.setLocation(width - cancelButton.getSizeX() - 3, height - cancelButton.getSizeY() >> 1);

		closeIcon.setLocation(cancelButton.getX() - closeIcon.getSizeX() - 3, height - closeIcon.getSizeY() >> 1);

		// The bar starts at x 6 and ends 6 pixels before the icon. For example, with width 240, a
		// 40-wide button and a 16-wide icon, the button sits at x 197, the icon at x 178 and
		// barWidth is 166.
		barWidth = (short) (closeIcon.getX() - 12);
		barBackground.setSize(barWidth + 2, progressBar.getSizeY() + 2);

		sizeLabel.setSize(barWidth - 4, sizeLabel.getSizeY());
		updateBar();
	}

	/**
	 * @see unnamed.CommandListener#handleResponse(int, byte[])
	 */
	public final void handleResponse(int id, byte[] data) {
	}

	/**
	 * @see unnamed.CommandListener#onProgress(int, int, java.lang.Object)
	 */
	public final void onProgress(int id, int state, Object data) {
		StringBuffer buf = new StringBuffer();

		// States 0 to 4 only set a status message. State 5 records the total size and state 6 the
		// bytes received so far. State 7 leaves the display unchanged, and any other state clears
		// the label.
		switch (state) {
		case 0:
			buf.append(ScreenManager.getString(53));

			break;

		case 1:
		case 2:
			buf.append(ScreenManager.getString(55));

			break;

		case 3:
			buf.append(ScreenManager.getString(54));

			// For state 3, data must be an Integer, and its value is appended after the message.
			buf.append(((Integer) data).intValue());

			break;

		case 4:

			buf.append(ScreenManager.getString(56));

			break;

		case 5:
			totalBytes = ((Integer) data).intValue();
			updateBar();
			appendSizes(buf);
			break;

		case 6:
			doneBytes = ((Integer) data).intValue();
			updateBar();
			buf.append(ScreenManager.getString(56));
			appendSizes(buf);
			break;

		case 7:
			return;

		default:
			break;
		}

		// Every progress message is shown with state 0, so the bar takes the first colour.
		setState((byte) 0, buf.toString());
		relayoutChildren();
	}

	/**
	 * @see unnamed.CommandListener#onError(int, int, java.lang.Object)
	 */
	public final void onError(int id, int code, Object data) {
		switch (code) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// For codes 0 to 6, data must be an Exception. The label then shows message 110, the
			// code and the exception's text, in the error state 3.
			final Exception e = (Exception) data;
			final String text = new StringBuffer() //
					.append(ScreenManager.getString(110)) //
					.append(code) //
					.append(": ") //
					.append(e.getMessage()) //
					.toString();

			setState((byte) 3, text);

			break;

		default:
			break;
		}

	}

	private final void updateBar() {
		// The filled width is barWidth * done / total, using integer division. For example, 166 *
		// 300 / 1000 gives 49, so the remaining part is 117 wide and starts at x 55.
		if (totalBytes > 0) {
			progressBar.setSize(barWidth * doneBytes / totalBytes, progressBar.getSizeY());

		} else {
			progressBar.setSize(0, progressBar.getSizeY());
		}

		barFill.setSize(barWidth - progressBar.getSizeX(), barFill.getSizeY());
		barFill.setLocation(progressBar.getX() + progressBar.getSizeX(), barFill.getY());
	}

	private final void appendSizes(StringBuffer buf) {
		buf.append(' ');

		String unit;

		unit = "";

		// The unit is picked once and applies to both numbers. Raw bytes are used only when both
		// counts are under 512. Otherwise kB is used when the total is under 64 KiB, and MB for
		// anything larger.
		if (Math.max(doneBytes, totalBytes) < 512) {
			buf.append(doneBytes);
			unit = " bytes";

		} else if (totalBytes < 65536) {
			buf.append(MathUtil.toDecimalString(MathUtil.div(doneBytes, 1024)));
			unit = " kB";

		} else {
			buf.append(MathUtil.toDecimalString(MathUtil.div(doneBytes / 1024, 1024), 4));
			unit = "  MB";
		}

		// The "/total" part is added only once a total has been reported through state 5.
		if (totalBytes > 0) {
			buf.append('/');

			if (totalBytes < 512) {
				buf.append(totalBytes);

			} else if (totalBytes < 65536) {
				buf.append(MathUtil.toDecimalString(MathUtil.div(totalBytes, 1024)));

			} else {
				buf.append(MathUtil.toDecimalString(MathUtil.div(totalBytes / 1024, 1024), 4));
			}
		}

		buf.append(unit);
	}

	public final void setStatus(String status) {
		cancelButton.setText(status, true);

		// Runs the layout again, because the new button text can change the button's width and
		// with it the positions of the icon and the bar.
		setSize(size);
	}

	public final void showError(int errorCode) {
		setState((byte) 3, errorCode);
	}

	public final void setMessage(String message) {
		setState((byte) 0, message);
	}

	public final void setCompleted(int messageId) {
		setState((byte) 2, messageId);
	}

	public final void setState(byte state, int messageId) {
		setState(state, ScreenManager.getString(messageId));
	}

	public final void setState(byte state, String message) {
		final String text = message == null ? null : message.toUpperCase();
		sizeLabel.setTextWithLayout(text, false);
		sizeLabel.setOffsetX(0);

		// state indexes barColors, so only the values 0 to 3 are valid.
		barFill.setColor(barColors[state]);

		switch (state) {
		// Completed and error states clear the done count, so updateBar() draws the whole bar in
		// that state's colour.
		case 2:
		case 3:
			doneBytes = 0;
			break;
		}

		updateBar();
	}

	public final void reset() {
		setState((byte) 0, null);
		doneBytes = totalBytes = 0;

		updateBar();
	}

}
