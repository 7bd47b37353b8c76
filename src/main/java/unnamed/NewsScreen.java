/*
 * Shows a list of news feeds kept in SaveState, opens one feed's text, and posts a refresh request
 * to a server. The constructor loads the stored records and shows the menu. onSelect reacts to
 * keys and item events, moving between the menu and a single-feed view through showState, which
 * rebuilds the screen's children each time. Read flags set while viewing stay in memory until
 * fireAction saves the list on leaving. The static load and save methods read and write feed
 * sections of a data stream and share lastUpdate, loaded, feedTitle and featured with every
 * instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Controla a tela de notícias.
 */
public final class NewsScreen extends BaseScreen implements CommandListener {

    // data da última atualização da lista de feeds
    private static long lastUpdate;

    /**
     * Set only by load and setLoaded; this class reads it back only through isLoaded.
     */
    private static boolean loaded;
    
    /**
     * Read by load from the stream and sent back by save whenever it is not null.
     */
    private static String feedTitle;
    
    /**
     * When set, buildMenu puts this record first in the list with id 52, and showState shows it
     * for index 52.
     */
    private static SaveRecord featured;

    /**
     * Replaced from SaveState in the constructor and after a successful refresh; after a load
     * merge, new records come first.
     */
    private SaveRecord[] feeds = new SaveRecord[ 0 ];

    // grupo inicial, em qual indice estamos e botoes para sair da tela de app e voltar da mesma
    private final WidgetGroup menu;
    
    /**
     * Fixed items with ids 25 (posts the refresh request) and 26 (leaves the screen), created once
     * and re-added each time the menu state is shown.
     */
    private final MenuItem updateItem, backItem;
    
    /**
     * Index of the feed being viewed: a position in feeds, 52 for the featured record, or -1 from
     * changeState when none is viewed.
     */
    private byte selectedIndex = -1;
    
    /**
     * Holds STATE_MENU or STATE_VIEW_FEED; onSelect picks its key handling by this value.
     */
    private byte state;    
    
    private static final byte STATE_MENU = 0;

    private static final byte STATE_VIEW_FEED = 1;

    /**
     * Cria a tela de seleção de notícias.
     */
    public NewsScreen( int backAction ) {
        super( 25 );
        
        this.setActionCode( backAction );
        
        // Orientation 1 gives columns, and align 1 survives arrange's 0xd mask. Each child is
        // therefore centred across the width: a 60-wide child in a 100-wide room goes to x = (100
        // - 60) >> 1 = 20.
        FlowLayout layout = new FlowLayout( ( byte ) 1, 1 );
        layout.spacing.setLocation( 3, 4 );
        menu = new WidgetGroup( 22, layout );
        updateItem = ScreenManager.createListItem( 39, 25, this );
        backItem = ScreenManager.createListItem( 2, 26, this );

        // Stored records replace the empty array before the menu is built.
        final SaveState state = new SaveState();
        SaveState.loadFrom( state );
        feeds = SaveState.getItems( state );
        
        // No relayout yet, since the screen is still under construction.
        changeState( STATE_MENU, false );
    }
    
    
    /**
     * Reads storage afresh rather than any instance's list. It works without a NewsScreen, but it
     * does not see read marks that fireAction has not yet saved.
     */
    public static final boolean hasUnreadFeeds() {
        final SaveState state = new SaveState();
        SaveState.loadFrom( state );
        
        final int count = SaveState.getItems( state ).length;
        
        // Returns at the first record not marked read; with no records the result is false.
        for ( byte i = 0; i < count; ++i ) {
            if ( ! SaveState.getItems( state )[ i ].isRead() )
                return true;
        }
        
        return false;
    }
    

