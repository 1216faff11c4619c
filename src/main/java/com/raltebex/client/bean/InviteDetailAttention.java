/*
 * Holds only a private follow-state int, read and written through its getter and setter.
 */
package com.raltebex.client.bean;

public class InviteDetailAttention {
	private int follower_state;
	public int getFollower_state() {
		return follower_state;
	}
	public void setFollower_state(int follower_state) {
		this.follower_state = follower_state;
	}
	
}
