/*
 * Builds and drives a profile form that either registers a new account or shows, edits,
 * revalidates or deletes the stored profile chosen by the static accountSlot. The constructor lays
 * out ten text fields, a checkbox, a gender radio group and command items, all read-only unless
 * newAccount is set or showForm is called. onSelect handles focus changes and commands: command 11
 * runs validateForm, writes tagged field values, posts them through HttpClient, keeps the request
 * id in pendingRequest and locks the form with setBusy. handleResponse decodes the reply and uses
 * lastCommand to decide whether to store the profile, show a notice, or focus the field the server
 * rejected.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

// Tela de cadastro
public final class RegistrationForm extends BaseScreen implements CommandListener
{
	/** Identificador da requisição web em andamento (-1 se não houver). */
	private int pendingRequest = -1;

	/** Define o perfil o qual será editado. */
	private static byte accountSlot = -1;
	
	/** Determina se a tela atual está sendo usada para editar um perfil existente, ou se é um novo cadastro. */
	private final boolean newAccount;
	
	/** Último comando emitido, usado para tratar a resposta do servidor. */
	private int lastCommand = -1;
	
	/** E-mail do perfil no momento em que a tela foi criada. */
	private final String savedEmail;
	
	/**
	 * Indices 0 to 4 hold name, first name, last name, phone and email, 5 to 7 the three date
	 * parts in display order, 8 the password and 9 its confirmation.
	 */
	private final TextInputItem[] fields = new TextInputItem[ 10 ];
	
	private final CheckBox rememberBox;
	
	private final RadioGroup genderGroup;
	
	private final MenuItem primaryButton, useProfileLink, deleteLink, secondaryButton, resendLink;
	
	private final FlickPane messageItem;
	
	/**
	 * Positions in fields of each date part, chosen once in the constructor from the order of d, m
	 * and y in string 9.
	 */
	private final byte yearIndex, monthIndex, dayIndex;

	public RegistrationForm( boolean newAccount, boolean formMode, int backAction )
	{
		super( 25 );

		this.newAccount = newAccount;
		// A negative backAction falls back to action code 102.
		setActionCode( backAction >= 0 ? backAction : 102 );
		
		// Tenta obter o perfil do usuário, ou cria um novo (se estiver no modo "novo cadastro")
		final AccountSettings profile = ( !newAccount && accountSlot >= 0 ) ? ScreenManager.getProfile( accountSlot ) : new AccountSettings();
		// Kept so showValidationResult and handleResponse can tell whether the user changed the
		// email.
		savedEmail = profile.getEmail();

		// Aviso exibido ao editar um perfil existente
		if( !newAccount && accountSlot >= 0 )
		{
			final TextDialog warningText = new TextDialog( ScreenManager.getFont( 2 ), ScreenManager.getString( 69 ) + profile.getId() );
			warningText.addListener( this );
			warningText.setActive( true );
			addChild( warningText );
		}

		// Parágrafo de texto inicial
		final FlickPane paragraph = new FlickPane( ScreenManager.getFont( 2 ), 0, 0 );
		paragraph.setContentText( ScreenManager.getString( 10 ) );
		paragraph.addListener( this );
		// The paragraph is only active for a new registration or when there is no slot to edit,
		// the opposite of the warning above.
		paragraph.setActive( newAccount || accountSlot < 0 );
		addChild( paragraph );

		// Campos do formulário
		final byte[] INPUT_ITEM_TYPES		= { 0, 0, 0, 1, 2, 1, 1, 1, 3, 3 };
		// -1 marks the three date parts, which get no label of their own and are grouped under the
		// date title instead.
		final byte[] INPUT_FIELD_LABELS		= { 11, 12, 13, 15, 16, -1, -1, -1, 23, 24 };
		final boolean[] INPUT_FIELD_MANDATORY= { true, false, false, false, true, true, true, true, true, true };

		// define a ordem dos campos de data a partir do formato de data do idioma
		final String dateFormat = ScreenManager.getString( 9 ).toLowerCase();
		final int dayPos = dateFormat.indexOf( "d" );
		final int monthPos = dateFormat.indexOf( "m" );
		final int yearPos = dateFormat.indexOf( "y" );

		// Sorts the positions of d, m and y into field slots 5 to 7. For example, "dd/mm/yyyy"
		// gives d=0, m=3, y=6, so day 5, month 6, year 7; "mm/dd/yyyy" gives day 6, month 5, year
		// 7; "yyyy-mm-dd" gives day 7, month 6, year 5. A letter missing from the format yields -1
		// and is treated as coming first.
		if( dayPos < monthPos )
		{
			if( monthPos < yearPos )
			{
				dayIndex	= 5;
				monthIndex	= 6;
				yearIndex	= 7;
			}
			else if( dayPos < yearPos )
			{
				dayIndex	= 5;
				monthIndex	= 7;
				yearIndex	= 6;
			}
			else
			{
				dayIndex	= 6;
				monthIndex	= 7;
				yearIndex	= 5;
			}
		}
		else if( monthPos < yearPos )
		{
			dayIndex	= 6;
			monthIndex	= 5;
			yearIndex	= 7;
		}
		else if( dayPos < yearPos )
		{
			dayIndex	= 7;
			monthIndex	= 5;
			yearIndex	= 6;
		}
		else
		{
			dayIndex	= 7;
			monthIndex	= 6;
			yearIndex	= 5;
		}

		// Whichever of slots 5 to 7 holds the year gets a width of 4 characters; the day and month
		// get 2.
		final byte[] INPUT_FIELD_FORM_SIZES	= { 12, 30, 30, 20, 40, (byte)( yearIndex == 5 ? 4 : 2 ), (byte)( yearIndex == 6 ? 4 : 2 ), (byte)( yearIndex == 7 ? 4 : 2 ), 12, 12 };

		final WidgetGroup panel = new SizeOnlyPanel( this, 6 );
		final FlowLayout dateLayout = new FlowLayout( (byte) 0 );
		dateLayout.margin.setLocation( 0, 4 );
		dateLayout.spacing.setLocation( 3, 4 );
		panel.setLayoutManager( dateLayout );
		
		final TextDialog dateTitle = new TextDialog( ScreenManager.getFont( 2 ), ScreenManager.getString( 18 ) );
		panel.addChild( dateTitle );

		FlickPane validationItem = null;

		for( byte i = 0; i < INPUT_ITEM_TYPES.length; ++i )
		{
			final TextInputItem item;
			// The three date parts go into the shared panel instead of the screen, so they sit on
			// one row; the panel itself is added when slot 5 is reached, placing it right after
			// the email field and its validation pane.
			if( i >= 5 && i <= 7 )
			{
				if( i == 5 )
					addChild( panel );

				item = new TextInputItem( ScreenManager.getFont( 2 ), null, INPUT_FIELD_FORM_SIZES[ i ], (byte) 1, true );

				fields[ i ] = item;
				item.setCursor( ScreenManager.createCaret() );
				item.setViewport( ScreenManager.createToggleOption( false ) );

				panel.addChild( item );

				// Separators go only between parts, after slots 5 and 6.
				if( i < 7 )
					panel.addChild( new TextDialog( ScreenManager.getFont( 2 ), "/" ) );
			}
			else
			{
				item = ScreenManager.createOptionItem( i, INPUT_FIELD_FORM_SIZES[ i ], INPUT_ITEM_TYPES[ i ], INPUT_FIELD_MANDATORY[ i ] ? ScreenManager.getString( INPUT_FIELD_LABELS[ i ] ) + "(*)" : ScreenManager.getString( INPUT_FIELD_LABELS[ i ] ) );

				fields[ i ] = item;
				addChild( item );
				
				// Date parts are not filled here; they are set from the birth date after the loop,
				// once all three slots exist.
				switch( i )
				{
					case 0:
						item.setText( profile.getName(), false );
						break;

					case 1:
						item.setText( profile.getFirstName(), false );
						break;

					case 2:
						item.setText( profile.getLastName(), false );
						break;

					case 3:
						item.setText( profile.getPhone(), false );
						break;

					case 4:
						item.setText( profile.getEmail(), false );
						// The validation pane only exists when editing a stored slot, and it is
						// inserted directly under the email field.
						if( !newAccount && accountSlot >= 0 )
						{
							validationItem = new FlickPane( ScreenManager.getFont( 2 ), 0, 3 );
							validationItem.setPriority( 21 );
							validationItem.addListener( this );
							addChild( validationItem );
						}
						break;

					case 8:
					case 9:
						// Both password fields are prefilled with the stored password only when
						// the profile remembers it.
						if( profile.isPasswordRemembered() )
							item.setText( profile.getPassword(), false );
						break;
				}
			}

			item.addListener( this );
			item.setMaskChar( '*' );
			// Fields stay read-only while an existing profile is only being viewed; showForm or
			// setBusy(false) enable them.
			item.setUsable( newAccount );
		}

		// Null for a new account, which makes showValidationResult do nothing.
		messageItem = validationItem;
		showValidationResult();

		// -1 means no birth date is stored, so the date fields stay empty.
		if( profile.getBirthDate() != -1L )
		{
			final Date date = new Date( profile.getBirthDate() );
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime( date );
			final int day = calendar.get( Calendar.DATE );
			// Day and month are zero-padded to two digits, so day 7 becomes "07"; Calendar months
			// count from 0, hence the +1.
			fields[ dayIndex ].setText(  ( day < 10 ? "0" : "" ) + String.valueOf( day ), false );
			final int month = calendar.get( Calendar.MONTH ) + 1;
			fields[ monthIndex ].setText(  ( month < 10 ? "0" : "" ) + String.valueOf( month ), false );
			fields[ yearIndex ].setText( String.valueOf( calendar.get( Calendar.YEAR ) ), false );
		}
		
		// Checkbox para ativar o perfil
		rememberBox = new CheckBox( ScreenManager.createSpacer(), ScreenManager.getFont( 2 ), ScreenManager.getString( 58 ), true );
		rememberBox.setChecked( profile.isPasswordRemembered() );
		rememberBox.setUsable( newAccount );
		addChild( rememberBox );

		// Radiobox para definir o sexo do usuário
		genderGroup = new RadioGroup( ScreenManager.createSpacer(), ScreenManager.getFont( 2 ), new String[] {	ScreenManager.getString( 20 ), 
																												ScreenManager.getString( 21 ),
																												ScreenManager.getString( 22 ), }, 0 );
		((FlowLayout)genderGroup.getLayoutManager()).margin.setLocation( 3, 4 );
		genderGroup.setViewport( ScreenManager.createLabelButton( 19, ScreenManager.createToggleOption( false ) ) );
		// Maps the stored gender char to a radio index: 'f' to 1, 'm' to 2, anything else to 0.
		// The submit and response code map the indices back, with 0 becoming 'n'.
		switch( profile.getGender() )
		{
			case 'f':
				genderGroup.select( 1 );
			break;
			
			case 'm':
				genderGroup.select( 2 );
			break;
			
			default:
				genderGroup.select( 0 );
			break;
		}
		genderGroup.setUsable( newAccount );
		addChild( genderGroup );

		// Link exibido somente ao editar um perfil existente
		if( newAccount )
			useProfileLink = null;
		else 
		{
			// The second argument of each createListItem matches a command case in onSelect: 13
			// uses this profile, 15 asks to delete, 22 asks for a new password, 19 asks to resend
			// validation.
			useProfileLink = ScreenManager.createListItem( 60, 13, this );
			addChild( useProfileLink );
		}
		
		// Botão de cadastro/confirmação
		primaryButton = ScreenManager.createListItem( newAccount ? 5 : 6, newAccount ? 11 : 12, this );
		addChild( primaryButton );

		if( newAccount )
		{
			deleteLink = null;
			resendLink = null;
		}
		
		else
		{
			deleteLink = ScreenManager.createListItem( 61, 15, this );
			addChild( deleteLink );

			final MenuItem recoverLink = ScreenManager.createListItem( 25, 22, this );
			addChild( recoverLink );

			resendLink = ScreenManager.createListItem( 71, 19, this );
			addChild( resendLink );
		}
		
		// Botão para voltar para a tela de origem
		secondaryButton = ScreenManager.createListItem( newAccount ? 3 : 2, newAccount ? 14 : 16, this );
		addChild( secondaryButton );

		if( newAccount || formMode )
			showForm();
	}

	public final void handleResponse( int id, byte[] response )
	{
		// Clears pendingRequest and unlocks the form before the reply is processed, so a later
		// fireAction leaves the screen rather than cancelling.
		cancelRequest( false );

		if( response != null )
		{
			DataInputStream input = null;
			try
			{
				// For an edit, the stored profile object is changed in place, so the updates below
				// go straight into the profile list.
				final AccountSettings profile = newAccount ? new AccountSettings() : ScreenManager.getProfile( accountSlot );
				final Hashtable postFields = ScreenManager.readSave( response );

				// Entry -124 of the decoded reply carries the result code; if it is missing,
				// shortValue throws and the catch below drops the whole reply without a message.
				final short responseCode = ((Short) postFields.get( new Byte( (byte) -124 ) )).shortValue();

				int focusItem = -1, message = -1;
				
				// Negative codes only show a message; 0 is success; positive codes also name the
				// field to focus, e.g. 6 focuses the password (slot 8) with message 99.
				switch( responseCode )
				{
					case -3:
						message = 112;
					break;

					case -2:
						message = 113;
					break;

					case -1:
						message = 111;
					break;
					
					case 0:
					{
						// Entry -121 holds the account record that the server returns on success.
						final byte[] cadastro = (byte[])postFields.get( new Byte( (byte) -121 ) );
						input = new DataInputStream( new ByteArrayInputStream( cadastro ) );
						
						String email = "";
						
						int welcomeMessage;
						String customerEmail;

						switch( lastCommand )
						{
							// revalidação
							case 20:
								welcomeMessage = 75;
								profile.readRecords( cadastro );
								customerEmail = profile.getEmail();
							break;

							// mandando nova senha por e-mail
							case 22:
								try
								{
									input = new DataInputStream( new ByteArrayInputStream( cadastro ) );
									byte recordType;
									
									// Reads one type byte per iteration and keeps the string that
									// follows type 4 as the email; type 8 ends the record list,
									// the same terminator the submit command writes.
									do
									{
										recordType = input.readByte();
										switch( recordType )
										{
											case 4:
												email = input.readUTF();
											break;

											default:
											break;
										}
									} while( recordType != 8 );
								} 
								finally 
								{
									if( input != null )
									{
										try
										{
											input.close();
										} 
										catch( Exception e )
										{
										}
									}
								}

								// Replaces the whole form with the notice and a back button; the
								// return below also skips the overlay.handleResponse call at the
								// end of this method.
								clearItems();

								final FlickPane notificationText = new FlickPane( ScreenManager.getFont( 2 ), 0, 5 );
								notificationText.setContentText( ScreenManager.getString( 26 ) + email + "." );
								notificationText.addListener( this );
								addChild( notificationText );

								secondaryButton.setText( ScreenManager.getString( 2 ), false );
								addChild( secondaryButton );

								relayoutChildren();

								ScreenManager.getOverlay().setCompleted( 27 );
							return;

							// cadastrar (novo) ou atualizar (antigo)
							default:
								// Form values are copied first, and readRecords then applies the
								// server record on top, so values sent back by the server win.
								profile.setFirstName( fields[ 1 ].getText() );
								profile.setLastName( fields[ 2 ].getText() );
								profile.setName( fields[ 0 ].getText() );
								profile.setEmail( fields[ 4 ].getText() );
								profile.setPhone( fields[ 3 ].getText() );
								profile.setPassword( fields[ 8 ].getText() );
								profile.setPasswordRemembered( rememberBox.isChecked() );
								
								profile.setBirthDate( MidletBase.dateToMillis( Integer.valueOf( fields[ dayIndex ].getText() ).intValue(), Integer.valueOf( fields[ monthIndex ].getText() ).intValue(), Integer.valueOf( fields[ yearIndex ].getText() ).intValue() ) );
								
								switch( genderGroup.getSelected() )
								{
									case 0:
										profile.setGender( 'n' );
									break;
	
									case 1:
										profile.setGender( 'f' );
									break;
	
									case 2:
										profile.setGender( 'm' );
									break;
								}

								profile.readRecords( cadastro );
								customerEmail = profile.getEmail();

								// A new profile is added to the list, which stores it; an edited
								// profile is already in the list, so saving is enough.
								if( newAccount )
								{
									welcomeMessage = 86;
									ScreenManager.addOrReplaceProfile( profile );
									break;
								}

								welcomeMessage = 87;
								ScreenManager.persistProfiles();
							break;
						}

						// Editing without changing the email (ignoring case) just leaves the
						// screen; new accounts and changed emails get a screen asking the user to
						// validate the email before the expiry date.
						if( !newAccount && savedEmail.toLowerCase().compareTo( customerEmail.toLowerCase() ) == 0 )
						{
							fireAction();
						}
						else
						{
							clearItems();

							final FlickPane validationText = new FlickPane( ScreenManager.getFont( 2 ), 0, 5 );
							validationText.setContentText( ScreenManager.getString( 73 ) + customerEmail + ScreenManager.getString( 74 ) + MidletBase.formatDate( profile.getExpires(), ScreenManager.getString( 9 ) ) );
							validationText.addListener( this );
							addChild( validationText );

							secondaryButton.setText( ScreenManager.getString( 2 ), false );
							addChild( secondaryButton );
							
							relayoutChildren();
						}

						ScreenManager.getOverlay().setCompleted( welcomeMessage );
					}
					break;
					
					case 1:
						focusItem = 0;
						message = 88;
					break;

					case 2:
						focusItem = 0;
						message = 89;
					break;

					case 3:
						focusItem = 0;
						message = 90;
					break;

					case 4:
						focusItem = 4;
						message = 94;
					break;
					
					case 5:
						focusItem = 4;
						message = 96;
					break;
					
					case 6:
						focusItem = 8;
						message = 99;
					break;
					
					case 7:
						focusItem = 9;
						message = 101;
					break;	

					case 8:
						focusItem = 1;
						message = 91;
					break;

					case 15:
						focusItem = 4;
						message = 95;
					break;
				}

				// define o campo a ser focado
				if( message >= 0 )
				{
					// Layer 4 marks a field in error, and onSelect leaves that layer alone when
					// focus moves.
					if( focusItem >= 0 )
					{
						fields[ focusItem ].getViewport().setLayer( 4 );
						ScreenManager.getMainScreen().requestFocus( fields[ focusItem ] );
					}
					
					ScreenManager.getOverlay().showError( message );
				}
			}
			catch( Exception e )
			{

			}
			finally
			{
				if( input != null )
				{
					try
					{
						input.close();
					}
					catch( IOException e )
					{
					}
				}
			}
		}

		// Runs for every reply, including null ones and replies whose parsing failed.
		ScreenManager.getOverlay().handleResponse( id, response );
	}

	public final void onProgress( int id, int type, Object data )
	{
		// Events from a request that was replaced or cancelled are ignored.
		if( id == pendingRequest )
		{
			ScreenManager.getOverlay().onProgress( id, type, data );

			switch( type )
			{
				// Type 7 ends the request, so the form is unlocked without calling
				// HttpClient.cancel.
				case 7:
					cancelRequest( false );
				break;
			}
		}
	}

	public final void onError( int id, int type, Object data )
	{
		if( id == pendingRequest )
		{
			ScreenManager.getOverlay().onError( id, type, data );

			cancelRequest( false );
		}
	}

	/**
	 * Verifica as informações digitadas no formulário de acordo com os padrões do sistema.
	 * @return <code>true</code> caso todas as informações digitadas estejam corretas, ou <code>false</code> caso contrário.
	 */
	private final boolean validateForm()
	{
		// Only the first error found is kept and reported, in the order name, phone, email, date,
		// password; every failing field is still marked with layer 4.
		byte invalidFieldIndex = -1;
		int invalidFieldMessage = -1;
		
		// compacta espaços em branco adicionais
		for( byte i = 0; i < 10; ++i )
		{
		    // Trims each field and shrinks each run of spaces to one, so " Ana   Maria " becomes
		    // "Ana Maria"; the fields are updated, so the cleaned text is also what gets sent.
		    String text = fields[ i ].getText().trim();
		    int index = text.indexOf( "  " );
		    while ( index >= 0 ) {
		        text = text.substring( 0, index ) + text.substring(index+1);
		        index = text.indexOf( "  " );
		    }
			fields[ i ].setText( text, false );
		}

		// valida quantidades mínimas e máximas
		String buffer = fields[ 0 ].getText();
		// The name needs at least two characters and must start with a letter type.
		if( buffer.length() < 2 )
		{
			invalidFieldIndex = 0;
			invalidFieldMessage = 90;
			fields[ 0 ].getViewport().setLayer( 4 );
		} else if ( !isLetterChar( buffer.charAt( 0 ) ) )
		{
			invalidFieldIndex = 0;
			invalidFieldMessage = 89;
			fields[ 0 ].getViewport().setLayer( 4 );
		}

		buffer = fields[ 3 ].getText();
		// The phone is optional, but when it is given it needs at least 8 characters and no
		// character of the letter types 1, 2 or 4.
		if( buffer.length() > 0 )
		{
			if( buffer.length() < 8 )
			{
				if( invalidFieldIndex < 0 )
				{
					invalidFieldIndex = 3;
					invalidFieldMessage = 92;
				}
				fields[ 3 ].getViewport().setLayer( 4 );
			} else if ( containsCharType( buffer, (byte) 4 ) || containsCharType( buffer, (byte) 1 ) || containsCharType( buffer, (byte) 2 ) )
			{
				if( invalidFieldIndex < 0 )
				{
					invalidFieldIndex = 3;
					invalidFieldMessage = 93;
				}
				fields[ 3 ].getViewport().setLayer( 4 );
			}
		}

		buffer = fields[ 4 ].getText();
		// Addresses shorter than 6 characters get message 96. Longer ones get 94 if they start
		// with neither a letter nor type 5, contain a space, have no '@', more than one '@', or
		// one at the start or end, have "@.", ".@" or "..", or contain type 1 or 2 characters.
		if( buffer.length() >= 6 )
		{
			final int arroba = buffer.indexOf( '@' );
			if( !isLetterChar( buffer.charAt( 0 ) ) && BitmapFont.getCharType( buffer.charAt( 0 ) ) != 5 || buffer.indexOf( ' ' ) >= 0 || arroba < 1 || arroba == buffer.length() - 1 || arroba != buffer.lastIndexOf( '@' ) || buffer.indexOf( "@." ) >= 0 || buffer.indexOf( ".@" ) >= 0 || buffer.indexOf( ".." ) >= 0 || containsCharType( buffer, (byte) 1 ) || containsCharType( buffer, (byte) 2 ) )
			{
				if( invalidFieldIndex < 0 )
				{
					invalidFieldIndex = 4;
					invalidFieldMessage = 94;
				}
				fields[ 4 ].getViewport().setLayer( 4 );
			}
		}
		else
		{
			if( invalidFieldIndex < 0 )
			{
				invalidFieldIndex = 4;
				invalidFieldMessage = 96;
			}
			fields[ 4 ].getViewport().setLayer( 4 );
		}

		// verifica datas
		if(  fields[ dayIndex ].getText().length() > 0 &&  fields[ monthIndex ].getText().length() > 0 && fields[ yearIndex ].getText().length() > 0 )
		{
			int year = Integer.parseInt( fields[ yearIndex ].getText() );
			// anos com menos de 4 dígitos são completados com o século
			if( fields[ yearIndex ].getText().length() < 4 ) {
			  	final Date date = new Date( System.currentTimeMillis() );
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime( date );
				if( year >= calendar.get( Calendar.YEAR )  - 2000 ) {
					year = 1900 + year;
				} else {
					year = 2000 + year;
				}
				fields[ yearIndex ].setText( String.valueOf( year ), false );
			}

			final int validation = MidletBase.validateDate( Integer.parseInt( fields[ dayIndex ].getText() ), Integer.parseInt( fields[ monthIndex ].getText() ), year );

			// Result 1 marks the day and result 2 the month as invalid; any other result is
			// accepted.
			switch( validation ) {
				case 1:
					if( invalidFieldIndex < 0 )
					{
						invalidFieldIndex = dayIndex;
						invalidFieldMessage = 102;
					}
					fields[ dayIndex ].getViewport().setLayer( 4 );
				break;
				case 2:
					if( invalidFieldIndex < 0 )
					{
						invalidFieldIndex = monthIndex;
						invalidFieldMessage = 103;
					}
					fields[ monthIndex ].getViewport().setLayer( 4 );
				break;
			}
		}
		else
		{
			if( invalidFieldIndex < 0 )
			{
				// If a part is empty, only the first empty one in day, month, year order is
				// reported, and only if no earlier error was found.
				if( fields[ dayIndex ].getText().length() <= 0 ) {
					invalidFieldIndex = dayIndex;
					invalidFieldMessage = 102;
					fields[ dayIndex ].getViewport().setLayer( 4 );
				}
				else if( fields[ monthIndex ].getText().length() <= 0 ) {
					invalidFieldIndex = monthIndex;
					invalidFieldMessage = 103;
					fields[ monthIndex ].getViewport().setLayer( 4 );
				} else {
					invalidFieldIndex = yearIndex;
					invalidFieldMessage = 104;
					fields[ yearIndex ].getViewport().setLayer( 4 );
				}
			}
		}

		// valida senhas
		final String password = fields[ 8 ].getText();
		final String passwordConfirmation = fields[ 9 ].getText();
		// Passwords need at least 6 characters, at least one letter-type character and one type 5
		// character, and the confirmation must match exactly, case included.
		if( password.length() >= 6 )
		{
			final boolean hasLetters = containsCharType( password, (byte) 4 ) || containsCharType( password, (byte) 2 ) || containsCharType( password, (byte) 1 );
			final boolean hasNumbers = containsCharType( password, (byte) 5 );

			if( hasLetters && hasNumbers )
			{
				if( password.compareTo( passwordConfirmation ) != 0 )
				{
					if( invalidFieldIndex < 0 )
					{
						invalidFieldIndex = 9;
						invalidFieldMessage = 101;
					}
					fields[ 9 ].getViewport().setLayer( 4 );
				}
			}
			else
			{
				if( invalidFieldIndex < 0 )
				{
					invalidFieldIndex = 8;
					invalidFieldMessage = 99;
				}
				fields[ 8 ].getViewport().setLayer( 4 );
			}
		}
		else
		{
			if( invalidFieldIndex < 0 )
			{
				invalidFieldIndex = 8;
				invalidFieldMessage = 100;
			}
			fields[ 8 ].getViewport().setLayer( 4 );
		}

		if( invalidFieldIndex >= 0 )
		{
			fields[ invalidFieldIndex ].getViewport().setLayer( 4 );
			ScreenManager.getOverlay().showError( invalidFieldMessage );
			ScreenManager.getMainScreen().requestFocus( fields[ invalidFieldIndex ] );
		}

		// True only when no check set an error index.
		return invalidFieldIndex < 0;
	}
	
	/**
	 * Types 1, 2 and 4 of BitmapFont.getCharType count as letters.
	 */
	private final boolean isLetterChar( char c )
	{
		switch( BitmapFont.getCharType( c ) )
		{
			case 1:
			case 2:
			case 4:
			return true;
		}
		return false;
	}

	private final boolean containsCharType( String str, byte type )
	{
		final char[] c = str.toCharArray();
		for( byte i = 0; i < c.length; ++i )
			if( BitmapFont.getCharType( c[ i ] ) == type )
				return true;

		return false;
	}

	/**
	 * Pass true to abort the HTTP request as well; either way the id is cleared and the form is
	 * unlocked.
	 */
	private final void cancelRequest( boolean cancel )
	{
		if( cancel )
			HttpClient.cancel( pendingRequest );

		pendingRequest = -1;

		setBusy( false );
	}

	public final void setSelected( boolean selected )
	{
		super.setSelected( selected );
		// On becoming selected with no request running, the form is unlocked again through
		// cancelRequest, which re-enables its fields.
		if( pendingRequest >= 0 || !selected )
			return;

		cancelRequest( false );
	}

	public final void onSelect( GameEvent evt )
	{
		final int evtType = evt.code;
		// The source's priority identifies which item raised the event, both for focus events and
		// for commands.
		final int id = evt.source.getPriority();

		switch( evtType )
		{
			case 0:
			case 1:
				switch( id )
				{
					case 0:
					case 1:
					case 2:
					case 3:
					case 8:
					case 9:
						break;

					// Focus moving on or off the email field refreshes the validation pane, since
					// it compares the typed email with savedEmail.
					case 4:
						showValidationResult();
						break;

					// Any other item (buttons, links, checkbox, radio group) only sets status
					// string 2 while idle and skips the layer change below.
					default:
						if( pendingRequest < 0 )
							ScreenManager.getOverlay().setStatus( ScreenManager.getString( 2 ) );
						return;
				}

				if( evt.source.getViewport().getLayer() != 4 )
					evt.source.getViewport().setLayer( evtType == 0 ? 1 : 0 );

				// Priority 14 on the back button means showForm has put the form into edit mode.
				if( secondaryButton.getPriority() == 14 && pendingRequest < 0 )
					ScreenManager.getOverlay().setStatus( ScreenManager.getString( 8 ) );
			break;

			case 2:
				final int option = ((Integer)evt.data).intValue();
				switch( option )
				{
					case 16711682:
					case 16711683:
					case 16711685:
						fireAction();
					break;
				}
			break;

			case 7:
				// Saved so handleResponse knows which request the reply answers.
				lastCommand = id;

				switch( id )
				{
					case -123:
						fireAction();
					break;

					case 11:
						// Builds a list of pairs of a type byte and a value after the request
						// header, ending with type 8; handleResponse and the case 22 parser read
						// the same type numbering.
						if( validateForm() )
						{
							try
							{
								final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
								final DataOutputStream output = new DataOutputStream( buffer );
								final AccountSettings profile = newAccount ? new AccountSettings() : ScreenManager.getProfile( accountSlot );
								
								ScreenManager.writeRequestHeader( output, profile.getId() );

								output.writeByte( 0 );
								output.writeUTF( fields[ 0 ].getText() );
							
								output.writeByte( 4 );
								output.writeUTF( fields[ 4 ].getText() );
								
								output.writeByte( 6 );
								output.writeUTF( fields[ 8 ].getText() );

								output.writeByte( 1 );
								output.writeUTF( fields[ 1 ].getText() );

								output.writeByte( 2 );
								output.writeUTF( fields[ 2 ].getText() );

								final long birthdate = MidletBase.dateToMillis( Integer.valueOf( fields[ dayIndex ].getText() ).intValue(), Integer.valueOf( fields[ monthIndex ].getText() ).intValue(), Integer.valueOf( fields[ yearIndex ].getText() ).intValue() );

								output.writeByte( 10 );
								output.writeLong( birthdate );

								output.writeByte( 9 );
								switch( genderGroup.getSelected() )
								{
									case 1:
										output.writeChar( 'f' );
									break;

									case 2:
										output.writeChar( 'm' );
									break;

									default:
										output.writeChar( 'n' );
									break;
								}
								
								output.writeByte( 3 );
								output.writeUTF( fields[ 3 ].getText() );

								// perfis já registrados são atualizados, os demais são adicionados
								if( profile.hasId() )
								{
									output.writeByte( 11 );
									output.writeInt( profile.getId() );
										
									output.writeByte( 12 );
									output.writeLong( profile.getStart() );
									
									output.writeByte( 8 );
									
									output.flush();
									
									pendingRequest = HttpClient.post( "https://service.example/customers/refresh", buffer.toByteArray(), this, false );

								} else {
									output.writeByte( 8 );
									
									output.flush();
									
									pendingRequest = HttpClient.post( "https://service.example/customers/add", buffer.toByteArray(), this, false );
								}
		
								// Only reached if the post did not throw, so a failed write or
								// post leaves the form unlocked.
								setBusy( true );
							} catch( Exception e ) {
							}
						}
					break;

					case 12:
						ScreenManager.navigateToWithData( 119, 103 );
					break;

					case 13:
						// Uses the stored profile directly only if its password is remembered;
						// otherwise it goes to screen 118.
						if( ScreenManager.getProfile( accountSlot ).isPasswordRemembered() )
						{
							ScreenManager.selectProfile( accountSlot );
							ScreenManager.navigateTo( 102 );
						}
						else
							ScreenManager.navigateTo( 118 );
					break;

					case 14:
					case 16:
						fireAction();
					break;
					
					case 15:
						// Swaps the form for a confirmation notice and reuses the two buttons:
						// primary becomes command 17 (remove the profile) and secondary becomes 18
						// (go to screen 103).
						clearItems();
						try
						{
							final FlickPane warning = new FlickPane( ScreenManager.getFont( 2 ), 0, 5 );
							warning.setContentText( ScreenManager.getString( 62 ) );
							warning.addListener( this );
							addChild( warning );
						}
						catch( Exception e )
						{
							ScreenManager.navigateTo( 103 );
						}
						
						primaryButton.setPriority( 17 );
						primaryButton.setText( ScreenManager.getString( 4 ), false );
						
						secondaryButton.setPriority( 18 );
						
						addChild( primaryButton );
						addChild( secondaryButton );
						
						relayoutChildren();
					break;
					
					case 17:
						ScreenManager.removeProfile( accountSlot, true );
						ScreenManager.navigateTo( 102 );
					break;
					
					case 18:
						ScreenManager.navigateTo( 103 );
					break;

					case 19:
						// Same swap as case 15, but the primary button becomes command 20, which
						// sends the revalidation request.
						clearItems();
						try
						{
							final FlickPane confirmMessage = new FlickPane( ScreenManager.getFont( 2 ), 0, 5 );
							confirmMessage.setContentText( ScreenManager.getString( 73 ) + ScreenManager.getProfile( accountSlot ).getEmail() );
							confirmMessage.addListener( this );
							addChild( confirmMessage );
						}
						catch( Exception e )
						{
							ScreenManager.navigateTo( 103 );
						}

						primaryButton.setPriority( 20 );
						primaryButton.setText( ScreenManager.getString( 4 ), false );

						secondaryButton.setPriority( 18 );

						addChild( primaryButton );
						addChild( secondaryButton );

						relayoutChildren();
					break;
					
					case 20:
						try
						{
							final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							final DataOutputStream output = new DataOutputStream( buffer );
							// Sends only the header and the profile id under type 11; the reply is
							// handled by the case 20 branch of handleResponse.
							final AccountSettings profile = ScreenManager.getProfile( accountSlot );
							
							ScreenManager.writeRequestHeader( output, profile.getId() );
										
							output.writeByte( 11 );
							output.writeInt( profile.getId() );

							pendingRequest = HttpClient.post( "https://service.example/customers/revalidate", buffer.toByteArray(), this, false );
							setBusy( true );
						} catch( Exception e ) {
						}
					break;

					case 22:
						try
						{
							final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
							final DataOutputStream output = new DataOutputStream( buffer );
							
							// This request uses the header without a profile id and sends only the
							// name field under type 0.
							ScreenManager.writeRequestHeader( output );
							
							output.writeByte( 0 );
							output.writeUTF( fields[ 0 ].getText() );
								
							output.flush();
	
							pendingRequest = HttpClient.post( "https://service.example/customers/remember_password", buffer.toByteArray(), this, false );

							setBusy( true );
						} catch( Exception e ) {
						}	
					break;
				}
			break;

			case 8:
				((TextInputItem)evt.source).setHighlighted( false );
			break;

			case 12:
				// Codes 12 to 14 are consumed and replaced with key presses after resetting caps
				// mode; 12 and 13 go to the source field, 14 to the whole screen.
				evt.consume();
				((TextInputItem) evt.source).setCapsMode( 0 );
				evt.source.onKeyPressed( 1 );
			break;

			case 13:
				evt.consume();
				((TextInputItem) evt.source).setCapsMode( 0 );
				evt.source.onKeyPressed( 6 );
			break;

			case 14:
				evt.consume();
				((TextInputItem) evt.source).setCapsMode( 0 );
				getScreen().onKeyPressed( 6 );
			break;
		}
	}

	/**
	 * Permite que a tentativa de comunicação com a web seja cancelada pelo usuário.
	 */
	protected final void fireAction()
	{
		// While a request is pending, the back action cancels it instead of leaving, so the user
		// can always get out of a stuck connection.
		if( pendingRequest >= 0 )
			cancelRequest( true );
		else
			super.fireAction();
	}

	/**
	 * Habilita ou desabilita a edição dos campos do formulário.
	 * @param busy <code>true</code> para bloquear os campos durante uma requisição, <code>false</code> para liberá-los.
	 */
	private final void setBusy( boolean busy )
	{
		// Also used with false to re-enable everything, which is how cancelRequest and setSelected
		// unlock the fields.
		requestRedraw();

		// desabilita o acesso aos itens do formulário durante a tentativa de conexão
		for( byte i = 0; i < 10; ++i )
			fields[ i ].setUsable( !busy );

		primaryButton.setUsable( !busy );
		secondaryButton.setUsable( !busy );

		genderGroup.setUsable( !busy );
		rememberBox.setUsable( !busy );

		if( busy )
			ScreenManager.getOverlay().setStatus( ScreenManager.getString( 3 ) );
		else
			ScreenManager.getOverlay().setStatus( ScreenManager.getString( 2 ) );
	}

	/**
	 * Exibe o formulário para edição.
	 */
	private final void showForm()
	{
		// Switches the buttons to their edit-mode commands: primary to 11 (submit) and secondary
		// to 14 (back).
		primaryButton.setText( ScreenManager.getString( 5 ), false );
		primaryButton.setPriority( 11 );

		// disponibiliza os campos de edição
		for( byte i = 0; i < 10; ++i )
			fields[ i ].setUsable( true );

		secondaryButton.setText( ScreenManager.getString( 3 ), false );
		secondaryButton.setPriority( 14 );

		fields[ 0 ].requestRedraw();

		genderGroup.setUsable( true );
		rememberBox.setUsable( true );

		// Existing profiles drop the view-only links once editing starts, and the layout is
		// recomputed.
		if( !newAccount )
		{
			removeComponent( useProfileLink );
			removeComponent( deleteLink );
			removeComponent( resendLink );
			
			relayoutChildren();
		}
	}
	
	
	private final void showValidationResult()
	{
		// Checks in order: expired profile, profile with an expiry date, email edited away from
		// savedEmail, otherwise the default text 78.
		if( messageItem != null )
		{
			final AccountSettings customer = ScreenManager.getProfile( accountSlot );
			if( customer.isExpired() )
				messageItem.setContentText( ScreenManager.getString( 76 ) );

			else if( customer.hasExpiry() )
				messageItem.setContentText( ScreenManager.getString( 77 ) + MidletBase.formatDate( customer.getExpires(), ScreenManager.getString( 9 ) ) );
			else if( !savedEmail.toLowerCase().equals( fields[ 4 ].getText().toLowerCase() ) )
				messageItem.setContentText( ScreenManager.getString( 79 ) );
			else
				messageItem.setContentText( ScreenManager.getString( 78 ) );
			
			relayoutChildren();
		}
	}

	public static final void setAccountSlot( int index )
	{
		// The cast keeps only the low byte, so 200 becomes -56, which the constructor treats as
		// having no slot.
		accountSlot = (byte)index;
	}
	
	public static final byte getAccountSlot()
	{
		return accountSlot;
	}
	
	public static final int getAccountId()
	{
		final AccountSettings profile = ScreenManager.getProfile( accountSlot );
		
		// -1 when the current slot has no profile.
		return profile == null ? -1 : profile.getId();
	}
	
}
