/*
 * Static fields that screens read and write to share vault paths, layout sizes and item type codes
 * without passing them between each other.
 */
package com.vault.data;

/**
 * Shared vault state: the folder being browsed, the places chosen for restore and export, the item types
 * and the sizes the grids and lists are laid out with.
 */
public class AppPaths {
	// item types (AppLockItem.type)
	public static final int TYPE_FOLDER = 0;
	/**
	 * The type codes are plain ints, so each one must stay distinct from the others.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_NOTE = 3;

	/** the vault folder being browsed */
	public static String rootPath;
	/** the place items are restored to, as last chosen */
	public static String externalPath;
	/** the place images are exported to from the viewer, as last chosen */
	public static String exportDir;
	/** the vault's top folder, as the viewer computes it */
	public static String lockerDir;

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * The two base sizes start at 720, while the screen and thumbnail sizes stay 0 until some code
	 * assigns them.
	 */
	public static int portraitBaseSize = 720;
	public static int landscapeBaseSize = 720;
	public static int listThumbSize;
	public static int gridThumbSize;
	/** columns of the media pickers when the screen width is not known yet */
	public static int defaultCount = 3;

	/** no ad network is configured, so ads stay off */
	public static boolean showAds = false;
}
