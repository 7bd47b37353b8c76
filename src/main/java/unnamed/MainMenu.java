package unnamed;

public class MainMenu extends BaseScreen {
// <editor-fold defaultstate="collapsed" desc="Constructors">
	public MainMenu() {
		super(10, new FlowLayout((byte) 1));

		byte options[] = new byte[] {
			29,
			35,
			33,
			42,
			7
		};

		for (byte i = 0; i < options.length; ++i) {
			addChild(ScreenManager.createListItem(
				options[i], i, /* handler */ this
			));
		}

		// Mark the third item when there are unread feeds
		if (NewsScreen.hasUnreadFeeds()) {
			// getChild(2) relies on the items being added in array order, so the third entry is
			// the one marked.
			getChild(2).setViewport(ScreenManager.createIndexedOption(1));
		}
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Operations">
	public void onSelect(GameEvent evt) {
		switch (evt.code) {
			/*
			 * Close the menu on these keys
			 */
			case 2:
				// For code 2, evt.data must be an Integer, or the cast throws ClassCastException.
				switch (((Integer)evt.data).intValue()) {
					case 16711682:
					case 16711683:
					case 16711685:
						ScreenManager.closeAndReturn();
						return;
				}
				break;

			/*
			 * Open the screen for the chosen item
			 */
			case 7:
				switch (evt.source.getPriority()) {
					case 0:
						ScreenManager.navigateToWithData(
							102,
							ScreenManager.isSavingRecord() ? 115 : getPriority()
						);
						break;

					case 2:
						ScreenManager.navigateToWithData(
							117,
							getPriority()
						);
						break;

					case 3:
						ScreenManager.navigateToWithData(
							106,
							getPriority()
						);
						break;

					case 1:
						ScreenManager.navigateToWithData(
							114,
							getPriority()
						);
						break;

					case 4:
					// -123 closes the menu just like priority 4.
					case -123:
						ScreenManager.closeAndReturn();
						break;
				}
				return;
		}
	}
// </editor-fold>
}
