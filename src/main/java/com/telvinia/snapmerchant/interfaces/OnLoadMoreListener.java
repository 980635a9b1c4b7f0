/*
 * Single-method callback, taking no arguments and returning nothing, for load-more events.
 */
package com.telvinia.snapmerchant.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
