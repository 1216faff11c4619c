/*
 * Shares text, an optional image and a link to Weibo, WeChat, WeChat Moments, QQ and QZone through
 * the UMeng social SDK; shareByType maps codes 1 to 6 onto these targets or a link share.
 * getInstance stores the given activity in a static field and returns one shared instance, so each
 * share uses the activity from the latest getInstance call. Each method checks its input, and
 * every target but Weibo also checks that its client app is installed; a failed check shows a
 * toast and nothing is shared. Otherwise it fills a ShareContent and starts a ShareAction whose
 * success callback shows a toast.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordebex.raltebex.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {
	/**
	 * Static, so it is replaced on every getInstance call and read later by the share callbacks.
	 */
	private static Activity activity;
	
	private 		 ShareHelper(){}
	
	public static ShareHelper getInstance(Activity act) {  
		activity = act;
	    // The holder class is initialised on first access, which creates INSTANCE lazily and only
	    // once under the class-loading rules.
	    return InstanceHolder.INSTANCE;
	}
	
	private static class InstanceHolder {  private static ShareHelper INSTANCE = new ShareHelper();}
	
	/**
	 * The codes shareByType accepts; any other value is ignored.
	 */
	private static final int TYPE_WEIXIN        = 1; 
	private static final int TYPE_WEIXIN_CIRCLE = 2; 
	private static final int TYPE_SINA 			= 3; 
	private static final int TYPE_QQ 		    = 4; 
	private static final int TYPE_QZONE         = 5; 
	private static final int TYPE_LINK 			= 6; 
	
	
	public void shareToSina(String content, String image_path, 
			Bitmap image_native, String web_url) {
	    ShareContent shareContent = new ShareContent();
	    
	    // Weibo needs a link: an empty or null web_url only shows a toast, while text and image
	    // may be empty.
	    if (TextUtils.isEmpty(web_url)){
	    	Toast.makeText(activity, R.string.share_conent_empty, Toast.LENGTH_SHORT).show();
	    } else {
		    if (!TextUtils.isEmpty(content)) {
				shareContent.mText = content;
		    } else {
				// Empty text is sent as an empty string rather than null.
				shareContent.mText = "";
		    }
		    if (!TextUtils.isEmpty(web_url)) {
				shareContent.mTargetUrl = web_url;
		    }
		    UMImage image = null;
		    // A non-empty path takes precedence over the bitmap; with neither, mMedia is null and
		    // only text and link are shared.
		    if (!TextUtils.isEmpty(image_path)) {
				image = new UMImage(activity, image_path);
		    } else if (image_native != null) {
				image = new UMImage(activity, image_native);
		    }
			shareContent.mMedia = image;
	
			// share() only starts the flow; the result arrives later through the callback, and
			// errors and cancels show nothing for this target.
			new ShareAction(activity)
				.setShareContent(shareContent)
				.setPlatform(SHARE_MEDIA.SINA) 
				.setCallback(new UMShareListener() {
					
					@Override
					public void onResult(SHARE_MEDIA arg0) {
				        DialogHelper.showToastRes(activity, R.string.umeng_share_success);
					}
					
					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
					}
					
					@Override
					public void onCancel(SHARE_MEDIA arg0) {
					}
				})
				.share();
	    }
	}
	
	public void shareToWeixin(String title, String content, String image_path, 
			Bitmap image_native, String web_url) {
	    ShareContent shareContent = new ShareContent();
	    // The install check comes first, so a missing app is reported even when title and content
	    // are also empty.
	    if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
	    	Toast.makeText(activity, R.string.umeng_socialize_text_weixin_no_install, Toast.LENGTH_SHORT).show();
	    } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
	    	Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show();
	    } else {
		    if (!TextUtils.isEmpty(title)) {
				shareContent.mTitle = title;
		    } else {
				// The title falls back to the content, so title "" with content "Hi" sends "Hi" as
				// both title and text.
				shareContent.mTitle = content;
		    }
		    
		    if (!TextUtils.isEmpty(content)) {
				shareContent.mText = content;
		    } else {
				shareContent.mText = "";
		    }
		    if (!TextUtils.isEmpty(web_url)) {
				shareContent.mTargetUrl = web_url;
		    }
		    UMImage image = null;
		    if (!TextUtils.isEmpty(image_path)) {
				image = new UMImage(activity, image_path);
		    } else if (image_native != null) {
				image = new UMImage(activity, image_native);
		    }
			shareContent.mMedia = image;
	
			new ShareAction(activity)
				.setShareContent(shareContent)
				.setPlatform(SHARE_MEDIA.WEIXIN) 
				.setCallback(new UMShareListener() {
					
					@Override
					public void onResult(SHARE_MEDIA arg0) {
				        DialogHelper.showToastRes(activity, R.string.umeng_share_success);
					}
					
					@Override
					public void onError(SHARE_MEDIA arg0, Throwable arg1) {
					}
					
					@Override
					public void onCancel(SHARE_MEDIA arg0) {
					}
				})
				.share();
	    }
	}


	public void shareToWeixinCircle(String title, String content, String image_path, 
			Bitmap image_native, String web_url) {
	    ShareContent shareContent = new ShareContent();
		// Moments uses the WEIXIN client, so its install check matches shareToWeixin's.
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)){
	    	Toast.makeText(activity, R.string.umeng_socialize_text_weixin_no_install, Toast.LENGTH_SHORT).show();
	    } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
	    	Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show();
	    } else {
		    if (!TextUtils.isEmpty(title)) {
				shareContent.mTitle = title;
		    } else {
				shareContent.mTitle = content;
		    }
		    
		    if (!TextUtils.isEmpty(content)) {
				shareContent.mText = content;
		    } else {
				shareContent.mText = "";
		    }
		    if (!TextUtils.isEmpty(web_url)) {
				shareContent.mTargetUrl = web_url;
		    }
		    UMImage image = null;
		    if (!TextUtils.isEmpty(image_path)) {
				image = new UMImage(activity, image_path);
		    } else if (image_native != null) {
				image = new UMImage(activity, image_native);
		    }
			shareContent.mMedia = image;
	
			new ShareAction(activity)
					.setShareContent(shareContent)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE) 
					.setCallback(new UMShareListener() {
						
						@Override
						public void onResult(SHARE_MEDIA arg0) {
					        DialogHelper.showToastRes(activity, R.string.umeng_share_success);
						}
						
						@Override
						public void onError(SHARE_MEDIA arg0, Throwable arg1) {
					        // This target alone also shows a toast when sharing fails.
					        DialogHelper.showToastRes(activity, R.string.umeng_share_error);
						}
						
						@Override
						public void onCancel(SHARE_MEDIA arg0) {
						}
					})
					.share();
	    }
	}

	public void shareToQZone(String title, String content, String image_path, 
			Bitmap image_native, String web_url) {
	    ShareContent shareContent = new ShareContent();
		// QZone is gated on the QQ client being installed, with the QQ missing-app message.
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)){
	    	Toast.makeText(activity, R.string.umeng_socialize_text_qq_no_install, Toast.LENGTH_SHORT).show();
	    } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
	    	Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show();
	    } else {
		    if (!TextUtils.isEmpty(title)) {
				shareContent.mTitle = title;
		    } else {
				shareContent.mTitle = content;
		    }
		    
		    if (!TextUtils.isEmpty(content)) {
				shareContent.mText = content;
		    } else {
				shareContent.mText = "";
		    }
		    if (!TextUtils.isEmpty(web_url)) {
				shareContent.mTargetUrl = web_url;
		    }
		    
		    UMImage image = null;
		    if (!TextUtils.isEmpty(image_path)) {
				image = new UMImage(activity, image_path);
		    } else if (image_native != null) {
				image = new UMImage(activity, image_native);
		    }
			shareContent.mMedia = image;
	
			new ShareAction(activity)
					.setShareContent(shareContent)
					.setPlatform(SHARE_MEDIA.QZONE) 
					.setCallback(new UMShareListener() {
						
						@Override
						public void onResult(SHARE_MEDIA arg0) {
					        DialogHelper.showToastRes(activity, R.string.umeng_share_success);
						}
						
						@Override
						public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						}
						
						@Override
						public void onCancel(SHARE_MEDIA arg0) {
						}
					})
					.share();
	    }
	}

	public void shareToQQ(String title, String content, String image_path, 
			Bitmap image_native, String web_url) {
	    ShareContent shareContent = new ShareContent();
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)){
	    	Toast.makeText(activity, R.string.umeng_socialize_text_qq_no_install, Toast.LENGTH_SHORT).show();
	    } else if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)){
	    	Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show();
	    } else {
		    if (!TextUtils.isEmpty(title)) {
				shareContent.mTitle = title;
		    } else {
				shareContent.mTitle = content;
		    }
		    
		    if (!TextUtils.isEmpty(content)) {
				shareContent.mText = content;
		    } else {
				shareContent.mText = "";
		    }
		    if (!TextUtils.isEmpty(web_url)) {
				shareContent.mTargetUrl = web_url;
		    }
		    
		    UMImage image = null;
		    if (!TextUtils.isEmpty(image_path)) {
				image = new UMImage(activity, image_path);
		    } else if (image_native != null) {
				image = new UMImage(activity, image_native);
		    }
			shareContent.mMedia = image;
	
			// Same field rules as the other targets: title falls back to content, text defaults to
			// empty, and a path beats a bitmap.
			new ShareAction(activity)
				.setShareContent(shareContent)
				.setPlatform(SHARE_MEDIA.QQ) 
					.setCallback(new UMShareListener() {
						
						@Override
						public void onResult(SHARE_MEDIA arg0) {
					        DialogHelper.showToastRes(activity, R.string.umeng_share_success);
						}
						
						@Override
						public void onError(SHARE_MEDIA arg0, Throwable arg1) {
						}
						
						@Override
						public void onCancel(SHARE_MEDIA arg0) {
						}
					})
					.share();
	    }
	}

	
	/**
	 * thumbnail is always passed as the image path and the bitmap is always null; type 6 hands
	 * content and link to SmsObserver.shareLink instead of the SDK.
	 */
	public void shareByType(int type, String title, String content, String link, String thumbnail){
		switch (type){
			case TYPE_WEIXIN: shareToWeixin(title, content, thumbnail, null, link); break;
			case TYPE_WEIXIN_CIRCLE: shareToWeixinCircle(title, content, thumbnail, null, link); break;
			// The title is dropped here, since shareToSina takes no title.
			case TYPE_SINA: shareToSina(content, thumbnail, null, link); break;
			case TYPE_QQ: shareToQQ(title, content, thumbnail, null, link); break;
			case TYPE_QZONE: shareToQZone(title, content, thumbnail, null, link); break;
			case TYPE_LINK: SmsObserver.shareLink(activity, content, link); break;
			default: break;
		}
	}
	
	public boolean isWeixinInstalled(){
		// Uses the activity stored by the latest getInstance call.
		return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN);
	}
	
	public boolean isQQInstalled(){
		return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
	}
	
}
