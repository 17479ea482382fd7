/*
 * Feeds an expandable list from one list of AreaGroup, where each group holds its own Area list of
 * children. Counts, items and views all index that list by position, and ids are just those
 * positions. Group and child rows each reuse their views through a ViewHolder kept in the view's
 * tag.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norlevik.data.Area;
import com.norlevik.data.AreaGroup;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * Expandable list of provinces (groups) and their cities (children), in the order of the list the
 * click handlers index.
 */
public class AreaAdapter extends BaseExpandableListAdapter {

	Context context;
	ArrayList<AreaGroup> areaGroupList;
	LayoutInflater inflter;

	public AreaAdapter(Context context, ArrayList<AreaGroup> areaGroupList) {
		this.context = context;
		this.areaGroupList = areaGroupList;
		inflter = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return areaGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's Area list on every call, so each group must have a non-null list.
		return areaGroupList.get(groupPosition).getAreaList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return areaGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return areaGroupList.get(groupPosition).getAreaList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group, so they are unique only together with the group
		// position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// false because the ids are positions, which do not follow an item when the list changes.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflter.inflate(R.layout.expandable_group_row, null);
			holder.name = (TextView) convertView.findViewById(R.id.group_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// A group row shows only the group's name and ignores isExpanded.
		holder.name.setText(areaGroupList.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflter.inflate(R.layout.expandable_child_row, null);
			holder.name = (TextView) convertView.findViewById(R.id.child_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Area item = areaGroupList.get(groupPosition).getAreaList().get(childPosition);
		holder.name.setText(item.getName());
		return convertView;
	}

	// Children are picked in the popups, so every child row must be selectable.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	static class ViewHolder {
		public TextView name;
	}

}
