/*
 * Shows a paged list of invitations the user has asked to attend, with pull-to-refresh, load-more,
 * a details screen on tap and a dialog to withdraw. Requests run on background threads and post
 * one Message to the handler: `what` names the request (0 for a first-page load, 1 for a further
 * page, MSG_CANCEL_INVITE for a withdrawal) and `arg1` names the outcome. The handler, on the UI
 * thread, updates inviteItems, the list that backs the adapter, and rolls pageIndex back when a
 * further page fails. A successful withdrawal reloads from page 1.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.bean.JoinInviteList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.PullToRefreshListViewSimple;
import com.lordebex.raltebex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JoinInviteActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshListViewSimple.OnLoadListener,PullToRefreshListViewSimple.OnRefreshListener{

	private PullToRefreshListViewSimple listView;
	private BaseListAdapter2<JoinInviteList.JoinInvite, PullToRefreshListViewSimple> adapter;
	private TextView titleText;
	private ImageView backImage;
	private JoinInviteList inviteList;
	/**
	 * Backing list shared with the adapter; it is changed only in the handler, followed by
	 * notifyDataSetChanged where rows change.
	 */
	List<JoinInviteList.JoinInvite> inviteItems = new ArrayList<JoinInviteList.JoinInvite>();
	/**
	 * Page last requested: 1 after a refresh, raised by onLoad and lowered again when that page
	 * fails.
	 */
	private int pageIndex = 1;
	
	/**
	 * Outcome codes carried in Message.arg1; they must stay distinct from each other and from
	 * ERR_CODE_NEED_LOGIN, which is also used as an arg1 value.
	 */
	private static final int ARG_DATA_LOADED = 4;
	private static final int ARG_ERROR_MESSAGE = 5;
	private static final int ARG_EXCEPTION = 2;
	/**
	 * Message.what for withdrawal results; it must differ from 0 and 1, which loadPage uses for
	 * first-page and further-page results.
	 */
	protected static final int MSG_CANCEL_INVITE = 6;
	protected static final int ARG_NO_MORE_DATA = 7;
	private static final int ERR_CODE_NEED_LOGIN=9001;
	private static final int ARG_CANCEL_SUCCESS=3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_invite);
		initViews();
		loadData();
	}

	public void initViews(){
		backImage=(ImageView)findViewById(R.id.titile_left_imageview);
		backImage.setOnClickListener(this);
		titleText=(TextView)findViewById(R.id.titile_text);
		listView=(PullToRefreshListViewSimple)findViewById(R.id.join_list);
		titleText.setText("来约会吧");
		adapter = new BaseListAdapter2<JoinInviteList.JoinInvite, PullToRefreshListViewSimple>(this, inviteItems, listView){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
						ViewHolder holder;
						
						if (convertView == null) {
							holder = new ViewHolder();
							convertView = View.inflate(JoinInviteActivity.this, R.layout.item_join_invite, null);
							holder.statusText = (TextView) convertView.findViewById(R.id.tv_isagree_invite);
							holder.addressText = (TextView) convertView.findViewById(R.id.tv_addressinfo_invite);
							holder.themeText = (TextView) convertView.findViewById(R.id.tv_theme_invite);
							holder.timeText = (TextView) convertView.findViewById(R.id.tv_time_invite);
							holder.personText = (TextView) convertView.findViewById(R.id.tv_person_invite);
							holder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete_invite);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}
						final JoinInviteList.JoinInvite info = items.get(position);
						// is_agree 0 or 2 shows "request to attend pending approval", 1 shows
						// "approved"; any other value leaves the text as it is.
						if  (info.is_agree==0 ||info.is_agree==2)
						{
							holder.statusText.setText("赴约申请待同意");
						}else if(info.is_agree==1){
							holder.statusText.setText("赴约申请已同意");
						}
						// Withdraw is offered only when the request is not approved and is_end is
						// 1; for example, is_agree 2 with is_end 1 shows it, and is_agree 1 hides
						// it.
						if  (info.is_agree!=1 && info.is_end==1)
						{
							holder.deleteText.setVisibility(View.VISIBLE);
						}else{
							holder.deleteText.setVisibility(View.GONE);
						}
						holder.deleteText.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								showCancelDialog(info.inviter_id);
							}
						});
						holder.addressText.setText(info.address);
						holder.themeText.setText(info.theme);
						// start_time must be non-null and contain a colon; everything from the
						// last colon on is dropped, so "18:30:00" shows as "18:30".
						holder.timeText.setText(info.start_time.substring(0,info.start_time.lastIndexOf(":")));
					
						String numStr = "已有" + "<font color='#4EC6A2'>"+info.person_number+"</font>"
								+ "人赴约";
						holder.personText.setText(Html.fromHtml(numStr));
						// The item click listener reads the invite back from this tag, so the tap
						// never depends on mapping list positions to indexes.
						holder.addressText.setTag(info);
					return convertView;
				}
		};
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored, so a tap there opens nothing.
				if (position == 0) {
					return;
				}
				JoinInviteList.JoinInvite info = null;
				// The tapped view may be the tagged TextView itself or the whole row, so both
				// cases are checked before reading the tag.
				if (view instanceof TextView) {
					info = (JoinInviteList.JoinInvite) view.getTag();
				} else {
					TextView tv = (TextView) view
							.findViewById(R.id.tv_addressinfo_invite);
					if (tv != null) {
						info = (JoinInviteList.JoinInvite) tv.getTag();
					}
				}
				if (info != null) {
					Intent i = new Intent(JoinInviteActivity.this,InviteDetailActivity.class);
					i.putExtra("invite_id", info.inviter_id);
					startActivity(i);
				}
			}
		});
	}
	
	/**
	 * state becomes Message.what, so it selects the handler branch (0 replace list, 1 append); the
	 * page size is fixed at 10.
	 */
	private void loadPage(final int state, final int page_index,final int inviteid) {
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					msg.what = state;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("page_index", page_index);
						params.put("page_size", 10);
						Result result = ApiHelper.request(JoinInviteActivity.this,params, ApiUrls.JOIN_INVITE_LIST_URL,JoinInviteList.class);
						if(result.getSuccess() ==1){
							inviteList = (JoinInviteList)result.getObject();
							// A successful response with no object is treated as the end of the
							// data, which disables further loading.
							if(inviteList !=null){
								msg.arg1 = ARG_DATA_LOADED;
								msg.obj = inviteList.list;
							}else{
								msg.arg1 = ARG_NO_MORE_DATA;
							}
						}else{
							
							if(result.getErr_code()==ERR_CODE_NEED_LOGIN)
							{
								msg.arg1 = ERR_CODE_NEED_LOGIN;
								msg.obj=result.getErr_msg();
							}else{
							msg.obj = result.getErr_msg();
							msg.arg1 = ARG_ERROR_MESSAGE;
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = ARG_EXCEPTION;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			// Offline, an empty message with arg1 0 still goes out so the refresh or load
			// indicator stops; for state 1 this also undoes the pageIndex increment, since 0 is
			// neither loaded nor no-more.
			handler.sendEmptyMessage(state);
		}
	}
	/**
	 * Asks the server to withdraw the given invite and posts the outcome under MSG_CANCEL_INVITE;
	 * offline it only shows a toast and posts nothing.
	 */
	private void cancelInvite(final int inviteid) {
		if (NetUtil.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					Message msg = Message.obtain();
					msg.what = MSG_CANCEL_INVITE;
					try {
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("invite_id", inviteid);
						Result result = ApiHelper.request(JoinInviteActivity.this,params, ApiUrls.CANCEL_JOIN_INVITE_URL,JoinInviteList.class);
						if(result.getSuccess() ==1){
							msg.arg1 = ARG_CANCEL_SUCCESS;
						}else{
							if(result.getErr_code()==ERR_CODE_NEED_LOGIN)
							{
								msg.arg1 = ERR_CODE_NEED_LOGIN;
								msg.obj=result.getErr_msg();
							}else{
							msg.obj = result.getErr_msg();
							msg.arg1 = ARG_ERROR_MESSAGE;
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.obj = e;
						msg.arg1 = ARG_EXCEPTION;
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// result of a refresh (first page)
			case 0:
				// Stop the refresh indicator first, whatever the outcome.
				listView.onRefreshFinished();
				if (msg.arg1 == ARG_DATA_LOADED) {
					@SuppressWarnings("unchecked")
					List<JoinInviteList.JoinInvite> result = (List<JoinInviteList.JoinInvite>) msg.obj;
					// An empty first page clears the items and hides the list entirely.
					if (result == null || result.isEmpty()) {
						inviteItems.clear();
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						// A refresh replaces the list rather than appending, so reloading page 1
						// never duplicates rows.
						inviteItems.clear();
						inviteItems.addAll(result);
						listView.setResultSize(result.size());
						adapter.notifyDataSetChanged();
					}
				}else if(msg.arg1==ERR_CODE_NEED_LOGIN){
					String str=(String)msg.obj;
					Toast.makeText(JoinInviteActivity.this, str, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_ERROR_MESSAGE) {
					String str = (String) msg.obj;
					Toast.makeText(JoinInviteActivity.this, str,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_EXCEPTION) {
					((AppException) msg.obj).makeToast(JoinInviteActivity.this);
				}else if(msg.arg1 == ARG_NO_MORE_DATA){
					listView.setLoadEnable(false);
				}
				break;
			// result of loading the next page
			case 1:
				listView.onLoadComplete();
				// Any failure rolls back the increment from onLoad, so the next load asks for the
				// same page again; for example, pageIndex 2 becomes 3 in onLoad, and an exception
				// returns it to 2.
				if (msg.arg1 != ARG_DATA_LOADED && msg.arg1 != ARG_NO_MORE_DATA) {
					pageIndex--;
				}
				if (msg.arg1 == ARG_DATA_LOADED) {
					@SuppressWarnings("unchecked")
					List<JoinInviteList.JoinInvite> result = (List<JoinInviteList.JoinInvite>) msg.obj;
					if (result == null || result.isEmpty()) {
						// An empty further page reports a result size of 0 to the list view and
						// appends nothing.
						listView.setResultSize(0);
						adapter.notifyDataSetChanged();
					} else {
						inviteItems.addAll(result);
						listView.setResultSize(result.size());
						adapter.notifyDataSetChanged();
					}
				}else if(msg.arg1==ERR_CODE_NEED_LOGIN){
					String str=(String)msg.obj;
					Toast.makeText(JoinInviteActivity.this, str, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_ERROR_MESSAGE) {
					String str = (String) msg.obj;
					Toast.makeText(JoinInviteActivity.this, str,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_EXCEPTION) {
					((AppException) msg.obj).makeToast(JoinInviteActivity.this);
				}else if(msg.arg1 == ARG_NO_MORE_DATA){
					listView.setLoadEnable(false);
				}
				break;
			case MSG_CANCEL_INVITE:
				if (msg.arg1 == ARG_CANCEL_SUCCESS) {
					// After a successful withdrawal the list is fetched again from page 1, so the
					// withdrawn row's new state shows.
					loadData();
				}else if(msg.arg1==ERR_CODE_NEED_LOGIN){
					String str=(String)msg.obj;
					Toast.makeText(JoinInviteActivity.this, str, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_ERROR_MESSAGE) {
					String str = (String) msg.obj;
					Toast.makeText(JoinInviteActivity.this, str,
							Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == ARG_EXCEPTION) {
					((AppException) msg.obj).makeToast(JoinInviteActivity.this);
				}else if(msg.arg1 == ARG_NO_MORE_DATA){
					listView.setLoadEnable(false);
				}
				break;
			}
		}
	};
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titile_left_imageview:
			this.finishActivity(this);
			break;
		case R.id.titile_left_text:
			finish();
			break;
		}
	}

	/**
	 * Starts over from the first page; used on creation and after a withdrawal.
	 */
	private void loadData() {
		pageIndex = 1;
		loadPage(0, pageIndex,0);
	}
	
	/**
	 * Caches the row's views in the row tag so recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		
		TextView statusText;
		TextView addressText;
		TextView themeText;
		TextView timeText;
		TextView personText;
		TextView deleteText;
	}

	@Override
	public void onLoad() {
		pageIndex++;
		loadPage(1, pageIndex,0);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		loadPage(0, pageIndex,0);
	
	}
	
	/**
	 * Builds a confirmation dialog ("Really give up this date?" / "Once you give up you can't
	 * attend again") whose confirm button sends the withdrawal for invite_id.
	 */
	public void showCancelDialog(final int invite_id) {
		final CustomDialog dialog = new CustomDialog(this,
				R.style.customDialogStyle);
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.view_cancelinvite_dialog, null);
		// Touching outside does not close it, so only the two buttons or the back key end the
		// dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		TextView dialog_title = (TextView) view
				.findViewById(R.id.dialog_title);
		TextView dialog_line1 = (TextView) view.findViewById(R.id.dialog_line1);
		TextView dialog_line2 = (TextView) view.findViewById(R.id.dialog_line2);
		Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
		Button button_cancel = (Button) view
				.findViewById(R.id.dialog_button_cancle);

		dialog_title.setText("真的要放弃这次约会么？");
		dialog_line1.setText("放弃之后不能再次赴约了哦");
		dialog_line2.setText("");
		button_ok.setText("继续");
		button_cancel.setText("算了");

		button_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The isShowing check plus the dismiss right after means only one tap of confirm
				// can start a withdrawal while the dialog is open.
				if (dialog.isShowing()) {
					cancelInvite(invite_id);
					dialog.dismiss();
				}
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key only dismisses the dialog; returning false leaves the event
				// unconsumed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});
		dialog.show();
	}
	@Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then finishActivity(this) from the base class.
        super.onBackPressed();
  this.finishActivity(this);
    }
}
