/*
 * SQLite-backed persistence for analytics, with three tables matched on the same _id column:
 * PAYMENT_EVENT, USER_EVENT and USER_EXCEPTION. Inserts, the existence check and the batch load
 * are queued on the supplied executor and log failures instead of throwing. clearAll, deleteEvent
 * and the two row readers run on the calling thread instead. loadPaymentEvents reads the oldest 20
 * payment rows and attaches to each the user events and exceptions sharing its id, via
 * getUserEvents and getExceptions, before handing the list to the callback.
 */
package com.cashfree.pg.cf_analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cashfree.pg.base.ResultCallback;
import com.cashfree.pg.base.logger.SdkLogger;
import com.cashfree.pg.base.util.StringUtils;
import com.cashfree.pg.cf_analytics.crash.ExceptionReport;
import com.cashfree.pg.cf_analytics.database.AnalyticsDbHelper;
import com.cashfree.pg.cf_analytics.database.PaymentEvent;
import com.cashfree.pg.cf_analytics.database.UserEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class AnalyticsStore {
    public final AnalyticsDbHelper database;
    /**
     * Tasks queued here run in submission order one at a time when the executor is
     * single-threaded, as the one init supplies is.
     */
    public final ExecutorService executor;

    public AnalyticsStore(AnalyticsDbHelper database, ExecutorService executor) {
        this.database = database;
        this.executor = executor;
    }

    /**
     * Queues the insert and returns at once; any failure surfaces only in the log.
     */
    public void insertUserEvent(UserEvent userEvent) {
        executor.execute(() -> {
            // This prevents events with empty or null IDs from being inserted
            if (StringUtils.isEmpty(userEvent.getId())) return;

            try {
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues eventValues = new ContentValues();
                // The event's own id becomes the row key that getUserEvents and deleteEvent later
                // match on to tie rows to a payment event.
                eventValues.put("_id", userEvent.getId());
                eventValues.put("name", userEvent.getName());
                eventValues.put("network_type", userEvent.getNetworkType());
                eventValues.put("free_ram", userEvent.getFreeRam());
                eventValues.put("extra_params", userEvent.getExtraParams());
                eventValues.put("timestamp", userEvent.getTimestamp());

                // SQLiteDatabase.insert returns -1 rather than throwing when a row is rejected, so
                // a rejected row is dropped without a log entry.
                db.insert("USER_EVENT", null, eventValues);
            } catch (Exception exception) {
                SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message:: " + exception.getMessage());
            }
        });
    }

    public void insertException(ExceptionReport exception, Runnable callback) {
        executor.execute(() -> {
            // This prevents exceptions with empty or null IDs from being inserted
            if (StringUtils.isEmpty(exception.getId())) return;

            try {
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues exceptionValues = new ContentValues();
                exceptionValues.put("_id", exception.getId());
                exceptionValues.put("exception_level", exception.getLevel());
                exceptionValues.put("exception_culprit", exception.getCulprit());
                exceptionValues.put("timestamp", exception.getTimestamp());
                exceptionValues.put("exception_values", exception.getValues());

                db.insert("USER_EXCEPTION", null, exceptionValues);
                // Runs only once the insert call has returned; it is skipped for an empty id or
                // when opening the database or building the row throws.
                if (callback != null) {
                    callback.run();
                }
            } catch (Exception exception2) {
                SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message:: " + exception2.getMessage());
            }
        });
    }

    public void insertPaymentEvent(PaymentEvent paymentEvent) {
        executor.execute(() -> {
            if (StringUtils.isEmpty(paymentEvent.getId())) return;

            try {
                SQLiteDatabase db = database.getWritableDatabase();
                // Ids already stored are skipped, so saving the same payment event twice keeps the
                // first row's values.
                if (paymentEventExists(db, paymentEvent.getId())) return;

                ContentValues paymentEventValues = new ContentValues();
                paymentEventValues.put("_id", paymentEvent.getId());
                paymentEventValues.put("environment", paymentEvent.getEnvironment());
                paymentEventValues.put("sdk_version", paymentEvent.getSdkVersion());
                paymentEventValues.put("release_version", paymentEvent.getReleaseVersion());
                paymentEventValues.put("source", paymentEvent.getSource());
                paymentEventValues.put("request_id", paymentEvent.getRequestId());
                paymentEventValues.put("contexts", paymentEvent.getContexts());
                paymentEventValues.put("timestamp", paymentEvent.getTimestamp());
                db.insert("PAYMENT_EVENT", null, paymentEventValues);
            } catch (Exception e) {
                SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message:: " + e.getMessage());
            }
        });
    }

    /**
     * Reports true when the table holds at least one row and false when it is empty; on a query
     * error the callback is never invoked.
     */
    public void checkPaymentEventsExist(ResultCallback callback) {
        executor.execute(() -> {
            try {
                SQLiteDatabase db = database.getReadableDatabase();
                long count = DatabaseUtils.queryNumEntries(db, "PAYMENT_EVENT");
                callback.onResult(count > 0);
            } catch (Exception e) {
                SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message:: " + e.getMessage());
            }
        });
    }

    /**
     * Runs on the caller's thread and closes the handle at the end; AnalyticsService queues it on
     * the store executor so it follows earlier inserts.
     */
    public void clearAll() {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            db.delete("PAYMENT_EVENT", null, null);
            db.delete("USER_EVENT", null, null);
            db.delete("USER_EXCEPTION", null, null);
            db.close();
        } catch (Exception e) {
            SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
        }
    }

    /**
     * Removes the payment row and every user-event and exception row stored under the same id,
     * then closes the handle; errors are logged, not thrown.
     */
    public void deleteEvent(PaymentEvent paymentEvent) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            String[] selectionArgs = {paymentEvent.getId()};

            // Delete payment event
            db.delete("PAYMENT_EVENT", "_id = ?", selectionArgs);

            // Delete user events
            db.delete("USER_EVENT", "_id = ?", selectionArgs);

            // Delete exceptions
            db.delete("USER_EXCEPTION", "_id = ?", selectionArgs);

            db.close();
        } catch (Exception e) {
            SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
        }
    }

    /**
     * Uses the open database passed in by the caller; returns true when at least one PAYMENT_EVENT
     * row has this _id.
     */
    public final boolean paymentEventExists(SQLiteDatabase db, String eventId) {
        String[] columns = {"_id"};
        String selection = "_id = ?";
        String[] selectionArgs = {eventId};

        Cursor cursor = db.query(
                "PAYMENT_EVENT",
                columns,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Called from loadPaymentEvents on the executor thread; returns rows oldest first, and an
     * empty list when none match.
     */
    public final List<UserEvent> getUserEvents(String paymentEventId) {
        SQLiteDatabase db = database.getReadableDatabase();

        String selection = "_id = ?";
        String[] selectionArgs = {paymentEventId};
        String sortOrder = "timestamp ASC";

        Cursor cursor = db.query(
                "USER_EVENT",
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        List<UserEvent> events = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                UserEvent event = new UserEvent(
                        cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("network_type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("free_ram")),
                        cursor.getString(cursor.getColumnIndexOrThrow("extra_params")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                );
                events.add(event);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message: " + illegalArgumentException.getMessage());
        } finally {
            cursor.close();
        }

        return events;
    }

    /**
     * Mirrors getUserEvents for USER_EXCEPTION rows; the constructor takes values before level and
     * culprit, an order unlike the column order used by insertException.
     */
    public final ArrayList<ExceptionReport> getExceptions(String paymentEventId) {
        SQLiteDatabase db = database.getReadableDatabase();

        String selection = "_id = ?";
        String[] selectionArgs = {paymentEventId};
        String sortOrder = "timestamp ASC";

        Cursor cursor = db.query(
                "USER_EXCEPTION",
                null,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        ArrayList<ExceptionReport> exceptions = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                ExceptionReport exception = new ExceptionReport(
                        cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_values")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_level")),
                        cursor.getString(cursor.getColumnIndexOrThrow("exception_culprit")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                );
                exceptions.add(exception);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message: " + illegalArgumentException.getMessage());
        } finally {
            cursor.close();
        }

        return exceptions;
    }

    public void loadPaymentEvents(ResultCallback callback) {
        executor.execute(() -> {
            try {
                SQLiteDatabase db = database.getReadableDatabase();

                String selection = null;
                String[] selectionArgs = null;
                String sortOrder = "timestamp ASC";
                // Caps each load at the 20 oldest payment events, so a larger backlog is sent
                // across several calls as sent rows are deleted.
                String limit = " " + 20;

                Cursor cursor = db.query(
                        "PAYMENT_EVENT",
                        null,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        limit
                );

                List<PaymentEvent> paymentEvents = new ArrayList<>();

                try {
                    while (cursor.moveToNext()) {
                        PaymentEvent paymentEvent = new PaymentEvent(
                                cursor.getString(cursor.getColumnIndexOrThrow("_id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("environment")),
                                cursor.getString(cursor.getColumnIndexOrThrow("sdk_version")),
                                cursor.getString(cursor.getColumnIndexOrThrow("source")),
                                cursor.getString(cursor.getColumnIndexOrThrow("request_id")),
                                cursor.getString(cursor.getColumnIndexOrThrow("release_version")),
                                cursor.getString(cursor.getColumnIndexOrThrow("contexts")),
                                cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                                null
                        );

                        // Two extra queries per payment row gather the user events and exceptions
                        // that share its id.
                        paymentEvent.setUserEvents(getUserEvents(paymentEvent.getId()));
                        paymentEvent.setExceptions(getExceptions(paymentEvent.getId()));

                        paymentEvents.add(paymentEvent);
                    }
                } catch (IllegalArgumentException e) {
                    // Events read before a missing column are still passed to the callback below.
                    SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message: " + e.getMessage());
                } finally {
                    cursor.close();
                }

                // An empty list is delivered when no rows exist; the callback is skipped only if
                // opening or querying the database throws.
                callback.onResult(paymentEvents);
            } catch (Exception e) {
                SdkLogger.getInstance().error("CFAnalyticsDatabase", "Handled Gracefully, message:: " + e.getMessage());
            }
        });
    }

    /**
     * Lets callers queue their own work, such as clearAll and sending, behind pending store
     * operations.
     */
    public ExecutorService getExecutor() {
        return this.executor;
    }
}
