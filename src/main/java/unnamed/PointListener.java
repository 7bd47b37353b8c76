/*
 * Pointer callbacks for press, release and drag, each given coordinates.
 */
package unnamed;

public interface PointListener {
    public void pointerPressed(int px, int py);

    public void pointerReleased(int px, int py);

    public void pointerDragged(int px, int py);
}
