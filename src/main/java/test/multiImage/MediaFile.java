/*
 * A media item for one file, named by the last part of its path, adding its id, album and
 * modification time.
 */
package test.multiImage;

import java.io.File;

/** A MediaStore file row: its id, path, album and last-modified time. */
public class MediaFile extends MediaItem {
	public final int id;
	public final MediaFolder album;
	public final long lastModified;

	public MediaFile(int id, String path, MediaFolder album, long lastModified, boolean selected) {
		super(path, true, new File(path).getName(), false);
		this.id = id;
		this.album = album;
		this.lastModified = lastModified;
		this.selected = selected;
	}
}
