package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.api.callback.ResultParser;
import com.raltebex.client.api.result.RootWapResult;
import com.raltebex.client.bean.WapAddressResult;
import com.raltebex.client.bean.WapIsInstallClient;
import com.raltebex.client.bean.WapLocationResult;
import com.raltebex.client.bean.WapPayResult;
import com.raltebex.client.bean.WebViewJsonBean;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.comm.dialog.CommonDialogs;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.observer.ObserverHub;
import com.raltebex.client.observer.TypedObserver;
import com.raltebex.client.observer.bean.PayResultObserverBean;
import com.raltebex.client.prefs.PrefsHelper;
import com.raltebex.client.view.JsBridgeWebView.BridgeWebView;
import com.raltebex.client.view.JsBridgeWebView.JsBridgeScripts;
import com.raltebex.client.view.JsBridgeWebView.JsCallback;
import com.raltebex.client.view.JsBridgeWebView.JsHandler;
import com.raltebex.client.view.JsBridgeWebView.JsMessage;
import com.raltebex.client.view.LoadingDrawable;
import com.lordebex.raltebex.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Webview容器
 */
public class WebViewActivity extends BaseActivity implements OnClickListener, android.view.View.OnLongClickListener {

	/**
	 * Static, so every instance of this screen shares it. The ADDRESS_LIST_PAGE handler sets it,
	 * onAddressSelected answers through it, and onDestroy clears it.
	 */
	private static JsCallback pendingCallback;

	private RelativeLayout headerBar;
	private ImageView leftBackIcon;
	private TextView titleText;
	private RelativeLayout bottomBar;
	private ImageView goBackIcon;
	private ImageView forwardIcon;
	private ImageView refreshIcon;
	private ImageView shareIcon;

	private ProgressBar progressBar;
	private RelativeLayout progressContainer;

	private BridgeWebView webView;

	/**
	 * URL of the page in view. onPageStarted, onPageFinished and loadBackUrl update it, and
	 * isOwnPage tests it before a bridge call or interface message is acted on.
	 */
	private String currentUrl;
	/**
	 * Taken from the "web_url" extra. It is loaded once in initWebView, and onResume compares it
	 * with RECOMMEND_REWARD_PAGE.
	 */
	private String webUrl;
	/**
	 * At most one is registered at a time, because registerLocationReceiver unregisters the old
	 * one before it adds a new one.
	 */
	private LocationChangeReceiver locationReceiver;
	/**
	 * Passed to startActivityForResult for the address screen and matched again in
	 * onActivityResult.
	 */
	private final int addressRequestCode = 10;
	/**
	 * Replaced by each arg1 4 message in messageHandler.
	 */
	private WebViewJsonBean jsonBean;// JS传来的跳转信息
	/**
	 * Read when the share icon is clicked. loadBackUrl and shouldOverrideUrlLoading clear it on
	 * each new page, so the icon does not offer an earlier page's data.
	 */
	private WebViewJsonBean shareBean;// JS传来的分享信息
	/**
	 * Rebuilt by loadBackUrl for each load. Because it is a TreeMap, its keys iterate in sorted
	 * order.
	 */
	private TreeMap<String, Object> urlParams = new TreeMap<String, Object>();
	/**
	 * Comes from the "frome_push" extra. It makes backToMainIfNeeded start MainActivity, once.
	 */
	private boolean fromPush = false;
	private boolean showBottom = false;
	/**
	 * Also decides whether onResume rebuilds the page from its back_url or simply reloads it.
	 */
	private boolean needPublicParams = true;// 是否跟访问的URL拼接公共参数，默认为true
	/**
	 * Set each time a login screen is started from here; onResume uses it once and then resets it.
	 */
	private boolean needRelogin = false; // 重新登录标志
	/**
	 * The one pending payment observer. A new PAY_PAGE call replaces it, and onDestroy unregisters
	 * it.
	 */
	private TypedObserver<PayResultObserverBean> payObserver;

	// 底部工具栏跳转 tag：
	private static final int TAB_HOME = 0;
	/**
	 * These values are sent as the what of an empty message to appContext's main handler, by
	 * navigateTab and by the tag cases in messageHandler.
	 */
	private static final int TAB_BUY = 1;
	private static final int TAB_FIND = 2;
	private static final int TAB_MINE = 3;
	private static final int TAB_EXTRA = 4;

	// 本应用自己网页的主机（含其子域名，及 raltebex.server 改道后的主机）：JS 桥只应答这些页面
	private static final String[] OWN_PAGE_URLS = { ApiUrls.HOST, ApiUrls.BASE_URL, ApiUrls.WEB_BASE_URL,
			"http://m.shop.example", "http://m.orders.example" };

	public class JsBridgeInterface {

		Context context;
		private WebViewJsonBean jsonBean;

