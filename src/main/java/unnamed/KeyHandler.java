/*
 * Reacts to selection events by setting the main screen's 16711682 highlight on code 4 and
 * clearing it on codes 5 or 7.
 */
package unnamed;

class KeyHandler implements GameEventListener {

	private final DownloadScreen owner;

	KeyHandler(DownloadScreen owner) {
		this.owner = owner;
	}

	public void onSelect(GameEvent evt) {
		switch (evt.code) {
			case 4:
				ScreenManager.getMainScreen().highlight(16711682);
				break;
			case 5:
			case 7:
				ScreenManager.getMainScreen().clearHighlight(16711682);
				break;
		}
	}

}
