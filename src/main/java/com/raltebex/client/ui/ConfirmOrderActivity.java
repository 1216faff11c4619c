/*
 * Drives the order confirmation screen: it takes a shopping cart from the launching Intent,
 * requests a priced quote from the server, lets the user change address, payment method, coupon,
 * remark and invoice, and then creates the order. Server calls run on plain worker threads that
 * post a Message to main-thread Handlers: loadHandler for quotes, submitHandler for order
 * creation, and actionHandler, verifyHandler and bindHandler for dialog outcomes. The cart, the
 * last quote in orderData and the user's choices are shared state. buildPutBean turns that state
 * into quote requests, submission writes it back into orderData, and most changes trigger a
 * requote through loadOrder(false).
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.a.a.AppTrack;
import com.raltebex.client.bean.BuyProduct;
import com.raltebex.client.bean.ConfirmOrderGetBean;
import com.raltebex.client.bean.ConfirmOrderGetBean.ActivityListItem;
import com.raltebex.client.bean.ConfirmOrderOrderInfoBean;
import com.raltebex.client.bean.ConfirmOrderPutBean;
import com.raltebex.client.bean.CouponList;
import com.raltebex.client.bean.HistoryAddressInfo;
import com.raltebex.client.bean.LocationInfo;
import com.raltebex.client.bean.OrderGenResultBean;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.ShoppingCart;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.DialogHelper.DialogResult;
import com.raltebex.client.comm.FloatingViewManager;
import com.raltebex.client.comm.LoadingDialog;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.prefs.OrderConfirmPrefs;
import com.raltebex.client.state.BusyStateManager;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.KeyboardListenRelativeLayout;
import com.lordebex.raltebex.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements OnClickListener {
	/**
	 * 相关数据
	 */
	private ShoppingCart cart; //购物车物品
	/**
	 * Holds the last quote from the server and stays null until the first load succeeds;
	 * submission overwrites its fields in place with the user's current choices before sending it.
	 */
	private ConfirmOrderGetBean orderData; //获取到的数据
	private float discountPrice = 0; //折扣价
	private String productIds; //商品id
	

	/**
	 * 布局节点
	 */
	private KeyboardListenRelativeLayout keyboardLayout; //监听键盘的根布局
	private RelativeLayout addressFirstLayout; //第一个地址布局
	private RelativeLayout addressSecondLayout; //第二个地址布局
	private RelativeLayout remarkLayout; //备注布局	
	private RelativeLayout invoiceTitleLayout; //发票抬头布局
	private RelativeLayout couponLayout; //优惠券布局
	private RelativeLayout invoiceLayout; //发票布局
	private RelativeLayout onlinePayLayout; //在线支付布局
	private RelativeLayout cardPayLayout; // 刷卡支付布局
	private RelativeLayout cashPayLayout; //货到付款
	private RelativeLayout loadDataLayout; //加载中布局
	private RelativeLayout contentLayout; //加载完成布局
	private RelativeLayout bottomLayout; //底部布局
	private RelativeLayout couponTextLayout; //优惠券下面灰色区域
	
	private ImageView titleLeftImage; //标题栏返回按钮
	private TextView addressHintText; //地址提示
	private TextView addressText; //配送地址
	private TextView phoneText; //手机号码
	private TextView consigneeText; //收货人
	private TextView remarkText; //备注
	private EditText invoiceTitleEdit; //发票抬头输入
	private CheckBox needInvoiceCheck; //是否需要发票 默认否
	private TextView submitButton; //提交订单
	private TextView couponNameText; //优惠券名称
	private TextView totalCountText; //共几件商品
	private TextView label1Text; //活动标签1
	private TextView label2Text; //活动标签2
	private TextView titleText; //标题栏文字
	private TextView rightTitleText; //右上角按钮	
	private ListView productListView; //商品列表
	private ListView activityListView; //活动列表
	private TextView totalPriceText; //总金额	
	private TextView deliveryFeeText; //配送费
	private TextView activityRuleText; //活动规则
	private TextView couponDiscountText; //优惠券金额
	private TextView couponTipText; //优惠券数
	private TextView couponDetailNameText; //优惠券详情名称
	private RadioGroup onlinePayGroup; //在线支付选择组
	private RadioGroup cashPayGroup; //货到付款选择组
	private RadioGroup cardPayGroup; //刷卡支付选择组
	private RadioButton onlinePayButton; //在线支付选项按钮
	private RadioButton cashPayButton; //货到付款选项按钮
	private RadioButton cardPayButton; //刷卡支付选项按钮
	
	private PopupWindow rulesPopup; //规则popup
	private View rulesView; //规则popup布局
	private LoadingDialog loadingDialog; //加载对话框
	private WebView rulesWebView; //规则网页
	private ProgressBar rulesProgress; //网页加载进度条
	/**
	 * Set once the rules page finishes loading, so later taps on the rules link reopen the popup
	 * without loading the page again.
	 */
	private boolean rulesPageLoaded = false; //规则网页是否完成加载
	
	private IWXAPI wxApi; //微信api
	private ProductAdapter productAdapter; //商品适配器
	private ActivityAdapter activityAdapter; //活动适配器
	/**
	 * Stays null until the first call to showAddressGuide, which uses a non-null value as a
	 * once-per-instance guard.
	 */
	private OrderConfirmPrefs addressGuideStore; //引导页显示次数存储
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy dismisses the guide
	 * through it.
	 */
	private static FloatingViewManager guideHelper = null;
	
	/**
	 * 消息标识
	 */
	private static final int MSG_ORDER_LOADED = 0; //加载订单成功
	private static final int MSG_SHOW_TOAST = 1; //加载订单失败并显示吐司
	private static final int MSG_SHOW_ERROR = 2; //加载订单失败显示错误信息
	private static final int MSG_RETRY = 3;
	private static final int MSG_CANCEL = 4;
	private static final int MSG_REFRESH = 5;
	/**
	 * CODE_ONE and CODE_ZERO serve as 1/0 flags in several roles: the first-load marker in
	 * loadHandler messages, the is_vfcode value stored in orderData and the is_check_km value sent
	 * on submit.
	 */
	private static final int CODE_ONE = 1; //返码1
	private static final int CODE_ZERO = 0; //返码0
	/**
	 * Has the same value as Activity.RESULT_OK. Only the coupon screen's result is checked against
	 * it; remark and address results are accepted with result code 0.
	 */
	private static final int RESULT_OK = -1; //返回结果正常标识
	private static final int MSG_VERIFY_FAIL = 14; //图片验证失败
	private static final int REQUEST_LOGIN = 9001; //跳转去登录
		
	/**
	 * 保存的临时数据
	 */
	public String addressId; //用户地址id
	public String savedConsignee = ""; //暂存收货人
	public String addressDetail = ""; //暂存地址
	public String savedPhone = ""; //暂存手机号码
	public String street = ""; //暂存地址
	/**
	 * onResume compares this with the simple names of the add-address and address-picker
	 * activities to decide what to refresh, and then clears it.
	 */
	public String returnTag = "";	 //返回界面标志
	public boolean resumeSubmit = false; //返回后继续提交订单
	public boolean addressUpdatePending = false; //更新地址
	public boolean isAddressPickable = true; //地址选择可选
	public String latitude = ""; //纬度
	public String longitude = ""; //经度
	private boolean returnFromLogin = false; //从登录界面返回
	private int payMethod = 0; //用户选择的支付方式 0未选择 1在线支付 2货到付款 3刷卡支付
	private boolean needInvoice = false; //是否需要发票
	private CouponList.Coupon selectedCoupon = null; //用户选择的优惠券
	
	/**
	 * 验证信息
	 */
	private static final int MSG_VERIFY_OK = 10; //验证成功
	private static final int MSG_VERIFY_ERROR = 11; //验证出错	
	/**
	 * Forces the image-code dialog on the next submit. onResume's resumeSubmit path sets it for
	 * users without a bound phone, and a successful verification clears it.
	 */
	private boolean needVerifyCode = false; //提交订单时是否需要图片验证
	/**
	 * Set after a successful image-code check, so later submits, including the continue path in
	 * actionHandler, send is_vfcode 1 without asking again.
	 */
	private boolean verifyPassed = false; //手机验证通过
	
	/**
	 * Handler(Callback) binds to the looper of the thread that creates it, here the main thread,
	 * so loadOrder's worker can hand its result over for view updates. Whatever the outcome, the
	 * loading dialog is closed and the full-screen placeholder gives way to the content.
	 */
	private Handler loadHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			if (contentLayout.getVisibility() == View.GONE && loadDataLayout.getVisibility() == View.VISIBLE) {
				contentLayout.setVisibility(View.VISIBLE);
				loadDataLayout.setVisibility(View.GONE);
			}
			switch (msg.what) {
			// arg1 is CODE_ONE only for the quote requested from initData. A new ActivityAdapter
			// is built from each quote before renderOrder runs, because updateLabels inside
			// renderOrder reads activityAdapter.
			case MSG_ORDER_LOADED:
				orderData = (ConfirmOrderGetBean) msg.obj;
				activityAdapter = new ActivityAdapter(orderData.activityList);
				activityListView.setAdapter(activityAdapter);
				renderOrder(msg.arg1 == CODE_ONE); //arg.arg1为CODE_ONE标识正常渲染
				showAddressGuide();
				break;
			case MSG_SHOW_TOAST:
				// The '未登录' shortcut in the title bar is shown only to logged-out users, even when
				// the quote fails.
				if (appContext.isLoggedIn()) {
					rightTitleText.setVisibility(View.GONE);
				} else {
					rightTitleText.setVisibility(View.VISIBLE);
				}
				contentLayout.setVisibility(View.VISIBLE);
				loadDataLayout.setVisibility(View.GONE);
				Toast.makeText(ConfirmOrderActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_SHOW_ERROR:
				if (appContext.isLoggedIn()) {
					rightTitleText.setVisibility(View.GONE);
				} else {
					rightTitleText.setVisibility(View.VISIBLE);
				}
				contentLayout.setVisibility(View.VISIBLE);
				loadDataLayout.setVisibility(View.GONE);
				((AppException)msg.obj).makeToast(ConfirmOrderActivity.this);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Receives the outcomes of dialogs that submitHandler and this handler open through
	 * DialogHelper. The case labels mirror the server error codes and the value 2 that are passed
	 * there along with this handler.
	 */
	private Handler actionHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Code 2 comes from the '去修改' choices. It reopens the address picker with request code
			// 5, so onActivityResult can apply the new address and requote.
			case 2:
				if (msg.obj != null && msg.obj instanceof DialogResult && ConfirmOrderActivity.this != null && !ConfirmOrderActivity.this.isFinishing()) {
					((DialogResult)msg.obj).dialog.dismiss();
				}
				//地址有误，跳转去编辑地址
				Intent intent = new Intent(ConfirmOrderActivity.this, UserGetGoodAddressInfoActivity.class);
				intent.putExtra("address_id", String.valueOf(addressId));
				if (!TextUtils.isEmpty(addressText.getText())) {
					intent.putExtra("address_text", addressText.getText().toString().trim());
				} else {
					intent.putExtra("address_text", "");
				}				
				startActivityForResult(intent, 5);
				DialogHelper.getScreenWidth(ConfirmOrderActivity.this);
				break;
			// Resubmits with confirm_risk CODE_ZERO, unlike submitOrder, which always sends
			// CODE_ONE. Users with a bound phone send is_vfcode 0 and users who passed the image
			// check send 1; for anyone else nothing is resubmitted.
			case 3:
				if (msg.obj != null && msg.obj instanceof DialogResult && ConfirmOrderActivity.this != null && !ConfirmOrderActivity.this.isFinishing()) {
					((DialogResult)msg.obj).dialog.dismiss();
				}
				//弹窗内容为 继续  则重新请求下单借口
				if (appContext.hasBoundPhone()) {
					submitOrderChecked(CODE_ZERO, CODE_ZERO);
				} else if (verifyPassed) {
					submitOrderChecked(CODE_ONE, CODE_ZERO);
				}
				break;
			// These codes leave the checkout. 9913 and 9932 also send message 0 to the main
			// handler and open MainActivity, the next group notifies BusyStateManager observers
			// before finishing, and the reload groups request a fresh quote instead of leaving.
			case 9913:
			case 9932:
				finishActivity(ConfirmOrderActivity.this);
				if (appContext.getMainHandler() != null) {
					appContext.getMainHandler().sendEmptyMessage(0);
				}
				startActivityAnimated(MainActivity.class);
				break;
			case 9914:
			case 9915:
			case 9931:
			case 9933:
			case 9934:
				BusyStateManager.getInstance().notifyObservers();
				finishActivity(ConfirmOrderActivity.this);
				break;
			case 9930:
			case 9935:
				loadOrder(false);
				break;
			// 9936 asks the user to verify by phone again before ordering, prefilled with the
			// displayed receiver number.
			case 9936:
				DialogHelper.showBindPhoneDialogWithPhone(ConfirmOrderActivity.this, null, "验证一下  马上下单", 2, true, bindHandler, verifyHandler, phoneText.getText().toString().trim());
				break;
			case 9937:
			case 9938:
			case 9939:
				loadOrder(false);
				break;
			default:
				break;
			}
			return false;
		}		
	});
	
	/**
	 * Runs on the main thread after the worker in submitOrderChecked finishes. On every outcome
	 * the submit button is made clickable and unselected again here, undoing the lock taken before
	 * the request.
	 */
	private Handler submitHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (loadingDialog != null && loadingDialog.isShowing() && !ConfirmOrderActivity.this.isFinishing()) {
				loadingDialog.dismiss();
			}
			submitButton.setClickable(true);
			submitButton.setSelected(false);
			switch (msg.what) {
			// MSG_ORDER_LOADED is reused here to mean the order was created; msg.obj then holds
			// the OrderGenResultBean.
			case MSG_ORDER_LOADED:
				OrderGenResultBean result = (OrderGenResultBean) msg.obj;
				/* 生成订单后 上报APP Track 信息到平台 */
				reportOrderStats(result);
				//点击提交 生成订单成功 跳转到订单详情界面
				Bundle bundle = new Bundle();
				bundle.putString("order_id", String.valueOf(result.order_id));
				bundle.putString("fromactivity", "ConfirmOrderActivity");
				// Order details get pay_type 1 only when online payment was chosen; cash and card
				// both map to 0.
				bundle.putInt("pay_type", payMethod == 1 ? 1 : 0);
				startActivityWithBundle(ConfirmOrderActivity.this, OrderDetailsActivity.class, bundle);				
				// After opening the details screen, this activity is dropped from AppManager's
				// stack; if the top of that stack is then MyGoodListActivity, AppManager finishes
				// back to it.
				AppManager.getInstance().removeActivity(ConfirmOrderActivity.this);
				if (AppManager.getInstance().getTopActivity() != null && AppManager.getInstance().getTopActivity().getClass().equals(MyGoodListActivity.class)) {
					AppManager.getInstance().finishToActivity(MyGoodListActivity.class);
				}
				break;
			case MSG_SHOW_TOAST://若生成订单失败 提示错误信息
				// arg1 carries the server error code. REQUEST_LOGIN (9001) clears the login state
				// and opens login, and returnFromLogin makes onResume requote afterwards. The
				// listed codes get a dialog routed back to actionHandler with the same code, 9940
				// and 9941 offer the edit-address path as code 2, and any other code is a plain
				// toast.
				switch (msg.arg1) {
				case REQUEST_LOGIN:
					returnFromLogin = true;
					appContext.clearLoginState();
					startActivityAnimated(UserLoginActivity.class);
					break;
				case 9913:
				case 9914:
				case 9915:
				case 9930:
				case 9931:
				case 9932:
				case 9933:
				case 9934:
				case 9935:
				case 9936:
				case 9937:
				case 9938:
				case 9939:
					DialogHelper.showVerifyResultDialog(ConfirmOrderActivity.this, (String) msg.obj, "知道了", actionHandler, msg.arg1);
					break;
				case 9940:
					DialogHelper.showConfirmDialog(ConfirmOrderActivity.this, (String)msg.obj, "确认下单", "去修改", actionHandler, "", 2);
					break;
				case 9941:
					DialogHelper.showVerifyResultDialog(ConfirmOrderActivity.this, (String) msg.obj, "去修改", actionHandler, 2);
					break;
				default:
					Toast.makeText(ConfirmOrderActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}				
				break;
			case MSG_SHOW_ERROR: //生成订单失败
				((AppException)msg.obj).makeToast(ConfirmOrderActivity.this);
				break;
			}
			return false;
		}
	});
	
	/**
	 * Handles the image-code flow. 9001 replaces the current dialog with an image-code dialog. A
	 * pass clears needVerifyCode, sets verifyPassed and submits with is_vfcode 1. A wrong code
	 * shows the error and opens a fresh dialog, and MSG_VERIFY_FAIL only shows the exception. The
	 * two fields keep the last dialog between messages.
	 */
	private Handler verifyHandler = new Handler(new Handler.Callback() {
		DialogResult dialogResult;
		CustomDialog dialog;
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 9001:
				if (msg.obj != null && msg.obj instanceof DialogResult) {
					dialogResult = (DialogResult)msg.obj;
					if (dialogResult.dialog != null && dialogResult.dialog.isShowing()) {
						dialogResult.dialog.dismiss();
					}
					//需要验证码，弹出验证码弹窗
					DialogHelper.showImageCodeDialog(ConfirmOrderActivity.this, verifyHandler);  
				}
				break;
			case MSG_VERIFY_OK:
				if (msg.obj != null && msg.obj instanceof CustomDialog) {
					dialog = (CustomDialog)msg.obj;
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					needVerifyCode = false;
					verifyPassed = true;
					// 验证成功 下单
					Toast.makeText(ConfirmOrderActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
					submitOrder(CODE_ONE);
				}
				break;
			case MSG_VERIFY_ERROR:
				// 验证码验证失败
				if (msg.obj != null && msg.obj instanceof DialogResult) {
					dialogResult = (DialogResult)msg.obj;
					Toast.makeText(ConfirmOrderActivity.this, dialogResult.errorMessage, Toast.LENGTH_SHORT).show();
					if (dialogResult.dialog != null && dialogResult.dialog.isShowing()) {
						dialogResult.dialog.dismiss();
					}
					DialogHelper.showImageCodeDialog(ConfirmOrderActivity.this, verifyHandler);
				}
				break;
			// Unlike the other cases, msg.obj is cast here without a type check, so this case
			// expects a DialogResult with a non-null exception.
			case MSG_VERIFY_FAIL:
				// 验证码验证挂了
				dialogResult = (DialogResult)msg.obj;
				dialog = dialogResult.dialog;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialogResult.exception.makeToast(ConfirmOrderActivity.this);
				break;
			}
			return false;
		}
	});
	/**
	 * Handles the bind-phone dialog. -1 shows the error and falls back to an image-code dialog,
	 * and 0 only shows whatever error text or exception came back. 1 stores the returned User,
	 * hides the login shortcut and submits with is_vfcode 0.
	 */
	private Handler bindHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) { 
			case -1:
				if (msg.obj != null && msg.obj instanceof DialogResult) {
					((DialogResult)msg.obj).exception.makeToast(ConfirmOrderActivity.this);
				}
				DialogHelper.showImageCodeDialog(ConfirmOrderActivity.this,verifyHandler);
				break;
			case 0:
				if (msg.obj != null && msg.obj instanceof DialogResult) {
					if (!TextUtils.isEmpty(((DialogResult)msg.obj).errorMessage)) {
						Toast.makeText(ConfirmOrderActivity.this, ((DialogResult)msg.obj).errorMessage, Toast.LENGTH_SHORT).show();
					}
					if (((DialogResult)msg.obj).exception != null) {
						((DialogResult)msg.obj).exception.makeToast(ConfirmOrderActivity.this);
					}
				}
				break;
			case 1:
				if (msg.obj != null && msg.obj instanceof User) {
					User user = (User)msg.obj;
					appContext.setUser(user);
				}
				rightTitleText.setVisibility(View.GONE);
				Toast.makeText(ConfirmOrderActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				submitOrder(CODE_ZERO);
				break;
			}
			return false;
		}
	});
	/**
	 * Shows JavaScript alerts from the rules page as native dialogs and drives the page's progress
	 * bar.
	 */
	private final WebChromeClient rulesChromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView that the alert was handled. The dialog cannot be
			// cancelled, so its button is the only way the JsResult gets confirmed. While the
			// activity is finishing, false is returned and the WebView handles the alert itself.
			boolean b = false;
			if (!ConfirmOrderActivity.this.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrderActivity.this).setTitle(R.string.hint).setMessage(message).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() { // 确认按钮
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				if (null != builder) {
					builder.setCancelable(false);
					builder.create();
					builder.show();
				}
				b = true;
			}
			return b;
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The bar is shown for progress 1 to 99 and hidden at 100. A report of 0 leaves it as
			// it is, and RulesWebViewClient also toggles it on page start and finish.
			if (progress != 0 && progress != 100) {
				rulesProgress.setVisibility(View.VISIBLE);
			} else if (progress == 100) {
				rulesProgress.setVisibility(View.GONE);
			}
		}
		
	};
	/**
	 * initViews must run before initData, because initData starts a quote whose placeholder,
	 * dialog and result handling all use the views found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//初始化布局相关UI
		initViews();
		//初始化数据		
		initData();
	}

	/**
	 * The cart comes from a Serializable 'orderinfo' extra or, failing that, from an
	 * 'orderinfoJson' extra parsed with fastjson. The WeChat API object is created and registered
	 * before the first quote, because buildPutBean asks it for the supported API level.
	 * loadOrder(true) then shows the full-screen placeholder.
	 */
	private void initData() {
		Bundle params = getIntent().getExtras();
		//接收参数
		if (params != null && params.getSerializable("orderinfo") != null) {
			cart = (ShoppingCart) params.getSerializable("orderinfo");
		} else if (params != null && !TextUtils.isEmpty(params.getString("orderinfoJson"))) {
			cart = JSONObject.parseObject(params.getString("orderinfoJson"), ShoppingCart.class);
		}
		//微信api相关，用于检测手机是否支持微信支付
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		//获取订单数据
		loadOrder(true);
	}
	
	/**
	 * 初始化布局相关UI效果
	 */
	private void initViews() {
		// The radio buttons and the invoice checkbox below are made non-clickable, so taps land on
		// their parent layouts, whose onClick updates payMethod or needInvoice together with the
		// checked state.
		keyboardLayout = (KeyboardListenRelativeLayout)findViewById(R.id.kr_wholescreen);
		addressFirstLayout = (RelativeLayout)findViewById(R.id.rl_addressinfo_first);
		addressSecondLayout = (RelativeLayout)findViewById(R.id.rl_addressinfo_second);
		remarkLayout = (RelativeLayout)findViewById(R.id.rl_beizhu);		
		invoiceTitleLayout = (RelativeLayout)findViewById(R.id.rl_taitou);
		couponLayout = (RelativeLayout)findViewById(R.id.rl_youhuiquan);
		invoiceLayout = (RelativeLayout)findViewById(R.id.rl_fapiao);
		onlinePayLayout = (RelativeLayout)findViewById(R.id.rl_onlinepay);
		cardPayLayout = (RelativeLayout)findViewById(R.id.rl_cardpay);
		cashPayLayout = (RelativeLayout)findViewById(R.id.rl_cashpay);
		loadDataLayout = (RelativeLayout)findViewById(R.id.load_data_layout);
		contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
		bottomLayout = (RelativeLayout)findViewById(R.id.rl_bottom);		
		couponTextLayout = (RelativeLayout)findViewById(R.id.rl_youhuiquan_text);
		titleLeftImage = (ImageView)findViewById(R.id.titile_left_imageview);
		addressHintText = (TextView)findViewById(R.id.title1);
		addressText = (TextView)findViewById(R.id.tv_address_second);
		phoneText = (TextView)findViewById(R.id.tv_phonenumber_second);
		consigneeText = (TextView)findViewById(R.id.tv_username_second);
		remarkText = (TextView)findViewById(R.id.tv_beizhu);
		deliveryFeeText = (TextView)findViewById(R.id.tv_peisongfei);
		totalCountText = (TextView)findViewById(R.id.tv_totalcount);
		submitButton = (TextView)findViewById(R.id.tv_submitbutton);
		totalPriceText = (TextView)findViewById(R.id.tv_totalprice);
		couponNameText = (TextView)findViewById(R.id.tv_youhuiquanname);
		label1Text = (TextView)findViewById(R.id.tv_labelctivity1);
		label2Text = (TextView)findViewById(R.id.tv_labelctivity2);
		activityRuleText = (TextView)findViewById(R.id.tv_activityrule);
		couponTipText = (TextView)findViewById(R.id.tv_youhuiquan_tip);
		couponDetailNameText = (TextView)findViewById(R.id.tv_youhuiquanname_text);
		rightTitleText = (TextView)findViewById(R.id.titile_right_text);
		rightTitleText.setText("未登录");
		rightTitleText.setVisibility(View.GONE);
		titleText = (TextView)findViewById(R.id.titile_text);
		titleText.setText("确认订单");
		couponDiscountText = (TextView)findViewById(R.id.tv_coupondiscountprice_text);		
		onlinePayGroup = (RadioGroup)findViewById(R.id.rg_onlinepay);
		cashPayGroup = (RadioGroup)findViewById(R.id.rg_cashpay);
		cardPayGroup = (RadioGroup)findViewById(R.id.rg_cardpay);
		onlinePayButton = (RadioButton)findViewById(R.id.rb_onlinepay);
		cashPayButton = (RadioButton)findViewById(R.id.rb_cashpay);
		cardPayButton = (RadioButton)findViewById(R.id.rb_cardpay);
		onlinePayButton.setClickable(false);
		cashPayButton.setClickable(false);
		cardPayButton.setClickable(false);
		productListView = (ListView)findViewById(R.id.lv_pros);
		activityListView = (ListView)findViewById(R.id.lv_activities);
		needInvoiceCheck = (CheckBox)findViewById(R.id.cb_needfapiao);
		needInvoiceCheck.setClickable(false);
		invoiceTitleEdit = (EditText)findViewById(R.id.et_taitou);
		invoiceTitleEdit.setFilters(new InputFilter[]{ StringUtils.createInvoiceFilter() });
		// State -3 hides the bottom bar that holds the submit button and -2 shows it again; other
		// states are ignored.
		keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.KeyboardStateListener() {
			
			@Override
			public void onKeyboardStateChanged(int state) {
				switch (state) {
				case -3:
					bottomLayout.setVisibility(View.GONE);
					break;
				case -2:
					bottomLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		addressFirstLayout.setOnClickListener(this);
		addressSecondLayout.setOnClickListener(this);
		remarkLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		activityRuleText.setOnClickListener(this);		
		onlinePayLayout.setOnClickListener(this);
		cashPayLayout.setOnClickListener(this);
		cardPayLayout.setOnClickListener(this);		
		invoiceLayout.setOnClickListener(this);
		rightTitleText.setOnClickListener(this);
		titleLeftImage.setOnClickListener(this);
		productAdapter = new ProductAdapter();
		productListView.setAdapter(productAdapter);
		// One loading dialog is shared by quotes, submissions and the coupon flow, and touches
		// outside it do not close it.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		initRulesPopup();
	}
	
	/**
	 * Builds the activity-rules popup once; onClick later shows it and loads the page. The popup
	 * is focusable and matches the parent size. A background drawable is set, which older Android
	 * versions need before outside touches can dismiss a PopupWindow. The WebView skips caches, so
	 * each load comes from the network, and it runs JavaScript with DOM storage.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initRulesPopup() {
		//活动规则
		rulesView =LayoutInflater.from(this).inflate(R.layout.pop_activitis_rules, null);
		rulesPopup = new PopupWindow(rulesView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);		
		rulesView.findViewById(R.id.rl_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != ConfirmOrderActivity.this && !ConfirmOrderActivity.this.isFinishing() &&
						null != rulesPopup && rulesPopup.isShowing())
					rulesPopup.dismiss();
			}
		});
		rulesPopup.setBackgroundDrawable(new BitmapDrawable());
		rulesPopup.setOutsideTouchable(true);
		rulesWebView = (WebView) rulesView.findViewById(R.id.wv_rules);
		rulesProgress = (ProgressBar) rulesView.findViewById(R.id.pb_rules);
		WebSettings webSettings = rulesWebView.getSettings();
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true); 
		rulesWebView.setWebViewClient(new RulesWebViewClient());
		rulesWebView.setWebChromeClient(rulesChromeClient);
        rulesWebView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves long presses to the WebView's default handling.
				return false;
			}
		});
	}
	
	/**
	 * Refreshes the whole screen from orderData after each successful quote: login shortcut,
	 * address, payment methods, invoice row, coupon, product list, activity rows and labels,
	 * delivery fee, total and item count.
	 */
	private void renderOrder(boolean isfirst) {
		if (appContext.isLoggedIn()) {
			rightTitleText.setVisibility(View.GONE);
		} else {
			rightTitleText.setVisibility(View.VISIBLE);
		}
		updateAddress(true); //更新用户地址
		updatePayMethods(); //更新支付方式
		//是否 需要显示发票或者是否能够开具发票
		if (1 == orderData.shoppingCartShop.is_invoice) {
			invoiceLayout.setVisibility(View.VISIBLE);
		} else if (0 == orderData.shoppingCartShop.is_invoice) {
			invoiceLayout.setVisibility(View.GONE);			
			invoiceTitleLayout.setVisibility(View.GONE);	
			invoiceTitleEdit.setText("");
		}
		updateCoupon(); //更新优惠券信息
		//listview adapter
		productAdapter.notifyDataSetChanged();
		LayoutParams lp = productListView.getLayoutParams();
		// Each product row is given 50dp, so three products make the list 150dp tall.
		lp.height = DialogHelper.dipToPx(this, 50*productAdapter.getCount());
		//control labels visibility
		updateLabels(); //更新标签
		//是否需要运费
		if (orderData.lgs_price.toString().equals("0") || orderData.lgs_price.toString().equals("0.0") 
				|| orderData.lgs_price.toString().equals("0.00")) {
			deliveryFeeText.setTextColor(getResources().getColor(R.color.text_red_color_fe5050));
			deliveryFeeText.setText("现在下单，免运费哟~");
		} else {
			deliveryFeeText.setTextColor(getResources().getColor(R.color.text_black_color50));
			deliveryFeeText.setText(getResources().getString(R.string.moneySymbol)+orderData.lgs_price);
		}
		//金额相关
		totalPriceText.setText(getResources().getString(R.string.moneySymbol)+orderData.total_price);
		totalCountText.setText(getTotalCount()+"件商品");
		contentLayout.setVisibility(View.VISIBLE);
		loadDataLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Sums buy_no over the quoted products, so lines with quantities 2 and 3 give '5件商品'.
	 */
	private int getTotalCount() {
		int totalCount = 0;
		for (BuyProduct productitem : orderData.buyProductList) {
			totalCount += productitem.buy_no;
		}
		return totalCount;
	}
	
	/**
	 * The online and card rows follow the shop flags; the cash row is not toggled here. The
	 * server's pay_methods picks the default: 1, 2 or 3 checks that button, clears the other two
	 * groups and sets payMethod, and any other value, such as 0, leaves the previous choice in
	 * place.
	 */
	private void updatePayMethods() {
		if (orderData.shoppingCartShop.is_online_pay == 1) {
			onlinePayLayout.setVisibility(View.VISIBLE);
		} else {
			onlinePayLayout.setVisibility(View.GONE);
		}
		if (orderData.shoppingCartShop.is_card_pay == 1) {
			cardPayLayout.setVisibility(View.VISIBLE);
		} else {
			cardPayLayout.setVisibility(View.GONE);
		}
		//默认支付方式，由后台告知
		switch (orderData.pay_methods) {
		case 1:
			onlinePayButton.setChecked(true);
			cardPayGroup.clearCheck();
			cashPayGroup.clearCheck();
			payMethod = 1;
			break;
		case 2:
			cashPayButton.setChecked(true);
			cardPayGroup.clearCheck();
			onlinePayGroup.clearCheck();
			payMethod = 2;
			break;
		case 3:
			cardPayButton.setChecked(true);
			onlinePayGroup.clearCheck();
			cashPayGroup.clearCheck();
			payMethod = 3;
			break;
		}
	}
	
	/**
	 * With isFromNet true, it takes the address from the quote, then from the app's located
	 * address, or falls back to the add/select prompt; with false it only resets to the prompt.
	 * The prompt text matters, because onClick compares it to choose between the picker and the
	 * add-address screen.
	 */
	private void updateAddress(boolean isFromNet) {
		if (isFromNet) {
			// A server address is used only when present and its longitude is not the string '0'.
			// It is displayed if it has a real id (empty and '0' do not count) and a non-blank
			// address, or simply a non-blank mobile number.
			if (orderData.shoppingAddress != null && !"0".equals(orderData.shoppingAddress.longitude)) {
				if ((!TextUtils.isEmpty(orderData.shoppingAddress.id) && !"0".equals(orderData.shoppingAddress.id) && !TextUtils.isEmpty(orderData.shoppingAddress.address.trim())) ||
						!TextUtils.isEmpty(orderData.shoppingAddress.mobile.trim())) {
					addressFirstLayout.setVisibility(View.GONE);
					addressSecondLayout.setVisibility(View.VISIBLE);
					addressText.setText(orderData.shoppingAddress.address.trim()+" "+(TextUtils.isEmpty(orderData.shoppingAddress.street) ? "" : orderData.shoppingAddress.street.toString().trim()));
					phoneText.setText(orderData.shoppingAddress.mobile.trim());
					consigneeText.setText(orderData.shoppingAddress.consignee.trim());
					if (!StringUtils.isEmpty(orderData.shoppingAddress.address)) {
						addressDetail = orderData.shoppingAddress.address.trim();
					}
					if (!StringUtils.isEmpty(orderData.shoppingAddress.street)) {
						street = orderData.shoppingAddress.street.trim();
					}
					// addressId is updated only in this displayed case; the prompt branch below
					// keeps whatever id was stored before.
					addressId = orderData.shoppingAddress.id;
				} else {
					addressFirstLayout.setVisibility(View.VISIBLE);
					addressSecondLayout.setVisibility(View.GONE);
					if (orderData.is_have_address.byteValue() == 1) {
						addressHintText.setText("请选择收货地址");
					} else if (orderData.is_have_address.byteValue() == 0){
						addressHintText.setText("新增地址");
					}
					addressDetail = "";
					street = "";
				}
				// Coordinates are copied from the server address in both branches above, even when
				// only the prompt is shown.
				longitude = orderData.shoppingAddress.longitude;
				latitude = orderData.shoppingAddress.latitude;
			} else {
				// Without a usable server address, a ready location fills the address from the
				// app's LocationInfo and requests a new quote, so the server prices the order for
				// that address.
				if (appContext.locationReady) {
					final LocationInfo locationInfo = appContext.getLocationInfo();
					addressFirstLayout.setVisibility(View.GONE);
					addressSecondLayout.setVisibility(View.VISIBLE);
					addressText.setText(locationInfo.getStreet() +" " + locationInfo.getStreet1());
					phoneText.setText(locationInfo.getPhone());
					consigneeText.setText(locationInfo.getUserName());
					longitude = locationInfo.getCustom_longitude();
					latitude = locationInfo.getCustom_latitude();
					addressId = locationInfo.getAddressId();
					loadOrder(false);
				} else {
					addressFirstLayout.setVisibility(View.VISIBLE);
					addressSecondLayout.setVisibility(View.GONE);
					if (orderData.is_have_address.byteValue() == 1) {
						addressHintText.setText("请选择收货地址");
					} else if (orderData.is_have_address.byteValue() == 0){
						addressHintText.setText("新增地址");
					}
					longitude = "";
					latitude = "";
					addressDetail = "";
					street = "";
				}
			}
		} else {
			// isAddressPickable chooses the prompt text only for this reset and is set back to
			// true afterwards, so a false value lasts for a single call.
			addressFirstLayout.setVisibility(View.VISIBLE);
			addressSecondLayout.setVisibility(View.GONE);
			if (isAddressPickable) {
				addressHintText.setText("请选择收货地址");
			} else {
				addressHintText.setText("新增地址");
			}
			longitude = "";
			latitude = "";
			addressDetail = "";
			street = "";
			isAddressPickable = true;
		}
	}
	
	/**
	 *更新优惠券相关UI
	 */
	private void updateCoupon() {
		// is_show_coupon 0 hides both coupon rows and 1 shows the row; other non-zero values fill
		// the texts but leave the row's visibility unchanged. For a logged-in user with a coupon
		// chosen by the server, that coupon is copied into selectedCoupon, so the next quote and
		// submission send its id; otherwise selectedCoupon is cleared. Coupon type 3 hides the
		// grey discount row.
		if (orderData.is_show_coupon == 0) {
			couponLayout.setVisibility(View.GONE);
			couponTextLayout.setVisibility(View.GONE);
		} else {
			if (orderData.is_show_coupon == 1) {
				couponLayout.setVisibility(View.VISIBLE);
			}
			if (appContext.isLoggedIn()) {
				if (orderData.coupon != null) {
					couponNameText.setText(orderData.coupon.coupon_name);
					couponTipText.setText(orderData.coupon_num+"张可用");
					couponDiscountText.setText("-"+getResources().getString(R.string.moneySymbol)+orderData.coupon.coupon_price);
					couponDetailNameText.setText(orderData.coupon.coupon_name);
					if (orderData.coupon.coupon_type == 3) {
						couponTextLayout.setVisibility(View.GONE);
					} else {
						couponTextLayout.setVisibility(View.VISIBLE);
					}
					selectedCoupon = new CouponList.Coupon();
					selectedCoupon.coupon_name = orderData.coupon.coupon_name;
					selectedCoupon.coupon_price = orderData.coupon.coupon_price;
					selectedCoupon.coupon_type = orderData.coupon.coupon_type;
					selectedCoupon.id = orderData.coupon.id;
					selectedCoupon.info = orderData.coupon.info;
					selectedCoupon.is_online_pay = orderData.coupon.is_online_pay;
					selectedCoupon.sn = orderData.coupon.sn;
					selectedCoupon.min_price = orderData.coupon.min_price;
				} else {
					couponNameText.setText("使用优惠券");
					couponTipText.setText(orderData.coupon_num+"张可用");
					couponTextLayout.setVisibility(View.GONE);
					selectedCoupon = null;
				}
			} else {
				couponNameText.setText("使用优惠券");
				couponTipText.setText("登录后可查看");
				couponTextLayout.setVisibility(View.GONE);
				selectedCoupon = null;
			}
			// coupon_tips is shown as a toast on every render in which it is non-empty.
			if (!TextUtils.isEmpty(orderData.coupon_tips)) {
				Toast.makeText(this, orderData.coupon_tips, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The activity list is filtered again from the new quote and sized at 50dp per remaining row.
	 * Only the first two labelList entries are used, and the second appears only when the first is
	 * non-empty; for ['满减', ''] only label 1 shows.
	 */
	private void updateLabels() {
		activityAdapter.updateActivities(orderData.activityList);
		activityAdapter.notifyDataSetChanged();
		LayoutParams lp = activityListView.getLayoutParams();
		lp.height = DialogHelper.dipToPx(this, 50*activityAdapter.getCount());
		if (orderData.labelList == null || orderData.labelList.size() <= 0) {
			label1Text.setVisibility(View.GONE);
			label2Text.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(orderData.labelList.get(0))) {
			label1Text.setText(orderData.labelList.get(0));
			label1Text.setVisibility(View.VISIBLE);
			if (orderData.labelList.size() > 1 && !TextUtils.isEmpty(orderData.labelList.get(1))) {
				label2Text.setText(orderData.labelList.get(1));
				label2Text.setVisibility(View.VISIBLE);
			} else {
				label2Text.setVisibility(View.GONE);
			}
		} else {
			label1Text.setVisibility(View.GONE);
			label2Text.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Requests a quote for the current cart and choices, and posts the result to loadHandler. The
	 * first load swaps the content for the full-screen placeholder, and later loads show the
	 * loading dialog instead. With no network it only shows a toast and leaves views and state
	 * unchanged.
	 */
	private void loadOrder(final boolean isfirst) {
		if (NetUtil.isNetworkAvailable(this)) {
			if(isfirst){
				contentLayout.setVisibility(View.GONE);
				loadDataLayout.setVisibility(View.VISIBLE);
			} else {
				loadingDialog.show();
			}
			new Thread() {
				public void run() {
					super.run();
					Message msg = Message.obtain();
					Result result;					
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					try {
						// buildPutBean runs on this worker thread and reads the activity's current
						// fields, including the coupon and payment choices set on the main thread.
						params.put("orderinfo", JSON.toJSONString(buildPutBean(), true));
						result = ApiHelper.requestTyped(2, ConfirmOrderActivity.this, params, null, ApiUrls.ORDER_CONFIRM_URL, ConfirmOrderGetBean.class);
						// A success flag other than 1 and a null body both count as failure and
						// show the server's err_msg. An AppException is passed on whole so that it
						// can make its own toast.
						if (result.getSuccess() == 1) {
							ConfirmOrderGetBean confirmOrderBean = (ConfirmOrderGetBean) result.getObject();
							if (confirmOrderBean != null) { //数据正常
								msg.what = MSG_ORDER_LOADED;
								msg.arg1 = isfirst ? CODE_ONE : CODE_ZERO;
								msg.obj = confirmOrderBean;
							} else { //弹出errmsg
								msg.what = MSG_SHOW_TOAST;
								msg.obj = result.getErr_msg(); 
							}
						} else { //弹出errmsg
							msg.what = MSG_SHOW_TOAST;
							msg.obj = result.getErr_msg(); 
						}						
					} catch (AppException e) { //网络错误
						e.printStackTrace();
						msg.what = MSG_SHOW_ERROR;
						msg.obj = e;
					} 
					loadHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the quote request from the cart and current choices. An empty or non-numeric
	 * addressId becomes 0, so '57' sends 57 and '57a' sends 0. Activity ids come from the last
	 * quote's full activityList, including types the adapter hides; before any quote exists, the
	 * list is empty and coupon_num is 0.
	 */
	private ConfirmOrderPutBean buildPutBean() {
		ConfirmOrderPutBean putOrderinfo = new ConfirmOrderPutBean();
		//设置地址id
		if (StringUtils.isEmpty(addressId)) {
			putOrderinfo.shopping_address_id = 0;
		} else {
			try {
				putOrderinfo.shopping_address_id = Integer.parseInt(addressId);
			} catch (NumberFormatException e) {
				putOrderinfo.shopping_address_id = 0;
			}
		}
		
		putOrderinfo.pay_methods = payMethod;
		putOrderinfo.shop_id = cart.shoppingCartShop.shop_id;
		putOrderinfo.buyProductList = cart.buyProductList;
		//参与的活动id
		putOrderinfo.activityIdList = new ArrayList<Integer>();
		if (orderData != null) {
			for (ActivityListItem item : orderData.activityList) {
				putOrderinfo.activityIdList.add(item.activity_id);
			}
		}
		if (orderData != null) {
			putOrderinfo.coupon_num = orderData.coupon_num;
		} else {
			putOrderinfo.coupon_num = 0;
		}
		if (selectedCoupon != null) {
			putOrderinfo.coupon_detail_id = selectedCoupon.id;
		} else {
			putOrderinfo.coupon_detail_id = 0;
		}
		
		// is_have_weixin is 1 when the installed WeChat reports a supported API level at or above
		// this threshold, and 0 otherwise.
		putOrderinfo.is_have_weixin =(byte) (wxApi.getWXAppSupportAPI() >= 0x22000001 ? 1 : 0);
		return putOrderinfo;
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(int is_vfcode) {
		// Normal submissions always send confirm_risk CODE_ONE; only actionHandler's continue path
		// calls submitOrderChecked with CODE_ZERO.
		submitOrderChecked(is_vfcode, CODE_ONE);
	}
	/**
	 * Copies the on-screen address, payment method, coupon, remark and invoice title into
	 * orderData, then sends it as 'orderinfo' together with is_check_km. The button stays
	 * unclickable and selected until submitHandler answers, which keeps repeated taps from sending
	 * the order twice.
	 */
	private void submitOrderChecked(final int is_vfcode, final int confirm_risk) {
		if (NetUtil.isNetworkAvailable(this)) {
			loadingDialog.show();
			submitButton.setClickable(false);
			submitButton.setSelected(true);
			new Thread() {
				public void run() {
					super.run();
					Message msg = Message.obtain();
					Result result= null;
					
					if (orderData != null) {
						try {
							// A quote without an address gets a new AddressInfo so that the fields
							// below can be filled.
							if (orderData.shoppingAddress == null) {
								orderData.shoppingAddress = new HistoryAddressInfo().new AddressInfo();
							}
							orderData.shoppingAddress.address = addressDetail;
							orderData.shoppingAddress.street = street;
							orderData.shoppingAddress.consignee = consigneeText.getText().toString().trim();
							orderData.shoppingAddress.mobile = phoneText.getText().toString().trim();
							orderData.shoppingAddress.longitude = longitude;
							orderData.shoppingAddress.latitude = latitude;
							orderData.shoppingAddress.id = addressId;
							orderData.pay_methods = payMethod;
							// selectedCoupon is copied field by field into a new coupon object,
							// and a null selection sends no coupon at all.
							if (selectedCoupon == null) {
								orderData.coupon = null;
							} else {
								orderData.coupon = new ConfirmOrderGetBean().new Coupon();
								orderData.coupon.coupon_name = selectedCoupon.coupon_name;
								orderData.coupon.coupon_price = selectedCoupon.coupon_price;
								orderData.coupon.coupon_type = selectedCoupon.coupon_type;
								orderData.coupon.id = selectedCoupon.id;
								orderData.coupon.info = selectedCoupon.info;
								orderData.coupon.sn = selectedCoupon.sn;
								orderData.coupon.min_price = selectedCoupon.min_price;
							}
							if (!TextUtils.isEmpty(remarkText.getText())) {
								orderData.order_remark = remarkText.getText().toString().trim();
							} else {
								orderData.order_remark = "";
							}
							// The placeholder text shown in the remark row is never sent as a
							// remark.
							if ("给店家捎句话".equals(orderData.order_remark)) {
								orderData.order_remark = "";
							}
							// An invoice title is sent only when the shop allows invoices and the
							// user ticked the box; otherwise an empty title is sent.
							if (orderData.shoppingCartShop.is_invoice == 1 && needInvoice) {
								orderData.invoice_top = invoiceTitleEdit.getText().toString().trim();
							} else {
								orderData.invoice_top = "";
							}
							orderData.is_vfcode = is_vfcode;
							TreeMap<String, Object> params = new TreeMap<String, Object>();
							params.put("orderinfo", JSON.toJSONString(orderData, true));
							params.put("is_check_km", confirm_risk);
							// On success, submitHandler casts the body to OrderGenResultBean; on
							// failure, it is read below as ConfirmOrderOrderInfoBean.
							result = ApiHelper.requestWithErrorBody(ConfirmOrderActivity.this, params, ApiUrls.ORDER_GEN_URL, OrderGenResultBean.class, ConfirmOrderOrderInfoBean.class);
							if (result.getSuccess() == 1) {
								msg.what = MSG_ORDER_LOADED;
								msg.obj = result.getObject();
							} else {
								msg.what = MSG_SHOW_TOAST;
								msg.arg1 = result.getErr_code();
								msg.obj = result.getErr_msg();
								// A failed response may carry an orderinfo, which replaces cart,
								// so the next quote sends the server's product list.
								if (result.getObject() != null && ((ConfirmOrderOrderInfoBean)result.getObject()).orderinfo != null) {
									cart = ((ConfirmOrderOrderInfoBean)result.getObject()).orderinfo;
								}
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = MSG_SHOW_ERROR;
							msg.obj = e;
						}
						submitHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Payment rows requote only when the choice really changes, so tapping the selected row again
	 * does nothing. The address, remark and coupon screens are started for results with request
	 * codes 5, 3 and 4, which onActivityResult handles; the add-address screen is started without
	 * one and is handled in onResume.
	 */
	@Override
	public void onClick(View v) {
		Bundle paramBundle = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_submitbutton:
			startSubmit();
			break;
		case R.id.rl_addressinfo_first:
			// The prompt text set by updateAddress decides the target: the picker for '请选择收货地址'
			// and the add-address screen for '新增地址'.
			if ("请选择收货地址".equals(addressHintText.getText().toString())) {
				intent = new Intent(ConfirmOrderActivity.this, UserGetGoodAddressInfoActivity.class);
				intent.putExtra("address_id", "0");
				intent.putExtra("address_text", "");
				startActivityForResult(intent, 5);
				DialogHelper.getScreenWidth(ConfirmOrderActivity.this);
			} else if ("新增地址".equals(addressHintText.getText().toString())) {
				paramBundle = new Bundle();
				paramBundle.putString("fromModel", "AddAddr");
				startActivityWithBundle(ConfirmOrderActivity.this,
						AddAddressInfoActivity.class, paramBundle);
			}
			break;
		case R.id.rl_addressinfo_second:
			intent = new Intent(ConfirmOrderActivity.this, UserGetGoodAddressInfoActivity.class);
			intent.putExtra("address_id",String.valueOf(addressId));
			if (!TextUtils.isEmpty(addressText.getText())) {
				intent.putExtra("address_text", addressText.getText().toString().trim());
			} else {
				intent.putExtra("address_text", "");
			}
			startActivityForResult(intent, 5);
			DialogHelper.getScreenWidth(ConfirmOrderActivity.this);
			break;
		case R.id.rl_onlinepay:
			if (payMethod != 1 || !onlinePayButton.isChecked()) {
				payMethod = 1;
				onlinePayButton.setChecked(true);
				cashPayGroup.clearCheck();
				cardPayGroup.clearCheck();
				loadOrder(false);
			}
			break;
		case R.id.rl_cashpay:
			if (payMethod != 2 || !cashPayButton.isChecked()) {
				payMethod = 2;
				cashPayButton.setChecked(true);
				onlinePayGroup.clearCheck();
				cardPayGroup.clearCheck();
				loadOrder(false);
			}
			break;
		case R.id.rl_cardpay:
			if (payMethod != 3 || !cardPayButton.isChecked()) {
				payMethod = 3;	
				cardPayButton.setChecked(true);
				onlinePayGroup.clearCheck();
				cashPayGroup.clearCheck();
				loadOrder(false);
			}
			break;
		case R.id.rl_youhuiquan:			
			loadingDialog.show();
			// Logged-out users are sent to log in, and returnFromLogin makes onResume requote; the
			// dialog shown just above is closed again.
			if (!appContext.isLoggedIn()) {
				startActivityAnimated(UserLoginActivity.class);
				returnFromLogin = true;
				if (loadingDialog != null && loadingDialog.isShowing() && 
						ConfirmOrderActivity.this != null && !ConfirmOrderActivity.this.isFinishing()) {
					loadingDialog.dismiss();
				}
			} else {
				final Intent couponIntent= new Intent(this, UserCouponActivity.class);
				final Bundle couponParams = new Bundle();
				if (orderData != null && orderData.shoppingCartShop != null) {
					// The coupon screen needs the current quote request. buildPutBean therefore
					// runs on a worker thread, and this one-off handler, bound to the main thread,
					// adds the request as 'orderinfo' and starts the coupon screen with request
					// code 4.
					final Handler gotoCouponHandler = new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							if (loadingDialog != null && loadingDialog.isShowing() && ConfirmOrderActivity.this != null && !ConfirmOrderActivity.this.isFinishing()) {
								loadingDialog.dismiss();
							}
							ConfirmOrderPutBean putBean = (ConfirmOrderPutBean)msg.obj;
							couponParams.putString("orderinfo", JSON.toJSONString(putBean, true));
							couponIntent.putExtras(couponParams);
							startActivityForResult(couponIntent, 4);
							DialogHelper.getScreenWidth(ConfirmOrderActivity.this);
							return false;
						}
					});
					couponParams.putString("mine_order", "order");
					couponParams.putInt("payway", payMethod);
					couponParams.putString("shop_id", String.valueOf(orderData.shoppingCartShop.shop_id));
					couponParams.putString("productIds", productIds);
					couponParams.putFloat("discountallprice", discountPrice);
					couponParams.putInt("couponId", selectedCoupon == null ? 0 : selectedCoupon.id);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = Message.obtain();
							ConfirmOrderPutBean putBean = buildPutBean();
							msg.what = 0;
							msg.obj = putBean;
							gotoCouponHandler.sendMessage(msg);
						}
					}).start();

				} else {
					loadingDialog.dismiss();
				}
			}
			break;
		case R.id.rl_beizhu:
			// The placeholder is sent to the remark screen as an empty string, so it is not edited
			// as real text.
			Bundle data = new Bundle();
			if (!TextUtils.isEmpty(remarkText.getText()) && !"给店家捎句话".equals(remarkText.getText().toString().trim())) {
				data.putString("remark", remarkText.getText().toString().trim());
			} else {
				data.putString("remark", "");
			}
			intent = new Intent(this, AddRemarkActivity.class);
			intent.putExtras(data);
			startActivityForResult(intent, 3);
			DialogHelper.getScreenWidth(this);
			break;
		case R.id.rl_fapiao:
			// Toggles the checkbox and needInvoice together; the title row follows them only when
			// the shop allows invoices.
			if (needInvoiceCheck.isChecked()) {
				needInvoiceCheck.setChecked(false);
				needInvoice = false;
			} else {
				needInvoiceCheck.setChecked(true);
				needInvoice = true;
			}
			if (orderData != null && orderData.shoppingCartShop != null && orderData.shoppingCartShop.is_invoice == 1) {
				if (needInvoiceCheck.isChecked()) {
					invoiceTitleLayout.setVisibility(View.VISIBLE);
				} else {
					invoiceTitleLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.tv_activityrule:
			ActivityDisplayInfo info = new ActivityDisplayInfo(this);
			RelativeLayout rl_content = (RelativeLayout) rulesView.findViewById(R.id.rl_content);
			LayoutParams para = rl_content.getLayoutParams();
			// The popup content is sized from the screen width with integer division. On a 1080px
			// screen, the height is 1080*66/81 = 880px and the width is 1080*63/81 = 840px.
			para.height = info.getScreenWidth() * 66 / 81;
			para.width = info.getScreenWidth() * 63 / 81;
			rulesPopup.showAtLocation(keyboardLayout, Gravity.CENTER, 0, 0);
			// The page is loaded on the first open, and again only if no earlier load has
			// finished.
			if (!rulesPageLoaded) {
				loadRulesPage(ApiUrls.ACTIVITY_RULES_URL);
			}
			break;
		case R.id.titile_left_imageview:
			this.finishActivity(this);
			break;
		case R.id.titile_right_text:
			// The title-bar '未登录' text opens login, and returnFromLogin makes onResume requote if
			// the login succeeded.
			startActivityAnimated(UserLoginActivity.class);
			returnFromLogin = true;
			break;
		}
	}
	
	/**
	 * After validateInput passes, logged-in users go through the image-code dialog if
	 * needVerifyCode is set. Otherwise they submit directly with is_vfcode 0 if their phone is
	 * bound, submit with 1 if they passed verification, or get the bind-phone dialog in mode 2.
	 * Logged-out users get the same dialog in mode 1, prefilled with the receiver's number.
	 */
	private void startSubmit() {
		if (validateInput()) {
			if (appContext.isLoggedIn()) {
				if (needVerifyCode) {
					DialogHelper.showImageCodeDialog(this,verifyHandler);
				} else if (appContext.hasBoundPhone()) { 
					submitOrder(CODE_ZERO);
				} else if (verifyPassed) {
					submitOrder(CODE_ONE);
				} else {
					DialogHelper.showBindPhoneDialogWithPhone(this ,null, "验证一下  马上下单", 2, true,bindHandler,verifyHandler, phoneText.getText().toString().trim());
				}
			} else {
				DialogHelper.showBindPhoneDialogWithPhone(this ,null, "验证一下  马上下单", 1, true,bindHandler,verifyHandler, phoneText.getText().toString().trim());
			}
		}			
	}

	/**
	 * Checks in order and toasts only the first problem: missing quote, missing or failed address
	 * or coordinates, empty phone, a phone length other than 11 characters (so '1380013800'
	 * fails), no payment method, and a ticked invoice without a title. It returns true only when
	 * all checks pass.
	 */
	private boolean validateInput() {
		boolean result = false;
		if(orderData==null){
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(addressText.getText().toString().trim())||TextUtils.isEmpty(longitude)||TextUtils.isEmpty(latitude)||"定位失败，请重新定位".equals(addressText.getText().toString().trim())){
			Toast.makeText(this, "地址不能为空哦", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(phoneText.getText().toString().trim())){
			Toast.makeText(this, "收货人手机号不能为空哦", Toast.LENGTH_SHORT).show();
		}else if(!(phoneText.getText().toString().trim().length()==11)){
			Toast.makeText(this, "手机号格式不正确哦", Toast.LENGTH_SHORT).show();
		}else{
			// The coordinate fallback uses the app's cached location first and the current
			// location otherwise.
			if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
				if (appContext.cachedLocation != null) {
					longitude = appContext.cachedLocation.getCustom_longitude();
					latitude = appContext.cachedLocation.getCustom_latitude();
				} else {
					longitude = String.valueOf(appContext.getCurrentLocation().getLongitude());
					latitude = String.valueOf(appContext.getCurrentLocation().getLatitude());
					if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
						Toast.makeText(this, "定位失败，请重新定位", Toast.LENGTH_SHORT).show();
						return result;
					}
				}
			}					
			if (payMethod == 0) {
				Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
			} else {
				if (needInvoice && TextUtils.isEmpty(invoiceTitleEdit.getText().toString().trim())) {
					Toast.makeText(this, "请输入发票抬头", Toast.LENGTH_SHORT).show();
				} else {
					result = true;
				}
				
			}
		}
		return result;
		
	}

	/**
	 * Remark and address results are accepted with result code 0, while the coupon result must be
	 * -1. An empty remark restores the placeholder text, which submission later strips.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			//备注返回的内容
			if (resultCode == 0 && data != null) {
				if (!TextUtils.isEmpty(data.getStringExtra("remark_info"))) {
					remarkText.setText(data.getStringExtra("remark_info").trim());
				} else {
					remarkText.setText("给店家捎句话");
				}
			}
			break;
		case 4:
			if (resultCode == RESULT_OK && data != null) {
				boolean isUseCoupon = data.getBooleanExtra("is_usecoupon", false);
				// The coupon screen's choice, or its absence, replaces selectedCoupon before the
				// requote, so the server prices the order with it.
				if (isUseCoupon) {
					selectedCoupon = (CouponList.Coupon) data.getSerializableExtra("coupon");
				} else {
					selectedCoupon = null;
				}
				loadOrder(false);
			}
			break;
		case 5:
			//修改的收货地址返回的内容
			if (resultCode == 0 && data != null) {
				addressFirstLayout.setVisibility(View.GONE);
				addressSecondLayout.setVisibility(View.VISIBLE);	
				// An empty street in the result keeps the previously stored street. The address id
				// is stored as text, and a missing extra becomes 'null', which buildPutBean sends
				// as 0.
				addressDetail = data.getStringExtra("address").trim();
				if (!StringUtils.isEmpty(data.getStringExtra("street"))) {
					street = data.getStringExtra("street").trim();
				}	
				addressText.setText(addressDetail+" "+street);
				phoneText.setText(data.getStringExtra("phone").trim());
				consigneeText.setText(data.getStringExtra("consigne").trim());
				longitude = data.getStringExtra("longitude");
				latitude = data.getStringExtra("latitude");
				addressId = String.valueOf(data.getStringExtra("address_id"));
				loadOrder(false);
			}
			break;
		}
	}
	
	/**
	 * Dismisses the address guide through the static helper whenever one has been created.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (guideHelper != null) {
			guideHelper.dismiss(this);
		}
	}

	/**
	 * Only the first matching branch runs on each resume. Returning from add-address shows the
	 * saved address and requotes, returning from the picker resets the address when an update is
	 * pending, returning from login requotes for a logged-in user, and resumeSubmit continues the
	 * submission. Only when no flag applies is the page view counted through AppTrack, with the
	 * ozsru value when the app has one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if ("AddAddressInfoActivity".equals(returnTag)) {
			returnTag = "";
			addressFirstLayout.setVisibility(View.GONE);
			addressSecondLayout.setVisibility(View.VISIBLE);
			addressText.setText(addressDetail+" "+street);
			phoneText.setText(savedPhone);
			consigneeText.setText(savedConsignee);
			savedPhone = "";
			savedConsignee = "";
			loadOrder(false);
		} else if ("UserGetGoodAddressInfoActivity".equals(returnTag)) {
			returnTag = "";
			if (addressUpdatePending) {
				addressUpdatePending = false;
				updateAddress(false);
			}
		} else if (returnFromLogin) {
			returnFromLogin = false;
			if (appContext.isLoggedIn()) {
				rightTitleText.setVisibility(View.GONE);
				loadOrder(false);
			} else {
				rightTitleText.setVisibility(View.VISIBLE);
			}
		} else if (resumeSubmit) {
			resumeSubmit = false;
			if (appContext.isLoggedIn()) {
				rightTitleText.setVisibility(View.GONE);
				
				if (appContext.hasBoundPhone()) { 
					submitOrder(CODE_ZERO);
				} else {
					// Without a bound phone, setting needVerifyCode makes startSubmit open the
					// image-code dialog first.
					needVerifyCode = true;
					startSubmit();
				}
			}
		}else {
			if (appContext.isOzsruMissing()) {
				AppTrack.countViewWithTitle("ConfirmOrderPage", "确认订单页", null);
			} else {
				AppTrack.countViewWithTitle("ConfirmOrderPage", "确认订单页", "ozsru="+appContext.getOzsru());
			}
		}
	}
	
	/**
	 * finishActivity runs after the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity(this);
	}

	/**
	 * Tracks loading of the rules page: the progress bar shows from page start and hides on
	 * finish, and rulesPageLoaded is set at that point.
	 */
	private class RulesWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			rulesProgress.setVisibility(View.GONE);
			rulesPageLoaded = true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			rulesProgress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Loads the rules page through a signed H5 URL that carries the target as 'back_url'. A target
	 * not containing 'shop.example' loads nothing, which leaves rulesPageLoaded false.
	 */
	private void loadRulesPage(String backurl) {
		if (NetUtil.isNetworkAvailable(this)) {
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("back_url", backurl);
			if (!TextUtils.isEmpty(backurl)&& backurl.contains("shop.example")) {
				String web_url = NetUtil.buildSignedUrl(this, ApiUrls.H5_BASE_URL, params);
				rulesWebView.loadUrl(web_url);
			}
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Called after each quote, but returns early once addressGuideStore is set, so it runs once
	 * per instance. The guide is shown only while the stored count is 0, and the count then
	 * becomes 1, so the guide appears only once across launches.
	 */
	private void showAddressGuide() {
		if (null != addressGuideStore || this == null) {
			return;
		}
		addressGuideStore = new OrderConfirmPrefs(this);
		int count = addressGuideStore.getConfirmOrderCount();
		if (count == 0) {
			View view = LayoutInflater.from(this).inflate(R.layout.activity_addaddr_guid, null);
			guideHelper = FloatingViewManager.getInstance();
			guideHelper.show(this, view);
			addressGuideStore.incrementConfirmOrderCount(count + 1);
		}
	}

	/**
	 * Reads rows straight from orderData.buyProductList, so renderOrder's notifyDataSetChanged is
	 * enough to show a new quote. Row views are recycled through a ProductHolder stored as the
	 * view's tag.
	 */
	class ProductAdapter extends BaseAdapter {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductHolder holder;
			BuyProduct item = orderData.buyProductList.get(position);
			if (convertView == null) {
				convertView = View.inflate(ConfirmOrderActivity.this, R.layout.item_confirmorder_prolistview, null);
				holder = new ProductHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_proname);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_procount);
				holder.priceText = (TextView) convertView.findViewById(R.id.tv_proprice);
				holder.giftText = (TextView) convertView.findViewById(R.id.tv_gift);
				holder.dividerView = convertView.findViewById(R.id.v_below);
				convertView.setTag(holder);
			} else {
				holder = (ProductHolder) convertView.getTag();
			}
			// Each row shows at most one tag, in this priority: gift, then actType 1, then actType
			// 2.
			if (item.is_gived == 1) { //赠品
				holder.giftText.setText("赠品");
				holder.giftText.setVisibility(View.VISIBLE);
			} else if (item.actType == 1) { //特价
				holder.giftText.setText("特价");
				holder.giftText.setVisibility(View.VISIBLE);
			} else if (item.actType == 2) { //兑换券
				holder.giftText.setText("兑换券");
				holder.giftText.setVisibility(View.VISIBLE);
			} else {
				holder.giftText.setVisibility(View.GONE);
			}
			holder.nameText.setText(item.goods_name);
			holder.countText.setText("x"+item.buy_no);
			// The line price is unit price times quantity: goods_price '12.5' with buy_no 2 shows
			// 25, formatted by StringUtils.formatPrice.
			holder.priceText.setText(getResources().getString(R.string.moneySymbol)+StringUtils.formatPrice(Float.parseFloat(item.goods_price)*item.buy_no));
			// The divider under the last row is made invisible, so it still takes up its space.
			if (position == orderData.buyProductList.size() -1) {
				holder.dividerView.setVisibility(View.INVISIBLE);
			} else {
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return (orderData == null || orderData.buyProductList == null) ? 0 : orderData.buyProductList.size();
		}

		class ProductHolder {
			TextView nameText; //商品名称
			TextView countText; //商品数量
			TextView priceText; //商品价格
			View dividerView; //分割线
			TextView giftText; //特价、赠品等标示
		}
	}
	
	/**
	 * Holds a filtered copy of the quote's activities, which updateActivities refreshes before
	 * notifyDataSetChanged. Each getView call inflates a new row without recycling.
	 */
	class ActivityAdapter extends BaseAdapter {
		private List<ActivityListItem> activityList;
		
		public ActivityAdapter(List<ActivityListItem> activitylist) {
			activityList = filterActivities(activitylist);
		}

		public void updateActivities(List<ActivityListItem> activitylist) {
			activityList = filterActivities(activitylist);
		}
				
		/**
		 * Drops null entries and act_type 3, 7 and 8, so types [1, 3, 7, 2] keep only the 1 and
		 * the 2.
		 */
		private ArrayList<ActivityListItem> filterActivities(
				List<ActivityListItem> activitylist) {
			ArrayList<ActivityListItem> list = new ArrayList<ConfirmOrderGetBean.ActivityListItem>();
			for (ActivityListItem item: activitylist) {
				if (item == null) continue;
				if (item.act_type == 3 || item.act_type == 7 ||  item.act_type == 8) continue;
				list.add(item);
			}
			return list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityListItem activityItem = activityList.get(position);
			View view = View.inflate(ConfirmOrderActivity.this, R.layout.item_confirmorder_activitylistview, null);
			TextView tv_activityname = (TextView) view.findViewById(R.id.tv_activityname);
			TextView tv_discountprice = (TextView) view.findViewById(R.id.tv_discountprice);
			
			// The online-only suffix depends on payMethod at the moment the row is drawn, so it
			// appears only while online payment is selected.
			if("1".equals(activityItem.is_online_pay)&&payMethod==1){
				tv_activityname.setText(activityItem.act_name+" （在线支付专享）");
			}else{
				tv_activityname.setText(activityItem.act_name);
			}
			tv_discountprice.setText("-"+getResources().getString(R.string.moneySymbol)+activityItem.discount_price);
			return view;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			return activityList == null ? 0 : activityList.size();
		}
	}
	
	/**
	 * Passes order details to AppTrack after an order is created. It rebuilds the request from the
	 * current cart and adds one SKU entry per product with id, unit price and quantity, then the
	 * order number and quoted total. Last, it counts the page with the shop id, for example
	 * 'sid=42', preceded by the ozsru value when present. Nothing is reported when the cart has no
	 * products.
	 */
	private void reportOrderStats(OrderGenResultBean result) {
		ConfirmOrderPutBean putBean = buildPutBean();
		if (putBean != null && putBean.buyProductList != null && !putBean.buyProductList.isEmpty()) {
			for (int i = 0 ; i < putBean.buyProductList.size(); i++) {
				Map<String, String> skuAttrMap = new HashMap<String, String>();
				skuAttrMap.put("sp_pid", ""+ putBean.buyProductList.get(i).goods_id);
				skuAttrMap.put("sp_price", putBean.buyProductList.get(i).goods_price);
				skuAttrMap.put("sp_quantity", ""+ putBean.buyProductList.get(i).buy_no);
				AppTrack.addSkuAttrs(skuAttrMap);
			}
			
			
			if (result != null && totalPriceText != null  && orderData != null && orderData.total_price != null) {
				Map<String, String> orderAttrMap = new HashMap<String, String>();
				orderAttrMap.put("orderid", result.order_sn);
				orderAttrMap.put("ordertotal", "" + orderData.total_price);
				AppTrack.addOrderAttrs(orderAttrMap);
			}
			String ozsru = appContext.getOzsru();
			if (null != ozsru) {
				AppTrack.countViewWithOzprm("ConfirmOrderPage", "ozsru="+appContext.getOzsru()+"&sid="+putBean.shop_id);
			} else {
				AppTrack.countViewWithOzprm("ConfirmOrderPage", "sid="+putBean.shop_id);
			}
		}
	}
}
