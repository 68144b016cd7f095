/*
 * Shows a scrollable list of procurement requests fetched from the server with Volley, with
 * search, sort and paging controls and a navigation drawer to other screens. A full load
 * (loadProcurements) clears the shared procurements list, resets the paging state and builds a
 * fresh adapter from the response. Scrolling to the last row calls loadNextPage, which, while the
 * server reports a further page, sends loadProcurementPage with an index and appends the rows to
 * the same list. The search text and two hidden TextViews holding the sort field and direction
 * supply the form parameters of both requests. onCreate must create the list and find every view
 * before the first load, because the load reads those views and its callbacks write to them.
 */
package com.velnerel.itm.ProcurementsPages.ProcurementPagemain;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.velnerel.itm.NagivationPages.MyitemsFolder.myitems;
import com.velnerel.itm.NagivationPages.Profilepagenoedit;
import com.velnerel.itm.NagivationPages.RequestableDevicePage.Requestable_devices;
import com.velnerel.itm.NagivationPages.StatusBoard;
import com.velnerel.itm.NagivationPages.change_password;
import com.velnerel.itm.ProcurementsPages.ProcurementRequestInfo;
import com.velnerel.itm.ProcurementsPages.ProcurementModels.Procurement;
import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.ServiceTickets;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;
import com.velnerel.itm.openpages.dashoard;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own adapter click listener, which opens the detail screen, and as the popup menu
 * listener for the order-by choices.
 */
