/*
 * Callbacks for an animation's frame changes and its end, by listener id.
 */
package unnamed;

public interface PointerListener {

	void onFrameChanged(int listenerId, int frame);

	void onAnimationEnd(int listenerId, int event);

}
