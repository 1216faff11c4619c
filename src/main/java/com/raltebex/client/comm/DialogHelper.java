/*
 * Builds and shows the app's modal dialogs (sharing, phone binding with code checks, calling a
 * shop, cancelling an order, reporting, confirming receipt), plus helpers for screen units and
 * toasts. Network work runs on new Threads. Each thread fills a Message with a what code, error
 * text or AppException and posts it to a Handler, which then shows toasts or the next dialog on
 * that Handler's thread. Some flows pass state through static fields: loadCancelReasons stores the
 * context, handler and order id that submitCancelOrder later uses, and loadReportReasons stores
 * the report type and target id that the report dialog submits. appContext is set by
 * showImageCodeDialog, loadCancelReasons and loadReportReasons, and the static handlers toast with
 * whichever of these ran last.
 */
package com.raltebex.client.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.BaseListAdapter;
import com.raltebex.client.adapter.BaseListAdapter2;
import com.raltebex.client.bean.CheckMerchantConfirm;
import com.raltebex.client.bean.MyGoodsList;
import com.raltebex.client.bean.OlReportReasons;
import com.raltebex.client.bean.OlReportReasons.ReportReason;
import com.raltebex.client.bean.RemarkList;
import com.raltebex.client.bean.RemarkList.RemarkInfo;
import com.raltebex.client.bean.Result;
import com.raltebex.client.bean.SearchLBSLabel;
import com.raltebex.client.bean.User;
import com.raltebex.client.network.NetUtil;
import com.raltebex.client.ui.BaseActivity;
import com.raltebex.client.ui.ConfirmOrderActivity;
import com.raltebex.client.ui.UserLoginActivity;
import com.raltebex.client.view.CustomDialog;
import com.raltebex.client.view.FlowLayout;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so there is no per-instance state. Flows share the static fields below:
 * starting a second cancel or report flow before the first finishes replaces the first flow's
 * context, order id, report target and selections.
 */
@SuppressLint("InflateParams")
public class DialogHelper {
    /**
     * What codes for Messages built here. The values 3, 4 and -1 match the literal codes that
     * SendCodeListener's handler switches on. The values 1, 0 and -1 are the ones read by the
     * result handler of the bind-phone dialog.
     */
    private static final int MSG_SEND_CODE_SUCCESS = 3;
    private static final int MSG_SHOW_TOAST = 4;
    private static final int MSG_EXCEPTION = -1;
    private static final int MSG_REPORT_REASONS_LOADED = 5;
    private static final int MSG_REPORT_SUCCESS = 6;
    private static final int MSG_REPORT_FAILED = 7;
    private static final int MSG_LOGIN_SUCCESS = 1;
    private static final int MSG_FAILED = 0;
    private static final int MSG_VERIFY_SUCCESS = 10;
    private static final int MSG_VERIFY_FAILED = 11;
    /**
     * Server err_code that means a login is needed. verifyImageCode passes it through unchanged as
     * the message what code, while loadCancelReasons maps it to MSG_LOGIN_REQUIRED.
     */
    private static final int ERROR_CODE_NEED_LOGIN = 9001;
    private static final int MSG_CODE_RESULT = 12;
    private static final int MSG_CODE_RESULT_2 = 13;
    private static final int MSG_VERIFY_ERROR = 14;
    /**
     * Parallel arrays with one slot per label given to showLabelTags, rebuilt on each call. Click
     * listeners read these static arrays at click time, not copies taken when the tags were made.
     */
    private static TextView[] labelViews;
    private static boolean[] labelChecked;
    /**
     * Name of the most recently checked label. Unchecking a label does not clear it, so it can
     * still hold a name after the selection is turned off.
     */
    private static String selectedLabelName;

    /**
     * Same pairing as labelViews and labelChecked, but for the tags built by showLbsTags.
     */
    private static TextView[] lbsLabelViews;
    private static boolean[] lbsLabelChecked;
    private static String selectedLbsData;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_IMAGE_CODE = 2;
    public static final int TYPE_RECEIPT = 3;
    public static final int TYPE_PAYMENT = 4;
    public static final int TYPE_CANCEL = 5;
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;
    public static final int TYPE_FOURTH = 4;
    /**
     * What code of the message showPhoneCallDialog sends to the caller's handler on each dial. Its
     * obj is a Bundle holding "mobile" and "start_time" in epoch milliseconds.
     */
    public static final int MSG_CALL_RECORD = 100;
    protected static final int MSG_REMARKS_LOADED = 20;
    protected static final int MSG_LOGIN_REQUIRED = 21;
    protected static final int MSG_REMARKS_ERROR = 22;
    protected static final int MSG_REMARKS_EXCEPTION = 23;
    /**
     * These two codes are used both by submitCancelOrder, when posting to cancelHandler, and by
     * checkReceiveStatus's local handler. A handler given to loadCancelReasons therefore receives
     * the receive-check codes for cancel results.
     */
    protected static final int MSG_RECEIVE_CHECK_OK = 1001;
    protected static final int MSG_RECEIVE_CHECK_FAILED = 1002;
    /**
     * Written by loadReportReasons and read by submitReport when the report is finally sent, so
     * they describe the most recent report flow.
     */
    static int reportType;
    static int reportTargetId;
    /**
     * Set by loadCancelReasons. submitCancelOrder posts its result here and drops the result when
     * this is null.
     */
    protected static Handler cancelHandler;
    /**
     * Set by loadCancelReasons. submitCancelOrder sends it as order_id and echoes it in arg2 of
     * every result message.
     */
    static int cancelOrderId;
    /**
     * dialogHandler dismisses this, when it is non-null and showing, before handling any message.
     */
    static LoadingDialog loadingDialog;
    /**
     * Last context passed to showImageCodeDialog, loadCancelReasons or loadReportReasons. The
     * static handlers use it for toasts and for the dialogs they open.
     */
    private static Context appContext = null;

    /**
     * Becomes true once a radio button in the cancel-reason list is tapped. It is reset when a
     * cancel dialog opens and again in loadReportReasons.
     */
    private static boolean hasSelectedRemark = false;
    private static boolean remarkNeedsText = false; // last one needs custom note
    /**
     * Id of the last tapped cancel reason, sent as remark_id when the OK button submits.
     */
    static String selectedRemarkId = "";
    /**
     * Report reason id. The report grid sets it to the row at checkedPosition when that row is
     * bound, and to a tapped row's id on tap.
     */
    static String selectedReasonId = "";
    private static String selectedReasonName = "";
    private static String selectedRemarkName = "";

    static boolean canSendCode = true; // whether resend authcode
    /**
     * dialogHandler clears this when it opens a reasons dialog, and either button of that dialog
     * sets it again.
     */
    private static boolean remarkDialogAllowed = true; // prevent repeated
                                                       // instantiations for
                                                       // cancel-reasons dialog

    private static void showCancelReasonDialog(
            final List<RemarkList.RemarkInfo> remarks, final Context context) {
        // Reset the selection flags so a new dialog starts with nothing chosen. The OK button
        // relies on these flags to reject a submit with no reason, or with an empty note when the
        // last reason is chosen.
        remarkNeedsText = false;
        hasSelectedRemark = false;

        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.cancel_order_reason, null);

        final EditText cancel_order_reason = (EditText) view
                .findViewById(R.id.cancel_order_reason);
        final ListView lv_cancelorder_reason = (ListView) view
                .findViewById(R.id.lv_cancelorder_reason);

