package unnamed;

import javax.microedition.lcdui.Graphics;

final class Flyer {
	private int time;
	private int startX;
	private int startY;
	private final Point position = new Point();
	private final Point origin = new Point();
	private static RainLayer playField;
	private boolean active;
	private byte frame;

	static RainLayer setPlayField(final RainLayer value) {
		return playField = value;
	}
	
	private Flyer() {
	}

	private final void launch(byte frame, final Point start) {
		startY = - MathUtil.randomInt(RainLayer.getSpeed(playField));
		time = 0;
		startX = - (RainLayer.getSpawnRange() >> 1) + MathUtil.randomInt(RainLayer.getSpawnRange());
		active = true;
		origin.copyFrom(start.minus(RainLayer.getDropImage().getSize().divide(2)));
		this.frame = (byte) (frame + MathUtil.randomIndex(3) * 5);
	}

	public final void update(int delta) {
		if (active) {
			time += delta;
			// Ballistic path in fixed point: start velocity plus gravity term
			position.setLocation(
				origin.x + MathUtil.fromFixed(MathUtil.fixedMul(startX, time)),
				origin.y + MathUtil.fromFixed(MathUtil.fixedMul(startY, time) + MathUtil.fixedMul(4900000, MathUtil.fixedMul(time, time)))
			);
			if (position.x <= 0 || position.x >= playField.getWidth4() || position.y >= playField.getHeight3()) {
				active = false;
				RainLayer.decrementActive(playField);
			}
		}
	}

	public final void paint(Graphics g) {
		if (active) {
			RainLayer.getDropImage().setFrame(frame);
			RainLayer.getDropImage().moveTo(position.plus(Widget.scratchPoint));
			RainLayer.getDropImage().paint(g);
		}
	}

	static boolean isActive(Flyer object) {
		return object.active;
	}

	static void launchFlyer(Flyer object, byte frame, Point start) {
		object.launch(frame, start);
	}
}
