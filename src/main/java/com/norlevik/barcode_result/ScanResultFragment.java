/*
 * Shows the text of a scanned code and pops the back stack when the back image is tapped.
 */
package com.norlevik.barcode_result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlevik.m.ltp.R;

/**
 * 扫码结果界面，显示参数"result"中的扫码内容
 */
public class ScanResultFragment extends Fragment {

	View rootView;
	ImageView back;
	TextView result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_scan_result, container, false);
		back = (ImageView) rootView.findViewById(R.id.back);
		result = (TextView) rootView.findViewById(R.id.result);
		// The fragment needs an arguments bundle before it is shown; without one getArguments
		// returns null and this line throws.
		result.setText(getArguments().getString("result"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		return rootView;
	}
}
