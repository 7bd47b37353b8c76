/*
 * Keeps score rankings per category in stored record lists and shows one of them as a screen. The
 * static record methods first set a shared context, then use findInsertIndex to test whether a
 * score beats the stored entries of the online, local and individual lists, and write it into each
 * list that accepts it. An instance loads a stored list and builds one row per entry with
 * rebuildList. In editable mode it can post the local records, plus the ids of profiles that have
 * none, to a ranking service. handleResponse parses the reply, merges its two entry sets by rank,
 * saves the result with the time of the update and redraws the list; init must run before any of
 * this to set the formatter and score types.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class RankingScreen extends BaseScreen implements CommandListener
{
	/**
	 * Stored as a byte, so category values are assumed to fit in -128..127; the request in
	 * onSelect writes it as a single byte as well.
	 */
	private final byte category;

	private final CheckBox sendRecordsBox;

	/**
	 * Score, category and sort order of the most recent record call, set by setRecordContext and
	 * shared by every instance; isAscending also decides the sign of the category written in the
	 * request.
	 */
	private static long score;
	private static byte rankingType;
	private static boolean ascending;
	private final boolean editable;
	/**
	 * Number of score types given to init, kept as a byte.
	 */
	private static byte entryCount;
	private static RecordSource scoreFormatter;
	private static int[] scoreTypes;

	private final MenuItem updateCommand;
	private final MenuItem backCommand;

	/**
	 * One row per ranking entry, plus the optional update-date text; rebuildList replaces the
	 * whole group on every rebuild.
	 */
	private WidgetGroup entryList;

	public RankingScreen(boolean editable, int category, int parentActionCode)
	{
		super(6);
		setActionCode(parentActionCode);
		this.editable = editable;
		this.category = (byte)category;

		// Editable screens show list type 3, the list saved from the last server reply, while the
		// others show list type 2, the one the code marks as online.
		RecordBlock block = new RecordBlock(category, editable ? 3 : 2);
		RecordBlock.loadFrom(block);
		RankingEntry[] records = RecordBlock.getRecords(block);

		if (editable)
		{
			sendRecordsBox = new CheckBox(ScreenManager.createSpacer(), ScreenManager.getFont(2), ScreenManager.getString(38), true);
			updateCommand = ScreenManager.createListItem(39, 6, this);
		}
		else
		{
			updateCommand = null;
			sendRecordsBox = null;
		}

		backCommand = ScreenManager.createListItem(2, 7, this);

		// Passes false so no relayout or redraw is requested during construction; handleResponse
		// passes true when it refreshes an existing screen.
		rebuildList(records, RecordBlock.getTimestamp(block), false);
	}

	private final FlowLayout createListLayout()
	{
		FlowLayout layout = new FlowLayout( (byte)1, 1 );
		layout.spacing.setLocation( 3, 4 );
		return layout;
	}

	/**
	 * Must run before any ranking screen is built or any score is recorded: it sets the formatter
	 * used for row text and sizes the record store from the number of types, for example 3 types
	 * give 3 * 4 = 12.
	 */
	public static final void init( int[] scoreTypes, RecordSource formatter )
	{
		scoreFormatter = formatter;
		RankingScreen.scoreTypes = scoreTypes;
		entryCount = (byte)scoreTypes.length;
		MidletBase.ensureRecordStore("ro", entryCount * 4);
	}

	/**
	 * 
	 * @param category
	 * @param profile
	 * @param score
	 * @param ascending
	 * @return flags: 0x01: ranking online; 0x02: ranking local
	 */
	public static final byte recordScore( int category, int profile, long score, boolean ascending )
	{
		// Bit 0x01 is set when the score would enter the online list and bit 0x02 when it beats
		// the profile's individual entry. Unlike insertScore, this method writes only the local
		// list, and only when the individual list does not accept the score.
		byte ret = 0;

		setRecordContext( category, score, ascending );

		// ONLINE
		if( findInsertIndex( category, 2, profile, score, ascending ) >= 0 )
			ret |= 0x01;

		// LOCAL
		if( findInsertIndex( category, 1,	profile, score, ascending ) >= 0 )
		{
			ret |= 0x02;
		}
		else if( profile >= 0 )
		{
			AccountSettings pr = ScreenManager.findProfileById(profile);
			int index = findInsertIndex( category, 0,	profile, score, ascending );
			if(index >= 0)
			{
				RecordBlock block = new RecordBlock(category, 0);
				RecordBlock.loadFrom(block);
				// An index equal to the array length means the profile has no entry yet, so the
				// array grows by one fresh entry before that slot is filled.
				if(index >= RecordBlock.getRecords(block).length)
					RecordBlock.setRecords(block, appendEntry(RecordBlock.getRecords(block)));

				RecordBlock.getRecords(block)[index].setProfileId(profile);
				RecordBlock.getRecords(block)[index].setName(pr.getName());
				RecordBlock.getRecords(block)[index].setScore(score);
				RecordBlock.saveTo(block);
			}
		}

		return ret;
	}

	/**
	 * 
	 * @param category
	 * @param nickname
	 * @param time
	 * @param ascending
	 * @return flags: 0x01: ranking online; 0x02: ranking individual
	 */
	public static final byte recordNamedScore( int category, String nickname, long time, boolean ascending )
	{
		// Profile -1 makes findInsertIndex reject the local and individual lists, so a nickname
		// score can only enter the online list.
		return insertScore( category, -1, nickname, time, ascending );
	}

	public static final byte recordScoreAnonymous( int category, int profile, long time, boolean ascending )
	{
		return insertScore( category, profile, null, time, ascending );
	}

	/**
	 * Writes the score into every list that accepts it, in a fixed order: online first, then
	 * local, and the individual list only after the local list took the score. The flags are 0x01
	 * for online and 0x02 for individual.
	 */
	private static final byte insertScore( int category, int profile, String nickname, long score, boolean ascending )
	{
		byte ret = 0;
		AccountSettings pr = ScreenManager.findProfileById(profile);
		setRecordContext( category, score, ascending );

		int index = -1;

		// ONLINE
		if( (index = findInsertIndex(category, 2, profile, score, ascending)) >= 0 )
		{
			ret |= 0x01;
			RecordBlock block = new RecordBlock(category, 2);
			RecordBlock.loadFrom(block);
			RankingEntry[] records = RecordBlock.getRecords(block);

			// The online list keeps its length: the last entry is dropped and the slot at index is
			// then overwritten with the new score.
			shiftEntries( records, index );
			records[ index ].setProfileId( profile );
			// A known profile supplies the name; otherwise the nickname is used, or "----" when
			// there is none.
			if(pr == null)
				records[ index ].setName( nickname == null ? "----" : nickname );
			else
				records[ index ].setName( pr.getName() );
			records[ index ].setScore( score );
			records[ index ].setRecordedAt( System.currentTimeMillis() );
			RecordBlock.saveTo(block);
		}

		// The local and individual lists are indexed by profile, so an anonymous score (profile
		// -1) never reaches them.
		if( profile >= 0 )
		{
			// LOCAL
			if((index = findInsertIndex( category, 0,	profile, score, ascending )) >= 0)
			{
				RecordBlock block = new RecordBlock(category, 0);
				RecordBlock.loadFrom(block);
				if(index >= RecordBlock.getRecords(block).length)
					RecordBlock.setRecords(block, appendEntry(RecordBlock.getRecords(block)));

				RecordBlock.getRecords(block)[index].setProfileId(profile);
				RecordBlock.getRecords(block)[index].setName(pr.getName());
				RecordBlock.getRecords(block)[index].setScore(score);
				RecordBlock.getRecords(block)[index].setRecordedAt(System.currentTimeMillis());
				RecordBlock.saveTo(block);

				// INDIVIDUAL
				if( (index = findInsertIndex( category, 1,	profile, score, ascending )) >= 0)
				{
					block = new RecordBlock(category, 1);
					RecordBlock.loadFrom(block);
					if(index >= RecordBlock.getRecords(block).length)
						RecordBlock.setRecords(block, appendEntry(RecordBlock.getRecords(block)));

					RecordBlock.getRecords(block)[index].setProfileId(profile);
					RecordBlock.getRecords(block)[index].setName(pr.getName());
					RecordBlock.getRecords(block)[index].setScore(score);
					RecordBlock.saveTo(block);
					ret |= 0x02;
				}
			}
		}
		return ret;
	}

	/**
	 * Copies contents rather than references, moving each entry one slot down from the end. With
	 * length 5 and index 1, slots 4←3, 3←2 and 2←1 are copied, losing the old last entry, and slot
	 * 1 is left for the caller to overwrite.
	 */
	private static final void shiftEntries( RankingEntry[] records, int index )
	{
		for( int i = records.length - 1 ; i > index ; --i )
			records[ i ].copyFrom(records[ i - 1 ]);
	}

	/**
	 * Returns a new array one longer than the input, holding the same entry objects plus one new
	 * empty entry at the end.
	 */
	private static final RankingEntry[] appendEntry( RankingEntry[] records )
	{
		RankingEntry[] ret = new RankingEntry[ records.length + 1 ];
		System.arraycopy( records, 0, ret, 0, records.length );
		ret[ records.length ] = new RankingEntry();

		return ret;
	}

	/**
	 * All of a is kept, while b contributes only entries whose profile id does not appear in a.
	 * When either array is empty the other is returned as it is, without sorting.
	 */
	private static final RankingEntry[] mergeEntries( RankingEntry[] a, RankingEntry[] b )
	{
		if( a.length <= 0 )
			return b;
		else if( b.length <= 0 )
			return a;

		final Vector c = new Vector( a.length + b.length );
		byte i, j;

		// insere os registros de a primeiro
		for( i = 0 ; i < a.length ; ++i )
			c.addElement(a[i]);

		boolean add;

		// insere os registros de b que não se repetem em a
		for( j = 0 ; j < b.length ; ++j )
		{
			add = true;
			for( int k = 0 ; k < a.length ; ++k )
			{
				if( a[k].getProfileId() == b[j].getProfileId() )
				{
					add = false;
					break;
				}
			}

			if( add )
				c.addElement(b[j]);
		}

		// ordena pela posição (inserção)
		final RankingEntry[] d = new RankingEntry[c.size()];
		// Insertion sort by rank, which moves an entry only past strictly larger ranks. Equal
		// ranks keep their insertion order, so with ranks a{1,2,3} and b{2} the result is 1, 2
		// from a, 2 from b, 3.
		for(int k = 0; k < d.length; ++k)
		{
			d[k] = (RankingEntry)c.elementAt(k);
			for( int k2 = k ; k2 > 0 && d[k2 - 1].getRank() > d[ k2 ].getRank() ; --k2 )
			{
				final RankingEntry aux = d[k2];
				d[k2] = d[k2 - 1];
				d[k2 - 1] = aux;
			}

		}
		return d;
	}

	private static final void setRecordContext( int rankingType, long score, boolean ascending )
	{
		RankingScreen.rankingType = (byte)rankingType;
		RankingScreen.score = score;
		RankingScreen.ascending = ascending;
	}

	/**
	 * Returns the slot where the score would go, or -1 when it is not a record. A true ascending
	 * flag means a higher score is better. For lists other than 2, only the profile's own entry is
	 * compared: if it is beaten, its slot is returned; if the profile has no entry, the list
	 * length is returned; profile -1 always yields -1. List 2 returns the first entry beaten. For
	 * example, scores {500,300,100} with 350 ascending give index 1. An empty list 2, or any
	 * exception, gives -1.
	 */
	private static final int findInsertIndex( int category, int listType, int profile, long score, boolean ascending )
	{
		try
		{
			if( listType != 2 )
			{
				if( profile != -1 )
				{
					RecordBlock block = new RecordBlock(category, listType);
					RecordBlock.loadFrom(block);
					RankingEntry[] records = RecordBlock.getRecords(block);

					// procura o registro do perfil; se não houver, insere ao final da lista
					for( byte i = 0 ; i < records.length ; ++i )
					{
						if( profile == records[i].getProfileId() )
						{
							// insere o novo valor na mesma posição do valor anterior
							if( (ascending && score > records[i].getScore()) ||
									(!ascending && score < records[i].getScore()) )
								return i;
							else	// não representa recorde
								return -1;
						}
					}

					return records.length;   // perfil sem registro: representa mais um registro
				}
			}
			else	// merged
			{
				RecordBlock block = new RecordBlock(category, listType);
				RecordBlock.loadFrom(block);
				RankingEntry[] records = RecordBlock.getRecords(block);

				for( byte i = 0 ; i < records.length ; ++i )
				{
					if( (ascending && score > records[i].getScore()) ||
							(!ascending && score < records[i].getScore()) )
					{
						return i;
					}
				}
			}
		}
		catch( Exception e )
		{
			return -1;
		}

		// não representa recorde
		return -1;
	}

	protected static final long getScore() { return score; }
	protected static final byte getRankingType() { return rankingType; }
	protected static final boolean isAscending() { return ascending; }
	protected static final byte getEntryCount() { return entryCount; }
	protected static final int[] getScoreTypes() { return scoreTypes; }

	public final void onSelect(GameEvent event)
	{
		// The priority of the source widget tells the rows and commands apart when the event code
		// is 7.
		int priority = event.source.getPriority();
		switch(event.code)
		{
			case 2:
				switch((Integer)event.data)
				{
					case 16711682:
					case 16711683:
					case 16711685:
						fireAction();
						break;
				}
				break;
			case 7:
				switch(priority)
				{
					// Priority 6 builds and posts the request; both of the other priorities fire
					// the screen's action.
					case -123:	case 7:
						fireAction();
						break;
					case 6:
						try
						{
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							
							ScreenManager.writeRequestHeader(dos);
							
							RecordBlock block = new RecordBlock(category, 0);
							RecordBlock.loadFrom(block);
							final RankingEntry[] records = RecordBlock.getRecords(block);
							
							// Request body after the header: a byte 0, then a short record count.
							// When the box is checked this is followed by a byte 1, the signed
							// category, and for each record its id, score and recording time; then
							// an optional byte 2 with a short count of profile ids.
							dos.writeByte(0);
							
							// REGISTROS DE ONLINE
							if (sendRecordsBox.isChecked())
							{
								dos.writeShort(records.length);
								
								dos.writeByte(1);
								// The category is negated when the last recorded order was not
								// ascending, so the sign carries the sort order.
								dos.writeByte(isAscending() ? category : -category);

								final int N = records.length;
								for(byte j = 0; j < N; ++j)
								{
									dos.writeInt(records[j].getProfileId());
									dos.writeLong(records[j].getScore());
									dos.writeLong(records[j].getRecordedAt());
								}
								
								// INFORMAÇÕES DE PERFIL
								AccountSettings[] profiles = ScreenManager.getProfiles();
								
								if(profiles != null)
								{
									Vector oldProfiles = new Vector();
									
									final int O = profiles.length;
									// Collects the ids of profiles with no entry in the local
									// list, so the service can report their standing too.
									for(byte k = 0; k < O; ++k)
									{
										boolean nop = false;
										for(int r = 0; r < N; ++r)
											if(records[r].getProfileId() == profiles[k].getId())
											{
												// Setting r to N ends the inner search at the first
												// match.
												r = N;
												nop = true;
											}
										if(nop)
											continue;
										
										oldProfiles.addElement(new Integer(profiles[k].getId()));
									}
									
									int oldProfilesSize = oldProfiles.size();
									
									if(oldProfilesSize > 0)
									{
										dos.writeByte(2);
										dos.writeShort(oldProfilesSize);
										for(byte l = 0; l < oldProfilesSize; ++l)
											dos.writeInt(((Integer)oldProfiles.elementAt(l)).intValue());
									}
								}
							}
							else
								dos.writeShort(0);
							dos.flush();

							// The reply comes back through handleResponse on this screen;
							// exceptions while building the request are swallowed, so nothing is
							// posted.
							HttpClient.post("http://ranking.example/ranking_entries/submit", baos.toByteArray(), this, false);
						}
						catch(Exception e)
						{
						}
						break;
				}
				break;
		}
	}

	/**
	 * Detaches the controls and the old list, then adds them back in a fixed order: list, check
	 * box, update command, back command. This keeps the rows above the controls on every rebuild.
	 */
	private final void rebuildList( RankingEntry[] records, long updateTime, boolean render )
	{
		removeChild(backCommand, false);
		removeChild(updateCommand, false);
		removeChild(sendRecordsBox, false);
		
		if(entryList != null)
	        {
	            removeChild(entryList, true);
	            entryList = null;
	        }

		// Capacity is the number of records plus two, which leaves room for the update-date text
		// or the empty-list message.
		entryList = new WidgetGroup(records.length + 2, createListLayout());
        addChild(entryList);
        
		if(sendRecordsBox != null)
			addChild(sendRecordsBox);

		if(updateCommand != null)
			addChild(updateCommand);

		addChild(backCommand);

		// The update date is shown only on editable screens whose stored list carries a positive
		// timestamp.
		if( editable && updateTime > 0 )
		{
			// TEXTO DE DATA DE ATUALIZAÇÃO
			FlickPane flickPane = new FlickPane(ScreenManager.getFont(2), 0, 0);
			flickPane.setContentText( ScreenManager.getString(81) + MidletBase.formatDate(updateTime, ScreenManager.getString(9)) );
			entryList.addChild(flickPane);
		}

		if( records.length > 0 )
		{
			MenuItem item;

			StringBuffer buffer;

			for( short i = 0 ; i < records.length ; ++i )
			{
				final RankingEntry rec = records[ i ];

				buffer = new StringBuffer();

				// Slot
				buffer.append( rec.getRank() > 0 ? rec.getRank() : i + 1 );
				buffer.append( ". " );

				// Pontuação
				if( scoreFormatter == null )
					buffer.append( rec.getScore() );
				else
					buffer.append( scoreFormatter.formatScore( category, rec.getScore() ) );

				buffer.append( ' ' );

				// Nickname
				buffer.append( rec.getName() );

				item = ScreenManager.createListItem(buffer.toString(), -1, null);
				// Row borders alternate with the parity of the index.
				item.setViewport(ScreenManager.createBorder(i & 0x01));
				item.setActive(false);
				item.addListener(this);
				entryList.addChild(item);
			}
		}
		else
		{
			FlickPane flickPane = new FlickPane(ScreenManager.getFont(2), 0, 0);
			flickPane.setContentText( ScreenManager.getString( 80) );
			flickPane.setActive(false);
			entryList.addChild(flickPane);
		}

		if( render )
		{
			relayoutChildren();
			entryList.requestRedraw();
		}
	}
	
	/**
	 * The reply is read into a table. Under key 0x84 is the request code: -3 and any value other
	 * than 0 show error overlays, while 0 parses the payload under key 0x87. Any exception during
	 * this is swallowed, which leaves the screen unchanged.
	 */
	public final void handleResponse(int entity, byte[] data)
	{
		if(data != null)
		{
			Object result = null;
			try
			{
				Hashtable h = ScreenManager.readSave(data);
				final int requestCODE = ((Short)h.get(new Byte((byte)0x84))).shortValue();
				int messageCODE = -1;
				int unlockCODE = -1;
				StringBuffer unlocks = new StringBuffer();
				
				switch(requestCODE)
				{
					case -3:
						ScreenManager.getOverlay().showError(112);
						break;
					case 0:
						byte[] s = (byte[])h.get(new Byte((byte)0x87));
						final DataInputStream input = new DataInputStream(new ByteArrayInputStream(s));
						RecordBlock block = new RecordBlock(category, 3);
						byte opt = -1;
						RankingEntry[] localRecord = new RankingEntry[0];
						RankingEntry[] onlineRecord = new RankingEntry[0];
						// Reads tagged blocks until tag 3. Tags other than 0 and 2 consume only
						// the tag byte itself.
						do
						{
							opt = input.readByte();
							switch(opt)
							{
								// Tag 0 holds the ranked list in order: id, score and name per
								// entry, with the rank taken from the position (first entry is
								// rank 1).
								case 0:
									// PARSE DE REGISTROS
									final short recordCount = input.readShort();
									if(recordCount > 0)
									{
										localRecord = new RankingEntry[recordCount];
										for(short r = 0; r < localRecord.length; ++r)
										{
											localRecord[r] = new RankingEntry();
											final RankingEntry rec = localRecord[r];
											
											rec.setRank(r + 1);
											rec.setProfileId(input.readInt());
											rec.setScore(input.readLong());
											rec.setName(input.readUTF());
										}
									}
									break;
									
								// Tag 2 holds entries for the extra profile ids sent in the
								// request, each with its own rank read from the stream.
								case 2:
									final short oldProfilesCount = input.readShort();
									onlineRecord = new RankingEntry[oldProfilesCount];
									for(byte r = 0; r < oldProfilesCount; ++r)
									{
										onlineRecord[r] = new RankingEntry();
										RankingEntry rec = onlineRecord[r];
										rec.setProfileId(input.readInt());
										rec.setScore(input.readLong());
										rec.setName(input.readUTF());
										rec.setRank(input.readInt());
									}
									break;
								default:
									break;
							}
						} while(opt != 3);
						
						// The local list is cleared before the merged list is saved.
						RecordBlock.resetStore( new RecordBlock(category, 0), true );
						
						// Server-ranked entries win over tag 2 entries with the same profile id,
						// and the result is sorted by rank.
						onlineRecord = mergeEntries(localRecord, onlineRecord);
						
						// grava a lista recebida com a data da atualização
						RecordBlock.setTimestamp(block, System.currentTimeMillis());
						RecordBlock.setRecords(block, onlineRecord);
						RecordBlock.saveTo(block);
						
						rebuildList(onlineRecord, RecordBlock.getTimestamp(block), true);
						
						ScreenManager.getOverlay().reset();
						ScreenManager.getOverlay().setMessage(unlocks.toString());
						break;
					default:
						ScreenManager.getOverlay().showError(111);
						break;
				}
			} catch (Exception e) { }
		}
	}

	public final void onProgress(final int entity, final int type, final Object data)
	{
		ScreenManager.getOverlay().onProgress(entity, type, data);
	}

	public final void onError(final int type, final int digit, final Object data)
	{
		ScreenManager.getOverlay().onError(type, digit, data);
	}
	
	static RecordSource getFormatter()
	{
		return scoreFormatter;
	}
}
