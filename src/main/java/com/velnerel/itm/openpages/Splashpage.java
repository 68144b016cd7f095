/*
 * Splash screen that decides where the app starts. onCreate waits three seconds, then sends a
 * first run to LandingPage or calls loadUserData for any later run. loadUserData restores the
 * cached token and site settings and posts them to ApiUrls.autoLoginUrl. The reply drives
 * navigation: success fills SessionPrefs through readSession, saves them and opens the dashboard,
 * "fail" offers a fresh login in MainActivity, and a network error returns to LandingPage.
 * readSession is static so the same parsing can serve other login replies.
 */
package com.velnerel.itm.openpages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splashpage extends AppCompatActivity {

    /**
     * Created in loadUserData for the one auto-login request; stays null until then.
     */
    RequestQueue requestQueue;
    Handler handler;
    /**
     * Access token from the "autoperf" cache; stays null when no "Token" entry exists, and is read
     * later by getHeaders and getParams when Volley builds the request.
     */
    String token;

    /**
     * Copies cached values into SessionPrefs before building the request, so the URL and token are
     * already in place when the request is queued.
     */
    private void loadUserData(){
        SharedPreferences cache = getSharedPreferences("autoperf", MODE_PRIVATE);

        if(cache.contains("Token")){
            token = cache.getString("Token", "");
        }
        if(cache.contains("MAINname")){
            SessionPrefs.getInstance().siteName = cache.getString("MAINname", "");
        }
        if(cache.contains("MAINlogo")){
            SessionPrefs.getInstance().siteLogo = cache.getString("MAINlogo", "");
        }
        // ApiUrls.initUrls runs only when a "MainUrl" value was cached; otherwise the request uses
        // ApiUrls as it stands.
        if(cache.contains("MainUrl")){
            SessionPrefs.getInstance().cachedValue = cache.getString("MainUrl","");
            ApiUrls.initUrls();
        }
        Log.e("SITM" , "data=="+SessionPrefs.getInstance().cachedValue + " ==" + ApiUrls.autoLoginUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.autoLoginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObject = new JSONObject(response);
                    // The status match ignores case, so "Success" and "SUCCESS" both count; a
                    // status that is neither "success" nor "fail" leaves the user on the splash
                    // screen.
                    if (mainObject.getString("status").equalsIgnoreCase("success")) {
                        readSession(Splashpage.this, mainObject, response);
                        SessionPrefs.getInstance().saveLoginPrefs(Splashpage.this);
                        // The network is checked only after a reply has arrived, just before
                        // opening the dashboard; when it reports no connection, a toast is shown
                        // and no screen is opened.
                        if (NetworkUtils.isNetworkAvailable(Splashpage.this)) {
                            Intent i = new Intent(getApplicationContext(), dashoard.class);
                            // CLEAR_TOP removes any copy of the dashboard already above it in the
                            // back stack, so it starts fresh.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(i);
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                    // Checked separately from "success"; a missing "msg" key throws here and ends
                    // in the catch block's toast instead of the dialog.
                    if (mainObject.getString("status").equalsIgnoreCase("fail")) {
                        Log.e("SITM", response);
                        AlertDialog.Builder builder = new AlertDialog.Builder(Splashpage.this);
                        builder.setIcon(R.drawable.ic_report_problem_red);
                        builder.setTitle(mainObject.getString("msg"));
                        builder.setMessage("Please login again");
                        // Not cancelable, so OK is the only way past the dialog, and it always
                        // leads to MainActivity.
                        builder.setCancelable(false);
                        builder
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(Splashpage.this, MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                        builder.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server errors are recognised by type; a missing connection is recognised only by
                // the error's toString text.
                if(error instanceof ServerError){
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                }
                else if(error.toString().contains("com.android.volley.NoConnectionError")){
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // Every error kind, after its toast, ends on LandingPage and closes the splash
                // screen.
                Intent i = new Intent(Splashpage.this, LandingPage.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("access_token", token);
                return params;
            }
        };

        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }


    /**
     * Fills SessionPrefs from a login reply's "data" object. MainActivity's login gets the same
     * reply. Every key read below is required; a missing one throws before the caller saves.
     */
    static void readSession(Context context, JSONObject mainObject, String response) throws JSONException {
        SessionPrefs.getInstance().userId = mainObject.getJSONObject("data").getString("id");
        SessionPrefs.getInstance().firstName = mainObject.getJSONObject("data").getString("first_name");
        SessionPrefs.getInstance().lastName = mainObject.getJSONObject("data").getString("last_name");
        SessionPrefs.getInstance().companyName = mainObject.getJSONObject("data").getString("company_name");
        SessionPrefs.getInstance().parentCompanyId = mainObject.getJSONObject("data").getString("company_id");
        SessionPrefs.getInstance().companyId = mainObject.getJSONObject("data").getString("location_id");
        SessionPrefs.getInstance().locationName = mainObject.getJSONObject("data").getString("location_name");
        SessionPrefs.getInstance().username = mainObject.getJSONObject("data").getString("username");
        SessionPrefs.getInstance().email = mainObject.getJSONObject("data").getString("email");
        SessionPrefs.getInstance().website = mainObject.getJSONObject("data").getString("website");
        SessionPrefs.getInstance().token = mainObject.getJSONObject("data").getString("access_token");
        SessionPrefs.getInstance().profileImg = mainObject.getJSONObject("data").getString("profile_img");
        SessionPrefs.getInstance().users = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("users");
        SessionPrefs.getInstance().superUser = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("superuser");
        SessionPrefs.getInstance().admin = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("admin");
        SessionPrefs.getInstance().report = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("reports");
        SessionPrefs.getInstance().licenseKey = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("license_keys");
        SessionPrefs.getInstance().statusBoardUser = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("status_board");
        SessionPrefs.getInstance().serviceTickets = mainObject.getJSONObject("data").getJSONObject("user_permissions").getString("service_tickets");
        // The test is a plain substring search on the raw reply, so "create_for_others" anywhere
        // in it picks the nested branch. In that branch the prefs are also saved here, and the
        // success path in loadUserData saves them a second time.
        if (response.contains("create_for_others")) {
            SessionPrefs.getInstance().createTicketOthers = mainObject.getJSONObject("data").getJSONObject("ticket_permission").getString("create_for_others");
            SessionPrefs.getInstance().saveLoginPrefs(context);
        }
        else{
            // Without that key, ticket_permission is read straight from "data" as a string.
            SessionPrefs.getInstance().createTicketOthers = mainObject.getJSONObject("data").getString("ticket_permission");
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashpage);
        // Setting the status bar color needs API 21 or newer; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Status bar color on Notification bar
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.BLACK));
        }


        handler = new Handler();
        SharedPreferences prefs = getSharedPreferences("DIALOG", MODE_PRIVATE);
        // Defaults to true, so a device that has never stored "firstStart" counts as a first run.
        final boolean firstStart =prefs.getBoolean("firstStart", true);


        // The delay keeps the splash layout visible for 3000 ms before a branch runs; the Runnable
        // holds a reference to this activity until then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (firstStart)
                {
                    Intent i = new Intent(Splashpage.this, LandingPage.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    finish();
                } else {
                    loadUserData();

                }
            }
        }, 3000);//time in milisecond


    }
}
