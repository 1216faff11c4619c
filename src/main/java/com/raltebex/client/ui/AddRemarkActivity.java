/*
 * Lets the user write an order remark, offering server-provided tags that append themselves to the
 * text when tapped, and returns the trimmed text to the caller. onCreate fills the edit box from
 * the "remark" extra and calls loadRemarks, which requests remark type "4" through ApiHelper on a
 * worker thread and posts one MSG_ code to handler. On the main thread the handler turns the list
 * into one TextView tag per item via showRemarks, or shows the error. Confirming sets the result
 * with extra "remark_info" and finishes.
 */
package com.raltebex.client.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.AppTrack;
import com.raltebex.client.bean.RemarkList;
import com.raltebex.client.bean.Result;
import com.raltebex.client.comm.ApiHelper;
import com.raltebex.client.comm.ApiUrls;
import com.raltebex.client.comm.AppException;
import com.raltebex.client.comm.StringUtils;
import com.raltebex.client.view.AutoWrapView;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class AddRemarkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 is also the default what of a freshly obtained Message, so any message whose what is never
     * set is handled as loaded remarks.
     */
    protected static final int MSG_REMARKS_LOADED = 0;
    protected static final int MSG_LOGIN_EXPIRED = 1; // 登录过期
    protected static final int MSG_ERROR = 2;
    protected static final int MSG_EXCEPTION = 3;

    TextView titleText;
    ImageView backImage;
    TextView confirmText;
    AutoWrapView tagWrapView; // 备注标签
    EditText remarkEdit;
    LinearLayout remarkLayout;

    /**
     * Assigned on the worker thread in loadRemarks.
     */
    RemarkList remarkData;

    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REMARKS_LOADED:
                List<RemarkList.RemarkInfo> remarks = (List<RemarkList.RemarkInfo>) msg.obj;
                showRemarks(remarks);
                break;
            case MSG_LOGIN_EXPIRED:// 登录过期
                String errorMsg1 = (String) msg.obj;
                Toast.makeText(AddRemarkActivity.this, errorMsg1, Toast.LENGTH_SHORT).show();
                startActivityAnimated(UserLoginActivity.class);
                break;
            case MSG_ERROR:
                String errorMsg2 = (String) msg.obj;
                Toast.makeText(AddRemarkActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
                break;
            case MSG_EXCEPTION:
                AppException e = (AppException) msg.obj;
                e.makeToast(AddRemarkActivity.this);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remark);
        this.remarkEdit = (EditText) this.findViewById(R.id.et_remark);
        this.tagWrapView = (AutoWrapView) this.findViewById(R.id.autowarp_tap_info);
        this.titleText = (TextView) this.findViewById(R.id.titile_text);
        this.titleText.setText("填写备注");
        this.confirmText = (TextView) this.findViewById(R.id.titile_right_text);
        this.confirmText.setText("确定");
        this.confirmText.setOnClickListener(this);
        this.backImage = (ImageView) this.findViewById(R.id.titile_left_imageview);
        this.backImage.setOnClickListener(this);
        // 备注的非法字符输入
        this.remarkEdit.setFilters(new InputFilter[] { StringUtils.illegalCharFilter() });

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            String remark = b.getString("remark");
            if (!StringUtils.isEmpty(remark)) {
                // The trailing space keeps the next appended tag separated from the existing text.
                this.remarkEdit.setText(remark + " ");
            }
        }

        this.loadRemarks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appContext.isGuest()) {
            // Concatenating null yields the literal text "ozsru=null" for guests.
            AppTrack.countViewWithTitle("WriteRemarkPage", "填写备注页", "ozsru=" + null);
        } else {
            AppTrack.countViewWithTitle("WriteRemarkPage", "填写备注页", "ozsru=" + appContext.getTrackingId());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showRemarks(List<RemarkList.RemarkInfo> remarks) {
        // 成功返回但没有备注数据
        if (remarks == null) {
            return;
        }
        int i;
        for (i = 0; i < remarks.size(); i++) {
            TextView textview = new TextView(this);
            textview.setText(remarks.get(i).remark_name);
            textview.setTextSize(16);
            textview.setTextColor(Color.parseColor("#666666"));
            textview.setGravity(Gravity.CENTER);
            // Each tag's id is its list index, 0 to size-1; tagClickListener reads only the text,
            // not the id.
            textview.setId(i);
            textview.setOnClickListener(tagClickListener);

            tagWrapView.addView(textview);
        }
    }

    private void loadRemarks() {
        new Thread() {
            public void run() {
                Message msg = Message.obtain();
                try {
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    // The remark type is fixed at "4" for this screen.
                    params.put("remark_type", "4");
                    Result result = ApiHelper.request(AddRemarkActivity.this, params, ApiUrls.REMARK_LIST_URL, RemarkList.class);
                    if (result.getSuccess() == 1) {
                        remarkData = (RemarkList) result.getObject();
                        if (remarkData != null) {
                            msg.what = MSG_REMARKS_LOADED;
                            msg.obj = remarkData.remarkList;
                        }
                    }
                    else {
                        // Error code 9001 goes to the login-expired path; every other failure just
                        // shows err_msg.
                        if (result.getErr_code() == 9001) {
                            msg.what = MSG_LOGIN_EXPIRED;
                            msg.obj = result.getErr_msg();
                        }
                        else {
                            msg.obj = result.getErr_msg();
                            msg.what = MSG_ERROR;
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.obj = e;
                    msg.what = MSG_EXCEPTION;
                }
                // Sent to handler so that showRemarks adds views on the main thread.
                handler.sendMessage(msg);
            };
        }.start();
    }

    // 标签点击监听器，当标签被选中时，备注编辑框显示被选中的标签
    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView t = (TextView) view;
            // For example, text "extra ice " plus tag "no onion" becomes "extra ice no onion ",
            // with a trailing space ready for the next tag.
            String remark = remarkEdit.getText().toString() + t.getText().toString() + " ";
            remarkEdit.setText(remark);
            if(!StringUtils.isEmpty(remark)) {
                
                // Moves the cursor to the end, after the text just appended.
                remarkEdit.setSelection(remark.length());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titile_left_imageview:
            this.finishActivity(this);
            break;
        case R.id.titile_right_text:
            // Trimming removes the trailing space left by the tags and the pre-fill.
            String remark = remarkEdit.getText().toString().trim();
            Intent intent = new Intent();
            intent.putExtra("remark_info", remark);
            // Result code 0 equals Activity.RESULT_CANCELED, so the caller must read remark_info
            // without checking for RESULT_OK.
            AddRemarkActivity.this.setResult(0, intent);

            this.finish();
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so the base class's own back handling runs first.
        this.finishActivity(this);
    }
}
