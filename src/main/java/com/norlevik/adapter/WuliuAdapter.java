/*
 * Lists Wuliu entries by name, one wuliu_row each. Only the name is shown; the code stays in the
 * item that getItem returns, and positions serve as both indexes and ids.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.Wuliu;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per carrier, showing its name.
 */
public class WuliuAdapter extends BaseAdapter
{
	Context context;
	ArrayList<Wuliu> wuliuList;
	LayoutInflater inflter;

	public WuliuAdapter(Context context, ArrayList<Wuliu> wuliuList)
	{
		this.context = context;
		this.wuliuList = wuliuList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return wuliuList.size();
	}

	/**
	 * Hands back the whole Wuliu, so a click handler can reach its code as well as its name.
	 */
	public Object getItem(int id) {
		return wuliuList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		Wuliu item = wuliuList.get(i);
		// Only a new row is inflated and tagged; a reused row gets its holder back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.wuliu_row, null);
			holder.wuliu_name = (TextView) view.findViewById(R.id.wuliu_name);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.wuliu_name.setText(item.getName());
		return view;
	}

	static class ViewHolder
	{
		public TextView wuliu_name;
	}

}
