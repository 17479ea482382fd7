/*
 * Backs the address management list. Each row shows name, mobile, province plus city plus town,
 * and the detail address, with edit and delete controls. getView attaches a new OnClicklistener
 * per row that holds the row's position, Address and progress bar. Edit opens EditAddressActivity
 * for a result through the owning AddressManagerActivity. Delete posts a request and routes its
 * outcome through delHandle, which on success removes the address from the shared list and
 * refreshes the adapter. When the list ends up empty it shows the add button and fills headLine
 * with a "no info" panel, so setView must be called before then.
 */
package com.norlevik.adapter;

import android.annotation.SuppressLint;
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

import com.norlevik.activity.AddressManagerActivity;
import com.norlevik.activity.EditAddressActivity;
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

@SuppressLint("InflateParams")
public class AddressAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflter;
	ArrayList<Address> addressList;
	AddressManagerActivity instance;
	ImageView add;
	LinearLayout headLine;
	AddressAdapter adapter;
	public AddressAdapter(Context context, ArrayList<Address> addressList, AddressManagerActivity instance){
		this.context = context;
		this.addressList = addressList;
		inflter = LayoutInflater.from(context);
		this.instance = instance;
		// Kept so delHandle, inside the nested listener, can refresh this adapter.
		adapter = this;
	}
	
	/**
	 * add and headLine are set only here; delHandle dereferences both after the last address is
	 * deleted.
	 */
	public void setView(ImageView add, LinearLayout headLine){
		this.add = add;
		this.headLine = headLine;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A recycled row already carries its ViewHolder as a tag, so inflation and view lookups
		// happen once per row view.
		if(convertView == null){
			convertView = inflter.inflate(R.layout.manager_address_row, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			viewHolder.mainAddress = (TextView)convertView.findViewById(R.id.main_address);
			viewHolder.detailAddress = (TextView)convertView.findViewById(R.id.detail_address);
			viewHolder.delete_address = (ImageView)convertView.findViewById(R.id.delete_address);
			viewHolder.edit_address = (TextView)convertView.findViewById(R.id.edit_address);
			viewHolder.mobile = (TextView)convertView.findViewById(R.id.mobile);
			viewHolder.dp = (ProgressBar)convertView.findViewById(R.id.dp);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String name = addressList.get(position).getName();
		viewHolder.name.setText(name);
		viewHolder.mobile.setText(addressList.get(position).getMobile());
		
		// Parts are joined with no separator, so province "A", city "B" and town "C" display as
		// "ABC".
		String mainAddress = addressList.get(position).getProvince() + addressList.get(position).getCity() + addressList.get(position).getTown();
		viewHolder.mainAddress.setText(mainAddress);
		
		String detailAddress = addressList.get(position).getDetailAddress();
		viewHolder.detailAddress.setText(detailAddress);
		
		// New listeners on every bind keep a recycled row's buttons tied to the position and
		// progress bar just bound.
		viewHolder.delete_address.setOnClickListener(new OnClicklistener(R.id.delete_address, position, viewHolder.dp));
		viewHolder.edit_address.setOnClickListener(new OnClicklistener(R.id.edit_address, position, viewHolder.dp));
		return convertView;
	}
	
	
	class ViewHolder{
		TextView name, mainAddress, detailAddress, edit_address, mobile;
		ImageView delete_address;
		ProgressBar dp;
	}
	
	private void requestError(String msg){
		// Clears every child of headLine, then adds the without_info layout with msg as its text,
		// filling the space.
		headLine.removeAllViews();
		LayoutInflater mInflater = LayoutInflater.from(context);
		final View layout = mInflater.inflate(R.layout.without_info, null);
		TextView text = (TextView)layout.findViewById(R.id.error);
		text.setText(msg);
		LinearLayout.LayoutParams paramsLey = Common.getLinearAllFullParams();
		headLine.addView(layout, paramsLey);
	}
	
	/*
	 * 编辑或删除该地址
	 */
	class OnClicklistener implements View.OnClickListener, HttpListener, DialogInterface.OnClickListener{
		int id;
		int index;
		ProgressBar p;
		// The row's address when bound: delete acts on it, and its reply removes it.
		Address address;
		
		public OnClicklistener(int id, int index, ProgressBar p){
			this.id = id;
			this.index = index;
			this.address = addressList.get(index);
			this.p = p;
		}
		@Override
		public void onClick(View v) {
			//编辑该地址
			if(id == R.id.edit_address){
				Intent it = new Intent(context, EditAddressActivity.class);
				// Reads the list at click time by index rather than using the captured address;
				// the request code 1 goes back to instance's onActivityResult.
				it.putExtra("address", addressList.get(index));
				instance.startActivityForResult(it, 1);
				instance.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			if(id == R.id.delete_address){
				p.setVisibility(View.VISIBLE);
				// This local id shadows the field id, which holds the clicked view's resource id.
				int id = address.getId();
				requestDelAddress(id);
			}
			
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
		@Override
		public void doResponse(int reqID, String response) {
			if(reqID == Constant.REQUEST_DEL_ADDRESS){
				delAddressResponse(response);
			}
		}

		@Override
		public void doError(String s) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("error", s);
			msg.setData(data);
			msg.what = -1;
			delHandle.sendMessage(msg);
		}
	
		private void requestDelAddress(final int address_id){
			// Posting to a new Handler on the current thread defers the request until the click
			// handling returns.
			new Handler().post(new Runnable(){
				@Override
				public void run() {
					// Requires Common.user to be non-null, since its id is read here.
					Request request = Request.requestDelAddress(Common.user.getId(), address_id);
					new HttpThread(request, OnClicklistener.this);
				}
			});
		}
		
		private void delAddressResponse(String response){
			try {
				JSONObject json = new JSONObject(response);
				// A reply that is not valid JSON or lacks "errorid" is reported through doError
				// with a fixed text, so the spinner still gets hidden.
				int errid = json.getInt("errorid");
				String info = Common.getString(json, "msg");
				Message msg = new Message();
				msg.obj = info;
				if(errid == 0){
					msg.what = 0;
					delHandle.sendMessage(msg);
				}else{
					// what 1 marks a rejection from the server; delHandle shows the reply's msg
					// text from obj.
					msg.what = 1;
					delHandle.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				doError("网络请求失败!");
			}
		}
		
		/**
		 * Message codes: 0 for success, -1 for a transport error whose text sits in the data
		 * bundle under "error", and anything else shows obj as text.
		 */
		Handler delHandle = new Handler(){
			
			public void handleMessage(Message msg){
				String info = String.valueOf(msg.obj);
				if(msg.what==0){
					p.setVisibility(View.INVISIBLE);
					Common.msgShow(context, "删除成功！");
					// Removes the deleted address, wherever an earlier delete has moved it.
					addressList.remove(address);
					adapter.notifyDataSetChanged();
					if(addressList.size() == 0){
						add.setVisibility(View.VISIBLE);
						// Swaps headLine's content for the empty-state panel once the last address
						// is gone.
						requestError("暂无信息！");
						
					}
				}else if(msg.what==-1){
					p.setVisibility(View.INVISIBLE);
					String _info = msg.getData().getString("error");
					Common.msgShow(context, _info);
				}else{
					p.setVisibility(View.INVISIBLE);
					Common.msgShow(context, info);
				}
			}
			
		};
		
	}
}
