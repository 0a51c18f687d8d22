/*
 * Installs itself as the process's default uncaught-exception handler while keeping the previous
 * one. When enabled with a user tag, a crash becomes a chain of exception values, one for the
 * throwable and one for each cause. That chain is reported through AnalyticsService as a fatal
 * ExceptionReport if any frame belongs to the SDK's package. In every case the crash is then
 * passed to the previous handler.
 */
package com.cashfree.pg.cf_analytics;

import com.cashfree.pg.base.JsonConvertible;
import com.cashfree.pg.cf_analytics.crash.ExceptionLevel;
import com.cashfree.pg.cf_analytics.crash.ExceptionReport;
import com.cashfree.pg.cf_analytics.crash.ExceptionValue;
import com.cashfree.pg.cf_analytics.crash.StackFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public boolean enabled = false;
    public String userTag;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler() {
        // Saving the old handler before replacing it lets forwardException keep the app's normal
        // crash behaviour.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public abstract static class InstanceHolder {

        /**
         * Built on first access to the holder class, so the handler is installed when getInstance
         * is first called.
         */
        public static final CrashHandler INSTANCE = new CrashHandler();

        public static CrashHandler getInstance() {
            return INSTANCE;
        }
    }

    public static CrashHandler getInstance() {
        return CrashHandler.InstanceHolder.getInstance();
    }

    public final void forwardException(Thread thread, Throwable throwable) {
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // With no previous handler, the process exits with status 10 so the crash still ends
            // it.
            System.exit(10);
        }
    }

    /**
     * Frames are reversed in uncaughtException, so the last entry is the innermost frame: trace
     * [B.fail, A.run, Main.main] becomes [Main.main, A.run, B.fail], giving "B in fail".
     */
    public final String culpritOf(ExceptionValue sdkException) {
        int stackTraceItemsCount = sdkException.getStackFrames().size();
        if (stackTraceItemsCount > 0) {
            StackFrame sdkStackTrace =
                    (StackFrame) sdkException.getStackFrames().get(stackTraceItemsCount - 1);

            return sdkStackTrace.getClassName() + " in " + sdkStackTrace.getMethodName();
        } else {
            return "Unknown culprit - No stack traces available";
        }
    }

    public final JSONArray toJsonArray(List<JsonConvertible> list) {
        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            for (JsonConvertible jsonConvertibleItem : list) {
                JSONObject jsonObject = jsonConvertibleItem.toJSON();
                jsonArray.put(jsonObject);
            }
        }
        return jsonArray;
    }

    public void enable(String userTag) {
        this.enabled = true;
        this.userTag = userTag;
    }

    public void disable() {
        this.enabled = false;
        this.userTag = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (!enabled) {
            forwardException(thread, throwable);
            return;
        }

        long threadId = thread.getId();
        Throwable t = throwable;
        List<ExceptionValue> sdkExceptions = new ArrayList<>();
        boolean shouldPublish = false;
        while (t != null) {
            ArrayList<StackFrame> sdkStackTraceList =
                    new ArrayList<>();

            StackTraceElement[] stackTraceElements = t.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                StackFrame sdkStackTrace =
                        new StackFrame(stackTraceElement.getMethodName(), stackTraceElement.getClassName(), stackTraceElement.getFileName(), stackTraceElement.getFileName(), stackTraceElement.getLineNumber());

                // Any frame whose class name contains the SDK package prefix makes the crash
                // reportable, anywhere in the cause chain.
                if (sdkStackTrace.getClassName().contains("com.cashfree.pg")) {
                    sdkStackTrace.setInApp(true);
                    shouldPublish = true;
                }
                sdkStackTraceList.add(sdkStackTrace);
            }
            // Reversed so frames run from the outermost call to the innermost.
            Collections.reverse(sdkStackTraceList);

            ExceptionValue sdkException = new ExceptionValue(t.getClass().getSimpleName(), t.getMessage(), t.getClass().getPackage() != null ? t.getClass().getPackage().getName() : "unknown", sdkStackTraceList, threadId);

            sdkExceptions.add(sdkException);
            t = t.getCause();
        }

        // Needs both an SDK frame and a user tag; the tag becomes the report id, which deleteEvent
        // matches against payment event ids.
        if (shouldPublish && userTag != null) {
            // The last entry is the deepest cause, which is marked unhandled and also supplies the
            // report's culprit.
            sdkExceptions.get(sdkExceptions.size() - 1).setHandled(false);
            ExceptionReport sdkExceptionValue =
                    new ExceptionReport(userTag, toJsonArray((List<JsonConvertible>) (List<?>) sdkExceptions).toString(), ExceptionLevel.fatal.name(), culpritOf(
                            sdkExceptions.get(sdkExceptions.size() - 1)), System.currentTimeMillis());
            AnalyticsService.getInstance().logCrash(sdkExceptionValue);
        }

        // Forwarded whether or not a report was made, so the previous handler still decides how
        // the crash ends.
        forwardException(thread, throwable);
    }
}
