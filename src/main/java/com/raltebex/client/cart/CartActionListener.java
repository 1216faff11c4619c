/*
 * Three no-argument callbacks for starting, stopping and refreshing, left to implementers.
 */
package com.raltebex.client.cart;

public interface CartActionListener {

    public void onStart();

    public void onStop();
 
    public void onRefresh();
}
