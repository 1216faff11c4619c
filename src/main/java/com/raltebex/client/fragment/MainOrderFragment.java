/*
 * Shows the user's orders in two tabs, in progress and finished, through a ViewPager filled by
 * MyOrdersPagerAdapter1. The adapter gets dialogHandler so it can send SHOW_DIALOG or
 * DISMISS_DIALOG to toggle the shared loading dialog. Other code reaches the fragment through the
 * static instance to remove, reload or mark orders, and each call is passed on to the adapter once
 * the view exists. showPhoneDialog lets the user dial a shop. A dial stores the order and shop
 * ids, the number and the start time, and sets hasDialed. The next onResume, when the user comes
 * back from the dialer, reports an urge-order request on a background thread and then clears those
 * values.
 */
package com.raltebex.client.fragment;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.baidu.mobstat.StatService;
import com.raltebex.client.adapter.MyOrdersPagerAdapter1;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.PagerSlidingTabStrip;
import com.lordebex.raltebex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

public class MainOrderFragment extends GlobalFragment implements View.OnClickListener{

	/**
	 * Set in onCreate, so it points at the most recently created fragment; other classes use it to
	 * reach the public order methods.
	 */
	public static MainOrderFragment instance;
	private AppContext appContext;

	/** fragment 容器界面 **/
	private View rootView;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private MyOrdersPagerAdapter1 pagerAdapter;
	private TextView titleText;

	/**
	 * Static but recreated in every initView for the current activity; the handler checks it for
	 * null and checks the activity before showing or dismissing it.
	 */
	static LoadingDialog loadingDialog;// 显示加载数据loading
	private static final int SHOW_DIALOG=101;
	private static final int DISMISS_DIALOG=102;
	private CustomDialog phoneDialog;
	private boolean hasDialed;//用来记录有没有拨打电话
	private String shopMobile;//电话号码
	public static int currentPosition = -1;
	
