package com.raltebex.client.ui;

import com.raltebex.client.bean.User;
import com.raltebex.client.comm.AppContext;

/**
 * Static shortcuts to the login state kept by AppContext.
 */
public class VersionUtils {

	private VersionUtils() {
	}

	public static boolean isLoggedIn() {
		return AppContext.getContext().isLoggedIn();
	}

	public static User getLoginUser() {
		return AppContext.getContext().getUserInfo();
	}

	/** The tracking parameter (ozsru): the user's id, "" when nobody is logged in. */
	public static String getTrackParam() {
		return AppContext.getContext().getTrackParam();
	}

	public static boolean isTrackParamEmpty() {
		return AppContext.getContext().isTrackIdEmpty();
	}
}
