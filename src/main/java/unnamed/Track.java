package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A track of a {@link SaveRecord}: stored as its int id.
 */
public final class Track implements Persistable {

	private int id;

	public Track() {
	}

	public int getId() {
		return id;
	}

	public void writeState(DataOutputStream out) throws IOException {
		out.writeInt(id);
	}

	public void readState(DataInputStream in) throws IOException {
		id = in.readInt();
	}
}
