/*
 * Scrolls a text block vertically inside a container: index 0 holds the text, and optional widgets
 * sit at 1 (a track) and 2 (a thumb). Keys, pointer drags and flings all go through setOffset,
 * which clamps the text offset to limits computed by setAutoScroll and then moves the thumb. A
 * fling sets the accumulator speed in pixels per second, and accept turns elapsed frame time into
 * whole-pixel steps. In auto-scroll mode the text moves up continuously and wraps from the top
 * back to the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class ScrollController extends Container implements SelectionListener, PointListener
{
	protected final TextBlock model;

	protected Widget topHandle;
	protected Widget bottomHandle;

	/**
	 * Speed in pixels per second; a positive speed moves the text down, toward offset 0.
	 */
	protected final Accumulator velocity = new Accumulator();
	protected short maxFling;

	/**
	 * Offsets are zero or negative while reading. With text 300 high in a 100-high view, the range
	 * is -200..0.
	 */
	protected short minOffset;
	protected short maxOffset;

	protected boolean autoScroll;

	protected int lastDragY;
	// 0: nenhum; 1: arrastando a barra; 2: arrastando o conteúdo
	protected byte dragMode;
	protected short dragStartY;
	protected short dragStartOffset;

	private int lastKey;
	/**
	 * Set once a fling has moved the text by at least a pixel; onKeyReleased then skips its
	 * single-line step.
	 */
	private boolean commandConsumed;

	public ScrollController(final TextBlock model)
	{
		super(3);
		this.model = model;
		addComponent(model);
	}

	public void accept(final int deltaTime)
	{
		super.accept(deltaTime);
		if (velocity.getSpeed() != 0)
		{
			final int pixels = velocity.advance(deltaTime);
			if (pixels != 0)
			{
				// Marks the key press as already served, so releasing the key does not add a
				// single-line step.
				commandConsumed = true;
				setOffset(model.getTextOffset() + pixels);
			}
		}
	}

	public void setOffset(int offset)
	{
		if (offset > maxOffset)
		{
			offset = maxOffset;
		}
		else if (offset < minOffset)
		{
			// In auto-scroll mode the text leaves at the top (offset -textHeight) and re-enters
			// from below (offset equal to the view height).
			if (autoScroll) // wrap around
			{
				offset = maxOffset;
			}
			else
			{ // too low, stop!
				offset = minOffset;
				startFling(0);
			}
		}

		model.setTextOffset(offset);
		updateBottomHandle();
	}

	protected void startFling(int velocity)
	{
		// In auto-scroll mode the argument is ignored and the upward drift always resumes, so even
		// a stop request keeps the text moving.
		if (autoScroll)
		{
			// passeia sem parar entre as frases/rótulos
			this.velocity.setSpeed(-Math.abs(maxFling));
		}
		else
		{
			this.velocity.setSpeed(velocity);
			commandConsumed = false;
		}
	}

	public void pointerDragged(final int x, final int y)
	{
		if (!autoScroll)
		{
			final int localY = y - position.y;

			switch (dragMode)
			{
				// Thumb drag scales the movement by view height over thumb height: a 25-high thumb
				// in a 100-high view gives a factor of 4, so dragging down 10 pixels moves the
				// offset by -40 from where the drag started.
				case 1:
					// converte o deslocamento da barra para a escala do conteúdo
					final int range = MathUtil.div(size.y, bottomHandle.getHeight());
					final int delta = MathUtil.toFixed(localY - dragStartY);
					setOffset(dragStartOffset - MathUtil.toInt(MathUtil.mul(range, delta)));
					break;
				case 2:
					// Content drag follows the pointer one-to-one, using the change since the
					// previous drag event.
					setOffset(model.getTextOffset() + localY - lastDragY);
					lastDragY = localY;
					break;
			}
		}
	}

	public void pointerPressed(final int x, final int y)
	{
		if (!autoScroll)
		{
			final int localX = x - position.x;
			final int localY = y - position.y;

			if (bottomHandle != null && bottomHandle.contains(localX, localY))
			{
				dragMode = 1;
				lastDragY = localY;
				dragStartY = (short)localY;
				dragStartOffset = (short)model.getTextOffset();
			}
			else if (topHandle != null && topHandle.contains(localX, localY))
			{
				dragMode = 0;
				if (bottomHandle != null)
				{
					// A tap on the track above the thumb pages up (LEFT); any other tap on the
					// track pages down (RIGHT).
					onKeyPressed(localY < bottomHandle.getY() ? Canvas.LEFT : Canvas.RIGHT);
				}
			}
			else
			{
				dragMode = 2;
				lastDragY = localY;
			}
		}
	}

	public void pointerReleased(final int x, final int y)
	{
		dragMode = 0;
	}

	/**
	 * The track is shown only when the text is taller than the view, and the text width then
	 * shrinks to the track's x. The limits are rebuilt after resizing, and auto-scroll restarts
	 * from below the view.
	 */
	public void setSize(final int width, final int height)
	{
		super.setSize(width, height);

		// update handles
		final int total = model.getTextHeight();
		if (topHandle != null)
		{
			if (total <= height)
			{ // no need for scrolling
				topHandle.setVisible(false);
				model.setSize(size);
			}
			else
			{ // topHandle visible
				topHandle.setVisible(true);
				topHandle.setLocation(width - topHandle.getWidth(), 0);
				topHandle.setSize(topHandle.getWidth(), size.y);
				model.setSize(topHandle.getX(), height);
			}
		}
		else
			model.setSize(size);

		if (bottomHandle != null)
		{ // bottomHandle visible if content taller than view
			bottomHandle.setVisible(total > height);
			bottomHandle.setLocation(width - bottomHandle.getWidth(), 0);
		}

		model.update(false);

		setAutoScroll(autoScroll);

		if (autoScroll)
		{
			setOffset(maxOffset);
		}
		else
		{
			updateBottomHandle();
		}
	}

	/**
	 * Thumb height is view²/text + 1, capped at the view height, and its y follows the offset in
	 * proportion. For a view of 100 and text of 400, the height is 26, and an offset of -200 puts
	 * the thumb at y 50.
	 */
	protected void updateBottomHandle()
	{
		if (bottomHandle != null)
		{
			final int total = model.getTextHeight();
			if (total > 0)
			{
				bottomHandle.setSize(bottomHandle.getWidth(), Math.min(size.y * size.y / total + 1, size.y));
				bottomHandle.setLocation(bottomHandle.getX(), size.y * -model.getTextOffset() / total);
			}
		}
	}

	/**
	 * Up and down start a fling at ±maxFling, left and right page by one view height, and any
	 * other key stops the fling.
	 */
	public void onKeyPressed(int key)
	{
		lastKey = key;
		switch (key)
		{
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				startFling(Math.abs(maxFling));
			break;
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				if (!autoScroll)
				{
					setOffset(model.getTextOffset() + size.y);
				}
			break;
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				if (!autoScroll)
				{
					setOffset(model.getTextOffset() - size.y);
				}
			break;
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:
				startFling(-Math.abs(maxFling));
			break;
			default:
				startFling(0);
			break;
		}
	}

	/**
	 * A quick tap that moved nothing scrolls by one font line in the direction of the fling
	 * started on press; any release of the pressed key then stops the fling.
	 */
	public void onKeyReleased(int key)
	{
		if (key == lastKey)
		{
			if (!commandConsumed)
			{
				switch (key)
				{
					case Canvas.UP:
					case Canvas.DOWN:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM8:
						setOffset(model.getTextOffset() + (velocity.getSpeed() > 0
								? model.getFont().getHeight()
								: -model.getFont().getHeight()));
				}
			}

			startFling(0);
		}
	}

	/**
	 * With font height 12, auto-scroll drifts at 18 pixels per second, while manual flings move at
	 * 78. Manual limits never go above 0, so text shorter than the view stays at offset 0.
	 */
	public void setAutoScroll(final boolean autoScroll)
	{
		this.autoScroll = autoScroll;

		if (autoScroll)
		{
			// passeia o texto da label horizontalmente
			maxFling = (short)((model.getFont().getHeight() * 3) >> 1);

			minOffset = (short)-model.getTextHeight();
			maxOffset = (short)getHeight();

			startFling(maxFling);
		}
		else
		{
			// passeia texto verticalmente
			maxFling = (short)((model.getFont().getHeight() * 13) >> 1);

			maxOffset = 0;
			minOffset = (short)MathUtil.min(-model.getTextHeight() + size.y, 0);
		}
	}

	/**
	 * Resizes afterwards so the new widget is placed and the text width is recomputed.
	 */
	public void setTopHandle(final Widget widget)
	{
		if (topHandle != null)
		{
			removeComponentAt(1);
		}
		if (widget != null)
		{
			insertComponent(widget, 1);
		}
		topHandle = widget;
		setSize(size);
	}

	/**
	 * The old thumb sits at index 1 when there is no track widget.
	 */
	public void setBottomHandle(final Widget widget)
	{
		if (bottomHandle != null)
		removeComponentAt(topHandle == null ? 1 : 2);

		if (widget != null)
			insertComponent(widget, 2);

		bottomHandle = widget;
		setSize(size);
	}
}
