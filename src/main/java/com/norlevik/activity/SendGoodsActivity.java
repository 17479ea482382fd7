/*
 * Collects a courier tracking number for one order and submits it with the carrier name and code
 * taken from the Wuliu passed in the intent. A submit click checks the field, shows a progress bar
 * and posts a request that HttpThread gets with this activity as its HttpListener. doResponse and
 * doError turn the outcome into a Message for handle, which hides the progress bar and shows the
 * message, and on success it also opens QueryOrderActivity.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.data.Wuliu;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGoodsActivity extends Activity implements HttpListener {

	Context context;
	View rootView;

	ImageView back;
	EditText code;
	TextView submit;
	ProgressBar progress;

	Wuliu wuliu;

	int order_id;
	private RelativeLayout advRelativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_send_goods);
		context = this;
		wuliu = (Wuliu) getIntent().getSerializableExtra("wuliu");
		// Defaults to -1 when the extra is absent; the value is sent unchanged.
		order_id = getIntent().getIntExtra("order_id", -1);
		initLayout();
		initListener();
		advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
		if (Common.isNetworkConnected(context))
			Common.addad(this, advRelativeLayout);
		else
			Common.msgShow(context, "请打开网络！");
	}

	private void initLayout() {
		back = (ImageView) findViewById(R.id.back);
		code = (EditText) findViewById(R.id.code);
		submit = (TextView) findViewById(R.id.submit);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private void requestOrderTransport(final int order_id, final String name,
			final String code, final String wuliu_code) {
		// The Handler binds to the calling thread, which is the UI thread for a click, so the
		// request is built and passed on after the click handler returns.
		Handler postH = new Handler();
		postH.post(new Runnable() {
			@Override
			public void run() {
				Request request = Request.requestOrderTransport(order_id, name,
						code, wuliu_code);
				new HttpThread(request, SendGoodsActivity.this);
			}
		});
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.new_push_left_in,
						R.anim.new_push_left_out);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String _code = code.getText().toString().trim();
				// An empty number shows a notice and sends nothing, so the progress bar stays
				// hidden.
				if (_code.equals("")) {
					Common.msgShow(context, "快递单号不能为空!");
				} else {
					progress.setVisibility(View.VISIBLE);
					requestOrderTransport(order_id, wuliu.getName(),
							wuliu.getCode(), _code);
				}
			}
		});
	}

	@Override
	public void doResponse(int reqID, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// An errorid of "0" means success (what 0), and any other value means failure (what
			// -1); a reply that is not JSON or has no errorid ends in the catch with no message
			// sent, so the progress bar stays shown.
			String errid = jsonObject.getString("errorid");
			String msg = Common.getString(jsonObject, "msg");
			Message ms = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			if (errid.equals("0")) {
				ms.what = 0;
			} else {
				ms.what = -1;
			}
			ms.setData(bundle);
			// Sending through handle moves the UI updates onto the thread that created it, the one
			// that constructed the activity.
			handle.sendMessage(ms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors go to the handler as a failure (-1), with the error as "msg".
	 */
	@Override
	public void doError(String error) {
		Message ms = new Message();
		ms.what = -1;
		ms.getData().putString("msg", error);
		handle.sendMessage(ms);
	}

	/**
	 * Created along with the activity, so it runs on the main thread; it acts only on what codes 0
	 * and -1.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String info = bundle.getString("msg");
			if (msg.what == 0) {
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
				// The new screen opens on top, and this activity is not finished.
				Intent it = new Intent(context, QueryOrderActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if (msg.what == -1) {
				progress.setVisibility(View.INVISIBLE);
				Common.msgShow(context, info);
			}
		}
	};
}
