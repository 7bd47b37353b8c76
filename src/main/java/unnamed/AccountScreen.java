/*
 * Form screen for logging into an account and attaching it to a profile. It shows a name field, a
 * masked password field, a remember-password checkbox and confirm, back and forgot-password
 * buttons. onSelect validates the input, writes it after ScreenManager's request header as tagged
 * fields, posts it through HttpClient and keeps the returned id in requestId. onProgress and
 * onError react only to that id. handleResponse decodes the reply's result code and then stores
 * the received account data, shows a password-recovery note, or reports an error and focuses the
 * field at fault.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public final class AccountScreen extends BaseScreen implements CommandListener
{
	/**
	 * Index 0 is the name and index 1 the password; handleResponse and validateInput use these
	 * indexes as invalid-field numbers.
	 */
	private final TextInputItem[] edits = new TextInputItem[ 2 ];
	
	/** checkbox do formulário */
	private final CheckBox chkRemember;
	
	private final MenuItem btConfirm;
	private final MenuItem btBack;
	private final MenuItem btForgotPassword;
	
	/**
	 * Id of the outstanding HTTP request, or -1 when idle; cancelOrExit uses it to choose between
	 * cancelling and leaving.
	 */
	private int requestId = -1;
	
	/**
	 * Picks the top note and what a successful reply does: 118 persists and selects the profile,
	 * 119 copies the reply into profileSlot only if the account ids match, any other value adds
	 * the settings as a profile.
	 */
	private final int screenId;
	/**
	 * Profile whose settings prefill the form, or -1 for none.
	 */
	private final int profileSlot;
	
	/**
	 * Priority of the last pressed item, stored so handleResponse can tell a forgot-password reply
	 * (5) from a login reply.
	 */
	private int action;
	
	public AccountScreen( int profileSlot, int screenId, int backAction )
	{
		super( 8 );
		// A negative backAction falls back to action code 102.
		setActionCode( backAction >= 0 ? backAction : 102 );
		
		this.screenId = screenId;
		this.profileSlot = profileSlot;

		// With no slot, oldSettings stays null, so both fields start empty and the checkbox starts
		// checked.
		final AccountSettings oldSettings = ( this.profileSlot == -1 ? null : ScreenManager.getProfile( this.profileSlot ) );
		
		switch( this.screenId )
		{
			case 118:
				{
					final FlickPane note = new FlickPane( ScreenManager.getFont( 2 ), 0, 0 );
					note.setContentText( ScreenManager.getString( 31 ) );
					note.addListener( this );
					addChild( note );
				}
				break;
			
			case 119:
				{
					final FlickPane note = new FlickPane( ScreenManager.getFont( 2 ), 0, 0 );
					note.setContentText( ScreenManager.getString( 32 ) );
					note.addListener( this );
					addChild( note );
				}
				break;
		}
		
		// Parallel per-field tables of maximum length, input mode and label string id: name gets
		// 40, 0, 17 and password gets 20, 3, 23.
		final byte[] limits = { 40, 20 };
		final byte[] modes = { 0, 3 };
		final byte[] labels = { 17, 23 };
		
		for( byte i = 0; i < edits.length; ++i )
		{
			edits[ i ] = ScreenManager.createOptionItem( i, limits[ i ], modes[ i ], labels[ i ] );
			if( oldSettings != null )
			{
				switch( i )
				{
					case 0:
						edits[ i ].setText( oldSettings.getName(), false );
						break;
						
					case 1:
						// The password is prefilled only when the profile remembers it.
						if( oldSettings != null && oldSettings.isPasswordRemembered() )
							edits[ i ].setText( oldSettings.getPassword(), false );
						break;
				}
			}
			
			edits[ i ].addListener( this );
			edits[ i ].setMaskChar( '*' );
			addChild( edits[ i ] );
		}
		
		chkRemember = new CheckBox( ScreenManager.createSpacer(), ScreenManager.getFont( 2 ), ScreenManager.getString( 58 ), true );
		chkRemember.setChecked( oldSettings == null || oldSettings.isPasswordRemembered() );
		addChild( chkRemember );
		
		// onSelect dispatches button presses by source priority 3, 4 and 5, the same values passed
		// here.
		btConfirm = ScreenManager.createListItem( 5, 3, this );
		addChild( btConfirm );
		
		btBack = ScreenManager.createListItem( 2, 4, this );
		addChild( btBack );
		
		btForgotPassword = ScreenManager.createListItem( 25, 5, this );
		addChild( btForgotPassword );
	}
	
	
	public final void handleResponse( int id, byte[] response )
	{
		// The request counts as finished before parsing, so controls are re-enabled whatever the
		// reply holds.
		endRequest( false );
		
		if( response != null )
		{
			DataInputStream dis = null;
			
			try
			{
				final Hashtable hash = ScreenManager.readSave( response );
				
				// The result code is stored under key -124; a missing or mistyped entry throws,
				// and the catch drops the reply.
				final short code = ( ( Short )hash.get( new Byte( ( byte )-124 ) ) ).shortValue();
				
				int invalidField = -1;
				int messageId = -1;
				
				switch( code )
				{
					// sucesso
					case 0:
                        // For screen 119, or when there is no slot, the reply goes into a fresh
                        // AccountSettings, so the stored profile stays untouched until the ids are
                        // compared.
                        final AccountSettings settings = ( profileSlot >= 0 && screenId != 119 ? ScreenManager.getProfile( profileSlot ) : new AccountSettings() );
                        
						final byte[] newData = ( byte[] )hash.get( new Byte( ( byte )-121 ) );
						
						switch( this.action )
						{
							// The e-mail address is read from field type 4, and the loop stops at
							// end marker 8.
							case 5:
								{
									// recuperação de senha
									String email = null;
									
									try
									{
										dis = new DataInputStream( new ByteArrayInputStream( newData ) );

										// lê os campos até o marcador de fim (8)
										for( byte type = -1; ( type = dis.readByte() ) != 8; )
										{
											switch( type )
											{
												case 4:
													email = dis.readUTF();
													break;
											}
										}
									}
									finally
									{
										if( dis != null )
										{
											try
											{
												dis.close();
											}
											catch( final Exception e )
											{
											}
										}
									}
									
									// Replaces the whole form with a note naming the e-mail
									// address and keeps only the back button.
									clearItems();
									
									final FlickPane note = new FlickPane( ScreenManager.getFont( 2 ), 0, 5 );
									note.setContentText( ScreenManager.getString( 26 ) + email + "." );
									note.addListener( this );
									addChild( note );
									addChild( btBack );
									relayoutChildren();
									
									ScreenManager.getOverlay().setCompleted( 27 );
								}
								break;
								
							default:
								settings.readRecords( newData );
								
								// The password and the remember flag come from the form, not from
								// the reply.
								settings.setPassword( edits[ 1 ].getText() );
								settings.setPasswordRemembered( chkRemember.isChecked() );
								
								switch( this.screenId )
								{
									case 118:
										// perfil existente alterado
										ScreenManager.persistProfiles();
										ScreenManager.selectProfileById( settings.getId() );
										
										fireAction();
										break;

									case 119:
										{
											// On a mismatch, error 107 is shown and the profile
											// keeps its old data.
											if( settings.getId() == RegistrationForm.getAccountId() )
											{
												// a conta confere com a do perfil: só então os dados recebidos vão para ele
												ScreenManager.getProfile( profileSlot ).readRecords( newData );
												ScreenManager.getProfile( profileSlot ).setPassword( settings.getPassword() );
												ScreenManager.getProfile( profileSlot ).setPasswordRemembered( settings.isPasswordRemembered() );
												ScreenManager.persistProfiles();
												ScreenManager.navigateTo( 104 );
											}
											else
											{
												ScreenManager.getOverlay().showError( 107 );
											}
										}
										break;
									
									default:
										// novo perfil criado
										ScreenManager.addOrReplaceProfile( settings );
										
										fireAction();
										ScreenManager.getOverlay().setCompleted( 86 );
										break;
								}
								break;
						}
						break;

                    // Each failure code maps to a message id; codes 1 and 2 also mark the name or
                    // password field. An unlisted code shows nothing.
                    case -1:
						messageId = 111;
						break;

					case 1:
						messageId = 106;
						invalidField = 0;
						break;

					case 2:
						messageId = 108;
						invalidField = 1;
						break;
						
					case -3:
						messageId = 112;
						break;
						
					case -2:
						messageId = 113;
						break;
				}
				
				if( messageId >= 0 )
				{
					if( invalidField >= 0 )
					{
						// Layer 4 marks the field as invalid, and onSelect leaves it in place on
						// focus changes.
						edits[ invalidField ].getViewport().setLayer( 4 );
						ScreenManager.getMainScreen().requestFocus( edits[ invalidField ] );
					}
					
					ScreenManager.getOverlay().showError( messageId );
				}
			}
			catch( final Exception e )
			{
			}
		}

		// The overlay receives every reply after this screen handles it, including null ones and
		// ones whose parse failed.
		ScreenManager.getOverlay().handleResponse( id, response );
	}
	
	
	public final void onProgress( int id, int type, Object extraData )
	{
		if( id == requestId )
		{
			ScreenManager.getOverlay().onProgress( id, type, extraData );
			
			switch( type )
			{
				case 7:
					// A progress event of type 7 also ends the request.
					endRequest( false );
					break;
			}
		}
	}
	
	
	public final void onError( int id, int type, Object extraData )
	{
		if( id == requestId )
		{
			ScreenManager.getOverlay().onError( id, type, extraData );
			
			// Ended without cancelling, because the request has already failed.
			endRequest( false );
		}
	}

	
	/**
	 * Trims both fields in place. It then requires a name of at least 2 chars whose first char has
	 * BitmapFont type 4, and a password of at least 6 chars when asked to check it. The name error
	 * wins the message and the focus, but both fields get marked. Example: with name "a" and
	 * password "123", message 90 is shown, focus goes to the name and both fields get layer 4.
	 */
	private final boolean validateInput( boolean validatePassword )
	{
		int invalidField = -1;
		int messageId = -1;
		
		for( byte i = 0; i < edits.length; ++i )
			edits[ i ].setText( edits[ i ].getText().trim(), false );
		
		// valida nickname
		final String name = edits[ 0 ].getText();
		if( name.length() < 2 )
		{
			messageId = 90;
			invalidField = 0;
			
			edits[ invalidField ].getViewport().setLayer( 4 );
		}
		else if( BitmapFont.getCharType( name.charAt( 0 ) ) != 4 )
		{
			messageId = 89;
			invalidField = 0;
				
			edits[ invalidField ].getViewport().setLayer( 4 );
		}
		
		// valida senha
		if( validatePassword && edits[ 1 ].getText().length() < 6 )
		{
			if( invalidField < 0 )
			{
				invalidField = 1;
				messageId = 100;
			}

			edits[ 1 ].getViewport().setLayer( 4 );
		}
		
		if( invalidField >= 0 )
		{
			edits[ invalidField ].getViewport().setLayer( 4 );
			ScreenManager.getOverlay().showError( messageId );
			
			ScreenManager.getMainScreen().requestFocus( edits[ invalidField ] );
		}
		
		return invalidField < 0;
	}
	
	
	private final void endRequest( boolean cancel )
	{
		if( cancel )
			HttpClient.cancel( requestId );
		
		// Cleared even when not cancelling, so later callbacks for the old id are ignored.
		requestId = -1;
		
		setBusy( false );
	}
	
	
	public final void setSelected( boolean selec )
	{
		super.setSelected( selec );
		// Reselecting while idle resets the controls and the status text.
		if( requestId < 0 && selec )
			endRequest( false );
	}
	
	
	public final void onSelect( GameEvent evt )
	{
		final int id = evt.source.getPriority();
		
		switch( evt.code )
		{
			case 0:
			case 1:
				switch( id )
				{
					case 0:
					case 1:
						// ajusta a borda do campo de texto conforme o foco
						if( evt.source.getViewport().getLayer() != 4 )
							evt.source.getViewport().setLayer( evt.code == 0 ? 1 : 0 );
					
						if( btBack.getPriority() == 4 && requestId < 0 )
							ScreenManager.getOverlay().setStatus( ScreenManager.getString( 8 ) );
						break;
					
					default:
						if( requestId < 0 )
							ScreenManager.getOverlay().setStatus( ScreenManager.getString( 2 ) );
						break;
				}
				break;
			
			case 2:
				// These three key codes act like back.
				switch( ( ( Integer )evt.data ).intValue() )
				{
					case 16711682:
					case 16711683:
					case 16711685:
						cancelOrExit();
						break;
				}
				break;
				
			case 8:
				((TextInputItem)evt.source).setHighlighted( false );
				break;
				
			case 7:
				this.action = id;
				
				switch( id )
				{
					case -123:
					case 4:
						cancelOrExit();
						break;
					
					// Sends the name as field 0 and the password as field 1; on screen 119 with a
					// slot it also sends field 12 with the profile's start value.
					case 3:
						if( validateInput( true ) )
						{
							try
							{
								final ByteArrayOutputStream bo = new ByteArrayOutputStream();
								final DataOutputStream output = new DataOutputStream( bo );
								
								ScreenManager.writeRequestHeader( output );
								
								// login
								output.writeByte( 0 );
								output.writeUTF( edits[ 0 ].getText() );
								
								// senha
								output.writeByte( 1 );
								output.writeUTF( edits[ 1 ].getText() );
								
								switch( screenId )
								{
									case 119:
										{
											if( profileSlot != -1 )
											{
												final AccountSettings settings = ScreenManager.getProfile( profileSlot );
												
												// conta a ser substituída
												output.writeByte( 12 );
												output.writeLong( settings.getStart() );
											}
										}
										break;
								}
								// enviar
								output.flush();
	                            
								requestId = HttpClient.post( "https://api.studio.example/customers/import", bo.toByteArray(), this, false );
								setBusy( true );
							}
							catch( final Exception e )
							{
							}
						}
						break;
						
					case 5:
						// Forgot password needs only a valid name and sends field 0 alone.
						if( validateInput( false ) )
						{
							try
							{
								final ByteArrayOutputStream bo = new ByteArrayOutputStream();
								final DataOutputStream output = new DataOutputStream( bo );
								
								ScreenManager.writeRequestHeader( output );
								
								// login
								output.writeByte( 0 );
								output.writeUTF( edits[ 0 ].getText() );
								
								// enviar
								output.flush();
								requestId = HttpClient.post( "http://api.studio.example/customers/remember_password", bo.toByteArray(), this, false );
								setBusy( true );
							}
							catch( final Exception e )
							{
							}
						}
						break;
				}
				break;
		}
	}

	
	private final void setBusy( boolean busy )
	{
		// Turns the fields, confirm and back on or off and sets status string 3 while busy, or 2
		// when idle.
		requestRedraw();
		
		for( byte i = 0; i < edits.length; ++i )
			edits[ i ].setUsable( !busy );
		
		btConfirm.setUsable( !busy );
		btBack.setUsable( !busy );
		
		if( busy )
			ScreenManager.getOverlay().setStatus( ScreenManager.getString( 3 ) );
		else
			ScreenManager.getOverlay().setStatus( ScreenManager.getString( 2 ) );
	}
	
	
	private final void cancelOrExit()
	{
		// A pending request is cancelled instead of leaving, so a second press leaves the screen.
		if( requestId >= 0 )
			endRequest( true );
		else
			fireAction();
	}
	
}
