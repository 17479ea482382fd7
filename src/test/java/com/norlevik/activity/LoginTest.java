/*
 * Tests login and logout through the member tab. logIn and toastAfterLogin fill the name and
 * password fields and tap login: logIn waits for the login screen to finish and returns the main
 * screen it started, and toastAfterLogin returns the error toast. loadSavedUser reads the saved
 * user into Common.user the way the app does at start, so the test can check that login saves the
 * user and logout removes it.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.database.Database;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest
{
	/** Opens the member tab of a main screen and returns its view. */
	public static View memberTab(MainActivity main) throws Exception
	{
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("member");
		// The fragment exists only after the tab's transaction runs, and its view comes later
		// still, so the method waits twice.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("member") != null);
		Fragment member = main.getSupportFragmentManager().findFragmentByTag("member");
		idleUntil(() -> member.getView() != null);
		return member.getView();
	}

	/** Logs in on an open login screen; returns the main screen it opens. */
	public static MainActivity logIn(LoginActivity login, String name, String pass) throws Exception
	{
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.pass_word)).setText(pass);
		login.findViewById(R.id.login).performClick();
		// A successful login finishes the login screen; openNext then returns the main screen it
		// started.
		idleUntil(login::isFinishing);
		return openNext(login);
	}

	/** Tries a login that fails; returns the toast it shows. */
	public static String toastAfterLogin(LoginActivity login, String name, String pass) throws Exception
	{
		// Clearing the toast first keeps the method from returning a toast left by an earlier try.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		((EditText) login.findViewById(R.id.pass_word)).setText(pass);
		login.findViewById(R.id.login).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Loads the user saved on the device into Common.user, as the app does at start. */
	public static void loadSavedUser()
	{
		// Clearing Common.user first means a non-null user afterwards can only have come from the
		// database.
		Common.user = null;
		Database db = new Database(RuntimeEnvironment.getApplication());
		db.loadUser();
		db.close();
	}

	@Test
	public void logsInShowsTheMemberAndLogsOut() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		memberTab(main).findViewById(R.id.user_login).performClick();
		LoginActivity login = openNext(main);

		// The empty-name check comes first, then the empty-password check, and only then is the
		// server asked.
		assertEquals("用户名不能为空！", toastAfterLogin(login, "", "x"));
		assertEquals("密码不能为空！", toastAfterLogin(login, "buyer01", ""));
		assertEquals("用户名或密码错误", toastAfterLogin(login, "buyer01", "wrong"));

		MainActivity back = logIn(login, "buyer01", "buyer123");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// After login the main screen opens on tab 4, the member tab.
		assertEquals(4, ((TabHost) back.findViewById(android.R.id.tabhost)).getCurrentTab());
		View tab = memberTab(back);
		idleUntil(() -> "buyer01".equals(((TextView) tab.findViewById(R.id.user_name)).getText().toString()));
		assertEquals("会员ID：11", ((TextView) tab.findViewById(R.id.user_id)).getText().toString());
		assertEquals(R.drawable.portrait, image(tab.findViewById(R.id.user_img)));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.login_view).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.logout).getVisibility());
		assertEquals(R.drawable.word_logout, image(tab.findViewById(R.id.logout))); // the word hides with it
		// Login has saved the user on the device.
		loadSavedUser();
		assertEquals("buyer01", Common.user.getName());

		tab.findViewById(R.id.logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定注销账户吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the dialog click finish before the toast
		// and user are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertNull(Common.user);
		// Logout also removes the saved user, so nothing is loaded back.
		loadSavedUser();
		assertNull(Common.user);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.unlogin_view).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.login_view).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.logout).getVisibility());
	}
}
