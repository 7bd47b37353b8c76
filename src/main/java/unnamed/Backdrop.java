package unnamed;

/**
 * Background of the menu screens: the flat menu colour #ECDDAB (the colour
 * the screen is cleared to when no backdrop is shown).
 */
public class Backdrop extends Background {

	public Backdrop() {
		super(0xECDDAB);
	}
}
