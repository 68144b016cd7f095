/*
 * Singleton holding the forgot-password flow's user id, messages, OTP mail and new password. Each
 * of the four save methods opens the myprefforgot file and commits only its own keys, so the other
 * stored keys keep their values. Callers set the matching public field before calling its save
 * method.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;

// writes forgot-password data to shared preferences
public class ForgotPasswordPrefs {

    static ForgotPasswordPrefs instance = new ForgotPasswordPrefs(); // singleton object

    SharedPreferences.Editor editor; // for preferences write access

    public String userId = "";
    public String message = "";
    public String otpMail = "";
    /**
     * Unlike the other fields it has no initial value, so it is null until assigned, and
     * saveUserMessage then passes null to putString.
     */
    public String passwordMessage;
    public String otpMessage = "";
    public String newPassword = "";

    public static ForgotPasswordPrefs getInstance() {
        return instance;
    }

    // save data to preferences
    public boolean saveUserMessage(Context context) {
        editor = context.getSharedPreferences("myprefforgot", Context.MODE_PRIVATE).edit();
        editor.putString("user_id", userId);
        editor.putString("msg", message);
        // saveNewPassword writes the same msgpassword key, so whichever of the two commits last
        // decides the stored value.
        editor.putString("msgpassword", passwordMessage);
        return editor.commit();
    }

    public boolean saveOtpMail(Context context) {
        editor = context.getSharedPreferences("myprefforgot", Context.MODE_PRIVATE).edit();
        editor.putString("otp_mail", otpMail);
        return editor.commit();
    }

    public boolean saveOtpMessage(Context context) {
        editor = context.getSharedPreferences("myprefforgot", Context.MODE_PRIVATE).edit();
        editor.putString("msgotp", otpMessage);
        return editor.commit();
    }

    // save new password to preferences
    public boolean saveNewPassword(Context context) {
        editor = context.getSharedPreferences("myprefforgot", Context.MODE_PRIVATE).edit();
        editor.putString("msgpassword", newPassword);
        return editor.commit();
    }
}
