/*
 * Reports an OtpRequest's outcome: response and user key, or status and message.
 */
package com.velnerel.itm.network.request.auth.otp;

public interface OtpCallback {
    void onOtpSent(String response, String userKey);
    void onOtpFailed(int statusCode, String message);
}
