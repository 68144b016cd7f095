package com.velnerel.itm.network.request.auth.password;

import android.app.Activity;
import android.util.Log;

import c.a.a.e_2;
import c.a.a.k;
import c.a.a.n;
import c.a.a.o;
import c.a.a.u;
import c.a.a.w.p;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.velnerel.itm.data.prefs.SessionPrefs;

/**
 * Same flow as OtpRequest, except the session token header is added when a token is stored. The
 * request is sent on construction.
 */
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

        // Sent from the constructor, so every field must be assigned before this call.
        sendPasswordRequest();
    }

    private void sendPasswordRequest() {

        o queue = p.a(activity);

        n<String> jsObjRequest = new c.a.a.w.o(
                1,
                url,
                new c.a.a.p.b_2<String>() {

                    @Override
                    public void a(String response) {
                        // Hands back the username given to the constructor together with the raw
                        // response body.
                        callback.onPasswordSent(response, username);
                    }
                },
                new c.a.a.p.a_2() {

                    @Override
                    public void a(u error) {
                        try {
                            k networkResponse = error.b;
                            if (networkResponse != null) {

                                // HTTP status of the failed reply; the branch below reports 0 when
                                // no reply exists.
                                int statusCode = error.b.a;
                                String responseBody = new String(networkResponse.b);
                                Log.e("response", "response" + responseBody);

                                try {
                                    passwordResponse = new JSONObject(responseBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String message = passwordResponse.optString("message");

                                callback.onPasswordFailed(statusCode, message);

                            } else {
                                String errorStr = error.getMessage();
                                // With no reply object, status 0 marks the failure and the message
                                // may be null.
                                callback.onPasswordFailed(0, errorStr);
                            }
                        } catch (Exception e) {
                            // Exceptions here are only printed, so the callback may not be called
                            // at all.
                            e.printStackTrace();
                        }
                    }
                }
        ) {
            @Override
            public Map m() {
                Map<String, String> headers = new HashMap<>();

                // The shared token is read when headers are built, not at construction, and it
                // must be non-null. When it is empty, only apptoken and Content-Type are sent.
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
            protected Map<String, String> o() {
                return params;
            }
        };

        jsObjRequest.a(new e_2(
                0,
                1,
                1.0F
        ));

        queue.a(jsObjRequest);
    }
}
