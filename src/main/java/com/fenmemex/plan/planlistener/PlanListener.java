package com.fenmemex.plan.planlistener;

/**
 * Callback carrying a chosen plan's amount plus the mobile number and plan name it applies to.
 */
public interface PlanListener {

    void onResult(String planAmount, String mobile, String planName);

}
