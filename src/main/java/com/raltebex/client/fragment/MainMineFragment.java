/*
 * Shows the signed-in user's profile page (name, avatar, points, unread-notice dot) and a set of
 * entry rows that open coupon, address, notice, points, scan, invite, feedback and dialer screens.
 * onStart binds views and listeners. onResume fills them from the user cached in appContext and
 * then calls loadUserInfo, which fetches fresh user data on a background thread and posts the
 * outcome as a Message to handler. handler updates the same views on the main thread and saves the
 * user back, and pull-to-refresh reruns the same loader. A cached red-packet flag leads to a
 * prompt dialog and then a share dialog, and a static helper shows a phone-binding prompt when the
 * mobile number is missing.
 */
package com.raltebex.client.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.a.AppTrack;
import com.baidu.mobstat.StatService;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ActivityDisplayInfo;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.ImageLoaderHelper;
import com.raltebex.client.comm.ShareHelper;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.FeedbackActivity;
import com.raltebex.client.ui.MineNoticeActivity;
import com.raltebex.client.ui.MyReceiveAddressActivity;
import com.raltebex.client.ui.SettingActivity;
import com.raltebex.client.ui.UserCouponActivity;
import com.raltebex.client.ui.UserInfoEditActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.ui.UserPhoneBindActivity;
import com.raltebex.client.ui.WebViewActivity;
import com.raltebex.client.view.CircleImageView;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.zxing.CaptureActivity;
import com.lordebex.raltebex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.TreeMap;

/**
 * Implements OnClickListener so a single onClick dispatches taps on every entry row registered in
 * onStart, switching on the view id.
 */
public class MainMineFragment extends GlobalFragment implements OnClickListener {
    /**
     * Message.what codes shared by the loader thread and handler: MSG_FAILURE carries an
     * AppException, MSG_TOAST an optional server error text, and MSG_SUCCESS a User object.
     */
    private static final int MSG_FAILURE = -1;
    private static final int MSG_TOAST = 0;
    private static final int MSG_SUCCESS = 1;

    /**
     * Current user. It is replaced from appContext in onResume and by each successful load, and is
     * changed by the judge dialog buttons before being saved back.
     */
    private User user;
    private LinearLayout userLayout;
    private View unloginView;
    private TextView creditText; // 积分
    private TextView userNameText;
    private CircleImageView headImage;
    private ImageView noticeDot;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Static, so one dialog is shared by every caller of showBindPhoneDialog. It is rebuilt when
     * a different Activity asks for it.
     */
    static CustomDialog bindPhoneDialog;
    /**
     * Created lazily on first use and reused afterwards; each show gets a freshly inflated content
     * view, so old listeners are dropped along with the old view.
     */
    private CustomDialog shareDialog;
    private CustomDialog judgeDialog;

    /**
     * Request parameters for the user-info call. The map is built once and cleared before each
     * load, so every request is sent with an empty map, and the loader thread reads this field
     * directly.
     */
    private TreeMap<String, Object> requestParams = null;
    private AppContext appContext;
    private View rootView;
    
    private TextView couponText;//优惠券
    private TextView addressText;//收货地址
    private TextView noticeText;//我的消息
    
