// Stand-in for Juspay HyperCheckoutLite (not served by the registries here): a payment page that answers unpaid.
package in.juspay.hypercheckoutlite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows no page: on the main thread it reports "hide_loader", then a "process_result" whose
 * payload status is "user_aborted", as a payer who leaves the page would.
 */
public final class HyperCheckoutLite {

    /** The page takes no answer back. */
    private static final JuspayResponseHandler NO_ANSWER = new JuspayResponseHandler() {
    };

    private HyperCheckoutLite() {
    }

    public static void openPaymentPage(Activity activity, JSONObject sdkPayload, HyperPaymentsCallbackAdapter callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                callback.onEvent(new JSONObject().put("event", "hide_loader"), NO_ANSWER);
                JSONObject result = new JSONObject().put("event", "process_result")
                        .put("payload", new JSONObject().put("status", "user_aborted"));
                callback.onEvent(result, NO_ANSWER);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
