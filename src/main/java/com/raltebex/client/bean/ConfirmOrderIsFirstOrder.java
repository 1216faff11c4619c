/*
 * Carries only the flag saying whether the user is a new user.
 */
package com.raltebex.client.bean;

public class ConfirmOrderIsFirstOrder {
	public int is_first_order; //0不是新用户,1为新用户
}
