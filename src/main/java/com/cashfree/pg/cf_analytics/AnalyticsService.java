/*
 * Front door for SDK analytics: init creates a process-wide instance, and most public calls return
 * at once unless a manifest meta-data flag is on. Accepted work goes to AnalyticsStore, which
 * persists user events, crash reports and payment events on its own executor. sendStoredEvents
 * later loads up to 20 stored payment events and sends each through AnalyticsHandler. When a send
 * reports true, the listener deletes that event together with its related rows. Breadcrumbs for
 * subscriber events go to a BreadcrumbTrail on a separate executor, and getInstance returns null
 * until init has run.
 */
package com.cashfree.pg.cf_analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cashfree.pg.base.ResultCallback;
import com.cashfree.pg.base.logger.SdkLogger;
import com.cashfree.pg.cf_analytics.crash.ExceptionReport;
import com.cashfree.pg.cf_analytics.database.AnalyticsDbHelper;
import com.cashfree.pg.cf_analytics.database.PaymentEvent;
import com.cashfree.pg.cf_analytics.database.UserEvent;
import com.cashfree.pg.cf_analytics.event.AnalyticsEvent;
import com.cashfree.pg.cf_analytics.event.PaymentEventData;
import com.cashfree.pg.cf_analytics.handler.AnalyticsHandler;
import com.cashfree.pg.cf_analytics.network.request.AnalyticsRequest;
import com.cashfree.pg.network.NetworkInfoProvider;
import com.cashfree.pg.network.NetworkUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AnalyticsService {

    /**
     * Static and written only by init; CrashHandler reads it through getInstance.
     */
    public static AnalyticsService instance;

    public final AnalyticsStore store;
    public final AnalyticsEventListener listener;

    public final Context context;

    public final NetworkInfoProvider networkInfoProvider;

    public final BreadcrumbTrail breadcrumbTrail;
    public final ExecutorService executor;

    /**
     * Fixed at construction from manifest meta-data; when false nothing is recorded, sent or
     * cleared.
     */
    public final boolean enabled;
    /**
     * Read from a second manifest flag; when true, events whose names start with the subscriber
     * prefix also become breadcrumbs.
     */
    public boolean subscriberEnabled;

    public interface AnalyticsEventListener {
        void onEvent(PaymentEvent paymentEvent);
    }

    public AnalyticsService(Context context, AnalyticsStore store, BreadcrumbTrail breadcrumbTrail) {
        this.breadcrumbTrail = breadcrumbTrail;
        this.store = store;
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();

        // Deleting an event once sent removes its payment row together with the user-event and
        // exception rows that share its id.
        this.listener = paymentEvent -> store.deleteEvent(paymentEvent);

        this.networkInfoProvider = () -> NetworkUtils.getNetworkState(context);

        boolean coreReportingEnabled;
        try {
            // A missing meta-data bundle is replaced by an empty one, so both lookups fall back to
            // false instead of throwing.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(),
                            PackageManager.GET_META_DATA
                    ).metaData;
            if (metaData == null) {
                metaData = new Bundle();
            }

            coreReportingEnabled = metaData.getBoolean("cashfree_pg_core_reporting_enabled", false);
            this.subscriberEnabled = metaData.getBoolean("cashfree_custom_analytics_subscriber_enabled", false);
        } catch (PackageManager.NameNotFoundException e) {
            coreReportingEnabled = false;
            this.subscriberEnabled = false;
        }

        this.enabled = coreReportingEnabled;
    }

    public static AnalyticsService getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier instance; each call builds a fresh store with its own database helper
     * and single-thread executor.
     */
    public static synchronized void init(Context context) {
        AnalyticsStore store = new AnalyticsStore(new AnalyticsDbHelper(context), Executors.newSingleThreadExecutor());

        BreadcrumbTrail trail = new BreadcrumbTrail();
        instance = new AnalyticsService(context, store, trail);
    }

    public void trackEvent(String eventName, String version, Map params) {
        if (!enabled) return;

        // A null params map is replaced so the creation time in milliseconds can be added, and
        // that key then also travels into the stored AnalyticsEvent below.
        if (subscriberEnabled && eventName.startsWith("cfevent_")) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("event_created_at_ms", String.valueOf(Calendar.getInstance().getTimeInMillis()));
            saveUserEvent(eventName, params);
        }

        AnalyticsEvent userEvent = new AnalyticsEvent(eventName, params, version, context);

        try {
            // Conversion and queuing errors are logged, not thrown; the insert itself runs later
            // on the store's executor, which logs its own failures.
            UserEvent dbEvent = UserEvent.from(userEvent);
            store.insertUserEvent(dbEvent);
        } catch (Exception exception) {
            SdkLogger.getInstance().error("CFAnalyticsService", "Handled Gracefully, message:: " + exception.getMessage());
        }
    }

    public void logCrash(ExceptionReport exception) {
        logCrashWithCallback(exception, null);
    }

    public void logCrashWithCallback(ExceptionReport exception, Runnable callback) {
        if (!enabled) return;

        try {
            // The callback, when given, runs on the store's executor after the insert call returns
            // without throwing.
            store.insertException(exception, callback);
        } catch (Exception e) {
            SdkLogger.getInstance().error("CFAnalyticsService", "Handled Gracefully, message:: " + e.getMessage());
        }
    }

    public void savePaymentEvent(PaymentEventData paymentEvent) {
        if (!enabled) return;

        try {
            store.insertPaymentEvent(PaymentEvent.from(paymentEvent));
        } catch (Exception exception) {
            SdkLogger.getInstance().error("CFAnalyticsService", "Handled Gracefully, message:: " + exception.getMessage());
        }
    }

    public void flushEvents() {
        if (!enabled) return;

        try {
            // Queued on the store's executor, so with the single-thread executor from init the
            // wipe runs after inserts already queued there.
            this.store.getExecutor().execute(store::clearAll);
        } catch (Exception exception) {
            SdkLogger.getInstance().error("CFAnalyticsService", "Handled Gracefully, message:: " + exception.getMessage());
        }
    }

    /**
     * The result arrives as a Boolean on the store's executor; when reporting is disabled the
     * callback is never called.
     */
    public void hasPaymentEvents(ResultCallback callback) {
        if (!enabled) return;

        try {
            store.checkPaymentEventsExist(callback);
        } catch (Exception exception) {
            SdkLogger.getInstance().error("CFAnalyticsService", "Handled Gracefully, message:: " + exception.getMessage());
        }
    }

    public final void saveUserEvent(String eventName, Map map) {
        // Not gated by enabled; runs on this service's own single-thread executor, so breadcrumbs
        // are added one at a time in submission order.
        this.executor.execute(() -> breadcrumbTrail.addBreadcrumb(eventName, map));
    }

    public void sendStoredEvents() {
        if (!enabled) return;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        // A new executor per call only submits the load; the store then reads on its own executor
        // and calls back from there.
        executor.execute(() -> {
            store.loadPaymentEvents(receivedResponse -> {
                // The store delivers a List of PaymentEvent, each already carrying its user events
                // and exceptions.
                List paymentEvents = (List) receivedResponse;
                if (paymentEvents.size() > 0) {
                    for (Object paymentEventObj : paymentEvents) {
                        PaymentEvent paymentEvent = (PaymentEvent) paymentEventObj;

                        // Deletion happens only when the handler reports true, so an event whose
                        // send fails stays stored and is loaded again on a later call.
                        ResultCallback callback = response -> {
                            if ((Boolean) response) {
                                listener.onEvent(paymentEvent);
                            }
                        };

                        AnalyticsHandler.create(
                                AnalyticsRequest.create(paymentEvent, paymentEvent.getId(), context),
                                store.getExecutor(), networkInfoProvider,
                                callback
                        ).send(paymentEvent.getId());
                    }
                }
            });
        });
    }

    public void setUserTag(String tag) {
        if (!enabled) return;

        CrashHandler.getInstance().enable(tag);
    }

    public void clearUserTag() {
        if (!enabled) return;

        CrashHandler.getInstance().disable();
    }
}
