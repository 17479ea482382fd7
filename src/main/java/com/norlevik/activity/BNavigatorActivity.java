/*
 * Lists every extra from the launching intent in a text view, one "key：value" line each, and
 * closes the screen when the back image is tapped.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.m.ltp.R;

/**
 * 导航界面：显示导航SDK交给的路线参数（onJumpToNavigator的configParams）
 */
public class BNavigatorActivity extends Activity {

	ImageView back;
	TextView route;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bnavigator);
		back = (ImageView) findViewById(R.id.back);
		route = (TextView) findViewById(R.id.route);
		StringBuilder text = new StringBuilder();
		// getExtras returns null when the intent has no extras, and then the text stays empty.
		Bundle configParams = getIntent().getExtras();
		if (configParams != null) {
			// Lines follow the Bundle's key order, which is not fixed, and a null value prints as
			// "null" through append(Object).
			for (String key : configParams.keySet())
				text.append(key).append("：").append(configParams.get(key)).append("\n");
		}
		route.setText(text.toString());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
