package unnamed;

/**
 * Forwards a single integer event to all children in the container.
 * <p>
 * Use this to forward events like timestep updates to all children in the
 * container.
 * <p>
 * You may add children through the {@link #addComponent(Widget)}
 * method, and remove them through the {@link #removeComponentAt(int)}
 * method.
 */
public class Container extends ComponentContainer implements IntListener {

	/**
	 * The children that accept the event, in the order they were added
	 */
	protected final IntListener children[];

	/**
	 * The number of children in the container
	 */
	protected short childCount;

	public Container(int maxChildren) {
		super(maxChildren);
		// This array has the same capacity as the component slots. Only components that are
		// IntListeners are stored here, so childCount never exceeds the number of components.
		children = new IntListener[maxChildren];
	}
		
// <editor-fold defaultstate="collapsed" desc="IntListener Members"> 
	/**
	 * Dispatches the event to all components
	 */
	public void accept(int delta) {
		short i = 0;
		// Listeners receive the event in the order they were added.
		while (i < childCount) {
			children[i++].accept(delta);
		} 
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="ComponentContainer Members"> 
	public short addComponent(Widget component) {
		short index = super.addComponent(component);

		// A negative index means the component was not added, and then it is not recorded as a
		// listener either.
		if (index >= 0) {
			if (component instanceof IntListener) {
				children[childCount++] = (IntListener)component;
			}
		}

		return index;
	}

	public Widget removeComponentAt(int index) {
		Widget removed = super.removeComponentAt(index);
		
		if (removed instanceof IntListener) {
			for (short i = 0; i < childCount; ++i) {
				// Matching is by identity, and only the first match is removed.
				if (children[i] == removed) {
					int maxIndex = children.length - 1;
					// Shifting runs to the array end and clears the last slot, so the remaining
					// listeners keep their order.
					for (int x = i; x < maxIndex; ++x) {
						children[x] = children[x + 1];
					}

					--childCount;
					children[maxIndex] = null;
					break;
				}
			}
		}

		return removed;
	}
// </editor-fold>
}
