/*
 * Binds News items to news_row rows with four text fields: title, source, publish time and view
 * count. Source and time are trimmed and then clipped so that rows stay short. A ViewHolder kept
 * in the view tag lets recycled rows reuse their looked-up TextViews.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlevik.data.News;
import com.norlevik.m.ltp.R;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter
{
	Context context;
	ArrayList<News> newsList;
	LayoutInflater inflter;

	public NewsAdapter(Context context, ArrayList<News> newsList)
	{
		this.context = context;
		this.newsList = newsList;
		inflter = (LayoutInflater.from(context));
	}

	public int getCount()
	{
		return newsList.size();
	}

	public Object getItem(int id)
	{
		return newsList.get(id);
	}

	public long getItemId(int id)
	{
		return id;
	}

	public View getView(int i, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder = null;
		// The item is read before the recycle check, so both branches bind the same data. Title,
		// source and time are trimmed, so each of them must be non-null.
		News news = newsList.get(i);
		if (view == null)
		{
			holder = new ViewHolder();
			view = inflter.inflate(R.layout.news_row, null);
			holder.news_title = (TextView)view.findViewById(R.id.news_title);
			holder.news_from = (TextView)view.findViewById(R.id.news_from);
			holder.add_time = (TextView)view.findViewById(R.id.add_time);
			holder.scan_times = (TextView)view.findViewById(R.id.scan_times);
			view.setTag(holder);
		}
		else
			holder = (ViewHolder)view.getTag();
		
		holder.news_title.setText(news.getTitle().trim());
		// A source longer than four characters after trimming is cut to its first four characters
		// and followed by "...". For example, a six-character source shows four characters plus
		// the ellipsis, while a source of exactly four characters is shown whole.
		if(news.getInfo_from().trim().length()>4)
		{
			holder.news_from.setText("来源："+news.getInfo_from().trim().substring(0, 4)+"...");
		}
		else
		{
			holder.news_from.setText("来源："+news.getInfo_from().trim());
		}
		// The time follows the same rule with a limit of eight characters, so a longer date-time
		// string keeps only its first eight characters and gains "...".
		if(news.getAdd_time().trim().length()>8)
		{
			holder.add_time.setText("发布时间："+news.getAdd_time().trim().substring(0, 8)+"...");
		}
		else
		{
			holder.add_time.setText("发布时间："+news.getAdd_time().trim());
		}
		// The count is turned into text and placed after a fixed label, with no formatting or
		// clipping.
		holder.scan_times.setText("浏览次数："+String.valueOf(news.getNum()).trim());
		return view;
	}

	static class ViewHolder
	{
		public TextView news_title;
		public TextView news_from;
		public TextView add_time;
		public TextView scan_times;
	}

}
