package com.fenmemex.plan.planlistener;

/**
 * Callback carrying a status string plus the mobile number and plan name it applies to.
 */
public interface PlanListener {

    void onResult(String status, String mobile, String planName);

}
