/*
 * A mutable bean of id, name and sortLetters, each a String read and written only through its own
 * getter and setter, with no checks.
 */
package com.raltebex.client.bean;

/**
 * 按拼音首字母排序的城市
 */
public class SortModel {
	private String id;
	private String name;
	private String sortLetters;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
