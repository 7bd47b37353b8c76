/*
 * Builds the title screen from layered widgets: a pattern strip along the bottom and a centered
 * logo, plus a solid backdrop and fruit images on screens at least 360 pixels in either direction.
 * setSize lays these layers out. accept counts down from 2700, and when the count first reaches
 * zero the screen switches. Only after that does a key press or pointer release run task 20.
 */
package unnamed;

import screens.GameMIDlet;

public final class TitleScreen extends ComponentContainer 
        implements SelectionListener, IntListener, PointListener
{
    final ImagePanel logo;
    final Background patternLayer;
    final Background fruitLayer;
    final ImagePanel fruitA;
    final ImagePanel fruitB;
    private short timeLeft;
    private final Background backgroundLayer;

    public TitleScreen()
    {
        super(10);
        timeLeft = 2700;
        patternLayer = new Background(new ImagePanel("/pattern.png"));
        logo = new ImagePanel("/logo.png");
        if (GameScreen.screenHeight >= 360 || GameScreen.screenWidth >= 360) 
        {
            backgroundLayer = new Background(0xFEF7B2);
            addComponent(backgroundLayer);
        }
        else
        {
            backgroundLayer = null;
        }

        addComponent(patternLayer);
        addComponent(logo);

        if (GameScreen.screenHeight >= 360 || GameScreen.screenWidth >= 360) 
        {
            fruitLayer = new Background(new ImagePanel("/frutinhas.png"));
            fruitA = new ImagePanel("/frutinhas.png");
            fruitB = new ImagePanel("/frutinhas.png");
            
            addComponent(fruitLayer);
            addComponent(fruitA);
            addComponent(fruitB);
        }
        else
        {
            fruitLayer = null;
            fruitA = null;
            fruitB = null;
        }

        // Called last, after every layer field is assigned, because the overriding setSize reads
        // all of them.
        setSize(GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public final void setSize(int totalWidth, int totalHeight)
    {
        super.setSize(totalWidth, totalHeight);

        // The pattern keeps its image height, stretches to full width and sits on the bottom edge.
        // The logo is centered and bottom-aligned, and its y is clamped to 0 when it is taller
        // than the screen.
        patternLayer.setSize(getSizeX(), patternLayer.getSizeY());
        patternLayer.setLocation(0, totalHeight - patternLayer.getSizeY());

        logo.setLocation(totalWidth / 2 - logo.getSizeX() / 2, 
                         Math.max(0, totalHeight - logo.getSizeY()));

        if (backgroundLayer != null)
        {
            // The solid layer fills the space from the top down to where the pattern begins.
            backgroundLayer.setSize(totalWidth, patternLayer.getY());
        }

        if (totalWidth > totalHeight 
            && totalHeight < logo.getSizeY() 
            && backgroundLayer != null)
        {
            backgroundLayer.setSize(totalWidth, patternLayer.getY());
            backgroundLayer.setLocation(0, patternLayer.getY() - backgroundLayer.getSizeY());
        }

        if (fruitLayer != null)
        {
            fruitLayer.setSize(totalWidth, fruitLayer.getSizeY());
            // The fruit strip sits directly above the logo, and the two single fruit images flank
            // the logo at its top edge.
            fruitLayer.setLocation(0, logo.getY() - fruitLayer.getSizeY());
        }

        if (fruitA != null)
        {
            fruitA.setLocation(logo.getX() - fruitA.getSizeX(), logo.getY());
        }

        if (fruitB != null)
        {
            fruitB.setLocation(logo.getX() + logo.getSizeX(), logo.getY());
        }
    }

    public final void accept(int elapsed)
    {
        if (timeLeft > 0)
        {
            // The subtraction narrows back to short. The switch fires only once, because the
            // countdown stops when timeLeft is no longer positive.
            timeLeft -= elapsed;
            if (timeLeft <= 0) 
            {
                GameMIDlet.switchToScreen((byte)1, 39, 0);
            }
        }
    }

    public final void onKeyPressed(int index)
    {
        // Input is ignored until the countdown ends.
        if (timeLeft <= 0) 
        {
            GameMIDlet.runTask(20);
        }
    }

    public final void onKeyReleased(int item)
    {
    }

    public final void pointerPressed(int xPos, int yPos)
    {
    }

    public final void pointerReleased(int xPos, int yPos)
    {
        // A pointer release acts the same as a key press.
        onKeyPressed(0);
    }

    public final void pointerDragged(int xPos, int yPos)
    {
    }
}
