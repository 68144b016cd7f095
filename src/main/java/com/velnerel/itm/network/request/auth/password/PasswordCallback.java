/*
 * Reports a PasswordRequest's outcome: response and username, or status and message.
 */
package com.velnerel.itm.network.request.auth.password;

public interface PasswordCallback {
    void onPasswordSent(String response, String username);
    void onPasswordFailed(int statusCode, String message);
}
