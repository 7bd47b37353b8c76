/*
 * Holds one ranking row (score, name, profile id, rank and recording time) and writes it to and
 * reads it from a data stream in one fixed order. copyFrom duplicates another entry field by
 * field. readState passes any read failure, including a checked IOException, up to its caller
 * unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RankingEntry implements Persistable {

	private long score;
	private int profileId;
	private String name;
	private int rank;
	private long recordedAt;
		
	/**
	 * Defaults: profile id and rank -1, time Long.MIN_VALUE, and the score left at 0.
	 */
	public RankingEntry() {
		profileId = -1;
		name = "";
		rank = -1;
		recordedAt = Long.MIN_VALUE;
	}
		
	public final String getName() {
		return name;
	}

	public final void setName( String name ) {
		this.name = name;
	}

	public final int getProfileId() {
		return profileId;
	}

	public final void setProfileId( int profileId ) {
		this.profileId = profileId;
	}

	public final long getScore() {
		return score;
	}

	public final void setScore( long score ) {
		this.score = score;
	}

	public final int getRank() {
		return rank;
	}

	public final void setRank( int rank ) {
		this.rank = rank;
	}
	
	public final long getRecordedAt() {
		return recordedAt;
	}
	
	public final void setRecordedAt( long recordedAt ) {
		this.recordedAt = recordedAt;
	}

	
	/*+-----------------------------------------------------------------------+
      |                      IMPLEMENTAÇÃO DE PERSISTABLE                     |
      +-----------------------------------------------------------------------+ */
    
	/**
	 * @{inheritDoc}
	 */
	public final void writeState( DataOutputStream dout ) throws IOException {
		// The field order here must match readState exactly: long score, UTF name, int profile id,
		// int rank, long time. That makes 24 fixed bytes plus the name's UTF encoding with its
		// 2-byte length.
		dout.writeLong( getScore() );
		dout.writeUTF( getName() );
		dout.writeInt( getProfileId() );
		dout.writeInt( getRank() );
		dout.writeLong( getRecordedAt() );
	}


	/**
	 * @{inheritDoc}
	 */
	public final void readState( DataInputStream din ) {
		try {
			setScore( din.readLong() );
			setName( din.readUTF() );
			setProfileId( din.readInt() );
			setRank( din.readInt() );
			setRecordedAt( din.readLong() );
		} catch ( Throwable e ) {
			// The generic rethrow lets the caught Throwable, checked or not, leave a method that
			// declares no exceptions. Writing throw on its result only tells the compiler the
			// block ends there.
			throw rethrow( e );
		}
	}
	
	
	/**
	 * Copia o estado atual da instância de outra cópia.
	 */
	public final void copyFrom( RankingEntry another ) {
		setScore( another.getScore() );
		setName( another.getName() );
		setProfileId( another.getProfileId() );

		setRecordedAt( another.getRecordedAt() );
		setRank( another.getRank() );
	}


	/**
	 * Relança a exceção sem exigir sua declaração.
	 */
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		// The cast to the type parameter is unchecked and erased at runtime, so the original
		// throwable is thrown as is.
		throw ( T ) thrown;
	}
	
}
