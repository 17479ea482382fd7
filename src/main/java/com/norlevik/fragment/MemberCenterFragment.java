/*
 * Builds the member-center screen, which shows either a logged-in panel or a logged-out panel
 * depending on the static Common.user, sends taps to other activities, and lets the user replace
 * the avatar. onCreateView inflates the layout once and caches it; initLayout must run before
 * initListener and loadItem because those attach to the views it finds. An avatar goes from camera
 * or gallery through the system crop activity, is JPEG-compressed, Base64-encoded and sent with
 * Request.requestImg through HttpThread. The reply comes back in doResponse, which saves the new
 * logo to Common.user and the Database and posts loadImg to redraw.
 */
package com.norlevik.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlevik.activity.AccountManagerActivity;
import com.norlevik.activity.AddressManagerActivity;
import com.norlevik.activity.CollectionActivity;
import com.norlevik.activity.InfoCheckActivity;
import com.norlevik.activity.LetterActivity;
import com.norlevik.activity.LoginActivity;
import com.norlevik.activity.QueryOrderActivity;
import com.norlevik.activity.RegisterActivity;
import com.norlevik.activity.ShopManagerActivity;
import com.norlevik.activity.ShoppingCartActivity;
import com.norlevik.adapter.MemberListAdapter;
import com.norlevik.data.MemberList;
import com.norlevik.database.Database;
import com.norlevik.listener.HttpListener;
import com.norlevik.m.ltp.R;
import com.norlevik.util.Common;
import com.norlevik.util.Constant;
import com.norlevik.util.HttpThread;
import com.norlevik.util.ImageLoader;
import com.norlevik.util.Request;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberCenterFragment extends Fragment implements HttpListener {

	/**
	 * Cached across onCreateView calls so the view tree and its listeners are built only once per
	 * fragment instance.
	 */
	View rootView;
	/**
	 * Request codes for startActivityForResult: PHOTOGRAPH is camera capture, PHOTOZOOM is gallery
	 * pick and PHOTORESULT is the crop of a picked image. The literal 4 is the crop of a camera
	 * shot, and 6 is login.
	 */
	final private static int PHOTOGRAPH = 1;
	final private static int PHOTOZOOM = 2;
	final private static int PHOTORESULT = 3;

	LinearLayout.LayoutParams params;
	private RelativeLayout advRelativeLayout;
	/**
	 * Application context from onCreate, used for intents, toasts, Database and ImageLoader;
	 * dialogs use getActivity() instead because a dialog needs an activity window.
	 */
	Context context;
	LinearLayout unLogin_layout;
	LinearLayout login_layout;
	ImageView logout;
	ImageView user_img;
	TextView user_name, user_id, end_time;
	TextView collection, letter, shopping_car, user_login, user_register;
	LinearLayout edit_img;
	/**
	 * Fills name, the ID label and the avatar from Common.user. Precondition: Common.user must be
	 * non-null when the message is handled, so it is only posted from the logged-in branches.
	 */
	Handler updateView = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			user_name.setText(Common.user.getName());
			user_id.setText("会员ID：" + Common.user.getId());
			ImageLoader imageLoader = new ImageLoader(context);
			// An empty logo string falls back to the bundled portrait drawable instead of starting
			// a load.
			if (!Common.user.getLogo().equals("")) {
				imageLoader.DisplayImage(Common.user.getLogo(), user_img);
			} else
				user_img.setImageResource(R.drawable.portrait);
		}
	};

	/**
	 * Redraws only the avatar after a successful upload; the Handler is bound to the thread that
	 * constructed the fragment, so the view change runs on that looper.
	 */
	Handler loadImg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ImageLoader imageLoader = new ImageLoader(context);
			if (!Common.user.getLogo().equals("")) {
				imageLoader.DisplayImage(Common.user.getLogo(), user_img);
			} else
				user_img.setImageResource(R.drawable.portrait);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 判断rootView是否存在
		if (rootView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.activity_member_center, container, false);
			advRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.topadvcontent);
			initLayout();
			initListener();
			loadItem();
		}
		// A cached rootView from an earlier onCreateView may still sit in the old container;
		// adding a view that already has a parent throws IllegalStateException, so it is detached
		// first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		/* 加载广告 */
		if (Common.isNetworkConnected(context))
			Common.addad(getActivity(), advRelativeLayout);
		else {
			// The ad check runs on every onCreateView, not only the first, so a reconnect is
			// picked up when the view is shown again.
			Common.msgShow(context, "请打开网络！");
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Login state is checked again on every resume because login and logout can happen in
		// other activities; for example, after LoginActivity sets Common.user, returning here
		// switches to the logged-in panel.
		if (Common.user == null) {
			unLogin_layout.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		} else {
			login_layout.setVisibility(View.VISIBLE);
			unLogin_layout.setVisibility(View.GONE);
			logout.setVisibility(View.VISIBLE);
			updateView.sendEmptyMessage(0);
		}
	}

	// 绑定渲染
	private void initLayout() {
		login_layout = (LinearLayout) rootView.findViewById(R.id.login_view);
		unLogin_layout = (LinearLayout) rootView.findViewById(R.id.unlogin_view);
		logout = (ImageView) rootView.findViewById(R.id.logout);
		user_img = (ImageView) rootView.findViewById(R.id.user_img);
		user_name = (TextView) rootView.findViewById(R.id.user_name);
		user_id = (TextView) rootView.findViewById(R.id.user_id);
		end_time = (TextView) rootView.findViewById(R.id.end_time);

		// Sets the same panel visibility at build time so the first frame already matches the
		// login state before onResume runs.
		if (Common.user == null) {
			unLogin_layout.setVisibility(View.VISIBLE);
			login_layout.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		} else {
			unLogin_layout.setVisibility(View.GONE);
			login_layout.setVisibility(View.VISIBLE);
			logout.setVisibility(View.VISIBLE);
			updateView.sendEmptyMessage(0);
		}

		// These views are needed by initListener, so initLayout must finish before it.
		collection = (TextView) rootView.findViewById(R.id.collect);
		letter = (TextView) rootView.findViewById(R.id.letter);
		shopping_car = (TextView) rootView.findViewById(R.id.shopping_car);
		user_login = (TextView) rootView.findViewById(R.id.user_login);
		user_register = (TextView) rootView.findViewById(R.id.user_register);
		edit_img = (LinearLayout) rootView.findViewById(R.id.edit_img);

	}

	// 绑定监听器
	private void initListener() {
		// Logout goes through a confirmation dialog; the negative button passes null, so
		// cancelling only closes the dialog.
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("温馨提示");
				builder.setMessage("确定注销账户吗？");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Order matters: clearOrderData reads Common.user.getId(), so it must run
						// before Common.user is set to null below.
						Database db = new Database(context);
						db.clearUserData();
						db.clearOrderData(Common.user.getId());
						db.close();
						// v is the logout icon itself, which is hidden once the session is
						// cleared.
						v.setVisibility(View.GONE);
						Common.user = null;

						unLogin_layout.setVisibility(View.VISIBLE);
						login_layout.setVisibility(View.GONE);
						Common.msgShow(context, "注销成功！");
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
		});

		// Collection and letters require a login, while the shopping cart, login and register open
		// without one.
		collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.user == null)
					Common.msgShow(context, "您尚未登录！");
				else {
					Intent it = new Intent(context, CollectionActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		letter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Common.user == null)
					Common.msgShow(context, "您尚未登录！");
				else {
					Intent it = new Intent(context, LetterActivity.class);
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		shopping_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, ShoppingCartActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		user_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, LoginActivity.class);
				// Request code 6 pairs with the check in onActivityResult that shows the logout
				// icon when the result code is also 6.
				startActivityForResult(it, 6);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		user_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, RegisterActivity.class);
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		edit_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upLoadImg();
			}
		});
	}

	private void loadItem() {
		Common.loadMemberItem(context);
		// The adapter and the click handler both read Common.memberList, filled just before by
		// loadMemberItem, so a clicked position indexes the same item that was drawn.
		MemberListAdapter adapter = new MemberListAdapter(context, Common.memberList);
		ListView listview = (ListView) rootView.findViewById(R.id.list_view);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				if (Common.user == null)
					Common.msgShow(context, "您尚未登录！");
				else {
					// Dispatch is by item name string; a name that matches none of the branches
					// does nothing.
					MemberList list = Common.memberList.get(index);
					if (list.getName().equals("订单查询")) {
						Intent it = new Intent(context, QueryOrderActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (list.getName().equals("商铺管理")) {
						Intent it = new Intent(context, ShopManagerActivity.class);
						// The shop manager receives the raw user ID under "sid", whereas the
						// account manager below receives it as a String under "user_id".
						it.putExtra("sid", Common.user.getId());
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (list.getName().equals("地址管理")) {
						Intent it = new Intent(context, AddressManagerActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (list.getName().equals("账户管理")) {
						Intent it = new Intent(context, AccountManagerActivity.class);
						it.putExtra("user_id", String.valueOf(Common.user.getId()));
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else if (list.getName().equals("平台信息查询")) {
						Intent it = new Intent(context, InfoCheckActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

				}
			}
		});
	}

	private void upLoadImg() {
		String[] strs = { "手机拍照", "手机相册" };
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle("上传照片").setItems(strs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 and 1 follow the order of strs; the camera returns under PHOTOGRAPH and
				// the gallery under PHOTOZOOM.
				switch (which) {
				case 0:
					/* 使用照相机拍照 */
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, PHOTOGRAPH);
					break;
				case 1:
					/* 调用相册程序目录 */
					Intent intent2 = new Intent(Intent.ACTION_PICK, null);
					intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent2, PHOTOZOOM);
					break;
				}
			}
		}).setNegativeButton("取消", null).create();
		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login checks run before the data test, so they still fire when the result Intent is
		// null.
		if (requestCode == 6 && resultCode == 6) {
			logout.setVisibility(View.VISIBLE);
		}
		if (requestCode == 7 && resultCode == 7) {
			logout.setVisibility(View.VISIBLE);
		}

		// Every image step needs the result Intent; super.onActivityResult is reached only inside
		// this branch.
		if (data != null) {

			// Camera flow: PHOTOGRAPH returns a thumbnail bitmap in extras, which is handed to the
			// crop activity and comes back under request code 4.
			if (requestCode == PHOTOGRAPH) {
				// 使用照相机拍照，调用裁剪
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The camera returns a small bitmap in the "data" extra, which is passed to
					// the crop activity as a bitmap rather than a URI.
					Bitmap b = (Bitmap) extras.get("data");
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setType("image/*");
					intent.putExtra("data", b);
					intent.putExtra("crop", "true");
					// Square 1:1 crop at 120 by 120 pixels; return-data true makes the crop
					// activity send the bitmap back in the "data" extra.
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 120);
					intent.putExtra("outputY", 120);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 4);
				}
			}

			if (requestCode == 4) {
				// 使用照相机拍照
				Bitmap photo = data.getParcelableExtra("data");
				if (photo != null) {
					ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
					// JPEG at quality 70; Base64.DEFAULT inserts line breaks every 76 characters
					// and at the end of the encoded text.
					photo.compress(Bitmap.CompressFormat.JPEG, 70, stream2);
					// The preview is a rounded copy shown before the server answers, while the
					// uploaded bytes are the plain JPEG; radius 13 is passed through to
					// Common.getRoundedCornerBitmap.
					user_img.setImageBitmap(Common.getRoundedCornerBitmap(photo, 13));
					String photo_stream = new String(Base64.encode(stream2.toByteArray(), Base64.DEFAULT));
					// 将img转成string

					try {
						Request request = Request.requestImg(String.valueOf(Common.user.getId()), photo_stream);
						// HttpThread takes this fragment as HttpListener, so the reply arrives in
						// doResponse or doError.
						new HttpThread(request, this);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			// Gallery flow: the picked image URI goes to the crop activity and the cropped bitmap
			// comes back under PHOTORESULT.
			if (requestCode == PHOTOZOOM) {
				/* 处理重新裁剪 */
				Intent intent = new Intent("com.android.camera.action.CROP");
				// The picked image URI becomes the crop input, with the same 120 by 120 square
				// settings as the camera path.
				intent.setDataAndType(data.getData(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 120);
				intent.putExtra("outputY", 120);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTORESULT);
			}

			if (requestCode == PHOTORESULT) {
				/* 处理结果 */
				Bundle extras = data.getExtras();
				if (extras != null) {
					// Same compress, preview and upload sequence as request code 4, but the bitmap
					// is read from the extras Bundle.
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);

						user_img.setImageBitmap(Common.getRoundedCornerBitmap(photo, 13));

						String photo_stream = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
						// 将img转成string

						try {
							Request request = Request.requestImg(String.valueOf(Common.user.getId()), photo_stream);
							new HttpThread(request, this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void doResponse(int reqID, String response) {
		// Only image-upload replies are handled; errorid 0 is the sole case acted on, and any
		// other value is ignored.
		if (reqID == Constant.REQUEST_IMG_STREAM) {
			try {
				JSONObject json = new JSONObject(response);
				int errid = json.getInt("errorid");
				switch (errid) {
				case 0:
					String logo = Common.getString(json, "logo");
					// The new logo is stored on Common.user and saved with Database.saveUser, and
					// then loadImg redraws the avatar from it.
					Common.user.setLogo(logo);
					Database db = new Database(context);
					db.saveUser(Common.user);
					db.close();
					loadImg.sendEmptyMessage(0);
					break;
				}
			} catch (JSONException e1) {
				// Malformed JSON or a missing errorid is only logged, and the local preview stays
				// in place.
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Errors are ignored, so a failed upload leaves the cropped preview shown while Common.user
	 * keeps its old logo.
	 */
	@Override
	public void doError(String error) {
	}

	@Override
	public void onStop() {
		super.onStop();
		// Common.tabIndex is reset to 0 each time this fragment stops.
		Common.tabIndex = 0;
	}

}
