/*
 * Shows network-error, server-error, general-error, empty, loading and animated-loading layouts in
 * place of a content view, and restore brings the content back. Each method except restore
 * inflates a fresh layout through the helper, fills in text, icon or click listener, then passes
 * it to showView, which puts it into the content view's slot. Because the layout is inflated anew
 * on every call, text and listeners from an earlier state are not carried over.
 */
package com.raltebex.client.vary;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordebex.raltebex.R;

/**
 * 状态视图显示的管理器
 */
public class VaryViewManager {

    //帮助类
    private IVaryView viewHelper;

    /**
     * 构造方法
     */
    public VaryViewManager(View view) {
        //默认的帮助类
        this(new VaryViewHelper(view));
    }

    public VaryViewManager(VaryViewHelper varyViewHelper) {
        viewHelper = varyViewHelper;
    }

    public void showNetworkError(View.OnClickListener onClickListener) {
        //网络错误信息
        View layout = viewHelper.inflate(R.layout.common_network_error_message);
        TextView tv_reload_btn = (TextView) layout.findViewById(R.id.tv_reload_btn);
        // A null listener leaves the reload button without a click handler.
        if (onClickListener != null) {
            tv_reload_btn.setOnClickListener(onClickListener);
        }
        viewHelper.showView(layout);
    }

    public void showServerError(View.OnClickListener onClickListener) {
        View layout = viewHelper.inflate(R.layout.common_server_error_message);
        TextView tv_reload_btn = (TextView) layout.findViewById(R.id.tv_reload_btn);
        if (onClickListener != null) {
            tv_reload_btn.setOnClickListener(onClickListener);
        }
        viewHelper.showView(layout);
    }

    //显示一般的错误
    public void showError(String errorMsg, View.OnClickListener onClickListener) {
        // General errors and empty data share one message layout and differ only in text, icon and
        // reload-button visibility.
        View layout = viewHelper.inflate(R.layout.comm_view_message);
        TextView textView = (TextView) layout.findViewById(R.id.message_info);
        // A null or empty message falls back to the common error string resource.
        if (!TextUtils.isEmpty(errorMsg))
            textView.setText(errorMsg);
        else
            textView.setText(viewHelper.getContext().getResources().getString(R.string.common_error_msg));
        ImageView imageView = (ImageView) layout.findViewById(R.id.message_icon);
        imageView.setImageResource(R.drawable.fuwuqi);
        TextView loadBtn = (TextView) layout.findViewById(R.id.comm_reload_btn);
        if (onClickListener != null) {
            loadBtn.setOnClickListener(onClickListener);
        }
        viewHelper.showView(layout);
    }

    //显示空数据
    public void showEmpty(String emptyMsg, View.OnClickListener onClickListener) {
        View layout = viewHelper.inflate(R.layout.comm_view_message);
        TextView textView = (TextView) layout.findViewById(R.id.message_info);
        if (!TextUtils.isEmpty(emptyMsg))
            textView.setText(emptyMsg);
        else
            textView.setText(viewHelper.getContext().getResources().getString(R.string.common_empty_msg));
        ImageView imageView = (ImageView) layout.findViewById(R.id.message_icon);
        imageView.setImageResource(R.drawable.ic_buy_empty);
        TextView loadBtn = (TextView) layout.findViewById(R.id.comm_reload_btn);
        // The reload button is hidden on the empty screen; a listener passed in is still attached
        // to it.
        loadBtn.setVisibility(View.GONE);
        if (onClickListener != null) {
            loadBtn.setOnClickListener(onClickListener);
        }
        viewHelper.showView(layout);
    }

    public void showLoading(String msg) {
        View layout = viewHelper.inflate(R.layout.comm_view_loading);
        // With a null or empty message the layout's own loading text stays as it is.
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = (TextView) layout.findViewById(R.id.loading_msg);
            textView.setText(msg);
        }
        viewHelper.showView(layout);
    }

    public void showDialogLoading() {
        View layout = viewHelper.inflate(R.layout.dialog_loading);
        ImageView iv_nei = (ImageView) layout.findViewById(R.id.iv_nei);
        ImageView iv_wai = (ImageView) layout.findViewById(R.id.iv_wai);
        iv_nei.setImageResource(R.drawable.common_loading_in);
        iv_wai.setImageResource(R.drawable.common_loading_out);
        // Only the outer image is animated; the linear interpolator keeps the animation at
        // constant speed with no easing at its start or end.
        Animation operatingAnim = AnimationUtils.loadAnimation(viewHelper.getContext(), R.anim.loading_anim);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv_wai.startAnimation(operatingAnim);
        viewHelper.showView(layout);
    }

    public void restore() {
        // Puts the original content view back into the slot the state layouts occupied.
        viewHelper.restoreView();
    }
}
