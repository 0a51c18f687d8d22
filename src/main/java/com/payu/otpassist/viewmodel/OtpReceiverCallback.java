package com.payu.otpassist.viewmodel;

import android.content.ComponentName;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Callback for lifecycle events related to custom tabs service, which  is on top of
 * browser's service. Useful for warming up the browser and cleanup events.
 * <p>
 * Listens for the service connected and disconnected event from
 * customTabs service and updates the appropriate data with the values so that they could be used to
 * launch custom tabs with connected session.
 */
public final class OtpReceiverCallback extends CustomTabsServiceConnection {
    public final OtpAssistViewModel viewModel;

    public OtpReceiverCallback(final OtpAssistViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
        // Stored before warmup, so a null client leaves both the session and the prefetch unset.
        viewModel.customTabsClient = client;
        if (client != null) {
            client.warmup(0L);
        }

        CustomTabsClient sessionClient = viewModel.customTabsClient;
        // The session carries the OTP callback and stays null when the service gave no client.
        viewModel.customTabsSession = sessionClient != null
                ? sessionClient.newSession(new OtpCustomTabsCallback(viewModel)) : null;

        CustomTabsSession customTabsSession = viewModel.customTabsSession;
        if (customTabsSession != null) {
            // Hints the browser to preload acsUrl so the tab opens faster.
            customTabsSession.mayLaunchUrl(Uri.parse(viewModel.acsUrl), null, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Both are cleared so no later launch uses a session from a disconnected service.
        viewModel.customTabsClient = null;
        viewModel.customTabsSession = null;
    }
}
