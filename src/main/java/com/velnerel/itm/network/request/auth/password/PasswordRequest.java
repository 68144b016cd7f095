/*
 * Sends a one-shot form POST as soon as it is constructed and reports back through
 * PasswordCallback, along the same path as OtpRequest. The constructor stores its inputs and calls
 * sendPasswordRequest, which queues a Volley StringRequest whose headers add the session token
 * from SessionPrefs when one is present. Success hands the raw response text and the username to
 * onPasswordSent. Failure passes the HTTP status and the body's "message" field to
 * onPasswordFailed, or status 0 with Volley's error text when no response arrived.
 */
package com.velnerel.itm.network.request.auth.password;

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

import com.velnerel.itm.data.prefs.SessionPrefs;

public class PasswordRequest {

    private Activity activity;
    private JSONObject passwordResponse = null;
    private PasswordCallback callback;

    private String username;
    private String url;


    Map<String, String> params = new HashMap<>();

    public PasswordRequest(
            Activity activity,
            PasswordCallback callback,
            String username,
            String url,
            Map<String, String> params
    ) {
        this.activity = activity;
        this.callback = callback;
        this.username = username;
        this.url = url;
        this.params = params;

        // Only the parameter names are logged; the values may hold secrets
        Log.v("PostVolleyJsonPasswordRequest", "paramspass = " + (params == null ? null : params.keySet()));

        // Sending from the constructor means each instance sends exactly one request; every field
        // must be set first because the listeners and getParams read them.
        sendPasswordRequest();
    }

    private void sendPasswordRequest() {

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
                        callback.onPasswordSent(response, username);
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
                                Log.e("response", "response" + responseBody);

                                try {
                                    passwordResponse = new JSONObject(responseBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // A body of {"message":"Invalid"} with status 400 reports (400,
                                // "Invalid"); a parsed body without "message" gives "" from
                                // optString, and a body that is not JSON leaves passwordResponse
                                // null and gives null.
                                String message = passwordResponse == null
                                        ? null : passwordResponse.optString("message");

                                callback.onPasswordFailed(statusCode, message);

                            } else {
                                String errorStr = error.getMessage();
                                // Reached when no HTTP response came back, such as on a timeout or
                                // with no connection, so status 0 marks a failure without a server
                                // reply.
                                callback.onPasswordFailed(0, errorStr);
                            }
                        } catch (Exception e) {
                            // Any exception in this handler, including one thrown by the callback,
                            // is printed and swallowed, so onPasswordFailed may not be called.
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                // Volley calls getHeaders when it sends the request, so the token is read then
                // rather than at construction; the two branches differ only in the token header,
                // e.g. an empty token yields just Content-Type and apptoken.
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }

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
