/*
 * Hosts the four main tabs (home, category, orders, mine) in one content area through a
 * FragmentTabSwitcher tied to a RadioGroup, and keeps the shown tab across pauses and restarts.
 * When a stored user id is present, onResume fetches the user on a worker thread. The result
 * reaches the main thread through the handler, and updateTabIcons then redraws the mine and order
 * icons from that user's noticeCount and unorder values. The same handler is handed to AppContext
 * and switches tabs on messages 0 to 3. The tab listener records page views through AppTrack and
 * updates the static selectedTab and orderState, and onPause and onStart pass the tab index
 * through AppContext.sCount.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.AppManager;
import com.raltebex.client.comm.DialogHelper;
import com.raltebex.client.comm.FragmentTabSwitcher;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.fragment.MainCateFragment;
import com.raltebex.client.fragment.MainHomeFragment;
import com.raltebex.client.fragment.MainMineFragment;
import com.raltebex.client.fragment.MainOrderFragment;
import com.raltebex.client.network.NetUtil;
import com.lordebex.raltebex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MainActivity extends FragmentActivity {
	/**
	 * The what values 0 to 3 are taken by tab-switch messages, so these codes use -1, 10 and 11 to
	 * stay clear of them.
	 */
	private static final int MSG_ERROR = -1;
	private static final int MSG_TOAST = 10;
    private static final int MSG_USER_INFO = 11;

	/**
	 * Static, so it outlives this instance and can be read without a reference to the activity;
	 * the tab listener sets it to 0, 1 or 3, and the order tab leaves it unchanged.
	 */
	public static int selectedTab = 0;
	/**
	 * -1 for every tab except orders, which sets it to 0.
	 */
	public static int orderState = -1;

    private AppContext appContext;
	private MainHomeFragment homeFragment;
	private MainMineFragment mineFragment;
	private User user;
    private FragmentTabSwitcher tabHelper;
	private RadioGroup tabGroup;
	private int currentPosition;
	private RadioButton mineTab;
	private RadioButton orderTab;

    private MainOrderFragment orderFragment;
    private MainCateFragment cateFragment;
    /**
     * True for three seconds after a first back press; a second press inside that window exits the
     * app.
     */
    private boolean exitPending = false;

    /**
     * Filled in tab order by initTabs, so index n is the fragment for the nth radio button.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread, so the worker in loadUserInfo hands its result here before any
		// view is touched; what 0 to 3 checks the tab at that index.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ERROR:
				if ((AppException) msg.obj != null) {
					((AppException) msg.obj).makeToast(MainActivity.this);
				}
				break;
			case MSG_TOAST:
				if (msg.obj != null) {
					DialogHelper.showToast(MainActivity.this, msg.obj.toString());
				}
				break;
            case 0:
                selectTab(0);
                break;
            case 1:
                selectTab(1);
                break;
            case 2:
                selectTab(2);
                break;
            case 3:
                selectTab(3);
                break;
            case MSG_USER_INFO:
                // A null obj sets user to null, which makes updateTabIcons fall back to the plain
                // icons.
                user = (User) msg.obj;
                updateTabIcons();
                break;
			default:
				break;
			}
		}
	};
    private boolean pendingAutoUpdate = false;

	private void noop() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: appContext must be set before initAnalytics reads metadata from it, and
		// the layout must be inflated before initTabs looks up the radio views.
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
        initAnalytics();
		AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_main_fragment);
		appContext.setHandler(handler);
        initTabs();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 如果不做此项处理，系统会默认保存fragment的显示状态。
        outState.putInt("position", currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key reads as 0, so selectTab falls back to the home tab; checking the button
        // runs the tab listener again.
        currentPosition = savedInstanceState.getInt("position");
        selectTab(currentPosition);
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onPause stores the switcher's current index in sCount, so coming back to this activity
        // shows the same tab.
        selectTab(AppContext.sCount);
    }

    /**
     * Needs setContentView to have run. The listener's allowTabChange returns false while the user
     * is not valid, and onTabChecked runs for each checked tab.
     */
    public void initTabs() {
		tabGroup = (RadioGroup) findViewById(R.id.tab_rg_menu);
		mineTab = (RadioButton) findViewById(R.id.tab_rb_4);
		orderTab = (RadioButton) findViewById(R.id.tab_rb_3);

        homeFragment = new MainHomeFragment();
        mineFragment = new MainMineFragment();
        orderFragment = new MainOrderFragment();
        cateFragment = new MainCateFragment();
        fragments.add(homeFragment);
        fragments.add(cateFragment);
        fragments.add(orderFragment);
        fragments.add(mineFragment);
		tabHelper = new FragmentTabSwitcher(this, fragments, R.id.content_fragment, tabGroup);

        tabHelper.setExtraListener(new FragmentTabSwitcher.OnTabCheckedListener() {
            @Override
            public void onTabChecked(RadioGroup group, int checkedId, int index) {

                // Each case sets the static tab fields and reports a page view, appending the
                // login id only when a user id is stored.
                switch (checkedId) {
                    case R.id.tab_rb_1:
                        selectedTab = 0;
                        orderState = -1;
                        break;
                    case R.id.tab_rb_2:
                        selectedTab = 1;
                        orderState = -1;
                        if (appContext.isUserIdNull()) {
                            AppTrack.countViewWithTitle("CategoryPage", "分类页", null);
                        }else {
                            AppTrack.countViewWithTitle("CategoryPage", "分类页", "ozsru=" + appContext.getLoginId());
                        }
                        break;
                    case R.id.tab_rb_3:
                        // With a valid user, orders reload at once; otherwise UserLoginActivity
                        // opens with request code 100, and onActivityResult answers a successful
                        // login by switching to this tab and reloading orders.
                        orderState = 0;
                        if (appContext.isUserValid()) {
                            if (orderFragment != null){
                                orderFragment.reloadOrders();
                            }
                            if (appContext.isUserIdNull()) {
                                AppTrack.countViewWithTitle("OrderListPage", "订单列表页", null);
                            }else {
                                AppTrack.countViewWithTitle("OrderListPage", "订单列表页", "ozsru=" + appContext.getLoginId());
                            }
                        }else{
                            startActivityForResult(new Intent(MainActivity.this, UserLoginActivity.class),100);
                            DialogHelper.getScreenWidth(MainActivity.this);
                        }
                        break;
                    case R.id.tab_rb_4:
                        selectedTab = 3;
                        orderState = -1;
                        if (appContext.isUserIdNull()) {
                            AppTrack.countViewWithTitle("MePage", "我的",null);
                        }else {
                            AppTrack.countViewWithTitle("MePage", "我的", "ozsru=" + appContext.getLoginId());
                        }
                        break;
                }
                // At this point sCount holds the checked button's view id; onPause later
                // overwrites it with the switcher's index before onStart reads it.
                AppContext.sCount = group.getCheckedRadioButtonId();
                updateTabIcons();
            }

            @Override
            public boolean allowTabChange() {
                return appContext.isUserValid();
            }
        });
	}

    /**
     * Checks the radio button at child index position, which fires the tab listener; values the
     * switch does not list are ignored, and tabGroup must already be set by initTabs.
     */
    public void selectTab(int position) {
        switch (position) {
            case 0:
                ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
                break;
            case 1:
                ((RadioButton) tabGroup.getChildAt(1)).setChecked(true);
                break;
            case 2:
                ((RadioButton) tabGroup.getChildAt(2)).setChecked(true);
                break;
            case 3:
                ((RadioButton) tabGroup.getChildAt(3)).setChecked(true);
                break;
            case 4:
                ((RadioButton) tabGroup.getChildAt(4)).setChecked(true);
                break;
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Stores the shown tab's index so onStart can check it again.
        AppContext.sCount = tabHelper.getCurrentIndex();
		MobclickAgent.onPause(this);
	}


    private void initAnalytics() {
        // The channel comes from the UMENG_CHANNEL manifest metadata when that is non-empty, and
        // otherwise from a fixed default.
        if(!TextUtils.isEmpty(appContext.getMetaData("UMENG_CHANNEL"))) {
            AppTrack.setChannel(appContext.getMetaData("UMENG_CHANNEL"));
        }else {
            AppTrack.setChannel("examplewebsite");
        }
        // true为输出日志，release版本请改false
        AppTrack.setLogShow(false);
        // The version sent is a fixed prefix joined directly to the package's versionName.
        AppTrack.setVersion("sampleapp" + appContext.getPackageInfo().versionName);
        AppTrack.setSysPara("name=sampleapp&author=sampleapp");
        AppTrack.countAppOpen(this);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
        // 4 is KeyEvent.KEYCODE_BACK. A first press shows a toast and sets exitPending, and a
        // TimerTask clears it after 3000 ms, so only a second press within three seconds reaches
        // exitApp; returning true consumes the key either way.
        if (keyCode == 4) {
            if (exitPending) {
                exitPending = false;
                AppManager.getInstance().exitApp((Context) this);
            } else {
                Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
                exitPending = true;
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 3000L);
            }
            return true;
        }else {
            b = super.onKeyDown(keyCode, event);
        }
		return b;
	}


    /**
     * Precondition: appContext.getUserInfo() is non-null, which onResume checks before calling. The
     * user is fetched on a worker thread, which posts MSG_USER_INFO, MSG_TOAST or MSG_ERROR to the
     * handler. With no network it returns quietly and the icons keep their last state.
     */
    private void loadUserInfo() {
        if (!NetUtil.isNetworkAvailable(this)) {
            return;
        }
        if(appContext.getUserInfo().user_id != 0) {
            new Thread() {
                public void run() {
                    // obtainMessage binds the message to this handler, and exactly one message is
                    // sent per run whatever the outcome.
                    Message msg = handler.obtainMessage();
                    // The map stays empty, so the request carries no parameters of its own.
                    TreeMap<String, Object> requestMap = new TreeMap<String, Object>();
                    try {
                        Result result = ApiHelper.request(MainActivity.this, requestMap, ApiUrls.USER_INFO, User.class);
                        if (result.getSuccess() == 1) {
                            msg.what = MSG_USER_INFO;
                            msg.obj = result.getObject();
                        } else {
                            msg.what = MSG_TOAST;
                            // An empty err_msg leaves msg.obj null, and the handler then shows no
                            // toast.
                            if (!StringUtils.isEmpty(result.getErr_msg())) {
                                msg.obj = result.getErr_msg();
                            }
                            msg.arg1 = result.getErr_code();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = MSG_ERROR;
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
        // Without a stored user id, user is cleared and the icons are redrawn at once; with one,
        // they are redrawn when the fetch's message arrives.
        if (appContext.getUserInfo() != null && appContext.getUserInfo().user_id != 0) {
            loadUserInfo();
        }else {
            user = null;
            updateTabIcons();
        }
	}

    /**
     * Each icon is chosen from two facts: whether its tab is checked (pressed or normal) and
     * whether its count is non-zero (tip variant). For example, noticeCount 3 with the order tab
     * checked gives mine_normal_tip. With no user, neither tab shows a tip. Only the top drawable
     * is set.
     */
    private void updateTabIcons() {
        if (user != null) {
            if (user.noticeCount != 0) {
                if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_4) {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_pressed_tip);
                    mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                } else {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_normal_tip);
                    mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                }
            }else {
                if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_4) {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_pressed);
                    mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                } else {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_normal);
                    mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                }
            }

            if (user.unorder != 0) {
                if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_3) {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_pressed_tip);
                    orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                } else {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_normal_tip);
                    orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                }
            }else {
                if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_3) {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_pressed);
                    orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                } else {
                    Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_normal);
                    orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
                }
            }
        }else {
            if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_4) {
                Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_pressed);
                mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
            } else {
                Drawable mine_tip_image = getResources().getDrawable(R.drawable.mine_normal);
                mineTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
            }

            if (tabGroup.getCheckedRadioButtonId() == R.id.tab_rb_3) {
                Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_pressed);
                orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
            } else {
                Drawable mine_tip_image = getResources().getDrawable(R.drawable.order_normal);
                orderTab.setCompoundDrawablesWithIntrinsicBounds(null, mine_tip_image, null, null);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each touch before normal dispatch, and its boolean is
        // ignored, so a listener cannot stop the event.
        for (TouchListener listener : touchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 10 is only the starting capacity; duplicates are kept, and removeTouchListener drops the
     * first match.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<>(10);

    public  void addTouchListener (TouchListener myOnTouchListener) {
        touchListeners.add(myOnTouchListener);
    }

    public void removeTouchListener(TouchListener myOnTouchListener) {
        touchListeners.remove(myOnTouchListener);
    }

    public interface TouchListener {
        public boolean onTouch(MotionEvent ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code the order tab uses for the login screen; message 2 checks the
        // order tab once the handler runs it.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if(orderFragment != null) {
                handler.sendEmptyMessage(2);
                orderFragment.reloadOrders();
            }
        }
    }
}
