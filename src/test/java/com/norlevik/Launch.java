/*
 * The start: runs the app's launcher activity in Robolectric against the stand-in mall server, prints the texts its
 * first screen shows and saves that screen as target/start.png.  mvn -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.norlevik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make draw() paint real pixels into the bitmap that is saved below.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest
{
	@Test
	public void start() throws Exception
	{
		// The launcher activity is looked up from the manifest by its MAIN and LAUNCHER intent,
		// not named in the test.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used; with none, get(0) throws and the test fails.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		@SuppressWarnings("unchecked")
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), main).setup().get();
		// let the first screen's requests answer
		for (int i = 0; i < 100; i++)
		{
			// Runs a fixed 100 rounds of about 20 ms each, about 2 s, because no single state
			// marks the first screen as done; replies queued from worker threads run on each idle.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		// The views need a size before they can be drawn, so they get an exact 480 × 800, the same
		// size as the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// basedir is set by Maven; without it the file goes under the working directory.
		File png = new File(System.getProperty("basedir", "."), "target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png);
	}

	/**
	 * Walks the tree depth first, printing each visible non-empty text, and skips a hidden view
	 * together with its children.
	 */
	static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
