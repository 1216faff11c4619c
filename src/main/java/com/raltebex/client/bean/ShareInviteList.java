/*
 * A total count plus a list of ShareInviteDetail entries, both readable only through getters.
 */
package com.raltebex.client.bean;

import java.util.List;

/**
 * 约酒的晒约列表（分页）
 */
public class ShareInviteList {
	private int total;
	private List<ShareInviteDetail> list;

	public int getTotal() {
		return total;
	}

	public List<ShareInviteDetail> getList() {
		return list;
	}
}
