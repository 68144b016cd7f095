/*
 * Shows a searchable, sortable, paged list of devices fetched from the server, and lets the user
 * open a device's full record, delete a device by swiping its row, or start adding a new one.
 * searchDevices empties deviceItems, posts the saved search key with the current sort and optional
 * key type, binds a new adapter to the shared list and records whether a next page exists.
 * Scrolling to the end then calls loadNextPage, which posts the same query with an index through
 * loadDevices and appends the rows. The hidden TextViews orderByValue, sortingByValue,
 * loadingStatus and scannerReminder hold state as text, and each request reads that text when it
 * builds its form fields. onItemClick, the adapter's row callback, copies the fetched record into
 * the SearchDetailPrefs singleton before opening DetailActivity; every list, detail or delete call
 * that fails with an AuthFailureError offers a login prompt that clears the "prefsave" preferences
 * and returns to MainActivity.
 */
package com.velnerel.itm.DeviceListPages;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DetailActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.ScannedBarcodeActivity;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.velnerel.itm.picker.DeviceFormState;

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
 * Serves both as the adapter's row-click listener and as the order-by popup's item listener; both
 * callbacks are registered with this instance further down.
 */
public class DeviceListpage extends AppCompatActivity implements DeviceListAdapter.DeviceClickListener,
        PopupMenu.OnMenuItemClickListener {
    /**
     * orderByValue and sortingByValue hold, as text, the order_by and order_dir values sent with
     * list requests. loadingStatus reads "load_device" while a page request is pending and "No"
     * after a success reply. scannerReminder reading "id" adds key_type=id to a search.
     * searchTrigger is the search button, whose click handler is replaced when the screen is
     * opened with a display_Value extra.
     */
    TextView searchTrigger, noDataText, orderByValue, sortingByValue, availableRecordsText,
            orderByFilterView, scannerReminder, loadingStatus, sortAscendingLabel, sortDescendingLabel;
    /**
     * zoomInButton and zoomOutButton are shown one at a time; tapping either hides it, shows the
     * other and reruns the search.
     */
    ImageView imageSortAscending, imageSortDescending, searchButton, filterButton,
            zoomOutButton, zoomInButton, helpButton, backButton, openBarcodeButton, addDeviceButton, reloadButton;
    EditText searchEditText;
    private RecyclerView recyclerView;
    private DeviceListAdapter deviceAdapter;
    /**
     * The one list every adapter here is built on: searches clear it and page loads append to it,
     * so its size also drives the end-of-list test in the scroll listener.
     */
    private ArrayList<DeviceItem> deviceItems;
    /**
     * Each request method builds a new Volley queue and stores it in one of these fields,
     * replacing the reference held before.
     */
    private RequestQueue listQueue, detailQueue, deleteQueue;
    /**
     * searchBarLayout is toggled by the search icon and opened at start when a search key is
     * already saved; filterBar is toggled by the filter icon.
     */
    private AppBarLayout searchBarLayout;
    private BottomAppBar filterBar;
    /**
     * Server values kept as strings. hasNextIndex "1" lets loadNextPage fetch; any other value
     * stops it. pageIndexText is the index sent with a page request, filterRecordCount the match
     * count from the last successful search, deleteId the id handed from confirmDelete to
     * deleteDevice, and soldCurrency decides per detail reply whether sold_currency is read.
     */
    String hasNextIndex,hasPrevIndex,currentIndex,pageIndexText,filterRecordCount, soldCurrency,deleteId;
    /**
     * Next page number to request, starting at 1; reset to 1 by the search button and the sort
     * labels, advanced by loadNextPage, and stepped back when a page request fails.
     */
    int pageNumber = 1;
    /**
     * A new dialog is created for each call and dismissed by that call's response or error
     * handler.
     */
    ProgressDialog  pageDialog,searchDialog,deleteDialog;
    /**
     * Set while a page request is in flight, so repeated scroll events at the end of the list do
     * not send another one.
     */
    boolean isLoading = false;
    /**
     * Layout animations played when a search result is bound; animationIndex selects the entry.
     */
    int[] layoutAnimations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;

    /**
     * Asks the user to confirm deleting the device whose id came from the swiped row. The dialog
     * is not cancelable, so Back and outside taps do not close it and one of its two buttons must
     * be chosen.
     */
    private void confirmDelete(final String id) {
        new AlertDialog.Builder(this)
                .setTitle("Are you sure to delete the Device ?")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id1) {

                        // deleteDevice takes no argument and builds its URL from this field, so it
                        // must be set before the call.
                        deleteId = id;
                        deleteDevice();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Starting the opening intent again runs onCreate's first search, so the
                        // list is rebuilt from the server and the swiped row, which was not
                        // deleted, is listed again.
                        Intent intent = getIntent();
                        startActivity(intent);

                    }
                })
                .show();
    }

    /**
     * Opens the add-device screen and prefills the shared DeviceFormState: company and purchase
     * currency are copied from the current session, the assignment defaults to "User" with id "1",
     * the source to "Purchased Device" with id "0", and sourcePage names this screen. save(this)
     * stores the values only after all of them are set.
     */
    private void openAddDevice() {
        Intent intent = new Intent(this, AddNewDevicePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // startActivity only schedules the launch and returns, so these fields are filled in and
        // saved before the new screen is created.
        DeviceFormState.getInstance().companyName = SessionPrefs.getInstance().companyName;
        DeviceFormState.getInstance().companyId = SessionPrefs.getInstance().parentCompanyId;
        DeviceFormState.getInstance().purchaseCurrencyName = SessionPrefs.getInstance().currency;
        DeviceFormState.getInstance().purchaseCurrencyId = SessionPrefs.getInstance().currencyKey;
        DeviceFormState.getInstance().currencySymbol = SessionPrefs.getInstance().currencySymbol;
        DeviceFormState.getInstance().checkoutToName = "User";
        DeviceFormState.getInstance().assignedForId = "1";
        DeviceFormState.getInstance().deviceFromName = "Purchased Device";
        DeviceFormState.getInstance().deviceFromId = "0";
        DeviceFormState.getInstance().sourcePage = "DeviceListpage";
        DeviceFormState.getInstance().save(this);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view there is no
     * window token to pass, so nothing is done.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Empties the list the adapter is bound to and notifies the adapter when one exists; before
     * the first search reply has been bound there is none, so only the list is cleared.
     */
    private void clearDeviceItems() {
        deviceItems.clear();
        // The emptied list's layout reports a scroll to its end, so paging waits for the reply.
        hasNextIndex = "0";
        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a delete for deleteId and reports the outcome in a dialog. The id travels only in the
     * URL, appended to deleteDeviceUrl, so an id of "42" gives a URL ending in 42, and the request
     * carries no form fields. The reply's status is compared, ignoring case, with success,
     * failure, danger and fail; each match shows its own dialog with the reply's msg, and any
     * other status only closes the progress dialog.
     */
    private void deleteDevice() {
        deleteDialog = new ProgressDialog(this);
        deleteDialog.setMessage("Please wait... ");
        deleteDialog.show();
        String url = ApiUrls.deleteDeviceUrl + deleteId;
        StringRequest deleteRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Each status test is a separate if. getString throws when status or
                            // msg is missing, which lands in the catch below and shows "Server
                            // error" with the exception text.
                            if (jobj.getString("status").equalsIgnoreCase("success")) {

                                String message = jobj.getString("msg");
                                new AlertDialog.Builder(DeviceListpage.this)
                                        .setIcon(R.drawable.ic_done_green)
                                        .setTitle("Success")
                                        .setCancelable(false)
                                        .setMessage(message)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // After a successful delete, OK starts the opening
                                                // intent again so the list is fetched anew from the
                                                // server.
                                                Intent intent = getIntent();
                                                startActivity(intent);

                                            }
                                        })
                                        .show();
                            }

                            // Failure, danger and fail all show msg with a single Ok button that
                            // only closes the dialog and leaves the list as it is.
                            if (jobj.getString("status").equalsIgnoreCase("failure")) {

                                String message = jobj.getString("msg");
                                new AlertDialog.Builder(DeviceListpage.this)
                                        .setIcon(R.drawable.ic_close_red)
                                        .setTitle("Failure")
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }

                            if (jobj.getString("status").equalsIgnoreCase("danger")) {

                                String message = jobj.getString("msg");
                                new AlertDialog.Builder(DeviceListpage.this)
                                        .setIcon(R.drawable.ic_report_problem_red)
                                        .setTitle("Danger")
                                        .setCancelable(false)
                                        .setMessage(message)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();

                            }

                            if (jobj.getString("status").equalsIgnoreCase("fail")) {

                                 String message = jobj.getString("msg");
                                new AlertDialog.Builder(DeviceListpage.this)
                                        .setIcon(R.drawable.ic_close_red)
                                        .setTitle("Fail")
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            }

                            // Reached for every reply that parses, whichever status matched or
                            // none.
                            deleteDialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Server error" + e, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            deleteDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A NetworkError, which in Volley includes NoConnectionError, gets the
                        // no-internet toast and a ServerError the server toast. Any other error is
                        // checked by class name in its string form, and everything left,
                        // TimeoutError and AuthFailureError among them, gets the timeout toast.
                        deleteDialog.dismiss();
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {

                            if(error.toString().contains("com.android.volley.NoConnectionError")){
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                            } else {

                                Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }



                        }

                        // AuthFailureError is detected by its class name in error.toString(),
                        // after the toast above has already appeared. Confirming clears every
                        // entry in the "prefsave" preferences with commit, which writes before
                        // returning, then opens MainActivity and finishes this screen.
                        if(error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DeviceListpage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setMessage("Please login again")
                                    .setCancelable(false)
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing Shared Preferences
                                            SharedPreferences settings = getSharedPreferences("prefsave",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DeviceListpage.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The session token is put here in every case, whereas the list and detail
                // requests add it only when it is non-empty.
                Map<String, String> headers = new HashMap<>();
                headers.put("token",SessionPrefs.getInstance().token);
                headers.put("apptoken","YOUR_APP_TOKEN");
                headers.put("Content-Type","application/x-www-form-urlencoded");
                return headers;
            }
        };

        // A queue is created for this single request and the field is pointed at it.
        deleteQueue = Volley.newRequestQueue(this);
        deleteQueue.add(deleteRequest);

    }
    /**
     * Adds a scroll listener that asks for the next page when the end of the list is fully visible
     * and no page request is running; loadNextPage then decides from hasNextIndex whether anything
     * is fetched.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because onCreate installs a LinearLayoutManager before this
                // listener is attached.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This fires when the last fully visible row is at the last index of deviceItems.
                // With an empty list that index is -1. The condition is re-checked on every scroll
                // event, so it holds again for each scroll made while the end stays at that
                // position.
                if (!isLoading && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == deviceItems.size() - 1) {
                    loadNextPage();
                }
            }
        });
    }
    /**
     * Requests the next page only when the last list reply set hasNextIndex to "1". Setting
     * loadingStatus to "load_device" is what makes the request's getParams add the index field;
     * the next success reply sets it back to "No".
     */
    private void loadNextPage() {

        if (hasNextIndex.equalsIgnoreCase("1")) {

            loadingStatus.setText("load_device");

            // The current page number is captured and then incremented. Right after a search,
            // pageNumber is 1, so the first scroll sends index "1" and leaves pageNumber at 2; the
            // next sends "2". pageNumber advances whether or not a request was actually sent; a
            // failed request gives it back.
            pageIndexText = String.valueOf(pageNumber);
            // Dismissed by loadDevices' response or error handler.
            pageDialog = new ProgressDialog(this);
            pageDialog.setMessage("Please wait... ");
            pageDialog.show();
            // Without a network no request is sent and isLoading stays false, so the next scroll
            // at the end of the list tries again.
            if (NetworkUtils.isNetworkAvailable(this)) {

                // Set before sending so scroll events during the request are ignored; the success,
                // parse-failure and error paths of loadDevices all clear it.
                isLoading = true;
                loadDevices();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }
            pageNumber++;
            Log.e("SITM","count"+pageNumber);

        }
    }
    /**
     * Runs a fresh search: empties the list, shows a progress dialog and posts the saved search
     * key with the sort and optional key type to deviceListUrl. On reply it records the paging
     * flags, offers to create an asset when the match count is "0", fills deviceItems from data,
     * and binds a new adapter with a layout animation.
     */
    private void searchDevices() {
        clearDeviceItems();
        searchDialog = new ProgressDialog(this);
        searchDialog.setMessage("Please wait... ");
        searchDialog.show();

        noDataText.setVisibility(View.GONE);

        // Both sort texts are read once here, so a sort change made after this call does not alter
        // this request. With onCreate's defaults they are "7" and "1".
        final String orderby = orderByValue.getText().toString().trim();
        final String orderDir = sortingByValue.getText().toString().trim();
        StringRequest searchRequest = new StringRequest(Request.Method.POST, ApiUrls.deviceListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.e("SITM", "res" + response);

                            JSONObject jobj = new JSONObject(response);
                            // Paging flags change only on success; otherwise hasNextIndex keeps
                            // the "0" set by clearDeviceItems and no further page is requested.
                            if (jobj.getString("status").equalsIgnoreCase("success")) {
                                filterRecordCount = jobj.getString("filter_record");
                                availableRecordsText.setText("Available Records : " +filterRecordCount);

                                hasNextIndex = jobj.getString("is_next_index");
                                currentIndex = jobj.getString("current_index");
                                hasPrevIndex = jobj.getString("is_prev_index");

                                recyclerView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                // Clearing the "load_device" marker keeps later searches from
                                // sending an index.
                                loadingStatus.setText("No");
                            }

                            // This runs even when status was not "success". filterRecordCount then
                            // keeps its value from the last successful response, and stays null
                            // (no match) until one arrives. The value is compared as text, so only
                            // the exact string "0" counts as no match.
                            if("0".equalsIgnoreCase(filterRecordCount)){

                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No Device is match with search data");
                                searchDialog.dismiss();

                                // Yes copies the current search key into SearchDetailPrefs as
                                // newAssetTag, saves it and opens the add-device screen with its
                                // defaults; No only closes the dialog, leaving the empty-result
                                // text shown.
                                new AlertDialog.Builder(DeviceListpage.this)
                                        .setIcon(R.drawable.ic_error_outline_yellow)
                                        .setTitle("Asset Not Found")
                                        .setCancelable(false)
                                        .setMessage("Given search asset not found. Do you want to create new one with it ?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                SearchDetailPrefs.getInstance().newAssetTag = DashboardPrefs.getInstance().devicePage;
                                                SearchDetailPrefs.getInstance().saveSearch(DeviceListpage.this);
                                                openAddDevice();

                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }

                            // data is read whatever the status. If it is missing, or an entry
                            // lacks any of the thirteen keys read below, getJSONArray or getString
                            // throws JSONException and the catch reports it; rows added before the
                            // failing entry stay in deviceItems.
                            JSONArray jsonArray = jobj.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                String asset = jsonobject.getString("asset_tag");
                                String model = jsonobject.getString("mdl_name");
                                String serial = jsonobject.getString("serial");
                                String location = jsonobject.getString("loc_name");
                                String id = jsonobject.getString("id");
                                String image = jsonobject.getString("device_img");
                                String status = jsonobject.getString("current_status");
                                String assignedTo = jsonobject.getString("full_name");
                                String lastCheckout = jsonobject.getString("last_checkout_on");
                                String lastUpdate = jsonobject.getString("last_updated_at");
                                String assignedText = jsonobject.getString("assigned_for_text");
                                String placeLoc = jsonobject.getString("place_loc");
                                String place = jsonobject.getString("place");

                                // Arguments follow DeviceItem's constructor order, not the order
                                // they were read in; loadDevices builds items the same way, so the
                                // two must change together.
                                deviceItems.add(new DeviceItem(asset,model,serial,location,id,assignedTo,lastCheckout,lastUpdate,image,status, assignedText, placeLoc, place));
                            }

                            // A new adapter is built on the same deviceItems list for every
                            // search, so the click listener has to be registered on it again
                            // below.
                            deviceAdapter = new DeviceListAdapter(DeviceListpage.this, deviceItems);
                            recyclerView.setAdapter(deviceAdapter);

                            // Uses the index settled in onCreate to pick the animation for this
                            // bind.
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(DeviceListpage.this, layoutAnimations[animationIndex]);
                            recyclerView.setLayoutAnimation(controller);
                            deviceAdapter.notifyDataSetChanged();
                            // scheduleLayoutAnimation plays the controller on the next layout
                            // pass, after the data change has been posted.
                            recyclerView.scheduleLayoutAnimation();

                            // Re-enables the search button, which the search button, the editor's
                            // search action and the zoom handlers disable before a search.
                            searchTrigger.setEnabled(true);

                            searchDialog.dismiss();

                            deviceAdapter.setOnItemClickListener(DeviceListpage.this);

                            // The flag defaults to true and showMainTour stores false, so from
                            // here only the first search reply that parses starts the tour.
                            SharedPreferences dialog = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                            boolean divlistShowCase = dialog.getBoolean("divlistShowCase", true);
                            if(divlistShowCase)
                                showMainTour();

                        } catch (JSONException e) {
                            // A reply that is not JSON and a missing field both land here; they
                            // get the timeout toast, and the search button is re-enabled so the
                            // user can retry.
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            searchDialog.dismiss();
                            searchTrigger.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every error closes the dialog and re-enables the search button. Only
                        // ServerError gets its own toast; NetworkError, TimeoutError and every
                        // other error get the timeout message.
                        searchDialog.dismiss();
                        searchTrigger.setEnabled(true);
                        if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();


                        }


                        // Offers the same login prompt as the delete flow, after the timeout toast
                        // above.
                        if(error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DeviceListpage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setCancelable(false)
                                    .setMessage("Please login again")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing Shared Preferences
                                            SharedPreferences settings = getSharedPreferences("prefsave",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DeviceListpage.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }


                }
        ) {
            // Volley calls this when it sends the request, so scannerReminder and loadingStatus
            // are read at that moment, while orderby and orderDir were fixed when searchDevices
            // ran. For example, with scannerReminder reading "id" and the default sort the form is
            // search_key, key_type=id, order_dir=1 and order_by=7.
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("search_key",DashboardPrefs.getInstance().devicePage);
                // Any edit in the search box sets scannerReminder to "No data", so key_type stops
                // being sent once the user types.
                if(scannerReminder.getText().toString().equalsIgnoreCase("id")){
                    Log.i("SITM","pass : key type");
                    params.put("key_type","id");
                }

                // order_by is sent only together with order_dir; an empty direction drops both.
                if(orderDir.length()>0){
                    params.put("order_dir",orderDir);
                    if(orderby.length()>0){
                        params.put("order_by",orderby);
                    }
                }
                // loadingStatus stays "load_device" until a success reply resets it, so a search
                // sent after a failed page request carries index as well.
                if(loadingStatus.getText().toString().equalsIgnoreCase("load_device")){
                    params.put("index",pageIndexText);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // With an empty token the request still goes out, carrying only apptoken and
                // Content-Type.
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put("token",SessionPrefs.getInstance().token);
                    headers.put("apptoken","YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                }
                else {
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("apptoken","YOUR_APP_TOKEN");
                }

                return headers;
            }
        };


        listQueue = Volley.newRequestQueue(this);
        listQueue.add(searchRequest);
    }

    /**
     * Posts the list query for the page named in pageIndexText and appends the rows to
     * deviceItems, notifying the adapter a search created. It does not clear the list or offer to
     * create an asset when nothing matches.
     */
    private void loadDevices() {


        final String orderBy = orderByValue.getText().toString().trim();
        final String orderDirValue = sortingByValue.getText().toString().trim();
        StringRequest searchRequest = new StringRequest(Request.Method.POST, ApiUrls.deviceListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getString("status").equalsIgnoreCase("success")) {
                                // The count is shown but not stored in filterRecordCount, which
                                // keeps the value from the last search.
                                availableRecordsText.setText("Available Records : " +jobj.getString("filter_record"));
                                hasNextIndex = jobj.getString("is_next_index");
                                currentIndex = jobj.getString("current_index");
                                hasPrevIndex = jobj.getString("is_prev_index");

                                recyclerView.setVisibility(View.VISIBLE);
                                noDataText.setVisibility(View.GONE);
                                loadingStatus.setText("No");
                            }



                            // Page rows are appended after those already listed, so earlier rows
                            // keep the positions onItemClick uses.
                            JSONArray jsonArray = jobj.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                String asset = jsonobject.getString("asset_tag");
                                String model = jsonobject.getString("mdl_name");
                                String serial = jsonobject.getString("serial");
                                String location = jsonobject.getString("loc_name");
                                String id = jsonobject.getString("id");
                                String image = jsonobject.getString("device_img");
                                String status = jsonobject.getString("current_status");
                                String assignedTo = jsonobject.getString("full_name");
                                String lastCheckout = jsonobject.getString("last_checkout_on");
                                String lastUpdate = jsonobject.getString("last_updated_at");
                                String assignedText = jsonobject.getString("assigned_for_text");
                                String placeLoc = jsonobject.getString("place_loc");
                                String place = jsonobject.getString("place");

                                deviceItems.add(new DeviceItem(asset,model,serial,location,id,assignedTo,lastCheckout,lastUpdate,image,status, assignedText, placeLoc, place));

                            }


                            // isLoading is cleared only after the rows have been added, so the
                            // next end-of-list check sees the longer list.
                            pageDialog.dismiss();
                            isLoading = false;
                            searchTrigger.setEnabled(true);

                            // Only notifyDataSetChanged is called here, so appended pages get no
                            // layout animation.
                            deviceAdapter.notifyDataSetChanged();

                            deviceAdapter.setOnItemClickListener(DeviceListpage.this);

                        } catch (JSONException e) {
                            // A reply that fails to parse leaves pageNumber advanced, unlike the
                            // error path below, so the next scroll asks for the following page.
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            pageDialog.dismiss();
                            isLoading = false;
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pageDialog.dismiss();
                        isLoading = false;
                        // For example, after a request for index 2, pageNumber is 3; this sets it
                        // back to 2, so the next scroll at the end of the list sends index 2
                        // again.
                        pageNumber--;
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                        if(error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DeviceListpage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setCancelable(false)
                                    .setMessage("Please login again")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing Shared Preferences
                                            SharedPreferences settings = getSharedPreferences("prefsave",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DeviceListpage.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }

                }
        ) {
            // Unlike the search parameters there is no key_type here, so a page is requested by
            // search_key, sort and index only.
            @Override
            protected Map<String,String> getParams() {
                Map<String, String> searchParams = new HashMap<>();

                searchParams.put("search_key", DashboardPrefs.getInstance().devicePage);

                if(orderDirValue.length()>0){

                    searchParams.put("order_dir",orderDirValue);
                    if(orderBy.length()>0){
                        searchParams.put("order_by",orderBy);
                    }
                }

                // loadNextPage sets the marker before calling loadDevices, so page requests carry
                // the page number it captured in pageIndexText.
                if(loadingStatus.getText().toString().equalsIgnoreCase("load_device")){
                    searchParams.put("index",pageIndexText);

                }
                return searchParams;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put("token",SessionPrefs.getInstance().token);
                    headers.put("apptoken","YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                }
                else {
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("apptoken","YOUR_APP_TOKEN");
                }

                return headers;
            }
        };

        listQueue = Volley.newRequestQueue(this);
        listQueue.add(searchRequest);

    }

    /**
     * Points out the order-by label and the ascending label, then stores divlistBoSheetShowCase as
     * false so the filter icon no longer starts it. The help dialog can still run it while the
     * filter bar is visible.
     */
    private void showOrderByTour() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder t1l = new MaterialTapTargetPrompt.Builder(this);
        t1l.setTarget(findViewById(R.id.device_orderby_filter));
        t1l.setPrimaryText("Step 1");
        t1l.setSecondaryText("Use this to get filter labels");
        t1l.setPromptBackground(new RectanglePromptBackground());
        t1l.setPromptFocal(new RectanglePromptFocal());
        t1l.setFocalColour(Color.parseColor("#ffffff"));
        t1l.setBackgroundColour(getResources().getColor(R.color.colorPrimary));

        sequence.addPrompt(t1l.create(), 3000L);

        sequence.show();

        MaterialTapTargetPrompt.Builder t2l = new MaterialTapTargetPrompt.Builder(this);
        t2l.setTarget(findViewById(R.id.sorting_device_0));
        t2l.setPrimaryText("Step 2");
        t2l.setSecondaryText("Use this to sort-in ascending & descending");
        t2l.setPromptBackground(new RectanglePromptBackground());
        t2l.setPromptFocal(new RectanglePromptFocal());
        t2l.setFocalColour(Color.parseColor("#ffffff"));
        t2l.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        t2l.setBackButtonDismissEnabled(true);
        sequence.addPrompt(t2l, 3000L);

        // apply writes the flag in the background; the tour itself has already been started above.
        SharedPreferences dialog = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
        SharedPreferences.Editor editor = dialog.edit();
        editor.putBoolean("divlistBoSheetShowCase",false);
        editor.apply();
    }

    /**
     * Points out the add, filter, search and reload buttons one after another, then stores
     * divlistShowCase as false, which stops searchDevices from starting it again; the help dialog
     * calls it regardless of that flag. The TargetApi annotation only affects lint's API checks
     * and adds no runtime guard.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showMainTour() {
        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence();

        MaterialTapTargetPrompt.Builder t1 = new MaterialTapTargetPrompt.Builder(this);
        t1.setTarget(findViewById(R.id.device_add));
        t1.setSecondaryText("Use this for create asset");
        t1.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        t1.setFocalRadius(R.dimen.dp40);
        t1.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        t1.setIcon(R.drawable.ic_positive_black);

        sequence.addPrompt(t1.create(), 3000L);

        sequence.show();

        MaterialTapTargetPrompt.Builder t2 = new MaterialTapTargetPrompt.Builder(this);
        t2.setTarget(findViewById(R.id.device_list_filter));
        t2.setSecondaryText("Use this to open the filter options");
        t2.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        t2.setFocalRadius(R.dimen.dp40);
        t2.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        t2.setIcon(R.drawable.ic_sortup_white);

        sequence.addPrompt(t2.create(), 3000L);

        sequence.show();

        MaterialTapTargetPrompt.Builder t3 = new MaterialTapTargetPrompt.Builder(this);
        t3.setTarget(findViewById(R.id.device_search));
        t3.setSecondaryText("Use this to search the device");
        t3.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        t3.setFocalRadius(R.dimen.dp40);
        t3.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        t3.setIcon(R.drawable.ic_search);
        sequence.addPrompt(t3.create(), 3000L);

        MaterialTapTargetPrompt.Builder t5 = new MaterialTapTargetPrompt.Builder(this);
        t5.setTarget(findViewById(R.id.device_reload));
        t5.setSecondaryText("Use this to reload to device page");
        t5.setAnimationInterpolator(new LinearOutSlowInInterpolator());
        t5.setFocalRadius(R.dimen.dp40);
        t5.setBackgroundColour(getResources().getColor(R.color.colorPrimary));
        t5.setIcon(R.drawable.ic_refresh);
        t5.setBackButtonDismissEnabled(true);
        sequence.addPrompt(t5, 3000L);

        SharedPreferences dialog = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
        SharedPreferences.Editor editor = dialog.edit();
        editor.putBoolean("divlistShowCase",false);
        editor.apply();
    }

    /**
     * Loads the full record of the tapped row with a GET to deviceDetailUrl plus its id, copies
     * each field into the SearchDetailPrefs singleton, saves it and opens DetailActivity. position
     * indexes deviceItems directly, so it has to match the adapter bound to that list.
     */
    @Override
    public void onItemClick(int position) {

        final DeviceItem clickItem = deviceItems.get(position);

        String url = ApiUrls.deviceDetailUrl + clickItem.getId();
        JsonObjectRequest detailRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each object in data overwrites the same singleton fields and is
                            // saved again, so with several objects the last one's values are what
                            // remain saved, and an empty array leaves the previous device's values
                            // in place.
                            JSONArray jsonArray = response.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonobject = jsonArray.getJSONObject(i);
                                SearchDetailPrefs.getInstance().searchIdValue = jsonobject.getString("id");
                               SearchDetailPrefs.getInstance().assetTag = jsonobject.getString("asset_tag");
                               SearchDetailPrefs.getInstance().modelName = jsonobject.getString("mdl_name");
                                SearchDetailPrefs.getInstance().modelId = jsonobject.getString("mdl_id");
                               SearchDetailPrefs.getInstance().serialNo = jsonobject.getString("serial");
                               SearchDetailPrefs.getInstance().menuName = jsonobject.getString("manu_name");
                               SearchDetailPrefs.getInstance().location = jsonobject.getString("loc_name");
                               SearchDetailPrefs.getInstance().itemName = jsonobject.getString("name");
                               SearchDetailPrefs.getInstance().categoryName = jsonobject.getString("cat_name");
                               SearchDetailPrefs.getInstance().companyName = jsonobject.getString("cmp_name");
                                SearchDetailPrefs.getInstance().companyNameId = jsonobject.getString("company_id");
                               SearchDetailPrefs.getInstance().ip = jsonobject.getString("ip");
                               SearchDetailPrefs.getInstance().mac = jsonobject.getString("mac");
                               SearchDetailPrefs.getInstance().addText = jsonobject.getString("added_from_text");
                               SearchDetailPrefs.getInstance().lastUpdate = jsonobject.getString("last_updated_at");
                                SearchDetailPrefs.getInstance().assignedFor = jsonobject.getString("assigned_for");
                                SearchDetailPrefs.getInstance().assignedTo = jsonobject.getString("assigned_to");
                                SearchDetailPrefs.getInstance().requestableText = jsonobject.getString("requestable_text");
                                SearchDetailPrefs.getInstance().highPriority = jsonobject.getString("high_pririty_text");
                                SearchDetailPrefs.getInstance().lastCheckoutProject = jsonobject.getString("last_checkout_project");
                                SearchDetailPrefs.getInstance().currentStatus= jsonobject.getString("current_status");
                                SearchDetailPrefs.getInstance().currentStatusId= jsonobject.getString("current_status_id");
                                SearchDetailPrefs.getInstance().stockPlace= jsonobject.getString("stock_place");
                                SearchDetailPrefs.getInstance().assetOwner= jsonobject.getString("asset_owner");
                                SearchDetailPrefs.getInstance().supplierName= jsonobject.getString("sup_name");
                                SearchDetailPrefs.getInstance().purchaseRef= jsonobject.getString("purchase_invoice");
                                SearchDetailPrefs.getInstance().pldevlocName= jsonobject.getString("pldevloc_name");
                                SearchDetailPrefs.getInstance().soldUser= jsonobject.getString("sold_user");
                                SearchDetailPrefs.getInstance().soldAtFormat= jsonobject.getString("sold_at_format");
                                SearchDetailPrefs.getInstance().soldValueFormat= jsonobject.getString("sold_value_format");
                                SearchDetailPrefs.getInstance().checkoutUsername= jsonobject.getString("checkout");
                                SearchDetailPrefs.getInstance().occureTypeName= jsonobject.getString("device_occure_type_name");
                                SearchDetailPrefs.getInstance().assignedForText= jsonobject.getString("assigned_for_text");
                                SearchDetailPrefs.getInstance().place= jsonobject.getString("place");
                                SearchDetailPrefs.getInstance().placeLoc= jsonobject.getString("place_loc");
                                SearchDetailPrefs.getInstance().lastCheckoutOn= jsonobject.getString("last_checkout_on");
                                SearchDetailPrefs.getInstance().expectedCheckin= jsonobject.getString("expected_checkin");
                                SearchDetailPrefs.getInstance().purchasePrice= jsonobject.getString("purchase_cost_format");
                                SearchDetailPrefs.getInstance().recordCreatedAt= jsonobject.getString("record_created_at");
                                SearchDetailPrefs.getInstance().amcExpireDate= jsonobject.getString("amc_expire_date");
                                SearchDetailPrefs.getInstance().amcSupplier= jsonobject.getString("amc_supp_name");
                                SearchDetailPrefs.getInstance().warrantyMonth= jsonobject.getString("warranty_months");
                                SearchDetailPrefs.getInstance().notes= jsonobject.getString("notes");
                                SearchDetailPrefs.getInstance().uuid= jsonobject.getString("uuid");
                                SearchDetailPrefs.getInstance().orderNum= jsonobject.getString("order_number");
                                SearchDetailPrefs.getInstance().purchaseCurrency= jsonobject.getString("purchase_currency");
                                SearchDetailPrefs.getInstance().purchaseDate= jsonobject.getString("device_purchase_date");
                                SearchDetailPrefs.getInstance().lasearId= jsonobject.getString("leaser_id");
                                SearchDetailPrefs.getInstance().leaseStart= jsonobject.getString("lease_start_date");
                                SearchDetailPrefs.getInstance().leaseEnd= jsonobject.getString("lease_end_date");
                                // getString throws when device_deleted_at is absent, so the reply
                                // has to contain this key for the detail screen to open.
                                jsonobject.getString("device_deleted_at");
                                // soldCurrency is a field of this screen, not of
                                // SearchDetailPrefs; it only decides below whether the
                                // sold_currency array is read.
                                soldCurrency= jsonobject.getString("sold_curreny");
                                SearchDetailPrefs.getInstance().image= jsonobject.getString("device_img");
                                SearchDetailPrefs.getInstance().warrantyStart= jsonobject.getString("warranty_start_date");
                                SearchDetailPrefs.getInstance().warrantyStop= jsonobject.getString("warranty_end_date");

                                SearchDetailPrefs.getInstance().warrantyStatus= jsonobject.getString("warranty_status");
                                SearchDetailPrefs.getInstance().warrantyStatusText= jsonobject.getString("warranty_status_text");
                                SearchDetailPrefs.getInstance().webDate= jsonobject.getString("wed");
                                SearchDetailPrefs.getInstance().invoiceDate= jsonobject.getString("inv");
                                SearchDetailPrefs.getInstance().webFormate= jsonobject.getString("wed_format");
                                SearchDetailPrefs.getInstance().invoiceDateFormate= jsonobject.getString("inv_format");
                                SearchDetailPrefs.getInstance().months= jsonobject.getString("month");
                                SearchDetailPrefs.getInstance().endDate= jsonobject.getString("end_format");
                                SearchDetailPrefs.getInstance().invoiceDateMain= jsonobject.getString("invoice_date");

                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchase= jsonobject.getString("is_warranty_basedon_purchase");
                                SearchDetailPrefs.getInstance().warrantyBasedOnStartEnd= jsonobject.getString("is_warranty_basedon_start_end_date");
                                SearchDetailPrefs.getInstance().warrantyBasedOnPurchaseInvoice= jsonobject.getString("is_warranty_basedon_purchase_invoice");

                                // backPage is set to the text "null", not to a null reference.
                                SearchDetailPrefs.getInstance().backPage ="null";
                                SearchDetailPrefs.getInstance().saveSearch(DeviceListpage.this);
                            }



                            // org.json's getString turns a JSON null into the text "null", so this
                            // test skips the purchase_currency array when the device has none.
                            // With several entries, the last one's name and symbol remain saved.
                            if(!"null".equals(SearchDetailPrefs.getInstance().purchaseCurrency)){


                                JSONArray purchaseCurrency = response.getJSONArray("purchase_currency");

                                for (int i = 0; i < purchaseCurrency.length(); i++) {
                                    JSONObject jsonobject1 = purchaseCurrency.getJSONObject(i);
                                    SearchDetailPrefs.getInstance().currencyName = jsonobject1.getString("name");
                                    SearchDetailPrefs.getInstance().currencyLogo = jsonobject1.getString("symbol");
                                    SearchDetailPrefs.getInstance().saveSearch(DeviceListpage.this);
                                }

                            }

                            // Same test for the sold currency; only its symbol is kept.
                            if(!"null".equals(soldCurrency)){

                                JSONArray SoldCurrency = response.getJSONArray("sold_currency");

                                for (int i = 0; i < SoldCurrency.length(); i++) {
                                    JSONObject jsonobject2 = SoldCurrency.getJSONObject(i);

                                    SearchDetailPrefs.getInstance().soldAtSymbol = jsonobject2.getString("symbol");
                                    SearchDetailPrefs.getInstance().saveSearch(DeviceListpage.this);
                                }
                            }

                            // Reached only when every field above was present; a missing key
                            // throws first, and the catch only prints the trace, so no message is
                            // shown and the detail screen stays closed.
                            Intent ie = new Intent(DeviceListpage.this, DetailActivity.class);
                            ie.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(ie);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // TimeoutError gets the timeout message, and an error not matched by these
                        // tests, AuthFailureError among them, shows its own text before the login
                        // prompt below.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(DeviceListpage.this, "error" + error, Toast.LENGTH_LONG).show();
                        }

                        if(error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(DeviceListpage.this)
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Unauthorized Access")
                                    .setCancelable(false)
                                    .setMessage("Please login again")
                                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing Shared Preferences
                                            SharedPreferences settings = getSharedPreferences("prefsave",
                                                    Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.clear();
                                            editor.commit();
                                            Intent intent = new Intent(DeviceListpage.this, MainActivity.class);
                                            // setFlags replaces any flags set before it, then
                                            // NO_ANIMATION is added; CLEAR_TOP finishes the
                                            // activities above an existing MainActivity in this
                                            // task.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                            startActivity(intent);
                                            finish();
                                        }
                                    })
                                    .show();
                        }

                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if(SessionPrefs.getInstance().token.length()>0){
                    headers.put("token",SessionPrefs.getInstance().token);
                    headers.put("apptoken","YOUR_APP_TOKEN");
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                }
                else {
                    headers.put("Content-Type","application/x-www-form-urlencoded");
                    headers.put("apptoken","YOUR_APP_TOKEN");
                }
                return headers;
            }
        };

        detailQueue = Volley.newRequestQueue(this);
        detailQueue.add(detailRequest);

    }

    /**
     * Goes to the dashboard instead of running the default back handling, which is never called.
     * CLEAR_TOP finishes every activity above an existing dashboard in the task, this one
     * included; otherwise a new dashboard is started on top. The zoom buttons are then set back to
     * their zoom-in state.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this, dashoard.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        zoomOutButton.setVisibility(View.GONE);
        zoomInButton.setVisibility(View.VISIBLE);

    }

    /**
     * Sends the user to the splash screen when there is no session token; otherwise binds the
     * views, sets the default sort, wires every handler and starts the first search when a network
     * is available.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navdevicepagelist);


        // The single | operator evaluates all three tests; an empty token and the text "null" in
        // any letter case both count as signed out. CLEAR_TASK with NEW_TASK makes the splash
        // screen replace the whole task.
        if((SessionPrefs.getInstance().token.length() < 1)| (SessionPrefs.getInstance().token.equalsIgnoreCase(""))|(SessionPrefs.getInstance().token.equalsIgnoreCase("null"))){
            Intent i = new Intent(getApplicationContext(), Splashpage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else{

            Toolbar toolbar = findViewById(R.id.toolbar_device_list_page);
            setSupportActionBar(toolbar);
            // Created before any handler can run, since clearDeviceItems and the scroll listener
            // both use it.
            deviceItems = new ArrayList<>();
            orderByFilterView = findViewById(R.id.device_orderby_filter);
            searchEditText = findViewById(R.id.edt_search_text);
            searchTrigger = findViewById(R.id.search_values);
            searchBarLayout = findViewById(R.id.scan_toolbar);
            filterBar=findViewById(R.id.device_filter);
            availableRecordsText = findViewById(R.id.tot_device_list);
            openBarcodeButton = findViewById(R.id.open_barcode);
            noDataText = findViewById(R.id.textno_data);
            recyclerView = findViewById(R.id.recycle_view_deviceNav);
            loadingStatus = findViewById(R.id.Loading);
            scannerReminder = findViewById(R.id.scanner_reminder);
           
            imageSortAscending = findViewById(R.id.imagedeviceassending);
            imageSortDescending = findViewById(R.id.imagedevicedec);

            sortAscendingLabel = findViewById(R.id.sorting_device_0);
            sortDescendingLabel = findViewById(R.id.sorting_device_1);

            orderByValue = findViewById(R.id.hide_device_order_by);
            // The default order_by "7" is also what the "updated" menu entry sets, and the default
            // order_dir "1" is what the descending label sets.
            orderByValue.setText("7");
            sortingByValue = findViewById(R.id.hide_device_sorting_by);
            sortingByValue.setText("1");

            searchTrigger.setEnabled(true);

            zoomInButton=findViewById(R.id.dev_list_zoom_in_btn);
            zoomOutButton=findViewById(R.id.dev_list_zoom_out_btn);
            helpButton=findViewById(R.id.help_devcie);
            reloadButton=findViewById(R.id.device_reload);
            addDeviceButton=findViewById(R.id.device_add);
            filterButton=findViewById(R.id.device_list_filter);
            searchButton=findViewById(R.id.device_search);
            backButton=findViewById(R.id.device_list_backbtn);

            // With a one-entry array, layoutAnimations.length - 1 is 0, so the test fails and
            // animationIndex is set back to 0.
            if (animationIndex < layoutAnimations.length - 1) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }

            addDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddDevice();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onBackPressed();

                }

            });

            // Toggles the filter bar. The first tap, whether it opens or closes the bar, also
            // starts the order-by tour, which then clears its flag.
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterBar.getVisibility() == View.VISIBLE) {
                        filterBar.setVisibility(View.GONE);
                    } else {

                        filterBar.setVisibility(View.VISIBLE);


                    }

                    SharedPreferences dialog = getSharedPreferences("DIALOG_BOX", MODE_PRIVATE);
                    boolean divlistBoSheetShowCase = dialog.getBoolean("divlistBoSheetShowCase", true);
                    if(divlistBoSheetShowCase)
                        showOrderByTour();
                }
            });

            // Reload reruns the search with the current key and sort; it does not reset
            // pageNumber, disable the search button or check for a network first.
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchDevices();
                }
            });


            helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs the tours whatever their stored flags say; the order-by tour is
                    // included only while the filter bar is open.
                    new AlertDialog.Builder(DeviceListpage.this)
                            .setIcon(R.drawable.ic_help_yellow)
                            .setTitle("User Guide")
                            .setMessage("If you want to show the intro tour again ?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (filterBar.getVisibility() == View.VISIBLE) {
                                        showOrderByTour();
                                    }
                                    showMainTour();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }

            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(searchBarLayout.getVisibility()==View.VISIBLE)
                        searchBarLayout.setVisibility(View.GONE);
                    else
                        searchBarLayout.setVisibility(View.VISIBLE);
                }
            });

            // The popup only records the chosen order_by code through onMenuItemClick; the search
            // is not rerun until a sort label, reload or search is used.
            orderByFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(DeviceListpage.this, orderByFilterView);
                    popup.setOnMenuItemClickListener(DeviceListpage.this);
                    popup.inflate(R.menu.devices_popup_orderby_filter);
                    popup.show();
                }
            });

            // Ascending applies only when an order_by code is set. It stores order_dir "0", starts
            // a new search from page 1 and swaps the labels so only the descending option is
            // offered next.
            sortAscendingLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(orderByValue.getText().toString().length()>0){
                        sortingByValue.setText("0");

                        pageNumber = 1;
                        clearDeviceItems();
                        if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                            searchDevices();
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        sortAscendingLabel.setVisibility(View.GONE);
                        imageSortAscending.setVisibility(View.GONE);
                        sortDescendingLabel.setVisibility(View.VISIBLE);
                        imageSortDescending.setVisibility(View.VISIBLE);
                    }

                }
            });

            // Mirror of the ascending handler: stores order_dir "1" and swaps the labels back so
            // only ascending is offered.
            sortDescendingLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(orderByValue.getText().toString().length()>0){
                        sortingByValue.setText("1");
                        pageNumber = 1;
                        clearDeviceItems();
                        if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                            searchDevices();
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                        sortDescendingLabel.setVisibility(View.GONE);
                        imageSortDescending.setVisibility(View.GONE);
                        sortAscendingLabel.setVisibility(View.VISIBLE);
                        imageSortAscending.setVisibility(View.VISIBLE);
                    }

                }
            });
            // A search key saved earlier is put in the field. This runs before the text watcher is
            // added below, so it does not reset scannerReminder.
            if (DashboardPrefs.getInstance().devicePage.length() > 0) {

                searchBarLayout.setVisibility(View.VISIBLE);
                searchEditText.setText(DashboardPrefs.getInstance().devicePage);
            }

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                // Every edit, including setText calls made after this watcher is added, saves the
                // field's text as the search key and sets scannerReminder to "No data", which
                // stops key_type from being sent.
                @Override
                public void afterTextChanged(Editable editable) {
                    scannerReminder.setText("No data");
                    DashboardPrefs.getInstance().devicePage = editable.toString();
                    DashboardPrefs.getInstance().saveDevicePrefs(DeviceListpage.this);
                }
            });
            // Any editor action empties the list first; only the search action goes on to the
            // trigger's click handler, whichever of its two handlers is installed, and is reported
            // as handled.
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    clearDeviceItems();
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchTrigger.performClick();
                        return true;
                    }
                    return false;
                }
            });
            // Starts a new search from page 1 when the trimmed field text is not empty. The button
            // is disabled until the reply or error handler re-enables it, so taps are ignored
            // while the search is running.
            searchTrigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDeviceItems();
                    pageNumber = 1;
                    hideKeyboard();
                    if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please Enter data", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 55, 35);
                        searchEditText.requestFocus();
                        toast.show();
                    } else {
                        if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                            searchTrigger.setEnabled(false);
                            searchDevices();
                        } else {
                            Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            // Records this screen as the scanner's caller in DashboardPrefs before opening the
            // scanner.
            openBarcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardPrefs.getInstance().deviceTagScanner = "DeviceListpage";
                    DashboardPrefs.getInstance().saveDevicePrefs(DeviceListpage.this);
                    startActivity(new Intent(DeviceListpage.this, ScannedBarcodeActivity.class));
                }
            });

            // When opened with a display_Value extra, that value becomes the field text and the
            // saved search key. The setText call triggers the watcher, which sets scannerReminder
            // to "No data", so the saved scannerId is written to scannerReminder afterwards; this
            // line order keeps it.
            if (getIntent().getStringExtra("display_Value") != null) {
                searchEditText.setText(getIntent().getStringExtra("display_Value"));
                DashboardPrefs.getInstance().devicePage = getIntent().getStringExtra("display_Value");
                DashboardPrefs.getInstance().saveDevicePrefs(this);
                searchBarLayout.setVisibility(View.VISIBLE);
                scannerReminder.setText(DashboardPrefs.getInstance().scannerId);
                // Replaces the handler set above. It checks the saved search key rather than the
                // field's trimmed text and leaves pageNumber unchanged.
                searchTrigger.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDeviceItems();
                        hideKeyboard();
                        if (TextUtils.isEmpty(DashboardPrefs.getInstance().devicePage)) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Please Enter data", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 55, 35);
                            searchEditText.requestFocus();
                            toast.show();
                        } else {
                            if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                                searchTrigger.setEnabled(false);
                                searchDevices();
                            } else {
                                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });


            }

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // Attached after the layout manager is set, which the listener's cast depends on.
            attachScrollListener();

            // swipe left or right (4 | 8) asks to delete the device
            ItemTouchHelper itemHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                    12) {

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                   RecyclerView.ViewHolder target) {
                    // Returning false refuses any move; with drag directions set to 0 no drag is
                    // started.
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

                    // The swiped row's view tag, cast to String, is taken as the device id. The
                    // row is not removed from deviceItems here; the confirm dialog decides what
                    // follows.
                    confirmDelete((String) viewHolder.itemView.getTag());

                }
            });

            itemHelper.attachToRecyclerView(recyclerView);



            // Sets deviceListHeadingHide to "show" on the SearchDetailPrefs singleton without
            // saving it, swaps to the zoom-out button and reruns the search so the rows are
            // rebuilt. The buttons' enabled states change only when a request is actually sent.
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clearDeviceItems();
                    SearchDetailPrefs.getInstance().deviceListHeadingHide ="show";
                    zoomInButton.setVisibility(View.GONE);
                    zoomOutButton.setVisibility(View.VISIBLE);
                    if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                        zoomInButton.setEnabled(false);
                        zoomOutButton.setEnabled(true);
                        searchTrigger.setEnabled(false);
                        searchDevices();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Mirror of the zoom-in handler, storing "hide" and swapping back to the zoom-in
            // button.
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clearDeviceItems();

                    SearchDetailPrefs.getInstance().deviceListHeadingHide = "hide";
                    zoomInButton.setVisibility(View.VISIBLE);
                    zoomOutButton.setVisibility(View.GONE);
                    if (NetworkUtils.isNetworkAvailable(DeviceListpage.this)) {
                        zoomOutButton.setEnabled(false);
                        zoomInButton.setEnabled(true);
                        searchTrigger.setEnabled(false);
                        searchDevices();
                    } else {
                        Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The first search is sent only when a network is available; otherwise the list stays
            // empty until the user searches or reloads.
            if (NetworkUtils.isNetworkAvailable(this)) {
                searchDevices();
            } else {
                Toast.makeText(getApplicationContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            }

        }

    }
    /**
     * Maps each order-by entry to a code stored in orderByValue: tag 1, model 2, location 3,
     * status 4, checkout user 5, last checkout 6, updated 7. The code goes out as order_by on the
     * next search, for example "3" after picking location. Every case, the default included,
     * reports the click as handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tag_name:
                orderByValue.setText("1");
                item.setChecked(true);
                return true;
            case R.id.model_name:
                orderByValue.setText("2");
                item.setChecked(true);
                return true;
            case R.id.location:
                orderByValue.setText("3");
                item.setChecked(true);
                return true;
            // Status and checkout user set the code without marking their menu item as checked,
            // unlike the other entries.
            case R.id.device_status:
                orderByValue.setText("4");
                return true;
            case R.id.checkout_user:
                orderByValue.setText("5");
                return true;
            case R.id.last_checkout:
                orderByValue.setText("6");
                item.setChecked(true);
                return true;
            case R.id.updated:
                orderByValue.setText("7");
                item.setChecked(true);
                return true;
            default:
                return true;
        }

    }

}
