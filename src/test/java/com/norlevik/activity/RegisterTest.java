/*
 * Registers new members through the form and logs them in. newMember() makes a name and mobile
 * unique to the run. register fills and sends the form, picking an industry from its popup, and
 * returns the login screen opened on success. newMember(pass) combines the two for tests that need
 * an account.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest
{
	/** A fresh user name and mobile for each run: {name, mobile}. */
	static String[] newMember()
	{
		// nanoTime is reduced mod 100000000, kept non-negative by floorMod, and padded to eight
		// digits. For example, 1234567 gives "01234567", so the name is m01234567 and the mobile
		// is the eleven digits 13901234567.
		String n = String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L));
		return new String[] { "m" + n, "139" + n };
	}

	/** Fills in the registration form of an open screen and sends it; returns the login screen it opens. */
	static LoginActivity register(RegisterActivity reg, String name, String mobile, String pass) throws Exception
	{
		((EditText) reg.findViewById(R.id.user_name)).setText(name);
		((EditText) reg.findViewById(R.id.mobile)).setText(mobile);
		((EditText) reg.findViewById(R.id.pass_word)).setText(pass);
		reg.findViewById(R.id.select_hangye).performClick();
		// The popup appears later, so the test waits for it before choosing item 1 of its list.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.list_view)).performItemClick(null, 1, 1);
		// The chosen type's title must appear in the form's hangye field.
		assertEquals(Common.productTypeList.get(1).getTitle(), ((TextView) reg.findViewById(R.id.hangye)).getText().toString());
		reg.findViewById(R.id.submit).performClick();
		// The screen finishing marks a successful reply, and openNext then builds the login screen
		// it started.
		idleUntil(reg::isFinishing);
		return openNext(reg);
	}

	/** Registers a new member with the given password; returns its name and mobile. */
	public static String[] newMember(String pass) throws Exception
	{
		String[] m = newMember();
		register(Robolectric.buildActivity(RegisterActivity.class).setup().get(), m[0], m[1], pass);
		return m;
	}

	@Test
	public void aNewMemberRegistersAndLogsIn() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Here the form is reached from the member tab's register button, whereas newMember(pass)
		// builds the form directly.
		LoginTest.memberTab(main).findViewById(R.id.user_register).performClick();
		String[] m = newMember();
		LoginActivity login = register(openNext(main), m[0], m[1], "pw1234");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		LoginTest.logIn(login, m[0], "pw1234");
		assertEquals(m[0], Common.user.getName());
	}
}
