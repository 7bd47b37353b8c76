/*
 * Holds one stored message entry: id, name, headline, body, link, read flag and a list of track
 * ids. writeState() and readState() keep a fixed field order for local storage. readTags() fills
 * the same fields from a tagged stream and builds Track objects, from which setTracks() gets the
 * ids.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord implements Persistable {

	private long recordId;

	private String name = "";

	private String headline = "";

	private String body = "";

	private boolean read;

	private String link = "";

	private int[] trackIds = new int[0];

	private Track[] tracks;

	/**
	 * store binary state into a stream
	 */
	public final void writeState(DataOutputStream out) throws IOException {
		out.writeLong(getId());
		out.writeUTF(getName());
		out.writeBoolean(isRead());
		out.writeUTF(getHeadline());
		out.writeUTF(getBody());
		out.writeUTF(getLink());
		// Only the number of track ids is written, not the ids. writeByte keeps the low eight bits
		// and readByte reads them back as signed, so counts 0 to 127 come back as stored.
		out.writeByte(trackIds.length);
	}

	/**
	 * recover binary state from a stream
	 */
	public final void readState(DataInputStream in) {
		// WARNING: must match whatever was stored by writeState()
		try {
			setId(in.readLong());
			setName(in.readUTF());
			setRead(in.readBoolean());
			setHeadline(in.readUTF());
			setBody(in.readUTF());
			setLink(in.readUTF());
			// The restored array has the stored length, and each element is left at zero.
			setTrackCount(in.readByte());

		} catch (Throwable t) {
			// Any failure while reading is passed on unchanged, including IOException, which this
			// method does not declare.
			throw rethrow(t);
		}
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	public final boolean isRead() {
		return read;
	}

	public final void setRead(boolean read) {
		this.read = read;
	}

	public final long getId() {
		return recordId;
	}

	public final void setId(long globalId) {
		recordId = globalId;
	}

	public final String getHeadline() {
		return headline;
	}

	public final void setHeadline(String headline) {
		this.headline = headline;
	}

	private final void setTrackCount(int length) {
		trackIds = new int[length];
	}

	public final String getLink() {
		return link;
	}

	public final void setLink(String link) {
		// A null link is stored as an empty string, so getLink() and writeUTF never receive null.
		if (link == null) {
			link = "";
		}

		this.link = link;
	}

	public final void readTags(DataInputStream in) throws IOException {
		// Reads tag bytes until tag 10. An unknown tag reads no payload, so the next byte is read
		// as a tag. A stream that ends first throws EOFException.
		while (true) {
			final byte tag = in.readByte();

			switch (tag) {
			case 3:
				setId(in.readLong());

				break;

			case 4:
				setName(in.readUTF());

				break;

			case 5:
				setHeadline(in.readUTF());

				break;

			case 6:
				setBody(in.readUTF());

				break;

			case 7:
				setLink(in.readUTF());

				break;

			case 9:
				final short trackCount = in.readShort();
				// readShort is signed, so a count above 32767 comes back negative and the array
				// allocation fails.
				final Track[] tracks = new Track[trackCount];

				for (short i = 0; i < trackCount; ++i) {
					tracks[i] = new Track();
					tracks[i].readState(in);
				}

				setTracks(tracks);

				break;

			case 10:
				return;
			}
		}
	}

	private final void setTracks(Track[] tracks) {
		this.tracks = tracks;
		// A null array gives an empty id list. Otherwise each id is copied from the matching
		// Track.
		trackIds = new int[tracks == null ? 0 : tracks.length];

		for (short i = 0; i < trackIds.length; ++i) {
			trackIds[i] = tracks[i].getId();
		}
	}

	/**
	 * throws any throwable without declaring it
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
