package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base widget with an optional viewport, neighbour links for focus navigation, a cached measured
 * size and selection listeners. Key and pointer input goes to the single keyListener or
 * pointerListener when one is set; otherwise it becomes a GameEvent sent to the listeners.
 */
public abstract class FormWidget extends Container implements SelectionListener, PointListener {

    /** Referência ao componente pai do componente. */
    protected WidgetGroup parent;

    /** Listener de eventos de controles. */
    protected SelectionListener keyListener;
    
    /** Listener de eventos de pointer. */
    protected PointListener pointerListener;

    /** Referências aos componentes vizinhos, usadas na navegação entre componentes. */
    private FormWidget previous, next, below, above;

    /** Indica se o componente está selecionado. */
    protected boolean selected;

    /** Indica se o componente está disponível para uso (foco e eventos). */
    protected boolean usable = true;

    /** Indica se o componente está ativo (ícones apagados, etc). */
    protected boolean active = true;

    /** Componente viewport. Se for null, a área de conteúdo será o próprio componente como um todo. */
    protected BoundedWidget viewport;
    
    /** Indica que o componente possui destaque visual. */
    protected boolean highlighted;

    /** Tamanho do Component.  */
    protected Point measuredSize;

    /**
     * The flag starts dirty, so the first getMeasuredSize call measures.
     */
    private boolean sizeDirty = true;
    
