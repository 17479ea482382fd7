package com.norlevik.util;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * An empty tab content: the tab's real content is put into realtabcontent by MainActivity.
 */
public class DummyTabContent implements TabHost.TabContentFactory
{
	private Context context;

	public DummyTabContent(Context context)
	{
		this.context = context;
	}

	@Override
	public View createTabContent(String tag)
	{
		// The same kind of blank view for every tab. The tag is ignored, and each call makes a new
		// view.
		return new View(context);
	}
}
