package unnamed;

import screens.GameMIDlet;

/**
 * Frame sprite that centres itself on the screen whenever it is resized to be
 * lower than the screen.
 */
public class CenteredSprite extends FrameSprite {
    private final GameMIDlet midlet;

    public CenteredSprite(GameMIDlet midlet, KeyListener listener, int id, BitmapFont font, final int[] textIds, int backIndex, int soundEntry,
            int soundOffId, int vibrationEntry, int vibrationOffId) {
        super(listener, id, font, textIds, backIndex, soundEntry, soundOffId, vibrationEntry, vibrationOffId);
        this.midlet = midlet;
    }

    /**
     * Centring happens only when the sprite is shorter than the screen; taller sprites keep their
     * location. Because - binds tighter than >>, each coordinate is half the leftover space. A
     * width of 200 on a 240 screen gives x = 20.
     */
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        if (getSizeY() < GameScreen.screenHeight) {
            setLocation(
                    GameScreen.screenWidth - getSizeX() >> 1,
                    GameScreen.screenHeight - getSizeY() >> 1);
        }
    }
}
