/*
 * A plain holder for a background's image location, thumbnail location and downloaded flag, all
 * public and mutable.
 */
package model;

/** A lock-screen background: its image path (asset, file or remote URL), thumbnail and whether it is stored here. */
public class BackgroundItem {
	public String path;
	public String thumbnail;
	public boolean downloaded;

	public BackgroundItem(String path, String thumbnail, boolean downloaded) {
		this.path = path;
		this.thumbnail = thumbnail;
		this.downloaded = downloaded;
	}
}
