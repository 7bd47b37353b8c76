/*
 * Positions a WidgetGroup's children one after another, starting a new row (orientation 0) or a
 * new column (any other orientation) when the next child would pass the available room. arrange
 * sizes and places each child, then stores the extent it used as the group's max size.
 * layoutComponent walks the children the same way to compute that extent, without touching them.
 * Both read the public spacing and margin points and the orientation and align bytes, so changes
 * take effect at the next call. In column mode, either walk can restart from the first child, at
 * most once for the header and once for the footer.
 */
package unnamed;

/**
 * Layout que dispõe os componentes em sequência, quebrando linhas ou colunas quando necessário.
 */
public class FlowLayout extends AbstractLayout {
    
    /**
     * 0 lays children out in rows, growing along x; any other value lays them in columns, growing
     * along y.
     */
    private byte orientation;
    
    /**
     * arrange keeps only the bits that act across the flow direction. With the default 4, row mode
     * gets 4 & 0x32 = 0, which places children at the row's y. Column mode gets 4 & 0xd = 4, which
     * no case matches, so children stay at the column's x.
     */
    private byte align = 4;
    
    /**
     * Gap added after each child in the flow direction (x for rows, y for columns) and between
     * rows or columns.
     */
    public final Point spacing = new Point();
    
    /**
     * Offset of the first child from the content origin; it is also subtracted once from the
     * content size to get the room for the flow.
     */
    public final Point margin = new Point();


    /**
     * Cria um FlowLayout com orientação horizontal.
     */
    public FlowLayout() {
        this( ( byte ) 0 );
    }


    /**
     * Cria um FlowLayout especificando o tipo de orientação.
     */
    public FlowLayout( byte orientation ) {
        this.orientation = orientation;
    }


    /**
     * Cria um FlowLayout especificando o tipo de orientação e o tipo de alinhamento.
     * @param orientation
     */
    public FlowLayout( byte orientation, int align ) {
        this( orientation );
        // Only the low 8 bits of align are kept; both masks used in arrange, 0x32 and 0xd, fit in
        // that range.
        this.align = ( byte ) align;
    }


