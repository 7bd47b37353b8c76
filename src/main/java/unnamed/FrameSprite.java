/*
 * Builds a menu whose sound and vibration entries act as toggles: selecting one flips the
 * SoundManager setting, gives a sample of the sound or the vibration, and updates the entry's
 * text. Each toggle keeps two text ids for its two states, and updateToggle() picks one from the
 * current SoundManager flag and re-centres the entry. An entry index below zero turns that toggle
 * off.
 */
package unnamed;

public class FrameSprite extends NavMenu {

	protected final byte soundIndex;

	protected final byte vibrationIndex;

	protected final byte alternateIndex;

	protected final short soundOnText;

	protected final short soundOffText;

	protected final short vibrationOnText;

	protected final short vibrationOffText;

	protected final short alternateFrame;

	protected final int sampleSound;

	protected final int sampleLoops;

	public FrameSprite(KeyListener listener, int id, Widget[] entries, int spacing, int backIndex,
			int soundEntry, int soundOnId, int soundOffId, int vibrationEntry, int vibrationOnId,
			int vibrationOffId, int sound, int loops) {

		// This form takes both the on and off text ids explicitly. The font-based form below
		// reuses textIds at the entry's position as the on text.
		super(listener, id, entries, spacing, 0, backIndex, null);

		this.sampleSound = sound;
		this.sampleLoops = loops;

		this.alternateIndex = -1;
		this.alternateFrame = -1;

		this.soundIndex = (byte) soundEntry;

		// The text ids must be set before updateToggle() runs, because it reads them to choose the
		// label.
		if (soundIndex >= 0) {
			soundOnText = (short) soundOnId;
			soundOffText = (short) soundOffId;

			updateToggle(soundIndex);
		} else {
			soundOffText = -1;
			soundOnText = -1;
		}

		this.vibrationIndex = (byte) vibrationEntry;

		if (vibrationIndex >= 0) {
			vibrationOnText = (short) vibrationOnId;
			vibrationOffText = (short) vibrationOffId;

			updateToggle(vibrationIndex);
		} else {
			vibrationOnText = -1;
			vibrationOffText = -1;
		}
	}

	public FrameSprite(KeyListener listener, int id, BitmapFont font, int[] textIds, int backIndex,
			int soundEntry, int soundOffId, int vibrationEntry, int vibrationOffId) {

		// Passes -1 for the sound and the loop count, the same values the fuller constructor
		// accepts from its callers.
		this(listener, id, font, textIds, backIndex, soundEntry, soundOffId, vibrationEntry,
				vibrationOffId, -1, -1);
	}

	public FrameSprite(KeyListener listener, int id, BitmapFont font, int[] textIds, int backIndex,
			int soundEntry, int soundOffId, int vibrationEntry, int vibrationOffId, int sound,
			int loops) {

		super(listener, id, font, textIds, 0, 0, backIndex);

		this.sampleSound = sound;
		this.sampleLoops = loops;

		this.alternateIndex = -1;
		this.alternateFrame = -1;

		this.soundIndex = (byte) soundEntry;

		if (soundIndex >= 0) {
			soundOnText = (short) textIds[soundIndex];
			soundOffText = (short) soundOffId;

			updateToggle(soundIndex);
		} else {
			soundOffText = -1;
			soundOnText = -1;
		}

		this.vibrationIndex = (byte) vibrationEntry;

		if (vibrationIndex >= 0) {
			vibrationOnText = (short) textIds[vibrationIndex];
			vibrationOffText = (short) vibrationOffId;

			updateToggle(vibrationIndex);
		} else {
			vibrationOnText = -1;
			vibrationOffText = -1;
		}
	}

	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case 2:
		case 5:
		case 8:
		case 52:
		case 53:
		case 54:
		case 16711681:

			// Toggle entries consume these keys and return early. Any other entry, or any other
			// key, falls through to the parent menu's handling.
			if (selectedIndex == soundIndex) {
				// Flips the stop request first, then plays the sample sound, so SoundManager
				// decides with the new setting whether the sample is heard.
				SoundManager.requestStop(!SoundManager.getStopRequested());
				SoundManager.play(this.sampleSound, this.sampleLoops);
				updateToggle(soundIndex);

				return;
			}

			if (selectedIndex == vibrationIndex) {
				SoundManager.setVibrationEnabled(!SoundManager.getVibrationEnabled());
				SoundManager.vibrate(300);

				updateToggle(vibrationIndex);

				return;
			}

			if (selectedIndex == alternateIndex) {
			}

			break;
		}

		super.onKeyPressed(keyCode);
	}

	/**
	 * this method should never change the layout metrics (optimization)
	 */
	protected void updateToggle(byte index) {
		final TextLabel entry = (TextLabel) getComponent(index);

		if (index == soundIndex) {
			// When a stop is requested, the sound entry shows its off text. The vibration entry
			// shows its on text while vibration is enabled.
			entry.setTextId(SoundManager.getStopRequested() ? soundOffText : soundOnText);
		}

		else if (index == vibrationIndex) {
			entry.setTextId(SoundManager.getVibrationEnabled() ? vibrationOnText : vibrationOffText);
		}

		// Sets the anchor to the text's horizontal middle and places it at half the menu width, so
		// a label of a different length stays centred.
		entry.setOffset(entry.getSizeX() >> 1, 0);
		entry.setRelativePosition(size.x >> 1, entry.getAbsoluteY());

		// Reapplies the current selection so it covers the entry after the text change.
		setCurrentIndex(selectedIndex);

	}

}
