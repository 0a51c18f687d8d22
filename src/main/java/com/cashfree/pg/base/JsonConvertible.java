/*
 * Contract for values that render themselves as a JSON object or map.
 */
package com.cashfree.pg.base;

import java.util.Map;

import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJSON();

    Map toMap();
}
