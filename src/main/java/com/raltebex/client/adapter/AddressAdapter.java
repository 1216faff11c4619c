/*
 * Feeds a swipeable list of saved addresses. Each row shows the address and street, the phone, an
 * optional consignee, a checked or unchecked icon, an edit icon and a delete button. A row is
 * checked when its id equals addressId, or else when its address text equals addressText. Edit
 * opens AddAddressInfoActivity with the row's fields in a Bundle. Delete runs the signed delete
 * request on a new thread and posts the outcome to handler, which removes the row by id and shows
 * a toast on the adapter's thread. removeAddress drops a row by position without any request.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.AddAddressInfoActivity;
import com.raltebex.client.view.SwipeAndPullListView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class AddressViewHolder {
		public TextView addressText;
		public TextView phoneText;
		public TextView nameText;
		public TextView deleteButton;
		public ImageView checkIcon;
		public ImageView editIcon;
		
	}
	/**
	 * A single field reused by every getView call; it only holds the holder of the row being bound
	 * at that moment.
	 */
	private AddressViewHolder viewHolder = null;
	private Context context;
	private LayoutInflater inflater;
	private List<HistoryAddressInfo.AddressInfo> addresses;
	private int layoutResId;
	private SwipeAndPullListView listView;
	private String from;//接收地址和代收地址
	
	// 是否选中地址的判断方式
	private String addressId;
	/**
	 * Fallback match: a row is checked when its address equals this text exactly, used when
	 * addressId is empty or does not match.
	 */
	private String addressText;
	
	/**
	 * These codes travel in msg.arg1, not msg.what. The handler has no branch for 3 or 4, and a
	 * message whose arg1 stays 0 shows nothing.
	 */
	protected static final int MSG_SPARE_3 = 3;
	protected static final int MSG_SPARE_4 = 4;
	protected static final int MSG_APP_EXCEPTION = 5;
	protected static final int MSG_JSON_EXCEPTION = 6;
	protected static final int MSG_DELETE_OK = 9;
	protected static final int MSG_DELETE_FAIL = 10;
	/**
	 * Created without a looper, so it binds to the thread that builds the adapter. The delete
	 * thread sends results here so list and toast changes run on that thread. arg1 carries the
	 * result code and obj the deleted address id, the error text or the exception.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.arg1 == MSG_DELETE_OK) {
				// Removes the entry whose address id came back in obj, so a changed list
				// does not shift the target.
				String deletedId = (String) msg.obj;
				for (int i = 0; i < addresses.size(); i++) {
					if (deletedId.equals(addresses.get(i).id)) {
						addresses.remove(i);
						break;
					}
				}
				// Refreshes and toasts even when no entry with that id is found, for example after
				// removeAddress has already dropped it.
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == MSG_DELETE_FAIL) {
				String errorMsg = (String) msg.obj;
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == MSG_APP_EXCEPTION) {
				((AppException)msg.obj).makeToast(context);	
			} else if (msg.arg1 == MSG_JSON_EXCEPTION) {	
				// Holds the JSON parser's message, set by the delete thread.
				String errorMsg = (String) msg.obj;
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * The list is kept by reference, so removeAddress and handler change the caller's list. from
	 * must be non-null because getView calls from.equals on every bind.
	 */
	public AddressAdapter(Context context, List<HistoryAddressInfo.AddressInfo> data, int resource,
			SwipeAndPullListView listview, String address_id, String address_text, String from) {
		this.context = context;
		this.layoutResId = resource;
		this.inflater = LayoutInflater.from(context);
		this.addresses = data;
		this.listView = listview;
		this.addressId = address_id;
		this.addressText = address_text;
		this.from = from;
	}
	
	/**
	 * Only the upper bound is checked: with 3 rows, position 3 or higher does nothing and triggers
	 * no refresh.
	 */
	public void removeAddress(int position) {
		if(position < addresses.size())
		{
			addresses.remove(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row is not attached here; the ListView attaches the
			// returned view.
			convertView = inflater.inflate(layoutResId, null);
			viewHolder = new AddressViewHolder();
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address_info);
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_info);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_info);
			viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.recent_del_btn);
			viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
			viewHolder.editIcon = (ImageView) convertView.findViewById(R.id.iv_modify);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddressViewHolder) convertView.getTag();
		}
		
		// 设置修改地址按钮是否显示
		if (from.equals("MyReceiveAddressActivity") || from.equals("UserGetGoodAddressInfoActivity")) {
			viewHolder.editIcon.setVisibility(View.VISIBLE);
		}
		
		final HistoryAddressInfo.AddressInfo addressInfo = addresses.get(position);
		// The id test runs first and needs a non-null row id. For example, addressId "12" checks
		// the row with id "12"; an empty addressId falls through to the address text comparison.
		if (!StringUtils.isEmpty(addressId) && addressInfo.id.equals(addressId)) {
			viewHolder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_payway_checked));
		} else if (addressInfo.address.equals(addressText)) {
			viewHolder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_payway_checked));
		} else {
			viewHolder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_payway_uncheck));
		}
		// Address and street are joined with one space, so an empty street leaves a trailing
		// space.
		viewHolder.addressText.setText(addressInfo.address + " " + addressInfo.street);
		viewHolder.phoneText.setText(addressInfo.mobile);
		// The else branch sets VISIBLE again because a recycled row may have had its name hidden
		// by an earlier item.
		if (TextUtils.isEmpty(addressInfo.consignee)) {
			viewHolder.nameText.setVisibility(View.GONE);
		} else {
			viewHolder.nameText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(addressInfo.consignee);
		}
		
		// 保存数据
		viewHolder.addressText.setTag(addressInfo);
		
		// A new listener is set on every bind, so it captures this position's addressInfo and not
		// that of the row the view held before.
		viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("address", addressInfo.address);
				bundle.putString("phone", addressInfo.mobile);
				bundle.putString("consigne", addressInfo.consignee);
				bundle.putString("address_id", addressInfo.id);
				bundle.putString("housenum", addressInfo.street);
				bundle.putString("longitude", addressInfo.longitude);
				bundle.putString("latitude", addressInfo.latitude);
				bundle.putString("from", from);
				// Navigation needs an Activity context for the page animation; with any other
				// context the click does nothing.
				if (context != null && context instanceof Activity) {
					Intent intent = new Intent(context, AddAddressInfoActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					DialogHelper.animateNextPage((Activity) context);
				}
			}
		});
		
		// 设置勾选图标的Tag值
		viewHolder.checkIcon.setTag("icon" + position);
		
		viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete runs asynchronously, so the swiped row is closed at once, before the
				// server replies.
				deleteAddress(addressInfo.id);
				if (listView != null) {
					listView.closeOpenedItems();
				}
			}
			
			// A TreeMap keeps the parameters sorted by key for NetUtil.buildSignedUrl. The network
			// call runs off the main thread, and only the Message crosses back.
			private void deleteAddress(final String addr_id) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("address_id", addr_id);
						String url = NetUtil.buildSignedUrl(context, ApiUrls.addressDelete, params);
						// The message is obtained before the try so that every outcome sends it.
						// If the response is empty, arg1 stays 0 and the handler ignores it.
						Message msg = Message.obtain();
						try {
							String json = NetUtil.doGet(url);
							if (!StringUtils.isEmpty(json)) {
								JSONObject jsonStr = new JSONObject(json);
								// Both err_msg and success must be present; if either key is
								// missing, getString or getInt throws JSONException and the
								// message is reported as MSG_JSON_EXCEPTION.
								String err_msg = jsonStr.getString("err_msg");
								int success = jsonStr.getInt("success");
								// Only success == 1 counts as deleted and carries the id back. Any
								// other value, such as 0, shows err_msg.
								if (1 == success) {
									msg.obj = addr_id;
									msg.arg1 = MSG_DELETE_OK;
								} else {
									msg.arg1 = MSG_DELETE_FAIL;
									msg.obj = err_msg;
								}
							}
						} catch (AppException e1) {
							e1.printStackTrace();
							msg.obj = e1;
							msg.arg1 = MSG_APP_EXCEPTION;
						} catch (JSONException e) {
							e.printStackTrace();
							// the handler shows this as text
							msg.obj = e.getMessage();
							msg.arg1 = MSG_JSON_EXCEPTION;
						}
						// Sent from the worker thread; handleMessage runs on the thread the
						// handler is bound to.
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		
		return convertView;
	}
}
