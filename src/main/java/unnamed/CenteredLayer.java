package unnamed;

import screens.GameMIDlet;

/**
 * A frame sprite that centers itself on the screen while it is lower than the screen.
 */
public class CenteredLayer extends FrameSprite {

    private final GameMIDlet game;

    /**
     * Instantiates a new centered layer.
     *
     * @param kmdlet the midlet
     * @param background the background theme
     * @param length the length
     * @param frames the font
     * @param sequences the sequences
     * @param frameWidth the width of a frame
     * @param frameHeight the height of a frame
     * @param leftBorder the width of the left border
     * @param topBorder the height of the top border
     * @param gridSize the grid size
     */
    public CenteredLayer(final GameMIDlet kmdlet, final KeyListener background, final int length, final BitmapFont frames,
            final int[] sequences, final int frameWidth, final int frameHeight,
            final int leftBorder, final int topBorder, final int gridSize) {
        super(background, length, frames, sequences, frameWidth, frameHeight, leftBorder, topBorder, gridSize);

        game = kmdlet;
    }

    public final void setSize(final int width, final int height) {
        super.setSize(width, height);

        if (getHeight() < GameScreen.screenHeight) {
        	setLocation((GameScreen.screenWidth - getWidth()) >> 1, (GameScreen.screenHeight - getHeight()) >> 1);
        }
    }
}
