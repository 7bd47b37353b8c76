package unnamed;

public class FrameSprite extends NavMenu {

	protected final byte primaryFrame;

	protected final byte secondaryFrame;

	protected final byte alternateIndex;

	protected final short primaryOnFrame;

	protected final short primaryOffFrame;

	protected final short secondaryOnFrame;

	protected final short secondaryOffFrame;

	protected final short alternateFrame;

	protected final int keyCode;

	protected final int shortcut;

	public FrameSprite(KeyListener listener, int context, Widget[] menu, int altIndex, int altFrame,
			int primaryIndex, int primaryOnFont, int primaryOffFont, int secondaryIndex, int secondaryOnFont,
			int secondaryOffFont, int keyCode, int shortcut) {

		super(listener, context, menu, altIndex, 0, altFrame, null);

		this.keyCode = keyCode;
		this.shortcut = shortcut;

		this.alternateIndex = -1;
		this.alternateFrame = -1;

		this.primaryFrame = (byte) primaryIndex;

		if (primaryFrame >= 0) {
			primaryOnFrame = (short) primaryOnFont;
			primaryOffFrame = (short) primaryOffFont;

			updateFrame(primaryFrame);
		} else {
			primaryOffFrame = -1;
			primaryOnFrame = -1;
		}

		this.secondaryFrame = (byte) secondaryIndex;

		if (secondaryFrame >= 0) {
			secondaryOnFrame = (short) secondaryOnFont;
			secondaryOffFrame = (short) secondaryOffFont;

			updateFrame(secondaryFrame);
		} else {
			secondaryOnFrame = -1;
			secondaryOffFrame = -1;
		}
	}

	public FrameSprite(KeyListener listener, int context, BitmapFont font, int[] menu, int altIndex,
			int primaryIndex, int primaryOffFont, int secondaryIndex, int secondaryOffFont) {

		this(listener, context, font, menu, altIndex, primaryIndex, primaryOffFont, secondaryIndex,
				secondaryOffFont, -1, -1);
	}

	public FrameSprite(KeyListener listener, int context, BitmapFont font, int[] menu, int altIndex,
			int primaryIndex, int primaryOffFont, int secondaryIndex, int secondaryOffFont, int keyCode,
			int shortcut) {

		super(listener, context, font, menu, 0, 0, altIndex);

		this.keyCode = keyCode;
		this.shortcut = shortcut;

		this.alternateIndex = -1;
		this.alternateFrame = -1;

		this.primaryFrame = (byte) primaryIndex;

		if (primaryFrame >= 0) {
			primaryOnFrame = (short) menu[primaryFrame];
			primaryOffFrame = (short) primaryOffFont;

			updateFrame(primaryFrame);
		} else {
			primaryOffFrame = -1;
			primaryOnFrame = -1;
		}

		this.secondaryFrame = (byte) secondaryIndex;

		if (secondaryFrame >= 0) {
			secondaryOnFrame = (short) menu[secondaryFrame];
			secondaryOffFrame = (short) secondaryOffFont;

			updateFrame(secondaryFrame);
		} else {
			secondaryOnFrame = -1;
			secondaryOffFrame = -1;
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

			if (selectedIndex == primaryFrame) {
				SoundManager.requestStop(!SoundManager.getStopRequested());
				SoundManager.play(this.keyCode, this.shortcut);
				updateFrame(primaryFrame);

				return;
			}

			if (selectedIndex == secondaryFrame) {
				SoundManager.setVibrationEnabled(!SoundManager.getVibrationEnabled());
				SoundManager.vibrate(300);

				updateFrame(secondaryFrame);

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
	protected void updateFrame(byte frameIndex) {
		final TextLabel frame = (TextLabel) getComponent(frameIndex);

		if (frameIndex == primaryFrame) {
			frame.setTextId(SoundManager.getStopRequested() ? primaryOffFrame : primaryOnFrame);
		}

		else if (frameIndex == secondaryFrame) {
			frame.setTextId(SoundManager.getVibrationEnabled() ? secondaryOnFrame : secondaryOffFrame);
		}

		frame.setOffset(frame.getSizeX() >> 1, 0);
		frame.setRelativePosition(size.x >> 1, frame.getAbsoluteY());

		setCurrentIndex(selectedIndex);

	}

}
