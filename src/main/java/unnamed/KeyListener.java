/*
 * Declares key-down and key-up callbacks that take an ItemList, a key code and a game action.
 */
package unnamed;

public interface KeyListener {
    void onKeyDown(final ItemList list, final int keyCode, final int gameAction);
    
    void onKeyUp(final ItemList list, final int keyCode, final int gameAction);
}
