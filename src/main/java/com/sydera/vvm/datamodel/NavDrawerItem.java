package com.sydera.vvm.datamodel;

/**
 * One drawer row: a title and an icon resource (0 for none). No row shows a counter.
 */
public class NavDrawerItem {

	private String title;
	private int icon;

	public NavDrawerItem(String title, int icon) {
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean getCounterVisibility() {
		return false;
	}

	/**
	 * Text, not a number: the adapter passes it to TextView.setText, which would take an int as
	 * a resource id.
	 */
	public String getCount() {
		return "0";
	}
}
