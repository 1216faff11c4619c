package com.renrovel.apptrack;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Map;

/**
 * Static facade: every method forwards its arguments unchanged to SZ_AppTrack, filling omitted
 * title or parameter slots with empty strings.
 */
public class AppTrack {
	
	// 统计服务的上报地址
	static String _VIEW_URL_= "http://YOUR_ACCOUNT_ID.oadz.com/acnt;A1;YOUR_ACCOUNT_ID;*;YOUR_VIEW_KEY;";
	static String _CLICK_URL_ = "http://YOUR_ACCOUNT_ID.oadz.com/ajcnt;A1;YOUR_ACCOUNT_ID;*;YOUR_CLICK_KEY;";
	
    static{
		// Set in the static initializer, so both report URLs reach SZ_AppTrack before any method
		// of this class can forward a call.
		SZ_AppTrack.set_VIEW_URL_(_VIEW_URL_);
		SZ_AppTrack.set_CLICK_URL_(_CLICK_URL_);
	}
	
	/**
	 * 设置是否输出统计日志
	 * @param isLogShow true=输出日志,false=不输出日志
	 */	
	public static void setShowLog(boolean isLogShow){
		SZ_AppTrack.setShowLog(isLogShow);
	}
	
	/**
	 * 设置版本号
	 * @param version 版本号
	 */
	public static void setOzappver(String version){
		SZ_AppTrack.setOzappver(version);
	}
	
	/**
	 * 设置软件发布渠道
	 * @param channel 渠道名称
	 */
	public static void setOzchannel(String channel){
		SZ_AppTrack.setOzchannel(channel);
	}
	
	/**
	 * 设置系统参数
	 * @param syspara 系统参数
	 */
	public static void setOzsyspara(String syspara){
		SZ_AppTrack.setOzsyspara(syspara);
	}
	
	/**
	 * 设置商品结构
	 * @param skuAttrMap SKU商品属性集合
	 */
	public static void setSku(Map<String, String> skuAttrMap){
		SZ_AppTrack.setSku(skuAttrMap);
	}
	
	/**
	 * 设置订单结构
	 * @param orderAttrMap 订单属性集合
	 */
	public static void setOrder(Map<String, String> orderAttrMap){
		SZ_AppTrack.setOrder(orderAttrMap);
	}
	
	/**
	 * 初始化WebView统计功能
	 * @param webView 需要统计的webView对象
	 */
	public static void initWebView(WebView webView){
		SZ_AppTrack.initWebView(webView);
	}

	/**
	 * 统计应用启动次数
	 * @param activity 启动的Activity
	 */
	public static void countAppOpen(final Activity activity){
		SZ_AppTrack.countAppOpen(activity);
	}
	

	/**
	 * 访问量统计简写方式调用，页面标题和参数传空字符串
	 * @param pageTopic 页面主题
	 */
	public static void countView(final String pageTopic){
		SZ_AppTrack.countView(pageTopic,"","");
	}
	
	/**
	 * 访问量统计简写方式调用，页面标题传空字符串
	 * @param pageTopic 页面主题
	 * @param pageOzprm 统计参数
	 */
	public static void countView(final String pageTopic,String pageOzprm){
		// The empty title goes in the middle slot, between topic and parameter.
		SZ_AppTrack.countView(pageTopic,"",pageOzprm);
	}
	
	/**
	 * 访问量统计完整方式调用
	 * @param pageTopic 页面主题
	 * @param pageTitle 页面标题,无此值请传空字符串{@link AppTrack#countView(String pageTopic, String pageOzprm)}
	 * @param pageOzprm 统计参数
	 */
	public static void countView(final String pageTopic,final String pageTitle,String pageOzprm){
		SZ_AppTrack.countView(pageTopic,pageTitle,pageOzprm);
	}
	
	/**
	 * 点击统计简写方式调用，页面标题和参数传空字符串
	 * @param pageTopic 页面主题
	 * @param clkObjName 点击对象名称
	 */
	public static void countClick(final String pageTopic,final String clkObjName){
		// The underlying order is topic, title, click name, parameter; the click name moves from
		// second here to third there.
		SZ_AppTrack.countClick(pageTopic,"",clkObjName,"");
	}
	
	/**
	 * 点击统计简写方式调用，页面标题传空字符串
	 * @param pageTopic 页面主题
	 * @param clkObjName 点击对象名称
	 * @param pageOzprm 统计参数
	 */	
	public static void countClick(final String pageTopic,final String clkObjName,String pageOzprm){
		// Same reordering as the two-argument form, with the caller's parameter in the last slot.
		SZ_AppTrack.countClick(pageTopic,"",clkObjName,pageOzprm);
	}
	
	/**
	 * 点击统计完整方式调用
	 * @param pageTopic 页面主题
	 * @param pageTitle 页面标题,无此值请传空字符串
	 * @param clkObjName 点击对象名称
	 * @param pageOzprm 统计参数
	 */
	public static void countClick(final String pageTopic, final String pageTitle, final String clkObjName,String pageOzprm){
		SZ_AppTrack.countClick(pageTopic,pageTitle,clkObjName,pageOzprm);
	}
}