public class Procurement_Requests extends AppCompatActivity implements ProcurementListAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Replaced with a new instance on every full load. Page loads only call notifyDataSetChanged
     * on it, so a page load needs a full load to have built it first.
     */
    private ProcurementListAdapter procurementAdapter;
    private AppBarLayout searchAppBar;
    private BottomAppBar filterBottomBar;
    DrawerLayout drawerLayout;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    TextView navUserName, navUserEmail;
    EditText searchEditText;
    /**
     * Backing list shared by the adapter, the scroll check and onItemClick. Full loads clear it
     * and page loads append to it. It is created in onCreate before anything reads it.
     */
    private ArrayList<Procurement> procurements;
    ImageView navProfileImage;
    /**
     * A new dialog is created on each full load. The page-load handlers dismiss whichever one the
     * latest full load created.
     */
    ProgressDialog progressDialog;
    /**
     * loadingStatusView's text also works as a mode flag. A successful response sets it to "No",
     * and loadNextPage sets it to "load_device" so the page request's getParams adds the index.
     */
    TextView searchButton, loadingStatusView, totalRecordsView;
    /**
     * Number sent as the page index. A full load resets it to 1 and each successful page response
     * adds one.
     */
    int pageCount = 1;
    /**
     * isNextIndex, currentIndex and isPrevIndex hold the server's paging strings from the latest
     * successful response. pageIndex is copied from pageCount just before a page request.
     */
    String pageIndex, isNextIndex, currentIndex, isPrevIndex;

    /**
     * True while a page request is in flight, so the scroll listener doesn't queue a second one.
     * Both the success and error handlers of the page request set it back to false.
     */
    boolean isLoadingPage = false;
    /**
     * Created lazily by whichever load runs first, then reused by later requests. onDestroy stops
     * it.
     */
    private RequestQueue requestQueue;
    /**
     * Layout animations played when a full load repopulates the list, picked by animationIndex.
     */
    int[] layoutAnimations =
            {
                    R.anim.layout_animation_right_to_left

            };
    /**
     * Index into layoutAnimations. With one entry it stays 0.
     */
    int animationIndex = 0;
    TextView orderByFilterView, sortAscButton, sortDescButton;
    /**
     * Hidden holders for the sort parameters. orderByField keeps a column code "1" to "8" and
     * sortDirection keeps "0" for ascending or "1" for descending. Both requests read them as
     * text.
     */
    TextView orderByField, sortDirection;
    ImageView sortAscIcon, sortDescIcon;
    /**
     * Latest filter_record value from a successful response. It is assigned but only the local
     * copy in each handler is displayed.
     */
    String filterRecord;

    private void openStatusBoard(){
        Intent intent = new Intent(this, StatusBoard.class);
        startActivity(intent);
    }

    private void openProfile(){
        Intent intent = new Intent(this, Profilepagenoedit.class);
        startActivity(intent);
    }
    /**
     * Starts a fresh first-page load. It resets the list and paging state at once, then the
     * response rebuilds the adapter and records whether another page exists. Search, refresh and
     * both sort buttons call it.
     */
    private void loadProcurements(){
        // The list is emptied and the old adapter notified before the request goes out, so stale
        // rows disappear while the dialog shows.
        procurements.clear();
        if (procurementAdapter != null) {
            procurementAdapter.notifyDataSetChanged();
        }
        // Resetting isNextIndex to null blocks scroll paging until this response says there is a
        // next page. Without it, a scroll during the load could request a page of the previous
        // query.
        pageCount = 1;
        isNextIndex = null;
        progressDialog = new ProgressDialog(Procurement_Requests.this);
        progressDialog.setMessage("Please wait... ");
        progressDialog.show();

        // The search text and sort values are captured now as finals. Edits made while the request
        // is pending don't change what it sends.
        final String searchKey = searchEditText.getText().toString().trim();

        final String orderBy = orderByField.getText().toString().trim();
        final String orderDir = sortDirection.getText().toString().trim();

        // POSTs form-encoded parameters to the list endpoint. The response is read in two
        // independent steps: paging metadata, then the row data.
        Request<String> strReq =
                new StringRequest(
                        Request.Method.POST,
                        ApiUrls.procurementListUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    Log.e("SITM",response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    String Status = jsonObject.getString("status");
                                    // Paging fields and the record count are only taken when
                                    // status is "success", ignoring case. A missing field throws
                                    // into the catch, which leaves isNextIndex null and so stops
                                    // paging.
                                    if (Status.equalsIgnoreCase("success")) {
                                        String deviceCount = jsonObject.getString("tot");
                                        filterRecord = jsonObject.getString("filter_record");
                                        isNextIndex = jsonObject.getString("is_next_index");
                                        currentIndex = jsonObject.getString("current_index");
                                        isPrevIndex = jsonObject.getString("is_prev_index");
                                        loadingStatusView.setText("No");
                                        // The count shown depends on whether a search is active.
                                        // For example, with search "laptop", filter_record "3" and
                                        // tot "40", the label reads "Available Records: 3". With
                                        // an empty search it reads "Available Records: 40".
                                        if (searchKey.length() > 0) {
                                            String filterRecord = jsonObject.getString("filter_record");
                                            totalRecordsView.setText("Available Records: "+filterRecord);
                                        } else {
                                            totalRecordsView.setText("Available Records: "+deviceCount);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Parses the response again in its own try, so rows still load
                                // when the first step failed. If "data" is missing or not an
                                // array, the catch dismisses the dialog and the list stays empty.
                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);

                                        String id = data.getString("id");
                                        String tag = data.getString("procure_tag");
                                        String creatorName = data.getString("creator_name");
                                        String title = data.getString("title");
                                        String department = data.getString("dep_name");
                                        String ccName = data.getString("cc_name");
                                        String priority = data.getString("priority");
                                        String status = data.getString("status");
                                        String pab = data.getString("pab");
                                        String incharge = data.getString("incharge_name");
                                        String approval = data.getString("approval_required");
                                        String created = data.getString("created_at_format");
                                        String updated = data.getString("updated_at_format");
                                        String before = data.getString("deadline_format");

                                        // The constructor arguments follow the order id, tag,
                                        // creator, title, department, cc name, priority, status,
                                        // pab, incharge, approval, created, updated, deadline.
                                        // Reordering the reads would shift the fields.
                                        procurements.add(
                                                new Procurement(id, tag, creatorName,title,department,ccName,priority,status,pab,incharge,approval,created,updated,before)
                                        );
                                    }


                                    // A fresh adapter is attached on every full load, so the click
                                    // listener below has to be set again each time.
                                    procurementAdapter = new ProcurementListAdapter(Procurement_Requests.this, procurements);
                                    recyclerView.setAdapter(procurementAdapter);
                                    // Sets up the layout animation before notifying, and
                                    // scheduleLayoutAnimation then replays it for the new rows.
                                    LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(Procurement_Requests.this, layoutAnimations[animationIndex]);
                                    recyclerView.setLayoutAnimation(animationController);
                                    procurementAdapter.notifyDataSetChanged();
                                    recyclerView.scheduleLayoutAnimation();
                                    procurementAdapter.setOnItemClickListener(Procurement_Requests.this);
                                    // The dialog is dismissed only after the list is shown. The
                                    // catch below dismisses it on a parse failure.
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The dialog is dismissed before any message, so it never stays up
                                // after a failed request.
                                progressDialog.dismiss();
                                // Only the first matching error type shows a toast. Errors of
                                // other types show none here.
                                if (error instanceof NetworkError) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Cannot connect to Internet! Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                } else if (error instanceof ServerError){
                                    Toast.makeText(getApplicationContext(),
                                            "The server could not be found. Please try again after some time!!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error.toString()
                                        .contains("com.android.volley.NoConnectionError")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Cannot connect to Internet!Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Connection TimeOut! Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                                // Checked separately from the chain above, by the error's string
                                // form. An auth failure clears the "prefsave" preferences and
                                // returns to MainActivity once the user taps OK.
                                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                                    new AlertDialog.Builder(Procurement_Requests.this)
                                            .setIcon(R.drawable.ic_report_problem_red)
                                            .setTitle("Unauthorized Access")
                                            .setMessage("Please login again")
                                            .setNegativeButton(
                                                    "OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            SharedPreferences.Editor editor = getSharedPreferences("prefsave", Context.MODE_PRIVATE).edit();
                                                            editor.clear();
                                                            // commit writes the cleared preferences
                                                            // synchronously, so they are empty before the next
                                                            // screen starts.
                                                            editor.commit();
                                                            Intent intent = new Intent(Procurement_Requests.this, MainActivity.class);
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
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The token header is sent only when the session token is non-empty. The
                        // app token and form content type are sent in both cases.
                        if (SessionPrefs.getInstance().token.length() > 0) {
                            params.put("token", SessionPrefs.getInstance().token);
                            params.put("apptoken", "YOUR_APP_TOKEN");
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                        } else {
                            params.put("Content-Type", "application/x-www-form-urlencoded");
                            params.put("apptoken", "YOUR_APP_TOKEN");
                        }
                        return params;
                    }

                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Empty values are left out. With the defaults "8" and "1" and no search,
                        // the body has order_dir=1 and order_by=8.
                        if (searchKey.length() > 0) {
                            params.put("search_key", searchKey);
                        }
                        // order_by is only sent together with order_dir. A field code with an
                        // empty direction sends neither.
                        if (orderDir.length() > 0) {
                            params.put("order_dir", orderDir);
                            if (orderBy.length() > 0) {
                                params.put("order_by", orderBy);
                            }
                        }
                        return params;
                    }
                };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Procurement_Requests.this);
        }

        // 2000 ms timeout and zero retries, so a slow server fails after one attempt and the error
        // listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(2000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every load goes to the server and the list and counts stay current.
        strReq.setShouldCache(false);
        requestQueue.add(strReq);
    }
    /**
     * Requests the page in pageIndex and appends its rows to the existing list and adapter. Only
     * loadNextPage calls it, after setting the flag and index that getParams reads.
     */
    private void loadProcurementPage(){

        final String searchKey = searchEditText.getText().toString().trim();

        final String orderBy = orderByField.getText().toString().trim();
        final String orderDir = sortDirection.getText().toString().trim();

        Request<String> strReq =
                new StringRequest(
                        Request.Method.POST,
                        ApiUrls.procurementListUrl,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Cleared first, so any failure below still lets the next scroll
                                // request a page.
                                isLoadingPage = false;
                                try {
                                    Log.e("SITM",response);
                                    JSONObject jsonObject = new JSONObject(response);
                                    String Status = jsonObject.getString("status");
                                    if (Status.equalsIgnoreCase("success")) {
                                        String deviceCount = jsonObject.getString("tot");
                                        filterRecord = jsonObject.getString("filter_record");
                                        isNextIndex = jsonObject.getString("is_next_index");
                                        currentIndex = jsonObject.getString("current_index");
                                        isPrevIndex = jsonObject.getString("is_prev_index");
                                        // pageCount only grows on a successful page. After a
                                        // failed page the next scroll asks for the same index
                                        // again, if isNextIndex still allows it.
                                        pageCount++;
                                        loadingStatusView.setText("No");
                                        if (searchKey.length() > 0) {
                                            String filterRecord = jsonObject.getString("filter_record");
                                            totalRecordsView.setText("Available Records: "+filterRecord);
                                        } else {
                                            totalRecordsView.setText("Available Records: "+deviceCount);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);

                                        String id = data.getString("id");
                                        String tag = data.getString("procure_tag");
                                        String creatorName = data.getString("creator_name");
                                        String title = data.getString("title");
                                        String department = data.getString("dep_name");
                                        String ccName = data.getString("cc_name");
                                        String priority = data.getString("priority");
                                        String status = data.getString("status");
                                        String pab = data.getString("pab");
                                        String incharge = data.getString("incharge_name");
                                        String approval = data.getString("approval_required");
                                        String created = data.getString("created_at_format");
                                        String updated = data.getString("updated_at_format");
                                        String before = data.getString("deadline_format");

                                        procurements.add(
                                                new Procurement(id, tag, creatorName,title,department,ccName,priority,status,pab,incharge,approval,created,updated,before)
                                        );
                                    }

                                    // Notifies the adapter built by the last full load instead of
                                    // replacing it, so the scroll position is kept as rows are
                                    // appended.
                                    procurementAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Dismisses the dialog from the last full load, which has
                                    // normally been dismissed already.
                                    progressDialog.dismiss();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reset here as well, so an error doesn't leave paging blocked.
                                isLoadingPage = false;
                                progressDialog.dismiss();
                                if (error instanceof NetworkError) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Cannot connect to Internet! Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                } else if (error instanceof ServerError){
                                    Toast.makeText(getApplicationContext(),
                                            "The server could not be found. Please try again after some time!!",
                                            Toast.LENGTH_LONG).show();
                                } else if (error.toString()
                                        .contains("com.android.volley.NoConnectionError")) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Cannot connect to Internet!Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            "Connection TimeOut! Please check your internet connection.",
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                                    new AlertDialog.Builder(Procurement_Requests.this)
                                            .setIcon(R.drawable.ic_report_problem_red)
                                            .setTitle("Unauthorized Access")
                                            .setMessage("Please login again")
                                            .setNegativeButton(
                                                    "OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            SharedPreferences.Editor editor = getSharedPreferences("prefsave", Context.MODE_PRIVATE).edit();
                                                            editor.clear();
                                                            editor.commit();
                                                            Intent intent = new Intent(Procurement_Requests.this, MainActivity.class);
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
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Unlike the full load, the token header is always sent, empty or not.
                        params.put("token", SessionPrefs.getInstance().token);
                        params.put("apptoken", "YOUR_APP_TOKEN");
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        return params;
                    }

                    @Override
                    protected Map<String,String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        if (searchKey.length() > 0) {
                            params.put("search_key", searchKey);
                        }
                        if (orderDir.length() > 0) {
                            params.put("order_dir", orderDir);
                            if (orderBy.length() > 0) {
                                params.put("order_by", orderBy);
                            }
                        }
                        // The index is sent only while loadingStatusView reads "load_device",
                        // which loadNextPage sets just before this request. Volley reads getParams
                        // when it builds the body, so the flag is checked then, not when the
                        // request object is created.
                        if (loadingStatusView.getText().toString().equalsIgnoreCase("load_device")) {
                            params.put("index", pageIndex);
                        }
                        return params;
                    }
                };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(Procurement_Requests.this);
        }

        strReq.setRetryPolicy(new DefaultRetryPolicy(2000,0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        requestQueue.add(strReq);
    }
    private void openChangePassword() {
        Intent intent = new Intent(this, change_password.class);
        startActivity(intent);
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    private void openDashboard() {
        Intent intent = new Intent(this, dashoard.class);
        startActivity(intent);
    }

    /**
     * Registers the listener that drives paging. It fires on every scroll and relies on
     * loadNextPage and isLoadingPage to drop extra calls.
     */
    private void setupScrollPaging() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // load the next page once the last item is reached
                if (!isLoadingPage && layoutManager != null && layoutManager.findLastVisibleItemPosition() == procurements.size() - 1) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        // isNextIndex is only set by a successful list response and stays null until one
        // arrives. Only the exact value "1" (any case) asks for another page.
        if ("1".equalsIgnoreCase(isNextIndex)) {
            // Switches getParams into page mode so the page request adds the index parameter.
            loadingStatusView.setText("load_device");
            // Set before the request is queued, so scroll events until the response arrives are
            // ignored.
            isLoadingPage = true;
            // pageIndex takes pageCount, which only a successful page response increments. The
            // first call sends index "1" and, once it succeeds, the next sends "2". The first
            // full load sends no index at all.
            pageIndex = String.valueOf(pageCount);
            loadProcurementPage();
            Log.e("SITM", "count" + pageCount);
        }
    }

    /**
     * Asks for confirmation before logging out. Confirming wipes the dialog and login preferences
     * and opens MainActivity. Cancelling re-enables the drawer's logout item, which the drawer
     * disables on each tap.
     */
    private void showLogoutDialog() {
        final MessageDialog.Builder builder = new MessageDialog.Builder(this);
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
                SharedPreferences preferences = getSharedPreferences("DIALOG",MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // SharedPreferences.Editor applies clear() before any puts in the same commit, so
                // "DIALOG" ends up holding only firstStart = true.
                editor.putBoolean("firstStart",true);
                editor.clear();
                editor.commit();
                SessionPrefs.getInstance().clearLoginPrefs(getApplicationContext());
                Intent intent = new Intent(Procurement_Requests.this, MainActivity.class);
                startActivity(intent);
                // finish removes this screen, so back from the login screen can't return to it.
                finish();
            }
        });
        builder.setOnNegativeClicked(new DialogCallback() {
            @Override
            public void onClick() {
                //stays in the page.
                navigationView.getMenu().findItem(R.id.out).setEnabled(true);
            }
        });
        builder.build();
    }

    private void openMyItems() {
        Intent intent = new Intent(this, myitems.class);
        startActivity(intent);
    }

    /**
     * Refresh is a full load, so it also resets paging and picks up the current search text and
     * sort values.
     */
    private void refreshProcurements() {
        loadProcurements();
    }

    private void openRequestableDevices() {
        Intent intent = new Intent(this, Requestable_devices.class);
        startActivity(intent);
    }

    private void openServiceTickets() {
        Intent intent = new Intent(this, ServiceTickets.class);
        startActivity(intent);
    }
    /**
     * Opens the detail screen for the tapped row, passing its fields as string extras. position
     * indexes procurements, the same list the adapter shows.
     */
    @Override
    public void onItemClick(int position) {
        Intent detailIntent = new Intent(this, ProcurementRequestInfo.class);
        Procurement clickedItem = procurements.get(position);

        detailIntent.putExtra("procureid", clickedItem.getId());
        detailIntent.putExtra("procureTag", clickedItem.getProcureTag());
        detailIntent.putExtra("procureCreatorName", clickedItem.getCreatorName());
        detailIntent.putExtra("procureTitle", clickedItem.getTitle());
        detailIntent.putExtra("depName", clickedItem.getDepName());
        detailIntent.putExtra("ccName", clickedItem.getCcName());
        detailIntent.putExtra("purchaseIncharge", clickedItem.getInchargeName());
        detailIntent.putExtra("approval", clickedItem.getApprovalRequired());
        detailIntent.putExtra("pab", clickedItem.getPab());
        detailIntent.putExtra("createdDate", clickedItem.getCreatedAt());
        detailIntent.putExtra("beforeDate", clickedItem.getDeadline());
        detailIntent.putExtra("priority", clickedItem.getPriority());
        detailIntent.putExtra("status", clickedItem.getStatus());

        startActivity(detailIntent);
    }
    /**
     * Opens the dashboard instead of the default back action. super isn't called, so this activity
     * isn't finished and stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, dashoard.class);
        startActivity(i);
    } // back to the dash

    /**
     * Sends the user to the splash screen when there is no usable session token. Otherwise it
     * wires the views and starts the first load. The list, search field, sort holders, status view
     * and record view are all set up before loadProcurements runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_procurements);
        // The token counts as missing when it is empty or the literal text "null", ignoring case.
        // The single | evaluates all three tests.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent intent = new Intent(getApplicationContext(), Splashpage.class);
            // These flags clear the task, so back from the splash screen can't return here without
            // a session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            /**drawer layout and navigation view**/
            drawerLayout = (DrawerLayout) findViewById(R.id.dl);
            drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this,
                    drawerLayout, toolbar, R.string.Open, R.string.Close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            //search view
            searchEditText = (EditText) findViewById(R.id.edit_text_search);
            searchButton = (TextView) findViewById(R.id.gosearch);
            loadingStatusView = (TextView) findViewById(R.id.loadingprocument);

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a non-empty search reloads. Clearing the text and tapping search keeps
                    // the filtered list, and the refresh item is needed to see every record again.
                    if (searchEditText.length() > 0) {
                        procurements.clear();
                        loadProcurements();
                    }
                    hideKeyboard();
                }
            });

            orderByFilterView = (TextView) findViewById(R.id.orderby_percurment_filter);
            orderByFilterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each tap. Choosing an item only changes the stored
                    // field code, and the list is re-sorted on the next load.
                    PopupMenu popup = new PopupMenu(Procurement_Requests.this, orderByFilterView);
                    popup.setOnMenuItemClickListener(Procurement_Requests.this);
                    popup.inflate(R.menu.procurment_popup_orderby_filter);
                    popup.show();
                }
            });

            sortAscIcon = (ImageView) findViewById(R.id.imageassending);
            sortDescIcon = (ImageView) findViewById(R.id.imagedec);

            orderByField = (TextView) findViewById(R.id.hide_pro_order_by);
            // Default sort is field "8" with direction "1". onMenuItemClick maps "8" to its last
            // item. The descending state matches the initially visible ascending button.
            orderByField.setText("8");
            sortDirection = (TextView) findViewById(R.id.hide_pro_sorting_by);
            sortDirection.setText("1");
            sortAscButton = (TextView) findViewById(R.id.sorting_procurment_0);
            sortDescButton = (TextView) findViewById(R.id.sorting_procurment_1);

            sortAscButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check on orderByField always passes, since onCreate sets "8" and the
                    // menu only writes non-empty codes.
                    if (orderByField.getText().toString().length() > 0) {
                        // Sets direction "0" before loading, because loadProcurements reads
                        // sortDirection when it starts.
                        sortDirection.setText("0");
                        procurements.clear();

                        loadProcurements();
                        // Swaps the buttons so the next tap sorts the other way. Only one
                        // direction control is visible at a time.
                        sortAscButton.setVisibility(View.GONE);
                        sortAscIcon.setVisibility(View.GONE);
                        sortDescButton.setVisibility(View.VISIBLE);
                        sortDescIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortDescButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (orderByField.getText().toString().length() > 0) {
                        // Sets direction "1" before the reload reads it, then shows the ascending
                        // control again.
                        sortDirection.setText("1");
                        procurements.clear();

                        loadProcurements();
                        sortDescButton.setVisibility(View.GONE);
                        sortDescIcon.setVisibility(View.GONE);
                        sortAscButton.setVisibility(View.VISIBLE);
                        sortAscIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Cycles the animation index. With one animation, 0 < 0 is false, so the index goes
            // back to 0 every time.
            if (animationIndex < layoutAnimations.length - 1) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }

            searchAppBar = (AppBarLayout) findViewById(R.id.procurement_request_search);
            filterBottomBar = (BottomAppBar) findViewById(R.id.procurement_request_filter);

            totalRecordsView = (TextView) findViewById(R.id.total_procurement);
            recyclerView = (RecyclerView) findViewById(R.id.procure_recycle);
            // setHasFixedSize tells RecyclerView that adapter changes don't resize the view
            // itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Must exist before setupScrollPaging and loadProcurements, since both read it and the
            // load calls clear on it at once.
            procurements = new ArrayList<Procurement>();

            setupScrollPaging();

            loadProcurements();

            // navigation view
            navigationView = findViewById(R.id.nv);
            View headerView = navigationView.getHeaderView(0);
            navProfileImage = headerView.findViewById(R.id.nav_imageprofile);
            navUserName = headerView.findViewById(R.id.nav_user_name);
            navUserEmail = headerView.findViewById(R.id.user_email_data);
            navUserName.setText(SessionPrefs.getInstance().username);
            navUserEmail.setText(SessionPrefs.getInstance().email);
            // A profile image path of four characters or fewer counts as missing, and the header
            // keeps its default image.
            if (SessionPrefs.getInstance().profileImg.length() > 4) {
                RequestCreator requestCreator = Picasso.get().load(SessionPrefs.getInstance().profileImg);
                requestCreator.fit();
                requestCreator.centerCrop();
                requestCreator.into(navProfileImage);
            }

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // Each handled item is disabled after its action to block repeated taps while
                    // the next screen opens. onResume, and cancelling logout, enable them again.
                    menuItem.setEnabled(true);

                    switch (id) {

                        case R.id.change_password:
                            openChangePassword();
                            break;

                        case R.id.home:
                            openDashboard();
                            break;

                        case R.id.my_items:
                            openMyItems();
                            break;

                        case R.id.out:
                            showLogoutDialog();
                            break;

                        case R.id.requestable_devices:
                            openRequestableDevices();
                            break;

                        case R.id.status_board:
                            openStatusBoard();
                            break;

                        case R.id.profile:
                            openProfile();
                            break;

                        case R.id.service_tickets:
                            openServiceTickets();
                            break;

                        // Unhandled ids return without disabling the item.
                        default:
                            return true;
                    }
                    menuItem.setEnabled(false);
                    return true;
                }
            });
        }
    }
    /**
     * Re-enables every drawer item disabled by earlier taps. The null check covers the case where
     * onCreate redirected before finding the drawer.
     */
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

    /**
     * Stops the shared queue before teardown, so its dispatchers send no further queued requests
     * from this screen.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.procurement_request_topbar, menu);
        return true;
    }
    /**
     * Maps each order-by menu item to the column code stored in orderByField. Nothing reloads
     * here, and the new code is sent on the next full load. Unknown items return false so the
     * popup handles them.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.procurment_id:
                orderByField.setText("1");
                return true;
            case R.id.procurment_incharge_name:
                orderByField.setText("2");
                return true;
            case R.id.procurment_status:
                orderByField.setText("3");
                return true;
            case R.id.procurment_priority:
                orderByField.setText("4");
                return true;
            case R.id.procurment_pab:
                orderByField.setText("5");
                return true;
            case R.id.procurment_departument:
                orderByField.setText("6");
                return true;
            case R.id.procurment_Createdat:
                orderByField.setText("7");
                return true;
            case R.id.procurment_Updatedat:
                orderByField.setText("8");
                return true;
            default:
                return false;
        }
    }
    /**
     * Search and filter toggle their bars, and refresh runs a full load. The checks are
     * independent ifs, and every item then falls through to the drawer toggle and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.procurementrequest_search) {
            if (searchAppBar.getVisibility() == View.VISIBLE) {
                searchAppBar.setVisibility(View.GONE);
                // The keyboard is hidden when the search bar closes, so it doesn't stay open over
                // the list.
                hideKeyboard();
            } else {
                searchAppBar.setVisibility(View.VISIBLE);
            }
        }
        if (id == R.id.procurementrequest_filter) {
            if (filterBottomBar.getVisibility() == View.VISIBLE) {
                filterBottomBar.setVisibility(View.GONE);
            } else {
                filterBottomBar.setVisibility(View.VISIBLE);
            }
        }
        if (id == R.id.procurementrequest_refresh) {
            refreshProcurements();
        }

        // Lets the drawer toggle open or close the drawer when the toolbar's navigation button is
        // tapped. Otherwise the superclass handles the item.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
