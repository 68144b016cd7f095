/*
 * Runs one device audit screen. It loads the rating choices from the server, lets the user attach
 * photos taken on a separate camera screen, and submits the chosen rating text and the typed notes
 * against the audit id held in AuditPrefs. Photos reach this screen through shared state, not
 * through intents: the camera screen leaves a path in AuditPrefs.filePath, and onRestart uploads
 * it whenever the value is not the string "null". Each successful upload adds a row to imageItems
 * and rebuilds the grid adapter; swiping a row deletes that image on the server, and backing out
 * discards the whole audit and wipes the local storage folder. An auth failure on any request
 * clears the "prefsave" preferences and sends the user to MainActivity.
 */
package com.velnerel.itm.DeviceCategories.AuditandResale;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.AuditPrefs;
import com.velnerel.itm.data.OverlayText;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.camera.View.CameraActivity;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.network.request.MultipartRequest;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.PromptOptions;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. onCreate checks the session token, finds the views and starts the
 * ratings fetch. onStart then wires every listener each time the screen becomes visible, including
 * on each return from the camera. onRestart runs only on those returns and starts an upload when a
 * new photo path is waiting.
 */
public class DeviceAuditPage extends AppCompatActivity {

    Button addImageButton;
    ImageView backButton, submitButton, helpIcon;
    TextView deviceTagView, ratingDescView, noImageView;
    /**
     * Grid of uploaded images. After every add, delete or cancelled swipe, it gets a new
     * AuditImageAdapter built from imageItems rather than a change notification on the old
     * adapter.
     */
    public static RecyclerView imageRecycler;
    Spinner ratingSpinner;
    EditText notesBox;

    /**
     * loadingDialog is created in onCreate and stays up until fetchRatings gets an answer or an
     * error. submitDialog and imageUploadDialog are created fresh for each request, and each
     * branch of that request's response and error handling dismisses them.
     */
    ProgressDialog loadingDialog, submitDialog, imageUploadDialog;

    /**
     * Both lists are filled in the same loop in fetchRatings, so index i of ratings and index i of
     * ratingLabels describe the same rating. The spinner listener relies on this when it looks up
     * ratings by the spinner position.
     */
    ArrayList<OverlayText> ratings;
    ArrayList<String> ratingLabels;

    /**
     * uploadImage copies AuditPrefs.filePath into imageTag, imagePath and deviceName alike.
     * imageId holds the id returned by the last upload, or the id of the row picked for deletion;
     * deleteImage reads it from here.
     */
    String imageTag, imagePath, imageId, deviceName;

    /**
     * Replaced rather than reused each time imageItems changes, so it always reflects the list at
     * the time of the last rebuild.
     */
    public AuditImageAdapter imageAdapter;
    public ArrayList<AuditImageItem> imageItems;
    /**
     * Adapter position of the last swiped row. It is captured in onSwiped before the confirm
     * dialog, and deleteImage removes exactly that index from imageItems once the server reports
     * success.
     */
    int selectedPosition;
    /**
     * Created once; onStart runs again after each camera visit and must not add a second swipe
     * handler to the grid.
     */
    ItemTouchHelper swipeHelper;

    /**
     * Network and API queues
     */
    private RequestQueue ratingsQueue;
    private RequestQueue submitQueue;
    private RequestQueue uploadQueue;
    /**
     * discardAudit keeps its queue here. Every request method calls Volley.newRequestQueue on each
     * call and overwrites its field, so each request runs on its own fresh queue.
     */
    private RequestQueue logoutQueue;
    private RequestQueue deleteQueue;

    /**
     * Depth-first delete. A directory's children are removed before the directory itself, because
     * File.delete only removes a directory once it is empty. A plain file skips the loop and is
     * deleted at once.
     */
    private void deleteRecursive (File fileOrDirectory) {

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }

