package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-capacity array; slots 0 to count-1 hold the components in paint order.
 */
public class ComponentContainer extends Widget
{
	
	/** componentes do container deste widget */
	protected final Widget[] components;
	
	/** quantidade de itens no container */
	protected short count;
	
	
	public ComponentContainer( int slots )
	{
		components = new Widget[ slots ];
	}
	
	
	/**
	 * Adiciona um componente ao container.
	 * 
	 * @param widget 
	 * @return índice onde o componente foi incluso; -1, caso tenha alcançado a
	 * quantidade máxima de componentes
	 */
    public short addComponent( Widget widget )
	{
		if( count < components.length )
        {
			components[ count ] = widget;
            return count++;
        }

		return -1;
	}
	
	
	/**
     * Adiciona um componente ao container, possivelmente não no último índice do array.
     * 
	 * @param widget
	 * @param index índice onde deve-se tentar inserir o componente. Se for >= <size atual>,
	 * o componente será adicionado ao final do array. 
	 * @return índice real do componente, ou -1, caso n ão tenha conseguido incluí-lo.
	 */
	public final short insertComponent( Widget widget, int index )
	{
        short ret = addComponent( widget );
		// If the add failed, ret is -1, so index becomes -1 and nothing moves. An index at or past
		// the end leaves the widget last. Example: count 3, index 1 adds at 3, then moves it to 1.
		index = ( short )Math.min( ret, index );
		if( index >= 0 && index != ret )
			moveComponent( ret, index );
		
        return ( short )index;
	}
	
	
	/**
     * Remove o componente do container.
     * 
	 * @param widget 
	 * @return null, caso o componente não esteja no container
	 */
	public Widget removeComponent( Widget widget )
	{
		for( short i = 0; i < count; ++i )
		{
			if( components[ i ] == widget )
                return removeComponentAt( i );
		}
		
		return null;
	}
	
	
	/**
	 * Remove o componente em um determinado índice.
	 *
	 * @param index índice do componente a ser removido.
	 * @return Widget removido. null, caso não tenha sido encontrado componente
	 * no índice índice.
	 */
	public Widget removeComponentAt( int index )
	{
		final Widget ret = components[ index ];
        
        if( ret != null )
        {
			// Every later slot shifts down by one and the last slot is cleared. A null slot
			// returns null and count is unchanged.
			final int last = components.length -1;
            
            for( int i = index; i < last; ++i )
            {
                components[ i ] = components[ i + 1 ];
            }
            
            --count;
            components[ last ] = null;
        }
		
		return ret;
	}
	
	
	public void removeAll()
	{
        while( size() > 0 )
		{
			removeComponentAt( 0 );
		}
	}
	
	
	/**
	 * Substitui o componente de um índice específico pelo parâmetro.
	 * 
	 * @param newComp componente a ser adicionado
	 * @param index índice no qual o componente será incluído
	 */
	public final void replaceComponent( Widget newComp, int index )
	{
        // Removing first frees a slot, so the insert succeeds even when the container is full.
        removeComponentAt( index );
		
		MidletBase.gcIfNeeded();
		
		insertComponent( newComp, index );
    }
    
	
	/**
	 * Tenta mover este componente para outra posição dentro do Container. Apenas os elementos
	 * entre from e to são afetados.<br>
	 *
	 * @param from índice do elemento a ser movido
	 * @param to nova posição do elemento dentro do Container
	 * @return sempre true.
	 */
	public boolean moveComponent( int from, int to )
	{
		// Only slots between from and to shift; moving 3 to 1 turns [a,b,c,d] into [a,d,b,c].
		final Widget temp = components[ from ];
		
		if( from < to )
		{
			for( int i = from; i < to; ++i )
				components[ i ] = components[ i + 1 ];
		}
		else
		{
			for( int i = from; i > to; --i )
				components[ i ] = components[ i - 1 ];
		}
		
		components[ to ] = temp;
		
		return true;
	}
    
	
	/**
     * Recupera um componente por indice.
     * 
	 * @param index índice do componente desejado.
	 * @return Widget correspondente a index.
	 */
	public Widget getComponent( int index )
	{
		return components[ index ];
	}
	
	
	protected void paintContent( Graphics g )
	{
        for( int i = 0; i < count; ++i )
			components[ i ].paint( g );
	}
	
	
	/**
	 * Retorna a quantidade máxima de elementos na lista. Efetivamente, o tamanho 
	 * do array de componentes. 
	 * @return tamanho do array de componentes
	 */
	public int capacity()
	{
        return components.length;
	}
	

	public short size()
	{
		return count;
	}
	
	
	public boolean setOrientation( int newOrientation )
	{
		super.setOrientation( newOrientation );
		
        // bit 2: espelha horizontalmente a posição e a orientação de cada componente
        if( ( newOrientation & 2 ) != 0 )
        {
			for( int i = 0; i < count; ++i )
            {
				final Widget c = components[ i ];

				final int x = c.getAbsoluteX();
				
				c.setOrientation( newOrientation );
				c.setRelativePosition( size.x - x, c.getAbsoluteY() );
            }
        }
		
		// bit 1: espelha verticalmente
		if( ( newOrientation & 1 ) != 0 )
        {
			for( int i = 0; i < count; ++i )
            {
				final Widget c = components[ i ];

				final int y = c.getAbsoluteY();
				
				c.setOrientation( newOrientation );
				c.setRelativePosition( c.getAbsoluteX(), size.y - y );
            }
        }
		
		return true;
	}
	

	public boolean rotate( int newOrientation )
	{
		super.rotate( newOrientation );
		
		switch( newOrientation )
		{
			case 4:
				for( int i = 0; i < count; ++i )
				{
					final Widget c = components[ i ];
					
					final Point p = new Point( c.getPosition() );
					
					c.rotate( newOrientation );
					// Equals (size.x - p.y, p.x); size 100x60 moves a child at (10,20) to (80,10).
					c.setRelativePosition( size.y - p.y + ( size.x - size.y ), p.x );
				}
				break;
				
			case 16:
				for( int i = 0; i < count; ++i )
				{
					final Widget c = components[ i ];
					
					final Point p = new Point( c.getPosition() );
					
					c.rotate( newOrientation );
					// Equals (p.y, size.y - p.x); size 100x60 moves a child at (10,20) to (20,50).
					c.setRelativePosition( p.y, size.x - p.x + ( size.y - size.x ) );
				}
				break;
					
			case 8:
				for( int i = 0; i < count; ++i )
				{
					final Widget c = components[ i ];
					
					final int x = c.getAbsoluteX();
					final int y = c.getAbsoluteY();
					
					c.rotate( newOrientation );
					// A half turn mirrors both axes; size 100x60 moves (10,20) to (90,40).
					c.setRelativePosition( size.x - x, size.y - y );
				}
				break;
        }
			
		return true;
	}
	
}
