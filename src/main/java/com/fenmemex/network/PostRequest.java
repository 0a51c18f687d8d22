/*
 * Sends a Volley POST whose form body is built from the params map passed to the constructor.
 * Volley reads that map through getParams, gets no extra headers, and schedules the request by
 * priority.
 */
package com.fenmemex.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class PostRequest extends StringRequest {

    public Map params;

    /**
     * Defaults to HIGH; it can be changed before the request is queued.
     */
    public Request.Priority priority = Request.Priority.HIGH;

    public PostRequest(String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
        this.params = params;
    }


    @Override
    public Map getParams() {
        return params;
    }

    @Override
    public Map getHeaders() {
        return new HashMap();
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }
}
