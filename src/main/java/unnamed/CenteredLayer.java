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
     * @param midlet the midlet
     * @param listener the listener of the menu
     * @param id the id of the menu
     * @param font the font
     * @param textIds the texts of the entries
     * @param backIndex the entry chosen by the back keys
     * @param soundEntry the sound toggle entry, or -1
     * @param soundOffId the text of the sound toggle when off
     * @param vibrationEntry the vibration toggle entry, or -1
     * @param vibrationOffId the text of the vibration toggle when off
     */
    public CenteredLayer(final GameMIDlet midlet, final KeyListener listener, final int id, final BitmapFont font,
            final int[] textIds, final int backIndex, final int soundEntry,
            final int soundOffId, final int vibrationEntry, final int vibrationOffId) {
        super(listener, id, font, textIds, backIndex, soundEntry, soundOffId, vibrationEntry, vibrationOffId);

        game = midlet;
    }

    /**
     * Centering applies only while the layer is shorter than the screen; a taller layer keeps
     * whatever location it already had.
     */
    public final void setSize(final int width, final int height) {
        super.setSize(width, height);

        if (getHeight() < GameScreen.screenHeight) {
        	// The shift halves the free space, e.g. a 100 high layer on a 320 high screen goes to
        	// y 110; a layer wider than the screen gets a negative x.
        	setLocation((GameScreen.screenWidth - getWidth()) >> 1, (GameScreen.screenHeight - getHeight()) >> 1);
        }
    }
}
