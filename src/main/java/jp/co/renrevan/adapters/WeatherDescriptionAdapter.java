/*
 * Feeds an expandable list from WeatherHelper, using group headers as group rows and child strings
 * as child rows. It also remembers one selected child as a group and child index pair.
 * setSelectedChild stores that pair and redraws, and getChildView then gives the matching row the
 * pressed background. The other rows get the normal background. Callers read the choice back
 * through hasChildSelected, getSelectedChildValue or getSelectedIndex.
 */
package jp.co.renrevan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.renrevan.helpers.WeatherHelper;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.kineticforumapp.SplashActivity;

public class WeatherDescriptionAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * A value of -1 in either index means no child is selected.
	 */
	private int selectedChildGroup = -1;
	private int selectedChildIndex = -1;
	
	public WeatherDescriptionAdapter(){
		context = SplashActivity.getContext();
	}
	
	@Override
	public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildHolder child;
		if(convertView == null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_child_weatherdescription, null);
			
			child = new ChildHolder();
			child.main = (RelativeLayout) convertView.findViewById(R.id.rlChildItem);
			child.label = (TextView) convertView.findViewById(R.id.lblChildName);
			
			convertView.setTag(child);
		}else{
			child = (ChildHolder) convertView.getTag();
		}
		
		child.label.setText(WeatherHelper.getChildAtPosition(groupPosition, childPosition));
		// Both branches set a background, so a recycled row never keeps the highlight of the child
		// it showed before.
		if(selectedChildGroup == groupPosition && selectedChildIndex == childPosition){
			child.main.setBackground(context.getResources().getDrawable(R.drawable.bg_child_item_weather_pressed));
		}else{
			child.main.setBackground(context.getResources().getDrawable(R.drawable.bg_child_item_weather_normal));
		}
		
		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition,boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupHolder parentHolder;
		if(convertView == null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.item_group_weatherdescription, null);
			
			parentHolder = new GroupHolder();
			parentHolder.label = (TextView)convertView.findViewById(R.id.lblGroupName);
			
			convertView.setTag(parentHolder);
		}else{
			parentHolder = (GroupHolder) convertView.getTag();
		}
		parentHolder.label.setText(WeatherHelper.getGroup(groupPosition).getHeader());
		
		return convertView;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return WeatherHelper.getChildAtPosition(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions: a child's id is its index within its group and a group's id is its
		// index.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return WeatherHelper.getChildCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return WeatherHelper.getGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return WeatherHelper.getGroupCount();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only one child is selected at a time; a new call replaces the previous pair.
	 */
	public void setSelectedChild(int groupPosition, int childPosition){
		//selected
		selectedChildGroup = groupPosition;
		selectedChildIndex = childPosition;

		// Redraws the visible rows so the old highlight clears and the new one appears.
		notifyDataSetChanged();
	}
	
	public boolean hasChildSelected(){
		// True only when both indexes differ from -1.
		return !(selectedChildGroup == -1 || selectedChildIndex == -1);
	}
	
	public String getSelectedChildValue(){
		if(hasChildSelected()){
			return WeatherHelper.getChildAtPosition(selectedChildGroup, selectedChildIndex);
			
		}else{
			// Returns null when nothing is selected, so callers must check before using the value.
			return null;
		}
	}
	
	/**
	 * Returns {group, child}, which is {-1, -1} before any selection; the array is new on each
	 * call.
	 */
	public int[] getSelectedIndex(){
		int[] selectedIndex = new int[2];
		selectedIndex[0] = selectedChildGroup;
		selectedIndex[1] = selectedChildIndex;
		return selectedIndex;
	}
	
	private class GroupHolder{
		TextView label;
	}
	
	/**
	 * Keeps the row's container for the background and its label for the text.
	 */
	private class ChildHolder{
		RelativeLayout main;
		TextView label;
	}
}
