package com.drasaria.lockapps;

public class AppLockItem {
	public String packageName;
	public boolean visible,selected,locked;
	public String label;
	public int sortOrder;

	public AppLockItem(String packageName,boolean visible, String label, boolean selected,int sortOrder){
		this.packageName=packageName;
		this.visible=visible;
		this.label=label;
		this.selected=selected;
		this.sortOrder=sortOrder;
	}

	public void setLocked(boolean locked){
		this.locked=locked;
	}
	
	public boolean isLocked() {
		return this.locked;
	}

}
