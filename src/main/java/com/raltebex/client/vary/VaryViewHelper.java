/*
 * Swaps a content view out of its parent for another view at the same child index, so a loading,
 * empty or error layout can stand in its place and restoreView can put it back. The parent, child
 * index and layout params are captured on the first showView call and reused for every later swap.
 */
package com.raltebex.client.vary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A helper object, used to help {@link VaryViewManager}
 *
 */
public class VaryViewHelper implements IVaryView {

    /**
     * 控件
     */
    private View view;
    /**
     * 父控件
     */
    private ViewGroup parent;
    /**
     * 子控件索引
     */
    private int childIndex;
    /**
     * 布局属性
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * 当前控件
     */
    private View currentView;

    /**
     * 視圖工具构造方法
     */
    public VaryViewHelper(View view) {
        this.view = view;
    }

    /**
     * 初始化父控件
     */
    private void initParent() {
        // 布局属性
        layoutParams = view.getLayoutParams();
        // 拿到view的父布局
        if (view.getParent() != null)
            parent = (ViewGroup) view.getParent();
        else
            parent = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        // 获取父控件的子控件数目
        int count = parent.getChildCount();
        // 如果这个视图是父布局的孩子，那么获取孩子的索引
        for (int index = 0; index < count; index++) {
            // If the view is not found among the children, for example when the content root was
            // used, childIndex stays 0 and the first child is the one replaced.
            if (view == parent.getChildAt(index)) {
                childIndex = index;
                break;
            }
        }

        currentView = view;
    }

    @Override
    public View getCurrentView() {
        return currentView;
    }

    @Override
    public void restoreView() {
        showView(view);
    }

    @Override
    public void showView(View view) {
        // 初始化父控件
        if (parent == null)
            initParent();
        // 设置当前控件
        currentView = view;

        //判断是否被应用，如果当前View未被应用，则替换掉
        if (parent.getChildAt(childIndex) != view) {
            // 得到需要显示的view的父布局
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view still attached to another parent is detached first, since Android's addView
            // throws for a view that already has a parent.
            if (parent != null)
                //移除
                parent.removeView(view);
            //按照索引移除ChildView
            this.parent.removeViewAt(childIndex);
            //根据索引加入新的View
            this.parent.addView(view, childIndex, layoutParams);
        }
    }

    @Override
    public View inflate(int res) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        // Inflated with no root, so the layout's own root params are dropped; showView applies the
        // original view's layout params instead.
        return inflater.inflate(res, null);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public View getView() {
        return view;
    }

}
