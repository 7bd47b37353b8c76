/*
 * Transition overlay that covers the current scene and hands over to another. The previous scene
 * stays visible behind a clip rectangle while drops fall from source images, with stretched middle
 * pieces joining each source to its drop. A surface layer then slides up and covers the screen.
 * The return screen is swapped in behind it, and the layer slides down to reveal it. accept drives
 * each frame and moves the state forward. A key press or pointer release jumps ahead. frameLock is
 * held during state changes and painting, so no frame is drawn halfway through a change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class GameScene extends Container implements SelectionListener, Lifecycle, PointListener {
	/**
	 * The three animation states in order; the value 0 is the final handover step and has no
	 * constant.
	 */
	private static final byte STATE_ASSEMBLE = 0x01;
	private static final byte STATE_BLOSSOM = 0x02;
	private static final byte STATE_WAIT = 0x03;

	private final Container mainLayer;
	private final ImagePanel[] sourceImages;
	private final Background[] middleSprites;
	private final AnimatedSprite[] dropSprites;

	/**
	 * Only advanced during assembly, where each step moves the source images down.
	 */
	private final Accumulator dropSpeed = new Accumulator();
	private final Accumulator slideSpeed = new Accumulator();

	private final byte surfaceHeight;
	private final Background tintLayer;
	private final TiledBackground surfaceSprite;

	/**
	 * When set and the return screen is a GameBoard, its level is restarted just before it is
	 * swapped in.
	 */
	private boolean restartOnReturn;
	private byte backgroundMode;
	private int timer;
	private int scrollOffset;
	private int wobble;

	private final Container sceneLayer = new Container(1);
	private Widget returnScreen;
	private Widget previousScreen;

	/**
	 * Clip rectangle of sceneLayer; it is narrowed to the area above mainLayer, so only that part
	 * of the scene behind shows.
	 */
	private final Rect background = new Rect();
	private final MonitorLock frameLock = new MonitorLock();
	private byte state;

	public GameScene() {
		super(30);

		// The scene container is clipped to the background area
		//
		sceneLayer.setClip(background);
		addComponent(sceneLayer);

		final ImagePanel surfaceImage = new ImagePanel("/surface.png");

		mainLayer = new Container(4);
		addComponent(mainLayer);

		surfaceSprite = new TiledBackground(surfaceImage, GameScreen.screenWidth >> 2, 0);
		surfaceSprite.setMode(2);
		surfaceSprite.setSize(0, surfaceImage.getHeight());
		// Stored as a byte, so the value only holds for surface images up to 127 pixels high.
		surfaceHeight = (byte) surfaceSprite.getHeight();
		mainLayer.addComponent(surfaceSprite);

		tintLayer = new Background(0xFFFBDD);
		// The tint starts halfway down the surface image, so it fills the rest of the sliding
		// layer below it.
		tintLayer.setLocation(0, surfaceHeight >> 1);
		mainLayer.addComponent(tintLayer);

		mainLayer.setOffset(0, surfaceHeight);

		// Each column has three sprites: source, middle, drop
		//
		final byte count = (byte) (GameScreen.screenWidth > GameScreen.screenHeight ? 3 : 1);

		sourceImages = new ImagePanel[count];
		middleSprites = new Background[count];
		dropSprites = new AnimatedSprite[count];

		for (byte i = 0; i < count; i++) {
			final ImagePanel source = new ImagePanel("/source.png");
			sourceImages[i] = source;
			source.align(Graphics.BOTTOM | Graphics.HCENTER);
			addComponent(source);
		}

		for (byte i = 0; i < count; i++) {
			final Background middle = new Background(new ImagePanel("/middle.png"));
			middleSprites[i] = middle;
			middle.setSize(middle.getPattern().getWidth(), 0);
			middle.align(Graphics.BOTTOM | Graphics.HCENTER);
			addComponent(middle);
		}

		// One loaded sprite is used as the template for every column's drop.
		final AnimatedSprite template = new AnimatedSprite("/drop");

		for (byte i = 0; i < count; i++) {
			final AnimatedSprite drop = new AnimatedSprite(template);
			dropSprites[i] = drop;
			drop.align(Graphics.BOTTOM | Graphics.HCENTER);
			addComponent(drop);
		}

		setSize(GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/**********************************************************************************************/
	/* BEGIN ANIMATION LOGIC                                                                      */
	/**********************************************************************************************/

	/**
	 * Shows the game scene on top of the current one. The scene can be dismissed at any moment
	 * and the game interactvity resumed.
	 *
	 * @param returnTo the scene to return to once the game scene is over
	 * @param backgroundMode the background mode handed to the midlet when the returning scene is shown
	 */
	public final synchronized void show(final Widget returnTo, final byte backgroundMode, final boolean restartOnReturn) {
		// Under the lock, the scene is sized and the old scene is moved into sceneLayer before
		// this scene becomes current, so a paint never sees a half-built backdrop.
		frameLock.acquire();
		this.backgroundMode = backgroundMode;
		this.restartOnReturn = restartOnReturn;

		onResize(GameScreen.screenWidth, GameScreen.screenHeight);
		// Drops whatever an earlier run left in sceneLayer, because that layer holds one child.
		sceneLayer.removeComponentAt(0);
		previousScreen = GameScreen.getInstance().getCurrentScene();

		// Showing again while already current must not nest this scene inside itself.
		if (previousScreen == this) {
			previousScreen = null;
		}

		returnScreen = returnTo;

		if (previousScreen != null) {
			// Show the current game screen as a background
			//
			sceneLayer.addComponent(previousScreen);
		}

		// Set current screen to this and wait until the animation end
		//
		GameScreen.getInstance().setCurrentScene(this);
		frameLock.release();

		// Start the assembly animation
		//
		setState(STATE_ASSEMBLE);
	}

	public final synchronized void setState(final byte value) {
		frameLock.acquire();
		state = value;

		switch (value) {
			case STATE_ASSEMBLE:
				// The speed scales with the source height; a 48-pixel source gives 48 * 1000 / 480
				// = 100.
				dropSpeed.setSpeed(sourceImages[0].getHeight() * 1000 / 480);

				for (byte i = 0; i < dropSprites.length; i++) {
					dropSprites[i].setSequence(0);
					dropSprites[i].setRelativePosition(dropSprites[i].getAbsoluteX(), 0);
				}

				{
					timer = 0;
					updateDrops();

					// The sliding layer starts two thirds of a drop height below the bottom edge,
					// out of view.
					mainLayer.setLocation(0, size.y + (dropSprites[0].getHeight() << 1) / 3);
					// A full-screen clip keeps the whole previous scene visible during assembly.
					background.setBounds(0, 0, size.x, size.y);
				}
				break;

			case STATE_BLOSSOM:
				dropSpeed.setSpeed(-sourceImages[0].getHeight() * 1000 / 480);

				for (byte i = 0; i < dropSprites.length; i++) {
					dropSprites[i].setSequence(1);
					dropSprites[i].setLocation(dropSprites[i].getX(), size.y);
				}

				// A negative speed makes mainLayer move up during blossom.
				slideSpeed.setSpeed(-Math.abs(slideSpeed.getSpeed()));
				break;

			case STATE_WAIT:
				if (restartOnReturn && returnScreen instanceof GameBoard) {
					((GameBoard) returnScreen).restartLevel();
				}

				// The return screen takes the backdrop slot. It is revealed from the top as
				// mainLayer slides down.
				sceneLayer.replaceComponent(returnScreen, 0);
				GameMIDlet.applyBackground(backgroundMode);

				for (byte i = 0; i < dropSprites.length; i++) {
					dropSprites[i].setSequence(1);
					dropSprites[i].setLocation(dropSprites[i].getX(), -dropSprites[i].getHeight());
				}

				// A positive speed makes the layer slide back down. It starts fully above the
				// screen at -surfaceHeight, and the empty clip hides the backdrop until it moves.
				slideSpeed.setSpeed(Math.abs(slideSpeed.getSpeed()));
				mainLayer.setLocation(0, -surfaceHeight);
				background.setBounds(0, 0, 0, 0);
				break;

			case 0:
				// Final step: the previous scene is released (any error is ignored) and unclipped,
				// then the return screen becomes the current scene and is removed from sceneLayer.
				if (previousScreen != null) {
					try {
						if (previousScreen instanceof FormWidget) {
							((FormWidget) previousScreen).release();
						}
					} catch (final Exception exc) {
						// ignored
					}

					previousScreen.setClip((Rect) null);
					previousScreen = null;
				}

				returnScreen.setClip((Rect) null);
				GameScreen.getInstance().setCurrentScene(returnScreen);

				returnScreen = null;
				sceneLayer.removeComponentAt(0);
				break;
		}

		frameLock.release();
	}

	public final void accept(final int delta) {
		super.accept(delta);

		switch (state) {
			case STATE_ASSEMBLE:
				// The drop offset grows with elapsed time as a linear term plus a squared term, so
				// the fall speeds up.
				timer += MathUtil.div(delta, 1000);
				wobble = MathUtil.mul(scrollOffset, timer)
						+ MathUtil.mul(0xCC624A, MathUtil.mul(timer, timer));

				final int dropStep = dropSpeed.advance(delta);
				// Drops start one drop height above the top edge, fully hidden, and move down by
				// the computed offset.
				final int offset = -dropSprites[0].getHeight() + MathUtil.toInt(wobble);

				for (byte i = 0; i < dropSprites.length; i++) {
					dropSprites[i].setLocation(dropSprites[i].getX(), offset);
					sourceImages[i].move(0, dropStep);
				}

				updateDrops();

				// Assembly ends once the first drop's top passes the bottom edge; all columns
				// share the same offset.
				if (dropSprites[0].getY() >= size.y) {
					setState(STATE_BLOSSOM);
				}
				break;

			case STATE_BLOSSOM:
				mainLayer.move(0, slideSpeed.advance(delta));

				for (byte i = 0; i < dropSprites.length; i++) {
					// Drops ride on the sliding layer, a third of their height above its top edge.
					dropSprites[i].setLocation(dropSprites[i].getX(),
							mainLayer.getY() - (dropSprites[i].getHeight() / 3));
				}

				updateDrops();
				// The backdrop stays visible only above the layer's top, so the rising layer
				// covers it.
				background.setBounds(0, 0, size.x, mainLayer.getAbsoluteY());

				// Blossom ends once the whole surface has slid above the top edge.
				if (mainLayer.getY() < -surfaceHeight) {
					setState(STATE_WAIT);
				}
				break;

			case STATE_WAIT:
				mainLayer.move(0, slideSpeed.advance(delta));

				background.setBounds(0, 0, size.x, mainLayer.getAbsoluteY());

				// Wait ends once the layer has slid fully below the screen, leaving the return
				// screen uncovered.
				if (mainLayer.getY() >= size.y) {
					setState((byte) 0);
				}
				break;
		}
	}

	/**
	 * Each source hangs above its drop, pinned at drop.y minus its height, or snapped to 0 when it
	 * has room. The middle spans the gap: drop.y 100 with a 20-pixel source at 0 gives a middle at
	 * y 20, 80 high.
	 */
	private void updateDrops() {
		for (byte i = 0; i < dropSprites.length; i++) {
			final AnimatedSprite drop = dropSprites[i];
			final ImagePanel source = sourceImages[i];
			final Background middle = middleSprites[i];

			if (source.getY() >= drop.getY() - source.getHeight()) {
				source.setLocation(source.getX(), drop.getY() - source.getHeight());
			} else if (source.getY() >= 0) {
				source.setLocation(source.getX(), 0);
			}

			middle.setLocation(middle.getX(), source.getY() + source.getHeight());
			middle.setSize(middle.getWidth(), drop.getY() - middle.getY());
		}
	}

	protected final void paintContent(final Graphics graphics) {
		frameLock.acquire();
		super.paintContent(graphics);
		frameLock.release();
	}

	public final void setSize(final int width, final int height) {
		super.setSize(width, height);

		// Becomes the linear coefficient of the drop offset in accept.
		scrollOffset = MathUtil.toFixed(height >> 1);
		sceneLayer.setSize(size);
		mainLayer.setSize(width, height + surfaceHeight);
		tintLayer.setSize(size.x, mainLayer.getHeight());
		surfaceSprite.setSize(size.x, surfaceSprite.getHeight());

		// Columns split the width evenly; width 320 with three columns gives slots of 4 and x =
		// 80, 160, 240.
		final int slots = sourceImages.length + 1;

		for (byte i = 0; i < sourceImages.length; i++) {
			final int slotX = (width * (1 + i)) / slots;
			sourceImages[i].setRelativePosition(slotX, 0);
			middleSprites[i].setRelativePosition(slotX + 1, 0);
			dropSprites[i].setRelativePosition(slotX + 2, 0);
		}

		// Scaled from the layer height; 240 + 16 = 256 gives 256 * 1000 / 1050 = 243.
		slideSpeed.setSpeed((mainLayer.getHeight() * 1000) / 1050);
	}

	public final void onShow() {
		// Nothing to do
	}

	public final void onHide() {
		// Nothing to do
	}

	/**
	 * Resizes only on a real change, so show does not recompute the layout every time.
	 */
	public final void onResize(final int width, final int height) {
		if (width != size.x || height != size.y) {
			setSize(width, height);
		}
	}

	/**********************************************************************************************/
	/* KEY MONITOR                                                                                */
	/**********************************************************************************************/

	public final void onKeyReleased(final int code) {
	}

	public final void onKeyPressed(final int code) {
		switch (state) {
			case STATE_ASSEMBLE:
				setState(STATE_BLOSSOM);
				break;

			// With no break, a press during blossom runs the wait setup and then the final
			// handover straight away.
			case STATE_BLOSSOM:
				setState(STATE_WAIT);

			case STATE_WAIT:
				setState((byte) 0);
				break;
		}
	}

	public final void pointerPressed(final int x, final int y) { }

	/**
	 * A pointer release acts as a key press, skipping to the next step.
	 */
	public final void pointerReleased(final int x, final int y) { onKeyPressed(0); }

	public final void pointerDragged(final int x, final int y) { }
}
