/*
 * A read-only result holder: two ints with getters and no setters.
 */
package com.raltebex.client.bean;

/**
 * 点赞结果：type 1 已赞，0 已取消；count 赞的总数
 */
public class ZanResultBean {
	private int type;
	private int count;

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}
}
