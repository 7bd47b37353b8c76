package unnamed;

/**
 * A pooled effect: one animation per fruit slot, of which at most one plays
 * at a time. The group is free (and hidden) until {@link #setSlot(byte)}
 * starts the slot's animation, and again after {@link #reset()}.
 */
public class AnimationGroup extends Container {

	/** slot being played; -1 when free */
	protected byte slot = -1;

	public AnimationGroup() {
		super(5);
		setVisible(false);
	}

	public boolean isFree() {
		return slot < 0;
	}

	/**
	 * Stops the animation and frees the group.
	 */
	public void reset() {
		slot = -1;
		setVisible(false);
	}

	/**
	 * Shows the animation of the given slot from its first frame.
	 */
	public void setSlot(byte slot) {
		this.slot = slot;
		for (int i = 0; i < count; i++) {
			components[i].setVisible(i == slot);
		}
		if (components[slot] instanceof AnimatedSprite) {
			((AnimatedSprite) components[slot]).setSequence(0);
		}
		setVisible(true);
	}

	/**
	 * Only the animation being played advances.
	 */
	public void accept(int delta) {
		if (slot >= 0 && components[slot] instanceof IntListener) {
			((IntListener) components[slot]).accept(delta);
		}
	}
}
