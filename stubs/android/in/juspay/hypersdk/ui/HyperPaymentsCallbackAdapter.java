// Stand-in for Juspay HyperSDK (not served by the registries here): receives the payment page's events.
package in.juspay.hypersdk.ui;

import in.juspay.hypersdk.data.JuspayResponseHandler;

import org.json.JSONObject;

public abstract class HyperPaymentsCallbackAdapter {

    /** data holds "event" ("hide_loader", "process_result" …) and, for a result, "payload". */
    public abstract void onEvent(JSONObject data, JuspayResponseHandler handler);
}