    private TextView creditTipText;//积分
    private TextView bianzhenweiText;//辨真伪
    private TextView friendText;
    private TextView adviceText;
    private TextView telephoneText;//客服电话

    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
     * normally the main thread; that is what lets the loader thread hand results back for view
     * updates.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // 定义下拉刷新停止动画
            if (refreshLayout.isRefreshing()) {
                // Runs before the switch so the spinner stops for every outcome, including a toast
                // message with no text.
                refreshLayout.setRefreshing(false);
            }
            switch (msg.what) {
                case MSG_FAILURE:
                    // getActivity() can be null if the fragment was detached while the request
                    // ran; the message is then dropped without a toast.
                    if (msg.obj != null && getActivity() != null) {
                        ((AppException) msg.obj).makeToast(getActivity());
                    }
                    break;
                case MSG_TOAST:
                    if (msg.obj != null && getActivity() != null) {
                        DialogHelper.showToast(getActivity(), msg.obj.toString());
                    }
                    break;
                case MSG_SUCCESS:
                    if (msg.obj != null) {
                        // Saved before any view update so the rest of the app sees the fresh user
                        // even if the view work below is skipped.
                        user = (User) msg.obj;
                        appContext.saveUser(user);
                        // An empty mobile or the literal "0" counts as no phone bound, so the
                        // binding prompt appears after each successful load until a number is set.
                        if (StringUtils.isEmpty(user.mobile) || "0".equals(user.mobile)) {
                            MainMineFragment.showBindPhoneDialog(getActivity());
                        }

                        // Both branches pick the same text: the mobile number when present,
                        // otherwise user_name. For example, mobile "0" with user_name "guest1"
                        // shows "guest1".
                        if (user.is_main == 1) {
                            if (StringUtils.isEmpty(user.mobile)
                                    || "0".equals(user.mobile)) {
                                userNameText.setText(user.user_name);
                            } else {
                                userNameText.setText(user.mobile);
                            }
                        } else {
                            if (StringUtils.isEmpty(user.mobile)
                                    || "0".equals(user.mobile)) {
                                userNameText.setText(user.user_name);
                            } else {
                                userNameText.setText(user.mobile);
                            }
                        }

                        // Any non-zero noticeCount shows the dot; zero hides it.
                        if (user.noticeCount != 0) {
                            noticeDot.setVisibility(View.VISIBLE);
                        } else {
                            noticeDot.setVisibility(View.GONE);
                        }

                        ImageLoaderHelper.display(user.header_image, headImage, ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true));
                        // Here the check uses the untrimmed value while the displayed text is
                        // trimmed, so " 120 " is shown through the credit string built from "120".
                        if (StringUtils.isEmpty(user.total_points)
                                || "0".equals(user.total_points)) {
                            creditText.setVisibility(View.GONE);
                        } else {
                            creditText.setVisibility(View.VISIBLE);
                            // getString needs the fragment attached to an Activity; a message that
                            // arrives after detachment skips only this text update.
                            if (isAdded()) {
                                creditText.setText(getString(R.string.credit, user.total_points.trim()));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which this instance
            // does not override.
            return false;
        }

    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root params are not resolved against the
        // container; rootView is kept for onStart, which looks up every child view from it.
        rootView = inflater.inflate(R.layout.fragment_main_mine, null, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext stays null if no Activity is attached yet; onResume repeats the lookup when
        // it is still null.
        if (getActivity() != null) {
            appContext = (AppContext) getActivity().getApplicationContext();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // View lookups and listeners are set here rather than in onCreateView, so they are redone
        // on every start; rootView is null only before onCreateView has run.
        if (rootView != null) {
            unloginView = rootView.findViewById(R.id.rl_main_unlogin);
            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mine_RefreshLayout);
            // Four colours cycled by the pull-to-refresh spinner.
            refreshLayout.setColorScheme(android.R.color.holo_blue_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_green_light);
            refreshLayout.setOnRefreshListener(new RefreshListener());

            userLayout = (LinearLayout) rootView.findViewById(R.id.rl_main_user);
            userNameText = (TextView) rootView.findViewById(R.id.main_user_name);
            headImage = (CircleImageView) rootView.findViewById(R.id.main_user_head);
            noticeDot = (ImageView) rootView.findViewById(R.id.iv_notice_point);

            creditText = (TextView) rootView.findViewById(R.id.credit);
            // Every row below routes to this fragment's onClick; an id without a case in its
            // switch falls to default and does nothing.
            unloginView.setOnClickListener(this);
            userLayout.setOnClickListener(this);
            rootView.findViewById(R.id.rl_setting).setOnClickListener(this);
            rootView.findViewById(R.id.mine_coupon).setOnClickListener(this);
            rootView.findViewById(R.id.mine_credit).setOnClickListener(this);
            rootView.findViewById(R.id.mine_bianzhenwei).setOnClickListener(this);
            rootView.findViewById(R.id.mine_shipping_address_manager).setOnClickListener(this);
            rootView.findViewById(R.id.mine_notice).setOnClickListener(this);
            rootView.findViewById(R.id.mine_friend).setOnClickListener(this);
            rootView.findViewById(R.id.mine_advice).setOnClickListener(this);
            rootView.findViewById(R.id.telephone).setOnClickListener(this);
            
            couponText=(TextView)rootView.findViewById(R.id.tv_coupon);
            // getCompoundDrawables returns left, top, right and bottom; index 1 is the top icon,
            // resized here to a 24dp square. The layout must define a top drawable on this view,
            // or the array slot is null.
            couponText.getCompoundDrawables()[1].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 24.0F), DialogHelper.dipToPx(getActivity(), 24.0F));
            
            addressText=(TextView)rootView.findViewById(R.id.tv_address_manager);
            addressText.getCompoundDrawables()[1].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 24.0F), DialogHelper.dipToPx(getActivity(), 24.0F));
            
