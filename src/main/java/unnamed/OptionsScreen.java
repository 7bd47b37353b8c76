/*
 * Options screen holding a text input and two list items, which routes their events through
 * onSelect by event code and by the source's priority. A selection either calls fireAction, which
 * navigates to 115, or stores the current ranking score under the entered text and then navigates
 * on.
 */
package unnamed;

public class OptionsScreen extends BaseScreen {
	private final TextInputItem nicknameField;

	public OptionsScreen() {
		super(3);

		setActionCode(115);

		nicknameField = ScreenManager.createOptionItem(0, 12, (byte) 0, 11);
		nicknameField.addListener(this);
		addChild(nicknameField);
		addChild(ScreenManager.createListItem(5, 1, this));
		addChild(ScreenManager.createListItem(2, 2, this));
	}
	public void onSelect(GameEvent event) {
		int priority = event.source.getPriority();
		switch (event.code) {
			case 7:
				switch (priority) {
					case -123:
					case 2:
						fireAction();
						break;
					case 1:
						saveNamedScore();
						break;
				}
				break;
			case 0:
				if (priority == 0) {
					event.source.getViewport().setLayer(1);
					ScreenManager.getOverlay().setMessage(ScreenManager.getString(8));
				} else {
					event.source.getViewport().setLayer(0);
					ScreenManager.getOverlay().setMessage(ScreenManager.getString(2));
				}
				break;
			case 2:
				// For code 2 the event data must be an Integer, or the unboxing cast throws.
				switch ((Integer) event.data) {
					case 16711682:
					case 16711683:
					case 16711685:
						fireAction();
						break;
				}
				break;
			case 8:
				((TextInputItem) event.source).setHighlighted(false);
				break;
		}
	}
	private final void saveNamedScore() {
		try {
			RankingScreen.recordNamedScore(RankingScreen.getRankingType(), nicknameField.getText(), RankingScreen.getScore(), RankingScreen.isAscending());
			ScreenManager.navigateTo(114);
		} catch (Exception e) {
			// Any failure while recording navigates to 100 instead of 114.
			ScreenManager.navigateTo(100);
		}
	}
}
