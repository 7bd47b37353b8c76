package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RankingEntry implements Persistable {

	private long time;
	private int level;
	private String name;
	private int slot;
	private long lastSeen;
		
	public RankingEntry() {
		level = -1;
		name = "";
		slot = -1;
		lastSeen = Long.MIN_VALUE;
	}
		
	public final String getName() {
		return name;
	}

	public final void setName( String name ) {
		this.name = name;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel( int level ) {
		this.level = level;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime( long time ) {
		this.time = time;
	}

	public final int getSlot() {
		return slot;
	}

	public final void setSlot( int slot ) {
		this.slot = slot;
	}
	
	public final long getLastSeen() {
		return lastSeen;
	}
	
	public final void setLastSeen( long lastSeen ) {
		this.lastSeen = lastSeen;
	}

	
	/*+-----------------------------------------------------------------------+
      |                      IMPLEMENTAÇÃO DE PERSISTABLE                     |
      +-----------------------------------------------------------------------+ */
    
	/**
	 * @{inheritDoc}
	 */
	public final void writeState( DataOutputStream dout ) throws IOException {
		dout.writeLong( getTime() );
		dout.writeUTF( getName() );
		dout.writeInt( getLevel() );
		dout.writeInt( getSlot() );
		dout.writeLong( getLastSeen() );
	}


	/**
	 * @{inheritDoc}
	 */
	public final void readState( DataInputStream din ) {
		try {
			setTime( din.readLong() );
			setName( din.readUTF() );
			setLevel( din.readInt() );
			setSlot( din.readInt() );
			setLastSeen( din.readLong() );
		} catch ( Throwable e ) {
			throw rethrow( e );
		}
	}
	
	
	/**
	 * Copia o estado atual da instância de outra cópia.
	 */
	public final void copyFrom( RankingEntry another ) {
		setTime( another.getTime() );
		setName( another.getName() );
		setLevel( another.getLevel() );

		setLastSeen( another.getLastSeen() );
		setSlot( another.getSlot() );
	}


	/**
	 * Relança a exceção sem exigir sua declaração.
	 */
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		throw ( T ) thrown;
	}
	
}
