/*
 * Gathers every server and web address as static final Strings. The private API constant is HOST
 * plus the path prefix, and each endpoint constant is API plus a path, so changing HOST moves all
 * of them at once. Web pages are built on BASE_URL, WEB_BASE_URL and shareBaseUrl. Many constants
 * are second names holding another constant's exact string, so both names give the same address.
 */
package com.raltebex.client.comm;

import android.os.Environment;

/**
 * The server addresses the app calls. The hosts are the app's own; the setting
 * {@code raltebex.server} (see NetUtil.route) sends every request to another address.
 */
public class ApiUrls {

	/**
	 * Java inlines compile-time String constants like this one into the classes that read them, so
	 * those classes pick up a change here only when they are rebuilt.
	 */
	public static final String HOST = "http://shop.api.example";
	public static final String BASE_URL = "http://shopapp.example";
	public static final String WEB_BASE_URL = "http://store.example";
	/**
	 * Alias holding the same string as WEB_BASE_URL.
	 */
	public static final String webBaseUrl = WEB_BASE_URL;
	public static final String shareBaseUrl = "http://share.shopapp.example";
	public static final String imageBaseUrl = "http://img.shopapp.example";
	/**
	 * Built from WEB_BASE_URL, so it follows any change to that value.
	 */
	public static final String H5_BASE_URL = WEB_BASE_URL + "/h5/index.htm";
	/**
	 * Unlike the others, this is not a compile-time constant. It calls
	 * Environment.getExternalStorageDirectory once, when the class is initialised, and it ends in
	 * a slash so a file name can be appended directly.
	 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/raltebex/";

	/**
	 * Private, so other classes reach endpoints only through the named constants below, each of
	 * which ends in .htm after this prefix.
	 */
	private static final String API = HOST + "/jkd1/";

	// system and start
	public static final String BOOT_AD = API + "system/boot_ad.htm";
	public static final String BIND_PUSH_CHANNEL = API + "system/bind_push.htm";
	public static final String UPLOAD_PUSH_INFO = API + "system/upload_push.htm";
	/**
	 * Alias of UPLOAD_PUSH_INFO; both name the same endpoint.
	 */
	public static final String UPLOAD_PUSH_URL = UPLOAD_PUSH_INFO;
	public static final String BIZ_LIST_URL = API + "system/biz_list.htm";
	public static final String FILE_UPLOAD = API + "system/file_upload.htm";
	/**
	 * FILE_UPLOAD, UPLOAD_FILES_URL and UPLOAD_IMAGE are three names for one upload endpoint.
	 */
	public static final String UPLOAD_FILES_URL = FILE_UPLOAD;
	public static final String UPLOAD_IMAGE = FILE_UPLOAD;
	public static final String IMAGE_CODE = API + "system/image_code.htm";
	public static final String CHECK_UPDATE = API + "system/check_update.htm";
	public static final String VERIFY_CODE = API + "system/verify_code.htm";
	public static final String feedbackUrl = API + "system/feedback.htm";
	/**
	 * Built on WEB_BASE_URL rather than on API, so it is a web page address, not an API endpoint.
	 */
	public static final String REDIRECT_URL = WEB_BASE_URL + "/redirect.htm";

	// web pages
	public static final String FIND_PAGE_URL = BASE_URL + "/find/index.htm";
	public static final String SHAKE_URL = BASE_URL + "/shake/index.htm";
	/**
	 * Unlike the other page addresses, this one ends in a slash, ready for a path segment to be
	 * appended. WAP_ORDER_URL below is built the same way.
	 */
	public static final String SHOP_SHARE_URL = shareBaseUrl + "/shop/view/";
	public static final String WAP_ORDER_URL = WEB_BASE_URL + "/order/view/";
	public static final String RECOMMEND_REWARD_PAGE = WEB_BASE_URL + "/reward/index.htm";
	public static final String ACTIVITY_RULES_URL = WEB_BASE_URL + "/rules/activity.htm";
	public static final String COUPON_RULE_URL = WEB_BASE_URL + "/rules/coupon.htm";
	public static final String REGISTER_RULE_URL = WEB_BASE_URL + "/rules/register.htm";
	public static final String QUICK_LOGIN_RULE = WEB_BASE_URL + "/rules/quick_login.htm";
	public static final String CREDIT_URL = WEB_BASE_URL + "/credit/index.htm";
	public static final String MINE_CREDIT_URL = WEB_BASE_URL + "/credit/mine.htm";
	public static final String MINE_FRIEND_URL = WEB_BASE_URL + "/friend/index.htm";
	public static final String USER_QR_CODE = WEB_BASE_URL + "/user/qr_code.htm";
	public static final String faqUrl = WEB_BASE_URL + "/help/faq.htm";