    /**
     * @{inheritDoc}
     */
    public void arrange( WidgetGroup widget ) {
        int totalWidth = 0;
        int totalHeight = 0;
        int columnWidth = 0;
        int rowHeight = 0;
        int x = margin.x;
        int y = margin.y;
        int rowStart = 0;
        
        // The room is the content size minus the leading margin. For example, a content width of
        // 100 with margin.x 5 gives maxWidth 95, and every child is clamped to that.
        int maxWidth = widget.getContentWidth() - margin.x;
        int maxHeight = widget.getContentHeight() - margin.y;
        
        // When the group fills a direction, wrapping in that direction is off; in column mode the
        // header or footer restarts below can shrink the room instead.
        final boolean filledWidth = widget.isFillWidth();
        final boolean filledHeight = widget.isFillHeight();
        
        // Each flag lets its restart happen at most once, which keeps the i = -1 resets from
        // repeating endlessly.
        boolean offsetHeader = false;
        boolean offsetFooter = false;

        // considera apenas os bits de alinhamento perpendiculares à orientação
        final int align = ( orientation == 0 ? ( this.align & 0x32 ) : ( this.align & 0xd ) );

        final short n = widget.getChildCount();
        for ( int i = 0; i < n; ++i ) {
            final FormWidget component = widget.getChild( i );

            // The child is measured within the current room and the result copied into a new
            // Point. The clamp on the next line then changes only this copy, not the object
            // getSizeWithin returned, which can be the child's cached measured size.
            final Point size = new Point( component.getSizeWithin( new Point( maxWidth, maxHeight ) ) );
            size.setLocation( ( size.x > maxWidth ? maxWidth : size.x ), ( size.y > maxHeight ? maxHeight : size.y ) );
            // The clamped size becomes the child's real size before placement, so the getWidth and
            // getHeight calls below read the new value.
            component.setSize( size.x, size.y );
            
            if ( orientation == 0 ) {
                // Example with maxWidth 95, spacing.x 4 and widths 40, 40, 30 starting from x 5.
                // The first two land at 5 and 49, leaving x at 93. Then 93 + 30 > 95, so the third
                // starts a new row at margin.x and x becomes 5 + 30 + 4 = 39.
                if ( !filledWidth && x + size.x > maxWidth ) {
                    x = margin.x + size.x + spacing.x;
    
                    // The first child can fail the test too (a child clamped to 95 at x 5 gives
                    // 100 > 95). The i > 0 check keeps an empty row from being closed and y from
                    // moving.
                    if ( i > 0 ) {
                        // The finished row is aligned here, before y and rowHeight advance,
                        // because alignRow needs that row's own top and height.
                        alignRow( widget, rowStart, i, y, rowHeight, align );
                        rowStart = i;
                        y += rowHeight + spacing.y;
                        rowHeight = 0;
                    }
                    
                    // Case 2 centres the child vertically in the whole room and case 32 puts it
                    // against the room's bottom. When there turns out to be more than one row,
                    // alignRow later replaces that y with one inside the child's own row.
                    switch ( align ) {
                        case 2:
                            component.setLocation( margin.x, ( maxHeight - component.getHeight() ) >> 1 );
                        break;
                        
                        case 32:
                            component.setLocation( margin.x, ( maxHeight - component.getHeight() ) );
                        break;
                        
                        default:
                            component.setLocation( margin.x, y );
                        break;
                    }
                    
                } else {
                    switch ( align ) {
                        case 2:
                            component.setLocation( x, ( maxHeight - component.getHeight() ) >> 1 );
                        break;
                        
                        case 32:
                            component.setLocation( x, ( maxHeight - component.getHeight() ) );
                        break;
                        
                        default:
                            component.setLocation( x, y );
                        break;
                    }
                    
                    // x ends past the child and its trailing gap, so totalWidth includes one
                    // spacing.x after the widest row.
                    x += size.x + spacing.x;
                }
    
                // rowHeight is the tallest child so far in the current row; it decides where the
                // next row starts.
                if ( size.y > rowHeight )
                    rowHeight = size.y;
    
                if ( x > totalWidth )
                    totalWidth = x;
    
                // totalHeight is the running maximum of the current row's bottom plus one
                // spacing.y.
                final int bottom = y + rowHeight + spacing.y;
                
                if ( bottom > totalHeight )
                    totalHeight = bottom;
                
            } else {
                // Column mode applies the same wrap test on the y axis, skipped when the group
                // fills its height.
                if ( !filledHeight && y + size.y > maxHeight ) {
                    y = margin.y + size.y + spacing.y;
    
                    if ( i > 0 ) {
                        // The next column starts past the widest child of the previous column plus
                        // spacing.x.
                        x += columnWidth + spacing.x;
                        columnWidth = 0;
                    }
                
                    // Case 1 centres the child across the whole room and case 8 puts it against
                    // the room's right edge; other values use the column's x.
                    switch ( align ) {
                        case 1:
                            component.setLocation( ( maxWidth - component.getWidth() ) >> 1, margin.y );
                        break;
                        
                        case 8:
                            component.setLocation( ( maxWidth - component.getWidth() ), margin.y );
                        break;
                        
                        default:
                            component.setLocation( x, margin.y );
                        break;
                    }
    
                } else {
                    switch ( align ) {
                        case 1:
                            component.setLocation( ( maxWidth - component.getWidth() ) >> 1, y );
                        break;
                        
                        case 8:
                            component.setLocation( ( maxWidth - component.getWidth() ), y );
                        break;
                        
                        default:
                            component.setLocation( x, y );
                        break;
                    }
    
                    // y moves past the child and its gap, so the next child in the column follows
                    // directly below.
                    y += size.y + spacing.y;
    
                    // atualiza a largura total se necessário
                    if ( size.x > totalWidth )
                        totalWidth = size.x;    
                }
                
                // If a child's bottom passes the group's height while the group fills its height,
                // the footer's width is taken off the room. The walk then restarts from child 0,
                // because every earlier placement used the wider room.
                if ( filledHeight && !offsetFooter && y + component.getHeight() > widget.getHeight() ) {
                    offsetFooter = true;
                    maxWidth -= widget.getFooter().getWidth();
    
                    // reinicia a disposição dos componentes levando em conta a largura do componente do rodapé
                    i = -1;
                    totalWidth = 0;
                    totalHeight = 0;
                    rowHeight = 0;
                    columnWidth = 0;
                    x = margin.x;
                    y = margin.y;
                } else if ( filledWidth && !offsetHeader && x + component.getWidth() > widget.getWidth() ) {
                    offsetHeader = true;           
                    maxHeight -= widget.getHeader().getHeight();
    
                    // reinicia a disposição dos componentes levando em conta a altura do componente do cabeçalho
                    i = -1;
                    totalWidth = 0;
                    totalHeight = 0;
                    rowHeight = 0;
                    columnWidth = 0;
                    x = margin.x;
                    y = margin.y;
                } else {
                    // Only when no restart happened does the child count toward columnWidth and
                    // the totals.
                    if ( size.x > columnWidth )
                        columnWidth = size.x;
                    
                    if ( y > totalHeight )
                        totalHeight = y;
    
                    // right includes a trailing spacing.x, matching how totalWidth is measured in
                    // row mode.
                    final int right = x + columnWidth + spacing.x;
    
                    if ( right > totalWidth )
                        totalWidth = right;
                }
            }
        }
        
        // with several rows, each row is aligned inside its own height
        if ( rowStart > 0 )
            alignRow( widget, rowStart, n, y, rowHeight, align );
                
        // setMaxWidth and setMaxHeight turn a value of 0 or less into Integer.MAX_VALUE, so a
        // group with no children ends up with no size limit.
        widget.setMaxSize( new Point( totalWidth, totalHeight ) );
    }


