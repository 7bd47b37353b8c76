package unnamed;

public interface SelectionListener2 {
    void onSelect(final GameEvent event);
}
