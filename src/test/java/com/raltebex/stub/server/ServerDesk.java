package com.raltebex.stub.server;

import com.raltebex.client.TestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The account tests' view into the stand-in server's store (same package): fresh accounts, the SMS
 * codes it "sent", and what it recorded.
 */
public final class ServerDesk {

	private static final AtomicInteger NEXT_MOBILE = new AtomicInteger(1);

	private ServerDesk() {
	}

	private static Store store() {
		return TestServer.start().store();
	}

	/** A number no account uses yet. */
	public static String freshMobile() {
		return String.format("1390000%04d", NEXT_MOBILE.getAndIncrement());
	}

	/** A new account: a phone account when mobile is given, else a third-party one without a password. */
	public static int newUser(String mobile, String password) {
		Store.User u = OrderHandlers.newUser(store(), mobile == null ? "新用户" : mobile);
		u.mobile = mobile;
		u.password = password;
		return u.user_id;
	}

	/** A session for the user, as a login would give: the user_code the app sends. */
	public static String session(int userId) {
		return store().login(store().user(userId));
	}

	/** The code of the last SMS the server sent to the number. */
	public static String smsCode(String mobile) {
		String[] sent = OrderHandlers.os.smsCodes.get(mobile);
		return sent == null ? null : sent[0];
	}

	public static String password(int userId) {
		return store().user(userId).password;
	}

	public static String mobile(int userId) {
		return store().user(userId).mobile;
	}

	public static String openId(int userId, int source) {
		return OrderHandlers.openId(store().user(userId), source);
	}

	public static String jxAccount(int userId) {
		return store().user(userId).jx_user_name;
	}

	public static int sex(int userId) {
		return store().user(userId).sex;
	}

	public static int wineMoral(int userId) {
		return store().user(userId).wine_moral;
	}

	/** A new unread notice of the kind (0 other, 9 order, 10 coupon, 11 credit) about target (e.g. an order id). */
	public static int addNotice(int userId, int kind, int target, String title, String time) {
		Store st = store();
		synchronized (st) {
			Store.Notice n = new Store.Notice();
			for (Store.Notice x : st.notices) n.notice_id = Math.max(n.notice_id, x.notice_id + 1);
			n.user_id = userId;
			n.type_id = kind;
			n.target_id = target;
			n.title = title;
			n.create_time = time;
			st.notices.add(n);
			return n.notice_id;
		}
	}

	/** The ids of the user's notices. */
	public static List<Integer> noticeIds(int userId) {
		Store st = store();
		List<Integer> ids = new ArrayList<Integer>();
		synchronized (st) {
			for (Store.Notice x : st.notices) if (x.user_id == userId) ids.add(x.notice_id);
		}
		return ids;
	}

	/** {baidu_id, baidu_channel_id} the server holds under "user:ID" or "device:MAC". */
	public static String[] pushChannel(String key) {
		return store().pushChannels.get(key);
	}

	/** Whether the server holds this push user id and channel id for some device or user. */
	public static boolean hasPushChannel(String baiduId, String channelId) {
		for (String[] ids : store().pushChannels.values()) {
			if (ids[0].equals(baiduId) && ids[1].equals(channelId)) return true;
		}
		return false;
	}

	/** {user id, contact, message} of each feedback received. */
	public static List<String[]> feedback() {
		synchronized (OrderHandlers.os.feedback) {
			return new ArrayList<String[]>(OrderHandlers.os.feedback);
		}
	}
}
