/*
 * Shows a web page inside a fragment and turns some of its links and script messages into native
 * screens. onCreateView finds the views, builds a signed redirect URL that carries the page
 * address as back_url, then sets up the WebView and loads that URL. A loading or error overlay is
 * switched by setState, driven by network checks, WebView callbacks and the loadFailed flag they
 * share. Link clicks are matched by URL pattern in PageWebViewClient, while page scripts call
 * JsBridge, whose JSON is parsed off the main thread and handed to handler to open the screen
 * named by its tag.
 */
package com.raltebex.client.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltebex.client.bean.WebViewJsonBean;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.InviteDetailActivity;
import com.raltebex.client.ui.InviterCardingActivity;
import com.raltebex.client.ui.InvitesListActivity;
import com.raltebex.client.ui.MainActivity;
import com.raltebex.client.ui.ShakeActivity;
import com.raltebex.client.ui.ShareShineDetailActivity;
import com.raltebex.client.ui.ShareShineListActivity;
import com.raltebex.client.ui.ShopDetailsActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.client.zxing.CaptureActivity;
import com.lordebex.raltebex.R;
import com.umeng.analytics.MobclickAgent;
import com.baidu.mobstat.StatService;
import com.a.a.AppTrack;

import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFindFragment extends GlobalFragment {

	private static final String TAG = "MainFindFragment";

	private View rootView;
	private WebView webView;
	// 错误页面
	private RelativeLayout commonErrorLayout;
	private RelativeLayout errorLayout;
	// 加载页面
	private LinearLayout loadingLayout;
	// 图标
	private ImageView errorImage;
	// 文字
	private TextView errorText;

	private ImageView loadingImage;

	private Animation loadingAnimation;

	private LinearInterpolator interpolator;
	// 重试按钮
	private TextView reloadButton;

	private TextView titleText;
	private ImageView titleLeftImage;

	/**
	 * Application-wide context set in onCreate; view setup, network checks and screen launches
	 * below all use it, so it must exist before onCreateView runs.
	 */
	private AppContext appContext;

	/**
	 * Address loaded first and loaded again by the reload button; it is assigned only when backUrl
	 * passes the check in initTitleBar.
	 */
	private String signedUrl;

	private String backUrl;

	private WebViewJsonBean currentBean;

	/**
	 * Query parameters handed to NetUtil.buildSignedUrl; as a TreeMap it keeps its keys in sorted
	 * order.
	 */
	private TreeMap<String, Object> params = new TreeMap<String, Object>();

	/**
	 * Set by onReceivedError and cleared only when an online load starts, so onPageFinished, which
	 * still fires after a failed load, can keep the server error panel instead of hiding the
	 * overlay.
	 */
	private boolean loadFailed = false;

	/**
	 * State codes for setState; STATE_DONE hides the whole overlay, the others show it with either
	 * the spinner or an error icon and message.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_LOADING = 1;
	// 提示及重试界面:网络不给力
	private static final int STATE_ERROR = 2;
	// 提示及重试界面:服务器不给力
	private static final int STATE_SOCKET_ERROR = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored here rather than in onCreateView because initTitleBar and initWebView read it
		// while the view is being created.
		appContext = (AppContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_find, null, false);
		initViews();
		// initTitleBar sets signedUrl, which initWebView loads at once, so these two calls must
		// stay in this order.
		initTitleBar();
		initWebView();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause under the same name, so each visible period
		// is counted by both analytics libraries; the third call also logs a view with the login
		// id appended.
		StatService.onPageStart(getActivity(), "MainFind");
		MobclickAgent.onPageStart("MainFind");
		AppTrack.countViewWithTitle("FindPage", "发现页", "ozsru=" + appContext.getLoginId());
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "MainFind");
		MobclickAgent.onPageEnd("MainFind");
	}

	private void initViews() {
		commonErrorLayout = (RelativeLayout) rootView.findViewById(R.id.common_error_layout);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_err_layout);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_loading_layout);
		errorImage = (ImageView) rootView.findViewById(R.id.iv_error);
		errorText = (TextView) rootView.findViewById(R.id.tv_err_text);
		loadingImage = (ImageView) rootView.findViewById(R.id.iv_wai);
		loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim);
		interpolator = new LinearInterpolator();
		// A linear interpolator gives the loading animation a constant speed.
		loadingAnimation.setInterpolator(interpolator);
		reloadButton = (TextView) rootView.findViewById(R.id.tv_reload_btn);
		reloadButton.setText("重新加载");
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries the same signed URL, which repeats the network check and the loading
				// state in loadPage.
				loadPage(signedUrl);
			}
		});
	}

	private void initTitleBar() {
		titleText = (TextView) rootView.findViewById(R.id.titile_text);
		titleText.setText("发现");

		titleLeftImage = (ImageView) rootView.findViewById(R.id.titile_left_imageview);
		titleLeftImage.setVisibility(View.GONE);

		backUrl = ApiUrls.FIND_PAGE_URL;
		// back_url carries the page address to the redirect endpoint; the signed URL is built only
		// when that address is non-empty and contains the expected host text.
		params.put("back_url", backUrl);
		if (!TextUtils.isEmpty(backUrl) && backUrl.contains("shopapp.example")) {
			signedUrl = NetUtil.buildSignedUrl(appContext, ApiUrls.REDIRECT_URL, params);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		// Both the app cache and the HTTP cache are turned off, so every load, including a reload,
		// goes to the network.
		webSettings.setAppCacheEnabled(false);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		if (appContext.getSdkVersion() > 8) {
		}
		webSettings.setDomStorageEnabled(true);
		// 设置支持javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(chromeClient);
		// Returning false leaves long presses to the WebView's own handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		// js接口
		webView.addJavascriptInterface(new JsBridge(appContext), "android");
		// JsBridge was just exposed to page scripts as the global object android, so a page can
		// call android.getStringOnAndroid(json).
		loadPage(signedUrl);
	}

	private void loadPage(String url) {
		// Used only on the offline path: its message, sent after 300 ms, switches the overlay from
		// the spinner to the no-network panel, so the spinner shows briefly before the error.
		final Handler delayHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				setState(STATE_ERROR);
				return false;
			}
		});
		// 当网络可用的时候直接加载网络数据
		if (NetUtil.isNetworkAvailable(appContext)) {
			setState(STATE_LOADING);
			// Cleared before each online load so an earlier failure does not make the next
			// onPageFinished show the error panel.
			loadFailed = false;
			webView.loadUrl(url);
		} else {
			setState(STATE_LOADING);
			delayHandler.sendEmptyMessageDelayed(0, 300);
		}
	}

	/**
	 * Switches the overlay by visibility; any code other than the four states falls to default and
	 * changes nothing. STATE_DONE hides only the outer layout and leaves loadingLayout as it was.
	 */
	private void setState(int state_type) {
		switch (state_type) {
		case STATE_DONE:
			commonErrorLayout.setVisibility(View.GONE);
			loadingImage.clearAnimation();
			break;
		case STATE_LOADING:
			// Clearing before starting restarts the animation from the beginning if it was already
			// running.
			loadingImage.clearAnimation();
			loadingImage.startAnimation(loadingAnimation);
			commonErrorLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			break;
		case STATE_ERROR:
			commonErrorLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			errorImage.setImageResource(R.drawable.wifi);
			errorText.setText("世界上最遥远的距离就是木有网...");
			loadingImage.clearAnimation();
			break;
		case STATE_SOCKET_ERROR:
			commonErrorLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			errorImage.setImageResource(R.drawable.fuwuqi);
			errorText.setText("请求超时，请稍后重试...");
			loadingImage.clearAnimation();
			break;
		default:
			break;
		}
	}

	/**
	 * webview client 主要用于处理webview加载的回调,如加载出错,加载成功等.
	 * 
	 */
	private class PageWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// onPageFinished also fires after onReceivedError, so the flag decides between the
			// timeout panel and hiding the overlay.
			if (loadFailed) {
				setState(STATE_SOCKET_ERROR);
			} else {
				setState(STATE_DONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The flag keeps onPageFinished and onProgressChanged from replacing this error panel.
			loadFailed = true;
			setState(STATE_SOCKET_ERROR);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The checks run only when the network is available; otherwise, or when no pattern
			// matches, false is returned and the WebView loads the URL itself, while true means it
			// was handled here. Patterns are substring tests taken in order, so the first match
			// wins: a URL with /discern?k=counterfeit must be tested before plain /discern, which
			// would also match it.
			if (NetUtil.isNetworkAvailable(appContext)) {
				Bundle bundle = new Bundle();
				// Links marked jkd_new_window go to whatever app handles ACTION_VIEW for that URL
				// instead of staying in the WebView.
				if (!TextUtils.isEmpty(url) && url.contains("jkd_new_window")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					DialogHelper.animateNextPage(getActivity());
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/user/login")) {
					// The stored user is cleared before the login screen opens.
					appContext.clearUser();
					Intent intent = new Intent(getActivity(), UserLoginActivity.class);
					getActivity().startActivity(intent);
					DialogHelper.animateNextPage(getActivity());
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/invite")) {
					appContext.startActivity(getActivity(), InvitesListActivity.class);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/shake")) {
					appContext.startActivity(getActivity(), ShakeActivity.class);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/share")) {
					appContext.startActivity(getActivity(), ShareShineListActivity.class);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/discern?k=counterfeit")) {// 防伪码
					bundle.putString("fromActivity", "防伪码");
					appContext.startActivityWithExtras(getActivity(), CaptureActivity.class, bundle);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/discern")) {// 辨真伪
					bundle.putString("fromActivity", "辨真伪");
					appContext.startActivityWithExtras(getActivity(), CaptureActivity.class, bundle);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.endsWith("/LC6j92J5Zi")) {
					bundle.putString("web_url", url);
					bundle.putBoolean("isShowBottom", true);
					bundle.putBoolean("isNeedPublicPara", false);
					appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
					return true;
				} else if (!TextUtils.isEmpty(url) && isHostOf(url, "pay.xiaojukeji.com")) {
					bundle.putString("web_url", url);
					bundle.putBoolean("isShowBottom", true);
					bundle.putBoolean("isNeedPublicPara", false);
					appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
					return true;
				} else if (!TextUtils.isEmpty(url) && isHostOf(url, "edaijia.cn")) {
					bundle.putString("web_url", url);
					bundle.putBoolean("isShowBottom", true);
					bundle.putBoolean("isNeedPublicPara", false);
					appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
					return true;
				} else if (!TextUtils.isEmpty(url) && url.contains("/sign")) {// 签到
					bundle.putString("web_url", url);
					bundle.putBoolean("isShowBottom", true);
					appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, bundle);
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

	}

	/**
	 * Compares the URL's lower-cased host with domain. With domain example.com, host
	 * Pay.Example.com becomes pay.example.com and matches by the dot suffix, while notexample.com
	 * fails both tests because the suffix includes the leading dot. A URL with no host gives
	 * false.
	 */
	private static boolean isHostOf(String url, String domain) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals(domain) || host.endsWith("." + domain);
	}

	private final WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// While the activity is finishing no dialog is shown and false is returned, leaving
			// the alert to the WebView's default handling.
			if (!getActivity().isFinishing()) {
				// The dialog cannot be cancelled, so its button is the only way out; it confirms
				// the JsResult and lets the page's script continue.
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage(message)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});

				if (b != null) {
					b.setCancelable(false);
					b.create();
					b.show();
				}
				return true;
			}
			return false;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Re-shows the spinner mid-load only when loadingLayout is hidden, which happens after
			// an error state, and no error was recorded. After STATE_DONE loadingLayout stays
			// visible, so progress from a later load does not trigger this.
			if (newProgress != 0 && newProgress != 100 && !loadFailed && loadingLayout.getVisibility() == View.GONE) {
				setState(STATE_LOADING);
			}
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 正确成功执行
				// The tag is never null because parseJson fills missing keys with empty strings.
				currentBean = (WebViewJsonBean) msg.obj;
				if (currentBean.tag.equals("home")) {// 首页
					appContext.startActivity(getActivity(), MainActivity.class);
				} else if (currentBean.tag.equals("shopDetail")) {// 店铺详情
					Bundle bundle = new Bundle();
					bundle.putString("shop_id", currentBean.params);
					appContext.startActivityWithExtras(getActivity(), ShopDetailsActivity.class, bundle);
				} else if (currentBean.tag.equals("shake")) {// 摇一摇
					appContext.startActivity(getActivity(), ShakeActivity.class);
				} else if (currentBean.tag.equals("goodsDetail")) {
				} else if (currentBean.tag.equals("userCard")) {// 邀请卡片
					Bundle bundle = new Bundle();
					bundle.putString("invite_user_id", currentBean.params);
					appContext.startActivityWithExtras(getActivity(), InviterCardingActivity.class, bundle);
				} else if (currentBean.tag.equals("inviteDetail")) {// 邀请详情
					Bundle bundle = new Bundle();
					bundle.putString("invite_id", currentBean.params);
					appContext.startActivityWithExtras(getActivity(), InviteDetailActivity.class, bundle);
				} else if (currentBean.tag.equals("shareDetail")) {// 晒图详情
					Bundle bundle = new Bundle();
					bundle.putString("share_id", currentBean.params);
					appContext.startActivityWithExtras(getActivity(), ShareShineDetailActivity.class, bundle);
				} else if (currentBean.tag.equals("bindMobile")) {// 绑定手机号
				}
				break;
			}
		}
	};

	public class JsBridge {
		Context context;

		public JsBridge(Context context) {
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
						} else {
							msg.obj = parseJson(jsonfromJs);
							msg.what = 1;
						}
					} catch (JSONException e) {
						msg.what = 2;// json转化出错
					}
					handler.sendMessage(msg);

				}
			}).start();
		}

		/**
		 * Reads six string fields of a JSON object into a bean; each missing key becomes an empty
		 * string so callers need no null checks. For example, {"tag":"shake"} gives tag "shake"
		 * and five empty fields. Input that is not a JSON object throws JSONException, which
		 * getStringOnAndroid reports as what 2.
		 */
		public WebViewJsonBean parseJson(String json) throws JSONException {
			// json属性: tag、title、url、pic、content、params
			WebViewJsonBean bean = new WebViewJsonBean();
			JSONObject jo = new JSONObject(json);
			if (jo.has("tag")) {
				bean.tag = jo.getString("tag");
			} else {
				bean.tag = "";
			}
			if (jo.has("title")) {
				bean.title = jo.getString("title");
			} else {
				bean.title = "";
			}
			if (jo.has("url")) {
				bean.url = jo.getString("url");
			} else {
				bean.url = "";
			}
			if (jo.has("pic")) {
				bean.pic = jo.getString("pic");
			} else {
				bean.pic = "";
			}
			if (jo.has("content")) {
				bean.content = jo.getString("content");
			} else {
				bean.content = "";
			}
			if (jo.has("params")) {
				bean.params = jo.getString("params");
			} else {
				bean.params = "";
			}
			return bean;
		}

	}

}
