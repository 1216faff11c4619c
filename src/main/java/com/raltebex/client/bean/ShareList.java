/*
 * Same shape as ShareInviteList, but its list holds ShareDetail entries.
 */
package com.raltebex.client.bean;

import java.util.List;

/**
 * 新鲜事列表（分页）
 */
public class ShareList {
	private int total;
	private List<ShareDetail> list;

	public int getTotal() {
		return total;
	}

	public List<ShareDetail> getList() {
		return list;
	}
}
