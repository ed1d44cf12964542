/*
 * A callback interface with a single method, onLoadMore, that takes no arguments and returns
 * nothing.
 */
package com.gallanix.progressreport256.util;

public interface OnLoadMoreListener {

    void onLoadMore();
}
