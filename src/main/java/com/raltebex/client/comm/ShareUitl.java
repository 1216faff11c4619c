/*
 * Shares text, an image and a link to Sina Weibo, WeChat friends, WeChat Moments, QZone and QQ
 * through the Umeng social SDK. One instance is held by a lazy holder. getInstance stores the
 * caller's activity in a static field, which every share method uses for toasts, images and SDK
 * calls. Each share method builds a content object for its platform and registers it on the shared
 * UMSocialService with setShareMedia, then posts it. Sina, QZone and QQ first check OAuth; if the
 * user is not authenticated they run verification and post only when a uid comes back. Platform
 * handlers are created on first use and registered with addToSocialSDK. A success toast shows only
 * for result code 200.
 */
package com.raltebex.client.comm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lordebex.raltebex.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareUitl {

	/**
	 * Overwritten by every getInstance call, so all share methods use the activity from the most
	 * recent call.
	 */
	private static Activity activity;

	/**
	 * One social service shared by all platforms; the media set on it last is what postShare
	 * sends.
	 */
	private UMSocialService mController;

	/**
	 * Used only by Sina and replaced on each call.
	 */
	private SinaShareContent shareContent;
	// QQ登录参数 app_id，app_key
	public static final String QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String QQ_APPKEY = "YOUR_QQ_APP_KEY";
	// 微信参数
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APP_SECRET";

	/**
	 * These stay null until the matching share method first runs; qqHandler is shared by QZone and
	 * QQFriend, whichever runs first creates it.
	 */
	private UMWXHandler wxCircleHandler;
	private UMWXHandler wxHandler;
	private QZoneSsoHandler qzoneHandler;
	private UMQQSsoHandler qqHandler;
	


	// 单例模式的 实例
	private static class Holder {
		/**
		 * Built on the first access to Holder, which happens inside getInstance after the activity
		 * field is set; later calls reuse this instance.
		 */
		private static ShareUitl instance = new ShareUitl(activity);
		
	}
	
	/**
	 * Stores the given activity, then returns the single instance.
	 */
	public static ShareUitl getInstance(Activity activity1) {
		activity = activity1;
		return Holder.instance;
	}

	/**
	 * The activity argument is not used; the instance is new, so mController is always null here
	 * and the service is created with closeToast applied to its config.
	 */
	public ShareUitl(Activity activity) {
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			mController.getConfig().closeToast();
		}
		
	}

	/**
	 * Rebuilds the service with the same settings if it is null, so callers always get a
	 * controller.
	 */
	public UMSocialService getController() {
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			mController.getConfig().closeToast();
		}
		return mController;
	}

	
	
	/** 
	* @Title: Sina 
	* @Description: 新浪微博分享
	*/
	public void Sina(String share_conent, String share_dataimage_url,Bitmap share_img,String share_web_url) {
		// Clears listeners left on the shared config by an earlier share.
		mController.getConfig().cleanListeners();
		// A new content object on each call, so no image carries over from an earlier share.
		shareContent = new SinaShareContent();
		// Sina needs a web URL; without one only the share_conent_empty toast shows. The URL is
		// appended to the text with no separator, so text "abc" with URL "xyz" becomes "abcxyz".
		if (!TextUtils.isEmpty(share_web_url)) {
			share_conent = share_conent + share_web_url;
			shareContent.setShareContent(share_conent);
			// An image URL wins over a bitmap; with neither, the share is text only.
			if(!TextUtils.isEmpty(share_dataimage_url)){
				UMImage umImage = new UMImage(activity, share_dataimage_url);
				shareContent.setShareImage(umImage);
			}else  if(share_img != null) {
				UMImage umImage = new UMImage(activity, share_img);
				shareContent.setShareImage(umImage);
			}
			mController.getConfig().cleanListeners();
			mController.setShareMedia(shareContent);
			// If the user is already authenticated the post goes out at once; otherwise a Sina SSO
			// handler is set and OAuth runs first.
			if (OauthHelper.isAuthenticated(activity, SHARE_MEDIA.SINA)) {
				sinaShare();
			} else {
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.doOauthVerify(activity, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Posts only when the auth result carries a non-empty uid; a cancelled
						// login does nothing.
						String uid = value.getString("uid");
						if (!StringUtils.isEmpty(uid)) {
							sinaShare();
						}
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						UIUtil.ToastMessage(activity, "授权错误");
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}

					@Override
					public void onStart(SHARE_MEDIA platform) {
					}
				});
			}
		} else {
			Toast.makeText(activity, R.string.share_conent_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Posts whatever media was last set on the controller, so setShareMedia must run before this;
	 * result codes other than 200 produce no message.
	 */
	private void sinaShare() {
		mController.postShare(activity, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					UIUtil.ToastMessage(activity, R.string.umeng_share_success);
				}
			}
		});
	}

	/**
	* @Title: WeixinFriend
	* @Description: 微信朋友分享
	*/
	public void WeixinFriend(String share_title,String share_conent,String share_dataimage_url,Bitmap share_img,String share_web_url) {
		// The friends handler is built and registered once, on the first WeChat friend share.
		if (wxHandler == null) {
			wxHandler = new UMWXHandler(activity, WEIXIN_APPID, WEIXIN_APPSECRET);
			wxHandler.showCompressToast(false);
			wxHandler.addToSocialSDK();
		}
		// Without the WeChat client, only a toast shows and nothing is posted.
		if (!wxHandler.isClientInstalled()) {
			Toast.makeText(activity, R.string.umeng_socialize_text_weixin_no_install, Toast.LENGTH_SHORT).show();
		} else {
			WeiXinShareContent weixineContent = new WeiXinShareContent();
			// Title and content may not both be empty. The title falls back to the content and the
			// content falls back to ""; an empty title with content "Hi" gives title "Hi" and
			// content "Hi".
			if(TextUtils.isEmpty(share_title)&&TextUtils.isEmpty(share_conent)){
				Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show();
			}else{
				if(!TextUtils.isEmpty(share_title)){
					weixineContent.setTitle(share_title);
				}else{
					weixineContent.setTitle(share_conent);
				}
				
				if(!TextUtils.isEmpty(share_conent)){
					weixineContent.setShareContent(share_conent);
				}else{
					weixineContent.setShareContent("");
				}
				if(!TextUtils.isEmpty(share_dataimage_url)){
					UMImage umImage = new UMImage(activity, share_dataimage_url);
					weixineContent.setShareImage(umImage);
				}else  if(share_img != null) {
					UMImage umImage = new UMImage(activity, share_img);
					weixineContent.setShareImage(umImage);
				}	
				// Unlike Sina, the link here is optional and goes to the target URL instead of the
				// text.
				if(!TextUtils.isEmpty(share_web_url)){
				     weixineContent.setTargetUrl(share_web_url);
				}
				mController.getConfig().cleanListeners();
				mController.setShareMedia(weixineContent);
				// WeChat posts directly, with no OAuth step.
				mController.postShare(activity, SHARE_MEDIA.WEIXIN,
						new SocializeListeners.SnsPostListener() {

							@Override
							public void onStart() {
							}
							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
									SocializeEntity entity) {
								if (eCode == 200) {
									UIUtil.ToastMessage(activity, R.string.umeng_share_success);
								}
							}
						});
			}
			
			
		}
	}

	/**
	 * @Title: WeixinCircle
	 * @Description: 微信朋友圈分享
	 */
	public void WeixinCircle(String share_title,String share_conent,String share_dataimage_url,Bitmap share_img,String share_web_url) {
		// A separate handler with setToCircle(true), so Moments shares do not go through the
		// friends handler.
		if (wxCircleHandler == null) {
			wxCircleHandler = new UMWXHandler(activity, WEIXIN_APPID, WEIXIN_APPSECRET);
			wxCircleHandler.showCompressToast(false);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
		}
		// Same install check, content fallbacks and image choice as the friend share.
		if (!wxCircleHandler.isClientInstalled()) {
			Toast.makeText(activity, R.string.umeng_socialize_text_weixin_no_install, Toast.LENGTH_SHORT).show();
		} else {
			   CircleShareContent circleMedia = new CircleShareContent();
			 
			  if(TextUtils.isEmpty(share_title)&&TextUtils.isEmpty(share_conent)){
				 Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show(); 
			  }else{
				 if(!TextUtils.isEmpty(share_title)){
					 circleMedia.setTitle(share_title);
				 }else{
					 circleMedia.setTitle(share_conent);
				 }
				  
				 if(!TextUtils.isEmpty(share_conent)){
					 circleMedia.setShareContent(share_conent);
				 }else{
					 circleMedia.setShareContent("");
				 }
					if(!TextUtils.isEmpty(share_dataimage_url)){
						UMImage umImage = new UMImage(activity, share_dataimage_url);
						circleMedia.setShareImage(umImage);
					}else  if(share_img != null) {
						UMImage umImage = new UMImage(activity, share_img);
						circleMedia.setShareImage(umImage);
					}			
					if(!TextUtils.isEmpty(share_web_url)){
						circleMedia.setTargetUrl(share_web_url);
					}
					mController.getConfig().cleanListeners();
					mController.setShareMedia(circleMedia);
					// Posts to WEIXIN_CIRCLE; the success toast uses Toast directly.
					mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
							new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {
								}

								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode,
										SocializeEntity entity) {
									if (eCode == 200) {
										Toast.makeText(activity, R.string.umeng_share_success,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
			  }
		}
	}

	/**
	 * @Title: QQZone
	 * @Description: QQZone分享
	*/
	public void QQZone(String share_title,String share_conent,String share_dataimage_url,Bitmap share_img,String share_web_url) {
		// QZone registers both the QZone and the QQ handlers, and the install check below uses the
		// QQ handler.
		if (qzoneHandler == null) {
			qzoneHandler = new QZoneSsoHandler(activity, QQ_APPID, QQ_APPKEY);
			qzoneHandler.addToSocialSDK();
		}
		if (qqHandler == null) {
			qqHandler = new UMQQSsoHandler(activity, QQ_APPID, QQ_APPKEY);
			qqHandler.addToSocialSDK();
		}
		if (!qqHandler.isClientInstalled()) {
			Toast.makeText(activity, R.string.umeng_socialize_text_qq_no_install, Toast.LENGTH_SHORT).show();
		} else {
			// Builds QZone content with the same title, content, image and link rules as the
			// WeChat shares.
			QZoneShareContent qzoneContent = new QZoneShareContent();
			if(TextUtils.isEmpty(share_title)&&TextUtils.isEmpty(share_conent)){
				 Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show(); 
			}else{
				if(!TextUtils.isEmpty(share_title)){
					qzoneContent.setTitle(share_title);
				}else{
					qzoneContent.setTitle(share_conent);
				}
				if(!TextUtils.isEmpty(share_conent)){
					qzoneContent.setShareContent(share_conent);
				}else{
					qzoneContent.setShareContent("");
				}
				if(!TextUtils.isEmpty(share_dataimage_url)){
					UMImage umImage = new UMImage(activity, share_dataimage_url);
					qzoneContent.setShareImage(umImage);
				}else  if(share_img != null) {
					UMImage umImage = new UMImage(activity, share_img);
					qzoneContent.setShareImage(umImage);
				}
				if(!TextUtils.isEmpty(share_web_url)){
					qzoneContent.setTargetUrl(share_web_url);
				}
				mController.getConfig().cleanListeners();
				mController.setShareMedia(qzoneContent);
				// Posts at once when QZone is already authenticated; otherwise it verifies first
				// and posts only on a non-empty uid.
				if (OauthHelper.isAuthenticated(activity, SHARE_MEDIA.QZONE)) {
					QzoneShare();
				} else {
					mController.doOauthVerify(activity, SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener() {

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							String uid = value.getString("uid");
							if (!StringUtils.isEmpty(uid)) {
								QzoneShare();
							}
						}

						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							UIUtil.ToastMessage(activity, "授权错误");
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}
					});
				}
			}
			
		}
	}

	
	/**
	 * Sends the media last set on the controller to QZONE and shows a toast only for code 200.
	 */
	private void QzoneShare() {
		mController.postShare(activity, SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

				if (eCode == 200) {

					UIUtil.ToastMessage(activity, R.string.umeng_share_success);

				}
			}

		});
	}

	/**
	* @Title: QQFriend
	* @Description: QQFriend分享
	 */
	public void QQFriend(String share_title,String share_conent,String share_dataimage_url,Bitmap share_img,String share_web_url) {
		// Creates the QQ handler only if QZone has not already created it.
		if (qqHandler == null) {
			qqHandler = new UMQQSsoHandler(activity, QQ_APPID, QQ_APPKEY);
			qqHandler.addToSocialSDK();
		}
		if (!qqHandler.isClientInstalled()) {
			Toast.makeText(activity, R.string.umeng_socialize_text_qq_no_install, Toast.LENGTH_SHORT).show();
		} else {
			QQShareContent qqShareContent = new QQShareContent();
			if(TextUtils.isEmpty(share_title)&&TextUtils.isEmpty(share_conent)){
				 Toast.makeText(activity, R.string.share_title_conent_empty, Toast.LENGTH_SHORT).show(); 
			}else{
				if(!TextUtils.isEmpty(share_title)){
					qqShareContent.setTitle(share_title);
				}else{
					qqShareContent.setTitle(share_conent);
				}
				  
				if(!TextUtils.isEmpty(share_conent)){
					qqShareContent.setShareContent(share_conent);
				}else{
					qqShareContent.setShareContent("");
				}
				if(!TextUtils.isEmpty(share_dataimage_url)){
					UMImage umImage = new UMImage(activity, share_dataimage_url);
					qqShareContent.setShareImage(umImage);
				}else  if(share_img != null) {
					UMImage umImage = new UMImage(activity, share_img);
					qqShareContent.setShareImage(umImage);
				}
				if(!TextUtils.isEmpty(share_web_url)){
					qqShareContent.setTargetUrl(share_web_url);
				}			
				mController.getConfig().cleanListeners();
				mController.setShareMedia(qqShareContent);
				// Same authentication-then-post flow as QZone, for the QQ platform.
				if (OauthHelper.isAuthenticated(activity, SHARE_MEDIA.QQ)) {
					QQshare();
				} else {
					mController.doOauthVerify(activity, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {

						@Override
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							String uid = value.getString("uid");
							if (!StringUtils.isEmpty(uid)) {
								QQshare();
							}
						}

						@Override
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							UIUtil.ToastMessage(activity, "授权错误");
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}

						@Override
						public void onStart(SHARE_MEDIA platform) {
						}
					});
				}
			}
			
			
		}
	}
	
	/**
	 * Posts the current controller media to QQ; no message is shown for codes other than 200.
	 */
	private void QQshare()
	{
		mController.postShare(activity, SHARE_MEDIA.QQ, new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				if (eCode == 200) {
					UIUtil.ToastMessage(activity, R.string.umeng_share_success);
				}
			}
		});
	}
	
	
}
