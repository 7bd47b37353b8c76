/*
 * Callback pair for key presses and releases, given as int codes.
 */
package unnamed;

public interface SelectionListener
{
	public void onKeyPressed( int key );
	
	public void onKeyReleased( int key );
}
