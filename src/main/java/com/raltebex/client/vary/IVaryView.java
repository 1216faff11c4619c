package com.raltebex.client.vary;

import android.content.Context;
import android.view.View;

/**
 * 
 * Vary view相关操作的约束实现的接口
 * 
 * 
 */
public interface IVaryView {

    /** 获取当前的视图 */
    public View getCurrentView();

    /**
     * 获取布局的view
     * 
     * @param res
     *            布局资源id
     * @return view
     */
    public View inflate(int res);

    /** 显示view */
    public void showView(View view);

    /**
     * Puts the original view back in place of whatever is shown.
     */
    public void restoreView();

    /** 获取上下文 */
    public Context getContext();

    /** 获取view */
    public View getView();

}
