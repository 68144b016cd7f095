/*
 * Lets a user enter the emailed one-time code during password recovery, check it with the server
 * and move on to choosing a new password. The verify button validates the PIN, keeps the code,
 * shows a blocking progress dialog and sends the code through OtpRequest with the user_id from
 * ForgotPasswordPrefs. onOtpSent then opens OTpChangePassword on "success" or shows an alert for a
 * failure status, and onOtpFailed reports request errors. The resend link posts the stored email
 * again, saves the returned user_id and message, and relaunches this screen. The progress dialog
 * is created only in submitOtp, and both callbacks dismiss it.
 */
package com.velnerel.itm.ForgetPasswordpage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import com.chaos.view.PinView;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ForgotPasswordPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.network.request.auth.otp.OtpCallback;
import com.velnerel.itm.network.request.auth.otp.OtpRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OTP extends AppCompatActivity implements OtpCallback {


    ProgressDialog progressDialog;
    Button verifyButton;
    RequestQueue requestQueue;
    TextView resendText, yearText;
    private PinView pinView;

    //Shared instance holding the entered OTP
    static OTP instance = new OTP();
    /**
     * Holds the code set by submitOtp. It lives on the object from getInstance, built with new
     * OTP() at class load and separate from the activity on screen, so it is read back as
     * OTP.getInstance().otp.
     */
    public String otp = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // The status bar is painted black only from Lollipop on, where setStatusBarColor exists.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for that color to apply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.BLACK));
        }

        //Adding id to buttons
        verifyButton = (Button) findViewById(R.id.button_verification);
        pinView = (PinView) findViewById(R.id.firstPinView);
        resendText = (TextView) findViewById(R.id.resend_verification);
        final DrawerLayout drawerLayout = findViewById(R.id.drawotp);
        yearText = findViewById(R.id.current_year);

        //Adding Current year in textview
        int year = Calendar.getInstance().get(Calendar.YEAR);
        yearText.setText(Integer.toString(year));


        // Press Button
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden after every submit attempt, including one where
                // validation fails and the PIN view takes focus.
                submitOtp();
                hideKeyboard();
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A resend is sent only while NetworkUtils reports a connection; otherwise a toast
                // explains the problem and no request is made.
                if (NetworkUtils.isConnected(OTP.this)){
                    resendOtp();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });


        //Dialog
        MessageDialog.Builder md = new MessageDialog.Builder(this);
        // The builder prepares a mail-sent notice: Ok opens the email app, Cancel does nothing,
        // and it is marked not cancelable.
        md.setTitle("Congratulations");
        md.setMessage("Your OTP has send to mail , Please check it");
        md.setPositiveButtonColor("#CC0000");
        md.setPositiveButtonText("Ok");
        md.setNegativeButtonText("Cancel");
        md.setIconResource(R.drawable.gif_mail);
        md.setCancelable(false);

        md.setOnPositiveClicked(new DialogCallback() {
            @Override
            public void onClick() {
                openMailApp();
            }
        });
        md.setOnNegativeClicked(new DialogCallback() {
            @Override
            public void onClick() {

            }
        });
        md.build();



    }

    private void openMailApp() {
        // A main selector intent with CATEGORY_APP_EMAIL starts the default email app at its start
        // screen rather than a compose view. FLAG_ACTIVITY_NEW_TASK runs it in its own task.
        Intent i = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            // The soft keyboard is closed through the focused view's window token; flag 0 asks for
            // no special hide behavior.
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void resendOtp() {
        // Posts the saved email as a form field to the forgot-password URL. Only a "success"
        // status, in any case, stores the returned user_id and msg through ForgotPasswordPrefs and
        // restarts this screen from its own launch intent without a transition. Other statuses
        // change nothing, and a body that is not JSON or lacks a key shows the timeout toast.
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, ApiUrls.forgotPasswordUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Response handle and open
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        //Storing data in forgot prefarence
                        ForgotPasswordPrefs.getInstance().userId = jsonObject.getString("user_id");
                        ForgotPasswordPrefs.getInstance().message = jsonObject.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveUserMessage(OTP.this);
                        Intent intent = getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);


                    }
                }
                catch (Exception e) {
                    // handle exception
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A ServerError means the server answered with an error status. Every other
                // failure, such as a timeout or no connection, gets the connection message.
                if(error instanceof ServerError){
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", ForgotPasswordPrefs.getInstance().otpMail);
                return params;
            }
        };
        // A new request queue is created on each resend and stored in requestQueue, replacing the
        // earlier one.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(mStringRequest);
    }

    private void submitOtp() {
        // Leading and trailing spaces are dropped before validation, and an empty code stops here.
        // pinView.length() counts the untrimmed text, so three characters are rejected and four or
        // more pass.
        final String otp = pinView.getText().toString().trim();

        if (TextUtils.isEmpty(otp)) {
            pinView.setError("Please Enter OTP! Which has send in your mail");
            pinView.requestFocus();
            return;
        }

        if (pinView.length() < 4) {
            pinView.setError("Please Enter full OTP!");
            pinView.requestFocus();
            return;
        }

         //Keep the entered OTP on the shared instance
         OTP.getInstance().setOtp(otp);

            // The body carries the code and the user_id saved by the forgot-password step, so
            // ForgotPasswordPrefs must hold that id before this screen submits.
            Map<String, String> params = new HashMap<>();
            params.put("code", otp);
            params.put("user_id", ForgotPasswordPrefs.getInstance().userId);
            // The user cannot dismiss the progress dialog; it closes only when a callback path
            // below dismisses it.
            progressDialog =new ProgressDialog(OTP.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait, Validating OTP");
            progressDialog.show();
            // This activity is passed as the OtpCallback together with the "enterotp" tag, which
            // onOtpSent maps to its handling branch.
            new OtpRequest(OTP.this, this, "enterotp", ApiUrls.validateCodeUrl, params);

        }


    public void setOtp(String otp) {
        this.otp = otp;
    }

    public static OTP getInstance(){
        return instance;
    }

    @Override
    public void onOtpFailed(int errorCode, String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        // String.valueOf turns a null message into "null", so the check cannot throw. A message
        // naming Volley's NoConnectionError adds a second toast about the internet connection.
        if(String.valueOf(errorMessage).contains("com.android.volley.NoConnectionError")){
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }
        // progressDialog must already exist, which holds when the request came from submitOtp.
        progressDialog.dismiss();
    }


    @Override
    public void onOtpSent(String response, String requestId) {
        String Request_id = "";

        // The request tag becomes a branch key: "enterotp" maps to "0". Any other tag leaves the
        // key empty, so nothing below runs and the progress dialog stays open. requestId must not
        // be null, because a switch on a null String throws NullPointerException.
        switch (requestId) {
            case "enterotp":
             Request_id = "0";
                break;
          }

        switch (Request_id) {
            case "0":
                //Response
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Each status is checked in turn, ignoring case. "success" stores the message,
                    // opens OTpChangePassword, finishes this screen and dismisses the dialog. The
                    // later checks read the status again, but none of them match.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")){
                        ForgotPasswordPrefs.getInstance().otpMessage = jsonObject.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveOtpMessage(OTP.this);

                        //Open Next activity
                        Intent intent = new Intent(OTP.this, OTpChangePassword.class);
                        startActivity(intent);

                        finish();

                        progressDialog.dismiss();
                    }


                    // "failure", "danger" and "fail" each store the server's msg and show a
                    // non-cancelable alert whose title and icon name the status; its Ok button
                    // only closes it. A status outside these four leaves the progress dialog
                    // showing.
                    if (jsonObject.getString("status").equalsIgnoreCase("failure")){
                        ForgotPasswordPrefs.getInstance().otpMessage = jsonObject.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveOtpMessage(OTP.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(OTP.this);
                        builder.setIcon(R.drawable.ic_close_red);
                        builder.setTitle("Failure");
                        builder.setMessage(ForgotPasswordPrefs.getInstance().otpMessage);
                        //Making Pop Should not interrupt with out press button
                        builder.setCancelable(false);
                        //this is set the positive or
                        // yes button with listener
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        progressDialog.dismiss();
                    }

                    if (jsonObject.getString("status").equalsIgnoreCase("danger")){
                        ForgotPasswordPrefs.getInstance().otpMessage = jsonObject.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveOtpMessage(OTP.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(OTP.this);
                        builder.setIcon(R.drawable.ic_report_problem_red);
                        builder.setTitle("Danger");
                        builder.setMessage(ForgotPasswordPrefs.getInstance().otpMessage);
                        //Making Pop Should not interrupt with out press button
                        builder.setCancelable(false);
                        //this is set the positive or
                        // yes button with listener
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        progressDialog.dismiss();
                    }


                    if (jsonObject.getString("status").equalsIgnoreCase("fail")){
                        ForgotPasswordPrefs.getInstance().otpMessage = jsonObject.getString("msg");
                        ForgotPasswordPrefs.getInstance().saveOtpMessage(OTP.this);

                        AlertDialog.Builder builder = new AlertDialog.Builder(OTP.this);
                        builder.setIcon(R.drawable.ic_close_red);
                        builder.setTitle("Fail");
                        builder.setMessage(ForgotPasswordPrefs.getInstance().otpMessage);
                        //Making Pop Should not interrupt with out press button
                        builder.setCancelable(false);
                        //this is set the positive or
                        // yes button with listener
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                        progressDialog.dismiss();
                    }


                } catch (Exception e) {
                    // handle exception
                    e.printStackTrace();
                    // Any parse problem lands here, including a non-JSON body or a missing
                    // "status" or "msg" key. It is reported as a timeout, and then the dialog is
                    // closed.
                    Toast.makeText(getApplicationContext(),"Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                break;
            //Response END
              }
       }



}
