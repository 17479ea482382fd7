/*
 * Payment screen: it receives an Order and an order id through the intent. Its pay button turns
 * the order's products into a subject and a total, builds a key="value" order string, signs it
 * with the partner RSA key and runs the Alipay PayTask on a new thread. The result string comes
 * back through mHandler on the thread that created the activity. There the status code chooses
 * between a success dialog, a pending notice and a failure notice. paystate records success and
 * changes what the back arrow and the back key do: before success both ask for confirmation, and
 * after it both go straight to MainActivity.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norlevik.application.MyApplication;
import com.norlevik.data.Order;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.platform.alipay.AlipayResult;
import com.norlevik.platform.alipay.PartnerConfig;
import com.norlevik.platform.alipay.Rsa;
import com.norlevik.util.BaseHelper;
import com.norlevik.util.Common;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// 支付

public class PayFragment extends Activity implements HttpListener {

    ImageView back;
    TextView pay;
    ProgressBar progress;
    Context context;
    /**
     * Set in onCreate from the "order" extra. The pay click reads its product list, so a null here
     * makes that click throw.
     */
    Order order;
    /**
     * Sent to Alipay as out_trade_no and parsed as an int for OrderDetailActivity, so it has to be
     * a decimal integer string.
     */
    String order_id;
    private RelativeLayout advRelativeLayout;
    private ProgressDialog mProgress = null;
    /**
     * 0 until a result with status 9000 arrives, then 1; status 8000 and every other status leave
     * it at 0.
     */
    private int paystate = 0;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created as a field on the thread that builds the activity, so handleMessage runs there and
     * may show toasts and dialogs, while the blocking PayTask.pay call stays on the worker thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayFragment.this.closeProgress();
				// AlipayResult parses the raw string returned by PayTask.pay; only its
				// resultStatus is used.
				AlipayResult resultObj = new AlipayResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayFragment.this, "支付成功",
							Toast.LENGTH_SHORT).show();
					paystate = 1;
                    new AlertDialog.Builder(context).setTitle("支付成功")
                            .setPositiveButton("查看订单", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestpayresult(order_id);
                            Intent it = new Intent(context, OrderDetailActivity.class);
                            // Integer.parseInt throws NumberFormatException if order_id is null or
                            // not a plain integer: "1024" gives 1024, but "A1024" fails.
                            it.putExtra("order_id", Integer.parseInt(order_id));
                            startActivity(it);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }
                    }).setNegativeButton("返回购物", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(context, MainActivity.class);
                            startActivity(it);
                        }
                    }).show();

				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayFragment.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(PayFragment.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pay);
        // Registers with the same application activity list that MainActivity uses.
        MyApplication.getInstance().addActivity(this);
        // context is this activity; the listeners and the handler use it for their dialogs and
        // intents.
        context=this;
        order = (Order) getIntent().getSerializableExtra("order");
        order_id = getIntent().getStringExtra("order_id");
        initLayout();
        initListener();
        advRelativeLayout = (RelativeLayout) findViewById(R.id.topadvcontent);
        // The ad banner is added only with a network connection; otherwise a message asks the user
        // to turn the network on.
        if (Common.isNetworkConnected(context)) {
            Common.addad(this, advRelativeLayout);
        } else {
            Common.msgShow(context, "请打开网络！");
        }
    }

    private void initLayout() {
        back = (ImageView) findViewById(R.id.back);
        pay = (TextView) findViewById(R.id.pay);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With paystate 0 the back arrow asks before leaving; with paystate 1 it goes
                // straight to MainActivity.
                if(paystate==0){
                    AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
                    tDialog.setTitle("温馨提示");
                    tDialog.setMessage("确定放弃支付吗？");
                    tDialog.setPositiveButton(R.string.Ensure,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent(PayFragment.this, MainActivity.class);
                                startActivity(it);
                                overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);

                                }
                            });
                    tDialog.setNegativeButton("取消", null);
                    tDialog.show();
                }
                if(paystate==1){
                    Intent it = new Intent(PayFragment.this, MainActivity.class);
                    startActivity(it);
                    overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click derives the values sent to Alipay. Titles are joined with no
                // separator, so products titled "Tea" and "Cup" give the subject "TeaCup". The
                // total adds num times price for each line through Common.mul and Common.add. num
                // and price are strings parsed with Double.parseDouble, which throws on text that
                // is not a number. An empty list gives an empty subject and the price "0.0".
                String commodity_name = "";
                String commodity_describe = "商品描述";
                double commodity_price = 0;
                int size=order.getProductList().size();
                for(int j=0;j<size;j++){
                    commodity_name=commodity_name+order.getProductList().get(j).getTitle();
                    String num=order.getProductList().get(j).getNum();
                    String p=order.getProductList().get(j).getPrice();
                    commodity_price=Common.add(commodity_price, Common.mul(Double.parseDouble(num), Double.parseDouble(p)));
                }
                // String.valueOf(double) writes the total in Java's double format: 11 becomes
                // "11.0", and values of 10,000,000 or more use exponent form such as "1.0E7".
                payMent(commodity_name, commodity_describe, String.valueOf(commodity_price));
            }
        });
    }

	/**
	 * Builds the unsigned request as key="value" pairs joined by '&', in this fixed order, with
	 * each value inserted as it is, without escaping. With order_id "1024" the third pair reads
	 * out_trade_no="1024". payMent signs exactly this string, so any change here changes what the
	 * signature covers.
	 */
	String getOrderInfo(String commodity_name, String commodity_describe,
                        String commodity_price) {

		// 合作者身份ID
		String strOrderInfo = "partner=" + "\"" + PartnerConfig.PARTNER + "\"";

		// 卖家支付宝账号
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + PartnerConfig.SELLER + "\"";

		// 商户网站唯一订单号
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + order_id + "\"";

		// 商品名称
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + commodity_name + "\"";

		// 商品详情
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + commodity_describe + "\"";

		// 商品金额
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + commodity_price + "\"";

		// 服务器异步通知页面路径
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + "http://callback.shop.example/index.jsp"
				+ "\"";

		// 服务接口名称， 固定值
		strOrderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		strOrderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		strOrderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，30分钟
		strOrderInfo += "&it_b_pay=\"30m\"";

		return strOrderInfo;
	}

	String getOutTradeNo() {
		// Starts from a 10-character month-to-second timestamp and appends r.nextInt(), which may
		// be negative and so carry a '-'. It then keeps the first 15 characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String strKey = format.format(date);

		Random r = new Random();
		strKey = strKey + r.nextInt();
		strKey = strKey.substring(0, 15);
		return strKey;
	}

	String sign(String signType, String content) {
		// signType is ignored; the signature comes from Rsa.sign over content with
		// PartnerConfig.RSA_PRIVATE.
		return Rsa.sign(content, PartnerConfig.RSA_PRIVATE);
	}

	String getSignType() {
        // Appended after the signature as the last pair; it has to name the same algorithm that
        // sign uses.
        return "sign_type=\"RSA\"";
	}

    String getCharset(){
        return "charset=\"utf-8\"";
    }

	/**
	 * check whether partner and seller are configured.
	 */
	private boolean checkInfo() {
        String partner = PartnerConfig.PARTNER;
        String seller = PartnerConfig.SELLER;
        // An empty string counts as missing, the same as null.
        return !(partner == null || partner.length() <= 0
                || seller == null || seller.length() <= 0);
	}

	//查看支付结果
    public void requestpayresult(String order_id){
        // Request.requestPayResult builds the request, and HttpThread receives it with this
        // activity as its HttpListener.
        Request request = Request.requestPayResult(order_id);
        new HttpThread(request, this);
    }

    void closeProgress() {
        try {
            // The field is cleared after dismissing, so a second call does nothing. Any exception
            // from dismiss is printed and swallowed.
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Dismissing here keeps the dialog from outliving the destroyed activity's window.
            // Unlike closeProgress, this does not clear the field.
            if (mProgress != null) {
                mProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void payMent(String commodity_name, String commodity_describe,
                         String commodity_price) {
        // check some info.
        if (!checkInfo()) {
            // Stops before signing when partner or seller is missing and shows a dialog instead,
            // so no PayTask runs.
            BaseHelper.showDialog(PayFragment.this,
                    "提示",
                    "缺少partner或者seller",
                    R.drawable.infoicon);
            return;
        }
        String orderInfo = getOrderInfo(commodity_name,
                commodity_describe, commodity_price);

        // start the pay.
        String signType = getSignType();
        // Signing runs on the calling thread; only the PayTask call is moved to payThread.
        String strsign = sign(signType, orderInfo);
        try {
            // A base64 signature can contain '+', '/' and '=', and these are percent-encoded so
            // they survive inside the &-joined string. Java always supports UTF-8, so the catch is
            // not reached in practice.
            strsign = URLEncoder.encode(strsign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The final request is the signed pairs, then sign="...", then sign_type="RSA", so it ends
        // like &it_b_pay="30m"&sign="<encoded>"&sign_type="RSA".
        final String  info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&"
                + getSignType();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayFragment.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(info);

                // PayTask.pay blocks until the payment flow returns, which is why it runs on
                // payThread. The result is handed to mHandler as obj, with what set to
                // SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns a dialog cancel into a back key press on the given activity, passing a null KeyEvent.
     * With PayFragment this shows the give-up confirmation while paystate is 0.
     */
    public static class AlixOnCancelListener implements
            DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK,null);
        }
    }

    @Override
    public void doResponse(int reqID, String response) {
        // Only request id 7007 is handled: the reply is parsed as JSON, and errorid and msg are
        // read. A parse failure or a missing errorid throws JSONException, which is printed and
        // otherwise ignored. Other ids fall through untouched.
        switch (reqID){
            case 7007:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("errorid");
                    Common.getString(jsonObject, "msg");
                }catch(JSONException e){
                    e.printStackTrace();
                }break;
        }
    }

    @Override
    public void doError(String s) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before success, the back key shows the confirmation and is consumed by returning true.
        // After success, it starts MainActivity and then passes the key on to super. Other keys go
        // straight to super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(paystate==0){
                AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
                tDialog.setTitle("温馨提示");
                tDialog.setMessage("确定放弃支付吗？");
                tDialog.setPositiveButton(R.string.Ensure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            Intent it = new Intent(PayFragment.this, MainActivity.class);
                            startActivity(it);
                            overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);

                            }
                        });
                tDialog.setNegativeButton("取消", null);
                tDialog.show();
                return true;
            }else{
                Intent it = new Intent(PayFragment.this, MainActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
            }

        }
        return super.onKeyDown(keyCode, event);
    }
}