	// shops
	public static final String SEARCH_SHOP_URL = API + "shop/search.htm";
	public static final String SHOP_COMMENT_LIST = API + "shop/comment_list.htm";
	public static final String SHOP_CALL_RECORD = API + "shop/call_record.htm";
	/**
	 * HISTORY_ADDRESS_LIST and the two CHOOSE_WINE constants below use user and product paths,
	 * although they are listed with the shop endpoints.
	 */
	public static final String HISTORY_ADDRESS_LIST = API + "user/history_address.htm";
	public static final String CHOOSE_WINE_THEME = API + "product/choose_theme.htm";
	public static final String CHOOSE_WINE_LIST = API + "product/choose_list.htm";

	// user
	public static final String LOGIN = API + "user/login.htm";
	public static final String QUICK_LOGIN = API + "user/quick_login.htm";
	public static final String SEND_LOGIN_CODE = API + "user/send_login_code.htm";
	public static final String AUTH_LOGIN = API + "user/third_login.htm";
	/**
	 * THIRD_PARTY_LOGIN is another name for AUTH_LOGIN, and USER_INFO_URL below likewise repeats
	 * USER_INFO.
	 */
	public static final String THIRD_PARTY_LOGIN = AUTH_LOGIN;
	public static final String USER_INFO = API + "user/user_info.htm";
	public static final String USER_INFO_URL = USER_INFO;
	public static final String USER_INFO_UPDATE = API + "user/update_info.htm";
	public static final String USER_HEAD_UPDATE = API + "user/update_head.htm";
	public static final String REGISTER_URL = API + "user/register.htm";
	public static final String SEND_CODE_URL = API + "user/send_code.htm";
	/**
	 * SEND_AUTH_CODE is the same endpoint as SEND_CODE_URL. That endpoint is separate from
	 * SEND_LOGIN_CODE, URL_GET_BIND_CODE and the find-password and update-password code endpoints.
	 */
	public static final String SEND_AUTH_CODE = SEND_CODE_URL;
	public static final String FIND_PASSWORD_SEND_CODE = API + "user/find_pwd_code.htm";
	public static final String FIND_PASSWORD_CHECK_CODE = API + "user/find_pwd_check.htm";
	public static final String FIND_PASSWORD_SAVE = API + "user/find_pwd_save.htm";
	public static final String GET_UPDATE_PASSWORD_CODE = API + "user/update_pwd_code.htm";
	public static final String UPDATE_PASSWORD = API + "user/update_pwd.htm";
	public static final String SET_PASSWORD = API + "user/set_pwd.htm";
	public static final String BIND_PHONE = API + "user/bind_phone.htm";
	/**
	 * Alias of BIND_PHONE; BIND_ACCOUNT, USER_BIND and USER_UNBIND are distinct endpoints.
	 */
	public static final String URL_BIND_PHONE = BIND_PHONE;
	public static final String URL_GET_BIND_CODE = API + "user/bind_code.htm";
	public static final String BIND_ACCOUNT = API + "user/bind_account.htm";
	public static final String USER_BIND = API + "user/bind.htm";
	public static final String USER_UNBIND = API + "user/unbind.htm";
	public static final String NOTICE_COUNT = API + "user/notice_count.htm";
	public static final String NOTICE_LIST_URL = API + "user/notice_list.htm";
	public static final String DELETE_NOTICE = API + "user/notice_delete.htm";

	// addresses
	public static final String ADDRESS_LIST = API + "address/list.htm";
	public static final String SAVE_ADDRESS_URL = API + "address/save.htm";
	/**
	 * Lower-case name, but built from API in the same way as the constants around it.
	 */
	public static final String addressDelete = API + "address/delete.htm";

	// coupons
	public static final String MY_COUPON_LIST = API + "coupon/mine.htm";
	public static final String USABLE_COUPON_LIST = API + "coupon/usable.htm";
	public static final String ADD_COUPON = API + "coupon/add.htm";