    /**
     * @{inheritDoc}
     */    
    public final void onSelect( GameEvent event ) {
        // The source's priority is matched below against the numbers this class passes to
        // createListItem.
        final int id = event.source.getPriority();
		
		switch ( event.code ) {
            case 2:          
                // Code 2 events carry the key as an Integer, the way FormWidget.onKeyPressed
                // builds them.
                final int sk = ( ( Integer ) event.data ).intValue();
    
                // In the menu only some keys leave the screen; in the feed view a larger set
                // returns to the menu.
                switch ( state ) {
                    case STATE_MENU:
                        // verifica se uma soft key foi pressionada
                        switch ( sk ) {
                            case 16711682:
                            case 16711683:
                            case 16711685:
                                fireAction();
                            break;
                        }
                    break;
                    
                    
                    case STATE_VIEW_FEED:
                        // verifica se uma soft key foi pressionada
                        switch ( sk ) {
                            case 8:
                            case 53:
                            case 16711681:
                            case 16711682:
                            case 16711683:
                            case 16711685:
                                try {
                                    // An exception while rebuilding the menu is dropped, leaving
                                    // the screen as it is.
                                    changeState( STATE_MENU, true );
                                } catch ( Exception e ) {
                                }
                            break;
                        }
                    break;
                }
            break;
			
            case 7:
                switch ( id ) {
                    // This id and the back item's 26 both leave through fireAction, which saves
                    // the list first.
                    case -123:
                    case 26:
                        fireAction();
                    break;
                    
                    case 25:
                        // Posts a body holding only ScreenManager's request header to the refresh
                        // address, passing this screen as the handler. Any failure to build or
                        // send the request is dropped.
                        try {
                            final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();                    
                            final DataOutputStream data = new DataOutputStream( byteArray );
                            
                            ScreenManager.writeRequestHeader( data );
                            
                            data.flush();
                            HttpClient.post( "http://online.feeds.example/news_feeds/refresh", byteArray.toByteArray(), this, false );
                        } catch ( Exception e ) {
                        }
                    break;

                    case 53:
                        // Opens the featured record's link when selectedIndex is 52, otherwise the
                        // link of the feed at selectedIndex.
                        MidletBase.openUrl( selectedIndex == 52 ? featured.getLink() : feeds[ selectedIndex ].getLink(), true );
                    break;
                        
                    // IDs sequenciais - exibe o feed da posição ( id - 27 )
                    default:
                        // exibe o feed selecionado
                        try {
                            // Feed ids map back to indexes. Without a featured record, item i has
                            // id 27 + i, so id 29 shows feeds[2]. With one, feeds[0] still gets 27
                            // because buildMenu subtracts one for the featured slot. Id 52 passes
                            // straight through.
                            showState( STATE_VIEW_FEED, true, ( id == 52 ? 52 : id - 27 ) );
                        } catch ( Exception e ) {
                            // If building the view throws, for example for an index past the end
                            // of feeds, the menu is shown again.
                            try {
                                changeState( STATE_MENU, true );
                            } catch ( Exception ex ) {
                            }
                        }
                    break;
                } // fim switch ( id )
            break;
        } // fim switch ( event.code )
    }
    
    
    protected final void fireAction() {
        // Saves the in-memory list, including the read flags showState set, before the base action
        // runs. A failed save is ignored so leaving still proceeds.
        final SaveState state = new SaveState( feeds );
        
        try {
            SaveState.saveTo( state );
        } catch ( Exception e ) {
            
        }        
        
        super.fireAction();
    }
    
    
    private final void buildMenu( boolean relayout ) {
        // Rebuilt from scratch on each call: first a text pane with the last update time (or a
        // different string when none has been recorded), then one item per record.
        menu.removeAll();
        
        // atualiza o texto de última atualização
        final FlickPane pane = new FlickPane( ScreenManager.getFont( 2 ), 0, 0 );
        
        if ( lastUpdate > 0 )
            pane.setContentText( ScreenManager.getString( 81 ) + MidletBase.formatDate( lastUpdate, ScreenManager.getString( 9 ) ) );
        else
            pane.setContentText( ScreenManager.getString( 34 ) );

        menu.addChild( pane );
        
        // adiciona cada feed de notícia num item de lista específico
        final SaveRecord[] items;
        
        // With a featured record, the list gets one extra slot at the front; feeds itself is not
        // changed.
        if ( featured == null )
            items = feeds;
        else {
            items = new SaveRecord[ feeds.length + 1 ];
            items[ 0 ] = featured;
            System.arraycopy( feeds, 0, items, 1, feeds.length );
        }
        
        if ( items.length > 0 ) {
            for ( byte i = 0; i < items.length; ++i ) {
                final SaveRecord f = items[ i ];
    
                final int id;
                
                // These ids must match the decoding in onSelect: item i gets 27 + i, or, with a
                // featured record, 52 for the first and 27 + i - 1 for the rest.
                if ( featured == null )
                    id = 27 + i;
                else
                    id = ( i == 0 ? 52 : 27 + i - 1 );
                
                final MenuItem item = ScreenManager.createListItem( formatFeedLabel( f ), id, null );
                // Viewport option 0 marks read records and 1 unread ones.
                item.setViewport( ScreenManager.createIndexedOption( f.isRead() ? 0 : 1 ) );
                item.addListener( this );
                
                menu.addChild( item );
            }
        }
        
        // showState passes false because it does its own single relayout at the end;
        // handleResponse passes true.
        if ( relayout ) {
            relayoutChildren();
            menu.requestRedraw();
        }
    }
    
    
    private final String formatFeedLabel( SaveRecord f ) {
        final StringBuffer buffer = new StringBuffer();
        
        // The record's id is passed to formatDate as the time value, with string 9 as the format.
        buffer.append( MidletBase.formatDate( f.getId(), ScreenManager.getString( 9 ) ) );
        buffer.append( " - " );
        buffer.append( f.getHeadline() );
        
        return buffer.toString();
    }
    
    
    /**
     * @{inheritDoc}
     */
    public final void handleResponse( int responseCode, byte[] data ) {
        // A null body does nothing.
        if ( data != null ) {
            Hashtable hashes = null;
            
            try {
                hashes = ScreenManager.readSave( data );
                // The Short stored under key -124 selects the outcome. A missing or differently
                // typed entry throws and is swallowed by the catch below, like any parse failure.
                final short version = ( ( Short ) hashes.get( new Byte( ( byte ) -124 ) ) ).shortValue();

                final StringBuffer buffer = new StringBuffer();
                
                switch ( version ) {
                    case 0:
                        final SaveState state = new SaveState();

                        // On success the list is re-read from storage, not from the response. The
                        // menu is then rebuilt with a relayout and the overlay is reset.
                        SaveState.loadFrom( state );
                        
                        feeds = SaveState.getItems( state );
                        
                        buildMenu( true );
                        
                        ScreenManager.getOverlay().reset();
                        ScreenManager.getOverlay().setMessage( buffer.toString() );
                    break;

                    case -3:
                        // -3 and every other nonzero value show different overlay errors.
                        ScreenManager.getOverlay().showError( 112 );
                    break;

                    default:
                        ScreenManager.getOverlay().showError( 111 );
                    break;

                }

            } catch ( Exception e ) {
                
            }
        }
    }
    
    
    private final void changeState( int state, boolean relayout ) {
        // Passing -1 records that no feed is selected.
        showState( state, relayout, -1 );
    }
    
    
    private final void showState( int state, boolean relayout, int index ) {
        // All current children are removed first, so each state starts from an empty screen.
        while ( size() > 0 )
            removeComponentAt( 0 );
        
        selectedIndex = ( byte ) index;
        
        switch ( state ) {
            case STATE_MENU:
                setLayoutManager( new FlowLayout( ( byte ) 1 ) );
                ScreenManager.showTextKey( 33 );
                addChild( menu );
                addChild( updateItem );
                addChild( backItem );
                
                // Passes false because any requested relayout happens once, at the end of this
                // method.
                buildMenu( false );
            break;
            
            
            case STATE_VIEW_FEED:
                setLayoutManager( new BorderLayout() );

                setFill( false );
                final FlickPane text = new FlickPane( ScreenManager.getFont( 2 ) );
                text.addListener( this );
                text.setSize( 32767, 32767 );
                text.setFooter( ScreenManager.createBlankBackground() );
                                
                // Index 52 picks the featured record; any other index is used directly on feeds,
                // which throws when it is out of range.
                final SaveRecord f = ( index == 52 ? featured : feeds[ index ] );                
                text.setContentText( f.getBody() );
                text.setPageLimit( 0 );
                
                addChildWithData( text, "CENTER" );
                
                // The link item (id 53) is added only when the record's link has at least one
                // character.
                if ( f.getLink().length() > 0 )
                    addChildWithData( ScreenManager.createListItem( 109, 53, this ), "SOUTH" );

                ScreenManager.setStatusText( formatFeedLabel( f ) );

                // Marked read in memory only; fireAction writes the flag to storage.
                f.setRead( true );
            break;
        }
        
        // state changes only after the new children are in place, so a throw above leaves the
        // previous value.
        this.state = ( byte ) state;
        
        if ( relayout )
            relayoutChildren();
    }
    

