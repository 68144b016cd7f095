/*
 * Shows a scrollable list of devices fetched page by page from a POST endpoint with Volley, with
 * search, two-way sorting, a label show/hide toggle, a navigation drawer and first-run tap-target
 * tours. onCreate checks for a session token, binds the views and listeners, and calls loadDevices
 * for the first page. loadDevices empties the list and builds a new adapter from the reply;
 * scrolling to the last row calls loadNextPage, which calls loadMoreDevices to append the next
 * page. The methods share the devices list, the paging fields (isNextIndex, pageNumber, pageIndex,
 * isLoading) and three hidden TextViews holding the order-by code, the sort direction and a paging
 * flag, which are read whenever a request is built.
 */
package com.velnerel.itm.NagivationPages.RequestableDevicePage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.R;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.NagivationPages.StatusBoard;
import com.velnerel.itm.NagivationPages.change_password;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.RectanglePromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the popup-menu click interface so the order-by popup opened in onCreate reports its
 * choice to onMenuItemClick on this activity.
 */
public class Requestable_devices  extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {


    /**
     * Drawer, its toggle and the navigation view are bound in onCreate only when a session token
     * exists.
     */
    DrawerLayout drawerLayout;
    private NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;

    private RecyclerView recyclerView;
    /**
     * Rows shown by the list; cleared before every reload, filled by loadDevices and appended to
     * by loadMoreDevices, and its size drives the end-of-list check in the scroll listener.
     */
    private ArrayList<RequestableDevice> devices;
    /**
     * Replaced by a new instance in each successful loadDevices reply; loadMoreDevices only
     * notifies the instance made by the latest first-page load.
     */
    private RequestableDeviceAdapter adapter;
    /**
     * Single Volley queue created in onCreate and used by both load methods.
     */
    private RequestQueue requestQueue;


    private AppBarLayout searchLayout;

    private BottomAppBar filterBar ;

    /**
     * loadingDialog covers a first-page load and pageDialog covers a later-page load; each reply
     * or error dismisses its own dialog.
     */
    ProgressDialog loadingDialog, pageDialog;
    ImageView zoomInButton, zoomOutButton, filterButton, searchButtonIcon, helpButton;

    /**
     * orderByValueText, sortingByText and loadingFlagText are hidden views used as state: the
     * order-by code, the sort direction ("0" or "1") and the paging flag ("load_device" while a
     * later page is requested, "No" after a success reply).
     */
    TextView totalRecordsText, orderByValueText, sortingByText, sortAscText, sortDescText, orderByFilterText, loadingFlagText;
    LinearLayout sortAscLayout, sortDescLayout, orderByFilterLayout;

    /**
     * Copied from the last reply whose status is "success"; isNextIndex equal to "1" is what lets
     * loadNextPage request another page, and pageIndex is the value sent as "index".
     */
    String filterRecord, isNextIndex, currentIndex, isPrevIndex, pageIndex;

    /**
     * Next page index to request; every reload resets it to 1 and loadNextPage increments it after
     * queuing a request.
     */
    int pageNumber = 1;
    EditText searchEdit;
    TextView searchButton;

    /**
     * Holds one animation, so the index below can only ever be 0 (see the trace in onCreate).
     */
    int[] layoutAnimations = {R.anim.layout_animation_right_to_left};

    int layoutAnimationIndex = 0;
 ImageView navProfileImage;
 /**
  * sortOrderText is bound to the same hide_order_by view as orderByValueText, so the popup choice
  * written here becomes the order_by parameter of the next request.
  */
 TextView navUserName,navUserEmail,sortOrderText;
  /**
   * True from the moment loadNextPage queues a request until loadMoreDevices gets a reply or
   * error; blocks further page requests from the scroll listener.
   */
  boolean isLoading = false;

 /**
  * Shown in place of the list when the reply reports zero filtered records.
  */
 TextView emptyText;

