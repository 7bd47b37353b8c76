/*
 * Plays a timed logo sequence: after a 600 ms wait a glow image sweeps right across the logo and
 * then back left. After a further 2100 ms the screen runs task nextScreenId. accept drives the
 * sequence by adding each frame's time to phaseTime and moving through phases 0 to 4 via setPhase,
 * which resets that time. setSize lays out every part around the logo and sets the sweep limits,
 * so it runs in the constructor before the first phase.
 */
package unnamed;

/**
 * Animated startup logo screen with a light sweep across the logo, optional
 * sound cue, and automatic task dispatch after the sweep and a hold.
 */
public final class SplashScreen extends Container implements Lifecycle {
    private final int backgroundColor = 1744314;
    private final int textColor = 1678521;
    private final Accumulator animator;
    private final int shineDistance;
    private final int slideOffset;
    private int slideMinX;
    private int slideMaxX;
    private final short gamesOffsetX;
    private final short gamesOffsetY;
    private final short turtleOffsetX;
    private final short turtleOffsetY;
    private final ImagePanel nanoLogo;
    private final ImagePanel lightGlow;
    private final ImagePanel gamesLogo;
    private final ImagePanel turtleLogo;
    private final Rect shadeRect = new Rect();
    private final BitmapFont creditsFont;
    private final Background transparencyMask;
    private final Background lightPanel;
    /**
     * Phase numbers as setPhase and accept use them: 0 waits, 1 sweeps right, 2 sweeps back, 3
     * waits and 4 ends.
     */
    private final byte PHASE_START;
    private final byte PHASE_SLIDE_IN;
    private final byte PHASE_HOLD;
    private final byte PHASE_SLIDE_OUT;
    private final byte PHASE_END;
    private final short introDelay;
    private final short outroDelay;
    private final byte soundId;
    private final byte soundVolume;
    private final int nextScreenId;
    private byte phase;
    private int phaseTime;
    private final TextBlock creditsText;
    private final byte variant;
    private final Background rootPanel;

    public SplashScreen(int nextScreen, byte variant, String assetPrefix, int creditsKey, int soundId, int volume) {
        super(10);
        this.PHASE_START = 0;
        this.PHASE_SLIDE_IN = 1;
        this.PHASE_HOLD = 2;
        this.PHASE_SLIDE_OUT = 3;
        this.PHASE_END = 4;
        this.introDelay = 600;
        this.outroDelay = 2100;
        this.rootPanel = new Background(null);
        this.rootPanel.setSize(this.size);
        this.rootPanel.setColor(0);
        this.addComponent(this.rootPanel);
        this.nextScreenId = nextScreen;
        this.soundId = (byte) soundId;
        this.soundVolume = (byte) volume;
        this.nanoLogo = new ImagePanel(assetPrefix + "nano.png");
        this.nanoLogo.align(17);
        // Variant 0 uses the shorter sweep distance and offsets; any other variant uses the larger
        // set, which also stops the return sweep 8 pixels in from the logo's left edge.
        if ((this.variant = variant) == 0) {
            this.shineDistance = 115;
            this.slideOffset = 0;
            this.gamesOffsetX = 26;
            this.gamesOffsetY = 10;
            this.turtleOffsetX = 24;
            this.turtleOffsetY = -32;
        } else {
            this.shineDistance = 157;
            this.slideOffset = 8;
            this.gamesOffsetX = 65;
            this.gamesOffsetY = 25;
            this.turtleOffsetX = 59;
            this.turtleOffsetY = -69;
        }

        // The sweep speed starts at shineDistance and is negated for the return sweep.
        this.animator = new Accumulator(this.shineDistance);
        this.lightGlow = new ImagePanel(assetPrefix + "light.png");
        // Clipping the glow to the logo bounds kept in shadeRect means it shows only over the logo
        // while it travels in from outside.
        this.lightGlow.setClip(this.shadeRect);
        this.lightPanel = new Background(null);
        this.lightPanel.setColor(this.backgroundColor);
        this.lightPanel.setSize(this.nanoLogo.getSize());
        this.addComponent(this.lightPanel);
        this.addComponent(this.lightGlow);
        this.addComponent(this.nanoLogo);
        this.gamesLogo = new ImagePanel(assetPrefix + "games.png");
        // These positions are computed again in setSize once the logo has been placed.
        this.gamesLogo.setLocation(this.nanoLogo.getX() + this.gamesOffsetX, this.nanoLogo.getY() + this.gamesOffsetY);
        this.addComponent(this.gamesLogo);
        this.turtleLogo = new ImagePanel(assetPrefix + "turtle.png");
        this.turtleLogo.setLocation(this.nanoLogo.getX() + this.turtleOffsetX, this.nanoLogo.getY() + this.turtleOffsetY);
        this.addComponent(this.turtleLogo);
        this.creditsFont = BitmapFont.fromImage((new PngImage(assetPrefix + "font_credits.png")).tint(this.textColor, this.textColor), assetPrefix + "font_credits.bin");
        this.creditsFont.setSpacing(1);
        this.creditsText = new TextBlock(this.creditsFont, MidletBase.getString(creditsKey), GameScreen.screenWidth * 3 >> 2, null);
        this.addComponent(this.creditsText);
        this.transparencyMask = new Background(new ImagePanel(assetPrefix + "transparency.png"));
        this.addComponent(this.transparencyMask);
        this.setSize(GameScreen.screenWidth, GameScreen.screenHeight);
        this.setPhase(this.PHASE_START);
    }