    /**
     * @{inheritDoc}
     */
    public final void onProgress( int containerID, int event, Object eventData ) {
        // Progress and errors are both forwarded unchanged to the shared overlay.
        ScreenManager.getOverlay().onProgress( containerID, event, eventData );
    }
    

    /**
     * @{inheritDoc}
     */    
    public final void onError( int c, int ec, Object ed ) {
        ScreenManager.getOverlay().onError( c, ec, ed );
    }
    

    /**
     * Lê os feeds recebidos e os dados do feed em destaque.
     */
    public static final void load( DataInputStream data ) throws IOException {
        // Reads tagged sections until a section 8 has been handled; tag 12 may come before it. Any
        // other tag byte is consumed on its own. Running out of data makes readByte throw
        // EOFException.
        boolean stop = false;
        
        do {
            switch ( data.readByte() ) {
                case 8: {
                    final byte feedCount = data.readByte();
                    
                    // A count of 0 or less stores nothing and leaves lastUpdate unchanged, but the
                    // closing byte is still read.
                    if ( feedCount > 0 ) {
                        final SaveRecord[] newFeeds = new SaveRecord[ feedCount ];
                        
                        for ( byte i = 0; i < feedCount; ++i ) {
                            newFeeds[ i ] = new SaveRecord();
                            newFeeds[ i ].readState( data );
                        }

                        final SaveState state = new SaveState();
                        SaveState.loadFrom( state );
                        
                        lastUpdate = System.currentTimeMillis();
                        
                        // Merges with the stored list: new records first, then stored ones in
                        // order, up to 20 in total. With 15 stored and 8 new, the array size is
                        // min(23, 20) = 20 and kept is 8, so stored records 0 to 11 fill slots 8
                        // to 19 and the last 3 are dropped.
                        final SaveRecord[] rmsFeeds = new SaveRecord[ Math.min( SaveState.getItems( state ).length + newFeeds.length, 20 ) ];
                        final int kept = Math.min( newFeeds.length, rmsFeeds.length );
                        System.arraycopy( newFeeds, 0, rmsFeeds, 0, kept );
                        System.arraycopy( SaveState.getItems( state ), 0, rmsFeeds, kept, rmsFeeds.length - kept );

                        SaveState.setItems( state, rmsFeeds );

                        // realiza a atualização pedida
                        SaveState.saveTo( state );
                    }
                    
                    // marcador de fim da seção de feeds
                    data.readByte();
                    stop = true;
                }
                break;

                case 12: 
                    // The read order must match the sender: flag, UTF title, then the featured
                    // record's own state.
                    loaded = data.readBoolean();
                    feedTitle = data.readUTF();
                    featured = new SaveRecord();
                    featured.readState( data );
                break;
            }
        } while ( !stop );
    }
    
    
    /**
     * Grava os dados da requisição de atualização dos feeds.
     */
    public static final void save( DataOutputStream data ) throws IOException {
        // Writes a fixed leading sequence (byte -120, byte 2, a version string, byte 0), then the
        // last update time.
        data.writeByte( -120 );
        data.writeByte( 2 );        
        data.writeUTF( "0.0.1" );
        data.writeByte( 0 );
        data.writeLong( lastUpdate );
        
        // título do feed em destaque, se houver
        if ( feedTitle != null ) {
            // The title, tagged with 1, is written only when one is known.
            data.writeByte( 1 );
            data.writeUTF( feedTitle );
        }
        
        // Byte 11 closes the section whether or not a title was written.
        data.writeByte( 11 );
    }


    /**
     * Package-level accessors to the static state shared by all instances and by load and save.
     */
    static long getLastUpdate() {
        return lastUpdate;
    }

    static void setLastUpdate( long time ) {
        lastUpdate = time;
    }

    static boolean isLoaded() {
        return loaded;
    }

    static void setLoaded( boolean flag ) {
        loaded = flag;
    }

    static String getFeedTitle() {
        return feedTitle;
    }

    static void setFeedTitle( String title ) {
        feedTitle = title;
    }

    static SaveRecord getFeatured() {
        return featured;
    }

    static void setFeatured( SaveRecord record ) {
        featured = record;
    }

}
