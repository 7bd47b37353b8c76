/*
 * A board tile holding five fruit sprites, one per colour slot and built from frames loaded once
 * into static fields, plus a shine overlay; only the current slot's sprite is visible. Moves begin
 * through moveTo, moveToCell, moveToCellSpeed or dropTo, which go through startMove to set the
 * target, timing and state. Each tick accept advances the motion for that state, snaps to the
 * target, stores the cell index as the sprite's listener id and reports to the listener's
 * onAnimationEnd with a code offset by the slot. loadResources must run before any tile is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class FruitSprite extends Container {
    private byte slot;

    /**
     * One frame set per palette row; entries after the first are copies built from the first, and
     * the constructor reads indices 0 to 4.
     */
    private static AnimatedSprite[] fruitFrames;
    private static AnimatedSprite shineFrames;
    /**
     * buildColors pairs row 4 with the chosen row entry by entry, so row 4 needs at least as many
     * entries as any row passed in.
     */
    private static final int[][] palettes = new int[][]{
            {16547711, 16509931, 16492712},
            {15916758, 14463649, 11106147},
            {16777215, 14606046, 12040119},
            {16636317, 16576731, 15833388},
            {16578022, 16375464, 14854977}
    };
    /**
     * Screen offset added to the target when placing the shrink clip; it must be set before
     * setState(6).
     */
    public static Point origin;

    public static final void loadResources() {
        if (fruitFrames == null) {
            // Progress steps 14 to 18 are reported in order, and the null checks make repeat calls
            // skip the loading.
            GameMIDlet.reportProgress(14);
            fruitFrames = new AnimatedSprite[palettes.length];
            GameMIDlet.reportProgress(15);
            // The giant sheet is used when either dimension exceeds 400, e.g. a 360 by 640 screen.
            if (GameScreen.screenWidth <= 400 && GameScreen.screenHeight <= 400) {
                fruitFrames[0] = new AnimatedSprite("/fruits.bin", "/fruits");
            } else {
                fruitFrames[0] = new AnimatedSprite("/fruits_giant.bin", "/fruits");
            }

            GameMIDlet.reportProgress(16);
            for (byte i = 1; i < palettes.length; ++i) {
                fruitFrames[i] = new AnimatedSprite(fruitFrames[0]);
            }

            GameMIDlet.reportProgress(17);
        }

        if (shineFrames == null) {
            shineFrames = new AnimatedSprite("/shine");
        }

        GameMIDlet.reportProgress(18);
    }

    public static final ColorPair[] buildColors(int slot) {
        // In low memory no recolouring is built and null is returned; slot 4 yields pairs of
        // identical colours.
        if (GameMIDlet.isLowMemory()) return null;
        final ColorPair[] colors = new ColorPair[palettes[slot].length];

        for (byte i = 0; i < colors.length; ++i) {
            colors[i] = new ColorPair(palettes[4][i], palettes[slot][i]);
        }

        return colors;
    }

    private short startY;
    private short initialSpeed;
    private final short gravity;

    /**
     * Milliseconds since a fall or move began; in state 6 it counts down from 358 instead.
     */
    private short elapsed;
    private final Point target = new Point();
    private final Accumulator velocity = new Accumulator();
    /**
     * 0 idle, 1 and 10 falling, 2 and 3 sliding, 4 and 5 moving, 6 shrinking, 7 hidden, 8 idle
     * with the shine shown, 9 third sequence row.
     */
    private byte state;

    private AnimatedSprite fruitSprite;
    private final AnimatedSprite pointer;

    public FruitSprite(int slot) {
        // Capacity 6 holds the slot sprites at indices 0 to 4 and the shine at index 5; setSlot
        // relies on component index equalling slot.
        super(6);

        for (byte i = 0; i < 5; ++i) {
            AnimatedSprite tile = new AnimatedSprite(fruitFrames[i]);
            tile.setVisible(false);
            this.addComponent(tile);
        }

        this.fruitSprite = (AnimatedSprite) this.getComponent(0);
        this.setSize(this.fruitSprite.getSize());
        this.align(3);

        this.pointer = new AnimatedSprite(shineFrames);
        this.pointer.align(3);
        this.pointer.setRelativePosition(this.size.x >> 1, this.size.y >> 1);
        this.addComponent(this.pointer);

        // With a 40 pixel tile gravity is 400, so a fall starting at speed 40 has moved 20 plus
        // 50, i.e. 70 pixels, after 500 ms.
        gravity = (short) (getSizeY() * 10);
        this.setSlot((byte) slot);
    }

    public final void setAnimationListener(PointerListener listener) {
        // Every slot sprite gets the listener with id 0; updateSprite later replaces the id on the
        // current sprite with its cell index, so each sprite keeps its own id.
        for (byte i = 0; i < 5; ++i) {
            ((AnimatedSprite) this.getComponent(i)).setListener(listener, 0);
        }
    }

    public final void setSlot(byte slot) {
        if (slot == -1) {
            slot = (byte) MathUtil.random(5);
        }
        this.slot = slot;
        // The previous sprite is hidden and reset to sequence 0, and the shine is hidden, before
        // the new slot's sprite is shown.
        this.fruitSprite.setVisible(false);
        this.fruitSprite.setSequence(0);

        this.setPointer(false);

        // getCell reads the id of whichever sprite is current, so after a slot change the cell
        // comes from the new sprite's own id until updateSprite runs.
        this.fruitSprite = (AnimatedSprite) this.getComponent(slot);

        this.fruitSprite.setVisible(true);
        this.fruitSprite.setSequence(slot);
    }

    public final boolean isSameSlot(FruitSprite other) {
        return other.slot == this.slot;
    }

    public final void accept(int elapsed) {
        super.accept(elapsed);

        switch(this.state) {
            case 1:
            case 10: {
                // falling under gravity
                this.elapsed += elapsed;
                // Position is startY plus v·t/1000 plus g·t²/2000000 with t in milliseconds, i.e.
                // speed in pixels per second and gravity in pixels per second squared.
                this.setLocation(getX(), startY + ((initialSpeed * this.elapsed) / 1000) + ((gravity * (this.elapsed * this.elapsed)) / 2000000));
                // Strictly greater, so landing exactly on the target waits for a later tick; state
                // 1 then settles, state 10 moves to 8 with the shine, and the listener gets 25
                // plus slot.
                if (getY() > this.target.y) {
                    this.setLocation(getX(), this.target.y);
                    this.updateSprite();

                    if (this.state == 1) {
                        this.settle();
                    } else {
                        this.setState((byte) 8);
                    }

                    this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 25 + this.getSlot());
                }
                break;
            }
            case 2: {
                // sliding horizontally
                this.move(this.velocity.advance(elapsed), 0);
                // The speed's sign picks which side counts as arrived; on arrival the tile snaps,
                // records its cell, settles and reports 20 plus slot.
                if ((this.velocity.getSpeed() > 0 && getX() >= this.target.x) || (this.velocity.getSpeed() < 0 && getX() <= this.target.x)) {
                    this.setLocation(this.target.x, getY());
                    this.updateSprite();
                    this.settle();
                    this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 20 + this.getSlot());
                }
                break;
            }
            case 3: {
                // sliding vertically
                this.move(0, this.velocity.advance(elapsed));
                if ((this.velocity.getSpeed() > 0 && getY() >= this.target.y) || (this.velocity.getSpeed() < 0 && getY() <= this.target.y)) {
                    this.setLocation(getX(), this.target.y);
                    this.updateSprite();
                    this.settle();
                    this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 20 + this.getSlot());
                }
                break;

            }
            case 4:
            case 5: {
                this.elapsed += elapsed;
                // Equal x means startMove chose a vertical move; either axis also ends once 303 ms
                // have passed, snapping to the target even if short of it.
                if (this.target.x == this.getX()) {
                    this.move(0, this.velocity.advance(elapsed));
                    if ((this.velocity.getSpeed() > 0 && getY() >= this.target.y) || (this.velocity.getSpeed() < 0 && getY() <= this.target.y) || this.elapsed >= 303) {
                        this.setLocation(this.target);
                        this.settle();
                        // State 4 reports 15 plus slot; state 5 skips the report and starts the
                        // shrink, which reports when it ends.
                        if (this.state == 4)
                            this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 15 + this.getSlot());
                        else
                            this.setState((byte) 6);
                    }
                } else {
                    this.move(this.velocity.advance(elapsed), 0);
                    if ((this.velocity.getSpeed() > 0 && getX() >= this.target.x) || (this.velocity.getSpeed() < 0 && getX() <= this.target.x) || this.elapsed >= 303) {
                        this.setLocation(this.target);
                        this.settle();
                        if (this.state == 4)
                            this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 15 + this.getSlot());
                        else
                            this.setState((byte) 6);
                    }
                }
                break;
            }
            case 6: {
                // shrinking clip towards the bottom center
                this.elapsed -= elapsed;
                if (this.elapsed > 0) {
                    // The clip narrows while staying centred and its top moves down; e.g. a 40 by
                    // 40 tile with 179 ms left has width 20, x inset 10 and y inset 20.
                    this.clip.width = this.size.x * this.elapsed / 358;
                    this.clip.x = origin.x + this.target.x + (this.size.x - this.clip.width >> 1);
                    this.clip.y = origin.y + this.target.y + this.size.y - this.size.y * this.elapsed / 358;
                } else {
                    // Once the countdown runs out this report repeats on every tick until another
                    // state is set.
                    this.fruitSprite.getListener().onAnimationEnd(this.fruitSprite.getListenerId(), 15 + this.getSlot());
                }
                break;
            }
            default:
                break;
        }
    }

    public final void setState(byte state) {
        this.state = state;

        // Any previous clip is cleared; state 6 installs a full-tile clip and falls through to the
        // default sequence.
        this.setClip(null);
        switch (state) {
            case 6: {
                this.setClip(new Rect(origin.x + this.target.x, origin.y + this.target.y, this.size.x, this.size.y));
                this.elapsed = 358;

            }
            default:
                // Sequence is row times 5 plus slot: row 0 here, row 1 for state 8, row 2 for
                // state 9; e.g. slot 3 in state 8 plays sequence 8.
                this.fruitSprite.setSequence(0 * 5 + this.slot);
                break;
            case 8:
                this.fruitSprite.setSequence(1 * 5 + this.slot);
                this.setPointer(true);
                break;
            case 9:
                this.fruitSprite.setSequence(2 * 5 + this.slot);
                break;
        }

        // State 7 hides the whole tile.
        setVisible(state != 7);
    }

    public final void moveTo(Point pos, boolean slow) {
        // slow selects state 5, which ends in the shrink state 6 rather than reporting arrival.
        this.startMove(pos, slow ? (byte) 5 : (byte) 4, 0);
    }

    public final void snapTo(final int column, final int row, final int yOffset) {
        // Cell to pixels by tile size, e.g. column 3, row 2 with 40 pixel tiles and offset 0 gives
        // 120, 80.
        this.setLocation(getSizeX() * column, getSizeY() * row + yOffset);
        this.updateSprite();
    }

    private final void updateSprite() {
        // Cell index is row times 7 plus column, e.g. 120, 80 with 40 pixel tiles gives 2·7+3 =
        // 17; getCell inverts it as 17 % 7 = 3 and 17 / 7 = 2.
        this.fruitSprite.setListener(this.fruitSprite.getListener(), getY() / getSizeY() * 7 + getX() / getSizeX());
    }

    public final Point getCell() {
        return new Point(this.fruitSprite.getListenerId() % 7, this.fruitSprite.getListenerId() / 7);
    }

    public final void moveToCell(final int column, final int row, final byte type) {
        // Default initial speed is one tile height per second.
        moveToCellSpeed(column, row, type, getSizeY());
    }

    public final void moveToCellSpeed(final int column, final int row, final byte type, final int initialSpeed) {
        this.startMove(new Point(getSizeX() * column, getSizeY() * row), type, initialSpeed);
    }

    private final void startMove(Point newTarget, byte stateType, int initialSpeed) {
        this.target.copyFrom(newTarget);

        switch (stateType) {
            case 1:
            case 10: {
                // A fall already in progress keeps its start, time and initial speed, so
                // retargeting mid-fall continues the same curve.
                if (getState() != 1 && getState() != 10) {
                    this.elapsed = 0;
                    this.startY = (short) getY();
                    this.initialSpeed = (short) initialSpeed;
                }
                break;
            }
            case 2:
                // Speed is scaled so the distance takes 333 ms, e.g. 40 pixels gives 120.
                this.velocity.setSpeed((newTarget.x - getX()) * 1000 / 333);
                break;
            case 3:
                this.velocity.setSpeed((newTarget.y - getY()) * 1000 / 333);
                break;
            case 4:
            case 5: {
                this.elapsed = 0;
                // The 303 ms here matches the time limit checked in accept.
                if (newTarget.x == getX()) {
                    this.velocity.setSpeed((newTarget.y - getY()) * 1000 / 303);
                } else {
                    this.velocity.setSpeed((newTarget.x - getX()) * 1000 / 303);
                }
                break;

            }
            default:
                break;
        }

        this.setState(stateType);
    }

    public final byte getState() {
        return this.state;
    }

    public final byte getSlot() {
        return this.slot;
    }

    public final void dropTo(final int column, final int row, final int yOffset) {
        // Starts seven rows above the cell with the y offset, then falls to the cell itself, whose
        // target ignores the offset.
        this.snapTo(column, row - 7, yOffset);
        this.moveToCell(column, row, (byte) 1);
        this.setPointer(false);
    }

    private final void setPointer(boolean visible) {
        this.pointer.setVisible(visible);
        this.pointer.setSequence(visible ? 1 : 0);
    }

    public final boolean isIdle() {
        switch(this.getState()) {
            case 0:
            case 7:
            case 8:
                return true;
            default:
                return false;
        }
    }

    /**
     * Keeps the shine-marked idle state 8 when the shine is visible, otherwise idle state 0.
     */
    public final void settle() {
        this.setState(this.pointer.isVisible() ? (byte) 8 : (byte) 0);
    }

    public final int getSpeed() {
        return this.initialSpeed;
    }

    public final int randomOffsetX() {
        // With a 40 pixel tile this is -40 minus MathUtil.random(120); the y variant gives -20
        // minus MathUtil.random(40); both use the tile height.
        return -getSizeY() - MathUtil.random(3 * getSizeY());
    }

    public final int randomOffsetY() {
        return -(getSizeY() >> 1) - MathUtil.random(getSizeY());
    }

    @Override
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
            case 2:
            case 3:
            case 8: {
                // only the current fruit and the pointer are drawn
                scratchPoint.translate(this.position);

                this.fruitSprite.paint(g);

                this.pointer.paint(g);

                scratchPoint.subtract(this.position);
                break;
            }
            case 7:
                break;
            default:
                // Falling, moving, shrinking and state 9 use the container's own painting.
                super.paint(g);
                break;
        }
    }
}
