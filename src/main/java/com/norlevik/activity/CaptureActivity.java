/*
 * Reads barcodes and QR codes from the camera preview and returns the first decoded text under
 * "result" with RESULT_OK. The camera is held from onResume to onPause. Preview starts only once
 * both the camera and the preview surface exist, and hasSurface tracks the surface across the
 * SurfaceHolder callbacks.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

import java.io.IOException;

/**
 * 扫一扫：从摄像头预览帧中识别条码/二维码，识别成功后以RESULT_OK返回，内容放在"result"中
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	Context context;
	ImageView back;
	SurfaceView preview;
	Camera camera;
	/**
	 * Tells onResume whether it can start preview now or must wait for surfaceCreated.
	 */
	boolean hasSurface = false;
	MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		preview = (SurfaceView) findViewById(R.id.preview_view);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Throws RuntimeException when the camera is busy or unavailable, and the screen then
			// closes with a message.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Common.msgShow(context, "无法打开摄像头！");
			finish();
			return;
		}
		// Turns the on-screen preview for a portrait screen. The frame bytes given to
		// onPreviewFrame are not rotated by this.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		if (hasSurface)
			startPreview(preview.getHolder());
		else
			preview.getHolder().addCallback(this);
	}

	@Override
	protected void onPause() {
		// The callback is cleared before release so that no frame reaches onPreviewFrame for a
		// released camera, and camera is nulled so surfaceCreated will not use it.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Removes the callback added in onResume while the surface was still awaited.
		if (!hasSurface)
			preview.getHolder().removeCallback(this);
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A second surfaceCreated without a surfaceDestroyed in between does nothing.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null)
				startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 每一帧预览数据（YUV）都尝试识别一次，识别成功即返回结果
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The source spans the whole preview frame, with no crop and no horizontal mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// No code was found in this frame. The finally block still resets the reader before
			// the next frame.
			return;
		} finally {
			reader.reset();
		}
		// Stops further frames from being decoded once a result is found.
		camera.setPreviewCallback(null);
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
