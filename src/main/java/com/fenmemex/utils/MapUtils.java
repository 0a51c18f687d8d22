package com.fenmemex.utils;

import java.util.Map;

/**
 * Writes request parameters as text for the debug log.
 */
public abstract class MapUtils {

    /**
     * The parameters as a query string, "?key=value&key2=value2", in the map's own order, so that
     * a logged URL followed by it reads as one address. An empty or null map gives "".
     */
    public static String mapToString(Map<?, ?> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The first pair gets "?" and each later pair "&", so {a=1, b=2} gives "?a=1&b=2". A
            // null key or value is written as "null".
            text.append(text.length() == 0 ? "?" : "&");
            text.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return text.toString();
    }
}