    //To discard Audit From device Audit page
    private void discardAudit () {

        // Endpoint plus audit id appended directly to the path. The POST carries no form fields,
        // only the headers below.
        String url = ApiUrls.deviceAuditsDeleteUrl + AuditPrefs.getInstance().auditId;

        StringRequest request = new StringRequest (Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The body is not parsed, so any successful HTTP response counts as a
                            // discard. The in-memory image list is emptied first, then the photo
                            // files under the app's external "storage" folder are removed, and
                            // only then does the screen move on.
                            imageItems.clear();

                            File folder = getExternalFilesDir (null);

                            File storage = new File(folder, "storage");

                            // The exists check means deleteRecursive only runs when an earlier
                            // photo actually created the folder.
                            if(storage.exists()){
                                deleteRecursive (storage);
                            }

                            Log.e("SITM", response);
                            // Returns to the device detail screen once the audit is gone on both
                            // sides.
                            Intent deviceInfoIntent = new Intent(DeviceAuditPage.this, DetailActivity.class);
                            deviceInfoIntent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            deviceInfoIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity (deviceInfoIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is chosen by Volley error type: NetworkError (which also covers
                // NoConnectionError) gets the connectivity message, ServerError gets the server
                // message, and every other type falls through to the timeout text.
                if (error instanceof NetworkError)
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                else if (error instanceof ServerError)
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                else {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                // Auth failure is detected by the class name in the error's string form. The check
                // is separate from the toast choice above, so the dialog appears in addition to
                // whichever toast was shown.
                if(error.toString().contains("com.android.volley.AuthFailureError")){

                    // Not cancellable, so the OK button is the only way out, and it always logs
                    // the user out.
                    new AlertDialog.Builder(DeviceAuditPage.this)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Clears every key in the "prefsave" file. commit writes
                                    // synchronously, so the stored session is gone before
                                    // MainActivity starts.
                                    SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit_pref = prefs.edit();
                                    edit_pref.clear();
                                    edit_pref.commit();

                                    Intent intent = new Intent(DeviceAuditPage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put ("token", SessionPrefs.getInstance().token);
                headers.put ("apptoken", "YOUR_APP_TOKEN");
                headers.put ("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        logoutQueue = Volley.newRequestQueue (this);
        logoutQueue.add (request);
    }

    /**
     * getCurrentFocus returns null when no view holds focus. In that case there is no window token
     * to use, and the method does nothing.
     */
    private void hideKeyboard () {

        View view = this.getCurrentFocus ();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow (view.getWindowToken (), 0);
        }
    }

    //Fetching audit ratings
    private void fetchRatings () {

        // GET with a null body. The listener below expects an object with a "ratings" array.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest (
                Request.Method.GET,
                ApiUrls.deviceAuditsCommonDataUrl,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("SITM", "res = " + response);

                            // Expected shape: {"ratings":[{"id":..,"text":..}, ...]}. A missing
                            // key or non-object entry throws a JSONException, which the catch
                            // below reports as a timeout after closing the loading dialog.
                            JSONArray ratingsArr = response.getJSONArray("ratings");
                            OverlayText rating;

                            for (int i = 0; i < ratingsArr.length(); ++i) {

                                JSONObject arrObj = ratingsArr.getJSONObject (i);
                                rating = new OverlayText ();
                                rating.setId(arrObj.getString("id"));
                                rating.setText(arrObj.getString("text"));
                                ratings.add (rating);
                                // The label list gets the same text as the OverlayText, keeping
                                // the two lists index-aligned.
                                ratingLabels.add (arrObj.getString ("text"));

                            }

                            // The adapter is set only after all ratings are added. The spinner
                            // then selects position 0, and the listener wired in onStart fills
                            // ratingDescView with the first rating's text, so a submit without
                            // touching the spinner still sends a rating.
                            ratingSpinner.setAdapter (new ArrayAdapter (DeviceAuditPage.this,
                                    android.R.layout.simple_spinner_dropdown_item, ratingLabels));

                            loadingDialog.dismiss();

                            //this will check Showcase is already displayed once or not
                            //if false then it won't show else it will show first time
                            SharedPreferences startPref = getSharedPreferences("DIALOG_BOX", Context.MODE_PRIVATE);
                            // Defaults to true when the key was never written, so the tutorial
                            // runs the first time. showTutorial writes false, so later visits skip
                            // it unless the help icon is used.
                            Boolean showCaseShown = startPref.getBoolean("auditShowCase", true);

                            if (showCaseShown) { //true
                                showTutorial ();
                            }
                        } catch (Exception e) {
                            // Any parse failure reaches here. The dialog is closed so the screen
                            // does not stay blocked.
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed before any other handling, so each error type leaves the screen
                // usable.
                loadingDialog.dismiss();
                if (error instanceof NetworkError)
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                else if (error instanceof ServerError)
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                if(error.toString().contains("com.android.volley.AuthFailureError")){

                    new AlertDialog.Builder(DeviceAuditPage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setCancelable(false)
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit_pref = prefs.edit();
                                    edit_pref.clear();
                                    edit_pref.commit();

                                    Intent intent = new Intent(DeviceAuditPage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String> ();
                // A non-empty token is sent in the "token" header. An empty token sends a
                // multipart Content-Type header instead and no token. apptoken is added either
                // way; for example, token "" gives only Content-Type and apptoken.
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put ("token", SessionPrefs.getInstance().token);
                }else{
                    headers.put ("Content-Type", "multipart/form-data");
                }
                headers.put ("apptoken", "YOUR_APP_TOKEN");
                return headers;
            }
        };

        ratingsQueue = Volley.newRequestQueue (this);
        ratingsQueue.add (jsonObjectRequest);
    }

    //ShowCase Method
    private void showTutorial () {

        // Three prompts queued in order: add image, submit, then back. Each one is bound to a view
        // id from the layout.
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder addImageTarget = new MaterialTapTargetPrompt.Builder (this)
                .setTarget(findViewById (R.id.buttonAdd))
                .setSecondaryText("Click this to add the image")
                .setPromptBackground(new RectanglePromptBackground())
                .setPromptFocal(new RectanglePromptFocal())
                .setFocalColour (Color.parseColor ("#ffffff"))
                .setBackgroundColour (getResources().getColor (R.color.colorPrimary));
        // The first prompt gets 3000 ms; the next two get 4000 ms each.
        sequence.addPrompt(addImageTarget.create(), 3000);
        sequence.show();

        MaterialTapTargetPrompt.Builder submitTarget = new MaterialTapTargetPrompt.Builder (this)
                .setTarget(findViewById (R.id.LogOutButton))
                .setSecondaryText("Final submit of audit")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour (getResources().getColor (R.color.colorPrimary))
                .setIcon (R.drawable.ic_done_black);
        sequence.addPrompt(submitTarget.create(), 4000);
        sequence.show();

        // Built as PromptOptions and added directly. Back-button dismissal is enabled on this last
        // prompt only.
        PromptOptions backTarget = new MaterialTapTargetPrompt.Builder (this)
                .setTarget(findViewById (R.id.device_audit_backbtn))
                .setSecondaryText("Use to back device info page")
                .setAnimationInterpolator(new LinearOutSlowInInterpolator())
                .setFocalRadius(R.dimen.dp40)
                .setBackgroundColour (getResources().getColor (R.color.colorPrimary))
                .setIcon (R.drawable.ic_arrow_back)
                .setBackButtonDismissEnabled(true);
        sequence.addPrompt(backTarget, 4000);

        // The flag is written as soon as the prompts are queued, not when the tour ends, so
        // leaving partway through still counts as shown.
        SharedPreferences startPref = getSharedPreferences("DIALOG_BOX", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = startPref.edit();
        editor.putBoolean("auditShowCase", false);
        editor.apply();
    }

    //Submit The Audit Informations
    private void submitAudit () {

        // Both values are read once here and held in final locals, because getParams runs later,
        // when Volley builds the body.
        final String notes = notesBox.getText().toString().trim();
        // This local shadows the ratings field. It is the rating text shown from the spinner, not
        // the rating id.
        final String ratings = ratingDescView.getText().toString().trim();

        // Only notes are validated. Input of only spaces trims to "" and is blocked with an error
        // on the box; no request is sent.
        if (TextUtils.isEmpty(notes)) {
            notesBox.setError("Please Enter Some Notes");
            notesBox.requestFocus();
            return;
        } else {

            // Non-cancellable, so the user cannot fire a second submit while this one is in
            // flight.
            submitDialog = new ProgressDialog(this);
            submitDialog.setCancelable(false);
            submitDialog.setMessage("Audit It Uploading, Please wait");
            submitDialog.show();

        }

        String url = ApiUrls.deviceAuditsSubmitUrl + AuditPrefs.getInstance().auditId;

        StringRequest request = new StringRequest (Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The response is expected to be JSON with "status" and "msg". A
                            // non-JSON body goes to the catch below.
                            JSONObject status = new JSONObject(response);

                            // Three independent, case-insensitive checks, so "SUCCESS" and
                            // "success" both match.
                            if (status.getString("status").equalsIgnoreCase("success")) {


                                final String msg = status.getString("msg");
                                submitDialog.dismiss();
                                new AlertDialog.Builder(DeviceAuditPage.this)
                                        .setIcon(R.drawable.ic_done_green)
                                        .setTitle("Success")
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The saved search is cleared only after the user
                                                // confirms the success, before returning to the
                                                // detail screen.
                                                SearchDetailPrefs.getInstance().clearSearch(DeviceAuditPage.this);
                                                Intent deviceInfoIntent = new Intent(DeviceAuditPage.this,
                                                        DetailActivity.class);
                                                deviceInfoIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                deviceInfoIntent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity (deviceInfoIntent);
                                            }
                                        }).show();
                            }

                            // The OK button of the failure and danger dialogs only closes the
                            // dialog. The user stays here with notes and images intact and can
                            // submit again.
                            if (status.getString("status").equalsIgnoreCase("failure")) {

                                final String msg = status.getString("msg");
                                submitDialog.dismiss();
                                new AlertDialog.Builder(DeviceAuditPage.this)
                                        .setIcon(R.drawable.ic_close_red)
                                        .setTitle("Failure")
                                        .setCancelable(false)
                                        .setMessage(msg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                            }

                            if (status.getString("status").equalsIgnoreCase("danger")) {

                                final String msg = status.getString("msg");
                                submitDialog.dismiss();
                                new AlertDialog.Builder(DeviceAuditPage.this)
                                        .setIcon(R.drawable.ic_report_problem_red)
                                        .setTitle("Danger")
                                        .setMessage(msg)
                                        .setCancelable(false)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();

                            }
                        } catch (Exception e) {
                            // Parse errors are reported as a timeout, and the blocking dialog is
                            // released.
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            submitDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                submitDialog.dismiss();
                if (error instanceof NetworkError)
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                else if (error instanceof ServerError)
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                if(error.toString().contains("com.android.volley.AuthFailureError")){

                    new AlertDialog.Builder(DeviceAuditPage.this)
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit_pref = prefs.edit();
                                    edit_pref.clear();
                                    edit_pref.commit();

                                    Intent intent = new Intent(DeviceAuditPage.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Same token rule as fetchRatings: a token header when a token exists, otherwise
                // the multipart Content-Type header.
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put ("token", SessionPrefs.getInstance().token);
                }else{
                    headers.put ("Content-Type", "multipart/form-data");
                }
                headers.put ("apptoken", "YOUR_APP_TOKEN");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String> ();
                params.put ("ratings", ratings);
                params.put ("notes", notes);
                return params;
            }
        };

        submitQueue = Volley.newRequestQueue (this);
        submitQueue.add (request);
    }

    //Delete Image From device Audit page
    public void deleteImage () {

        // imageId must already be set; the swipe dialog assigns it just before calling this
        // method.
        Log.e ("SITM", "image_id" + imageId);

        // Image id then audit id as path segments; for example, imageId "42" and auditId "7" end
        // the URL with 42/7.
        String url = ApiUrls.removeImageUrl + imageId + "/" + AuditPrefs.getInstance().auditId;

        Request<String> request = new StringRequest (Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject status = new JSONObject(response);

                            // Only a "success" status changes local state. The other statuses read
                            // "msg" and leave imageItems unchanged.
                            if (status.getString("status").equalsIgnoreCase("success")) {
                                status.getString("msg");
                                // remove(int) drops by index, using the position captured when the
                                // row was swiped. The adapter is then rebuilt so the grid redraws
                                // without that row.
                                imageItems.remove(selectedPosition);
                                imageAdapter = new AuditImageAdapter(DeviceAuditPage.this, imageItems);
                                imageRecycler.setAdapter(imageAdapter);
                            }
                            if (status.getString("status").equalsIgnoreCase("failure")) {
                                status.getString("msg");

                            }
                            if (status.getString("status").equalsIgnoreCase("danger")) {
                                status.getString("msg");

                            }
                            if (status.getString("status").equalsIgnoreCase("fail")) {
                                status.getString("msg");

                            }
                            // Logged for every parsed response, whatever its status.
                            Log.e("SITM", "delete_image" + response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mapped differently from the other requests: ServerError first, then a
                // NoConnectionError found by name in the error text, and anything else as a
                // timeout.
                if (error instanceof ServerError)
                    Toast.makeText(getApplicationContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                else if (error.toString().contains("com.android.volley.NoConnectionError"))
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                // Same logout path as elsewhere, but this dialog is cancellable, and it starts
                // MainActivity without the no-animation flag.
                if(error.toString().contains("com.android.volley.AuthFailureError")){

                    new AlertDialog.Builder(DeviceAuditPage.this)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor edit_pref = prefs.edit();
                                    edit_pref.clear();
                                    edit_pref.commit();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put ("token", SessionPrefs.getInstance().token);
                headers.put ("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };

        // DefaultRetryPolicy(2000, 0, 1f) means a 2000 ms timeout and zero retries, so exactly one
        // attempt is made.
        deleteQueue = Volley.newRequestQueue (this);
        request.setRetryPolicy (new DefaultRetryPolicy (2000, 0, 1f));
        // Volley caches responses by default. Turning that off makes a repeated delete URL reach
        // the server instead of being answered from cache.
        request.setShouldCache (false);
        deleteQueue.add (request);
    }

    @Override
    public void onBackPressed() {

        new AlertDialog.Builder (this)
                .setCancelable(false)
                .setIcon(R.drawable.ic_close_red)
                .setTitle("Are you sure to exit")
                .setMessage("If you exit! data will remove?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Offline, the discard is not attempted. The audit and its local files
                        // stay, and the screen remains open.
                        if (NetworkUtils.isNetworkAvailable (DeviceAuditPage.this)) {

                            discardAudit ();

                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_device_audit_page);

        // The status bar colour can only be set from Lollipop on. The flags let the window draw
        // the bar background and drop translucency so the black colour shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow ();
            window.addFlags (WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor (getResources().getColor (R.color.BLACK));
        }

        // Redirects when the token is empty or is the literal text "null". For example, a token of
        // "null" sends the user to the splash screen.
        if((SessionPrefs.getInstance().token.length()<1
                | SessionPrefs.getInstance().token.equalsIgnoreCase("")
                | SessionPrefs.getInstance().token.equalsIgnoreCase("null"))){

            Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            // NEW_TASK together with CLEAR_TASK starts the splash screen in a fresh task, removing
            // this screen and the rest of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish ();

        }else {

            // Resets the shared path to the "null" marker, so that the first onRestart does not
            // upload a path left over from an earlier audit.
            AuditPrefs.getInstance().filePath = "null";

            addImageButton = (Button) findViewById (R.id.buttonAdd);
            backButton = (ImageView) findViewById (R.id.device_audit_backbtn);
            deviceTagView = (TextView) findViewById (R.id.devicetag_name);
            submitButton = (ImageView) findViewById (R.id.LogOutButton);
            ratingDescView = (TextView) findViewById (R.id.textshows);
            ratingSpinner = (Spinner) findViewById (R.id.spinner_rating);
            notesBox = (EditText) findViewById (R.id.et_MessageBox);
            noImageView = (TextView) findViewById (R.id.noimage_layout);
            helpIcon = (ImageView) findViewById (R.id.audit_help_icon);

            ImageView pre_view_icon = (ImageView) findViewById (R.id.perview);
            imageRecycler = (RecyclerView) findViewById (R.id.device_audit_image_recycler);

            // Shown before the network check and closed by fetchRatings' callbacks.
            loadingDialog = new ProgressDialog (this);
            loadingDialog.setMessage ("Please wait");
            loadingDialog.show ();

            // Offline, the fetch is skipped and only a toast is shown.
            if (NetworkUtils.isNetworkAvailable (this)) {
                fetchRatings ();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }

            // These are assigned after fetchRatings has been queued. Volley delivers responses on
            // the main thread, which cannot happen until onCreate returns, so the lists exist
            // before the listener adds to them.
            ratings = new ArrayList<> ();
            ratingLabels = new ArrayList<> ();
            imageItems = new ArrayList<> ();
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.deviceauditpage_topbar, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!AuditPrefs.getInstance().filePath.equals("null")) {
            uploadImage ();
        } else {
            Log.e("SITM", "Restart");
        }
    }

    @Override
    protected void onStart () {
        super.onStart ();

        //BACK_BUTTON_ACTION:device audits fisrt page
        backButton.setOnClickListener(new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                onBackPressed();
                hideKeyboard();
            }
        });

        /**
         * SUBMIT_BUTTON_ACTION:Submit the Audit
         */
        submitButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {

                // At least one uploaded image is required. With zero images a toast is shown, and
                // neither the network nor the notes are checked.
                if (imageItems.size() < 1)
                    Toast.makeText (DeviceAuditPage.this, "Please Take Atleast 1 Image", Toast.LENGTH_LONG).show ();
                else {
                    if (NetworkUtils.isNetworkAvailable (DeviceAuditPage.this)) {
                        submitAudit ();
                    } else
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                hideKeyboard();
            }
        });


        /**
         * Add Image
         */
        addImageButton.setOnClickListener (new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The limit is checked before opening the camera. With 14 images one more is
                // allowed, which makes 15; at 15 the toast blocks further photos.
                if (imageItems.size() >= 15) {
                    Toast.makeText(DeviceAuditPage.this, "Maximum 15 Images Only Allowed Per Audit", Toast.LENGTH_LONG).show();
                    return;
                } else {

                    // With the camera permission granted, CameraActivity opens directly. Otherwise
                    // the system asks for it under request code 201.
                    if (ContextCompat.checkSelfPermission (DeviceAuditPage.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                        onPause ();
                        Intent intent = new Intent (DeviceAuditPage.this, CameraActivity.class);
                        startActivity (intent);

                    }
                    else {
                        ActivityCompat.requestPermissions(DeviceAuditPage.this, new String[]{Manifest.permission.CAMERA}, 201);
                    }
                }

                hideKeyboard ();
            }
        });

        /**
         * Logic For Spinner
         */
        ratingSpinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                ratingSpinner.getItemAtPosition(ratingSpinner.getSelectedItemPosition()).toString();
                // arg2 is the selected position. Because the lists are index-aligned, it picks the
                // OverlayText whose text the submit later sends.
                ratingDescView.setText (ratings.get (arg2).getText ());

                hideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        //to get the devicetag
        deviceTagView.setText (SearchDetailPrefs.getInstance().assetTag);
        deviceTagView.getText().toString().trim();

        //To fit two items in width
        GridLayoutManager layoutManager = new GridLayoutManager (getApplicationContext(), 2);
        // Two columns per row.
        imageRecycler.setLayoutManager (layoutManager);

        // Only the empty case is handled here. uploadImage shows the grid again and hides the "No
        // Image" label after its first success.
        if (imageItems.size() <= 0) {
            imageRecycler.setVisibility (View.GONE);
            noImageView.setVisibility (View.VISIBLE);
            noImageView.setText ("No Image");
        }

        //Swiping The Image Recycler
        //Deleting the Image
        if (swipeHelper == null) swipeHelper = new ItemTouchHelper (new ItemTouchHelper.SimpleCallback (0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // The row view's tag, read as a String, is the id sent to the server for deletion.
                final String image_tag = (String) viewHolder.itemView.getTag();
                // Captured now, while the view holder is still bound, for deleteImage to use if
                // the user confirms.
                selectedPosition = viewHolder.getAdapterPosition();
                Log.e("SITM", "Position" + selectedPosition);
                new AlertDialog.Builder(DeviceAuditPage.this)
                        .setTitle("Are you sure to delete the attachment ?")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // imageId is set before deleteImage runs, because that method
                                // reads the field rather than taking a parameter.
                                imageId = image_tag;
                                deleteImage();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A swiped row stays drawn off-screen. Rebuilding the adapter
                                // rebinds every row, so the cancelled row reappears.
                                imageAdapter = new AuditImageAdapter(DeviceAuditPage.this, imageItems);
                                imageRecycler.setAdapter(imageAdapter);
                            }
                        }).show();
            }
        });
        // ItemTouchHelper ignores a second attach to the same RecyclerView, so calling this on
        // every onStart keeps a single swipe handler.
        swipeHelper.attachToRecyclerView(imageRecycler);

        //To get uer guide for this page
        helpIcon.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DeviceAuditPage.this)
                        .setIcon(R.drawable.ic_help_yellow)
                        .setTitle("User Guide")
                        .setMessage("If you want to show the intro tour again ?")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showTutorial ();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        });
    }


