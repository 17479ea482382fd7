/*
 * Checks that a message is sent only when all five fields are filled: five passes each leave a
 * different field empty and expect the fill-all toast, then a complete form shows the progress
 * view until the success toast arrives.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LeaveMessageTest extends AppTest
{
	@Test
	public void allFiveFieldsAreNeededAndTheReplyShows() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.pane5).performClick();
		// getNextStartedActivity takes this intent off the queue, so the later openNext gets the
		// screen started by the message button.
		assertEquals(LeaveMessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.message).performClick();
		LeaveMessageActivity leave = openNext(main);

		int[] fields = { R.id.name, R.id.hangye, R.id.mobile, R.id.email, R.id.content };
		String[] texts = { "张三", "水果批发", "13900000001", "zhang@mail.example", "想了解入驻流程" };
		// In pass number empty, field empty is blank and the other four hold their texts.
		for (int empty = 0; empty < fields.length; empty++)
		{
			ShadowToast.reset();
			for (int i = 0; i < fields.length; i++)
				((EditText) leave.findViewById(fields[i])).setText(i == empty ? "" : texts[i]);
			leave.findViewById(R.id.submit).performClick();
			assertEquals("请完善所有所填内容！", ShadowToast.getTextOfLatestToast());
		}
		((EditText) leave.findViewById(R.id.content)).setText(texts[4]);
		ShadowToast.reset();
		leave.findViewById(R.id.submit).performClick();
		// The progress view is shown while the request runs and hidden when the reply comes.
		assertEquals(View.VISIBLE, leave.progress.getVisibility());
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("留言成功，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, leave.progress.getVisibility());
	}
}
