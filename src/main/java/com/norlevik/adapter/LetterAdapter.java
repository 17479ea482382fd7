/*
 * Backs a list with the StationLetter objects in letterList, one row per letter, and uses each
 * position as its item id.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.StationLetter;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

/**
 * One row per station letter, showing its title and the time it was sent.
 */
public class LetterAdapter extends BaseAdapter
{
	Context context;
	ArrayList<StationLetter> letterList;
	LayoutInflater inflter;

	public LetterAdapter(Context context, ArrayList<StationLetter> letterList)
	{
		this.context = context;
		this.letterList = letterList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount() {
		return letterList.size();
	}

	public Object getItem(int id) {
		return letterList.get(id);
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * A new row is inflated only when no convertView is given. Its two text views are cached in a
	 * ViewHolder in the row's tag, so a recycled row just gets new text.
	 */
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		StationLetter letter = letterList.get(i);
		if (view == null) {
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.letter_row, null);
			holder.letter_title = (TextView) view.findViewById(R.id.letter_title);
			holder.letter_time = (TextView) view.findViewById(R.id.letter_time);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		holder.letter_title.setText(letter.getTitle());
		// The send time is shown exactly as the letter holds it, without formatting.
		holder.letter_time.setText(letter.getAdd_time());
		return view;
	}

	static class ViewHolder
	{
		public TextView letter_title;
		public TextView letter_time;
	}

}
