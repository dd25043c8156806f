/*
 * Holds a drawer row's fixed title and icon resource id, plus a mutable counter text and
 * visibility flag. NavDrawerListAdapter reads all four when it draws the row.
 */
package jp.co.renrevan.models;

/**
 * A drawer row: title, icon and an optional counter.
 */
public class NavDrawerItem {

	private final String title;
	private final int icon;
	/**
	 * The counter starts as "0" and hidden, so no counter shows until setCounterVisibility(true)
	 * is called.
	 */
	private String count = "0";
	private boolean isCounterVisible = false;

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

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public boolean getCounterVisibility() {
		return isCounterVisible;
	}

	public void setCounterVisibility(boolean isCounterVisible) {
		this.isCounterVisible = isCounterVisible;
	}
}
