/*
 * Follows a new member who changes the avatar from the member tab twice, once from the camera and
 * once from the gallery. upload picks the source in the chooser dialog and answers the capture or
 * pick request. It then answers the crop request with a 120×120 bitmap and waits until both the
 * logo in Common.user and the image view have changed. Finally it reloads the saved user, so the
 * value returned is the stored logo.
 */
package com.norlevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.norlevik.AppTest;
import com.norlevik.activity.LoginActivity;
import com.norlevik.activity.LoginTest;
import com.norlevik.activity.MainActivity;
import com.norlevik.activity.RegisterTest;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AvatarTest extends AppTest
{
	/** Picks a source in the avatar dialog, answers it and the crop with a picture; returns the logo then saved. */
	static String upload(MainActivity main, View tab, int source, Intent answer) throws Exception
	{
		// Kept so the wait below ends only once the logo differs from it.
		String before = Common.user.getLogo();
		tab.findViewById(R.id.edit_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(main).getNextStartedActivity();
		// Item 0 must launch camera capture and any other item a gallery pick.
		assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, answer);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		ImageView img = (ImageView) tab.findViewById(R.id.user_img);
		// The wait needs a different drawable object, so the shown picture must actually be
		// replaced.
		Drawable preview = img.getDrawable();
		idleUntil(() -> !Common.user.getLogo().equals(before) && img.getDrawable() != preview);
		// Reloading makes the returned logo the saved one, not only the value held in memory.
		LoginTest.loadSavedUser();
		return Common.user.getLogo();
	}

	@Test
	public void anAvatarFromCameraOrGalleryIsCroppedUploadedAndKept() throws Exception
	{
		String[] m = RegisterTest.newMember("pic123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LoginTest.memberTab(main).findViewById(R.id.user_login).performClick();
		LoginActivity login = openNext(main);
		main = LoginTest.logIn(login, m[0], "pic123");
		View tab = LoginTest.memberTab(main);

		// The camera answers with a bitmap in the data extra and the gallery with a content Uri;
		// both pass through the same crop step.
		String camera = upload(main, tab, 0, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		assertEquals(true, camera.startsWith("http://"));
		String gallery = upload(main, tab, 1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Two uploads must give two different logos.
		assertNotEquals(camera, gallery);
	}
}
