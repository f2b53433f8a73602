/*
 * Sends one form-encoded POST per instance through a single process-wide Volley queue and reports
 * the result to the instance's VolleyAjaxCallbacks. A caller builds the helper, adds fields with
 * addNameValuePair, then calls sendAjax. The session's basedata goes with every request. Failures
 * reach the callback split into connection problems and server answers.
 */
package com.solberix.helpers;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.SessionData;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** Posts form fields to the chat server through Volley and hands the answer to a VolleyAjaxCallbacks. */
public class VolleyHelper {
    private static RequestQueue queue;

    private final String url;
    private final VolleyAjaxCallbacks callbacks;
    private final Map<String, String> params = new HashMap<String, String>();

    public VolleyHelper(Context context, String url, VolleyAjaxCallbacks callbacks) {
        // The queue is created and started once, under the class lock, so two threads building
        // helpers at the same moment cannot make two queues; NoCache stores no responses.
        synchronized (VolleyHelper.class) {
            if (queue == null) {
                queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
                queue.start();
            }
        }
        this.url = url;
        this.callbacks = callbacks;
        // Put first, so a later addNameValuePair("basedata", ...) replaces it, as a repeated name
        // always replaces the earlier value.
        params.put("basedata", SessionData.getInstance().getBaseData());
    }

    public void addNameValuePair(String name, Object value) {
        // String.valueOf sends 12L as "12" and a null value as "null".
        params.put(name, String.valueOf(value));
    }

    public void sendAjax() {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callbacks.successCallback(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                boolean connectionError = error instanceof NoConnectionError || error instanceof TimeoutError;
                // When the server answered with a body, such as an error page, that body is passed
                // as UTF-8 text. Otherwise the error's message is passed, or "null" when it has
                // none. connectionError is true only for no connection or a timeout.
                callbacks.failCallback(response != null && response.data != null
                        ? new String(response.data, Charset.forName("UTF-8")) : String.valueOf(error.getMessage()), connectionError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The same map the add calls filled; Volley reads it when it encodes the request
                // body.
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
