/*
 * Single-method callback through which asynchronous store work returns its result.
 */
package com.cashfree.pg.base;

public interface ResultCallback {
    void onResult(Object done);
}
