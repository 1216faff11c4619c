package com.raltebex.client.vary;

/**
 * 视图显示接口，这里实现的功能有加载（Loading）,已恢复原显示（origin）,空数据显示（Empty）,错误显示（Error） 继承此类实现的类在相应动作完成后相应的显示
 * 
 * 这里的显示并未在此类中实现。
 * 
 */
public interface VaryViewActions {

    /**
     * 加载视图显示
     */
    public void showLoading();

    /**
     * 加载视图显示，带提示信息
     * 
     * @param loadingMessage
     *            加载提示信息
     */
    public void showLoadingWithMsg(String loadingMessage);

    /**
     * 恢复显示
     */
    public void restore();

    /**
     * 无内容显示
     */
    public void showEmptyWithMsg(String emptyMsg);

    /**
     * 错误显示
     */
    public void showErrorWithMsg(String errorMsg);

}
