package com.fenmemex.listener;

import com.fenmemex.model.RechargeBean;

/**
 * Receives the outcome of a recharge or balance request: a tag, the status text and the parsed
 * RechargeBean (null when the request failed).
 * <p>
 * One name for the callback: {@code onResult}.
 */
public interface OperatorListener {

    /**
     * Check rechargeBean for null before use; a failed request passes none.
     */
    void onResult(String tag, String status, RechargeBean rechargeBean);
}