        // The rows hold separate RadioButtons with no RadioGroup, so single choice is kept by
        // hand. Each button is tagged "rb"+position so that uncheckOthers can find sibling rows in
        // the ListView by tag.
        BaseListAdapter2<RemarkList.RemarkInfo, ListView> jkdBaseAdapter = new BaseListAdapter2<RemarkList.RemarkInfo, ListView>(
                context, remarks) {
            @SuppressLint("InflateParams")
            @SuppressWarnings("rawtypes")
            @Override
            public View getView(final int position, View convertView,
                    ViewGroup parent) {
                // A new row is inflated on every call and convertView is not reused. A row that is
                // rebound therefore comes back unchecked.
                View v = View.inflate(context,
                        R.layout.item_cancelorder_reason_list, null);
                RadioButton rb = (RadioButton) v.findViewById(R.id.rb_resaon);
                rb.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View clicked) {
                        // Record the tapped reason in the statics. The note requirement is cleared
                        // first and set again only when position is the last index. For example,
                        // with four remarks only position 3 requires typed text.
                        hasSelectedRemark = true;
                        selectedRemarkId = remarks.get(position).remark_id;
                        selectedRemarkName = remarks.get(position).remark_name;
                        remarkNeedsText = false;
                        uncheckOthers(position);
                        if (position == remarks.size() - 1) {
                            remarkNeedsText = true;
                        }
                    }

                    /**
                     * @方法功能说明：若position与点击位置不一样，则设置radioButton自状态
                     */
                    private void uncheckOthers(int position) {
                        // Unchecks every row except position. findViewWithTag searches only rows
                        // currently attached to the ListView, so rows scrolled out of view return
                        // null and are skipped.
                        for (int i = 0; i < remarks.size(); i++) {
                            int k = remarks.size() - 1;
                            if (i != position) {
                                RadioButton rb = (RadioButton) lv_cancelorder_reason
                                        .findViewWithTag("rb" + i);
                                if (rb != null) {
                                    rb.setChecked(false);
                                }
                            }
                            if (position == k) {
                                RadioButton button = (RadioButton) lv_cancelorder_reason
                                        .findViewWithTag("rb" + k);
                            }
                        }
                    }
                });
                // The tag must match the "rb"+i lookup in uncheckOthers, or that row will never be
                // unchecked when another is chosen.
                rb.setTag("rb" + position);
                rb.setText(remarks.get(position).remark_name);
                return v;
            }
        };
        lv_cancelorder_reason.setAdapter(jkdBaseAdapter);

        lv_cancelorder_reason.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int pos, long id) {

            }
        });
        // Neither back nor an outside tap closes this dialog. remarkDialogAllowed is therefore
        // restored only through the two buttons below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        Button button_ok = (Button) view.findViewById(R.id.dialog_button_ok);
        Button button_cancel = (Button) view
                .findViewById(R.id.dialog_button_cancle);
        button_ok.setText("取消订单");
        button_ok.setTextColor(0xffff0000);
        button_cancel.setText("再等等");
        // Validation runs in this order: a reason must be chosen, then a note must be non-empty if
        // the last reason was picked. Only when both pass is the dialog dismissed and the trimmed
        // note submitted. The note may be empty for the other reasons.
        button_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (dialog.isShowing()) {
                    // Re-allow a reasons dialog right away, even if the checks below keep this one
                    // open.
                    remarkDialogAllowed = true;
                    if (!hasSelectedRemark) {
                        Toast.makeText(context, "请选择原因", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (remarkNeedsText
                                && StringUtils.isEmpty(cancel_order_reason.getText()
                                        .toString())) {
                            Toast.makeText(context, "请输入原因",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // Only the reason comes from this dialog. The order id and the handler
                            // that receives the result are the statics stored earlier by
                            // loadCancelReasons.
                            submitCancelOrder(selectedRemarkId,
                                    cancel_order_reason.getText().toString()
                                            .trim());
                        }
                    }
                }
            }
        });
        button_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // Cancelling also re-allows a reasons dialog, so the next loadCancelReasons can
                // show one again.
                remarkDialogAllowed = true;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Short-duration toast wrappers. showToastRes takes a string resource id instead of text.
     */
    public static void showToast(Context cont, String msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context cont, int msg) {
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * time goes straight to Toast.makeText, which accepts Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * as its duration.
     */
    public static void showToastWithDuration(Context cont, String msg, int time) {
        Toast.makeText(cont, msg, time).show();
    }

    /**
     * Clears the handler held by the application object, which must be an AppContext, then exits
     * the app through AppManager.
     */
    public static void handleCrash(Context cont, String crashReport) {
        ((AppContext) cont.getApplicationContext()).setHandler(null);
        AppManager.getInstance().exitApp(cont);
    }

    /**
     * overridePendingTransition takes effect only when called right after startActivity or finish.
     * Callers therefore invoke this immediately after one of those, and it applies the "show next"
     * enter and exit animations.
     */
    public static void animateNextPage(Activity context) {
        context.overridePendingTransition(R.anim.tran_shownext_in,
                R.anim.tran_shownext_out);
    }

    /**
     * Counterpart of animateNextPage with the "show last" animations, for going back a page.
     */
    public static void animateLastPage(Activity context) {
        context.overridePendingTransition(R.anim.tran_showlast_in,
                R.anim.tran_showlast_out);
    }

    /**
     * @方法功能说明：邀请分享弹出框
     */
    public static void showShareDialog(final Context context,
            final Bundle bundle, final Bitmap bitmap) {
        // context must be an Activity. It is cast here for the screen width and again in each
        // share click for ShareHelper.
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(
                (Activity) context);

        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_common_dialog_cancel, null);
        // The empty click listener makes this layout clickable. Touches on it are consumed there
        // and do not reach the root view's touch listener below, which would dismiss the dialog.
        RelativeLayout rl_click_event = (RelativeLayout) view
                .findViewById(R.id.rl_click_event);
        rl_click_event.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
            }
        });
        LinearLayout ll_share1 = (LinearLayout) view
                .findViewById(R.id.ll_share1);
        LinearLayout ll_share2 = (LinearLayout) view
                .findViewById(R.id.ll_share2);
        LinearLayout ll_share3 = (LinearLayout) view
                .findViewById(R.id.ll_share3);
        LinearLayout ll_share4 = (LinearLayout) view
                .findViewById(R.id.ll_share4);
        Button but_cancel_invite = (Button) view
                .findViewById(R.id.but_cancel_invite);

        // Each share target dismisses the dialog first, then shares only when a bundle was given.
        // The bundle supplies title, content, image_path and web_url, and bitmap is passed
        // alongside them.
        ll_share1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context).shareToWeixin(
                            bundle.getString("title"),
                            bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        ll_share2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context)
                            .shareToWeixinCircle(bundle.getString("title"),
                                    bundle.getString("content"),
                                    bundle.getString("image_path"), bitmap,
                                    bundle.getString("web_url"));
                }
            }
        });

        ll_share3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    // The Sina call takes a single text, so title and content are joined with no
                    // separator. A missing key yields null from getString, which string
                    // concatenation turns into "null".
                    ShareHelper.getInstance((Activity) context).shareToSina(
                            bundle.getString("title") + bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        ll_share4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context).shareToQZone(
                            bundle.getString("title"),
                            bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        but_cancel_invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window is as wide as the screen from ActivityDisplayInfo and MATCH_PARENT high. It
        // covers the whole screen, and taps outside clickable children fall through to the root
        // view.
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
                LayoutParams.MATCH_PARENT);
        dialog.show();
        // Any touch that reaches the root view dismisses the dialog and is consumed. Once the
        // dialog is gone, touches are passed on with false.
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * @方法功能说明：提交取消订单
     */
    private static void submitCancelOrder(final String remark_id,
            final String cancel_reason) {
        // Reads appContext, cancelOrderId and cancelHandler instead of parameters. It depends on
        // loadCancelReasons having stored the context, order id and handler for this flow.
        if (!NetUtil.isNetworkAvailable(appContext)) {
            showToastRes(appContext, R.string.network_not_connected);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Obtaining the message from cancelHandler makes it already target that
                    // handler. With no handler, Message.obtain only holds the fields and the
                    // message is never sent.
                    Message msg;
                    if (cancelHandler != null) {
                        msg = cancelHandler.obtainMessage();
                    } else {
                        msg = Message.obtain();
                    }
                    try {
                        // TreeMap keeps the parameter keys sorted by name when they are passed to
                        // ApiHelper.request.
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("order_id", cancelOrderId);
                        params.put("remark_id", remark_id);
                        params.put("cancel_reason", cancel_reason);
                        Result result = ApiHelper.request(appContext,
                                params, ApiUrls.CANCEL_ORDER, null);
                        // success == 1 means the cancel went through. arg2 carries the order id in
                        // every outcome, so the handler can tell which order a result belongs to.
                        // obj holds the server message only when it is non-empty, and stays null
                        // otherwise.
                        if (result.getSuccess() == 1) {
                            msg.what = MSG_RECEIVE_CHECK_OK;
                            msg.arg2 = cancelOrderId;
                        } else { // fails
                            msg.what = MSG_RECEIVE_CHECK_FAILED;
                            if (!StringUtils.isEmpty(result.getErr_msg())) {
                                msg.obj = result.getErr_msg();
                            }
                            msg.arg1 = result.getErr_code();
                            msg.arg2 = cancelOrderId;
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = MSG_EXCEPTION;
                        msg.arg2 = cancelOrderId;
                        msg.obj = e;
                    }
                    // The result is dropped when no handler was stored. The cancel request itself
                    // has still been sent.
                    if (cancelHandler != null) {
                        cancelHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    /**
     * @方法功能说明：邀请分享带操作弹出框
     */
    public static void showShareDialogWithAction(final Context context,
            final Bundle bundle, final Bitmap bitmap, final int type,
            final int reportid) {
        // Same share panel as showShareDialog, built on a different layout. It adds but_button1,
        // which starts the report flow for (type, reportid).
        ActivityDisplayInfo screenInfo = new ActivityDisplayInfo(
                (Activity) context);

        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_common_dialog2, null);
        RelativeLayout rl_dialog_phone_judge = (RelativeLayout) view
                .findViewById(R.id.rl_dialog_common);
        rl_dialog_phone_judge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View clicked) {
            }
        });

        LinearLayout ll_share1 = (LinearLayout) view
                .findViewById(R.id.ll_share1);
        LinearLayout ll_share2 = (LinearLayout) view
                .findViewById(R.id.ll_share2);
        LinearLayout ll_share3 = (LinearLayout) view
                .findViewById(R.id.ll_share3);
        LinearLayout ll_share4 = (LinearLayout) view
                .findViewById(R.id.ll_share4);
        Button but_button1 = (Button) view.findViewById(R.id.but_button1);
        Button but_cancel_invite = (Button) view
                .findViewById(R.id.but_cancel_invite);

        ll_share1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context).shareToWeixin(
                            bundle.getString("title"),
                            bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        ll_share2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context)
                            .shareToWeixinCircle(bundle.getString("title"),
                                    bundle.getString("content"),
                                    bundle.getString("image_path"), bitmap,
                                    bundle.getString("web_url"));
                }
            }
        });

        ll_share3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    // Unlike showShareDialog, the Sina text here is the content alone, without the
                    // title.
                    ShareHelper.getInstance((Activity) context).shareToSina(
                            bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        ll_share4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (bundle != null) {
                    ShareHelper.getInstance((Activity) context).shareToQZone(
                            bundle.getString("title"),
                            bundle.getString("content"),
                            bundle.getString("image_path"), bitmap,
                            bundle.getString("web_url"));
                }
            }
        });

        // Dismiss first. loadReportReasons stores type and reportid in statics and fetches the
        // reasons, then reportHandler opens the report dialog with this context as appContext.
        but_button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 举报
                loadReportReasons(context, type, reportid);
            }
        });

        but_cancel_invite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setWindowAnimations(R.style.commonAnimDialogStyle);
        dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
                LayoutParams.MATCH_PARENT);
        dialog.show();
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel. At density 2.0,
     * 25dip gives 50.5, which becomes 50. At density 1.5, 25dip gives 38.0, which becomes 38.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * context must be an Activity. The result is the default display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Inverse of dipToPx with the same half-up rounding. For example, 75px at density 1.5 gives
     * 50.5, which becomes 50.
     */
    public static int pxToDip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font size setting. For example, 42px at
     * scaledDensity 3.0 gives 14.5, which becomes 14.
     */
    public static int pxToSp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Inverse of pxToSp. For example, 14sp at scaledDensity 3.0 gives 42.5, which becomes 42.
     */
    public static int spToPx(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * @方法功能说明：展示验证结果弹出框
     */
    public static void showVerifyResultDialog(final Activity context,
            String titletext, String buttontext, final Handler handler,
            final int errcode) {
        // Single-button notice that back cannot cancel. The button first sends errcode as an empty
        // message to handler, when there is one, then dismisses only while the activity is not
        // finishing.
        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_ordercheckresult_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        TextView tv_resulttip = (TextView) view
                .findViewById(R.id.tv_resulttip);
        tv_resulttip.setText(titletext);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        bt_ok.setText(buttontext);
        // checkReceiveStatus passes a null handler and 0 here, so for that caller the button only
        // closes the notice.
        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(errcode);
                }
                if (context != null && !context.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * @方法功能说明：展示手机绑定弹出框
     */
    public static void showBindPhoneDialog(final Context context,
            final Intent intent, String title, final int type,
            final boolean isOrder, final Handler bindHandler,
            final Handler imageIdentifyHandler) {
        // Delegates with a null default number, so the phone field starts empty and the code
        // button keeps its layout state.
        DialogHelper.showBindPhoneDialogWithPhone(context, intent, title,
                type, isOrder, bindHandler, imageIdentifyHandler, null);
    }

    /**
     * 展示手机绑定弹出框
     * 
     * @param defaultphone
     *            默认值
     */
    public static void showBindPhoneDialogWithPhone(final Context context,
            final Intent intent, String title, final int type,
            final boolean isOrder, final Handler bindHandler,
            final Handler imageIdentifyHandler, String defaultphone) {
        // Resets the shared send-code flag so a new dialog can request a code. If an earlier
        // SendCodeListener countdown is still running, its next tick sets the flag to false again.
        canSendCode = true;
        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_login_dialog, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        Button dialog_button_cancle = (Button) view
                .findViewById(R.id.dialog_button_cancle);
        Button dialog_button_ok = (Button) view
                .findViewById(R.id.dialog_button_ok);
        TextView dialog_title = (TextView) view
                .findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        final TextView tv_bind_phone = (TextView) view
                .findViewById(R.id.tv_bind_phone);
        final Button bt_code = (Button) view.findViewById(R.id.bt_code);
        final EditText et_phone = (EditText) view.findViewById(R.id.et_phone);
        final EditText et_code = (EditText) view.findViewById(R.id.et_code);
        // Type 1 opens the login screen. If the host is a ConfirmOrderActivity, it sets
        // resumeSubmit and closes this dialog first; other hosts keep the dialog open behind the
        // new screen. Type 2 opens the picture-code dialog and closes this one. Other types do
        // nothing.
        tv_bind_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (1 == type) {
                    Intent intent = new Intent(context, UserLoginActivity.class);
                    // Only the ConfirmOrderActivity host gets resumeSubmit and the dismissal.
                    // Casting context to Activity for the animation below requires an Activity
                    // host in every case.
                    if (context instanceof ConfirmOrderActivity) {
                        ((ConfirmOrderActivity) context).resumeSubmit = true;
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    context.startActivity(intent);
                    DialogHelper.animateNextPage((Activity) context);
                } else if (2 == type) {
                    DialogHelper.showImageCodeDialog(context,
                            imageIdentifyHandler);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
        // isOrder picks the mode. In order mode OK runs verifyOrderPhone; in bind mode OK runs
        // bindPhone. In every mode the link starts hidden, and SendCodeListener sets it VISIBLE
        // when its 60-second countdown ends, so it appears only after a code has been requested.
        if (isOrder) {
            if (type == 0) {
                tv_bind_phone.setVisibility(View.GONE);
            } else if (1 == type) {
                tv_bind_phone.setVisibility(View.INVISIBLE);
                tv_bind_phone.setText(Html
                        .fromHtml("<font color='#6595D6'>收不到验证码，用登录方式验证吧</font>"));
            } else if (2 == type) {
                tv_bind_phone.setVisibility(View.INVISIBLE);
                tv_bind_phone.setText(Html
                        .fromHtml("<font color='#6595D6'>收不到验证码?请点击这里</font>"));
            }
            // 代码写上默认手机号码
            et_phone.setText(defaultphone);
            // A prefilled number of exactly 11 characters enables the code button at once. The
            // setText above fires no watcher because the TextWatcher is added only afterwards.
            if (!TextUtils.isEmpty(defaultphone) && defaultphone.length() == 11) {
                bt_code.setClickable(true);
                bt_code.setBackgroundResource(R.drawable.bg_red_white_corn);
                bt_code.setTextColor(Color.parseColor("#ff0000"));
            }
            dialog_button_ok.setText("确定");
        } else {
            dialog_button_ok.setText("绑定");
            tv_bind_phone.setVisibility(View.INVISIBLE);
        }
        dialog_button_cancle.setText("取消");
        // 手机号控制验证码按钮的颜色变化以及是否可以发送验证码
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start,
                    int before, int count) {
                // Exactly 11 characters enables the code button, but only while canSendCode is
                // true, so editing during a countdown cannot unlock it early. Fewer than 11
                // disables it. More than 11 leaves the button as it was.
                if (text.length() == 11) {
                    if (canSendCode) {
                        bt_code.setClickable(true);
                        bt_code.setBackgroundResource(R.drawable.bg_red_white_corn);
                        bt_code.setTextColor(Color.parseColor("#ff0000"));
                    }
                } else if (text.length() < 11) {
                    bt_code.setClickable(false);
                    bt_code.setBackgroundResource(R.drawable.bg_gray_white_unselect);
                    bt_code.setTextColor(Color.parseColor("#bfbfbf"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // resultHandler is created with this listener, on the thread building the dialog, and is
        // used only when bindHandler is null.
        dialog_button_ok.setOnClickListener(new OnClickListener() {
            private Handler resultHandler = new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Accepts both message shapes: a DialogResult from verifyOrderPhone,
                            // or a bare String or AppException from bindPhone. Returning false
                            // lets Handler also call its own handleMessage, which is empty for a
                            // plain Handler.
                            switch (msg.what) {
                            case MSG_EXCEPTION:
                                if (msg.obj instanceof DialogResult) {
                                    ((DialogResult) msg.obj).exception
                                            .makeToast(context);
                                } else if (msg.obj != null) {
                                    ((AppException) msg.obj)
                                            .makeToast(context);
                                }
                                break;
                            case MSG_FAILED:
                                if (msg.obj instanceof DialogResult) {
                                    Toast.makeText(context,
                                            ((DialogResult) msg.obj).errorMessage,
                                            Toast.LENGTH_SHORT).show();
                                } else if (msg.obj != null) {
                                    Toast.makeText(context,
                                            msg.obj.toString(),
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Shows success and starts intent when one was given. No dismissal
                            // happens here: verifyOrderPhone has already dismissed on success, and
                            // bind mode dismissed on click.
                            case MSG_LOGIN_SUCCESS:
                                Toast.makeText(context, "绑定成功",
                                        Toast.LENGTH_SHORT).show();
                                if (intent != null) {
                                    context.startActivity(intent);
                                }
                                break;
                            }
                            return false;
                        }
                    });

            @Override
            public void onClick(View arg0) {
                // Bind mode dismisses right after starting the request and reports only through
                // toasts. Order mode keeps the dialog open until the server accepts the code, so a
                // wrong code can be corrected.
                if (dialog.isShowing()) {
                    if (StringUtils.isEmpty(et_phone.getText().toString().trim())) {
                        Toast.makeText(context, "请输入手机号码",
                                Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.isEmpty(et_code.getText().toString()
                            .trim())) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        if (!isOrder) {
                            bindPhone();
                            dialog.dismiss();
                        } else {
                            verifyOrderPhone();
                        }
                    }
                }
            }

            // Sends mobile, type "0" and code to VERIFY_CODE and expects a User back. On success
            // it dismisses the dialog on the UI thread and saves the user through AppContext
            // before posting. Failures and exceptions are wrapped in DialogResult together with
            // the dialog, and arg2 carries the dialog type.
            private void verifyOrderPhone() {
                String str_phnone = et_phone.getText().toString().trim();
                if (!NetUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.network_not_connected,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(et_phone.getText().toString()
                            .trim())) {
                        Toast.makeText(context,
                                R.string.login_phone_empty_hint,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(et_code.getText().toString()
                            .trim())) {
                        Toast.makeText(context,
                                R.string.login_code_empty_hint,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                TreeMap<String, Object> params = new TreeMap<String, Object>();
                                params.put("mobile", et_phone.getText()
                                        .toString().trim());
                                params.put("type", "0");
                                params.put("code", et_code.getText()
                                        .toString().trim());
                                try {
                                    Result result = ApiHelper.request(
                                            context, params,
                                            ApiUrls.VERIFY_CODE, User.class);
                                    // runOnUiThread is needed because this runs on the worker
                                    // thread, and the dialog may only be dismissed on the UI
                                    // thread. context must be an Activity for this cast.
                                    if (result.getSuccess() == 1) {
                                        msg.what = MSG_LOGIN_SUCCESS;
                                        ((Activity) context)
                                                .runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        msg.obj = result.getObject();
                                        if (msg.obj != null) {
                                            ((AppContext) context
                                                    .getApplicationContext())
                                                    .saveUser((User) msg.obj);
                                        }
                                    } else {
                                        msg.what = MSG_FAILED;
                                        // obj is a DialogResult only when the server returned a
                                        // message. Otherwise it stays null, and resultHandler
                                        // shows no toast for the failure.
                                        if (!TextUtils.isEmpty(result
                                                .getErr_msg())) {
                                            msg.obj = new DialogResult(dialog,
                                                    result.getErr_msg(), null);
                                        }
                                        msg.arg1 = result.getErr_code();
                                        msg.arg2 = type;
                                    }
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    msg.what = MSG_EXCEPTION;
                                    msg.arg2 = type;
                                    msg.obj = new DialogResult(dialog, null, e);
                                }
                                // A caller's bindHandler replaces resultHandler entirely. It then
                                // owns the toasts and the success intent.
                                if (bindHandler != null) {
                                    bindHandler.sendMessage(msg);
                                } else {
                                    resultHandler.sendMessage(msg);
                                }
                            }
                        }.start();
                    }
                }
            }

            // Posts mobile and code to BIND_PHONE. Unlike verifyOrderPhone, the error obj is a
            // plain String and exceptions are sent as raw AppException. This is why resultHandler
            // accepts both shapes.
            private void bindPhone() {
                String str_phnone = et_phone.getText().toString().trim();
                if (!NetUtil.isNetworkAvailable(context)) {
                    Toast.makeText(context, R.string.network_not_connected,
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(et_phone.getText().toString()
                            .trim())) {
                        Toast.makeText(context,
                                R.string.login_phone_empty_hint,
                                Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(et_code.getText().toString()
                            .trim())) {
                        Toast.makeText(context,
                                R.string.login_code_empty_hint,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                Message msg = Message.obtain();
                                TreeMap<String, Object> params = new TreeMap<String, Object>();
                                params.put("mobile", et_phone.getText()
                                        .toString().trim());
                                params.put("code", et_code.getText()
                                        .toString().trim());
                                try {
                                    Result result = ApiHelper.request(
                                            context, params,
                                            ApiUrls.BIND_PHONE, User.class);
                                    // On success the returned User is saved and also sent as obj.
                                    // resultHandler does not read obj, but a caller's bindHandler
                                    // can.
                                    if (result.getSuccess() == 1) {
                                        msg.what = MSG_LOGIN_SUCCESS;
                                        msg.obj = result.getObject();
                                        if (msg.obj != null) {
                                            ((AppContext) context
                                                    .getApplicationContext())
                                                    .saveUser((User) msg.obj);
                                        }
                                    } else {
                                        // fails
                                        msg.what = MSG_FAILED;
                                        if (!TextUtils.isEmpty(result
                                                .getErr_msg())) {
                                            msg.obj = result.getErr_msg();
                                        }
                                        msg.arg1 = result.getErr_code();
                                        msg.arg2 = type;
                                    }
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    msg.what = MSG_EXCEPTION;
                                    msg.arg2 = type;
                                    msg.obj = e;
                                }
                                if (bindHandler != null) {
                                    bindHandler.sendMessage(msg);
                                } else {
                                    resultHandler.sendMessage(msg);
                                }
                            }
                        }.start();
                    }
                }
            }
        });
        dialog_button_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // SendCodeListener owns the send-code request and the 60-second countdown. The countdown
        // updates bt_code, canSendCode and the tv_bind_phone link.
        bt_code.setOnClickListener(new SendCodeListener(et_phone, context,
                bt_code, tv_bind_phone));

        dialog.show();
    }

    public static void showImageCodeDialog(final Context context,
            final Handler imageIdentifyHandler) {
        // Stored so dialogHandler can toast when verifyImageCode runs with no caller handler.
        appContext = context;
        final CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.image_identifycode_dialog, null);
        Button dialog_button_cancle = (Button) view
                .findViewById(R.id.dialog_button_cancle);
        Button dialog_button_ok = (Button) view
                .findViewById(R.id.dialog_button_ok);
        final LinearLayout ll_shuaxin = (LinearLayout) view
                .findViewById(R.id.ll_shuaxin);
        dialog_button_ok.setTextColor(Color.WHITE);
        dialog_button_ok.setText("确定");
        final ImageView image_identify_code = (ImageView) view
                .findViewById(R.id.image_identify_code);
        // Tapping the image or the refresh layout both load a new picture, so a failed load can be
        // retried from the layout shown in its place.
        image_identify_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshImageCode(context, image_identify_code, ll_shuaxin);
            }
        });
        ll_shuaxin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                refreshImageCode(context, image_identify_code, ll_shuaxin);
            }
        });
        dialog_button_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog_button_cancle.setText("取消");
        final EditText et_imageidentify_code = (EditText) view
                .findViewById(R.id.et_imageidentify_code);
        dialog_button_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dialog.isShowing()) {
                    if (StringUtils.isEmpty(et_imageidentify_code.getText()
                            .toString().trim())) {
                        Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The dialog stays open here. The handler that receives the result
                        // dismisses the dialog carried in the message, or dialogHandler dismisses
                        // it on success.
                        verifyImageCode(context, et_imageidentify_code
                                .getText().toString(), dialog,
                                imageIdentifyHandler);
                    }
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The picture loads only after show. Until the first download finishes, both views keep
        // their layout defaults.
        refreshImageCode(context, image_identify_code, ll_shuaxin);
    }

    /**
     * Downloads the picture off the UI thread from a signed IMAGE_CODE URL with no extra
     * parameters, then swaps views on the UI thread. context must be an Activity for
     * runOnUiThread.
     */
    private static void refreshImageCode(final Context context,
            final ImageView image_identify_code, final LinearLayout ll_shuaxin) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                // buildSignedUrl receives an empty map, so the request carries no parameters
                // beyond whatever the URL builder adds.
                String url = NetUtil.buildSignedUrl(context,
                        ApiUrls.IMAGE_CODE, params);
                final Bitmap bitmap = ImageUtils.loadBitmap(url);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            image_identify_code.setVisibility(View.VISIBLE);
                            ll_shuaxin.setVisibility(View.GONE);
                            image_identify_code.setImageBitmap(bitmap);
                        } else {
                            image_identify_code.setVisibility(View.GONE);
                            ll_shuaxin.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Checks the picture code with a signed GET to VERIFY_CODE using type "1", then reads success,
     * err_code and err_msg from the JSON. getString and getInt throw JSONException when a key is
     * missing, and that exception ends up as MSG_VERIFY_ERROR.
     */
    public static void verifyImageCode(final Context context,
            final String code, final CustomDialog dialog,
            final Handler imageIdentifyHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TreeMap<String, Object> params = new TreeMap<String, Object>();
                params.put("code", code);
                params.put("type", "1");
                String url = NetUtil.buildSignedUrl(context,
                        ApiUrls.VERIFY_CODE, params);
                Message msg = Message.obtain();
                try {
                    String json_feed = NetUtil.doGet(url);
                    // An empty response sets nothing, so the message goes out with what 0 and a
                    // null obj. dialogHandler has no case for 0.
                    if (!StringUtils.isEmpty(json_feed)) {
                        JSONObject jsonStr = new JSONObject(json_feed);
                        String err_msg = jsonStr.getString("err_msg");
                        int err_code = jsonStr.getInt("err_code");
                        int success = jsonStr.getInt("success");
                        if (1 == success) {
                            msg.what = MSG_VERIFY_SUCCESS;
                            // On success obj is the dialog itself, so the receiver can dismiss it.
                            msg.obj = dialog;
                        } else {
                            // Need-login uses err_code 9001 directly as the what code rather than
                            // a MSG_ constant, so a caller's handler must switch on 9001.
                            if (err_code == ERROR_CODE_NEED_LOGIN) {
                                msg.what = ERROR_CODE_NEED_LOGIN;
                                msg.obj = new DialogResult(dialog, err_msg, null);
                            } else {
                                msg.what = MSG_VERIFY_FAILED;
                                // A caller's handler always gets a DialogResult with the dialog
                                // and text. dialogHandler gets only the text and shows a fixed
                                // failure toast.
                                if (imageIdentifyHandler != null) {
                                    msg.obj = new DialogResult(dialog,
                                            err_msg, null);
                                } else {
                                    msg.obj = err_msg;
                                }
                            }
                        }
                    }
                } catch (AppException e) {
                    msg.what = MSG_VERIFY_ERROR;
                    msg.obj = new DialogResult(dialog, null, e);
                } catch (JSONException e) {
                    msg.what = MSG_VERIFY_ERROR;
                    msg.obj = new DialogResult(dialog, null,
                            AppException.json(e));
                }
                // The caller's handler wins when one was given. Otherwise the static dialogHandler
                // toasts using appContext.
                if (imageIdentifyHandler != null) {
                    imageIdentifyHandler.sendMessage(msg);
                } else {
                    dialogHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that initializes
     * DialogHelper. Its cases touch views, which requires that thread to be the main thread.
     */
    static Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any loading dialog is closed first, whatever the message, so a result of any kind
            // ends the waiting state.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
            case MSG_VERIFY_SUCCESS:
                // 验证成功
                Toast.makeText(appContext, "验证成功", Toast.LENGTH_SHORT)
                        .show();
                CustomDialog dialog = (CustomDialog) msg.obj;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case MSG_VERIFY_FAILED:
                // 验证失败
                Toast.makeText(appContext, "验证失败", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_REMARKS_LOADED:
                // 取消备注加载成功
                List<RemarkInfo> remarks = (List<RemarkInfo>) msg.obj;
                // Shows at most one reasons dialog at a time: the flag is cleared here and set
                // again by either button of that dialog. A null or empty list shows nothing.
                if (remarks != null && remarks.size() > 0 && remarkDialogAllowed) {
                    showCancelReasonDialog(remarks, appContext);
                    remarkDialogAllowed = false;// 弹出框只能出现一个
                }
                break;
            // Casts appContext to BaseActivity, so this case expects loadCancelReasons to have
            // been called with a BaseActivity.
            case MSG_LOGIN_REQUIRED:
                // 取消备注加载需要登录
                String errorMsg1 = (String) msg.obj;
                Toast.makeText(appContext, errorMsg1, Toast.LENGTH_SHORT)
                        .show();
                ((BaseActivity) appContext)
                        .startActivityAnimated(UserLoginActivity.class);
                break;
            case MSG_REMARKS_ERROR:
                // 取消备注加载失败
                String errorMsg2 = (String) msg.obj;
                Toast.makeText(appContext, errorMsg2, Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_REMARKS_EXCEPTION:
                // 取消备注加载异常
                ((AppException) msg.obj).makeToast(appContext);
                break;
            // This and the need-login case expect obj to be a DialogResult, which is the shape
            // verifyImageCode sends for both.
            case MSG_VERIFY_ERROR:
                ((DialogResult) msg.obj).exception.makeToast(appContext);
                break;
            case ERROR_CODE_NEED_LOGIN:
                Toast.makeText(appContext, ((DialogResult) msg.obj).errorMessage, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
    };

    /**
     * Carries the dialog a result belongs to, along with either an error message or an exception.
     * showConfirmDialog reuses errorMessage to carry an order id.
     */
    public static class DialogResult {
        public CustomDialog dialog;
        public String errorMessage;
        public AppException exception;

        public DialogResult(CustomDialog dialog, String err_msg,
                AppException exception) {
            this.dialog = dialog;
            this.errorMessage = err_msg;
            this.exception = exception;
        }
    }

    /**
     * Offers one or two numbers as buttons. A tap records the call in the "PHONE" preferences,
     * sends MSG_CALL_RECORD to handler, and opens the dialer with the number filled in;
     * ACTION_DIAL does not place the call. handler must be non-null once a number is tapped.
     */
    public static void showPhoneCallDialog(final Activity context,
            final String mobile, final String mobile1, final Handler handler) {
        SharedPreferences phone = context.getSharedPreferences("PHONE",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = phone.edit();
        final CustomDialog phone_dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        // mode is 0, so the branch below always builds screenInfo. setLayout later relies on it.
        int mode = 0;
        ActivityDisplayInfo screenInfo = null;
        // With neither number present, only a toast is shown and no dialog is built.
        if (StringUtils.isEmpty(mobile) && StringUtils.isEmpty(mobile1)) {
            DialogHelper.showToast(context, "该店铺没有电话");
        } else {
            if (mode == 0) {
                screenInfo = new ActivityDisplayInfo((Activity) context);
            }
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.view_phone_dialog_bottom, null);
            phone_dialog.setContentView(view);
            phone_dialog.setCanceledOnTouchOutside(true);

            // Both numbers present: each button shows and dials its own number.
            if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(mobile1)) {
                ((Button) view.findViewById(R.id.dialog_button1))
                        .setText(mobile);
                ((Button) view.findViewById(R.id.dialog_button2))
                        .setText(mobile1);
                view.findViewById(R.id.dialog_button1).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phone_dialog.dismiss();
                                // commit writes the flag synchronously before the message is sent
                                // and the dialer opens. The same steps repeat for every button.
                                editor.putBoolean("isCallPhone", true);
                                editor.commit();
                                Message msg = handler.obtainMessage();
                                msg.what = DialogHelper.MSG_CALL_RECORD;
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile", mobile);
                                bundle.putLong("start_time",
                                        System.currentTimeMillis());
                                msg.obj = bundle;
                                handler.sendMessage(msg);

                                Intent phone_intent = new Intent(
                                        Intent.ACTION_DIAL, Uri.parse("tel:"
                                                + mobile));
                                context.startActivity(phone_intent);
                            }
                        });
                view.findViewById(R.id.dialog_button2).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phone_dialog.dismiss();
                                editor.putBoolean("isCallPhone", true);
                                editor.commit();
                                Message msg = handler.obtainMessage();
                                msg.what = DialogHelper.MSG_CALL_RECORD;
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile", mobile1);
                                bundle.putLong("start_time",
                                        System.currentTimeMillis());
                                msg.obj = bundle;
                                handler.sendMessage(msg);

                                Intent phone_intent = new Intent(
                                        Intent.ACTION_DIAL, Uri.parse("tel:"
                                                + mobile1));
                                context.startActivity(phone_intent);
                            }
                        });

            } else if ((StringUtils.isEmpty(mobile) && !StringUtils
                    .isEmpty(mobile1))
                    || (StringUtils.isEmpty(mobile1) && !StringUtils.isEmpty(mobile))) {
                // Exactly one number present: the second button is hidden, and the first dials
                // whichever number exists. The number is copied into the final dialNumber so the
                // listener can capture it.
                view.findViewById(R.id.dialog_button2).setVisibility(
                        View.GONE);
                String mobile2;
                if (StringUtils.isEmpty(mobile)) {
                    ((Button) view.findViewById(R.id.dialog_button1))
                            .setText(mobile1);
                    mobile2 = mobile1;
                } else {
                    ((Button) view.findViewById(R.id.dialog_button1))
                            .setText(mobile);
                    mobile2 = mobile;
                }
                final String dialNumber = mobile2;
                view.findViewById(R.id.dialog_button1).setOnClickListener(
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                phone_dialog.dismiss();
                                editor.putBoolean("isCallPhone", true);
                                editor.commit();
                                Message msg = handler.obtainMessage();
                                msg.what = DialogHelper.MSG_CALL_RECORD;
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile", dialNumber);
                                bundle.putLong("start_time",
                                        System.currentTimeMillis());
                                msg.obj = bundle;
                                handler.sendMessage(msg);

                                Intent phone_intent = new Intent(
                                        Intent.ACTION_DIAL, Uri.parse("tel:"
                                                + dialNumber));
                                context.startActivity(phone_intent);
                            }
                        });
            }

            view.findViewById(R.id.dialog_button_cancle)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phone_dialog.dismiss();
                        }
                    });

            // setLayout runs after show and stretches the window to the full screen width.
            phone_dialog.show();
            phone_dialog.getWindow().setLayout(screenInfo.getScreenWidth(),
                    LayoutParams.MATCH_PARENT);
            phone_dialog.getWindow().setWindowAnimations(
                    R.style.commonAnimDialogStyle);
            // As in the share dialogs, a touch that reaches the root view closes the dialog.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (phone_dialog != null && phone_dialog.isShowing()) {
                        phone_dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * @方法功能说明：创建dialog
     */
    public static CustomDialog createDialog(Context context, int content,
            View view) {
        // Wraps the given view in a dialog that ignores outside taps. The dialog is returned
        // unshown, so the caller decides when to show it.
        CustomDialog dialog = new CustomDialog(context,
                R.style.customDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Loads the cancel reasons and shows the cancel-order dialog; afterwards
     * sends an empty message 0 to cancelhandler.
     */
    public static void loadCancelReasons(final Context context,
            final String remark_type, final Handler cancelhandler,
            final int str_order_id) {
        // These statics carry the whole flow. dialogHandler opens the reasons dialog with
        // appContext, and its OK button calls submitCancelOrder, which sends cancelOrderId and
        // posts the result to cancelHandler.
        appContext = context;
        cancelHandler = cancelhandler;
        cancelOrderId = str_order_id;

        if (!NetUtil.isNetworkAvailable(context)) {
            showToastRes(context, R.string.network_not_connected);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // This message has no target yet. dialogHandler.sendMessage sets the target
                    // when it is sent.
                    Message msg = Message.obtain();
                    try {
                        TreeMap<String, Object> params = new TreeMap<String, Object>();
                        params.put("remark_type", remark_type);
                        Result result = ApiHelper.request(context,
                                params, ApiUrls.REMARK_LIST, RemarkList.class);

                        // A success with a null RemarkList leaves what at 0. dialogHandler has no
                        // case for 0, so nothing is shown.
                        if (result.getSuccess() == 1) {
                            RemarkList remarkList = (RemarkList) result
                                    .getObject();
                            if (remarkList != null) {
                                msg.what = MSG_REMARKS_LOADED;
                                msg.obj = remarkList.remarkList;
                            }
                        } else {
                            // The need-login code becomes MSG_LOGIN_REQUIRED, whose case also
                            // opens the login screen. Other errors only toast.
                            if (result.getErr_code() == ERROR_CODE_NEED_LOGIN) {
                                msg.what = MSG_LOGIN_REQUIRED;
                                msg.obj = result.getErr_msg();
                            } else {
                                msg.obj = result.getErr_msg();
                                msg.what = MSG_REMARKS_ERROR;
                            }
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.obj = e;
                        msg.what = MSG_REMARKS_EXCEPTION;
                    }
                    dialogHandler.sendMessage(msg);
                    // The empty message 0 reaches cancelhandler after every outcome, including
                    // failures and exceptions. Unlike cancelHandler in submitCancelOrder, it is
                    // used here without a null check.
                    cancelhandler.sendEmptyMessage(0);
                }
            }.start();
        }
    }

    /**
     * Reuses the login dialog layout as a one-button notice. The quick-login area and the cancel
     * button are hidden, and the title shows the thanks text.
     */
    public static void showContributionDialog(Activity context) {
        final CustomDialog contributions_Dialog = new CustomDialog(
                (Activity) context, R.style.customDialogStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_login_dialog, null);
        contributions_Dialog.setContentView(view);
        contributions_Dialog.setCanceledOnTouchOutside(true);
        // ll_quick and dialog_button_cancle come from the shared view_login_dialog layout, so
        // changing that layout affects this notice as well.
        view.findViewById(R.id.ll_quick).setVisibility(View.GONE);
        TextView tv_hint = (TextView) view.findViewById(R.id.dialog_title);
        tv_hint.setText("感谢贡献你的位置，我们会马不停蹄\n到你附近开店~");
        tv_hint.setTextColor(context.getResources().getColor(
                R.color.comm_assistbody));
        tv_hint.setTextSize(16f);
        view.findViewById(R.id.dialog_button_cancle).setVisibility(View.GONE);
        Button ok = (Button) view.findViewById(R.id.dialog_button_ok);
        ok.setText("关闭");
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contributions_Dialog.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (contributions_Dialog != null
                        && contributions_Dialog.isShowing()) {
                    contributions_Dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        contributions_Dialog.show();
    }

    /**
     * Static handler for the report flow, bound like dialogHandler to the initializing thread's
     * Looper. It receives the result of loadReportReasons and builds the report dialog itself,
     * which is why the helpers below live inside it.
     */
    static final Handler reportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_REPORT_REASONS_LOADED:
                OlReportReasons reasons = (OlReportReasons) msg.obj;
                List<ReportReason> reasonlist = null;
                if (reasons != null) {
                    reasonlist = reasons.reason_list;
                }
                // A null object or an empty list is treated as a failure. The return skips the
                // dialog entirely.
                if (reasonlist == null || reasonlist.isEmpty()) {
                    Toast.makeText(appContext, "获取数据失败", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    showReportDialog(reasonlist, appContext);
                }
                break;
            case MSG_SHOW_TOAST:
                if (msg.obj != null) {
                    Toast.makeText(appContext, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case MSG_EXCEPTION:
                if (msg.obj != null) {
                    ((AppException) msg.obj).makeToast(appContext);
                }
                break;
            }
        }

        /**
         * @方法功能说明：若position与点击位置不一样，则设置radioButton自状态
         */
        private void uncheckOthers(int position, List<ReportReason> reasonlist,
                GridView lv_reasons) {
            // Same tag-based unchecking as in the cancel dialog, but searching the GridView. Cells
            // that are not attached return null and are skipped.
            for (int i = 0; i < reasonlist.size(); i++) {
                int k = reasonlist.size() - 1;
                if (i != position) {
                    RadioButton rb = (RadioButton) lv_reasons
                            .findViewWithTag("rb" + i);
                    if (rb != null) {
                        rb.setChecked(false);
                    }
                }
                if (position == k) {
                    RadioButton rb = (RadioButton) lv_reasons
                            .findViewWithTag("rb" + k);
                }
            }
        }

        String text = "";

        // The selected row (the first until a tap) checks itself whenever it is bound, so the
        // reason id defaults to the first reason and keeps a tapped one when rows are bound again.
        private void showReportDialog(final List<ReportReason> reasonlist, final Context contt) {
            // Back and outside taps cannot cancel this dialog. Only tv_cancel or a successful
            // submit closes it.
            final CustomDialog dialog = new CustomDialog(contt,
                    R.style.customDialogStyle);
            View view = LayoutInflater.from(contt).inflate(
                    R.layout.view_report_dialog, null);

            final GridView lv_reasons = (GridView) view
                    .findViewById(R.id.gv_reasons);
            TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            final EditText et_customreason = (EditText) view
                    .findViewById(R.id.et_customreason);

            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            BaseListAdapter<ReportReason, GridView> jkdBaseAdapter = new BaseListAdapter<OlReportReasons.ReportReason, GridView>(
                    contt, reasonlist) {
                // Starts at 0 and follows taps. getView checks the cell at this position whenever
                // it is bound.
                int checkedPosition = 0;

                @SuppressLint("InflateParams")
                @SuppressWarnings("rawtypes")
                @Override
                public View getView(final int position, View convertView,
                        ViewGroup arg2) {
                    View v = View.inflate(context,
                            R.layout.item_report_reason_list, null);
                    RadioButton rb1 = (RadioButton) v
                            .findViewById(R.id.rb_resaon1);
                    // As with the cancel list, convertView is not reused, so this check is what
                    // restores the selection when a cell is rebound.
                    if (position == checkedPosition) {
                        if (reasonlist.get(position) != null) {
                            rb1.setChecked(true);
                            selectedReasonId = reasonlist.get(position).reason_id;
                        }
                    }
                    // A tap records the id and name and moves checkedPosition, so a rebind checks
                    // this cell instead of the first.
                    rb1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            selectedReasonId = reasonlist.get(position).reason_id;
                            selectedReasonName = reasonlist.get(position).reason_name;
                            checkedPosition = position;
                            uncheckOthers(position, reasonlist, lv_reasons);
                        }
                    });
                    rb1.setTag("rb" + position);
                    rb1.setText(reasonlist.get(position).reason_name);
                    return v;
                }

            };

            // An empty note is sent as "". reason_id comes from selectedReasonId, which getView
            // set to the first reason when that cell was bound, so a report sent without a tap
            // uses the first reason.
            tv_sure.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String customReason = et_customreason.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(customReason)) {
                        customReason = "";
                    }
                    submitReport(customReason);
                }

                private void submitReport(final String customReason) {
                    if (NetUtil.isNetworkAvailable(contt)) {
                        new Thread() {
                            @Override
                            public void run() {
                                TreeMap<String, Object> params = new TreeMap<String, Object>();
                                // obtainMessage makes the message target reportResultHandler,
                                // which shows the outcome as a toast.
                                Message msg = reportResultHandler
                                        .obtainMessage();
                                try {
                                    // type and type_id are read from the statics of
                                    // loadReportReasons when submit is pressed. A report flow
                                    // started in between would change which target is reported.
                                    params.put("type", reportType);
                                    params.put("type_id", reportTargetId);
                                    params.put("reason_id", selectedReasonId);// 原因id
                                    params.put("reason_content", customReason);// 原因内容
                                    Result result = ApiHelper.request(contt,
                                            params, ApiUrls.SUBMIT_REPORT, null);

                                    if (result.getSuccess() == 1) {
                                        msg.what = MSG_REPORT_SUCCESS;
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    } else { // fails
                                        msg.what = MSG_REPORT_FAILED;
                                        if (!TextUtils.isEmpty(result
                                                .getErr_msg())) {
                                            msg.obj = result.getErr_msg();
                                        }
                                    }
                                } catch (AppException e) {
                                    e.printStackTrace();
                                    msg.what = MSG_EXCEPTION;
                                    msg.obj = e;
                                }
                                reportResultHandler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        Toast.makeText(contt, R.string.network_not_connected,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            lv_reasons.setAdapter(jkdBaseAdapter);

            lv_reasons.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemView,
                        int pos, long id) {
                    Toast.makeText(contt, "r" + pos, Toast.LENGTH_SHORT)
                            .show();
                }
            });

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
    };

    static final Handler reportResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_EXCEPTION:
                ((AppException) msg.obj).makeToast(appContext);
                break;
            case MSG_REPORT_SUCCESS:
                Toast.makeText(appContext, "举报成功", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_REPORT_FAILED:
                // obj is null when the server returned no message for the failure.
                Toast.makeText(appContext, (String) msg.obj,
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    /**
     * 
     * @param type
     *            举报类型
     */
    public static void loadReportReasons(final Context context,
            final int type, final int type_id) {
        // appContext is what reportHandler and reportResultHandler toast with, and the report
        // dialog is built on it, so it should be an Activity.
        appContext = context;
        reportType = type;
        reportTargetId = type_id;

        // Also clears the cancel dialog's selection flag, which the report dialog does not use.
        hasSelectedRemark = false;

        if (!NetUtil.isNetworkAvailable(context)) {
            showToastRes(context, R.string.network_not_connected);
        } else {
            new Thread() {
                @Override
                public void run() {
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    Message msg = reportHandler.obtainMessage();
                    try {
                        Result result = ApiHelper.request(context,
                                params, ApiUrls.REPORT_REASONS, OlReportReasons.class);
                        if (result.getSuccess() == 1) {
                            msg.what = MSG_REPORT_REASONS_LOADED;
                            msg.obj = result.getObject();
                        } else { // fails
                            msg.what = MSG_SHOW_TOAST;
                            if (!TextUtils.isEmpty(result.getErr_msg())) {
                                msg.obj = result.getErr_msg();
                            }
                            msg.arg1 = result.getErr_code();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = MSG_EXCEPTION;
                        msg.obj = e;
                    }
                    reportHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    public static void showConfirmDialog(Activity context, String content,
            String cancelButStr, String okButStr, Handler handler,
            String orderId, int type) {

        // Two-button confirm. If the activity implements VisibilityListener, cancel calls its hide
        // and OK calls its show, and either closes the dialog. Otherwise, with a handler, the
        // buttons leave the dialog open and send what 3 (cancel) or what type (OK), with a
        // DialogResult holding the dialog and orderId, so the handler decides when to dismiss.
        if (context != null) {
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.customDialogStyle);
            View view = LayoutInflater.from(context).inflate(
                    R.layout.common_singletext_dialog, null);
            TextView dialog_content = (TextView) view
                    .findViewById(R.id.dialog_content);
            Button dialog_button_cancle = (Button) view
                    .findViewById(R.id.dialog_button_cancle);
            Button dialog_button_ok = (Button) view
                    .findViewById(R.id.dialog_button_ok);
            dialog_button_ok.setTextColor(Color.WHITE);
            dialog_content.setText(content);
            dialog_button_cancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With neither a VisibilityListener host nor a handler, taps on either button
                    // do nothing and the dialog stays open.
                    if (dialog.isShowing() && context instanceof VisibilityListener) {
                        ((VisibilityListener) context).hide();
                        if (context != null && !context.isFinishing()) {
                            dialog.dismiss();
                        }
                    } else if (dialog.isShowing() && !(context instanceof VisibilityListener)
                            && handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = new DialogResult(dialog, orderId, null);
                        handler.sendMessage(msg);
                    }
                }
            });
            dialog_button_ok.setText(okButStr);

            dialog_button_cancle.setText(cancelButStr);
            dialog_button_ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (dialog.isShowing() && context instanceof VisibilityListener) {
                        ((VisibilityListener) context).show();
                        if (context != null && !context.isFinishing()) {
                            dialog.dismiss();
                        }
                    } else if (dialog.isShowing() && !(context instanceof VisibilityListener)
                            && handler != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = type;
                        msg.obj = new DialogResult(dialog, orderId, null);
                        handler.sendMessage(msg);
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void checkReceiveStatus(final Activity context,
            final String str_order_id, final int type,
            final Handler gotoPayHandler, final int fragmentOrActivity) {
        // A loading dialog is shown while the server is asked whether the merchant confirmed order
        // str_order_id. The local handler dismisses it before branching on the returned status.
        final LoadingDialog loading = new LoadingDialog(context);
        // Created in the calling method, so it posts to the caller's Looper. It opens the
        // follow-up dialog on the given activity.
        final Handler receiveCheckHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (context != null && !context.isFinishing()
                        && loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                switch (msg.what) {
                case MSG_RECEIVE_CHECK_OK:
                    // status 1, 2 or 5: ask whether the goods were received
                    if (msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 5) {
                        // fragmentOrActivity only picks the cast; both branches call
                        // showConfirmDialog with the same arguments. arg2 is the type passed in: 1
                        // chooses the pay prompt and anything else the receive prompt. The same
                        // value is what the OK button later sends to gotoPayHandler.
                        if (fragmentOrActivity == 0) {
                            DialogHelper
                                    .showConfirmDialog(
                                            (FragmentActivity) context,
                                            msg.arg2 == 1 ? "您已经收到货了吗？要在收货后再支付哦~"
                                                    : "您已经收到货了吗？要在收货后再点签收哦~",
                                            "没收到货", "已收到货了", gotoPayHandler,
                                            (String) msg.obj, msg.arg2);
                        } else {
                            DialogHelper
                                    .showConfirmDialog(
                                            (BaseActivity) context,
                                            msg.arg2 == 1 ? "您已经收到货了吗？要在收货后再支付哦~"
                                                    : "您已经收到货了吗？要在收货后再点签收哦~",
                                            "没收到货", "已收到货了", gotoPayHandler,
                                            (String) msg.obj, msg.arg2);
                        }
                        break;
                    } else {
                        // Any other status shows a notice that the merchant has not confirmed yet.
                        // The notice has no handler, so its button only closes it.
                        if (fragmentOrActivity == 0) {
                            DialogHelper
                                    .showVerifyResultDialog(
                                            (FragmentActivity) context,
                                            "商家还没有确认订单,耐心等等哦,也可以点“催单”催催他。",
                                            "好的", null, 0);
                        } else {
                            DialogHelper
                                    .showVerifyResultDialog(
                                            (BaseActivity) context,
                                            "商家还没有确认订单,耐心等等哦,也可以点“催单”催催他。",
                                            "好的", null, 0);
                        }
                    }
                    break;
                case MSG_RECEIVE_CHECK_FAILED:
                    Toast.makeText(context, (String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MSG_EXCEPTION:
                    ((AppException) msg.obj).makeToast(context);
                    break;
                }
                return false;
            }
        });

        // With no network, the loading dialog is never shown and no request is made.
        if (!NetUtil.isNetworkAvailable(context)) {
            showToastRes(context, R.string.network_not_connected);
        } else {
            if (context != null && !context.isFinishing()) {
                loading.show();
            }
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("order_id", str_order_id);
                    try {
                        Result result = ApiHelper.request(context,
                                params, ApiUrls.CHECK_MERCHANT_CONFIRM,
                                CheckMerchantConfirm.class);

                        if (result.getSuccess() == 1) {
                            CheckMerchantConfirm checkMerchantConfirm = (CheckMerchantConfirm) result
                                    .getObject();
                            // On success, status goes in arg1, type in arg2 and the order id in
                            // obj, which is all the handler needs to build the confirm dialog.
                            msg.what = MSG_RECEIVE_CHECK_OK;
                            msg.arg1 = checkMerchantConfirm.status;
                            msg.arg2 = type;
                            msg.obj = str_order_id;
                        } else { // fail
                            msg.what = MSG_RECEIVE_CHECK_FAILED;
                            if (!StringUtils.isEmpty(result.getErr_msg())) {
                                msg.obj = result.getErr_msg();
                            }
                            msg.arg1 = result.getErr_code();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = MSG_EXCEPTION;
                        msg.obj = e;
                    }
                    receiveCheckHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Written by the tag clicks below.
     */
    private static int selectedLabelId = 0;
    private static int selectedLbsId = 0;

    public static void showLabelTags(final Context context,
            final List<MyGoodsList.LableList> labelList, FlowLayout flowLayout,
            final Handler handler) {
        // The arrays are rebuilt to the new list's size and the layout is cleared, so tag i always
        // corresponds to labelList.get(i).
        labelViews = new TextView[labelList.size()];
        labelChecked = new boolean[labelList.size()];
        flowLayout.removeAllViews();
        for (int i = 0; i < labelList.size(); i++) {
            labelViews[i] = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.tag_text, null);
            // Each tag is 25dp tall, with 6dp right and bottom margins and 13dp side padding. At
            // density 2.0 that is 50px high, with 12px margins and 26px padding.
            LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    DialogHelper.dipToPx(context, 25));
            layoutParam.setMargins(0, 0, DialogHelper.dipToPx(context, 6),
                    DialogHelper.dipToPx(context, 6));
            labelViews[i].setLayoutParams(layoutParam);
            labelViews[i].setPadding(DialogHelper.dipToPx(context, 13), 0,
                    DialogHelper.dipToPx(context, 13), 0);
            labelViews[i].setText(labelList.get(i).labelName);
            labelViews[i].setTextSize(14);
            labelViews[i].setTextColor(context.getResources().getColor(
                    R.color.text_black_666666));
            final int position = i;
            // Toggles the tapped tag and resets every other tag to unchecked grey, so at most one
            // tag is chosen and it can be cleared. Each tap sends one message with what 0: obj is
            // the label id as a String when checked, or "0" when unchecked. The bundle key
            // "lableName" carries selectedLabelName.
            labelViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    for (int j = 0; j < labelViews.length; j++) {
                        if (position == j) {
                            labelChecked[position] = !labelChecked[position];
                            if (labelChecked[position]) {
                                selectedLabelId = labelList.get(position).labelId;
                                labelViews[position]
                                        .setTextColor(context
                                                .getResources()
                                                .getColor(
                                                        R.color.text_red_ff404a));
                                selectedLabelName = labelList.get(position).labelName;
                            } else {
                                labelViews[position].setTextColor(context
                                        .getResources().getColor(
                                                R.color.text_black_666666));
                                selectedLabelId = 0;
                            }
                            Message msg = Message.obtain();
                            msg.obj = String.valueOf(selectedLabelId);
                            Bundle bundle = new Bundle();
                            bundle.putString("lableName", selectedLabelName);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            // reset for the other labels
                        } else {
                            labelViews[j].setTextColor(context.getResources()
                                    .getColor(R.color.text_black_666666));
                            labelChecked[j] = false;
                            selectedLabelId = 0;
                        }
                    }
                }
            });
            flowLayout.addView(labelViews[i]);
        }
    }

    public static void showLbsTags(final Context context,
            final List<SearchLBSLabel.LableList> labelList,
            FlowLayout flowLayout, final Handler handler) {
        // Same rebuild as showLabelTags, but into the lbs arrays, with each tag showing its
        // lbs_data.
        lbsLabelViews = new TextView[labelList.size()];
        lbsLabelChecked = new boolean[labelList.size()];
        flowLayout.removeAllViews();
        for (int i = 0; i < labelList.size(); i++) {
            lbsLabelViews[i] = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.tag_text, null);
            LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    DialogHelper.dipToPx(context, 25));
            layoutParam.setMargins(0, 0, DialogHelper.dipToPx(context, 6),
                    DialogHelper.dipToPx(context, 6));
            lbsLabelViews[i].setLayoutParams(layoutParam);
            lbsLabelViews[i].setPadding(DialogHelper.dipToPx(context, 13), 0,
                    DialogHelper.dipToPx(context, 13), 0);
            lbsLabelViews[i].setText(labelList.get(i).lbs_data);
            lbsLabelViews[i].setTextSize(14);
            lbsLabelViews[i].setTextColor(context.getResources().getColor(
                    R.color.text_black_666666));
            final int position = i;
            // Only the tapped tag changes. Tapping an unchecked tag turns it red and sends what
            // 0x123 with its lbs_data. Tapping a checked tag only clears its flag, without
            // changing the color or sending anything. Other tags keep their state.
            lbsLabelViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    for (int j = 0; j < lbsLabelViews.length; j++) {
                        if (position == j) {
                            lbsLabelChecked[position] = !lbsLabelChecked[position];
                            if (lbsLabelChecked[position]) {
                                lbsLabelViews[position]
                                        .setTextColor(context
                                                .getResources()
                                                .getColor(
                                                        R.color.text_red_ff404a));
                                // lbs_id must parse as an int; Integer.parseInt throws
                                // NumberFormatException otherwise.
                                selectedLbsId = Integer
                                        .parseInt(labelList.get(position).lbs_id);
                                selectedLbsData = labelList.get(position).lbs_data;
                                Message msg = Message.obtain();
                                msg.what = 0x123;
                                msg.obj = selectedLbsData;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
            flowLayout.addView(lbsLabelViews[i]);
        }
    }

}
