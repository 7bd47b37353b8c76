package unnamed;

/**
 * A menu item whose text mode follows its focus, and whose width follows
 * the screen width.
 */
final class ScrollingTextMenu extends MenuItem {

// <editor-fold defaultstate="collapsed" desc="Constructors"> 
	ScrollingTextMenu(BitmapFont font, String text) {
		super(font, text);
	}
// </editor-fold>
	
// <editor-fold defaultstate="collapsed" desc="Rendering"> 
	/**
	 * Uses font 0 in state 1 and font 2 in any other state.
	 *
	 * @param state	The new focus state.
	 * */
	protected final void setFocusState(int state) {
		// The font is set after the superclass call, so this choice is the one that stays.
		super.setFocusState(state);
		
		switch (state) {
			case 1:
				setFont(ScreenManager.getFont(0));
				break;
			
			default:
				setFont(ScreenManager.getFont(2));
				break;
		}
	}
	
	/**
	 * Puts the text in mode 2 when focused, otherwise in mode 1 at line 0
	 *
	 * @param focused
	 * */
	public final void setSelected(boolean focused) {
		super.setSelected(focused);

		if (focused) {
			label.setScrollCondition((byte) 2);
		} else {
			label.setScrollCondition((byte) 1);
			// Unfocused text returns to offset 0, so the next focus starts from the beginning.
			label.setOffsetX(0);
		}
	}
	
	/**
	 * Ignores the given size: the width is 70% of the screen width, at least
	 * 109, and the height is the text height plus the viewport's total height
	 */
	public final void setSize(int width, int height) {
		// While label is null the call does nothing, and the old size stays.
		if (label != null) {
			// On a 240-pixel screen the width is 168. On a 128-pixel screen, 89 is raised to 109.
			super.setSize(
				Math.max(GameScreen.screenWidth * 7 / 10, 109),
				label.getHeight() + ((getViewport() == null) ? 0 : getViewport().getTotalHeight())
			);
		}
	}
// </editor-fold>
}
