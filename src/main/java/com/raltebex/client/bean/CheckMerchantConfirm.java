/*
 * Wraps one integer order status whose codes are listed on the field.
 */
package com.raltebex.client.bean;

public class CheckMerchantConfirm {
	/**
	 * -1：付款异常；0：待付款;1：配货中;2：派送中;3：已完成;4：已取消
	 */
	public int	status;
}
