// Stand-in for Juspay HyperSDK (not served by the registries here): lets a merchant answer a checkout event.
package in.juspay.hypersdk.data;

/** The app answers no event, so it calls nothing on it. */
public interface JuspayResponseHandler {
}
