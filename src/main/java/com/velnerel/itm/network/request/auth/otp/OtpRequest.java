package com.velnerel.itm.network.request.auth.otp;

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

/**
 * Sends the OTP request as soon as it is constructed; results arrive only through the callback.
 */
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

        // Sent from the constructor, so every field has to be assigned above this call.
        sendOtpRequest();
    }

    private void sendOtpRequest() {

        o queue = p.a(activity);

        n<String> jsObjRequest = new c.a.a.w.o(
                1,
                url,
                new c.a.a.p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        // Hands back the userKey given to the constructor together with the raw
                        // response body.
                        callback.onOtpSent(response, userKey);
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
                                Log.v("response", "response" + responseBody);

                                try {
                                    otpResponse = new JSONObject(responseBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                String message = otpResponse.optString("message");

                                callback.onOtpFailed(statusCode, message);

                            } else {
                                String errorStr = error.getMessage();
                                // With no reply object, status 0 marks the failure and the message
                                // may be null.
                                callback.onOtpFailed(0, errorStr);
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
            public Map<String, String> m() {
                // These headers never include the session token, unlike PasswordRequest.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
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
