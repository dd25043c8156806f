/*
 * Lists prefecture names for a list or spinner by reading PrefectureHelper on each call, so the
 * adapter stores no data of its own. Its count, row text, names and detail arrays all come from
 * the same helper index.
 */
package jp.co.renrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.renrevan.helpers.PrefectureHelper;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.kineticforumapp.SplashActivity;

public final class PrefectureAdapter extends BaseAdapter {
	
	/**
	 * Taken from SplashActivity when the adapter is built and used only to get the layout
	 * inflater.
	 */
	Context context = SplashActivity.getContext();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_prefecture, null);
			vh = new ViewHolder();
			vh.prefecture = (TextView) convertView.findViewById(R.id.lblPrefectureName);
			
			convertView.setTag(vh);
			
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.prefecture.setText(PrefectureHelper.getPrefectureNameAt(position));
		return convertView;
	}

	@Override
	public int getCount() {
		return PrefectureHelper.getPrefectureCount();
	}

	@Override
	public String[] getItem(int position) {
		// Returns the helper's detail array for the position, while the row itself shows only the
		// name.
		return PrefectureHelper.getPrefectureDetailsAt(position);
	}
	
	public String getItemName(int position) {
		return PrefectureHelper.getPrefectureNameAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	private class ViewHolder{
		TextView prefecture;
	}
}
