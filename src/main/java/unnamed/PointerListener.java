package unnamed;

public interface PointerListener {

	void onSelect(int x, int y);

	void onScroll(int x, int y);

}
