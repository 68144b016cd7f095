/*
 * Login screen whose two buttons each check the email field and then send a form through post().
 * post shows a dialog that can't be dismissed, sends a Volley POST with SessionPrefs headers and
 * parses the JSON reply. It calls the given ReplyHandler only when status equals "success",
 * ignoring case; otherwise it shows a toast. A successful login fills the session through
 * Splashpage.readSession, saves it and opens dashoard in place of this screen. A successful
 * forgot-password request fills ForgotPasswordPrefs and opens OTP above this screen.
 */
package com.velnerel.itm.openpages;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.ForgetPasswordpage.OTP;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ForgotPasswordPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. A successful login fills the session as the auto-login does and opens dashoard;
 * "Forgot password" mails a code to the typed address and opens OTP.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both click listeners and the request builders read these fields when they run, so they must
     * be bound in onCreate before any click.
     */
    EditText emailField, passwordField;
    /**
     * Shared by every call to post; each call replaces it with the new dialog, and the reply
     * callbacks dismiss whichever one it holds then.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);
        Button loginButton = findViewById(R.id.login_button);
        TextView forgotPassword = findViewById(R.id.forgot_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed before the check, so text made only of spaces is rejected
                // here.
                if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    emailField.setError("Please enter your email");
                    emailField.requestFocus();
                    return;
                }
                // The password is checked without trimming, so spaces alone pass and are sent
                // exactly as typed.
                if (TextUtils.isEmpty(passwordField.getText().toString())) {
                    passwordField.setError("Please enter your password");
                    passwordField.requestFocus();
                    return;
                }
                login();
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot password needs only the email; the password field is ignored.
                if (TextUtils.isEmpty(emailField.getText().toString().trim())) {
                    emailField.setError("Please enter your email");
                    emailField.requestFocus();
                    return;
                }
                forgotPassword();
            }
        });
    }

    private void login() {
        Map<String, String> params = new HashMap<>();
        params.put("email", emailField.getText().toString().trim());
        // The password is sent untrimmed; only the email is trimmed.
        params.put("password", passwordField.getText().toString());
        post(ApiUrls.loginUrl, params, "Please wait, Logging in", new ReplyHandler() {
            @Override
            public void onSuccess(JSONObject reply, String response) throws JSONException {
                // readSession gets both the parsed reply and the raw text. A JSONException from it
                // is caught in post and shown as the timeout toast.
                Splashpage.readSession(MainActivity.this, reply, response);
                // Saved only after readSession has filled the session, so the stored login matches
                // this reply.
                SessionPrefs.getInstance().saveLoginPrefs(MainActivity.this);
                Intent i = new Intent(MainActivity.this, dashoard.class);
                // CLEAR_TOP together with finish() keeps the login screen off the back stack once
                // the user is signed in.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Same request as OTP's resend; the reply's user id and message go to ForgotPasswordPrefs.
     */
    private void forgotPassword() {
        final String email = emailField.getText().toString().trim();
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        post(ApiUrls.forgotPasswordUrl, params, "Please wait", new ReplyHandler() {
            @Override
            public void onSuccess(JSONObject reply, String response) throws JSONException {
                // getString throws when user_id or msg is absent. post's catch then shows the
                // timeout toast, and OTP is not opened.
                ForgotPasswordPrefs.getInstance().userId = reply.getString("user_id");
                ForgotPasswordPrefs.getInstance().message = reply.getString("msg");
                ForgotPasswordPrefs.getInstance().otpMail = email;
                ForgotPasswordPrefs.getInstance().saveUserMessage(MainActivity.this);
                ForgotPasswordPrefs.getInstance().saveOtpMail(MainActivity.this);
                // This screen is not finished, so Back from OTP returns to the login form.
                startActivity(new Intent(MainActivity.this, OTP.class));
            }
        });
    }

    /**
     * Called on the main thread with the parsed reply and its raw text. A JSONException it throws
     * is turned into the timeout toast by post.
     */
    interface ReplyHandler {
        void onSuccess(JSONObject reply, String response) throws JSONException;
    }

    /**
     * Posts the form without a session token. A "success" status goes to the handler; any other
     * status shows the reply's msg.
     */
    private void post(String url, final Map<String, String> params, String waitMessage, final ReplyHandler handler) {
        // Indeterminate and not cancelable, so the user can't tap again while the request is
        // pending.
        progressDialog = ProgressDialog.show(this, null, waitMessage, true, false);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the success, failure and exception paths all leave
                // the dialog closed.
                progressDialog.dismiss();
                try {
                    JSONObject reply = new JSONObject(response);
                    // The comparison ignores case, so "Success" and "SUCCESS" also reach the
                    // handler. A reply without status throws and takes the catch below.
                    if (reply.getString("status").equalsIgnoreCase("success")) {
                        handler.onSuccess(reply, response);
                    } else {
                        Toast.makeText(getApplicationContext(), reply.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // ServerError is checked first (the server answered with an error status).
                // NoConnectionError is recognised by its class name in the error's text.
                // Everything else, timeouts included, shows the timeout toast.
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return SessionPrefs.getInstance().getHeaders(false);
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, so values must not be null.
                return params;
            }
        };
        // A new request queue is created for every request.
        Volley.newRequestQueue(this).add(request);
    }
}
