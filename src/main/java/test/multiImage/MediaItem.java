/*
 * Mutable tile state shared by albums and files; the getters and setters simply read and write the
 * two selection flags.
 */
package test.multiImage;

/**
 * One tile of the media pickers: a gallery album (isFile false, named by its bucket) or a single
 * file. The image screens keep their selection in selected, the video screens in checked.
 */
public class MediaItem {
	public String path, name;
	/**
	 * selected and checked are separate flags, and setting one leaves the other unchanged.
	 */
	public boolean isFile, showMask, noPlaceholder, selected, checked;

	public MediaItem(String path, boolean isFile, String name, boolean showMask) {
		this.path = path;
		this.isFile = isFile;
		this.name = name;
		this.showMask = showMask;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
