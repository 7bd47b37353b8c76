/*
 * Background that paints its content clipped to the top clip shrunk by 2 pixels per side.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ClippedPanel extends Background
{

	private final OnlinePanel owner;
    

	ClippedPanel( OnlinePanel panel, int color )
	{
		super( color );
		owner = panel;
	}


	protected final void paintContent( Graphics g )
	{
		final Rect clip = getTopClip();
		
		// Example: a 0,0,100,40 clip becomes 2,2,96,36.
		clip.x += 2;
		clip.y += 2;
		clip.width -= 4;
		clip.height -= 4;
		
		g.setClip( clip.x, clip.y, clip.width, clip.height );
		
		super.paintContent( g );
	}

}