	/**
	 * Zero means no shop has been recorded; submitUrgeOrder refuses to report while either this or
	 * orderId is 0.
	 */
	private int shopId = 0;	//记录shop的店铺
	private int orderId = 0;	//记录order id
	private long dialStartTime = 0;
	private ActivityDisplayInfo displayInfo;
	/**
	 * Runs on the thread that created the fragment and handles the two codes the adapter sends; it
	 * skips all work when the activity is gone or finishing, because a dialog cannot be shown on
	 * it then.
	 */
	private Handler dialogHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DIALOG: //show Dialog
				if (loadingDialog != null && getActivity()!=null && !getActivity().isFinishing()) {
					loadingDialog.show();
				}
				break;
			case DISMISS_DIALOG: // dismiss Dialog 
				if (loadingDialog != null && loadingDialog.isShowing() && getActivity()!=null && !getActivity().isFinishing()) {
					loadingDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.appContext = (AppContext) this.getActivity().getApplicationContext();

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_myorders, null, false);
		initView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// hasDialed is set only by a dial button, so this branch runs once per dial; it is cleared
		// before reporting so a later resume does not send the request again.
		if(hasDialed){
			hasDialed = false;
			submitUrgeOrder();
		}
		AppTrack.countViewWithTitle("OrderPage", "订单页", "ozsru=" +appContext.getLoginId());
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "MainOrder");
		MobclickAgent.onPageEnd("MainOrder");//统计页面
	}

	private void initView() {
		/** 标题栏 **/
		titleText = (TextView) rootView.findViewById(R.id.titile_text);
		titleText.setText("我的订单");

		/** PagerSlidingTabStrip **/
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		tabStrip.setSumWeight(2);

		/** ViewPager **/
		viewPager = (ViewPager) rootView.findViewById(R.id.vp_orders);

		tabStrip.setActivity(getActivity());
		tabStrip.setTitles(new String[] { "正在进行中", "已完成" });
		tabStrip.setTextColorResource(R.color.text_black_color50);
		tabStrip.setUnderlineHeight(1);
		// 初始化Loading对话框
		loadingDialog = new LoadingDialog(getActivity());

		pagerAdapter = new MyOrdersPagerAdapter1(this, dialogHandler);
		viewPager.setAdapter(pagerAdapter);

		// 设置ViewPager Margin
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		tabStrip.setViewPager(viewPager);
	}

	/**
	 * This method and the two below do nothing before onCreateView has built the adapter.
	 */
	public void removeNotFinishedOrder(int orderid) {
		if (pagerAdapter != null) {
			pagerAdapter.removeNotFinishedOrder(orderid);
		}
	}

	public void reloadOrders() {
		if (pagerAdapter != null) {
			pagerAdapter.reloadOrders();
		}
	}

	public void markFinishedOrderStatus(int orderid) {
		if (pagerAdapter != null) {
			pagerAdapter.markFinishedOrderStatus(orderid);
		}
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * 显示拨打店铺电话的对话框，两个号码都为空时只提示
	 */
	@SuppressLint("InflateParams")
	public void showPhoneDialog(String mobile, String mobile1, int shopid,int order_id) {
		// With no number at all, the ids are stored but hasDialed stays false, so no urge request
		// follows.
		if(StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)){
			this.shopId = shopid;
			this.orderId = order_id;
			DialogHelper.showToast(getActivity(), "该店铺没有电话");
		}else{
			if(displayInfo==null){
				displayInfo = new ActivityDisplayInfo(getActivity());
			}
			phoneDialog = new CustomDialog(getActivity(), R.style.customDialogStyle);
			// 填充对话框的布局
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_phone_dialog_bottom, null);
			//点击dialog以外的区域关闭Dialog
			phoneDialog.setCanceledOnTouchOutside(true);
			final Button mobileBt = (Button) view.findViewById(R.id.dialog_button1);
			final Button mobile1Bt = (Button) view.findViewById(R.id.dialog_button2);
			
			// With one number, it always goes on the second button, and the first button and its
			// divider line are hidden, so the layout looks the same whichever argument held it.
			if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)) {
				mobileBt.setText(mobile);
				mobile1Bt.setText(mobile1);
			}else if(!StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)){
				mobile1Bt.setText(mobile);
				mobileBt.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
			}else if(StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)){
				mobile1Bt.setText(mobile1);
				mobileBt.setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
			}
			phoneDialog.setContentView(view);
			phoneDialog.show();
			// 对话框宽度设为屏幕宽度
			phoneDialog.getWindow().setLayout(displayInfo.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
	        // 设置dialog弹出动画
	        phoneDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
	        
			// A touch on the dialog's root view outside the buttons closes the dialog, the same as
			// a touch outside the dialog.
			view.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (phoneDialog != null && phoneDialog.isShowing()) {
						phoneDialog.dismiss();
						return true;
					}
					return false;
				}
			});
			// 记录拨打的号码和拨号开始时间
			mobileBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					phoneDialog.dismiss();
					orderId = order_id;
					shopId = shopid;
					hasDialed = true;
					shopMobile = mobileBt.getText().toString().trim();
					// The start time is taken at the tap, so the reported duration runs from the
					// tap until the request thread starts after the user comes back.
					dialStartTime = System.currentTimeMillis();
					Intent phone_intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + shopMobile));
					startActivity(phone_intent);
				}
			});
			// 记录拨打的号码和拨号开始时间
			mobile1Bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					orderId = order_id;
					shopId = shopid;
					phoneDialog.dismiss();
					hasDialed = true;
					shopMobile = mobile1Bt.getText().toString().trim();
					dialStartTime = System.currentTimeMillis();
					Intent phone_intent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + shopMobile));
					startActivity(phone_intent);
				}
			});

			final View canclebt = view.findViewById(R.id.dialog_button_cancle);
			canclebt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					phoneDialog.dismiss();
				}
			});
		}
	}
	/*
	 * 上报催单：订单ID、店铺ID、店铺电话、拨号时长
	 */
	private void submitUrgeOrder(){
		if (NetUtil.isNetworkAvailable(getActivity())) {
			// Without both ids there is nothing to report; the stored values stay as they are
			// until the next dial replaces them.
			if(this.orderId == 0 || this.shopId == 0){
				Toast.makeText(getActivity(), "数据异常，催单失败", Toast.LENGTH_SHORT).show();
			}else{
				// The request runs off the UI thread; the ids and number are cleared only after
				// ApiHelper.request returns without an AppException.
				new Thread() {
					@Override
					public void run() {
						try {
							TreeMap<String, Object> params = new TreeMap<String, Object>();
							params.put("order_id", orderId);
							params.put("shop_id", shopId);
							params.put("shop_mobile", shopMobile);
							params.put("continuous_time", StringUtils.getDuration(dialStartTime,System.currentTimeMillis()));
							ApiHelper.request(getActivity(),params, ApiUrls.urgeOrderUrl,null);
							shopId = 0;
							orderId = 0;
							shopMobile = "";
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}
}