            noticeText=(TextView)rootView.findViewById(R.id.tv_notice);
            noticeText.getCompoundDrawables()[1].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 24.0F), DialogHelper.dipToPx(getActivity(), 24.0F));
            
            creditTipText=(TextView)rootView.findViewById(R.id.tv_credit);
            // Index 0 is the left drawable; the list rows use 20dp icons, converted to pixels for
            // the current screen density.
            creditTipText.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 20.0F), DialogHelper.dipToPx(getActivity(), 20.0F));
            
            bianzhenweiText=(TextView)rootView.findViewById(R.id.tv_bianzhenwei);
            bianzhenweiText.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 20.0F), DialogHelper.dipToPx(getActivity(), 20.0F));
            
            friendText=(TextView)rootView.findViewById(R.id.tv_friend);
            friendText.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 20.0F), DialogHelper.dipToPx(getActivity(), 20.0F));
            
            adviceText=(TextView)rootView.findViewById(R.id.tv_advice);
            adviceText.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 20.0F), DialogHelper.dipToPx(getActivity(), 20.0F));
            
            telephoneText=(TextView)rootView.findViewById(R.id.tv_telephone);
            telephoneText.getCompoundDrawables()[0].setBounds(0, 0, DialogHelper.dipToPx(getActivity(), 20.0F), DialogHelper.dipToPx(getActivity(), 20.0F));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // These page-start calls pair with the page-end calls in onPause under the same
            // "MainMine" name.
            StatService.onPageStart(getActivity(), "MainMine");
        }
        MobclickAgent.onPageStart("MainMine");
        AppTrack.countViewWithTitle("MePage","我的","ozsru=" + appContext.getLoginId());
        if (appContext == null) {
            appContext = (AppContext) this.getActivity()
                    .getApplicationContext();
        }
        // Starts from the cached user so the page fills at once; loadUserInfo below replaces it
        // when the request returns.
        user = appContext.getUserInfo();
        // Without a valid login only the sign-in row is shown; points and the notice dot are
        // hidden.
        if (!appContext.isUserValid()) { // 未登陆
            unloginView.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
            creditText.setVisibility(View.GONE);
            noticeDot.setVisibility(View.GONE);
        } else {
            // The red-packet prompt needs all three conditions: is_exist 0, is_showdialog 1 and a
            // non-empty redirect_url. Either dialog button sets is_showdialog to 0 and saves the
            // user, so the prompt does not come back on the next resume.
            if (user.is_exist == 0 && user.is_showdialog == 1 && !StringUtils.isEmpty(user.redirect_url)) {
                showJudgeDialog();
            }
            // 已登录
            loadUserInfo();
            userLayout.setVisibility(View.VISIBLE);
            // Trimmed before the check, so " 0 " hides the points line just like "0".
            if (StringUtils.isEmpty(user.total_points)
                    || "0".equals(user.total_points.trim())) {
                creditText.setVisibility(View.GONE);
            } else {
                creditText.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    creditText.setText(getString(R.string.credit, user.total_points));
                }
            }
            unloginView.setVisibility(View.GONE);

            if (user.is_main == 1) {
                if (StringUtils.isEmpty(user.mobile) || "0".equals(user.mobile)) {
                    userNameText.setText(user.user_name);
                } else {
                    userNameText.setText(user.mobile);
                }
            } else {
                if (StringUtils.isEmpty(user.mobile) || "0".equals(user.mobile)) {
                    userNameText.setText(user.user_name);
                } else {
                    userNameText.setText(user.mobile);
                }
            }
            if (user.noticeCount != 0) {
                // 有新消息
                noticeDot.setVisibility(View.VISIBLE);
            } else {
                noticeDot.setVisibility(View.GONE);
            }
        }

        // Avatar loading sits outside the login branch, so it runs on every resume with whatever
        // user appContext returned.
        ImageLoaderHelper.display(user.header_image, headImage, ImageLoaderHelper.buildOptions(R.drawable.ic_user_def, true));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            StatService.onPageEnd(getActivity(), "MainMine");
        }
        MobclickAgent.onPageEnd("MainMine");
    }

    @Override
    public void onClick(View v) {
        // Each case opens another screen. For pages that need a login, the case sends the user to
        // UserLoginActivity instead and passes the target class name as from_activity.
        switch (v.getId()) {
            case R.id.rl_main_unlogin: // 未登陆
            {
                if(getActivity()!= null){
                    startActivity(new Intent(getActivity(), UserLoginActivity.class));
                    // Replaces the default transition with a slide-in-from-bottom animation for
                    // the login screen.
                    getActivity().overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_shareboard_animation_out);
                }
                break;
            }
            case R.id.rl_main_user: // 个人中心
            {
                // 跳转个人中心
                if (appContext != null && getActivity() != null) {
                    appContext.startActivity(getActivity(), UserInfoEditActivity.class);
                }
                break;
            }
            case R.id.rl_setting: // 设置
            {
                // 跳转设置
                if (appContext != null && getActivity() != null) {
                    appContext.startActivity(getActivity(), SettingActivity.class);
                }
                break;
            }
            case R.id.mine_coupon: // 优惠券
            { // 跳转优惠券页面
                Bundle bundle = new Bundle();
                // is_coupon travels in the same bundle whether it goes to the coupon screen or,
                // with from_activity added, to the login screen.
                bundle.putBoolean("is_coupon", true);
                if (appContext != null && getActivity() != null) {
                    if (appContext.isUserValid()) {
                        appContext.startActivityWithExtras(getActivity(), UserCouponActivity.class, bundle);
                    } else {
                        bundle.putString("from_activity", "com.raltebex.client.ui.UserCouponActivity");
                        appContext.startActivityWithExtras(getActivity(), UserLoginActivity.class, bundle);
                    }
                }
                break;
            }
            case R.id.mine_shipping_address_manager: // 收货地址管理
            {
                // Opens the address list without checking login state here.
                appContext.startActivity(getActivity(), MyReceiveAddressActivity.class);
                break;
            }
            case R.id.mine_notice: // 消息
            {
                if (appContext != null && getActivity() != null) {
                    if (appContext.isUserValid()) {
                        appContext.startActivity(getActivity(), MineNoticeActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("from_activity", "com.raltebex.client.ui.MineNoticeActivity");
                        appContext.startActivityWithExtras(getActivity(), UserLoginActivity.class, bundle);
                    }
                }
                break;
            }
            case R.id.mine_credit: // 积分
            {
                if (appContext != null && getActivity() != null) {
                    Bundle b_credit = new Bundle();
                    // Points and invite both open WebViewActivity on a fixed URL; isShowBottom is
                    // true here and false for the invite page.
                    b_credit.putString("web_url", ApiUrls.MINE_CREDIT_URL);
                    b_credit.putBoolean("isShowBottom", true);
                    appContext.startActivityWithExtras(getActivity(),
                            WebViewActivity.class,
                            b_credit);
                }
                break;
            }
            case R.id.mine_bianzhenwei: // 辩真伪
            {
                Bundle bundle = new Bundle();
                // CaptureActivity receives the label under the key fromActivity, which is a
                // different key from the from_activity used by the login redirects.
                bundle.putString("fromActivity", "辨真伪");
                appContext.startActivityWithExtras(getActivity(),
                        CaptureActivity.class, bundle);
                break;
            }
            case R.id.mine_friend: // 邀请好友
            {
                if (appContext != null && getActivity() != null) {
                    Bundle b = new Bundle();
                    b.putString("web_url", ApiUrls.MINE_FRIEND_URL);
                    b.putBoolean("isShowBottom", false);
                    appContext.startActivityWithExtras(getActivity(), WebViewActivity.class, b);
                }
                break;
            }
            case R.id.mine_advice: // 意见反馈
            {
                if (getActivity() != null) {
                    Intent intent_advice = new Intent(getActivity(),
                            FeedbackActivity.class);
                    startActivity(intent_advice);
                    // Applies the shared page transition right after the new screen is started.
                    DialogHelper.animateNextPage(getActivity());
                }
            }
            break;
            case R.id.telephone:
            	// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
            	// call to the user.
            	Intent phone_intent=new Intent("android.intent.action.DIAL",Uri.parse("tel:"+"4000000000"));
            	startActivity(phone_intent);
            	break;
            default:
                break;
        }
    }

    // 红包分享提示框
    private void showJudgeDialog() {
        // Guards against a fragment that is already detached when onResume triggers the prompt.
        if (isAdded() && getActivity() != null) {
            // Created once and made non-cancellable, so only its two buttons close it.
            if (judgeDialog == null) {
                judgeDialog = new CustomDialog(getActivity(), R.style.customDialogStyle);
                judgeDialog.setCancelable(false);
            }

            // A new view is inflated and set on every call, replacing the previous content and its
            // listeners.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_judge_dialog, null);
            judgeDialog.setContentView(view);
            TextView content = (TextView) view.findViewById(R.id.dialog_line1);

            ImageView iv_order_hongbao = (ImageView) view
                    .findViewById(R.id.iv_order_hongbao);
            iv_order_hongbao.setVisibility(View.VISIBLE);

            Button dialog_button_cancle = (Button) view
                    .findViewById(R.id.dialog_button_cancle);
            Button dialog_button_ok = (Button) view
                    .findViewById(R.id.dialog_button_ok);
            content.setText("送你一些红包，发给朋友们抢吧!");
            dialog_button_cancle.setText("含泪放弃");
            dialog_button_ok.setText("马上发");

            dialog_button_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    judgeDialog.dismiss();
                    // Clearing is_showdialog and saving makes the onResume condition false the
                    // next time.
                    user.is_showdialog = 0;
                    appContext.saveUser(user);
                }
            });
            dialog_button_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    judgeDialog.dismiss();
                    user.is_showdialog = 0;
                    appContext.saveUser(user);
                    // Reloads the user from appContext after saving, and takes the share title,
                    // description, image and redirect URL from that copy.
                    user = appContext.getUserInfo();
                    showShareDialog(user.share_title, user.share_desc,
                            user.image_url, user.redirect_url);
                }
            });

            judgeDialog.show();
        }
    }

    @SuppressLint("InflateParams")
    private void showShareDialog(final String share_title,
            final String share_desc, final String image_url,
            final String redirect_url) {
        // Requires judgeDialog to exist, so this method is only reached through the OK button of
        // showJudgeDialog.
        judgeDialog.dismiss();
        if (isAdded() && getActivity() != null) {
            // Screen size is read here and used after show() to stretch the dialog window to the
            // full screen width.
            ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(getActivity());
            if (shareDialog == null) {
                shareDialog = new CustomDialog(getActivity(), R.style.customDialogStyle);
                shareDialog.setCancelable(false);
                shareDialog.setCanceledOnTouchOutside(false);
            }

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_common_dialog2, null);
            // but_button1 from the shared dialog layout is hidden; the share panels and the cancel
            // button are wired below.
            view.findViewById(R.id.but_button1).setVisibility(View.GONE);
            shareDialog.setContentView(view);

            LinearLayout ll_share3 = (LinearLayout) view.findViewById(R.id.ll_share3);
            LinearLayout ll_share4 = (LinearLayout) view.findViewById(R.id.ll_share4);
            Button but_cancel_invite = (Button) view.findViewById(R.id.but_cancel_invite);

            view.findViewById(R.id.ll_share1).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    // Each share target appends its own share_channel number to redirect_url, so
                    // redirect_url must already carry a query string: a URL ending in ?id=5
                    // becomes ?id=5&share_channel=1. The ic_bouns bitmap is decoded again on each
                    // tap.
                    ShareHelper.getInstance(getActivity()).shareToWeixin(
                            share_title,
                            share_desc,
                            image_url,
                            BitmapFactory.decodeResource(getResources(),R.drawable.ic_bouns),
                            redirect_url + "&share_channel=1");
                }
            });

            // Same arguments as the first target, but with share_channel=2.
            view.findViewById(R.id.ll_share2).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    ShareHelper.getInstance(getActivity()).shareToWeixinCircle(
                            share_title,
                            share_desc,
                            image_url,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
                            redirect_url + "&share_channel=2");
                }
            });

            // 仅对已登录且登录方式为4的用户显示
            if (!appContext.isUserValid()) {
                ll_share3.setVisibility(View.GONE);
            } else {

                if (user.login_type == 4)
                {
                    ll_share3.setVisibility(View.VISIBLE);
                    ll_share3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareDialog.dismiss();
                            // This target gets the title and description joined into one string,
                            // and share_channel=3.
                            ShareHelper.getInstance(getActivity()).shareToSina(
                                    (share_title + share_desc),
                                    (image_url.replace("1\\.", "2\\.")),
                                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
                                    redirect_url + "&share_channel=3");
                        }
                    });
                } else {
                    ll_share3.setVisibility(View.GONE);
                }
            }

            ll_share4.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    // Same arguments as the first two targets, but with share_channel=4.
                    ShareHelper.getInstance(getActivity()).shareToQZone(
                            share_title,
                            share_desc,
                            image_url,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_bouns),
                            redirect_url + "&share_channel=4");
                }
            });

            // 取消邀请
            but_cancel_invite.setBackgroundResource(R.drawable.bg_red_white_corn);
            // The cancel button only dismisses the dialog; the saved flags and the redirect URL
            // stay as they are.
            but_cancel_invite.setTextColor(getActivity().getResources().getColor(R.color.red));
            but_cancel_invite.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    shareDialog.dismiss();
                }
            });

            ll_share3.setVisibility(View.GONE);
            ll_share4.setVisibility(View.GONE);

            shareDialog.show();
            // -1 is the MATCH_PARENT value, so the window spans the full height and the screen
            // width read earlier; the size is set after show() so it applies to the window on
            // screen.
            shareDialog.getWindow().setLayout(screenInfo.getScreenWidth(), -1);
            shareDialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() { // 下拉刷新
            // Pull-to-refresh reuses the resume loader; handler stops the spinner when the result
            // arrives.
            loadUserInfo();
        }

    }

    // 加载用户数据
    private void loadUserInfo() {
        if (getActivity() != null) {
            if (appContext.isUserValid()) {
                // When offline only a toast is shown, and no message is sent to handler.
                if (!NetUtil.isNetworkAvailable(getActivity())) {
                    DialogHelper.showToastRes(getActivity(), R.string.network_not_connected);
                } else {
                    if (requestParams == null) {
                        requestParams = new TreeMap<String, Object>();
                    } else {
                        requestParams.clear();
                    }
                    // The network call runs off the main thread; everything it produces goes back
                    // through one Message so that handler can touch the views.
                    new Thread() {
                        @Override
                        public void run() {
                            // obtainMessage targets handler, so sendMessage below delivers the
                            // message on handler's thread.
                            Message msg = handler.obtainMessage();
                            try {
                                Result result = ApiHelper.request(getActivity(), requestParams, ApiUrls.USER_INFO_URL, User.class);
                                // Success is the value 1; any other value becomes MSG_TOAST.
                                if (result.getSuccess() == 1) {
                                    msg.what = MSG_SUCCESS;
                                    msg.obj = result.getObject();
                                } else {
                                    msg.what = MSG_TOAST;
                                    // An empty error text leaves obj null, so handler shows no
                                    // toast but still stops the spinner. arg1 carries the error
                                    // code, which handler does not read.
                                    if (!StringUtils.isEmpty(result.getErr_msg())) {
                                        msg.obj = result.getErr_msg();
                                    }
                                    msg.arg1 = result.getErr_code();
                                }
                            } catch (AppException e) {
                                e.printStackTrace();
                                // The AppException is passed whole so handler can call its
                                // makeToast on the main thread.
                                msg.what = MSG_FAILURE;
                                msg.obj = e;
                            }
                            handler.sendMessage(msg);
                        }
                    }.start();

                }
            } else {
                // Without a valid login no request is made; the spinner is only stopped after 3000
                // ms. This Handler binds to the calling thread, which is the main thread when the
                // call comes from onResume or the refresh listener.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                    }
                }, 3000);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static so code outside this fragment can show the same prompt for its own Activity, which
     * then owns the dialog.
     */
    static public void showBindPhoneDialog(final Activity context) {
        if (context != null) {
            // setOwnerActivity below records the owner that this comparison checks, so the shared
            // dialog is reused only for the Activity that created it.
            if (bindPhoneDialog == null || bindPhoneDialog.getOwnerActivity() != context) {
                bindPhoneDialog = new CustomDialog(context, R.style.customDialogStyle);
                bindPhoneDialog.setOwnerActivity(context);
            }
            View view = LayoutInflater.from(context).inflate(R.layout.common_singletext_dialog, null);
            TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
            Button dialog_button_cancle = (Button) view.findViewById(R.id.dialog_button_cancle);
            Button dialog_button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
            dialog_button_ok.setTextColor(Color.WHITE);

            dialog_content.setText("为了商家可以联系到你，绑定一下手机号吧~");
            dialog_button_ok.setText("去绑定");

            dialog_button_cancle.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bindPhoneDialog.isShowing()) {
                        bindPhoneDialog.dismiss();
                    }
                }
            });
            dialog_button_cancle.setText("以后再说");
            dialog_button_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // isShowing keeps a click on an already dismissed dialog from doing anything;
                    // the bind screen is started from the calling Activity before the dialog
                    // closes.
                    if (bindPhoneDialog.isShowing()) {
                        // 去绑定
                        Intent intent = new Intent(context, UserPhoneBindActivity.class);
                        context.startActivity(intent);
                        bindPhoneDialog.dismiss();
                    }
                }
            });

            // The content view is replaced on every call, even while the dialog is showing, so the
            // button listeners always use the latest context.
            bindPhoneDialog.setContentView(view);
            bindPhoneDialog.setCanceledOnTouchOutside(false);
            // Avoids a second show() on a dialog already on screen; a repeat call while it is
            // visible only swaps its content.
            if (!bindPhoneDialog.isShowing()) {
                bindPhoneDialog.show();
            }
        }

    }

}
