package com.fenmemex.listener;

import com.fenmemex.appsession.AppSession;
import com.fenmemex.model.RechargeBean;

/**
 * Told of an event from another screen (an operator chosen, a balance to refresh, a menu or a
 * report to reload...). Callers pass the session and a RechargeBean when they have them (often
 * null) and three strings whose meaning depends on the event.
 * <p>
 * One name for the callback: {@code onOperatorSelected}.
 */
public interface ActionListener2 {

    /**
     * appSession and rechargeBean may be null; read value1 and value2 only after checking action,
     * since their meaning depends on it.
     */
    void onOperatorSelected(AppSession appSession, RechargeBean rechargeBean, String action, String value1,
                            String value2);
}
