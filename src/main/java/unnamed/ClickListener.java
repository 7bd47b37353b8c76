/*
 * Callback that receives the ActionScreen whose item was selected.
 */
package unnamed;

public interface ClickListener {
   void onSelected(ActionScreen screen);
}
