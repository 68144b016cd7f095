/*
 * Runs the final step of the password reset: the user types a new password twice, and once the two
 * match it is posted with a user id and a code held in singletons. OtpRequest does the network
 * call and reports back to this activity through onOtpSent or onOtpFailed. The progress dialog is
 * created in submitPasswordChange and shared with both callbacks, which dismiss it, so those
 * callbacks rely on a submit having created it first. onCreate wires the submit button and shows
 * the saved OTP message in a snackbar.
 */
package com.velnerel.itm.ForgetPasswordpage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import dev.styled.toast.StyledToast;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.ForgotPasswordPrefs;
import com.velnerel.itm.network.request.auth.otp.OtpCallback;
import com.velnerel.itm.network.request.auth.otp.OtpRequest;
import com.velnerel.itm.openpages.MainActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of the forgot-password flow. It sends the new password with the stored user id and OTP
 * code, and on success returns to MainActivity. Results arrive through the
 * OtpCallback callbacks.
 */
public class OTpChangePassword extends AppCompatActivity implements OtpCallback {
    Button submitButton;
    EditText newPasswordField, confirmPasswordField;
    TextView currentYearText;
    DrawerLayout drawerLayout;
    /**
     * Stays null until a submit passes the match check; a new dialog is made on each such submit.
     */
    ProgressDialog progressDialog;


    /*
     * Method to hide mobile keyboard
     */
    private void hideKeyboard(){
        // getCurrentFocus returns null when no view has focus; then there is no keyboard window to
        // hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*
     * Method to submit password change request to server
     */
    private void submitPasswordChange() {
        // Both values are trimmed, so leading and trailing spaces are ignored and a field of only
        // spaces counts as empty.
        String newPassword = newPasswordField.getText().toString().trim();
        String confirmPassword = confirmPasswordField.getText().toString().trim();

        if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError("Please enter your new password");

            newPasswordField.requestFocus();
            return;
        }

        // compareTo returns 0 only for identical strings, so the match is case-sensitive after
        // trimming; for example "Abc" and " Abc " match, but "Abc" and "abc" do not. An empty
        // confirm field never matches, since the new password is already known to be non-empty
        // here.
        if (newPassword.compareTo(confirmPassword)==0){
            StyledToast.success(OTpChangePassword.this, "Both are equals", Toast.LENGTH_LONG).show();

            Map<String, String> parameterMap = new HashMap<>();
                parameterMap.put("new_password", newPassword);
                // The user id and the code are read at submit time from singletons, not from
                // anything on this screen.
                parameterMap.put("user_id", ForgotPasswordPrefs.getInstance().userId);
                parameterMap.put("code", OTP.getInstance().otp);

            //Create progressdialog here
            progressDialog = new ProgressDialog(OTpChangePassword.this);
            // The dialog cannot be cancelled, so the user cannot resubmit while the request is
            // running. It is dismissed in onOtpFailed or once the response is handled.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Updating your password");
            progressDialog.show();

            // "enterpassword" is passed back as requestType and selects the matching case in
            // onOtpSent.
            new OtpRequest(this, OTpChangePassword.this, "enterpassword", ApiUrls.updatePasswordByCodeUrl, parameterMap);
        }
        else

            StyledToast.error(OTpChangePassword.this, "Both are not equals please check it", Toast.LENGTH_LONG).show();
    }

    /*
     * Method to show the message snackbar at the top of the screen
     */
    private void showMessageSnackbar(){
        // LENGTH_INDEFINITE is overridden by the setDuration call that follows, so the snackbar
        // stays for 4000 ms.
        Snackbar snackbar = Snackbar.make(drawerLayout, "Message: " + ForgotPasswordPrefs.getInstance().otpMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setDuration(4000);
        View snackbarView = snackbar.getView();
        // The cast expects the snackbar view to carry FrameLayout layout params; setting gravity
        // TOP moves it from the bottom to the top of the screen.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params);
        snackbar.show();
    }

    @Override
    public void onOtpFailed(int errorCode, String response) {
        // The raw response text is always shown first. String.valueOf turns a null response into
        // "null" so the contains check cannot throw, and the extra connection hint appears only
        // when the text names Volley's NoConnectionError.
        Toast.makeText(OTpChangePassword.this, response, Toast.LENGTH_LONG).show();
        if (String.valueOf(response).contains("com.android.volley.NoConnectionError")){
            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
        }
        progressDialog.dismiss();
    }

    @Override
    public void onOtpSent(String response, String requestType) {
        // Only "enterpassword" is handled; any other request type falls through and leaves the
        // progress dialog showing.
        switch (requestType){
            case "enterpassword":
                try {
                    JSONObject eventObject = new JSONObject(response);
                    // A missing status or msg key throws JSONException, which the catch below
                    // turns into the unexpected-response toast.
                    if (eventObject.getString("status").equalsIgnoreCase("success")){
                        ForgotPasswordPrefs.getInstance().passwordMessage = eventObject.getString("msg");
                        // The server message is kept on the singleton and also persisted through
                        // saveUserMessage before this screen is left.
                        ForgotPasswordPrefs.getInstance().saveUserMessage(OTpChangePassword.this);
                        OTpChangePassword.this.startActivity(new Intent(this, MainActivity.class));
                        // finish removes this screen, so back from MainActivity does not return to
                        // the reset form.
                        finish();
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Could not update your password. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Unexpected response from server. Please try again.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_change_password);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            );
            // The translucent flag must be cleared and system bar backgrounds drawn, or the status
            // bar colour set below has no effect.
            window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );

            // finally change the color
            window.setStatusBarColor (getResources ().getColor (R.color.BLACK));
        }

        //widgets
        submitButton = findViewById(R.id.submitPassBtn);
        newPasswordField = findViewById(R.id.textNewPassword);
        confirmPasswordField = findViewById(R.id.textConfirmPassword);
        drawerLayout = findViewById(R.id.drawotpchange);
        currentYearText = findViewById(R.id.current_year);

        // The footer year comes from the device clock at creation time.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        currentYearText.setText(Integer.toString(currentYear));


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the keyboard is hidden, and the keyboard is hidden
                // whether or not validation passed.
                submitPasswordChange();
                //hide mobile keyboard
                hideKeyboard();
            }
        });
        // The snackbar is shown on every creation of the activity, including after a configuration
        // change recreates it.
        showMessageSnackbar();


    }
}
