/*
 * Shows the people who joined an invite as list rows, each with agree and ignore buttons, and
 * applies the choice through a server call. A tap on a row button starts a worker thread that
 * sends the invite id, the action type and the joiner id, then posts the outcome to the handler
 * field. The handler, running on the thread that built the adapter, updates the list, a parallel
 * flag list and the counter TextView. The list and listFlag must stay index-aligned, because
 * getView reads both by position.
 */
package com.raltebex.client.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.ReleasedInvite;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.ImageLoaderUtils;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.ui.InviterCardingActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.view.CircleImageView;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ShowToast", "ViewHolder" })
public class ReleaseInviteAdapter extends BaseAdapter {
	private Context context;
	private List<ReleasedInvite.JoinList.Person> list;
	int inviter_id;
	ListView listview;
	TextView view;
	// One entry per row, taken from is_agree; the value 1 marks a joiner already agreed, whose row
	// shows the agree icon instead of the buttons.
	List<Integer> listFlag;
	protected static final int SAVE_INVATE_INFO_FAILED=0;
	protected static final int SAVE_INVATE_INFO_SUCCESS=1;
	protected static final int MESSAGE_GETJSON_EXCEPTION=2;
	protected static final int MESSAGE_GETINVATE_EXCEPTION=3;
	protected static final int AGREE_INVITE=1;
	protected static final int IGNORE_INVITE=2;
	
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE_INVATE_INFO_SUCCESS:
				// arg1 carries the is_agree value passed by the row (0 for agree, 1 for ignore),
				// and obj carries the person, whose current row position is looked up here.
				int idx=list.indexOf(msg.obj);
				// A person no longer in the list gives -1, and the result is dropped.
				if (idx<0) {
					break;
				}
				if (msg.arg1==0) {
					listFlag.set(idx,1);
					Toast.makeText(context, "同意成功！", Toast.LENGTH_SHORT).show();
					// Rows are found by their tags rather than by held references; a row scrolled
					// off screen is not in the ListView, so these lookups can return null.
					TextView byes=listview.findViewWithTag("by"+idx);
					TextView bno=listview.findViewWithTag("bn"+idx);
					ImageView ag=listview.findViewWithTag("ag"+idx);
					if (byes!=null) byes.setVisibility(View.GONE);
					if (bno!=null) bno.setVisibility(View.GONE);
					if (ag!=null) ag.setVisibility(View.VISIBLE);
				}
				if (msg.arg1==1) {
					// Removed from listFlag and list at the same index so the two stay aligned;
					// for example, with three rows, ignoring row 0 moves the person at 2 to index
					// 1 in both.
					listFlag.remove(idx);
					Toast.makeText(context, "忽略成功！", Toast.LENGTH_SHORT).show();
					list.remove(idx);
					if (list.size()==0) {
						view.setVisibility(View.GONE);
						listview.setVisibility(View.GONE);
					}else {
						view.setVisibility(View.VISIBLE);
						listview.setVisibility(View.VISIBLE);
						view.setText("已有"+list.size()+"赴约");
					}	
					// Rebuilds every row, so the by/bn/ag tags are reassigned to the new
					// positions.
					notifyDataSetChanged();
				}
				
