package com.norlevik.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for the ad service's banner view (the service keyed by Constant.appid/appkey), which
 * is not rebuilt: a plain strip with a word, shown where Common.addad puts the banner.
 */
public class AdBanner extends TextView
{
	public AdBanner(Context context)
	{
		super(context);
		setText("广告");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x60, 0x7d, 0x8b));
		setHeight((int) (48 * context.getResources().getDisplayMetrics().density));
	}
}
