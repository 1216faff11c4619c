/*
 * Shows a dialog listing report reasons and submits the chosen one to the server. ReportHandler
 * receives what 5 with an OlReportReasons and builds a dialog whose grid holds one radio button
 * per reason, while what 4 and -1 become toasts through the shared UIUtil.contt context. The
 * selection is kept in the static UIUtil.reason_id and reason_name. The confirm button sends it,
 * together with UIUtil.type_report, type_report_id and optional free text, on a background thread
 * and reports 6, 7 or -1 to UIUtil.submitHandler.
 */
package com.raltebex.client.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltebex.client.adapter.ReportReasonAdapter;
import com.raltebex.client.bean.OlReportReasons;
import com.raltebex.client.bean.Result;
import com.raltebex.client.net.NetUtil;
import com.raltebex.client.view.JKDCommonDialog;
import com.lordebex.raltebex.R;

import java.util.List;
import java.util.TreeMap;

class ReportHandler extends Handler {
    String CheckedReasonId = "";

    /**
     * All toasts and the dialog use UIUtil.contt, so it must hold a usable context before a
     * message arrives; what values other than -1, 4 and 5 are ignored.
     */
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -1:
                if (msg.obj != null) {
                    ((AppException) msg.obj).makeToast(UIUtil.contt);
                }
                break;
            case 4:
                if (msg.obj != null) {
                    Toast.makeText(UIUtil.contt, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 5:
                // A null object or an empty reason_list ends in a failure toast instead of an
                // empty dialog.
                OlReportReasons reasons = (OlReportReasons) msg.obj;
                List<OlReportReasons.ReportReason> reasonlist = null;
                if (reasons != null) {
                    reasonlist = reasons.reason_list;
                }

                if (reasonlist == null || reasonlist.isEmpty()) {
                    Toast.makeText(UIUtil.contt, "获取数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    showReportDialog(reasonlist, UIUtil.contt);
                }
                break;
        }
    }

    /**
     * Unchecks every reason button except the one at position, so the grid acts as a single-choice
     * group. Buttons are found by their "rb" + index tag; rows not currently in the grid are
     * skipped and get their state when they are bound again.
     */
    final void clearAllRadio(int position, List<OlReportReasons.ReportReason> reasonlist, GridView lv_reasons) {
        for (int i = 0; i < reasonlist.size(); i++) {
            int k = reasonlist.size() - 1;
            RadioButton other = lv_reasons.findViewWithTag("rb" + i);
            if (i != position && other != null)
                other.setChecked(false);

            if (position == k) {
                RadioButton button = (RadioButton) lv_reasons.findViewWithTag("rb" + k);

            }

        }
    }

    private void showReportDialog(List<OlReportReasons.ReportReason> reasonlist, Context contt) {
        final JKDCommonDialog dialog = new JKDCommonDialog(contt,
                R.style.customDialogStyle);
        // Inflated with a null parent because the dialog becomes its parent through
        // setContentView.
        View view = LayoutInflater.from(contt).inflate(R.layout.view_report_dialog, null);

        GridView lv_reasons = (GridView) view.findViewById(R.id.gv_reasons);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final EditText et_customreason = (EditText) view.findViewById(R.id.et_customreason);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final GridView finalLv_reasons = lv_reasons;
        ReportReasonAdapter<OlReportReasons.ReportReason, GridView> jkdBaseAdapter = new ReportReasonAdapter<OlReportReasons.ReportReason, GridView>(contt, reasonlist) {
            // Index of the selected row; it starts at 0 and changes on tap, so rows rebuilt later,
            // for example after scrolling, show the right check.
            int checkedPosition = 0;

            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored, so each row
                // starts from the layout's default state and only the checkedPosition row is
                // checked below.
                View v = View.inflate(context, R.layout.item_report_reason_list, null);

                RadioButton rb1 = (RadioButton) v.findViewById(R.id.rb_resaon1);
                // The selected reason (the first until a tap) is checked and its id stored, so
                // submitting without a tap reports reasonlist.get(0). Only the id is set here, not the name.
                if (position == checkedPosition && reasonlist.get(position) != null) {
                    rb1.setChecked(true);
                    UIUtil.reason_id = reasonlist.get(position).reason_id;
                }
                rb1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap stores both id and name globally and remembers the position for
                        // later rebinds, then unchecks the visible siblings.
                        UIUtil.reason_id = reasonlist.get(position).reason_id;
                        UIUtil.reason_name = reasonlist.get(position).reason_name;
                        checkedPosition = position;
                        clearAllRadio(position, reasonlist, finalLv_reasons);
                    }
                });
                // the tag lets clearAllRadio find this button again
                rb1.setTag("rb" + position);
                rb1.setText(reasonlist.get(position).reason_name);
                return v;
            }
        };
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Free text is trimmed, and blank text is sent as an empty reason_content.
                String customReason = et_customreason.getText().toString().trim();
                if (TextUtils.isEmpty(customReason))
                    customReason = "";


                submitReport(customReason);
            }

            private void submitReport(final String customReason) {
                // With no network nothing is sent and submitHandler receives nothing.
                if (NetUtil.isNetworkConnected(contt)) {
                    new Thread() {
                        public void run() {

                            // Obtained from submitHandler, so success, failure and exception are
                            // all delivered to that one handler.
                            Message msg = UIUtil.submitHandler.obtainMessage();

                            try {

                                TreeMap<String, Object> params = new TreeMap<String, Object>();
                                // type and type_id come from UIUtil statics set outside this
                                // dialog, while reason_id is whatever the grid last stored, the
                                // first reason by default.
                                params.put("type", UIUtil.type_report);

                                params.put("type_id", UIUtil.type_report_id);
                                params.put("reason_id", UIUtil.reason_id);
                                params.put("reason_content", customReason);

                                // Passing null as the result class means no response object is
                                // read; only the success and error fields are used.
                                Result result = ApiResult.getResult(contt, params,
                                        "https://shop.api3.example/jkd1/event/report_add.htm", null);
                                if (result.getSuccess() == 1) {
                                    // The dialog closes only on success; on failure it stays open
                                    // so the user can submit again.
                                    msg.what = 6;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {
                                    // An empty err_msg leaves obj null for what 7.
                                    msg.what = 7;
                                    if (!TextUtils.isEmpty(result.getErr_msg())) {
                                        msg.obj = result.getErr_msg();
                                    }
                                }
                            } catch (AppException e) {
                                e.printStackTrace();
                                msg.what = -1;
                                msg.obj = e;
                            }
                            UIUtil.submitHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    Toast.makeText(contt, R.string.network_not_connected,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        lv_reasons.setAdapter(jkdBaseAdapter);

        lv_reasons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Toast.makeText(contt, "r" + position, Toast.LENGTH_SHORT).show();
            }
        });

        // Neither the back key nor an outside tap can close the dialog, so the cancel button and a
        // successful submit are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        dialog.show();
    }
}
