/*
 * Declares one callback, onSelect, which receives a GameEvent.
 */
package unnamed;

public interface GameEventListener {
    void onSelect(final GameEvent event);
}