    /**
     * Relies on fall-through. Entering phase 1 plays the sound when soundId is not negative and
     * hides the mask, and entering phase 2 reverses the speed. Every phase from 0 to 4 then stores
     * the phase and zeroes phaseTime. Any other value changes nothing.
     */
    private final void setPhase(int p) {
        switch (p) {
            case 1:
                if (this.soundId >= 0) {
                    SoundManager.play(this.soundId, this.soundVolume);
                }

                this.transparencyMask.setVisible(false);
            case 2:
                if (p == this.PHASE_HOLD) {
                    this.animator.setSpeed(-this.shineDistance);
                }
            case 0:
            case 3:
            case 4:
                this.phase = (byte) p;
                this.phaseTime = 0;
            default:
        }
    }

    /**
     * phaseTime keeps adding across frames, so the phase moves on on the first frame at or past
     * the delay, even after a long frame.
     */
    public final void accept(int dt) {
        super.accept(dt);
        this.phaseTime += dt;
        switch (this.phase) {
            case 0:
                if (this.phaseTime >= this.introDelay) {
                    this.setPhase(this.phase + 1);
                }
                break;
            case 1:
                // The glow is clamped to the limit before the phase changes, so an overshooting
                // step never leaves it past the logo edge.
                this.lightGlow.move(this.animator.advance(dt), 0);
                if (this.lightGlow.getX() >= this.slideMaxX) {
                    this.lightGlow.setLocation(this.slideMaxX, this.lightGlow.getY());
                    this.setPhase(this.phase + 1);
                }
                break;
            case 2:
                this.lightGlow.move(this.animator.advance(dt), 0);
                if (this.lightGlow.getX() <= this.slideMinX) {
                    this.lightGlow.setLocation(this.slideMinX, this.lightGlow.getY());
                    this.setPhase(this.phase + 1);
                }
                break;
            case 3:
                if (this.phaseTime >= this.outroDelay) {
                    this.setPhase(this.PHASE_END);
                    // accept has no case for phase 4, so the task starts only once.
                    MidletBase.runTask(this.nextScreenId);
                }
        }

    }

    public final void onShow() {
    }

    public final void onHide() {
    }

    /**
     * Only a real change of size triggers a new layout.
     */
    public final void onResize(int w, int h) {
        if (w != this.size.x || h != this.size.y) {
            this.setSize(w, h);
        }

    }

    /**
     * Places the logo at the middle point, 6 pixels higher for variant 0, and derives the sweep
     * limits from it. With the logo at x 40 and 150 wide under variant 1, the return sweep stops
     * at 48 and the outward sweep at 190. The glow goes back to just left of the logo, at x 40
     * minus its width, even during a sweep, while the phase is kept.
     */
    public final void setSize(int w, int h) {
        super.setSize(w, h);
        int cx = w >> 1;
        int cy = h >> 1;
        this.rootPanel.setSize(this.size);
        if (this.variant == 0) {
            this.nanoLogo.setRelativePosition(cx, cy - 6);
        } else {
            this.nanoLogo.setRelativePosition(cx, cy);
        }

        this.shadeRect.setBounds(this.nanoLogo.getX(), this.nanoLogo.getY(), this.nanoLogo.getSizeX(), this.nanoLogo.getSizeY());
        this.slideMinX = this.nanoLogo.getX() + this.slideOffset;
        this.slideMaxX = this.nanoLogo.getX() + this.nanoLogo.getSize().x;
        this.lightGlow.setLocation(this.nanoLogo.getX() - this.lightGlow.getSize().x, this.nanoLogo.getY());
        this.lightPanel.setLocation(this.nanoLogo.getPosition());
        this.gamesLogo.setLocation(this.nanoLogo.getX() + this.gamesOffsetX, this.nanoLogo.getY() + this.gamesOffsetY);
        this.turtleLogo.setLocation(this.nanoLogo.getX() + this.turtleOffsetX, this.nanoLogo.getY() + this.turtleOffsetY);
        // The credits block gets three quarters of the width, is then fixed to its text height and
        // anchored at the bottom middle.
        this.creditsText.setSize(this.size.x * 3 >> 2, 0);
        this.creditsText.setAutoSize(false);
        this.creditsText.setSize(this.creditsText.getSizeX(), this.creditsText.getTextHeight());
        this.creditsText.align(33);
        this.creditsText.setRelativePosition(this.size.x >> 1, this.size.y);
        this.transparencyMask.setSize(w, h);
    }
}
