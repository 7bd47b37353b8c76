package unnamed;

import screens.GameMIDlet;

/**
 * Frame sprite that centres itself on the screen whenever it is resized to be
 * lower than the screen.
 */
public class CenteredSprite extends FrameSprite {
    private final GameMIDlet midlet;

    public CenteredSprite(GameMIDlet midlet, KeyListener listener, int groupIndex, BitmapFont font, final int[] charWidths, int nextIndex, int spaceIndex,
            int nextDisabledIndex, int spaceDisabledIndex, int dashIndex) {
        super(listener, groupIndex, font, charWidths, nextIndex, spaceIndex, nextDisabledIndex, spaceDisabledIndex, dashIndex);
        this.midlet = midlet;
    }

    public final void setSize(int width, int height) {
        super.setSize(width, height);
        if (getSizeY() < GameScreen.screenHeight) {
            setLocation(
                    GameScreen.screenWidth - getSizeX() >> 1,
                    GameScreen.screenHeight - getSizeY() >> 1);
        }
    }
}
