/*
 * Shows unread-notice counts for four categories: order, coupon, points and other. loadNotices
 * fetches the counts from NOTICE_COUNT on a background thread and posts a Message to handler,
 * which switches on msg.arg1. On success, handler shows or hides one badge for each type_id 0, 9,
 * 10 and 11. Tapping a category opens DiffNoticeListActivity with the same type_id and a title,
 * and sets needRefresh so that onResume reloads the counts. A swipe triggers a reload after a
 * three-second delay.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.bean.NoticeList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

public class MineNoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are msg.arg1 values; CODE_SUCCESS is 0, the default for arg1, so a Message that was
     * never filled in counts as success.
     */
    private final static int CODE_SUCCESS = 0;
    private final static int CODE_ERROR = 1;
    private final static int CODE_EXCEPTION = 2;
    /**
     * Compared with the server's err_code; on a match, handler shows the message and opens the
     * login screen.
     */
    private final static int CODE_LOGIN_EXPIRED = 9001;
    NoticeList noticeList;
    TextView titleText;
    TextView orderCountText;
    TextView copCountText;
    TextView gradeCountText;
    TextView otherCountText;
    RelativeLayout orderLayout;
    RelativeLayout copLayout;
    RelativeLayout gradeLayout;
    RelativeLayout otherLayout;
    private ImageView backImage;
    private SwipeRefreshLayout refreshLayout;

    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_notice);
        // Starts login when there is no session, but the views are still set up and the counts are
        // still requested.
        if (!appContext.isLoggedIn()) {
            appContext.launchActivity(this, UserLoginActivity.class);
        }
        initViews();
        loadNotices();
    }

    private void loadNotices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // The request sends no parameters of its own.
                TreeMap<String, Object> params = new TreeMap<>();
                try {
                    Result result = ApiHelper.request(
                            MineNoticeActivity.this, params, ApiUrls.NOTICE_COUNT, NoticeList.class);
                    // If success is 1 but no NoticeList comes back, arg1 stays 0 and obj stays
                    // null, and handler then does nothing.
                    if (result.getSuccess() == 1) {
                        noticeList = (NoticeList) result.getObject();
                        if (noticeList != null) {
                            msg.arg1 = CODE_SUCCESS;
                            msg.obj = noticeList.list;
                        }
                    } else {
                        if (result.getErr_code() == CODE_LOGIN_EXPIRED) {
                            msg.arg1 = CODE_LOGIN_EXPIRED;
                            msg.obj = result.getErr_msg();
                        } else {
                            msg.obj = result.getErr_msg();
                            msg.arg1 = CODE_ERROR;
                        }
                    }
                } catch (AppException exception) {
                    exception.printStackTrace();
                    msg.obj = exception;
                    msg.arg1 = CODE_EXCEPTION;
                }
                // The result is applied by handler on the main thread, never on this thread.
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.titile_left_imageview);
        backImage.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titile_text);
        titleText.setText("通知中心");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_RefreshLayout);
        // The spinner cycles through these four colors.
        refreshLayout.setColorScheme(
                android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        refreshLayout.setOnRefreshListener(new RefreshListener());
        orderCountText = (TextView) findViewById(R.id.tv_order_notice_count);
        copCountText = (TextView) findViewById(R.id.tv_cop_notice_count);
        gradeCountText = (TextView) findViewById(R.id.tv_grade_notice_count);
        otherCountText = (TextView) findViewById(R.id.tv_other_notice_count);

        orderLayout = (RelativeLayout) findViewById(R.id.rl_order_notice);
        copLayout = (RelativeLayout) findViewById(R.id.rl_cop_notice);
        gradeLayout = (RelativeLayout) findViewById(R.id.rl_grade_notice);
        otherLayout = (RelativeLayout) findViewById(R.id.rl_other_notice);
        orderLayout.setOnClickListener(this);
        copLayout.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // needRefresh is set by the category taps and never reset here, so after the first tap
        // every later resume reloads the counts.
        if (needRefresh) {
            loadNotices();
        }
        // The view-count call gets null as its third argument when the user id is empty, and a
        // string built from the login id otherwise.
        if (appContext.isUserIdEmpty()) {
            com.a.a.AppTrack.countViewWithTitle("NotificationCenterPage", "通知中心页", null);
        } else {
            com.a.a.AppTrack.countViewWithTitle("NotificationCenterPage", "通知中心页", "ozsru=" + appContext.getLoginId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titile_left_imageview:
                finishActivity(this);
                break;
            case R.id.rl_order_notice:
                needRefresh = true;
                Bundle bundle = new Bundle();
                // The type_id strings "9", "10", "11" and "0" match the numeric type_ids that
                // handler maps to these four badges.
                bundle.putString("type_id", "9");
                bundle.putString("title", "订单通知");
                startActivityWithBundle(MineNoticeActivity.this, DiffNoticeListActivity.class, bundle);
                break;
            case R.id.rl_cop_notice:
                needRefresh = true;
                bundle = new Bundle();
                bundle.putString("type_id", "10");
                bundle.putString("title", "优惠券通知");
                startActivityWithBundle(MineNoticeActivity.this, DiffNoticeListActivity.class, bundle);
                break;
            case R.id.rl_grade_notice:
                needRefresh = true;
                bundle = new Bundle();
                bundle.putString("type_id", "11");
                bundle.putString("title", "积分通知");
                startActivityWithBundle(MineNoticeActivity.this, DiffNoticeListActivity.class, bundle);
                break;
            case R.id.rl_other_notice:
                needRefresh = true;
                bundle = new Bundle();
                bundle.putString("type_id", "0");
                bundle.putString("title", "其他通知");
                startActivityWithBundle(MineNoticeActivity.this, DiffNoticeListActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on arg1, not what; loadNotices never sets msg.what.
            switch (msg.arg1) {
                case CODE_SUCCESS:
                    List<NoticeList.NoticeItem> nList = (List<NoticeList.NoticeItem>) msg.obj;
                    if (nList == null) {
                        break;
                    }
                    for (int i = 0; i < nList.size(); i++) {
                        int type_id = nList.get(i).type_id;
                        // The count is turned into a string, so a count of 0 becomes "0" and hides
                        // its badge.
                        String count = String.valueOf(nList.get(i).notice_count);
                        // Each type_id sets only its own badge; a type_id outside 0, 9, 10 and 11
                        // is ignored. For example, {type_id 10, notice_count 5} shows "5" on the
                        // coupon badge, and a count of 0 hides it.
                        switch (type_id) {
                            case 0:
                                if ("0".equals(count)) {
                                    otherCountText.setVisibility(View.GONE);
                                } else {
                                    otherCountText.setVisibility(View.VISIBLE);
                                    otherCountText.setText(count);
                                }
                                break;
                            case 9:
                                if ("0".equals(count)) {
                                    orderCountText.setVisibility(View.GONE);
                                } else {
                                    orderCountText.setVisibility(View.VISIBLE);
                                    orderCountText.setText(count);
                                }
                                break;
                            case 10:
                                if ("0".equals(count)) {
                                    copCountText.setVisibility(View.GONE);
                                } else {
                                    copCountText.setVisibility(View.VISIBLE);
                                    copCountText.setText(count);
                                }
                                break;
                            case 11:
                                if ("0".equals(count)) {
                                    gradeCountText.setVisibility(View.GONE);
                                } else {
                                    gradeCountText.setVisibility(View.VISIBLE);
                                    gradeCountText.setText(count);
                                }
                                break;
                        }
                    }
                    break;
                case CODE_LOGIN_EXPIRED:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(MineNoticeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    // Unlike a plain error, an expired login also opens the login screen after the
                    // toast.
                    startActivityAnimated(UserLoginActivity.class);
                    break;
                case CODE_ERROR:
                    errorMsg = (String) msg.obj;
                    Toast.makeText(MineNoticeActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case CODE_EXCEPTION:
                    ((AppException) msg.obj).makeToast(MineNoticeActivity.this);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The spinner stays visible for 3000 ms and is stopped before the request starts, so
            // the reload finishes after the spinner has already gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    loadNotices();
                }
            }, 3000);
        }
    }
}
