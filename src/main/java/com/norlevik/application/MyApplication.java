package com.norlevik.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.norlevik.database.Database;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * The application: sets up the image loader and the screen size, brings back the saved user and
 * that user's cart, and keeps the open activities so that exit can finish them.
 */
public class MyApplication extends Application
{
	private static MyApplication instance;
	private static DisplayImageOptions options;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance()
	{
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Set first, so getInstance works for everything run below and afterwards.
		instance = this;
		// Must be initialised before any displayImage call; the adapters rely on the default
		// options given here.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(getOptions()).build());

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Pixel size read once at start; it is not refreshed here when the screen rotates.
		Constant.SCREENWIDTH = dm.widthPixels;
		Constant.SCREENHEIGHT = dm.heightPixels;

		Database db = new Database(this);
		// loadUser fills Common.user only when a user was saved; the cart is read just for that
		// user's id.
		db.loadUser();
		if (Common.user != null)
		{
			db.loadOrderFromDb(Common.user.getId());
		}
		// Closed only after both reads are done.
		db.close();
	}

	public static DisplayImageOptions getOptions()
	{
		// Built once and shared. RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, so a
		// 100x100 image needs 20000 bytes.
		if (options == null)
		{
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		return options;
	}

	public void addActivity(Activity activity)
	{
		// Entries leave the list only through exit.
		activityList.add(activity);
	}

	/**
	 * Finishes every registered activity; the process itself is left to the system.
	 */
	public void exit()
	{
		for (Activity activity : activityList)
		{
			activity.finish();
		}
		// Cleared after the loop, so a second exit finishes nothing twice.
		activityList.clear();
	}
}
