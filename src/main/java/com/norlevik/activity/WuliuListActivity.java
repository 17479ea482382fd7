/*
 * Lists the logistics carriers held in the shared Common.wuliuList and forwards the tapped one,
 * together with the incoming order id, to SendGoodsActivity. onCreate binds the views, wires the
 * back button and fills the list through loadLayout. It then adds an ad into the top layout only
 * when a network is connected, and otherwise prompts the user to enable the network.
 */
package com.norlevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlevik.adapter.WuliuAdapter;
import com.norlevik.data.Wuliu;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;

public class WuliuListActivity extends Activity{
	ImageView back;
	ListView listView;
	LinearLayout headLine;
	WuliuAdapter adapter;
	Context context;
	int order_id;
	private RelativeLayout advRelativeLayout;
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wuliu_list);
		context = this;
		// Defaults to -1 when no "order_id" extra is supplied. The item click passes it on to
		// SendGoodsActivity.
		order_id = getIntent().getIntExtra("order_id", -1);
		initLayout();
		initListener();
		loadLayout();
		
		//加入广告		
        advRelativeLayout = (RelativeLayout)findViewById(R.id.topadvcontent);
        if(Common.isNetworkConnected(context))
        	Common.addad(this, advRelativeLayout);
        else
        {
        	Common.msgShow(context, "请打开网络！");
        }
	}
	private void initLayout(){
		back = (ImageView)findViewById(R.id.back);
		listView = (ListView)findViewById(R.id.list_view);
		headLine = (LinearLayout)findViewById(R.id.head_line);
	}
	
	private void initListener(){
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
				// Applied after finish so the closing screen slides out with this animation.
				overridePendingTransition(R.anim.new_push_left_in, R.anim.new_push_left_out);
			}
			
		});
	}
	//获取物流信息列表
	private void loadLayout(){
		// The shared list is loaded only when empty, so an already filled list is shown again
		// without reloading.
		if(Common.wuliuList.size() == 0){
			Common.loadWuliuItem(context);
		}
		adapter = new WuliuAdapter(context, Common.wuliuList);
		listView.setAdapter(adapter);	
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position indexes Common.wuliuList directly, the same list the adapter was built
				// on, so the tapped row and the item match.
				Wuliu wuliu = Common.wuliuList.get(position);
				Intent it = new Intent(context, SendGoodsActivity.class);
				// Putting a Wuliu into an Intent extra requires the class to be Serializable or
				// Parcelable.
				it.putExtra("wuliu", wuliu);
				it.putExtra("order_id", order_id);
				startActivity(it);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			
		});
	}
	
	
}
