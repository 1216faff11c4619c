/*
 * Handles push-service callbacks. A successful bind stores the push user and channel ids in
 * private preferences, and a tapped notification opens a screen chosen from its JSON custom
 * content. Routing reads type, type_id and jkd_url: a non-empty jkd_url opens the web view,
 * otherwise type picks the screen and type_id supplies the record id. The tag and unbind callbacks
 * only format strings and change no state.
 */
package com.raltebex.client.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;
import com.raltebex.client.ui.InviteDetailActivity;
import com.raltebex.client.ui.MineNoticeActivity;
import com.raltebex.client.ui.OrderDetailsActivity;
import com.raltebex.client.ui.ShareShineDetailActivity;
import com.raltebex.client.ui.UserCouponActivity;
import com.raltebex.client.ui.WebViewActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	百度推送消息接收器：处理透传消息和通知点击
 */
public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = "PushMessageReceiver";

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// Logs every bind result, including failed binds whose ids are null.
		Log.d(TAG, responseString);
		
		// 绑定成功，保存userId和channelId
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(channelId)) {
		
			// Both ids must be non-empty to be saved. A failed bind therefore leaves any earlier
			// pair in BAIDUPUSHINFO untouched, and commit writes synchronously before the receiver
			// returns.
			SharedPreferences sp = context.getSharedPreferences("BAIDUPUSHINFO", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userId", userId);
			editor.putString("channelId", channelId);
			editor.commit();
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=" + message
				+ " customContentString=" + customContentString;

		// 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
	        JSONObject customJson = null;
	        try {
	            customJson = new JSONObject(customContentString);
	            String myvalue = null;
	            if (!customJson.isNull("mykey")) {
	                myvalue = customJson.getString("mykey");
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }       
	    }
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=" + title + " description="
				+ description + " customContent=" + customContentString;
		
		// 自定义内容获取方式，type和type_id对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                // Missing keys keep their defaults: type 0 from a null or empty string, type_id 0
                // and jkd_url null. JSON that fails to parse, or a type_id that getInt cannot
                // convert, lands in the JSONException catch below and opens nothing.
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                String jkd_url = null;
                int  myTypeId = 0;
                if(customJson.has("type")) {
                	myvalue = customJson.getString("type");
                }
                if(customJson.has("type_id")) {
                	myTypeId = customJson.getInt("type_id");
                }
                if(customJson.has("jkd_url")) {
                	jkd_url = customJson.getString("jkd_url");
                }
                
                int type = 0;
                if (!TextUtils.isEmpty(myvalue)) {
                    // type arrives as integer text, so "9" becomes 9. An absent or empty value
                    // means 0, which routes to the notice list.
                    type = Integer.parseInt(myvalue);
                }
                
                // A non-empty jkd_url takes precedence over type.
                if(!TextUtils.isEmpty(jkd_url)) {
                	Intent intent = new Intent(context,WebViewActivity.class);
    				// Starting an activity from a receiver's context, which is not an Activity,
    				// requires FLAG_ACTIVITY_NEW_TASK; each branch below sets it for the same
    				// reason.
    				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				Bundle b = new Bundle();
    				b.putString("web_url", jkd_url);
    				intent.putExtras(b); // WebViewActivity reads web_url from the top-level extras
    				context.startActivity(intent);
                } else {
                
	                // Type 0 opens the notice list only when the stored user has a non-empty
	                // user_code; otherwise the tap does nothing.
	                if(type == 0) {
		                // The application context must be the AppContext subclass for this cast to
		                // succeed.
		                User user = ((AppContext)context.getApplicationContext()).getUserInfo();
		                if(!TextUtils.isEmpty(user.user_code)) {
		                    Intent intent = new Intent(context,MineNoticeActivity.class);
		                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    context.startActivity(intent);
		                }
	                } else if (type == 2 || type == 3) {
	                	if(myTypeId != 0){
	                		Intent intent = new Intent(context,InviteDetailActivity.class);
	                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                		intent.putExtra("invite_id",myTypeId);
	                		context.startActivity(intent);
	                	}
	                } else if (type == 1 || type == 5 || type == 6 || type == 7 || type == 8) {
	                	if(myTypeId != 0){
	                		Intent intent = new Intent(context,ShareShineDetailActivity.class);
	                		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                		intent.putExtra("share_id",myTypeId);
	                		context.startActivity(intent);
	                	}
	                } else if (type == 10) {
		                if(myTypeId != 0) {
				        	Intent intent = new Intent(context, UserCouponActivity.class);
					        intent.putExtra("is_coupon", true);
					        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        context.startActivity(intent);
		                }
		            } else if (type == 11) {
	                	if(myTypeId != 0) {
	                		Bundle b_credit = new Bundle();
			                b_credit.putString("web_url","http://m.shop.example/mall");
			                b_credit.putBoolean("isShowBottom", false);
			                Intent intent = new Intent(context,WebViewActivity.class);
							intent.putExtras(b_credit);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
		            }
	                
                	// Runs after the chain above for every type, but only type 9 acts, and only
                	// for a logged-in user. Example: {"type":"9","type_id":42} skips every branch
                	// above, then opens order details with order_id "42". Types not listed, such
                	// as 4, open nothing.
                	if(((AppContext)context.getApplicationContext()).isLogin()){
	                	if(type == 9){
	                		if(myTypeId != 0){
	                			Intent intent = new Intent(context,OrderDetailsActivity.class);
	                			// The order id is sent as text, so 42 becomes "42", unlike the int
	                			// extras used by the other screens.
	                			intent.putExtra("order_id", String.valueOf(myTypeId));
	                			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                			context.startActivity(intent);
	                		}
	                	} // type 10 already opened the coupons above (it opened them twice)
	                }
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }       
       }
	}


	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;

	}
	
}