    /**
     * Tour for the filter bar: one prompt on the order-by control and one on the ascending-sort
     * control. It runs automatically the first time filterButton opens the bar, and again on
     * request from the help dialog.
     */
    private void showSortingTutorial() {
        // Prompts of the intro tour are shown one after another
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(this);
        builder.setTarget((View) findViewById(R.id.orderby_req_filter));
        builder.setPrimaryText("Use this to get filter labels");
        builder.setPromptBackground(new RectanglePromptBackground());
        builder.setPromptFocal(new RectanglePromptFocal());
        builder.setFocalColour(Color.parseColor("#ffffff"));
        builder.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        sequence.addPrompt(builder.create(), 3000);
        sequence.show();

        MaterialTapTargetPrompt.Builder builder2 = new MaterialTapTargetPrompt.Builder(this);
        builder2.setTarget((View) findViewById(R.id.req_sorting_0));
        builder2.setPrimaryText("Use this to sort in ascending & descending");
        builder2.setPromptBackground(new RectanglePromptBackground());
        builder2.setPromptFocal(new RectanglePromptFocal());
        builder2.setFocalColour(Color.parseColor("#ffffff"));
        builder2.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        builder2.setBackButtonDismissEnabled(true);
        sequence.addPrompt(builder2, 3000);

        // The flag is written as soon as the tour starts, not when it ends, so dismissing it early
        // still stops the automatic showing from filterButton.
        SharedPreferences sharedPreferences=getSharedPreferences("DIALOG_BOX",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=sharedPreferences.edit();
        prefsEditor.putBoolean("reqDeviceBottomSheetShowCase",false);
        prefsEditor.apply();


    }
    /**
     * Tour for the toolbar controls: prompts on the help icon, the filter button, the search icon
     * and the zoom-in button. loadDevices starts it after a successful first-page reply while the
     * reqdeviceshowcase flag is still true.
     */
    private void showDeviceTutorial(){

        // Prompts of the intro tour are shown one after another
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(this);
        builder.setTarget((View) findViewById(R.id.req_device_help_icon));
        builder.setPrimaryText("Use this to get the Requestable device intro tour again");
        builder.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        builder.setFocalRadius(R.dimen.dp40);
        builder.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        builder.setIcon(R.drawable.ic_help_white);
        sequence.addPrompt(builder.create(), 3000);
        sequence.show();

        MaterialTapTargetPrompt.Builder builder2 = new MaterialTapTargetPrompt.Builder(this);
        builder2.setTarget((View) findViewById(R.id.requestable_device_filter));
        builder2.setPrimaryText("Use this to open the filter options");
        builder2.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        builder2.setFocalRadius(R.dimen.dp40);
        builder2.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        builder2.setIcon(R.drawable.ic_sortup_white);
        sequence.addPrompt(builder2.create(), 3000);
        sequence.show();

        MaterialTapTargetPrompt.Builder builder3 = new MaterialTapTargetPrompt.Builder(this);
        builder3.setTarget((View) findViewById(R.id.requestable_device_search));
        builder3.setPrimaryText("Use this to search the device");
        builder3.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        builder3.setFocalRadius(R.dimen.dp40);
        builder3.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        builder3.setIcon(R.drawable.ic_search);
        sequence.addPrompt(builder3.create(), 3000);
        sequence.show();

        MaterialTapTargetPrompt.Builder builder4 = new MaterialTapTargetPrompt.Builder(this);
        builder4.setTarget((View) findViewById(R.id.items_zoom_in_btn));
        builder4.setPrimaryText("Click this to show the device label's");
        builder4.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        builder4.setFocalRadius(R.dimen.dp40);
        builder4.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        builder4.setIcon(R.drawable.ic_unfold_more_grey);
        builder4.setBackButtonDismissEnabled(true);
        sequence.addPrompt(builder4, 3000);


        // Clearing the flag here stops every later loadDevices reply from starting the tour again;
        // the help dialog calls this method directly and ignores the flag.
        SharedPreferences sharedPreferences=getSharedPreferences("DIALOG_BOX",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=sharedPreferences.edit();
        prefsEditor.putBoolean("reqdeviceshowcase",false);
        prefsEditor.apply();

    }

    private void openStatusBoard() {
        startActivity(new Intent(Requestable_devices.this, StatusBoard.class));
    }

    private void openProfile() {
        startActivity(new Intent(Requestable_devices.this, Profilepagenoedit.class));
    }

    /**
     * Removes every key in the "myticketpref" file; openServiceTickets calls this before launching
     * the ticket list.
     */
    private void clearTicketPrefs() {
        SharedPreferences sharedPreferences=getSharedPreferences("myticketpref",MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor=sharedPreferences.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    private void openChangePassword() {
        startActivity(new Intent(Requestable_devices.this, change_password.class));

    }

    /**
     * Only acts when some view has focus, since the window token comes from that view; with
     * nothing focused the keyboard is left as is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void openDashboard() {
        startActivity(new Intent(Requestable_devices.this, dashoard.class));
    }

    /**
     * Added once in onCreate before the first load; every scroll, and every layout change reported
     * as a scroll, checks whether the last row is on screen.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // With an empty list both sides are -1 (no visible position, size 0 minus 1),
                    // so a freshly cleared list also calls loadNextPage; isNextIndex then decides
                    // whether anything is sent.
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == devices.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Requests one more page only while the last reply said more exist; the request itself is sent
     * by loadMoreDevices.
     */
    private void loadNextPage() {
        // Load the next page of data
        if ("1".equalsIgnoreCase(isNextIndex)) {

            isLoading = true;
            // Set before the request is queued because loadMoreDevices adds the "index" parameter
            // only while this flag reads "load_device".
            loadingFlagText.setText("load_device");
            // Takes pageNumber before the increment: after a first load pageNumber is 1, so the
            // first extra page sends index "1" and pageNumber becomes 2; the next one sends "2".
            pageIndex = String.valueOf(pageNumber);
            pageDialog = new ProgressDialog(Requestable_devices.this);
            pageDialog.setMessage("Please wait... ");
            pageDialog.show();


            loadMoreDevices();
            // Incremented right after queuing, not on success, so a failed page request is not
            // retried with the same index.
            pageNumber++;

            Log.e("SITM", "count" + pageNumber);


        }
    }

    /**
     * Confirms logout in a dialog; Cancel does nothing and the dialog cannot be dismissed by
     * tapping outside.
     */
    private void showLogoutDialog() {

        MessageDialog.Builder builder = new MessageDialog.Builder(Requestable_devices.this);

        builder.setTitle("Logout");
        builder.setMessage("If you press ok , your account will be logout automatically");
        builder.setNegativeButtonText("Cancel");
        builder.setPositiveButtonColor("#CC0000");
        builder.setPositiveButtonText("Ok");
        builder.setNegativeButtonColor("#FFA9A7A8");
        builder.setIconResource(R.drawable.lock_ani_red);
        builder.setCancelable(false);
        builder.setOnPositiveClicked(new DialogCallback() {
                    @Override
                    public void onClick() {

                        SharedPreferences sharedPreferences=getSharedPreferences("DIALOG",MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putBoolean("firstStart",true);
                        // An Editor applies clear() before its puts on commit whatever the call
                        // order, so the "DIALOG" file ends up holding only firstStart=true.
                        editor.clear();
                        editor.commit();

                        // Login data is cleared before MainActivity starts, and finish() removes
                        // this screen from the back stack.
                        SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());
                        Intent intent = new Intent(Requestable_devices.this, MainActivity.class);
                        startActivity(intent);
                        finish();


                    }

                });
        builder.setOnNegativeClicked(new DialogCallback() {
                    @Override
                    public void onClick() {


                    }
                });
        builder.build();

    }

    private void openMyItems() {
        startActivity(new Intent(Requestable_devices.this, myitems.class));

    }

    /**
     * Loads the first page for the current search and sort, replacing whatever the list held, and
     * is called by onCreate, the sort, search and zoom controls.
     */
    private void loadDevices() {

        devices.clear();
        // The emptied list's layout reports a scroll to its end, so paging waits for the reply.
        isNextIndex = "0";
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadingDialog = new ProgressDialog(Requestable_devices.this);
        loadingDialog.setMessage("Please wait... ");
        loadingDialog.show();

        // Search text and sort values are read now and captured by the request, so edits made
        // while it is in flight do not change its parameters.
        String searchKey = searchEdit.getText().toString().trim();
        String orderBy = orderByValueText.getText().toString().trim();
        String orderDir = sortingByText.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.requestableDevicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            // When status is not "success" the paging fields keep their earlier
                            // values; isNextIndex stays "0" from above, so paging stays off.
                            if (object.getString("status").equalsIgnoreCase("success")) {

                                filterRecord = object.getString("filter_record");
                                isNextIndex = object.getString("is_next_index");
                                currentIndex = object.getString("current_index");
                                isPrevIndex = object.getString("is_prev_index");

                                totalRecordsText.setText("Available Records: " + filterRecord);
                                loadingFlagText.setText("No");

                            }

                            // filterRecord comes from this reply or, when status failed, from an
                            // earlier one; "0" swaps the list for the empty message and re-enables
                            // the controls.
                            if (filterRecord.equalsIgnoreCase("0")){
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("No Device's");
                                searchButton.setEnabled(true);
                                zoomOutButton.setEnabled(true);
                                zoomInButton.setEnabled(true);
                            }

                        } catch (Exception e) {
                            // Any failure in the status block still re-enables the zoom buttons;
                            // the data block below runs regardless.
                            e.printStackTrace();
                            zoomOutButton.setEnabled(true);
                            zoomInButton.setEnabled(true);
                        }

                        // Parsed again on its own so rows are read even when the status block
                        // failed; a reply without a "data" array goes to the catch, which still
                        // dismisses the dialog.
                        try {

                            JSONObject liveData = new JSONObject(response);
                            JSONArray jsonArray = liveData.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObject = jsonArray.getJSONObject(i);

                                String assetTag = dataObject.getString("asset_tag");
                                String deviceImg = dataObject.getString("device_img");
                                String modelName = dataObject.getString("mdl_name");
                                String serial = dataObject.getString("serial");
                                String location_name = dataObject.getString("loc_name");
                                String manufacture = dataObject.getString("manu_name");
                                String label_name = dataObject.getString("lbl_name");
                                String reqId = dataObject.getString("requested_id");
                                String deviceId = dataObject.getString("id");


                                // The constructor takes the image URL seventh, after the label,
                                // which is not the order the fields are read from the JSON.
                                devices.add(new RequestableDevice(assetTag, modelName, serial, location_name, manufacture, label_name, deviceImg, reqId, deviceId));
                            }

                            // A fresh adapter is attached on each first page so the layout
                            // animation replays over the new rows.
                            adapter = new RequestableDeviceAdapter(Requestable_devices.this, devices);
                            recyclerView.setAdapter(adapter);
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(Requestable_devices.this, layoutAnimations[layoutAnimationIndex]);
                            recyclerView.setLayoutAnimation(controller);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();
                            // Search and zoom controls were disabled by the caller and are enabled
                            // again only when a reply or error arrives.
                            searchButton.setEnabled(true);
                            zoomInButton.setEnabled(true);
                            zoomOutButton.setEnabled(true);
                            loadingDialog.dismiss();

                            // The tour key defaults to true, so the device tour appears after the
                            // first successful load until showDeviceTutorial clears it.
                            SharedPreferences sharedPreferences=getSharedPreferences("DIALOG_BOX",MODE_PRIVATE);
                            boolean showCaseVal=sharedPreferences.getBoolean("reqdeviceshowcase",true);
                            if(showCaseVal){
                                showDeviceTutorial();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            searchButton.setEnabled(true);
                            zoomInButton.setEnabled(true);
                            zoomOutButton.setEnabled(true);
                            loadingDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure re-enables the controls and dismisses the loading dialog before
                // choosing a message.
                searchButton.setEnabled(true);
                zoomInButton.setEnabled(true);
                zoomOutButton.setEnabled(true);
                loadingDialog.dismiss();
                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // Checked separately from the toast chain above, so an auth failure gets its own
                // dialog whatever toast, if any, was shown.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(Requestable_devices.this)
                            .setIcon(R.drawable.ic_report_problem_red)

                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the "prefsave" file and returns to MainActivity;
                                    // unlike logout it does not call SessionPrefs.clearLoginPrefs.
                                    SharedPreferences sharedPreferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(Requestable_devices.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if (searchKey.length() > 0) {
                    params.put("search_key", searchKey);
                    Log.e("sitm-tag", searchKey);
                }


                // order_by is sent only together with order_dir: with orderDir "0" and orderBy "3"
                // both go out, but with orderDir "" neither is sent even if orderBy is "3".
                if (orderDir.length() > 0) {
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);
                    }
                }


                return params;
            }
        };

        requestQueue.add(stringRequest);

    }
    /**
     * Appends the next page to the list using the same endpoint, headers and filters as
     * loadDevices plus the "index" parameter; called only from loadNextPage.
     */
    private void loadMoreDevices() {

        String searchKey = searchEdit.getText().toString().trim();
        String orderBy = orderByValueText.getText().toString().trim();
        String orderDir = sortingByText.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.requestableDevicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cleared before parsing so even a reply that fails to parse lets the next
                        // scroll to the end try again.
                        isLoading = false;
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("status").equalsIgnoreCase("success")) {



                                filterRecord = object.getString("filter_record");
                                isNextIndex = object.getString("is_next_index");
                                currentIndex = object.getString("current_index");
                                isPrevIndex = object.getString("is_prev_index");
                                totalRecordsText.setText("Available Records: " + filterRecord);
                                loadingFlagText.setText("No");


                            }
                            // Here a zero count hides the list but re-enables nothing, unlike the
                            // first-page handler.
                            if (filterRecord.equalsIgnoreCase("0")){
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                emptyText.setText("No Device's");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            JSONObject liveData = new JSONObject(response);
                            JSONArray jsonArray = liveData.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataObject = jsonArray.getJSONObject(i);

                                String assetTag = dataObject.getString("asset_tag");
                                String deviceImg = dataObject.getString("device_img");
                                String modelName = dataObject.getString("mdl_name");
                                String serial = dataObject.getString("serial");
                                String location_name = dataObject.getString("loc_name");
                                String manufacture = dataObject.getString("manu_name");
                                String label_name = dataObject.getString("lbl_name");
                                String reqId = dataObject.getString("requested_id");
                                String deviceId = dataObject.getString("id");


                                devices.add(new RequestableDevice(assetTag, modelName, serial, location_name, manufacture, label_name, deviceImg, reqId, deviceId));
                            }
                            // Rows are appended to the existing list and the adapter made by
                            // loadDevices is notified; no new adapter or layout animation.
                            adapter.notifyDataSetChanged();
                            pageDialog.dismiss();


                        } catch (JSONException e) {
                            e.printStackTrace();

                            pageDialog.dismiss();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The page dialog is dismissed and paging unblocked before the same message rules
                // as loadDevices are applied.
                pageDialog.dismiss();
                isLoading = false;

                if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(Requestable_devices.this)
                            .setIcon(R.drawable.ic_report_problem_red)

                            .setTitle("Unauthorized Access")
                            .setMessage("Please login again")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences sharedPreferences = getSharedPreferences("prefsave", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(Requestable_devices.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                if (searchKey.length() > 0) {
                    params.put("search_key", searchKey);
                    Log.e("sitm-tag", searchKey);
                }


                if (orderDir.length() > 0) {
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);
                    }
                }


                // The flag is read when Volley builds the body; a first-page reply setting it to
                // "No" before then would drop the index from this request.
                if (loadingFlagText.getText().toString().equalsIgnoreCase("load_device")) {
                    // Add pagination parameters to the request
                    params.put("index", pageIndex);

                }

                return params;
            }
        };

        requestQueue.add(stringRequest);

    }


    /**
     * Starts a new instance of this screen on top of the current one rather than reloading it.
     */
    private void openRequestableDevices() {
        startActivity(new Intent(Requestable_devices.this, Requestable_devices.class));
    }

    private void openServiceTickets() {
        clearTicketPrefs();
        startActivity(new Intent(Requestable_devices.this, ServiceTickets.class));
    }

    @Override
    public void onBackPressed() {
        SearchDetailPrefs.getInstance().requiredItemsHeadingHide = "";
        startActivity(new Intent(Requestable_devices.this, dashoard.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requestable_devices);

        // An empty token or the text "null" sends the user to Splashpage with a cleared task, and
        // none of the views below are bound.
        if ((SessionPrefs.getInstance().token.length() < 1) | (SessionPrefs.getInstance().token.equalsIgnoreCase(""))|(SessionPrefs.getInstance().token.equalsIgnoreCase("null"))) {
            Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            navigationView = findViewById(R.id.nv);
            View headerView = navigationView.getHeaderView(0);

            navProfileImage = headerView.findViewById(R.id.nav_imageprofile);
            navUserName = headerView.findViewById(R.id.nav_user_name);
            navUserEmail = headerView.findViewById(R.id.user_email_data);

            navUserName.setText(SessionPrefs.getInstance().username);
            navUserEmail.setText(SessionPrefs.getInstance().email);

            // With one animation, length - 1 is 0, so 0 < 0 fails and the index is set back to 0.
            if (layoutAnimationIndex < layoutAnimations.length - 1) {
                layoutAnimationIndex++;
            } else {
                layoutAnimationIndex = 0;
            }

            // Same view as orderByValueText, bound below; onMenuItemClick writes to it through
            // this field.
            sortOrderText=findViewById(R.id.hide_order_by);

            Toolbar toolbar = findViewById(R.id.toolbar_requestabledevice);
            setSupportActionBar(toolbar);

            drawerLayout = findViewById(R.id.dl);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();


            searchLayout = findViewById(R.id.requble_device_search);
            filterBar = findViewById(R.id.requble_device_filter);

            totalRecordsText = findViewById(R.id.total_requestable);
            zoomInButton = findViewById(R.id.items_zoom_in_btn);
            zoomOutButton = findViewById(R.id.items_zoom_out_btn);

            recyclerView = findViewById(R.id.recycle);
            recyclerView.setHasFixedSize(true);
            // A LinearLayoutManager is required because the scroll listener casts the layout
            // manager to that class.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            devices = new ArrayList<>();


            requestQueue = Volley.newRequestQueue(this);

            searchEdit = findViewById(R.id.edit_requestable_search);
            searchButton = findViewById(R.id.gosearch);

            loadingFlagText=findViewById(R.id.loadingrequestable);

            emptyText=findViewById(R.id.textnoreq_data);

            ImageView req_assendIcon = findViewById(R.id.imageassending);
            ImageView req_desendIcon = findViewById(R.id.imagedec);
            orderByValueText = findViewById(R.id.hide_order_by);
            // Both hidden values start at "1", so the first load sends order_by "1" and order_dir
            // "1", the same direction the descending control sends.
            orderByValueText.setText("1");
            sortingByText = findViewById(R.id.hide_sorting_by);
            sortingByText.setText("1");


            LinearLayout sortingBackgroundLayer = findViewById(R.id.sort_bg_ripple);


            sortAscLayout = findViewById(R.id.req_sorting_0);
            sortAscText = findViewById(R.id.req_sorting_01);

            sortDescLayout = findViewById(R.id.req_sorting_1);
            sortDescText = findViewById(R.id.req_sorting_11);


            // Registered before the first loadDevices call so the end-of-list check is active from
            // the first layout.
            setupScrollListener();

            // Ascending control: stores "0" as the direction, reloads from page 1 and swaps to the
            // descending control; does nothing while the order-by value is empty.
            sortAscLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderBy = orderByValueText.getText().toString();
                    if (orderBy.length() > 0) {
                        sortingByText.setText("0");
                        devices.clear();
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        pageNumber = 1;
                        // Disabled until the reply or error handler of loadDevices enables it
                        // again, which stops overlapping reloads from the search button.
                        searchButton.setEnabled(false);
                        loadDevices();
                        sortAscLayout.setVisibility(View.GONE);
                        sortDescLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The label inside the ascending control repeats the same steps as the control itself.
            sortAscText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String orderBy = orderByValueText.getText().toString();
                    if (orderBy.length() > 0) {
                        sortingByText.setText("0");
                        devices.clear();
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        pageNumber = 1;
                        searchButton.setEnabled(false);
                        loadDevices();
                        sortAscLayout.setVisibility(View.GONE);
                        sortDescLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Descending control: stores "1" as the direction, reloads from page 1 and swaps back
            // to the ascending control.
            sortDescLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderBy = orderByValueText.getText().toString();
                    if (orderBy.length() > 0) {
                        sortingByText.setText("1");
                        devices.clear();
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        pageNumber = 1;
                        searchButton.setEnabled(false);
                        loadDevices();
                        sortDescLayout.setVisibility(View.GONE);
                        sortAscLayout.setVisibility(View.VISIBLE);
                    }

                }
            });

            // The label inside the descending control repeats the same steps as the control
            // itself.
            sortDescText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String orderBy = orderByValueText.getText().toString();
                    if (orderBy.length() > 0) {
                        sortingByText.setText("1");
                        devices.clear();
                        emptyText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        pageNumber = 1;
                        searchButton.setEnabled(false);
                        loadDevices();
                        sortDescLayout.setVisibility(View.GONE);
                        sortAscLayout.setVisibility(View.VISIBLE);
                    }
                }
            });



            // Runs a new search with the current text, starting from page 1, and hides the
            // keyboard after the request is queued.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    devices.clear();
                    pageNumber = 1;
                    searchButton.setEnabled(false);
                    loadDevices();
                    hideKeyboard();
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // The keyboard's search action reuses the search button's click path; other
                    // actions are left to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });


            orderByFilterLayout = findViewById(R.id.orderby_req_filter);
            orderByFilterText = findViewById(R.id.orderby_req_filter1);

            // Opens the order-by popup; a choice is only stored by onMenuItemClick and takes
            // effect on the next reload, not immediately.
            orderByFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    orderByFilterLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(Requestable_devices.this, orderByFilterLayout);
                    popupMenu.setOnMenuItemClickListener(Requestable_devices.this);
                    popupMenu.inflate(R.menu.requestable_popup_orderby_filter);
                    popupMenu.show();
                }
            });
            orderByFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    orderByFilterLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(Requestable_devices.this, orderByFilterLayout);
                    popupMenu.setOnMenuItemClickListener(Requestable_devices.this);
                    popupMenu.inflate(R.menu.requestable_popup_orderby_filter);
                    popupMenu.show();
                }
            });



            // The zoom buttons set SearchDetailPrefs.requiredItemsHeadingHide to "show" or "hide"
            // before the reload starts. Each one leaves only the other button visible and enabled.
            // pageNumber is reset to 1 as well.
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    devices.clear();
                    zoomInButton.setVisibility(View.GONE);
                    zoomOutButton.setVisibility(View.VISIBLE);
                    zoomInButton.setEnabled(false);
                    zoomOutButton.setEnabled(true);
                    SearchDetailPrefs.getInstance().requiredItemsHeadingHide = "show";
                    pageNumber = 1;
                    loadDevices();
                }
            });

            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    devices.clear();
                    zoomInButton.setVisibility(View.VISIBLE);
                    zoomOutButton.setVisibility(View.GONE);
                    zoomOutButton.setEnabled(false);
                    zoomInButton.setEnabled(true);
                    SearchDetailPrefs.getInstance().requiredItemsHeadingHide = "hide";
                    pageNumber = 1;
                    loadDevices();
                }
            });

            filterButton=findViewById(R.id.requestable_device_filter);
            searchButtonIcon=findViewById(R.id.requestable_device_search);
            helpButton=findViewById(R.id.req_device_help_icon);

            // Toggles the filter bar; opening it starts the sorting tour while the
            // reqDeviceBottomSheetShowCase key is still true.
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (filterBar.getVisibility()==View.VISIBLE){

                        filterBar.setVisibility(View.GONE);

                    }else {

                        filterBar.setVisibility(View.VISIBLE);

                        SharedPreferences sharedPreferences=getSharedPreferences("DIALOG_BOX",MODE_PRIVATE);
                        boolean mainTour=sharedPreferences.getBoolean("reqDeviceBottomSheetShowCase",true);
                        if (mainTour) {
                            showSortingTutorial();
                        }

                    }

                }
            });

            // Toggles the search bar and hides the keyboard when the bar is closed.
            searchButtonIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (searchLayout.getVisibility()==View.VISIBLE){

                        searchLayout.setVisibility(View.GONE);
                        hideKeyboard();

                    }else {

                        searchLayout.setVisibility(View.VISIBLE);

                    }

                }
            });

            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Replays a tour on request, ignoring the stored flags: the sorting tour if
                    // the filter bar is open, otherwise the device tour.
                    new AlertDialog.Builder(Requestable_devices.this)
                            .setIcon(R.drawable.ic_help_yellow)
                            .setTitle("User Guide")
                            .setMessage("If you want to show the intro tour again ?")

                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    if (filterBar.getVisibility()==View.VISIBLE){

                                        showSortingTutorial();

                                    }else {

                                        showDeviceTutorial();
                                    }

                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();


                }
            });

            // The first page is requested only after every view and listener above is bound, since
            // the reply handlers use them.
            loadDevices();

            // A stored profile image value of four characters or fewer is treated as absent and
            // the default header image stays.
            if (SessionPrefs.getInstance().profileImg.length()>4) {
                RequestCreator creator = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                creator.fit();
                creator.centerCrop();
                creator.into(navProfileImage);
            }

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // The tapped item is disabled after navigating, to block repeat taps; onResume
                    // enables all items again.
                    menuItem.setEnabled(true);
                    switch (id) {
                        case R.id.home:
                            openDashboard();
                            break;
                        case R.id.profile:
                            openProfile();
                            break;
                        case R.id.requestable_devices:
                            openRequestableDevices();
                            break;
                        case R.id.my_items:
                            openMyItems();

                            break;

                        case R.id.status_board:
                            openStatusBoard();
                            break;
                        case R.id.out:
                            showLogoutDialog();
                            // Logout returns before the item is disabled, so it stays tappable if
                            // the dialog is cancelled.
                            return true;

                        case R.id.change_password:
                            openChangePassword();
                            break;
                        case R.id.service_tickets:
                            openServiceTickets();
                            break;

                        default:
                            return true;
                    }
                    menuItem.setEnabled(false);
                    return true;

                }
            });


        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.req_assettag:
                sortOrderText.setText("1");
                break;
            case R.id.req_modelname:
                sortOrderText.setText("2");
                break;
            case R.id.req_manufacturer:
                sortOrderText.setText("3");
                break;
            case R.id.req_serial:
                sortOrderText.setText("4");
                break;
            case R.id.req_location_name:
                sortOrderText.setText("5");
                break;
            case R.id.req_label_name:
                sortOrderText.setText("6");
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setEnabled(true);
            }
        }
    }
}
