/*
 * Pairs a URL with its parameters, and the TreeMap gives those keys back in ascending string order
 * when iterated.
 */
package com.raltebex.client.bean;

import java.util.TreeMap;

public class PostUrlBean {
	public TreeMap<String, Object> params;
	public String url;
}