				break;
			case MESSAGE_GETJSON_EXCEPTION:
				AppException e= (AppException)msg.obj;
				e.makeToast(context);
				break;
			case SAVE_INVATE_INFO_FAILED:
				String errorMsg2=(String) msg.obj;
				Toast.makeText(context, errorMsg2, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GETINVATE_EXCEPTION:
				String errorMsg1=(String) msg.obj;
				Toast.makeText(context, errorMsg1, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	public ReleaseInviteAdapter(Context context, List<ReleasedInvite.JoinList.Person> list,int inviter_id,ListView listview,TextView view) {
		this.context = context;
		this.list = list;
		this.inviter_id=inviter_id;
		this.listview=listview;
		this.view=view;
		
		listFlag = new ArrayList<>();
		//int is_agree初始化listFlag
		for (int i = 0; list !=null && i < list.size(); i++) {
			listFlag.add(list.get(i).is_agree);
		}

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {

		// The row position doubles as the id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int pos= position;
		// A fresh row is inflated on every call and convertView is not reused.
		View view = View.inflate(context, R.layout.item_release_invite, null);

		final CircleImageView own_photo = (CircleImageView) view.findViewById(R.id.own_photo);
		TextView tv_name_invite = (TextView) view.findViewById(R.id.tv_name_invite);
		ImageView iv_sex = (ImageView) view.findViewById(R.id.iv_sex);
		TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
		final TextView tv_agree_person = (TextView) view.findViewById(R.id.tv_agree_person);
		final TextView tv_ignore_person = (TextView) view.findViewById(R.id.tv_ignore_person);
		LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
		ImageView iv_agree_ico=(ImageView) view.findViewById(R.id.iv_agree_ico);
		
		final ReleasedInvite.JoinList.Person info = list.get(position);
		own_photo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the joiner's card requires a login; otherwise the login screen opens
				// instead.
				if(((AppContext)context.getApplicationContext()).isLogin()){
					
					Bundle b = new Bundle();
					b.putString("invite_user_id", info.join_user_id + "");
					Intent intent = new Intent(context, InviterCardingActivity.class);
					intent.putExtras(b);
					context.startActivity(intent);
				}else {
					context.startActivity(new Intent(context,
							UserLoginActivity.class));
				}
				
			}
		});
	
		// With no header_image, the photo view keeps whatever the layout gives it.
		if (!StringUtils.isEmpty(info.header_image)) {
			
			ImageLoaderUtils.disPlayImage(info.header_image, own_photo, ImageLoaderUtils.setImageOptiaons(R.drawable.ic_user_def, false));
		}
		tv_ignore_person.setTextColor(context.getResources().getColor(R.color.gray));
		tv_name_invite.setText(info.user_name);
		// Only sex values 1 and 2 change the icon and background; any other value keeps the layout
		// defaults.
		if (info.sex == 1) {
			iv_sex.setBackgroundResource(R.drawable.man);
			linearLayout1.setBackgroundResource(R.drawable.bg_button_blue_trans);// 设置payout的背景

		} else if (info.sex == 2) {
			iv_sex.setBackgroundResource(R.drawable.girl);
			linearLayout1.setBackgroundResource(R.drawable.bg_button_women_trans);// 设置payout的背景

		}
		//判断用户是否同意
		if (1==listFlag.get(pos)) {
			tv_agree_person.setVisibility(View.GONE);
			tv_ignore_person.setVisibility(View.GONE);
			iv_agree_ico.setVisibility(View.VISIBLE);
		}
		// These tags carry the row position so the handler can find this row's views later.
		tv_agree_person.setTag("by"+position);
		tv_ignore_person.setTag("bn"+position);
		iv_agree_ico.setTag("ag"+position);
		tv_age.setText(String.valueOf(info.age));
		tv_agree_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//同意邀请
				AgreeOrIngoreInvite(inviter_id,AGREE_INVITE,info.join_user_id,0,pos);
				
				
			}

		});
		tv_ignore_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//忽略邀请
				AgreeOrIngoreInvite(inviter_id, IGNORE_INVITE, info.join_user_id,1,pos);
				
			}

		});

		return view;
	}
	// type goes to the server. is_agree comes back to the handler through arg1, the person at pos through obj.
	private void AgreeOrIngoreInvite(final int invite_id,final int type,final int join_user_id,final int is_agree ,final int pos){
		// The person object is captured now so the handler can find its row again even if earlier
		// rows were removed in the meantime.
		final Object person = list.get(pos);
			
		new Thread(new Runnable() {
			@Override
			public void run() {
				// TreeMap keeps the parameters in key order when NetUtil builds the URL from them.
				TreeMap<String, Object> params = new TreeMap<>();
				params.put("invite_id", invite_id);
				params.put("type", type);
				/* 报名用户id */
				params.put("join_user_id", join_user_id);
				String url = NetUtil._MakeURL_GET(context, "http://shop.api3.example/jkd1/invite/invite_ignore.htm", params);
				Message msg = Message.obtain();
				try {
					String json = NetUtil.http_get(url);
					// An empty response sets neither field, so what stays 0 and the handler reads
					// it as SAVE_INVATE_INFO_FAILED with a null obj.
					if (!StringUtils.isEmpty(json)) {
						JSONObject jsonStr = new JSONObject(json);
						String err_msg = jsonStr.getString("err_msg");
						int success = jsonStr.getInt("success");
						// Only success equal to 1 counts as done; any other value sends err_msg to
						// be shown as a toast.
						if (1 == success) {
							msg.obj = person;
							msg.what = SAVE_INVATE_INFO_SUCCESS;
							msg.arg1=is_agree;
						}else {
							msg.what = SAVE_INVATE_INFO_FAILED;
							msg.obj = err_msg;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.obj=e;
					msg.what=MESSAGE_GETJSON_EXCEPTION;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj=e.getMessage();
					msg.what = MESSAGE_GETINVATE_EXCEPTION;

				}
				// Every path ends here, so the handler gets exactly one message per tap.
				handler.sendMessage(msg);

			}
		}).start();
	
	}
}
