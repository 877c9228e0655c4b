/*
 * Feeds an ExpandableListView from two plain arrays: parent holds the group titles and enfant[i]
 * holds the child titles of group i. Each title is shown in a new TextView from getGenericView.
 * Positions double as ids, and children cannot be selected.
 */
package com.jalreria.android.acquityam.data;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

public class ExpListViewAdapter extends BaseExpandableListAdapter {

	private final String[] parent;
	/**
	 * Must have at least as many rows as parent has entries, or getChildrenCount throws for the
	 * extra groups.
	 */
	private final String[][] enfant;
	private final Context context;

	public ExpListViewAdapter(String[] parent, String[][] enfant, Context context) {
		this.parent = parent;
		this.enfant = enfant;
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return enfant[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// convertView is never reused, so each call builds a new TextView.
		TextView textView = getGenericView();
		textView.setText(getChild(groupPosition, childPosition).toString());
		return textView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return enfant[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return parent[groupPosition];
	}

	@Override
	public int getGroupCount() {

		return parent.length;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {

		TextView textView = getGenericView();
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setTextSize(18);
		// setTextSize(float) takes scaled pixels, while this padding and the 64 height in
		// getGenericView are raw pixels.
		textView.setPadding(75, 0, 0, 0);
		textView.setText(getGroup(groupPosition).toString());

		return textView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	/**
	 * Gives group and child rows the full parent width and a fixed height of 64 pixels.
	 */
	public TextView getGenericView() {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		return textView;
	}

}
