/*
 * Keeps a bounded, ordered list of breadcrumbs, each a message with an optional data map.
 * addBreadcrumb calls flush after every addition, and flush acts only when the weak reference
 * holds an object and the list is non-empty.
 */
package com.cashfree.pg.cf_analytics;

import android.support.v4.media.session.b;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class BreadcrumbTrail {
    public final ArrayList<Breadcrumb> breadcrumbs = new ArrayList<>();
    public WeakReference activityRef = new WeakReference<>(null);

    public static class Breadcrumb {

        public String message;
        public Map data;

        /**
         * A null data map is stored as the shared empty map, so data is never null.
         */
        public Breadcrumb(String message, Map data) {
            this.message = message;
            if (data != null) {
                this.data = data;
            } else {
                this.data = Collections.EMPTY_MAP;
            }
        }
    }

    public final void flush() {
        if (activityRef.get() != null && breadcrumbs.size() > 0) {
            for (Breadcrumb breadcrumb : breadcrumbs) {
                if (activityRef.get() != null) {
                    b.a(activityRef.get());
                    String message = breadcrumb.message;
                    throw null;
                }
            }
            breadcrumbs.clear();
        }
    }

    public void addBreadcrumb(String message, Map _data) {
        // Once 25 entries are held, the oldest is dropped before adding: at 25, one removal and
        // one addition leave 25 again.
        if (breadcrumbs.size() > 24) {
            breadcrumbs.remove(0);
        }
        breadcrumbs.add(new Breadcrumb(message, _data));
        flush();
    }
}
