/*
 * Sends a one-shot form POST as soon as it is constructed and reports back through OtpCallback.
 * The constructor stores the activity, callback, user key, URL and parameters, then calls
 * sendOtpRequest, which queues a Volley StringRequest with a fixed apptoken header and the given
 * parameters as its form body. On success the raw response text goes to onOtpSent together with
 * the user key. On failure the error listener passes the HTTP status and the body's "message"
 * field, or status 0 and Volley's error text when no response arrived.
 */
package com.velnerel.itm.network.request.auth.otp;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpRequest {

    private Activity activity;
    private JSONObject otpResponse = null;
    private OtpCallback callback;

    private String userKey;
    private String url;

    Map<String, String> params = new HashMap<>();

    public OtpRequest(
            Activity activity,
            OtpCallback callback,
            String userKey,
            String url,
            Map<String, String> params
    ) {
        this.activity = activity;
        this.callback = callback;
        this.userKey = userKey;
        this.url = url;
        this.params = params;

        // Only the parameter names are logged; the values may hold secrets
        Log.v("PostVolleyJsonOtp", "paramsotp = " + (params == null ? null : params.keySet()));

        // Sending from the constructor means each instance sends exactly one request; every field
        // must be set before this call because the listeners and getParams read them.
        sendOtpRequest();
    }

    private void sendOtpRequest() {

        // A new queue is created for each request and is not reused.
        RequestQueue queue = Volley.newRequestQueue(activity);

        // Method 1 is Volley's POST; Volley delivers both listeners on the main thread, so the
        // callbacks may touch views.
        Request<String> jsObjRequest = new StringRequest(
                1,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onOtpSent(response, userKey);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            NetworkResponse networkResponse = error.networkResponse;
                            if (networkResponse != null) {

                                int statusCode = error.networkResponse.statusCode;
                                String responseBody = new String(networkResponse.data);
                                Log.v("response", "response" + responseBody);

                                try {
                                    otpResponse = new JSONObject(responseBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // optString returns "" when the body parsed but has no "message",
                                // while a body that is not JSON leaves otpResponse null and gives
                                // a null message; e.g. a 500 with an HTML page reports (500,
                                // null).
                                String message = otpResponse == null ? null : otpResponse.optString("message");

                                callback.onOtpFailed(statusCode, message);

                            } else {
                                // Reached when no HTTP response came back, such as on a timeout or
                                // with no connection, so status 0 marks a failure without a server
                                // reply.
                                String errorStr = error.getMessage();
                                callback.onOtpFailed(0, errorStr);
                            }
                        } catch (Exception e) {
                            // Any exception in this handler, including one thrown by the callback,
                            // is printed and swallowed, so onOtpFailed may not be called.
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the body; a null or empty map sends no body.
                return params;
            }
        };

        // Zero initial timeout, at most one retry and a backoff multiplier of 1.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F
        ));

        queue.add(jsObjRequest);
    }
}