    /** Valor máximo aceito como tamanho pelo widget. */
    protected final Point maxSize = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );
    
    /** Vetor para registrar listeners de seleção. */
    protected Vector listeners;
    
    /** Prioridade do widget. */
    protected int priority = Integer.MIN_VALUE;
    
    /**
     * Construtor padrão.
     */
    public FormWidget( int capacity ) {
        this( capacity, new Point() );
    }


    /**
     * Construtor protegido.
     * @param capacity
     * @param measuredSize
     */
    protected FormWidget( int capacity, Point measuredSize ) {
        super( capacity );
        this.measuredSize = measuredSize;
    }


    /**
     * Libera referências a todos os widgets filhos e elimina configurações e listeners.
     */
    public void release() {
        // Clears the children and every link held by this widget. setParent(null) drops only this
        // widget's link; the parent's own list is not changed here.
        removeAll();
        setParent( null );
        setKeyListener( null );
        setPrevious( null );
        setNext( null );
        setAbove( null );
        setBelow( null );
        setPointerListener( null );
        
        if ( listeners != null ) {
            listeners.removeAllElements();
            listeners = null;
        }    
    }
    
    
    /**
     * Adiciona um listener de seleção na instância atual do Widget.
     * 
     * <p>Um objeto do tipo {@link GameEvent} é repassado ao listener quando este 
     * evento ocorre, sendo que seus campos {@link GameEvent#code} e {@link GameEvent#data} 
     * serão definidos de acordo com a ação ocorrida.</p>
     * 
     * @param listener um objeto do tipo {@link GameEventListener}
     */
    public void addListener( GameEventListener listener ) {
        // The Vector is created on first use. Adding the same listener twice makes it receive each
        // event twice.
        if ( listeners == null )
            listeners = new Vector();
        
        listeners.addElement( listener );
    }
    
    
    /**
     * Remove um dos listeners registrados, informado por parâmetro.
     * 
     * <p>Se o listener informado não for encontrado, nenhuma ação será executada.</p>
     * 
     * @param listener o listener que se deseja remover
     */
    public void removeListener( GameEventListener listener ) {
        // Only the first occurrence is removed.
        if ( listeners != null )
            listeners.removeElement( listener );
    }
    
    
    /**
     * Transmite o evento informado para os listeners deste Widget.
     * 
     * @param event uma instância de {@link GameEvent}
     */
    protected void dispatchEvent( GameEvent event ) {
        if ( listeners != null )  {
            final Enumeration e = listeners.elements();
            // Listeners are called in the order they were added, stopping at the first one that
            // consumes the event.
            while ( e.hasMoreElements() && !event.isConsumed() )
                ( ( GameEventListener ) e.nextElement() ).onSelect( event );
        }
    }

    
    /**
     * Marca o componente como {@link #selected} e lança evento de seleção caso haja listeners.
     * 
     * @param selected
     */
    public void setSelected( boolean selected ) {
        // The event is sent even when the value does not change.
        this.selected = selected;
        // código 0: selecionado; 1: não selecionado
        dispatchEvent( new GameEvent( this, selected ? 0 : 1 ) );
    }
    
    
    /**
     * Implementação para requisição de redesenho.
     */
    public void requestRedraw() {
        // Without a MenuScreen above it, the redraw request is dropped.
        final MenuScreen menuScreen = getScreen();
        if ( menuScreen != null )
            menuScreen.onWidgetChanged( this );
    }
    
        
    /**
     * Procura a {@link MenuScreen} mais alta na hierarquia de components.
     * 
     * @return a {@link MenuScreen} ou null, em caso do widget não possuir um menu acima de si.
     */
    public MenuScreen getScreen() {
        return ( parent == null ? null : parent.getScreen() );
    }
    
    
    /**
     * Avalia se o widget é ''interativo'', dada sua configuração atual de visibilidade e ativação.
     * 
     * @return <code>true</code> se <b>active</b> e <b>visible</b> são ambos verdadeiros, <code>false</code> em caso contrário.
     */
    public boolean isInteractive() {
        return ( active && isVisible() );
    }
    
    
    /**
     * Marca o componente como ativo.
     * 
     * @param active
     */
    public void setActive( boolean active ) {
        this.active = active;
        // As in requestRedraw, nothing is invalidated when no MenuScreen is found.
        final MenuScreen menuScreen = getScreen();
        if ( menuScreen != null )
            menuScreen.invalidate();
    }

    
    /**
     * Verifica se o componente está disponível para uso.
     * @return
     */
    public final boolean isUsable() {
        return usable;
    }


    /**
     * Marca o componente como disponível(true)/indisponível(false) para uso
     * @param usable
     */
    public void setUsable( boolean usable ) {
        this.usable = usable;
    }


    /**
     * Indica se o widget possui destaque visual.
     * @return
     */
    public boolean isHighlighted() {
        return highlighted;
    }


    /**
     * Marca o componente como possuindo destaque visual.
     * @param highlighted
     */
    public void setHighlighted( boolean highlighted ) {
        this.highlighted = highlighted;
    }


    /**
     * Repassa o evento para o listener ou lança evento para os listeners.
     * @param key
     */
    public void onKeyPressed( int key ) {
        // Event codes used here: 2 for key pressed and 3 for key released, both carrying the key
        // as an Integer; 4 for press, 6 for drag and 5 for release, each carrying a Point.
        if ( keyListener == null )
            dispatchEvent( new GameEvent( this, 2, new Integer( key ) ) );
        else
            keyListener.onKeyPressed( key );
    }
    
    
    /**
     * Repassa a mudança de item para o listener ou lança evento para os listeners.
     * @param key
     */
    public void onKeyReleased( int key ) {
        if ( keyListener == null )
            dispatchEvent( new GameEvent( this, 3, new Integer( key ) ) );
        else
            keyListener.onKeyReleased( key );
    }


    /**
     * @{inheritDoc}
     */
    public void pointerPressed( int x, int y ) {
        // A pointerListener gets coordinates relative to this widget's position, while dispatched
        // events carry the raw coordinates.
        if ( pointerListener == null )
            dispatchEvent( new GameEvent( this, 4, new Point( x, y ) ) );
        else
            pointerListener.pointerPressed( x - position.x, y - position.y );
    }


    /**
     * @{inheritDoc}
     */
    public void pointerDragged( int x, int y ) {
        if ( pointerListener == null )
            dispatchEvent( new GameEvent( this, 6, new Point( x, y ) ) );
        else
            pointerListener.pointerDragged( x - position.x, y - position.y );
    }


    /**
     * @{inheritDoc}
     */
    public void pointerReleased( int x, int y ) {
        if ( pointerListener == null )
            dispatchEvent( new GameEvent( this, 5, new Point( x, y ) ) );
        else
            pointerListener.pointerReleased( x - position.x, y - position.y );
    }
    

    /**
     * Obtém a referência do widget pai atribuído.
     * @return
     */
    public final WidgetGroup getParent() {
        return parent;
    }


    /**
     * Atribui um widget pai.
     * @param parent
     */
    public void setParent( WidgetGroup parent ) {
        this.parent = parent;
    }


    /**
     * Procura o primeiro ancestral preenchido na hierarquia.
     * @return o ancestral encontrado, ou null
     */
    protected WidgetGroup findAncestor() {
        // The search starts at the parent, not at this widget, and returns null when no ancestor
        // is filled.
        WidgetGroup aux = getParent();
        while ( aux != null ) {
            if ( aux.isFilled() )
                return aux;
            
            aux = aux.getParent();
        } 
        
        return null;
    }


    /**
     * Acumula no ponto informado a posição do componente e do componente pai, caso exista.
     * @param offset
     */
    public void addOffset( Point offset ) {
        // The offset is changed in place by this widget's position and every ancestor's. For
        // example, a widget at (5,5) in a parent at (10,0) adds (15,5).
        offset.translate( position );
        if ( parent != null )
            parent.addOffset( offset );
    }


    /**
     * Atribui uma referência de listener de ações do teclado.
     * @param keyListener
     */
    public void setKeyListener( SelectionListener keyListener ) {
        this.keyListener = keyListener;
    }
	
	
	/**
	 * Atribui uma referência de listener de eventos de pointer.
	 * @param pointerListener
	 */
	public void setPointerListener( PointListener pointerListener ) {
	    this.pointerListener = pointerListener;
	}


    /**
     * Obtém a referência do componente anterior.
     * @return
     */
    public FormWidget getPrevious() {
        return previous;
    }


    /**
     * Atribui o componente que fica à esquerda deste.
     * @param previous
     */
    public void setPrevious( FormWidget previous ) {
        this.previous = previous;
    }


    /**
     * Indica o componente seguinte.
     * @return
     */
    public FormWidget getNext() {
        return next;
    }


    /**
     * Atribui o componente que fica à direita deste.
     * @param next
     */
    public void setNext( FormWidget next ) {
        this.next = next;
    }


    /**
     * Obtem o componente acima deste.
     * @return
     */
    public FormWidget getAbove() {
        return above;
    }


    /**
     * Atribui um componente acima deste.
     * @param above
     */
    public void setAbove( FormWidget above ) {
        this.above = above;
    }


    /**
     * Retorna o componente abaixo deste.
     * @return
     */
    public FormWidget getBelow() {
        return below;
    }


    /**
     * Atribui o componente abaixo deste.
     * @param below
     */
    public void setBelow( FormWidget below ) {
        this.below = below;
    }


    /**
     * Consulta a largura da área visível do conteúdo.
     * @return
     */
    public int getContentWidth() {
        // The result is negative when the viewport totals exceed the widget's size.
        return ( ( viewport == null ) ? getWidth() : ( getWidth() - viewport.getTotalWidth() ) );
    }


    /**
     * Consulta a altura da área visível do conteúdo.
     * @return
     */
    public int getContentHeight() {
        return ( ( viewport == null ) ? getHeight() : ( getHeight() - viewport.getTotalHeight() ) );
    }
    
	
	/*+-----------------------------------------------------------------------+
	  |                  MÉTODOS DE CÁLCULO DE DIMENSÕES                      |
	  +-----------------------------------------------------------------------+ */	

    /**
     * Consulta o tamanho do Component.
     * @return
     */
    public Point getMeasuredSize() {
        // The size is measured without a limit through measure(null) and cached until
        // invalidateSize(true) marks it dirty again.
        if ( sizeDirty || measuredSize == null ) {
            setMeasuredSize( getPreferredSize() );
            sizeDirty = false;
        }

        return measuredSize;
    }
    
    
    /**
     * Calcula o tamanho do componente de acordo com o tamanho máximo disponível.
     * 
     * <p>Chama o template method {@link #measure(Point)} para calcular o tamanho base.</p>
     * 
     * <p><b>Não sobrescreva este método diretamente, use o template method 
     * {@link #measure(Point)} para alterar o valor retornado.</b></p>
     * 
     * @see {@link #measure(Point)}
     */
    public final Point getSizeWithin( Point availableSpace ) {
        // The cache is used when no limit is given or the cached size isAt the space. Otherwise
        // the widget is measured against the limit, and that result is not cached.
        return ( ( availableSpace == null || ( measuredSize != null && measuredSize.isAt( availableSpace ) ) ) ? getMeasuredSize() : measure( availableSpace ) );
    }


    /**
     * Consulta a largura em pixels do Component.
     * @return
     */
    public final int getMeasuredWidth() {
        // getMeasuredSize refreshes measuredSize, which is then read directly; size is used only
        // if it is still null.
        return ( getMeasuredSize() == null ? size.x : measuredSize.x );
    }


    /**
     * Consulta a altura em pixels do Component.
     * @return
     */
    public final int getMeasuredHeight() {
        return ( getMeasuredSize() == null ? size.y : measuredSize.y );
    }


    /**
     * Altera o valor de tamanho mantido pelo Component sem forçar a sizeDirty.
     * @param measuredSize
     */
    public void setMeasuredSize( Point measuredSize ) {
        // This does not clear the dirty flag; only getMeasuredSize clears it.
        this.measuredSize = measuredSize;
    }


    /**
     * Obtém um tamanho sugerido para o componente.
     * @return
     */
    public final Point getPreferredSize() {
        return measure( null );
    }

    public final int getPreferredWidth() { return getPreferredSize().x; }
    public final int getPreferredHeight() { return getPreferredSize().y; }
    

    /**
     * Obtém um tamanho sugerido para o componente.
     */
    public Point measure( Point maxSize ) {
        return new Point( size );
    }
    
        
    /**
     * Marca o tamanho como inválido, propagando a marcação aos ancestrais.
     * @param sizeDirty
     */
    protected void invalidateSize( boolean sizeDirty ) {
        // Only a change to dirty is passed up the parent chain. A widget that is already dirty
        // stops the walk, and clearing the flag never propagates.
        if ( sizeDirty != this.sizeDirty ) {
            this.sizeDirty = sizeDirty;
            if ( sizeDirty && getParent() != null )
                getParent().invalidateSize( sizeDirty );
        }
    }
    
        
    /**
     * Consulta o tamanho máximo aceito pelo widget.
     * @return
     */    
    public final int getMaxWidth() {
        return maxSize.x;
    }
    
    
    /**
     * Consulta o tamanho máximo aceito pelo widget.
     * @return
     */
    public final int getMaxHeight() {
        return maxSize.y;
    }
    
    
    /**
     * Atribui o tamanho máximo aceito pelo widget.
     * @param max
     */    
    public final void setMaxSize( Point max ) {
        setMaxWidth( max.x );
        setMaxHeight( max.y );
    }
    
    
    /**
     * Atribui a largura máxima aceita pelo widget.
     * @param maxWidth
     */
    public final void setMaxWidth( int maxWidth ) {
        // A value of 0 or less means unbounded and is stored as Integer.MAX_VALUE.
        if ( maxWidth <= 0 )
            this.maxSize.x = Integer.MAX_VALUE;
        else
            this.maxSize.x = maxWidth;
    }
    
    
    /**
     * Atribui a altura máxima aceita pelo widget.
     * @param maxHeight
     */
    public final void setMaxHeight( int maxHeight ) {
        if ( maxHeight <= 0 )
            this.maxSize.y = Integer.MAX_VALUE;
        else
            this.maxSize.y = maxHeight;
    }


    /**
     * Atribui a largura/altura disponíveis ao Component e alinha o viewport, se este não for null.
     * @param width
     * @param height
     */
    public void setSize( int width, int height ) {
        super.setSize( width, height );
        
        // The viewport takes the whole size; the content area is this size minus the viewport
        // totals.
        if ( viewport != null )
            viewport.setSize( size );
    }


    /**
     * @{inheritDoc}
     */
    public void paint( Graphics g ) {
        // The clip is pushed twice: the outer push covers the whole widget and the inner one is
        // narrowed to the content area. The scratchPoint translations are undone in reverse order,
        // so the shared origin is unchanged after paint.
        if ( viewport == null ) 
            super.paint( g );
        else if ( visible ) {
            pushClip( g );

            // aplica a translação da posição do componente
            scratchPoint.translate( position );

            // desenha o viewport
            viewport.paint( g );
            
            final Point innerOrigin = viewport.getContentOrigin();
            scratchPoint.translate( innerOrigin );
            
            pushClip( g );
            
            // atualiza a intersecção do clipping rectangle atual com o da área de conteúdo
            final Rect clip = clipStack[ clipDepth ];
            // The content area starts at the viewport's content origin and is the size minus the
            // viewport totals. When the clip is empty, the content is skipped, but both pops still
            // run to balance the pushes.
            clip.clipTo( scratchPoint.x, scratchPoint.y, size.x - viewport.getTotalWidth(), size.y - viewport.getTotalHeight() );

            // somente desenha se houver alguma área para o conteúdo...
            if ( clip.width > 0 && clip.height > 0 ) {
                g.setClip( clip.x, clip.y, clip.width, clip.height );

                paintContent( g );
            }

            scratchPoint.subtract( innerOrigin );
            
            popClip( g );

            scratchPoint.subtract( position );
            
            // remove a influência do Component atual no clipping rectangle
            popClip( g );
        }
    }


    /**
     * Atribui um viewport a este componente. Isto informará ao widget para,
     * no método {@link #paint(Graphics)}, desenhar o viewport primeiro, em
     * seguida transladar o ponto de origem da renderização para a posição
     * de conteúdo do mesmo e desenhar o conteúdo.
     * 
     * @param viewport o 'viewport' que deve ser definido para este container
     */
    public final void setViewport( BoundedWidget viewport ) {
        setViewport( viewport, true );
    }

    
    /**
     * Atribui um viewport a este componente, alinhando-o a ele.
     * @param viewport
     * @param invalidateSize
     */
    public void setViewport( BoundedWidget viewport, boolean invalidateSize ) {
        // Invalidation happens only when the viewport object changes. Passing the same viewport
        // again only realigns it.
        final BoundedWidget oldViewport = this.viewport;
        this.viewport = viewport;

        if ( viewport != null ) {
            viewport.alignTo( this, invalidateSize );
        }
        
        if ( viewport != oldViewport )
            invalidateSize( true );
    }
    
    
    /**
     * Retorna o objeto de viewport definido para este widget.
     * 
     * @return o objeto de viewport definido para este widget, ou <code>null</code> casonão haja viewports definidos.
     */
    public final BoundedWidget getViewport() {
        return viewport;
    }
    
    
    /**
     * Consulta a prioridade do widget.
     * @return
     */    
    public int getPriority() {
        return priority;
    }


    /**
     * Atribui uma prioridade ao widget.
     * @param priority
     */    
    public void setPriority( int priority ) {
        this.priority = priority;
    }

}