    //TO upload the Image
    public void uploadImage () {

        // All three fields hold the same path. imageTag becomes the uploaded file part's name, and
        // deviceName is stored in the new AuditImageItem.
        imageTag = AuditPrefs.getInstance().filePath;
        deviceName = AuditPrefs.getInstance().filePath;
        imagePath = AuditPrefs.getInstance().filePath;

        // Non-cancellable, so no second upload or other action can start while the file is sent.
        imageUploadDialog = new ProgressDialog(DeviceAuditPage.this);
        imageUploadDialog.setMessage("Image Uploading, Please wait");
        imageUploadDialog.setCancelable(false);
        imageUploadDialog.show();

        MultipartRequest request = new MultipartRequest (
                Request.Method.POST,
                ApiUrls.deviceAuditUploadImageUrl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {

                            // The raw body bytes are decoded with the platform default charset,
                            // which is UTF-8 on Android.
                            String resultResponse = new String (response.data);

                            JSONObject obj = new JSONObject (resultResponse);

                            // On success the server returns "data" holding the new image's "id"
                            // and its "original_file_name".
                            if (obj.getString("status").equalsIgnoreCase("success")) {

                                imageId = obj.getJSONObject ("data").getString ("id");
                                String orginalFileName = obj.getJSONObject ("data").getString ("original_file_name");
                                imageUploadDialog.dismiss();
                                Log.e("SITM", "AUDIT IMAGE UPLOAD : " + imageId);
                                imageRecycler.setVisibility (View.VISIBLE);
                                noImageView.setVisibility (View.GONE);
                                // The row keeps the server id so that a later swipe can delete it.
                                imageItems.add (new AuditImageItem (imageTag, orginalFileName, deviceName, imageId));
                                imageAdapter = new AuditImageAdapter (DeviceAuditPage.this, imageItems);
                                imageRecycler.setAdapter (imageAdapter);
                                // Resets the path only on success.
                                AuditPrefs.getInstance().filePath = "null";
                            }

                            // On "danger" or "fail", or on a request error, filePath keeps its
                            // path, so the next onRestart uploads the same file again.
                            if (obj.getString("status").equalsIgnoreCase("danger")) {

                                String msg = obj.getString("msg");
                                imageUploadDialog.dismiss();
                                AlertDialog.Builder alert = new AlertDialog.Builder(DeviceAuditPage.this);
                                alert.setTitle("danger")
                                        .setCancelable(false)
                                        .setMessage(msg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }

                            if (obj.getString("status").equalsIgnoreCase("fail")) {

                                String msg = obj.getString("msg");
                                imageUploadDialog.dismiss();
                                AlertDialog.Builder alert = new AlertDialog.Builder(DeviceAuditPage.this);
                                alert.setTitle("failure")
                                        .setCancelable(false)
                                        .setMessage(msg)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageUploadDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        imageUploadDialog.dismiss();
                        String message = null;
                        // message is filled for the first two branches but only used for their
                        // toasts.
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet! Please check your internet connection.";
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            message = "Can't get response from server. Please try again after some time!!";
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else {
                            if (error.toString().contains("com.android.volley.NoConnectionError")) {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        // Checked in addition to the toast, the same way as in the other requests.
                        if(error.toString().contains("com.android.volley.AuthFailureError")){

                            new AlertDialog.Builder(DeviceAuditPage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setCancelable(false)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            SharedPreferences prefs = getSharedPreferences("prefsave", MODE_PRIVATE);
                                            SharedPreferences.Editor edit_pref = prefs.edit();
                                            edit_pref.clear();
                                            edit_pref.commit();

                                            Intent intent = new Intent(DeviceAuditPage.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, MultipartRequest.FilePart> getFileParts() {

                Map<String, MultipartRequest.FilePart> params = new HashMap<>();
                File file = new File (imagePath);
                // The buffer is sized from file.length() cast to int. A path that does not exist
                // gives length 0 and an empty part.
                byte[] ImageByte = new byte[(int) file.length()];

                try {
                    FileInputStream fileInputStrem = new FileInputStream (file);
                    // The whole buffer is filled with a single read call, after which the stream
                    // is closed.
                    fileInputStrem.read (ImageByte);
                    fileInputStrem.close ();
                } catch (IOException e) {
                    Log.e("sitm-tag",e.getMessage ());
                    e.printStackTrace();
                }
                // Sent under the form field "attachment", with imageTag as the part's file name.
                params.put ("attachment", new MultipartRequest.FilePart (imageTag, ImageByte));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put ("token", SessionPrefs.getInstance().token);
                }else{
                    headers.put ("Content-Type","multipart/form-data");
                }
                headers.put ("apptoken", "YOUR_APP_TOKEN");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Links the uploaded image to the current audit through the reference_id field.
                params.put ("reference_id", AuditPrefs.getInstance().auditId);
                return params;
            }
        };

        // DefaultRetryPolicy(0, 1, 1f) means an initial timeout of 0 ms, one retry, and a backoff
        // multiplier of 1.
        request.setRetryPolicy (new DefaultRetryPolicy (0, 1, 1f));
        uploadQueue = Volley.newRequestQueue (DeviceAuditPage.this);
        uploadQueue.add (request);
    }
}
