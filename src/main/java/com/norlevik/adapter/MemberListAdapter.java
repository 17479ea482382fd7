/*
 * Backs a list with the MemberList items in memberList, one row per item, and uses the position as
 * its id.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.MemberList;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per member-centre menu item, showing its name.
 */
public class MemberListAdapter extends BaseAdapter
{
	Context context;
	ArrayList<MemberList> memberList;
	LayoutInflater inflter;

	public MemberListAdapter(Context context, ArrayList<MemberList> memberList)
	{
		this.context = context;
		this.memberList = memberList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return memberList.size();
	}

	public Object getItem(int id) {
		return memberList.get(id);
	}

	/**
	 * Ids are positions, so they do not follow an item if the list is reordered.
	 */
	public long getItemId(int id) {
		return id;
	}

	/**
	 * A recycled row reuses the TextView cached in its ViewHolder tag, and only a fresh row is
	 * inflated and looked up.
	 */
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		MemberList item = memberList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.member_list_row, null);
			holder.member_name = (TextView) view.findViewById(R.id.member_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.member_name.setText(item.getName());
		return view;
	}

	static class ViewHolder
	{
		public TextView member_name;
	}

}
