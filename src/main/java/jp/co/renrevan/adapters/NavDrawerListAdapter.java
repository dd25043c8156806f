/*
 * Binds NavDrawerItem models to rows inflated from item_nav_drawer, one row per item, in list
 * order. The adapter keeps a reference to the caller's list rather than a copy, so changes the
 * caller makes show up the next time a row is drawn.
 */
package jp.co.renrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.NavDrawerItem;

/**
 * Drawer rows: icon, title and, when visible, the counter.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field is set below, so nothing from its
		// previous item stays visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nav_drawer, parent, false);
		}
		NavDrawerItem item = navDrawerItems.get(position);
		((ImageView) convertView.findViewById(R.id.imgDrawerIcon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.txtDrawerTitle)).setText(item.getTitle());
		TextView counter = (TextView) convertView.findViewById(R.id.txtDrawerCounter);
		counter.setText(item.getCount());
		// GONE rather than INVISIBLE, so a hidden counter takes up no room in the row.
		counter.setVisibility(item.getCounterVisibility() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
