/*
 * Holds a place search reply: a status, a message, a total and the results, each Res with a name,
 * address, street id, uid and a point.
 */
package com.raltebex.client.bean;

import java.util.List;

public class WebServicePalceInfo {
	public int status;
	public String message;
	public int total;
	public List<Res> results;
	
	public static class Res{
		public String name;
		public String address;
		public point location;
		public String street_id;
		public String uid;
		public static class point {
			public double lat;
			public double lng;
		}
	}
}
