/*
 * Covers both ways a member's password changes: the forgotten-password flow through a code sent to
 * the mobile, and the account screen reached from the member menu. Both flows end in setPassword.
 * After each change the old password is refused and the new one logs in.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest
{
	/** Enters two differing passwords, then the same twice, on the account screen; returns the login screen it opens. */
	static LoginActivity setPassword(AccountManagerActivity acc, String pass) throws Exception
	{
		((EditText) acc.findViewById(R.id.set_pass)).setText(pass);
		((EditText) acc.findViewById(R.id.reset_pass)).setText(pass + "x");
		// With the two fields differing, submitting only shows the mismatch toast and leaves the
		// screen open.
		acc.findViewById(R.id.submit).performClick();
		assertEquals("两次输入密码不一致!", ShadowToast.getTextOfLatestToast());
		((EditText) acc.findViewById(R.id.reset_pass)).setText(pass);
		acc.findViewById(R.id.submit).performClick();
		// The matching pair is sent. The screen finishing marks the reply, and the login screen it
		// started is what the method returns.
		idleUntil(acc::isFinishing);
		assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
		return openNext(acc);
	}

	@Test
	public void aForgottenPasswordIsResetAndAChangedOneReplacesIt() throws Exception
	{
		String[] m = RegisterTest.newMember("old111");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginTest.memberTab(main).findViewById(R.id.user_login).performClick();
		LoginActivity login = openNext(main);

		login.findViewById(R.id.find_pass).performClick();
		FindPwdActivity find = openNext(login);
		((EditText) find.findViewById(R.id.mobile)).setText(m[1]);
		find.findViewById(R.id.get_code).performClick();
		idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) find.findViewById(R.id.code)).setText(m[1].substring(5));
		// The code typed is the last six digits of the mobile, since m[1] is 139 followed by eight
		// digits; the rest of the test needs this code to be accepted.
		find.findViewById(R.id.submit).performClick();
		login = setPassword(openNext(find), "new222");
		assertEquals("用户名或密码错误", LoginTest.toastAfterLogin(login, m[0], "old111"));
		main = LoginTest.logIn(login, m[0], "new222");

		ListView menu = (ListView) LoginTest.memberTab(main).findViewById(R.id.list_view);
		assertEquals("账户管理", Common.memberList.get(3).getName());
		// Item 3 of the member menu, checked just above to be 账户管理, opens the account screen.
		menu.performItemClick(null, 3, 3);
		login = setPassword(openNext(main), "new333");
		assertEquals("用户名或密码错误", LoginTest.toastAfterLogin(login, m[0], "new222"));
		LoginTest.logIn(login, m[0], "new333");
		assertEquals(m[0], Common.user.getName());
	}
}
