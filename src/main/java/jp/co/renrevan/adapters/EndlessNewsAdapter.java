/*
 * Shows NewsEntry rows in a list, backed directly by the list passed to the constructor. getView
 * reuses recycled rows through a ViewHolder stored in the view's tag. For each row it sets the
 * read or unread icon and text colours, and a priority icon taken from the entry's priority
 * string. getUnreadCount scans the same list, so it matches whatever rows the adapter currently
 * shows.
 */
package jp.co.renrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.NewsEntry;

public class EndlessNewsAdapter extends ArrayAdapter<NewsEntry> {

	/**
	 * Scratch value reused across getView calls and overwritten for every row, so it holds no
	 * per-row state.
	 */
	int iconPriority = 0;
	/**
	 * The same list object handed to ArrayAdapter, so changes made through either one show in
	 * both.
	 */
	private ArrayList<NewsEntry> newsList;
	private int layoutId;
	
	private Context ctx;
	
	public EndlessNewsAdapter(Context context, int textViewResourceId,
			ArrayList<NewsEntry> objects) {
		super(context, textViewResourceId, objects);
		newsList = objects;
		ctx = context;
	}

	public int getUnreadCount(){
		int unreadCount = 0;
		// Counts entries whose read status is false; an empty list gives 0.
		for(NewsEntry item : newsList){
			if(! item.getReadStatus() ){
				unreadCount++;
			}
		}
		return unreadCount;
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public NewsEntry getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the entry's hashCode as its id, so two equal entries get the same id.
		return newsList.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates with no parent, so the row is never attached here; the ListView attaches
			// the returned view.
			convertView = vi.inflate(R.layout.item_news, null);

			// initialize views here
			vh = new ViewHolder();
			vh.readStatus = (ImageView) convertView.findViewById(R.id.imgNewsEntryStatus);
			vh.date = (TextView) convertView.findViewById(R.id.txtNewsDate);			
			vh.title = (TextView) convertView.findViewById(R.id.txtNewsTitle);
			vh.description = (TextView) convertView.findViewById(R.id.txtNewsDescription);
			vh.readPriority = (ImageView) convertView.findViewById(R.id.imgNewsPriority);
			
			convertView.setTag(vh);
			
		}else{
			// A recycled row already carries its holder, so no findViewById lookups are repeated.
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Every field is set below for both branches, so a recycled row keeps nothing from the
		// entry it showed before.
		final NewsEntry newsEntry = newsList.get(position);
		//if flag == true -> read
		if( newsEntry.getReadStatus() == true){
			vh.readStatus.setImageResource(R.drawable.icon_news_read);
			vh.title.setTextColor(MainActivity.getResColor(R.color.txt_news_read_title));
			vh.date.setTextColor(MainActivity.getResColor(R.color.txt_news_read_timestamp));
			vh.description.setTextColor(MainActivity.getResColor(R.color.txt_news_read_description));
		}
		else{
			vh.readStatus.setImageResource(R.drawable.icon_news_unread);
			vh.title.setTextColor(MainActivity.getResColor(R.color.txt_news_unread_title));
			vh.date.setTextColor(MainActivity.getResColor(R.color.txt_news_unread_timestamp));
			vh.description.setTextColor(MainActivity.getResColor(R.color.txt_news_unread_description));
		}
		// Priority is compared as a string: "3" gives the emergency icon and "2" the important
		// icon.
		switch(newsEntry.getNewsPriority()){
		case "3":
			iconPriority = R.drawable.ic_action_emergency;
			break;
		case "2":
			iconPriority = R.drawable.ic_action_important;
			break;
		case "1":
		default:
			iconPriority = 0;
			break;
		}
		
		// no icon (0) for priority one or an unknown priority, so a reused row loses the old one
		vh.readPriority.setImageResource(iconPriority);
		vh.title.setText(newsEntry.getTitle());
		vh.date.setText(newsEntry.getDate());
		vh.description.setText(newsEntry.getSummary());
		return convertView;
	}

	/**
	 * Caches the row's child views; it is created once per inflated row and read back from the
	 * tag.
	 */
	private class ViewHolder{
		ImageView readStatus;
		TextView date;
		TextView title;
		TextView description;
		ImageView readPriority;
	}
}
