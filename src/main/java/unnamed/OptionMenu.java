package unnamed;

/**
 * A menu item that switches its font with its focus state.
 */
final class OptionMenu extends MenuItem {

// <editor-fold defaultstate="collapsed" desc="Constructors"> 
	OptionMenu(BitmapFont font, String text) {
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
		// setFont runs after the superclass call, so it overrides any font the superclass chose
		// for the state.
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
// </editor-fold>
}
