/*
 * Callbacks a screen implements to show errors, loading state and network failures.
 */
package com.raltebex.client.base.view;

public interface BaseView {
    void showError(String message);

    void showLoading(String message);

    void hideLoading();

    void showException(String message);

    void showNetError();
}