		public JsBridgeInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getStringOnAndroid(final String jsonfromJs) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						if (TextUtils.isEmpty(jsonfromJs)) {
							msg.what = 0;
							msg.arg1 = 4;// 4表示getStringOnAndroid的请求
						} else {
							msg.obj = parseJson(jsonfromJs);
							msg.arg1 = 4;
							msg.what = 1;
						}
					} catch (JSONException e1) {
						msg.arg1 = 4;
						msg.what = 2;
					}
					messageHandler.sendMessage(msg);
				}
			}).start();
		}

		@JavascriptInterface
		public void getShareInfoOnAndroid(final String jsonfromJs) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						if (TextUtils.isEmpty(jsonfromJs)) {
							msg.what = 0;
							msg.arg1 = 3;// 3表示getShareInfoOnAndroid的请求
						} else {
							msg.obj = parseJson(jsonfromJs);
							msg.arg1 = 3;
							msg.what = 1;
						}
					} catch (JSONException e1) {
						msg.arg1 = 3;
						msg.what = 2;
					}
					messageHandler.sendMessage(msg);
				}
			}).start();
		}

		/**
		 * synchronized because two workers may parse at once and both write this.jsonBean. Each
		 * call creates a new bean, so every Message carries its own object. Missing keys default
		 * to "" for strings, false for thridshare and 0 for shareindex. A key with an unusable
		 * value, such as "shareindex":"x", throws JSONException, which the caller turns into what
		 * 2.
		 */
		public synchronized WebViewJsonBean parseJson(String json) throws JSONException {
			this.jsonBean = new WebViewJsonBean();
			JSONObject jo = new JSONObject(json);
			if (jo.has("tag"))
				this.jsonBean.tag = jo.getString("tag");
			else
				this.jsonBean.tag = "";
			if (jo.has("title"))
				this.jsonBean.title = jo.getString("title");
			else
				this.jsonBean.title = "";
			if (jo.has("url"))
				this.jsonBean.url = jo.getString("url");
			else
				this.jsonBean.url = "";
			if (jo.has("pic"))
				this.jsonBean.pic = jo.getString("pic");
			else
				this.jsonBean.pic = "";
			if (jo.has("content"))
				this.jsonBean.content = jo.getString("content");
			else
				this.jsonBean.content = "";
			if (jo.has("params"))
				this.jsonBean.params = jo.getString("params");
			else
				this.jsonBean.params = "";
			if (jo.has("params1"))
				this.jsonBean.params1 = jo.getString("params1");
			else
				this.jsonBean.params1 = "";
			if (jo.has("params2"))
				this.jsonBean.params2 = jo.getString("params2");
			else
				this.jsonBean.params2 = "";
			if (jo.has("params3"))
				this.jsonBean.params3 = jo.getString("params3");
			else
				this.jsonBean.params3 = "";
			if (jo.has("thridshare"))
				this.jsonBean.thridshare = jo.getBoolean("thridshare");
			else
				this.jsonBean.thridshare = false;
			if (jo.has("shareindex"))
				this.jsonBean.shareindex = jo.getInt("shareindex");
			else
				this.jsonBean.shareindex = 0;
			if (jo.has("standby"))
				this.jsonBean.standby = jo.getString("standby");
			else
				this.jsonBean.standby = "";
			return this.jsonBean;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initProgressBar();
		initViews();
		initWebView();
	}

	private void initProgressBar() {
		progressContainer = (RelativeLayout) findViewById(R.id.progressbarcontainer);
		// From API 11 an indeterminate LoadingDrawable bar is inflated. Below that, a horizontal
		// bar 6 dp high with max 100 is built so that onProgressChanged can set its percentage.
		if (appContext.getSdkVersion() >= 11) {
			View pbrl = getLayoutInflater().inflate(R.layout.webviewprogressbar, null);
			progressBar = (ProgressBar) pbrl.findViewById(R.id.pb);
			progressBar.setIndeterminateDrawable(new LoadingDrawable.Builder(this).interpolator(new AccelerateInterpolator()).build());
			progressContainer.addView(pbrl);
		} else {
			progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					DialogHelper.dipToPx(this, 6.0F)
			);
			progressBar.setLayoutParams(lp);
			progressContainer.addView(progressBar);
			progressBar.setMax(100);
		}
		// Stays hidden until onPageStarted shows it.
		progressBar.setVisibility(View.GONE);
	}

	private void initViews() {
		leftBackIcon = (ImageView) findViewById(R.id.titile_left_imageview);
		leftBackIcon.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.titile_text);
		titleText.setText(R.string.loading);

		goBackIcon = (ImageView) findViewById(R.id.gobacklogo);
		forwardIcon = (ImageView) findViewById(R.id.forwardlogo);
		refreshIcon = (ImageView) findViewById(R.id.refresh);
		shareIcon = (ImageView) findViewById(R.id.thridShare);
		bottomBar = (RelativeLayout) findViewById(R.id.webviewbottom);
		goBackIcon.setOnClickListener(this);
		forwardIcon.setOnClickListener(this);
		refreshIcon.setOnClickListener(this);
		shareIcon.setOnClickListener(this);
		shareIcon.setVisibility(View.GONE);
		headerBar = (RelativeLayout) findViewById(R.id.include1);

		// 第一次webview访问的url
		Bundle extras = getIntent().getExtras();
		// getExtras() must not return null, so the launching intent has to carry extras for this
		// line to run.
		fromPush = extras.getBoolean("frome_push");
		webUrl = extras.getString("web_url");
		showBottom = extras.getBoolean("isShowBottom", false);
		// Defaults to true, so the first URL goes through the public-parameter path of loadBackUrl
		// unless the caller passes false.
		needPublicParams = extras.getBoolean("isNeedPublicPara", true);
		if (showBottom) {
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			bottomBar.setVisibility(View.GONE);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (BridgeWebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Caching is switched off both here and by LOAD_NO_CACHE below, so each load is fetched
		// from the network.
		webSettings.setAppCacheEnabled(false);
		// 设置webview缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		if (appContext.getSdkVersion() > 8)
			;
		// 开启localStorage
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);

		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(chromeClient);
		webView.setOnLongClickListener(this);

		// The interface and the bridge handlers are installed before loadBackUrl starts the first
		// load, so the first page can already call them.
		webView.addJavascriptInterface(new JsBridgeInterface(this), "android");
		registerJsHandlers();

		loadBackUrl(webUrl);
	}

	/**
	 * Replaces any receiver left from an earlier SWITCH_LOCATION_PAGE call, so only the latest
	 * JsCallback receives the next CHANGE_LOCATON_INFO broadcast.
	 */
	private void registerLocationReceiver(JsCallback callback) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHANGE_LOCATON_INFO");
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
		}
		locationReceiver = new LocationChangeReceiver(callback);
		registerReceiver(locationReceiver, intentFilter);
	}

	/**
	 * Each handler is keyed by the name the page uses through the bridge; data is the raw string
	 * the page sent, and callback answers that call. Most handlers return without acting when
	 * their data does not parse. ADDRESS_LIST_PAGE carries on with a null addressId, and
	 * THIRD_PARTY_APPS answers anyway.
	 */
	private void registerJsHandlers() {

		webView.registerHandler("PAY_PAGE", new JsHandler() {
			@Override
			public void handle(String data, final JsCallback callback) {
				// A non-blank orderId is required and is trimmed, so {"orderId":" 88 "} yields
				// "88". Missing, blank or unparsable data returns with the callback never
				// answered.
				String orderId = "";
				try {
					JSONObject object = new JSONObject(data);
					if (object.has("orderId") && !TextUtils.isEmpty(object.getString("orderId")))
						orderId = object.getString("orderId").trim();
					if (TextUtils.isEmpty(orderId)) {// 没有订单id，直接返回
						return;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}

				// One-shot observer: it answers the page when a PayResultObserverBean is
				// published, then removes itself.
				TypedObserver<PayResultObserverBean> payResult = new TypedObserver<PayResultObserverBean>() {

					@Override
					public void onEvent(PayResultObserverBean payResultObserverBean) {
						WapPayResult wapPayResult = new WapPayResult();
						wapPayResult.orderId = payResultObserverBean.mOrderId;
						// mPayWay 1 maps to "weChat"; every other value maps to "alipay".
						wapPayResult.payMethod = payResultObserverBean.mPayWay == 1 ? "weChat" : "alipay";
						// Wrapped with status 1. A null result is not sent.
						String result = buildWapResult(1, "", wapPayResult);
						if(!TextUtils.isEmpty(result))
							callback.onCallback(result);
						// not inside onEvent: ObserverHub is iterating this list (ConcurrentModificationException)
						final TypedObserver<PayResultObserverBean> observer = this;
						webView.post(new Runnable() {
							@Override
							public void run() {
								ObserverHub.unregister(observer);
							}
						});
					}

					@Override
					public Class<PayResultObserverBean> getObservedType() {
						return PayResultObserverBean.class;
					}
				};

				// Only the latest payment keeps an observer; an earlier one is dropped and its
				// callback is never answered.
				if (payObserver != null) {
					ObserverHub.unregister(payObserver);
				}
				payObserver = payResult;
				ObserverHub.register(payResult);

				// Stores the order id and origin 3 in preferences before PayOrderActivity starts.
				PrefsHelper.putString(WebViewActivity.this, "payingOrderId", orderId);
				PrefsHelper.putInt(WebViewActivity.this, "payingOrderFrom", 3);
				Bundle bundle = new Bundle();
				bundle.putString("order_id", orderId);
				startActivityWithBundle(WebViewActivity.this, PayOrderActivity.class, bundle);
			}
		});

		webView.registerHandler("CONFIRM_ORDER_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				String orderInfo = "";
				// data is URL-encoded text that is decoded and passed on as "orderinfoJson". Blank
				// data, or text that decodes to blank, starts nothing.
				if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(data.trim())) {
					try {
						orderInfo = URLDecoder.decode(data, "UTF-8").trim();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(orderInfo)) {
						Bundle bundle = new Bundle();
						bundle.putString("orderinfoJson", orderInfo.trim());
						startActivityWithBundle(WebViewActivity.this, ConfirmOrderActivity.class, bundle);
					}

				}
			}
		});

		// {"toggle":true} shows the title bar and false hides it. A missing key or bad JSON leaves
		// the bar as it was.
		webView.registerHandler("HEADER_BAR", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				boolean toggle;
				try {
					JSONObject object = new JSONObject(data);
					if (!object.has("toggle")) {
						return;
					}
					toggle = object.getBoolean("toggle");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (toggle) {
					headerBar.setVisibility(View.VISIBLE);
				} else {
					headerBar.setVisibility(View.GONE);
				}
			}
		});

		// Same rules as HEADER_BAR, applied to the bottom toolbar.
		webView.registerHandler("TOOL_BAR_TOGGLE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				boolean toggle;
				try {
					JSONObject object = new JSONObject(data);
					if (!object.has("toggle")) {
						return;
					}
					toggle = object.getBoolean("toggle");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				if (toggle) {
					bottomBar.setVisibility(View.VISIBLE);
				} else {
					bottomBar.setVisibility(View.GONE);
				}
			}
		});

		webView.registerHandler("SWITCH_LOCATION_PAGE", new JsHandler() {
			@Override
			public void handle(String data, final JsCallback callback) {
				// 切换位置后通过广播回调JS
				registerLocationReceiver(callback);
				// The callback is answered later by LocationChangeReceiver, once a
				// CHANGE_LOCATON_INFO broadcast arrives.
				startActivityAnimated(WebViewActivity.this, ChangePositionActivity.class);
			}
		});

		webView.registerHandler("CLOSE_WEB_VIEW", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				// Closes without calling backToMainIfNeeded, unlike the title bar back icon.
				finishActivity(WebViewActivity.this);
			}
		});

		webView.registerHandler("SHARE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				// Missing keys become "" and the four values go to the common share dialog. Empty
				// data does nothing.
				if (!StringUtils.isEmpty(data)) {
					String title = null;
					String content = null;
					String link = null;
					String thumbnail = null;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("title")) {
							title = json.getString("title");
						} else {
							title = "";
						}
						if (json.has("content")) {
							content = json.getString("content");
						} else {
							content = "";
						}
						if (json.has("link")) {
							link = json.getString("link");
						} else {
							link = "";
						}
						if (json.has("thumbnail")) {
							thumbnail = json.getString("thumbnail");
						} else {
							thumbnail = "";
						}
					} catch (JSONException e) {
						showError("点击分享,解析错误");
						e.printStackTrace();
						return;
					}
					CommonDialogs.showShareDialog(WebViewActivity.this, title, content, thumbnail, link);
				}
			}
		});

		webView.registerHandler("SHARE_BTN_SHOW", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					// The icon is shown before parsing, so after a parse error it stays visible
					// with whatever shareBean held before. onClick opens the dialog only when
					// shareBean is non-null.
					shareIcon.setVisibility(View.VISIBLE);
					try {
						shareBean = ResultParser.parse(data, WebViewJsonBean.class);
					} catch (Exception e) {
						showError("显示分享按钮,解析错误");
						e.printStackTrace();
					}
				}
			}
		});

		webView.registerHandler("SHARE_PLATFORM", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					int type = 0;
					String title = null;
					String content = null;
					String link = null;
					String thumbnail = null;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("type")) {
							type = json.getInt("type");
						} else {
							type = 0;
						}
						if (json.has("title")) {
							title = json.getString("title");
						} else {
							title = "";
						}
						if (json.has("content")) {
							content = json.getString("content");
						} else {
							content = "";
						}
						if (json.has("link")) {
							link = json.getString("link");
						} else {
							link = "";
						}
						if (json.has("thumbnail")) {
							thumbnail = json.getString("thumbnail");
						} else {
							thumbnail = "";
						}
					} catch (JSONException e) {
						showError("显示分享按钮,解析错误");
						e.printStackTrace();
						return;
					}
					// Shares straight away with no dialog. type, 0 when absent, selects the target
					// inside shareByType.
					ShareHelper.getInstance(WebViewActivity.this).shareByType(type, title, content, link, thumbnail);
				}
			}
		});

		webView.registerHandler("THIRD_PARTY_APPS", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				WapIsInstallClient isInstallClient = new WapIsInstallClient();
				String response = null;
				try {
					// Each install check becomes "true" or "false" and then goes through
					// ResultParser.toJson. If serialising fails, the callback still runs, with
					// null.
					isInstallClient.is_have_qq = ResultParser.toJson(String.valueOf(ShareHelper.getInstance(WebViewActivity.this).isQQInstalled()));
					isInstallClient.is_have_weChat = ResultParser.toJson(String.valueOf(ShareHelper.getInstance(WebViewActivity.this).isWeixinInstalled()));
					response = ResultParser.toJson(isInstallClient);
				} catch (Exception e) {
					showError("是否安装qq、wechat客户端解析错误");
					e.printStackTrace();
				}
				callback.onCallback(response);
			}
		});

		webView.registerHandler("NAV_1", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				// NAV_1 to NAV_4 map to TAB_HOME, TAB_BUY, TAB_FIND and TAB_MINE. Each one tells
				// the main screen which tab to show and closes this screen.
				navigateTab(TAB_HOME);
			}
		});

		webView.registerHandler("NAV_2", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				navigateTab(TAB_BUY);
			}
		});

		webView.registerHandler("NAV_3", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				navigateTab(TAB_FIND);
			}
		});

		webView.registerHandler("NAV_4", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				navigateTab(TAB_MINE);
			}
		});

		webView.registerHandler("SHOP_GOODS_LIST_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					String shopId = null;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("shopId")) {
							// getInt accepts a JSON number or a numeric string, and the id is
							// passed on as a string; it is "" when absent.
							shopId = String.valueOf(json.getInt("shopId"));
						} else {
							shopId = "";
						}

					} catch (JSONException e) {
						showError("跳转店铺商品列表解析错误");
						e.printStackTrace();
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", shopId);
					startActivityWithBundle(WebViewActivity.this, MyGoodListActivity.class, bundle);
				}
			}
		});

		webView.registerHandler("GOODS_DETAIL_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					int shopId = 0;
					int goodsId = 0;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("shopId")) {
							shopId = json.getInt("shopId");
						} else {
							shopId = 0;
						}

						if (json.has("goodsId")) {
							goodsId = json.getInt("goodsId");
						} else {
							goodsId = 0;
						}

					} catch (JSONException e) {
						showError("跳转商品详情解析错误");
						e.printStackTrace();
						return;
					}
					Bundle bundle = new Bundle();
					// Unlike the shop list and shop detail pages, both ids are passed as ints,
					// with 0 when absent.
					bundle.putInt("shop_id", shopId);
					bundle.putInt("goods_id", goodsId);
					startActivityWithBundle(WebViewActivity.this, GoodsDetailsActivity.class, bundle);
				}
			}
		});

		webView.registerHandler("SHOP_DETAIL_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					String shopId = null;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("shopId")) {
							shopId = String.valueOf(json.getInt("shopId"));
						} else {
							shopId = "";
						}

					} catch (JSONException e) {
						showError("跳转店铺详情解析错误");
						e.printStackTrace();
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", shopId);
					startActivityWithBundle(WebViewActivity.this, ShopDetailsActivity.class, bundle);
				}
			}
		});
		// 选择收货地址静态页
		webView.registerHandler("ADDRESS_LIST_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				if (!StringUtils.isEmpty(data)) {
					String addressId = null;
					try {
						JSONObject json = new JSONObject(data);
						if (json.has("addressId")) {
							addressId = json.getString("addressId");
						} else {
							addressId = "";
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The page's callback is kept statically until an address comes back through
					// onActivityResult or loginObserver.
					WebViewActivity.pendingCallback = callback;
					// Unregistering first keeps loginObserver from being registered twice when the
					// page asks again.
					ObserverHub.unregister(loginObserver);
					ObserverHub.register(loginObserver);
					Intent intent = new Intent(WebViewActivity.this, UserGetGoodAddressInfoActivity.class);
					intent.putExtra("address_id", addressId);
					intent.putExtra("address_text", "");
					// The chosen address returns either through onActivityResult with this code or
					// as a Bundle event to loginObserver. Both paths end in onAddressSelected.
					startActivityForResult(intent, addressRequestCode);
					DialogHelper.animateNextPage(WebViewActivity.this);
				}
			}
		});

		// 绑定手机
		webView.registerHandler("BIND_PHONE_PAGE", new JsHandler() {
			@Override
			public void handle(String data, JsCallback callback) {
				checkBindMobile();
			}
		});
	}

	private void checkBindMobile() {
		// When not logged in, opens login and sets needRelogin so onResume reloads on return. When
		// logged in, shows the bind dialog, which reports back through uiHandler.
		if (!appContext.isLogin()) {// 没登录转到登录页面
			startActivityAnimated(WebViewActivity.this, UserLoginActivity.class);
			needRelogin = true;
		} else {
			DialogHelper.showBindPhoneDialog(this, null, "绑定手机号", 1, false, uiHandler, null);
		}
	}

	private void showError(String errorMsg) {
		// 错误信息不显示
	}

	/**
	 * Receives the results of the bind-phone dialog: what 0 is an error with optional text, 1 is a
	 * successful bind, and -1 carries an AppException. Returning false lets Handler.handleMessage
	 * run as well.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 消息错误
				String errmsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errmsg)) {
					Toast.makeText(appContext, errmsg, Toast.LENGTH_SHORT).show();
				}
				// 9001 clears the stored login and opens the login screen; needRelogin makes
				// onResume reload when the user comes back.
				if (msg.arg1 == 9001) {
					appContext.clearLoginInfo();
					startActivityAnimated(WebViewActivity.this, UserLoginActivity.class); // 再次登录
					needRelogin = true;
				}
				break;
			case 1:
				Toast.makeText(appContext, "绑定成功", Toast.LENGTH_SHORT).show();
				// 绑定成功：刷新输入绑定手机号dialog传入的URL
				String currurl = webView.getUrl();
				// NetUtil.extractBackUrl derives the page to reload from the current URL, and
				// loadBackUrl then loads it again with fresh public parameters.
				String backurl = NetUtil.extractBackUrl(currurl);
				loadBackUrl(backurl);
				break;
			case -1:
				AppException e = (AppException) msg.obj;
				if (e != null) {
					e.makeToast(appContext);
				}
				break;
			}
			return false;
		}
	});

	// 处理JS接口解析后的消息
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This Handler is created with no Looper while the activity is being built on the main
			// thread, so messages from JsBridgeInterface workers are handled on the main thread.
			switch (msg.what) {
			case 1:
				// Pages on other hosts are ignored. currentUrl is checked when the message is
				// handled, not when the script made the call.
				if (!isOwnPage(currentUrl)) {// 别的站点的页面，不应答
					break;
				}
				WebViewJsonBean mybean = (WebViewJsonBean) msg.obj;
				// arg1 4 means navigation or a one-tap share. A non-empty tag with shareindex 0
				// picks a screen; the tag "oneShare" with a non-zero shareindex and thridshare
				// false shares at once.
				if (msg.arg1 == 4) {
					jsonBean = (WebViewJsonBean) msg.obj;
					if (!TextUtils.isEmpty(jsonBean.tag) && jsonBean.shareindex == 0) {
						try {
							switch (jsonBean.tag) {
							case "home":
								if (appContext.getMainHandler() != null) {
									appContext.getMainHandler().sendEmptyMessage(TAB_HOME);
								}
								startActivityAnimated(MainActivity.class);
								break;
							case "shopDetail": {
								Bundle bundle = new Bundle();
								bundle.putString("shop_id", jsonBean.params);
								startActivityWithBundle(WebViewActivity.this, ShopDetailsActivity.class, bundle);
								break;
							}
							case "shake":
								startActivityAnimated(WebViewActivity.this, ShakeActivity.class);
								break;
							case "goodsDetail": {
								Bundle bundle = new Bundle();
								// params3 is the shop id and params is the goods id, so params3
								// "12" and params "34" open goods 34 of shop 12. An empty or
								// non-numeric value throws NumberFormatException, which shows
								// xml_parser_failed instead.
								bundle.putInt("shop_id", Integer.parseInt(jsonBean.params3.trim()));
								bundle.putInt("goods_id", Integer.parseInt(jsonBean.params.trim()));
								startActivityWithBundle(WebViewActivity.this, GoodsDetailsActivity.class, bundle);
								break;
							}
							case "bindMobile":
								DialogHelper.showBindPhoneDialog(WebViewActivity.this, null, "绑定手机号", 1, false, uiHandler, null);
								break;
							case "find":
								if (appContext.getMainHandler() != null) {
									appContext.getMainHandler().sendEmptyMessage(TAB_FIND);
								}
								startActivityAnimated(MainActivity.class);
								break;
							case "buy":
								if (appContext.getMainHandler() != null) {
									appContext.getMainHandler().sendEmptyMessage(TAB_BUY);
								}
								startActivityAnimated(MainActivity.class);
								break;
							case "mine":
								if (appContext.getMainHandler() != null) {
									appContext.getMainHandler().sendEmptyMessage(TAB_MINE);
								}
								startActivityAnimated(MainActivity.class);
								break;
							case "feedBack":
								startActivityAnimated(FeedbackActivity.class);
								break;
							case "thridShare":
								showShareDialog(jsonBean);
								break;
							default:
								break;
							}
						} catch (NumberFormatException e1) {
							Toast.makeText(WebViewActivity.this, R.string.xml_parser_failed, Toast.LENGTH_SHORT).show();
						}
						// Leaves here, so the oneShare branch below runs only when shareindex is
						// not 0.
						break;
					}
					// When thridshare is true this branch is skipped and nothing is shared.
					if (!TextUtils.isEmpty(jsonBean.tag) && "oneShare".equals(jsonBean.tag) && !jsonBean.thridshare) {
						// 1=微信好友，2=微信朋友圈，3=微博，4=QQ，5=qq空间，6=短信
						switch (jsonBean.shareindex) {
						case 1:
							ShareHelper.getInstance(WebViewActivity.this).shareToWeixin(jsonBean.title, jsonBean.content, jsonBean.pic, null, jsonBean.url);
							break;
						case 2:
							ShareHelper.getInstance(WebViewActivity.this).shareToWeixinCircle(jsonBean.title, jsonBean.content, jsonBean.pic, null, jsonBean.url);
							break;
						case 3:
							ShareHelper.getInstance(WebViewActivity.this).shareToSina(jsonBean.content, jsonBean.pic, null, jsonBean.url);
							break;
						case 4:
							ShareHelper.getInstance(WebViewActivity.this).shareToQQ(jsonBean.title, jsonBean.content, jsonBean.pic, null, jsonBean.url);
							break;
						case 5:
							ShareHelper.getInstance(WebViewActivity.this).shareToQZone(jsonBean.title, jsonBean.content, jsonBean.pic, null, jsonBean.url);
							break;
						case 6: {
							// Opens the SMS composer with no recipient, with content and url on
							// separate lines.
							Uri uri = Uri.parse("smsto:");
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
							intent.putExtra("sms_body", jsonBean.content + "\n" + jsonBean.url);
							startActivity(intent);
							break;
						}
						default:
							break;
						}
					}
					break;
				}
				// arg1 3: a bean with thridshare true is kept and shows the share icon; any other
				// bean is ignored.
				if (msg.arg1 == 3 && mybean.thridshare) {
					shareBean = (WebViewJsonBean) msg.obj;
					shareIcon.setVisibility(View.VISIBLE);
				}
				break;
			// Only parse errors show a toast. what 0, for empty input, falls to default and is
			// ignored.
			case 2:
				Toast.makeText(WebViewActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Compares hosts, not whole URLs. A null url, or one with no host, is never an own page.
	 */
	private static boolean isOwnPage(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		for (String own : OWN_PAGE_URLS) {
			// Each entry is tried both as written and after NetUtil.route, so a rerouted host also
			// matches.
			for (String ownHost : new String[] { Uri.parse(own).getHost(), Uri.parse(NetUtil.route(own)).getHost() }) {
				if (host.equals(ownHost) || host.endsWith("." + ownHost)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Tells the main screen which tab to show, when its handler exists, and always closes this
	 * screen.
	 */
	private void navigateTab(int whichPage) {
		if (appContext.getMainHandler() != null) {
			appContext.getMainHandler().sendEmptyMessage(whichPage);
		}
		finishActivity(WebViewActivity.this);
	}

	/**
	 * Builds the status/msg/results JSON sent back to the page, with results embedded as an object
	 * rather than a string. It first serialises obj to a string, then serialises the wrapper, then
	 * cuts out the quotes around that string.
	 */
	private <T> String buildWapResult(int status, String msg, T obj) {
		String result = null;
		try {
			RootWapResult<?> rootResult = new RootWapResult<T>();
			rootResult.status = status;
			rootResult.msg = msg;
			rootResult.results = ResultParser.toJson(obj);
			result = ResultParser.toJson(rootResult);
			// Removing every backslash turns the escaped results string into plain JSON text. A
			// backslash inside any value is lost as well.
			result = result.replace("\\", "");
			// +10 is the length of "results": so start lands on the opening quote of its string
			// value.
			int start = result.indexOf("\"results\":")+10;
			// Assumes "results" is serialised directly before "status"; stepping back 2 passes the
			// comma and lands on the closing quote.
			int end = result.indexOf("\"status\":")-2;
			String part1 = result.substring(0, start);
			String part2 = result.substring(start+1, end);
			String part3 = result.substring(end+1, result.length());
			// Trace: {"msg":"","results":"{"orderId":"5"}","status":1} becomes
			// {"msg":"","results":{"orderId":"5"},"status":1}.
			result = part1 + part2 +part3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String urlnow = webView.getUrl();
		// needRelogin is used once. With public parameters the page is rebuilt from its back_url;
		// without them it is simply reloaded.
		if (needPublicParams) {
			if (needRelogin && !TextUtils.isEmpty(urlnow)) {
				String backurl = NetUtil.extractBackUrl(urlnow);
				loadBackUrl(backurl);
				needRelogin = false;
			}
		} else {
			if (needRelogin && !TextUtils.isEmpty(urlnow)) {
				webView.reload();
				needRelogin = false;
			}
		}
		// 推荐有奖页面记录信息
		if (ApiUrls.RECOMMEND_REWARD_PAGE.equals(webUrl)) {
			// Runs on every resume when the starting URL equals RECOMMEND_REWARD_PAGE.
			AppTrack.countViewWithTitle("FeedbackPage", "推荐有奖页", "ozsru=" + appContext.getLoginId());
		}
	}

	private void loadBackUrl(String backurl) {
		// Offline, nothing loads and only a toast is shown.
		if (NetUtil.isNetworkAvailable(this)) {
			if (needPublicParams) {
				urlParams = new TreeMap<String, Object>();
				urlParams.put("back_url", backurl);
				// URLs containing "store.example" are loaded through REDIRECT_URL built with
				// urlParams, which carries back_url. Other non-empty URLs load directly, and an
				// empty one loads nothing.
				if (!TextUtils.isEmpty(backurl) && backurl.contains("store.example")) {
					currentUrl = NetUtil.buildUrlWithParams(this, ApiUrls.REDIRECT_URL, urlParams);
					shareIcon.setVisibility(View.GONE);
					webView.loadUrl(currentUrl);
					shareBean = null;
				} else if (!TextUtils.isEmpty(backurl)) {
					shareIcon.setVisibility(View.GONE);
					webView.loadUrl(backurl);
					shareBean = null;
				}
			} else {
				// Without public parameters the URL loads exactly as given, even when it is empty.
				currentUrl = backurl;
				webView.loadUrl(currentUrl);
			}
		} else {
			Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		}
	}

	private class PageViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After every finished page the bridge script is injected, then any queued startup
			// messages are dispatched once and the queue is cleared, in that order.
			currentUrl = url;
			String js = "WebViewJavascriptBridge.js";
			if (js != null) {
				JsBridgeScripts.loadLocalJs(view, js);
			}
			if (webView.getStartupMessage() != null) {
				for (JsMessage m : webView.getStartupMessage()) {
					webView.dispatchMessage(m);
				}
				webView.setStartupMessage(null);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			currentUrl = url;
			progressBar.setVisibility(View.VISIBLE);
			if (appContext.getSdkVersion() < 11) {
				// Below API 11 the bar is horizontal, so it is started at 1 percent.
				progressBar.setProgress(1);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				url = URLDecoder.decode(url, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (url.startsWith("yy://") && !isOwnPage(currentUrl)) {
				// 别的站点的页面调用 JS 桥：拦截，不应答
				return true;
			} else if (url.startsWith("yy://return/")) {
				// 如果是返回数据; return true; 拦截
				webView.handleReturnData(url);
				return true;
			} else if (url.startsWith("yy://")) {
				// 调用未注册；return true; 拦截
				webView.flushMessageQueue();
				return true;
			}
			// Any other navigation is a new page, so the share icon is hidden and shareBean is
			// dropped.
			shareIcon.setVisibility(View.GONE);
			shareBean = null;
			if (NetUtil.isNetworkAvailable(WebViewActivity.this)) {
				// .apk and .ipa links go to a VIEW intent and this screen finishes.
				if (!TextUtils.isEmpty(url) && url.endsWith(".apk") || url.endsWith(".ipa")) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(intent);
					finish();
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("jkd_new_window")) {
					// 用外部浏览器打开
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					DialogHelper.animateNextPage(WebViewActivity.this);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/user/login")) {
					// A login URL is not loaded. Stored login data is cleared, native login opens,
					// and onResume reloads afterwards.
					appContext.clearLoginInfo();// 清空用户信息，通知重新登录
					startActivityAnimated(WebViewActivity.this, UserLoginActivity.class); // 再次登录
					needRelogin = true;
					return true;
				} else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					DialogHelper.animateNextPage(WebViewActivity.this);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("bindMobile")) {
					DialogHelper.showBindPhoneDialog(WebViewActivity.this, null, "绑定手机号", 1, false, uiHandler, null);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("user/suggest")) {
					startActivityAnimated(FeedbackActivity.class);
					return true;
				}
				// false lets the WebView load the URL itself.
				return false;
			} else {
				Toast.makeText(WebViewActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				// Even offline this returns false, so the WebView still attempts the load after
				// the toast.
				return false;
			}
		}
	}

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Shows a dialog that cannot be cancelled, so the page's alert stays blocked until the
			// user taps sure, which confirms it. While finishing, returns false and leaves the
			// alert to the WebView.
			if (!isFinishing()) {
				AlertDialog.Builder b2 = new AlertDialog.Builder(WebViewActivity.this).setTitle(R.string.hint).setMessage(message).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				});
				if (b2 != null) {
					b2.setCancelable(false);
					b2.create();
					b2.show();
				}
				return true;
			}

			return false;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleText.setText(title);
			titleText.setSelected(true);
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Hidden at 0 and 100 and visible in between. The percentage is set only on the
			// horizontal bar used below API 11.
			if (progress == 0 || progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				if (appContext.getSdkVersion() < 11) {
					progressBar.setProgress(progress);
				}
			}
		}

	};

	// 切换位置后，把新的位置信息回传给JS
	private class LocationChangeReceiver extends BroadcastReceiver {
		JsCallback callback;

		public LocationChangeReceiver(JsCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CHANGE_LOCATON_INFO")) {
				WapLocationResult wapLocationResult = new WapLocationResult();
				// Each empty field becomes "", so the page receives strings and never nulls for
				// these six.
				wapLocationResult.street = TextUtils.isEmpty(appContext.getLocationInfo().getStreet()) ? ""
						: appContext.getLocationInfo().getStreet();
				wapLocationResult.longitude = TextUtils.isEmpty(appContext.getLocationInfo().getCustom_longitude()) ? ""
						: appContext.getLocationInfo().getCustom_longitude();
				wapLocationResult.latitude = TextUtils.isEmpty(appContext.getLocationInfo().getCustom_latitude()) ? ""
						: appContext.getLocationInfo().getCustom_latitude();
				wapLocationResult.city = TextUtils.isEmpty(appContext.getLocationInfo().getCity()) ? "" : appContext.getLocationInfo().getCity();
				wapLocationResult.district = TextUtils.isEmpty(appContext.getLocationInfo().getDistrict()) ? ""
						: appContext.getLocationInfo().getDistrict();
				wapLocationResult.province = TextUtils.isEmpty(appContext.getLocationInfo().getProvince()) ? ""
						: appContext.getLocationInfo().getProvince();
				String result = buildWapResult(1, "", wapLocationResult);
				Log.v("BaseActivity", result);
				callback.onCallback(result);
				// One-shot: it unregisters itself after answering, and clears the field only if no
				// newer receiver replaced it, so onDestroy does not unregister it again.
				unregisterReceiver(this);
				if (locationReceiver == this) {
					locationReceiver = null;
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Returning false leaves long presses to the WebView's default handling.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.gobacklogo:
			// false means the toolbar back icon does nothing on the first page; only the system
			// back button closes the screen there.
			goBackOrExit(false);
			break;
		// 前进
		case R.id.forwardlogo:
			goForward();
			break;
		// 刷新网页
		case R.id.refresh:
			reloadPage();
			break;
		case R.id.thridShare:
			if (shareBean != null) {
				showShareDialog(shareBean);
			}
			break;
		case R.id.titile_left_imageview:
			// The title bar back icon closes the screen whatever the history, after starting
			// MainActivity if needed.
			backToMainIfNeeded();
			finishActivity(WebViewActivity.this);
			break;
		default:
			break;
		}

	}

	// if ifonbackpressed, then finish activity if cannot goback.
	private void goBackOrExit(boolean ifonbackpressed) {
		// Walks back through history when possible and hides the share icon for the earlier page.
		// Otherwise it closes the screen only when called from onBackPressed.
		if (!webView.canGoBack()) {// 如果webview是第一个页面，结束activity
			if (ifonbackpressed) {
				backToMainIfNeeded();
				finishActivity(WebViewActivity.this);
			}
		} else {
			shareIcon.setVisibility(View.GONE);
			webView.goBack();
		}
	}

	private void goForward() {
		// Does nothing when there is no forward history.
		if (webView.canGoForward()) {
			shareIcon.setVisibility(View.GONE);
			webView.goForward();
		}
	}

	private void reloadPage() {
		webView.reload();
	}

	/**
	 * 显示分享dialog
	 */
	public void showShareDialog(WebViewJsonBean bean) {
		// Builds a bottom share dialog from the common dialog layout, with four targets fed from
		// bean. A null bean gives the "分享失败" toast on every target.
		final WebViewJsonBean beantemp = bean;
		final Dialog dialog = new Dialog(this, R.style.customDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.view_common_dialog, null);
		ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(this);
		LinearLayout ll_share_img = (LinearLayout) view.findViewById(R.id.ll_share_img);
		View line = (View) view.findViewById(R.id.line);
		Button but_cancel_invite = (Button) view.findViewById(R.id.but_cancel_invite);
		Button but_button1 = (Button) view.findViewById(R.id.but_button1);
		but_button1.setVisibility(View.GONE);
		Rect rect = new Rect();
		View viewSize = view.findViewById(R.id.dialog_phone_judge);
		viewSize.getWindowVisibleDisplayFrame(rect);

		// Cancel button: 45 dp high, 30 dp side margins, 40 dp below the icon row.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DialogHelper.dipToPx(this, 45.0F));
		lp.leftMargin = DialogHelper.dipToPx(this, 30.0F);
		lp.rightMargin = DialogHelper.dipToPx(this, 30.0F);
		lp.topMargin = DialogHelper.dipToPx(this, 40.0F);
		lp.addRule(RelativeLayout.BELOW, ll_share_img.getId());
		but_cancel_invite.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 40 raw pixels, not dp, unlike the margins above.
		lp1.topMargin = 40;
		lp1.addRule(RelativeLayout.BELOW, line.getId());
		ll_share_img.setLayoutParams(lp1);

		ImageView iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
		ImageView iv_image2 = (ImageView) view.findViewById(R.id.iv_image2);
		ImageView iv_image3 = (ImageView) view.findViewById(R.id.iv_image3);
		ImageView iv_image4 = (ImageView) view.findViewById(R.id.iv_image4);
		TextView tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
		TextView tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
		TextView tv_text3 = (TextView) view.findViewById(R.id.tv_text3);
		TextView tv_text4 = (TextView) view.findViewById(R.id.tv_text4);

		iv_image1.setImageResource(R.drawable.ic_share_wxin);
		iv_image2.setImageResource(R.drawable.ic_share_wxfriend);
		iv_image3.setImageResource(R.drawable.ic_share_sina);
		iv_image4.setImageResource(R.drawable.ic_share_qzone);

		tv_text1.setText(R.string.weixin);
		tv_text2.setText(R.string.weixinfriend);
		tv_text3.setText(R.string.sina);
		tv_text4.setText(R.string.qqzone);

		view.findViewById(R.id.ll_layout1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beantemp != null) {
					ShareHelper.getInstance(WebViewActivity.this).shareToWeixin(beantemp.title, beantemp.content, beantemp.pic, null, beantemp.url);
				} else {
					// 0 is Toast.LENGTH_SHORT.
					Toast.makeText(WebViewActivity.this, "分享失败", 0).show();
				}
			}
		});
		view.findViewById(R.id.ll_layout2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beantemp != null) {
					ShareHelper.getInstance(WebViewActivity.this).shareToWeixinCircle(beantemp.title, beantemp.content, beantemp.pic, null, beantemp.url);
				} else {
					Toast.makeText(WebViewActivity.this, "分享失败", 0).show();
				}
			}
		});
		view.findViewById(R.id.ll_layout3).setOnClickListener(new OnClickListener() {// 新浪分享没有title
			@Override
			public void onClick(View v) {
				if (beantemp != null) {
					ShareHelper.getInstance(WebViewActivity.this).shareToSina(beantemp.content, beantemp.pic, null, beantemp.url);
				} else {
					Toast.makeText(WebViewActivity.this, "分享失败", 0).show();
				}
			}
		});
		view.findViewById(R.id.ll_layout4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beantemp != null) {
					ShareHelper.getInstance(WebViewActivity.this).shareToQZone(beantemp.title, beantemp.content, beantemp.pic, null, beantemp.url);
				} else {
					Toast.makeText(WebViewActivity.this, "分享失败", 0).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
		dialog.show();
		// The window spans the full screen width and the full height.
		dialog.getWindow().setLayout(screenInfo.getScreenWidth(), LayoutParams.MATCH_PARENT);

		but_cancel_invite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		view.setFocusableInTouchMode(true);
		// A touch that the content views do not consume dismisses the dialog.
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	private void startIfLoggedIn(Intent intent, boolean ifneedbind) {
		// Not logged in: opens login and sets needRelogin. Logged in: starts intent, first
		// requiring a bound phone when ifneedbind is true and showing the bind dialog if none is
		// bound.
		if (!appContext.isLogin()) {// 没登录转到登录页面
			startActivityAnimated(WebViewActivity.this, UserLoginActivity.class);
			needRelogin = true;
		} else {
			if (ifneedbind) {
				if (appContext.isBindMobile()) {// 如果已绑定手机号直接启动activity，否则需要转到绑定手机号页面
					startActivity(intent);
					DialogHelper.animateNextPage(WebViewActivity.this);
				} else {
					DialogHelper.showBindPhoneDialog(WebViewActivity.this, null, "绑定手机号", 1, false, uiHandler, null);
				}
			} else {
				startActivity(intent);
				DialogHelper.animateNextPage(WebViewActivity.this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBackOrExit(true);
	}

	@Override
	protected void onDestroy() {
		// Releases every held callback holder: the location receiver, the payment observer, the
		// address observer and the static pendingCallback.
		if (locationReceiver != null) {
			unregisterReceiver(locationReceiver);
			locationReceiver = null;
		}
		if (payObserver != null) {
			ObserverHub.unregister(payObserver);
			payObserver = null;
		}
		ObserverHub.unregister(loginObserver);
		// Cleared so that a later address result does not answer a page from this destroyed
		// screen.
		pendingCallback = null;
		super.onDestroy();
	}

	/**
	 * Registered by ADDRESS_LIST_PAGE. Any Bundle published through ObserverHub while it is
	 * registered is treated as a chosen address.
	 */
	private final TypedObserver<Bundle> loginObserver = new TypedObserver<Bundle>() {

		@Override
		public void onEvent(Bundle bundle) {
			onAddressSelected(bundle);
		}

		@Override
		public Class<Bundle> getObservedType() {
			return Bundle.class;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a null data intent means the page gets no answer.
		if (requestCode == addressRequestCode
				&& data != null) {
			Bundle extras = data.getExtras();
			onAddressSelected(extras);
		}
	}

	/**
	 * Copies the bundle's address keys into WapAddressResult and answers pendingCallback with
	 * plain JSON, not the buildWapResult wrapper. If serialising fails, null is sent; a null
	 * bundle sends nothing.
	 */
	public void onAddressSelected(Bundle bundle) {
		if (bundle != null) {
			String address = bundle.getString("address");
			String street = bundle.getString("street");
			String phone = bundle.getString("phone");
			String consigne = bundle.getString("consigne");
			String longitude = bundle.getString("longitude");
			String latitude = bundle.getString("latitude");
			String result = null;
			String addressId = bundle.getString("address_id");

			WapAddressResult addressResult = new WapAddressResult();
			addressResult.address = address;
			addressResult.street = street;
			addressResult.mobile = phone;
			addressResult.consignee = consigne;
			addressResult.longitude = longitude;
			addressResult.latitude = latitude;
			addressResult.addressId = addressId;

			try {
				result = ResultParser.toJson(addressResult);
			} catch (Exception e) {
				showError("选择收货地址解析错误");
				e.printStackTrace();
			}
			if (pendingCallback != null)
				pendingCallback.onCallback(result);
		}
	}

	private void backToMainIfNeeded() {
		// Used only for screens opened from a push. If MainActivity is not among the activities
		// that AppManager tracks, it is started in a new task so that closing this screen leaves
		// it open; the flag is then cleared so this happens once.
		if (fromPush) {
			if (AppManager.getAppManager() != null && AppManager.getAppManager().findActivity(MainActivity.class) == null) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			fromPush = false;
		}
	}

}
