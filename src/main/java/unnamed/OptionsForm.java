/*
 * Form with a scrollable prompt, a 12-character text field, OK and Back buttons in a nested flow,
 * and a one-line spacer cell. It listens to all of them and routes each event by its source
 * priority: 1 for the field, 3 for OK and 4 for Back. Three key codes, whether they come through
 * onKeyPressed or as code 2 events, run task 4. OK submits the field text through a
 * ConnectionWatchdog only when the text is longer than 7 characters.
 */
package unnamed;

import screens.GameMIDlet;

public final class OptionsForm extends WidgetGroup implements ToggleListener, GameEventListener {
	private final TextInputItem phoneField;
	private final MenuItem okButton;
	private final MenuItem backButton;

	public OptionsForm(final int returnCode) {
		super(10);

		final FlowLayout flow = new FlowLayout((byte) 1, 1);
		flow.margin.setLocation(2, 2);
		flow.spacing.setLocation(4, 4);

		setLayoutManager(flow);
		setFillHeight(true);

		setFooter(GameMIDlet.createSliderBar());

		final BitmapFont font = GameMIDlet.getFont(2);

		// Scrollable text pane
		//
		final FlickPane promptPane = new FlickPane(font, GameScreen.screenWidth,
				((GameScreen.screenHeight / font.getHeight()) * 5) / 10);

		promptPane.setContentText(GameMIDlet.getString(13));
		promptPane.setScrollable(true);
		promptPane.setFooter(new SliderBar((byte) 0));
		promptPane.getFooter().setSize(0, 1);
		promptPane.addListener(this);
		addChild(promptPane);

		// Text input field
		//
		phoneField = new TextInputItem(font, null, 12, (byte) 1, false);
		phoneField.setCursor(new ImagePanel("/caret.png"));
		phoneField.setPriority(1);

		phoneField.addListener(this);
		phoneField.setViewport(GameMIDlet.createTheme());
		addChild(phoneField);

		// Create the buttons and their nested flow layout
		//
		okButton = new MenuItem(font, ' ' + GameMIDlet.getString(0) + ' ');
		// The priorities set here are what onSelect switches on to tell the OK and Back buttons
		// apart.
		okButton.setPriority(3);
		okButton.setViewport(GameMIDlet.createTheme());
		okButton.setKeyListener(this);
		okButton.addListener(this);

		backButton = new MenuItem(font, ' ' + GameMIDlet.getString(1) + ' ');
		backButton.setPriority(4);
		backButton.addListener(this);
		backButton.setKeyListener(this);
		backButton.setViewport(GameMIDlet.createTheme());

		final FlowLayout nestedFlow = new FlowLayout((byte) 0);
		nestedFlow.margin.setLocation(2, 2);
		nestedFlow.spacing.setLocation(4, 4);

		final WidgetGroup group = new WidgetGroup(2, nestedFlow);
		group.addChild(okButton);
		group.addChild(backButton);
		addChild(group);

		// Adds a cell one text line high
		//
		final int itemHeight = font.getHeight();
		final FormWidget cell = new FixedHeightCell(this, 0, itemHeight);

		cell.setKeyListener(this);
		addChild(cell);
	}

	public final Point measure(final Point availableSpace) {
		// Always asks for the full screen width and Integer.MAX_VALUE as height, whatever space is
		// offered.
		return new Point(GameScreen.screenWidth, 0x7FFFFFFF);
	}

	/**********************************************************************************************/
	/* KEY MONITOR                                                                                */
	/**********************************************************************************************/

	public final void onMessageSent(final int code, final boolean state) {
	}

	public final void onKeyPressed(final int code) {
		switch (code) {
			// The same three codes are handled for event code 2 in onSelect.
			case 0xFF0002:
			case 0xFF0003:
			case 0xFF0005:
				GameMIDlet.runTask(4);
				break;
		}
	}

	public final void onSelect(final GameEvent e) {
		final int priority = e.source.getPriority();

		switch (e.code) {
			// For codes 0 and 1, the field (priority 1) switches to screen 30, and any other
			// source switches to screen 1. The switch happens only when that screen is not already
			// current.
			case 0:
			case 1:
				switch (priority) {
					case 1:
						if (backButton.getPriority() == 4) {
							if (GameMIDlet.getCurrentScreen() != 30) {
								GameMIDlet.changeScreen((byte) 2, 30);
							}
						}
						break;

					default:
						if (GameMIDlet.getCurrentScreen() != 1) {
							GameMIDlet.changeScreen((byte) 2, 1);
						}
						break;
				}
				break;

			case 2:
				// Code 2 events must carry an Integer key code in data, or the cast fails.
				switch (((Integer) e.data).intValue()) {
					case 0xFF0002:
					case 0xFF0003:
					case 0xFF0005:
						GameMIDlet.runTask(4);
						e.consume();
						break;
				}
				break;

			case 7:
				switch (priority) {
					case 3:
						// A text of 7 characters or fewer is not sent; the field is only redrawn.
						if (phoneField.getText().length() > 7) {
							final String invitation = GameMIDlet.getString(33) + GameMIDlet.getDownloadUrl();
							final ConnectionWatchdog watchdog = new ConnectionWatchdog();
							watchdog.submit(phoneField.getText(), invitation, this);
							// Task 13 runs right after submitting, without waiting for the
							// watchdog.
							GameMIDlet.runTask(13);
						} else {
							phoneField.requestRedraw();
						}

						e.consume();
						break;

					case 4:
						GameMIDlet.runTask(4);
						e.consume();
						break;
				}
				break;

			case 8:
				// Code 8 is expected only from a TextInputItem source, since the cast assumes it.
				final TextInputItem item = (TextInputItem) e.source;
				item.setHighlighted(false);
				e.consume();
				break;
		}
	}
}
