/*
 * Adapts two parallel arrays for an expandable list. Each entry of group is a header, and the
 * entry of child at the same index is its single line of content. Both kinds of row are TextViews
 * built from the platform's stock layouts, and a recycled view is reused when one is passed in.
 */
package com.velbemex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * A group per title, with its content as the one child
 */
public class MyAdapter extends BaseExpandableListAdapter {
	private String[] child, group;
	private LayoutInflater inflater;

	public MyAdapter(String[] child, String[] group, LayoutInflater inflater) {
		this.child = child;
		this.group = group;
		this.inflater = inflater;
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, so child must be at least as long as group, or
		// getChild and getChildView go out of bounds.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return child[groupPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child's position is always 0, so every child id is 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return text(android.R.layout.simple_expandable_list_item_1, group[groupPosition], convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return text(android.R.layout.simple_list_item_1, child[groupPosition], convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private View text(int layout, String text, View convertView, ViewGroup parent) {
		// The cast relies on both stock layouts having a TextView at their root, so a recycled
		// view of either kind can be reused.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(layout, parent, false));
		view.setText(text);
		return view;
	}
}