    /**
     * Aligns the components from index from up to to, one row that starts at y, inside the row's height.
     */
    private final void alignRow( WidgetGroup widget, int from, int to, int y, int rowHeight, int align ) {
        // Only cases 2 and 32 move a child, keeping its x. For example, with y 10, rowHeight 30
        // and a child 20 high, case 2 moves it to 10 + (10 >> 1) = 15 and case 32 to 10 + 30 - 20
        // = 20.
        for ( int i = from; i < to; ++i ) {
            final FormWidget component = widget.getChild( i );
            switch ( align ) {
                case 2:
                    component.setLocation( component.getX(), y + ( ( rowHeight - component.getHeight() ) >> 1 ) );
                break;
                
                case 32:
                    component.setLocation( component.getX(), y + rowHeight - component.getHeight() );
                break;
            }
        }
    }


    /**
     * @{inheritDoc}
     */
    public Point layoutComponent( WidgetGroup widget, Point available ) {
        // Follows arrange's walk step for step but only measures: children are neither clamped,
        // resized nor moved, and the extent is returned instead of stored.
        int totalWidth = 0;
        int totalHeight = 0;
        int columnWidth = 0;
        int rowHeight = 0;
        int x = margin.x;
        int y = margin.y;
        
        final boolean filledWidth = widget.isFillWidth();
        final boolean filledHeight = widget.isFillHeight();
        
        boolean offsetHeader = false;
        boolean offsetFooter = false;

        // A null room means no limit, so for ordinary sizes rows and columns do not wrap.
        if ( available == null )
            available = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );

        final short n = widget.getChildCount();
        for ( int i = 0; i < n; ++i ) {
            final FormWidget component = widget.getChild( i );

            // The size is used as returned, without the clamp arrange applies, so an oversized
            // child can make the result larger than the room.
            final Point size = component.getSizeWithin( available );

            if ( orientation == 0 ) {
                if ( x + size.x > available.x ) {
                    x = margin.x + size.x + spacing.x;
    
                    if ( i > 0 ) {
                        y += rowHeight + spacing.y;
                        rowHeight = 0;
                    }
                    
                } else {
                    x += size.x + spacing.x;
                }
    
                if ( size.y > rowHeight )
                    rowHeight = size.y;
    
                if ( x > totalWidth )
                    totalWidth = x;
    
                final int bottom = y + rowHeight + spacing.y;
                
                if ( bottom > totalHeight )
                    totalHeight = bottom;
                
            } else {
                if ( y + size.y > available.y ) {
                    y = margin.y + size.y + spacing.y;
    
                    if ( i > 0 ) {
                        x += columnWidth + spacing.x;
                        columnWidth = 0;
                    }
                
                } else {
                    y += size.y + spacing.y;
    
                    // atualiza a largura total se necessário
                    if ( size.x > totalWidth )
                        totalWidth = size.x;    
                }
                
                // Here the header check comes before the footer check. Both reductions are applied
                // to the available Point itself, so a caller that passed its own Point sees it
                // shrunk after the call.
                if ( filledWidth && !offsetHeader && x + component.getWidth() > widget.getWidth() ) {
                    offsetHeader = true;
                    available.y -= widget.getHeader().getHeight();
    
                    // reinicia a disposição dos componentes levando em conta a altura do componente do cabeçalho
                    i = -1;
                    totalWidth = 0;
                    totalHeight = 0;
                    rowHeight = 0;
                    columnWidth = 0;
                    x = margin.x;
                    y = margin.y;
                } else if ( filledHeight && !offsetFooter && y + component.getHeight() > widget.getHeight() ) {
                    offsetFooter = true;           
                    available.x -= widget.getFooter().getWidth();
    
                    // reinicia a disposição dos componentes levando em conta a largura do componente do rodapé
                    i = -1;
                    totalWidth = 0;
                    totalHeight = 0;
                    rowHeight = 0;
                    columnWidth = 0;
                    x = margin.x;
                    y = margin.y;
                } else {
                    if ( size.x > columnWidth )
                        columnWidth = size.x;
                    
                    if ( y > totalHeight )
                        totalHeight = y;
    
                    final int right = x + columnWidth + spacing.x;
    
                    if ( right > totalWidth )
                        totalWidth = right;
                }
            }
        }
                
        // Each total includes one trailing spacing in its direction, as in arrange.
        return new Point( totalWidth, totalHeight );
    }
    
    
}
