package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* Label cujo texto pode rolar horizontalmente (letreiro ou vaivém).
*/
public class ScrollingLabel extends TextLabel implements IntListener
{
    protected final Accumulator speedCurve = new Accumulator( 30 );

	/**
	 * Pause at each end of the back-and-forth mode, in the same units as the delta passed to
	 * accept.
	 */
	protected int pauseTime = 800;
    
    protected int pauseTimer;

	/**
	 * Pause phases are named after the direction that follows: scrolling left ends in
	 * PHASE_PAUSING_RIGHT.
	 */
	private static final byte PHASE_SCROLLING_LEFT		= 0;
	private static final byte PHASE_SCROLLING_RIGHT		= 1;
	private static final byte PHASE_PAUSING_LEFT		= 2;
	private static final byte PHASE_PAUSING_RIGHT		= 3;
	
	/** tipo de movimento do texto: 0 = nenhum, 1 = letreiro para a esquerda, 2 = letreiro para a direita, 4 = vaivém */
	protected byte scrollMode = 1;
	
	/** quando rolar: 0 = sempre, 1 = nunca, 2 = se o texto for mais largo que o componente,
	 * 3 = se o texto for mais estreito que o componente
	 */
	protected byte scrollCondition = 0;
	
	/** indica se o texto está rolando */
	protected boolean scrolling;
	
    /**
     * Offset horizontal onde o texto comeca a ser desenhado.
     */
	protected short offsetX;
	
    /** posição mínima em X no modo vaivém */
    protected short minOffset;
    
    /** deslocamento máximo (X) no modo vaivém */
	protected short maxOffset;
	
	/** largura do texto em pixels */
    protected short textWidth;
	
    /** fase atual do movimento do texto (para o modo vaivém) */
	protected byte phase;

	
	public ScrollingLabel( int fontIndex, int textId )
	{
		this( fontIndex, MidletBase.getString( textId ) );
	}
	
	
	public ScrollingLabel( int fontIndex, String text )
	{
		this( MidletBase.getFont( fontIndex ), text );
	}
	
	
	public ScrollingLabel( BitmapFont font, String text )
	{
		super( font, text );
	}
	
	
	public void setScrollMode( byte mode )
	{
		switch( mode )
		{
			case 0:
			case 1:
			case 2:
			break;
			
			// vaivém
			case 4:
				phase = PHASE_SCROLLING_LEFT;
				
				// Wider text travels between size.x - textWidth and 0: a 100-pixel label with
				// 160-pixel text uses -60 to 0. Narrower text uses 0 to size.x - textWidth:
				// 60-pixel text uses 0 to 40.
				if( textWidth > size.x )
				{
					minOffset = ( short )( size.x - textWidth );
					maxOffset = 0;
				}
				else
				{
					minOffset = 0;
					maxOffset = ( short )( size.x - textWidth );
				}
                
			break;
			
			default:
				// Unknown modes are ignored and the current mode is kept.
				return;
		}
		
		this.scrollMode = mode;
	}
	
	
	/**
	 * The condition is evaluated once here, so it must be rerun whenever width or text changes, as
	 * setSize and setTextWithLayout do.
	 */
	public void setScrollCondition( byte scrollCondition )
	{
		switch( scrollCondition )
		{
			case 0:
					scrolling = true;
				break;

			case 1:
					scrolling = false;
			break;
			
			case 2:
				scrolling = textWidth > getSizeX();
			break;
			
			case 3:
				scrolling = textWidth < getSizeX();
			break;
			
			default:
				return;
		}
		
		this.scrollCondition = scrollCondition;
	}
	
	
	public final byte getScrollCondition()
	{
		return scrollCondition;
	}
	
	
	public byte getScrollMode()
	{
		return scrollMode;
	}
	
	
	/**
	 * Atualiza a posição do texto de acordo com o modo de rolagem.
	 */
	public void accept( int delta )
	{
		if( scrolling )
		{
            switch( scrollMode )
            {
                case 1:
                    offsetX -= speedCurve.advance( delta );
                    
                    // Once the text is fully off one edge it restarts at the opposite edge.
                    if( offsetX < -textWidth )
                        offsetX = ( short )( size.x );
                break;

                case 2:
                    offsetX += speedCurve.advance( delta );
                    
                    if( offsetX >= size.x )
                        offsetX = ( short )( -textWidth );
                break;

                case 4:
                    switch( phase )
                    {
                        case PHASE_SCROLLING_LEFT:
                            offsetX -= speedCurve.advance( delta );
                            if( offsetX <= minOffset )
                            {
                                offsetX = minOffset;
                                pauseTimer = pauseTime;
                                phase = PHASE_PAUSING_RIGHT;
                            }
                        break;
                        
                        case PHASE_SCROLLING_RIGHT:
                            offsetX += speedCurve.advance( delta );
                            if( offsetX >= maxOffset )
                            {
                                offsetX = maxOffset;
                                pauseTimer = pauseTime;
                                phase = PHASE_PAUSING_LEFT;
                            }
                        break;
                        
                        case PHASE_PAUSING_LEFT:
                            pauseTimer -= delta;
                            if( pauseTimer <= 0 )
                                phase = PHASE_SCROLLING_LEFT;
                        break;
                        
                        case PHASE_PAUSING_RIGHT:
                            pauseTimer -= delta;
                            if( pauseTimer <= 0 )
                                phase = PHASE_SCROLLING_RIGHT;
                        break;
                    }
                break;
            }
		}
	}

	
	/**
	 * Substitui-se o texto antigo pelo novo texto. Adicionalmente, o layout é modificado com o texto e a fonte
	 * definidos.
	 */
	public void setTextWithLayout( String text, boolean changeSize )
	{
		super.setTextWithLayout( text, changeSize );
		
		if( changeSize )
			setSize( size.x, font.getHeight() );
			
		// Measured after the super call so the new text is used; mode and condition are then
		// recomputed because both depend on this width.
		textWidth = ( short )( font.measureWidth( this.text ) );
		
		setScrollMode( scrollMode );
		setScrollCondition( scrollCondition );
	}

	
	protected void paintContent( Graphics g )
	{
		drawChars( g, text, scratchPoint.x + offsetX, scratchPoint.y );
	}

	
	public void setSize( int width, int height )
	{
		super.setSize( width, height );
		
		setScrollMode( scrollMode );
		setScrollCondition( scrollCondition );
	}
	
	
	public void setOffsetX( int newX )
	{
		offsetX = ( short )newX;
	}
	
}
