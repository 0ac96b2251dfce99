/*
 * A media item for an album, with no path and not marked as a file.
 */
package test.multiImage;

/** A gallery album, named by its MediaStore bucket. */
public class MediaFolder extends MediaItem {
	public MediaFolder(String name) {
		super(null, false, name, false);
	}
}
