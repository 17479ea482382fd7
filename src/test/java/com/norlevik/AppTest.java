/*
 * Test support for the app's jobs: starts the stand-in mall server, resets the app's shared state before each test,
 * and drives screens as a user would (idle the main looper until a reply shows, open the screen an activity started).
 */
package com.norlevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.norlevik.search_center.SearchProductFragment;
import com.norlevik.search_center.SearchShopFragment;
import com.norlevik.shop_detail.AllProductFragment;
import com.norlevik.util.Common;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@Before
	public void startServerAndResetApp() throws Exception
	{
		// After the first run in this JVM, this returns at once.
		TestServer.start();
		// Common's shared state lives as long as the sandbox, across tests: give each test a fresh start.
		for (Field f : Common.class.getFields())
			if (Modifier.isStatic(f.getModifiers()) && List.class.isAssignableFrom(f.getType()))
				((List<?>) f.get(null)).clear();
		// Only the non-list fields listed here are reset, so a new non-list static in Common needs
		// its own line here.
		Common.user = null;
		Common.tabIndex = 0;
		Common.orderby = "1";
		Common.shopOrderby = "1";
		Common.localAddress = "";
		// the shop and search tabs sit in static fields, which keep the last undestroyed screen's views
		for (Class<?> c : new Class<?>[] { AllProductFragment.class, com.norlevik.shop_detail.BaseInfoFragment.class,
				com.norlevik.shop_detail.ContactWayFragment.class, SearchProductFragment.class, SearchShopFragment.class })
			ReflectionHelpers.setStaticField(c, "fragment", null);
	}

	/** Runs the main looper, letting the app's worker threads answer, until the condition holds (10 s at most). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		// Idle the looper, test, then sleep 20 ms so worker threads can post: 500 × 20 ms is about
		// 10 s.
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("the expected state did not come");
	}

	/** Takes the device off the network, as the app's connection checks see it. */
	public static void offline()
	{
		// A null active network makes Common.isNetworkConnected return false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper, then waits until a worker thread's reply is queued on it (10 s at most). */
	public static void awaitReply() throws Exception
	{
		// First drains what is queued now, so an idle looper afterwards means no reply has been
		// posted yet.
		idleUntil(() -> true);
		// Leaves as soon as something is queued. After 10 s it returns without failing.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
	}

	public interface Steps
	{
		void run() throws Exception;
	}

	/** Runs the steps with the mall server out of reach: a closed port stands for it. */
	public static void outOfReach(Steps steps) throws Exception
	{
		// The current proxy port is kept and put back afterwards, even when the steps throw.
		String port = System.getProperty("http.proxyPort");
		// A port bound and closed at once now refuses connections, so every request through the
		// proxy fails.
		try (ServerSocket closed = new ServerSocket(0))
		{
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try
		{
			steps.run();
		}
		finally
		{
			System.setProperty("http.proxyPort", port);
		}
	}

	/** The drawable resource that an image control shows. */
	public static int image(View v)
	{
		// v must be an ImageView whose drawable was created from a resource id.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Sends one act straight to the stand-in server (name, value, name, value ...) and returns its reply. */
	public static JSONObject server(String... pairs) throws Exception
	{
		// Every call starts with cli_id=640. Names go in as given and only the values are
		// URL-encoded. An odd count of arguments throws ArrayIndexOutOfBoundsException.
		StringBuilder query = new StringBuilder("cli_id=640");
		for (int i = 0; i < pairs.length; i += 2)
			query.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		try (InputStream in = new URL("http://www.mall-platform.example/cxpt/webservices/v1.0/ios_index_1000.php?" + query).openStream())
		{
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Opens the screen that the activity started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext(Activity from) throws Exception
	{
		// getNextStartedActivity takes the intent off the queue, so each call opens the next
		// screen started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no screen was started");
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the screen through create, start, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
