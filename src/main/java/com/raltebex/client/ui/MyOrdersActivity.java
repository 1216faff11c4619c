/*
 * Shows the user's orders in two tabs, in progress and completed, paged by MyOrdersPagerAdapter.
 * The adapter receives loadDialogHandler and drives the shared loading dialog by posting
 * LOADING_BEGIN and LOADING_OVER. A shop's numbers are offered in a bottom dialog; choosing one
 * opens the dialer and records the order, shop, number and start time. When the activity resumes,
 * those values are reported to the urge-order endpoint on a background thread. The latest instance
 * is kept in a static field, and its refresh methods forward to the adapter.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.MyOrdersPagerAdapter;
import com.raltebex.client.comm.ApiResult;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.view.JKDCommonDialog;
import com.raltebex.client.view.PagerSlidingTabStrip;
import com.lordebex.raltebex.R;

import java.util.TreeMap;

public class MyOrdersActivity extends BaseActivity implements OnClickListener{
	
	private ImageView titile_left_imageview;
	private TextView titile_text;
	private MyOrdersPagerAdapter vpadapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager vp_orders;
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static MyOrdersActivity activity;
	/**
	 * Static, so one dialog is shared across instances; each onCreate replaces it with one bound
	 * to the new activity.
	 */
	static LoadingDialog loadDialog;
	/**
	 * Reset to 0 whenever the user leaves through the title back button or the back key.
	 */
	private int onlinePayOrderId = 0;
	private String callPhoneNumber;
	private int calledshopid = 0;
	private int calledorder_id = 0;
	private long start_time = 0; 
	private boolean isCallPhone;
	private static final int LOADING_BEGIN = 101;
	private static final int LOADING_OVER = 102;
	/**
	 * Shows or hides loadDialog for the pager adapter, skipping both while the activity is
	 * finishing so no dialog appears over a closing window. Returning false leaves the message
	 * unconsumed.
	 */
	private Handler loadDialogHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_BEGIN: {
				if (loadDialog != null && MyOrdersActivity.this != null
						&& !MyOrdersActivity.this.isFinishing()) {
					loadDialog.show();
				}
			}
				break;
			case LOADING_OVER: {
				if (loadDialog != null && loadDialog.isShowing()
						&& MyOrdersActivity.this != null
						&& !MyOrdersActivity.this.isFinishing()) {
					loadDialog.dismiss();
				}
			}
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorders);
		activity = this;
		initView();
	}
	
	private void initView() {
		titile_left_imageview = (ImageView)findViewById(R.id.titile_left_imageview);
		titile_left_imageview.setOnClickListener(this);
		titile_text = (TextView)findViewById(R.id.titile_text);
		titile_text.setText("我的订单");
		
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setSumWeight(2);
		vp_orders = (ViewPager)findViewById(R.id.vp_orders);
		tabs.setActivity(this);
		tabs.setTitles(new String[]{"正在进行中","已完成"});
		tabs.setTextColorResource(R.color.text_black_color50);

		tabs.setUnderlineHeight(1);
		loadDialog = new LoadingDialog(this);
		vpadapter = new MyOrdersPagerAdapter(this,loadDialogHandler);
		vp_orders.setAdapter(vpadapter);
		
		// Converts 4 dp to pixels for the gap between pages; for example, a density of 2.0 gives 8
		// px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
		
		vp_orders.setPageMargin(pageMargin);
		tabs.setViewPager(vp_orders);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titile_left_imageview:
			setOnlinePayOrderId(0);
			finishActivity(this);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setOnlinePayOrderId(0);
		finishActivity(this);
	}

	public void RefreshWithCancel(int orderid){
		if(vpadapter!=null){
			vpadapter.RefreshWithCancel(orderid);
		}
	}
	
	public void RefreshWithPay(){
		if(vpadapter!=null){
			vpadapter.RefreshWithPay();
		}
	}
	
	public void RefreshWithComment(int orderid){
		if(vpadapter!=null){
			vpadapter.RefreshWithComment(orderid);
		}
	}
	
	private JKDCommonDialog phone_dialog;
	public void showPhoneDialog(final String mobile, final String mobile1,final int shopid,final int order_id) {
		// With no number at all, the ids are stored but no dialog appears, only a toast.
		// isCallPhone is not set on this path, so nothing is reported on resume.
		if(StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)) {
			calledshopid = shopid;
			calledorder_id = order_id;
			DialogHelper.showToast(MyOrdersActivity.this, "该店铺没有电话");
							
		} else {
		
			phone_dialog = new JKDCommonDialog(this, R.style.customDialogStyle);
			View view = LayoutInflater.from(this).inflate(
					R.layout.view_phone_dialog_bottom, null);
			phone_dialog.setContentView(view);
			phone_dialog.setCanceledOnTouchOutside(true);
			final Button mobileBt = (Button) view.findViewById(R.id.dialog_button1);
			final Button mobile1Bt = (Button) view.findViewById(R.id.dialog_button2);
			
			// Two numbers fill both buttons. With one number, it goes on the second button, and
			// the first button and its divider are hidden. Example: mobile empty and mobile1 "123"
			// gives a single button showing "123".
			if(!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)) {
				mobileBt.setText(mobile);
				mobile1Bt.setText(mobile1);
			} else if(!StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)){
				mobile1Bt.setText(mobile);
				mobileBt.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
			} else if(StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)){
				mobile1Bt.setText(mobile1);
				mobileBt.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
			}
			
			phone_dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			phone_dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
			// The dialog window fills the screen, so a touch on the layout outside the buttons
			// dismisses it. The listener reports the touch as handled only when it actually
			// dismissed the dialog.
			view.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					boolean flag=false;
					if (phone_dialog != null && phone_dialog.isShowing()) {
						phone_dialog.dismiss();
						flag = true;
					}
					return flag;
				}
			});
			mobileBt.setOnClickListener(new OnClickListener() {
						
				@Override
				public void onClick(View arg0) {
					phone_dialog.dismiss();
					calledorder_id = order_id;
					calledshopid = shopid;
					// These fields are read back in onResume after the dialer returns. ACTION_DIAL
					// only fills in the number; the user still places the call.
					isCallPhone = true;
					callPhoneNumber = mobileBt.getText().toString().trim();
					start_time = System.currentTimeMillis();
					Intent phone_intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + callPhoneNumber));
					startActivity(phone_intent);		
						
				}
			});
			
			mobile1Bt.setOnClickListener(new OnClickListener() {
					
				@Override
				public void onClick(View arg0) {	
					calledorder_id = order_id;
					calledshopid = shopid;
					phone_dialog.dismiss();
					isCallPhone = true;
					callPhoneNumber = mobile1Bt.getText().toString().trim();
					start_time = System.currentTimeMillis();
					Intent phone_intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + callPhoneNumber));
					startActivity(phone_intent);
				}
			});
			view.findViewById(R.id.dialog_button_cancle).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					phone_dialog.dismiss();				
				}
			});
			phone_dialog.show();
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before submitting, so each dial is reported at most once.
		if(isCallPhone) {
			isCallPhone = false;
			submitCallInfo();
		}
	}

	public int getOnlinePayOrderId() {
		return onlinePayOrderId;
	}

	public void setOnlinePayOrderId(int onlinePayOrderId) {
		this.onlinePayOrderId = onlinePayOrderId;
	}

	private void  submitCallInfo() {
		// Without a network the report is skipped silently and the ids stay set. With a network,
		// both ids must be non-zero, or a failure toast is shown instead.
		if(NetUtil.isNetworkConnected(this)) {
			if(calledorder_id != 0 && calledshopid != 0 ){
		    new Thread(){
			@Override
			public void run() {			
					try {
						// TreeMap keeps the parameters ordered by key name.
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("order_id", calledorder_id);
						params.put("shop_id", calledshopid);
						params.put("shop_mobile", callPhoneNumber);
						// Time from opening the dialer until this report is built, computed by
						// StringUtils from the two millisecond timestamps.
						params.put("continuous_time", StringUtils.getTimeStampDifference(start_time, System.currentTimeMillis()));
						ApiResult.getResult(MyOrdersActivity.this, params, "http://shop.api3.shop.example/jkd1/order/urge_order.htm", null);
						// Cleared only after the request returns. If ApiResult throws, the ids and
						// number remain until the next dial overwrites them.
						calledshopid = 0;
						calledorder_id = 0;
						callPhoneNumber = "";
					} catch (AppException e) {
						e.printStackTrace();
					}	
			}
		}.start();
			} else {
				Toast.makeText(this, "数据异常，催单失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
