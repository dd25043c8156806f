/*
 * Shows a list of sport names, copying them into an array at construction. Rows are inflated once
 * and reused through a ViewHolder kept in the view's tag. getItem and getItemName both return the
 * name at a position.
 */
package jp.co.renrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.kineticforumapp.SplashActivity;

public final class SportsAdapter extends BaseAdapter {

	Context context = SplashActivity.getContext();
	String[] sportList = null;
	public SportsAdapter(ArrayList<String> sportsNames) {
		// After this copy, later changes to the caller's list do not show in the adapter.
		sportList = new String[sportsNames.size()];
		for(int x = 0; x < sportsNames.size(); x++){
			sportList[x] = sportsNames.get(x);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_sports, null);
			vh = new ViewHolder();
			vh.sports = (TextView) convertView.findViewById(R.id.lblsports);
			
			convertView.setTag(vh);
			
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// Position must be below sportList.length, or the array lookup throws.
		vh.sports.setText(sportList[position]);
		return convertView;
	}

	@Override
	public int getCount() {
		return sportList.length;
	}

	@Override
	public String getItem(int position) {
		return sportList[position];
	}
	
	public String getItemName(int position) {
		return sportList[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private class ViewHolder{
		TextView sports;
	}
}
