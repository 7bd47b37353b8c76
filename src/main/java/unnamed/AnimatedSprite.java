/*
 * Plays frame-based animations. Each sequence in frameSequences lists indexes into frames, and
 * frameDurations gives the display time of every step of every sequence. Time comes in through
 * accept, which advances one step once enough time has built up, refreshes the cached image and
 * duration through setFrame, and reports steps and wrap-arounds to an optional listener. Each
 * image is drawn at its own offset from framePositions. Those offsets are mirrored or swapped in
 * place when the sprite is flipped or rotated, alongside the base widget's orientation state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends Widget implements IntListener {
    /**
     * One offset per image, not per step, indexed like frames; setOrientation and rotate change
     * these points in place.
     */
    protected final Point[] framePositions;
    protected final byte[][] frameSequences;
    protected final short[][] frameDurations;
    protected final Image[] frames;
    protected byte sequence;
    protected byte frameIndex;
    protected byte imageIndex;
    /**
     * Time accumulated toward the current step; only setSequence resets it to 0.
     */
    protected short elapsed;
    protected Image currentImage;
    /**
     * Duration of the current step, cached by setFrame; a value of zero or less stops accept from
     * advancing, so that step is held.
     */
    protected short frameTime;
    protected byte[] currentSequence;
    protected PointerListener listener;
    protected int listenerId;
    protected boolean paused;

    public AnimatedSprite(final String imageResource, final String layoutResource) {
        this(imageResource, layoutResource, null);
    }

    public AnimatedSprite(final String name) {
        this(name + ".bin", name);
    }

    public AnimatedSprite(final String imageResource, final String layoutResource, ColorPair[] swatches) {
        this(new SpriteSheet(imageResource, layoutResource, swatches));
    }

    private AnimatedSprite(final SpriteSheet recipe) {
        this(SpriteSheet.getImages(recipe), SpriteSheet.getPoints(recipe), SpriteSheet.getByteRowsOf(recipe), SpriteSheet.getShortRowsOf(recipe));
        // The sheet's position is applied as the size afterwards, replacing the size grown from
        // the frame dimensions.
        setSize(SpriteSheet.getPosition(recipe));
    }

    /**
     * Copy constructor. Frame positions are copied; images, sequences and
     * durations are shared.
     * 
     * @param other
     */
    public AnimatedSprite(AnimatedSprite other) {
        // The three-argument constructor allocates a fresh positions array of null entries, which
        // the loop below fills.
        this(other.frames, other.frameSequences, other.frameDurations);
        setSize(other.getSize());
        final int flags = other.getFlags();
        // The other sprite's anchor flags are cleared while its positions are copied and restored
        // afterwards, so the copies are taken with anchor 0.
        other.setAnchor(0);
        for (int i = 0; i < framePositions.length; i++) {
            framePositions[i] = new Point(other.framePositions[i]);
        }
        other.setAnchor(flags);
    }

    public AnimatedSprite(Image[] frames, final byte[][] frameSequences, final short[][] frameDurations) {
        this(frames, new Point[frames.length], frameSequences, frameDurations);
    }

    public AnimatedSprite(Image[] frames, final Point[] framePositions, final byte[][] frameSequences, final short[][] frameDurations) {
        super();
        this.frames = frames;
        this.framePositions = framePositions;
        this.frameSequences = frameSequences;
        this.frameDurations = frameDurations;
        // Starts at sequence 0, step 0; this indexes frameSequences and frameDurations, so both
        // must hold at least one sequence with one step.
        setSequence(0);
        // Grows size to the largest frame width and height seen; the byte counter limits this to
        // 127 frames.
        for (byte i = 0; i < frames.length; i++) {
            final Image frame = frames[i];
            if (frame.getWidth() > size.x) {
                size.x = frame.getWidth();
            }
            if (frame.getHeight() > size.y) {
                size.y = frame.getHeight();
            }
        }
        setSize(size);
    }

    protected void paintContent(Graphics g) {
        if (orientationFlags == 0) {
            // Drawn at the widget's scratch point plus the current image's own offset; any set
            // orientation flag routes drawing through drawRegion with orientationIndex as the
            // transform.
            g.drawImage(currentImage, scratchPoint.x + getPosition(imageIndex).x, scratchPoint.y + getPosition(imageIndex).y, 0);
        } else {
            g.drawRegion(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(),
                    orientationIndex, scratchPoint.x + getPosition(imageIndex).x, scratchPoint.y + getPosition(imageIndex).y, 0);
        }
    }

    public PointerListener getListener() {
        return listener;
    }

    /**
     * Only one step is advanced per call, even when delta covers several durations, and the
     * remainder stays in elapsed. Example: frameTime 100, elapsed 90, delta 30 gives elapsed 120,
     * one step, then elapsed 20.
     */
    public void accept(int delta) {
        if (frameTime > 0) {
            if (!paused) {
                elapsed += delta;
                if (elapsed >= frameTime) {
                    elapsed -= frameTime;
                    nextFrame();
                    if (listener != null) {
                        listener.onFrameChanged(listenerId, frameIndex);
                        // Step 0 right after an advance means the sequence wrapped, so the
                        // listener gets the frame change first and then the end, with the sequence
                        // number.
                        if (frameIndex == 0) {
                            listener.onAnimationEnd(listenerId, sequence);
                        }
                    }
                }
            }
        }
    }

    public void nextFrame() {
        // Wraps to step 0 after the last step of the current sequence.
        if (frameIndex < currentSequence.length - 1) {
            setFrame(frameIndex + 1);
        } else {
            setFrame(0);
        }
    }

    /**
     * There is no range check: i must be a valid step of the current sequence, and the stored
     * image index a valid frames index; the byte cast limits steps to 127.
     */
    public void setFrame(int i) {
        this.frameIndex = (byte) i;
        this.imageIndex = currentSequence[frameIndex];
        this.currentImage = frames[imageIndex];
        frameTime = frameDurations[sequence][frameIndex];
    }

    public void setSequence(int i) {
        this.sequence = (byte) i;
        this.currentSequence = frameSequences[sequence];
        setFrame(0);
        // elapsed is cleared after setFrame, so a new sequence starts its first step from zero.
        elapsed = 0;
    }

    public Point getPosition(int i) {
        return framePositions[i];
    }

    public final void setListener(PointerListener l, int widgetId) {
        this.listener = l;
        this.listenerId = widgetId;
    }

    public final int getListenerId() {
        return listenerId;
    }

    public boolean setOrientation(int t) {
        // Bit 1 mirrors horizontally, bit 0 vertically
        int a = (orientationFlags & 3) ^ (t & 3);
        if (((a) & 2) != (orientationFlags & 2)) {
            // Horizontal mirror: each image's x becomes size.x minus x minus its width. Example:
            // size.x 40, x 5, width 10 gives 25.
            setOffset(size.x - offset.x, offset.y);
            for (int i = 0; i < framePositions.length; i++) {
                framePositions[i].x = size.x - framePositions[i].x - frames[i].getWidth();
            }
        }
        if (((a) & 1) != (orientationFlags & 1)) {
            setOffset(offset.x, size.y - offset.y);
            for (int i = 0; i < framePositions.length; i++) {
                framePositions[i].y = size.y - framePositions[i].y - frames[i].getHeight();
            }
        }
        // Keeps bits 2 to 4 of the flags (0x1c) and replaces the two low mirror bits with the new
        // state before the orientation index is refreshed.
        orientationFlags = orientationFlags & 0x1c | a;
        updateIndex();
        return true;
    }

    public boolean rotate(int t) {
        super.rotate(t);
        // For 4 and 16 the x and y of every offset are swapped; other values leave the offsets
        // unchanged after the base rotation.
        switch (t) {
            case 4:
            case 16:
                for (int i = 0; i < framePositions.length; i++) {
                    framePositions[i].setLocation(framePositions[i].y, framePositions[i].x);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
