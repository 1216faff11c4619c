/*
 * Feeds a list of saved addresses for picking a location. Each row shows the address and street,
 * the phone and an optional consignee. The edit icon is shown only when from is
 * "MyReceiveAddressActivity". Tapping a row broadcasts CHANGE_LOCATON_INFO within the app's own
 * package with the name and coordinates. It then finishes the hosting Activity and stores a
 * LocationInfo built from the row in the shared AppContext.
 */
package com.raltebex.client.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.comm.AppContext;
import com.lordebex.raltebex.R;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
	private AddressListViewHolder viewHolder;
	private Context context;
	private LayoutInflater inflater;
	private List<HistoryAddressInfo.AddressInfo> addresses;
	private ListView listView;
	private int layoutResId;
	private String from;
	
	// 是否选中地址的判断方式
	private String addressId;
	private String addressText;
	private AppContext appContext;
	
	/**
	 * context must be an Activity, because a row tap casts it to finish the page, and from must be
	 * non-null for the check in getView. appContext receives the chosen location.
	 */
	public AddressListAdapter(Context context, List<HistoryAddressInfo.AddressInfo> data, int resource,
			ListView listview, String address_id, String address_text, String from, AppContext appContext) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = resource;
		this.addresses = data;
		this.listView = listview;
		this.addressId = address_id;
		this.addressText = address_text;
		this.from = from;
		this.appContext = appContext;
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
		// Uses the position as the id, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			viewHolder = new AddressListViewHolder();
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_address_info);
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_info);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_info);
			viewHolder.editIcon = (ImageView) convertView.findViewById(R.id.iv_modify);
			viewHolder.addressLayout = (RelativeLayout) convertView.findViewById(R.id.address_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddressListViewHolder) convertView.getTag();
		}
		
		// 设置修改地址按钮是否显示
		if (from.equals("MyReceiveAddressActivity")) {
			viewHolder.editIcon.setVisibility(View.VISIBLE);
		}
		
		final HistoryAddressInfo.AddressInfo addressInfo = addresses.get(position);
		viewHolder.addressText.setText(addressInfo.address + " " + addressInfo.street);
		viewHolder.phoneText.setText(addressInfo.mobile);
		// VISIBLE is set again in the else branch because a recycled row may have been hidden for
		// an earlier item.
		if (TextUtils.isEmpty(addressInfo.consignee)) {
			viewHolder.nameText.setVisibility(View.GONE);
		} else {
			viewHolder.nameText.setVisibility(View.VISIBLE);
			viewHolder.nameText.setText(addressInfo.consignee);
		}
		
		// The listener is set on the whole address layout on every bind, so it captures this row's
		// addressInfo.
		viewHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (addresses != null && !addresses.isEmpty()) {
					Intent intent = new Intent();
					intent.setAction("CHANGE_LOCATON_INFO");
					// Setting the package limits delivery to receivers inside this app.
					intent.setPackage(context.getPackageName());
					intent.putExtra("name", addressInfo.address);
					intent.putExtra("longitude", addressInfo.longitude);
					intent.putExtra("latitude", addressInfo.latitude);
					context.sendBroadcast(intent);
					((Activity)context).finish();
					
					// finish() only schedules the close, so these lines still run. The row's
					// address goes into street, its street into street1, and its consignee into
					// userName.
					LocationInfo changeLocation = new LocationInfo();
					changeLocation.setCustom_latitude(addressInfo.latitude);
					changeLocation.setCustom_longitude(addressInfo.longitude);
					changeLocation.setStreet(addressInfo.address);
					changeLocation.setStreet1(addressInfo.street);
					changeLocation.setUserName(addressInfo.consignee);
					changeLocation.setPhone(addressInfo.mobile);
					changeLocation.setAddressId(addressInfo.id);
					// locationReady is set before the location is stored; the shared AppContext
					// holds both for other screens to read.
					appContext.locationReady = true;
					appContext.setChangeLocation(changeLocation);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the row views; addressLayout is the tap target for choosing the address.
	 */
	static class AddressListViewHolder {
		public TextView addressText;
		public TextView phoneText;
		public TextView nameText;
		public ImageView editIcon;
		public RelativeLayout addressLayout;
	}

}
