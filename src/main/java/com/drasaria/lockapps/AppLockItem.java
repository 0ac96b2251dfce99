/*
 * Plain data holder for one listed entry: its path, label, file and media flags and an int type,
 * plus a checked flag that the constructor never sets, so it starts false.
 */
package com.drasaria.lockapps;

public class AppLockItem {
	public String path;
	public boolean isFile,isMedia,checked;
	public String label;
	public int type;

	public AppLockItem(String path,boolean isFile, String label, boolean isMedia,int type){
		this.path=path;
		this.isFile=isFile;
		this.label=label;
		this.isMedia=isMedia;
		this.type=type;
	}

	public void setChecked(boolean checked){
		this.checked=checked;
	}
	
	public boolean isChecked() {
		return this.checked;
	}

}
