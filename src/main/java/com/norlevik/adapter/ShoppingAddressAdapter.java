/*
 * Binds Address records to manager_address_row rows and handles each row's edit and delete
 * actions. Edit opens EditAddressActivity for a result through the hosting
 * ShoppingAddressActivity. Delete shows the row's progress bar and sends a delete request through
 * HttpThread; its reply reaches doResponse or doError, which post to delHandle, so the shared list
 * and the views change on the handler's thread. On success the address leaves the list, and when
 * the list becomes empty the add view is shown and headLine is replaced by a placeholder message.
 */
package com.norlevik.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlevik.activity.EditAddressActivity;
import com.norlevik.activity.ShoppingAddressActivity;
import com.norlevik.data.Address;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.Request;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingAddressAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflter;
	ArrayList<Address> addressList;
	ShoppingAddressActivity instance;
	ImageView add;
	LinearLayout headLine;
	ShoppingAddressAdapter adapter;
	public ShoppingAddressAdapter(Context context,ArrayList<Address> addressList,ShoppingAddressActivity instance) {
		super();
		this.context=context;
		this.addressList=addressList;
		inflter = LayoutInflater.from(context);
		this.instance=instance;
		this.adapter=this;
		
	}
	/**
	 * Must be called before a delete can empty the list, since the success path then uses add and
	 * headLine.
	 */
	public void setView(ImageView add,LinearLayout headLine){
		this.add=add;
		this.headLine=headLine;
	}
	@Override
	public int getCount() {
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflter.inflate(R.layout.manager_address_row, null);
			holder=new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.name);
			holder.mainAddress=(TextView) convertView.findViewById(R.id.main_address);
			holder.detailAddress=(TextView) convertView.findViewById(R.id.detail_address);
			holder.delete_address=(ImageView) convertView.findViewById(R.id.delete_address);
			holder.edit_address=(TextView) convertView.findViewById(R.id.edit_address);
			holder.mobile=(TextView) convertView.findViewById(R.id.mobile);
			holder.dp=(ProgressBar) convertView.findViewById(R.id.dp);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		String name=addressList.get(position).getName();
		holder.name.setText(name);
		// Province, city and town are joined with no separator, so "A", "B" and "C" display as
		// "ABC".
		String mainAddress=addressList.get(position).getProvince()+addressList.get(position).getCity()+addressList.get(position).getTown();
		holder.mainAddress.setText(mainAddress);
		String detailAddress=addressList.get(position).getDetailAddress();
		holder.detailAddress.setText(detailAddress);
		holder.mobile.setText(addressList.get(position).getMobile());
		// New listeners are made on every bind so each captures this row's current position and
		// progress bar.
		holder.delete_address.setOnClickListener(new OnClicklistener(R.id.delete_address,position,holder.dp));
		holder.edit_address.setOnClickListener(new OnClicklistener(R.id.edit_address, position, holder.dp));
		return convertView;
	}
	class ViewHolder {
		TextView name;
		TextView mainAddress;
		TextView detailAddress;
		TextView edit_address;
		TextView mobile;
		ImageView delete_address;
		ProgressBar dp;
	}

	
	/**
	 * One object per row action serves as the view click listener, the HTTP callback and a dialog
	 * listener.
	 */
	class OnClicklistener implements View.OnClickListener,HttpListener,DialogInterface.OnClickListener{
		int id; 
		int index;
		ProgressBar p;
		// The row's address when bound: delete acts on it, and its reply removes it.
		Address address;
		public OnClicklistener(int id,int index,ProgressBar p){
			super();
			this.id=id;
			this.index=index;
			// Delete works on this snapshot, while edit looks up the list by index at click time.
			this.address=addressList.get(index);
			this.p=p;
		}
		@Override
		public void onClick(View v) {
			if(id==R.id.edit_address){
				Intent it=new Intent(context,EditAddressActivity.class);
				it.putExtra("address",addressList.get(index));
				// The request code is 1; the result is delivered to the hosting activity, not to
				// this adapter.
				instance.startActivityForResult(it,1);
				instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			if(id==R.id.delete_address){
				p.setVisibility(View.VISIBLE);
				// This local shadows the id field, which only selects the action.
				int id=address.getId();
				requestDelAddress(id);
			}
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
		@Override
		public void doResponse(int reqID, String response) {
			// Replies to any other request id are ignored.
			if(reqID==Constant.REQUEST_DEL_ADDRESS){//删除收货地址
				delAddressResponse(response);
			}				
		}
		/**
		 * Transport failures and parse failures both arrive here and are shown through the what=1
		 * branch, with the text carried in the bundle's "error" key.
		 */
		@Override
		public void doError(String s) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("error", s);
			msg.setData(bundle);
			msg.what = 1;
			delHandle.sendMessage(msg);
		}
		/**
		 * 删除收货地址
		 */
		private void requestDelAddress(final int address_id) {
			// The Handler is bound to the calling thread, the click's UI thread, so the request is
			// built there slightly later; this object is passed as the HttpListener.
			Handler mhandler = new Handler();
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					// Common.user must be set when delete is clicked, or this line throws.
					Request request = Request.requestDelAddress(Common.user.getId(), address_id);
					new HttpThread(request, OnClicklistener.this);
				}
			});
		}
		/**
		 * Created along with the listener in getView, so its messages are handled on the UI
		 * thread: what 0 is success, 1 is a local error with text in the bundle, and -1 is a
		 * server refusal with its message in obj.
		 */
		Handler delHandle=new Handler(){
			@Override
			public void handleMessage(Message msg){
				String info=String.valueOf(msg.obj);
				if(msg.what==0){
					p.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "删除成功！");
					// Removes the deleted address, wherever an earlier delete has moved it.
					addressList.remove(address);
					// The list is shared with the adapter, so the removal only shows once the
					// views are refreshed.
					adapter.notifyDataSetChanged();
					// An empty list swaps the list header for the placeholder message and shows
					// the add view.
					if(addressList.size()==0){
						add.setVisibility(View.VISIBLE);
						requestError("暂无信息！");
					}
				}else if(msg.what==1){
					p.setVisibility(View.INVISIBLE);
					String _info = msg.getData().getString("error"); 
					Common.msgShow(context, _info);
				}else if(msg.what==-1){
					p.setVisibility(View.INVISIBLE);
					Common.msgShow(context, info);
				}
			}
		};
		/**
		 * 显示提示信息
		 */
		private void requestError(String msg){
			// Clearing first keeps repeated calls from stacking placeholders.
			headLine.removeAllViews();
			View layout = LayoutInflater.from(context).inflate(R.layout.without_info, null);
			TextView text=(TextView) layout.findViewById(R.id.error);
			text.setText(msg);
			LinearLayout.LayoutParams params = Common.getLinearAllFullParams();
			headLine.addView(layout, params);
		}
		/**
		 * 处理删除地址的返回结果
		 */
		private void delAddressResponse(String response){
			try {
				JSONObject json = new JSONObject(response);
				// A reply like {"errorid":0,"msg":"ok"} leads to what=0, while
				// {"errorid":3,"msg":"..."} leads to what=-1 showing that msg; a missing or
				// non-numeric errorid throws and ends in doError.
				int errid = json.getInt("errorid");
				String info=Common.getString(json, "msg");
				Message msg=new Message();
				msg.obj=info;
				if (errid ==0) {
					msg.what=0;
					delHandle.sendMessage(msg);
				} else {
					msg.what=-1;
					delHandle.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doError("网络请求失败!");
			}
		}
	}

}