	// orders
	public static final String ORDER_CONFIRM_URL = API + "order/confirm.htm";
	public static final String ORDER_GEN_URL = API + "order/gen.htm";
	public static final String ORDER_DETAIL = API + "order/detail.htm";
	/**
	 * ORDER_DETAILS and ORDER_DETAIL are one endpoint.
	 */
	public static final String ORDER_DETAILS = ORDER_DETAIL;
	public static final String NOT_FINISHED_ORDERS_URL = API + "order/not_finished.htm";
	public static final String FINISHED_ORDERS_URL = API + "order/finished.htm";
	public static final String HISTORY_ORDER_URL = API + "order/history.htm";
	public static final String CANCEL_ORDER = API + "order/cancel.htm";
	public static final String ORDER_CONFIRM_RECEIPT = API + "order/confirm_receipt.htm";
	/**
	 * Holds the same string as ORDER_CONFIRM_RECEIPT, not the one in CANCEL_ORDER, so code using
	 * this name calls the confirm-receipt endpoint.
	 */
	public static final String CANCEL_ORDER_URL = ORDER_CONFIRM_RECEIPT;
	public static final String CHECK_MERCHANT_CONFIRM = API + "order/merchant_confirm.htm";
	public static final String ORDER_CALL_RECORD = API + "order/urge.htm";
	/**
	 * urgeOrderUrl and ORDER_CALL_RECORD both give the urge endpoint.
	 */
	public static final String urgeOrderUrl = ORDER_CALL_RECORD;
	public static final String ORDER_COMMENT = API + "order/comment.htm";
	public static final String REMARK_LIST = API + "order/remark_list.htm";
	/**
	 * Alias of REMARK_LIST.
	 */
	public static final String REMARK_LIST_URL = REMARK_LIST;
	public static final String COMPLAIN_SUBMIT_URL = API + "order/complain.htm";

	// invites
	public static final String PUBLISH_INVITE = API + "invite/publish.htm";
	public static final String INVITE_LIST = API + "invite/list.htm";
	public static final String INVITE_DETAIL_URL = API + "invite/detail.htm";
	public static final String RELEASED_INVITE_DETAIL = API + "invite/released_detail.htm";
	public static final String INVITE_JOIN = API + "invite/join.htm";
	/**
	 * INVITE_JOIN_URL, JOIN_INVITE_LIST_URL and FOLLOW_URL each repeat the constant just above
	 * them.
	 */
	public static final String INVITE_JOIN_URL = INVITE_JOIN;
	public static final String CANCEL_INVITE = API + "invite/cancel.htm";
	/**
	 * A different endpoint from CANCEL_INVITE, which has its own path.
	 */
	public static final String CANCEL_JOIN_INVITE_URL = API + "invite/cancel_join.htm";
	public static final String JOIN_INVITE_LIST = API + "invite/join_list.htm";
	public static final String JOIN_INVITE_LIST_URL = JOIN_INVITE_LIST;
	public static final String INVITE_FOLLOW = API + "invite/follow.htm";
	public static final String FOLLOW_URL = INVITE_FOLLOW;
	public static final String INVITER_INFO_URL = API + "invite/inviter_info.htm";
	public static final String INVITER_LIST_URL = API + "invite/inviter_list.htm";
	public static final String REPORT_URL = API + "invite/report.htm";
	/**
	 * SUBMIT_REPORT and REPORT_URL are one endpoint; the reasons list below has its own.
	 */
	public static final String SUBMIT_REPORT = REPORT_URL;
	public static final String REPORT_REASONS = API + "invite/report_reasons.htm"; // the report dialog (share, comment, invite)
	public static final String COMMENT_LIST = API + "invite/comment_list.htm";
	public static final String COMMENT_ADD = API + "invite/comment_add.htm";
	/**
	 * Listed with the invites but built on the share path; SHARE_ZAN_URL at the end is an alias of
	 * it.
	 */
	public static final String ZAN = API + "share/zan.htm";

	// shares
	public static final String SHARE_THEME_LIST = API + "share/theme_list.htm";
	public static final String ADD_SHARE = API + "share/add.htm";
	public static final String ADD_SHARE_URL = ADD_SHARE;
	public static final String SHARE_LIST = API + "share/list.htm";
	/**
	 * Not an alias of SHARE_LIST: it has its own path, as does MINE_SHARE_LIST, so the three list
	 * constants name three different endpoints.
	 */
	public static final String SHARE_LIST_URL = API + "share/my_list.htm";
	public static final String MINE_SHARE_LIST = API + "share/mine.htm";
	public static final String SHARE_INVITE_LIST_URL = API + "share/invite_list.htm";
	public static final String SHARE_DETAIL = API + "share/detail.htm";
	public static final String SHARE_DELETE = API + "share/delete.htm";
	/**
	 * Alias of SHARE_DELETE.
	 */
	public static final String SHARE_DELETE_URL = SHARE_DELETE;
	public static final String SHARE_ZAN_URL = ZAN;
}
