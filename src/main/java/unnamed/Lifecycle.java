/*
 * Declares show and hide callbacks and a resize callback that takes the new width and height.
 */
package unnamed;

public interface Lifecycle {
    void onShow();
    
    void onHide();
    
    void onResize(final int width, final int height);
}
