/*
 * Moves a particle along a ballistic path inside a shared RainLayer. launch picks a random upward
 * speed, a sideways speed and a frame variant; update moves the particle by elapsed time and
 * retires it once it leaves the field; paint draws it with the layer's shared drop image.
 * setPlayField must be called before any launch, because every Flyer reads this one static field.
 */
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
	
	Flyer() {
	}

	private final void launch(byte frame, final Point start) {
		// A negative vertical start speed sends the drop upward first; the horizontal speed is
		// shifted by half the spawn range so it spreads to both sides of zero.
		startY = - MathUtil.random(RainLayer.getSpeed(playField));
		time = 0;
		startX = - (RainLayer.getSpawnRange() >> 1) + MathUtil.random(RainLayer.getSpawnRange());
		active = true;
		// origin is the start point minus half the drop image size, so the image is centred on
		// that point.
		origin.copyFrom(start.minus(RainLayer.getDropImage().getSize().divide(2)));
		// Adds a random multiple of 5 to the given frame, picking one of several variants of the
		// base frame.
		this.frame = (byte) (frame + MathUtil.random(3) * 5);
	}

	public final void update(int delta) {
		if (active) {
			time += delta;
			// Ballistic path in fixed point: start velocity plus gravity term
			position.setLocation(
				origin.x + MathUtil.toInt(MathUtil.mul(startX, time)),
				origin.y + MathUtil.toInt(MathUtil.mul(startY, time) + MathUtil.mul(4900000, MathUtil.mul(time, time)))
			);
			// The top edge is not checked, so a rising drop stays active and falls back. active is
			// cleared first, so the layer's count is decremented once per drop.
			if (position.x <= 0 || position.x >= playField.getSizeX() || position.y >= playField.getSizeY()) {
				active = false;
				RainLayer.decrementActive(playField);
			}
		}
	}

	public final void paint(Graphics g) {
		if (active) {
			RainLayer.getDropImage().setFrame(frame);
			// Every paint call resets the frame and location of the one image that all drops
			// share.
			RainLayer.getDropImage().setLocation(position.plus(Widget.scratchPoint));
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
