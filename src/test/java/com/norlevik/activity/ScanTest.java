/*
 * Walks a barcode scan from the home tab's scan button to the capture screen and back. A made-up
 * camera frame holding a QR code is decoded, and the capture screen returns the code's text as its
 * result. Passing that result back to the main screen makes the home tab show the text.
 */
package com.norlevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norlevik.AppTest;
import com.norlevik.m.ltp.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ScanTest extends AppTest
{
	@Test
	public void aQrCodeInThePreviewShowsItsTextOnTheHomeTab() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("home").getView() != null);
		main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.barcode_scan).performClick();
		// The scan screen is started for a result, and its intent is used both to build the
		// capture screen and to route the result back.
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();

		// an NV21 preview frame: the luminance plane holds a QR code, black on white
		Camera.Size size = capture.camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("product:101", BarcodeFormat.QR_CODE, 200, 200);
		// An NV21 frame holds a full luminance plane of width × height bytes plus half as many
		// chroma bytes; at 640 × 480 that makes 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					frame[(y + 10) * size.width + x + 10] = 0;
		// Hands the frame to the preview callback, as the camera would.
		shadowOf(capture.camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		idleUntil(() -> main.findViewById(R.id.result) != null);
		assertEquals("product:101", ((TextView) main.findViewById(R.id.result)).getText().toString());
	}
}
