/*
 * Shows the signed-in user's assigned licenses in a paged, searchable, sortable list backed by a
 * POST endpoint. onCreateView checks the session token, wires the views and listeners, and runs a
 * first load through loadLicenses, which clears the list, saves the current search and sort
 * settings and installs a new adapter. When the user scrolls to the last row and the server
 * reported is_next_index "1", loadNextPage calls loadLicensesPage, which replays the saved
 * settings with an index and appends rows. Hidden TextViews hold the chosen sort column and
 * direction, and one RequestQueue is shared by both loaders until onDestroy stops it.
 */
package com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.LicenseItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.LicenseAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the order-by popup menu, whose choice is written into the hidden
 * order-by view that later requests read.
 */
public class LicensesFragment extends Fragment implements PopupMenu.OnMenuItemClickListener
{
    View rootView;
    private RecyclerView licensesList;

    /**
     * Found by the same view id as hideOrderBy, so a menu choice written here is the value
     * loadLicenses reads as order_by.
     */
    public TextView hideOrderByText;
    /**
     * Paging values copied from the last successful response; isNextIndex "1" is the only value
     * that lets loadNextPage fetch more.
     */
    String pageIndex, recordsFiltered, isNextIndex, currentIndex, isPrevIndex;
    /**
     * Next page index to send. It is reset to 1 on each search or sort, raised after each page
     * request and lowered again when that request fails.
     */
    int pageCount = 1;
    /**
     * Search and sort settings captured by loadLicenses, so later pages reuse the filter of the
     * first page even if the search box changes afterwards.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    /**
     * True only while a page request from loadLicensesPage is in flight; it blocks the scroll
     * listener from queuing a second page.
     */
    boolean loading = false;

    public TextView totalLicensesText, loadingText, noDataText;
    public ProgressDialog progressDialog;
    private LicenseAdapter adapter;

    /**
     * Static, so every instance of this fragment overwrites the same two bars on each
     * onCreateView.
     */
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterBar;

    private ArrayList<LicenseItem> licenses;

    public EditText searchEdit;
    public TextView searchButton;

    public LinearLayout orderByFilterLayout;
    public TextView orderByFilterText;

    public LinearLayout sorting0Layout;
    public TextView sortingNameText;

    public LinearLayout sorting1Layout;
    public TextView sortingSerialText;

    /**
     * Hidden views used as state: hideOrderBy holds the order_by code and hideSortingBy holds the
     * order_dir code sent to the server.
     */
    public TextView hideOrderBy, hideSortingBy;

    /**
     * Created lazily by the first load, then reused by both loaders; onDestroy stops it and sets
     * it back to null.
     */
    private RequestQueue requestQueue;

    /**
     * Requests the next page whenever a scroll leaves the last loaded row on screen and no page
     * request is pending.
     */
    private void setupScrollListener()
    {
        licensesList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the last item is visible
                if (!loading & lManager != null)
                {
                    // Compares the last visible position with the last list index. With an empty
                    // list both are -1, so only the is_next_index check in loadNextPage prevents a
                    // request.
                    if (lManager.findLastVisibleItemPosition() == (licenses.size() - 1))
                    {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Pages only when the last response set is_next_index to "1". For example, after the first
     * load pageCount is 1, so index "1" is sent and pageCount becomes 2; the next scroll sends
     * "2".
     */
    private void loadNextPage()
    {
        if ("1".equalsIgnoreCase(isNextIndex))
        {
            // loadingText doubles as a flag: "load_device" makes getParams in loadLicensesPage add
            // the index, and a successful response sets it to "No".
            loadingText.setText("load_device");
            pageIndex = String.valueOf(pageCount);
            loading = true;
            loadLicensesPage();
            // Raised after the request is queued; the request has already captured pageIndex, and
            // the error path undoes this increment so the same index is retried.
            pageCount++;
            Log.e("SITM", "count" + pageCount);
        }
    }

    /**
     * Layout animations cycled by animationIndex; with one entry the index always stays 0.
     */
    int[] layoutAnimations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;

    /**
     * Performs a full reload: it empties the list, saves the search and sort settings for paging,
     * and replaces the adapter when the response arrives. Every search and sort action calls it
     * after setting pageCount back to 1.
     */
    private void loadLicenses()
    {
        licenses.clear();

        noDataText.setVisibility(View.GONE);


        final String searchKey = searchEdit.getText().toString().trim();
        final String orderBy = hideOrderBy.getText().toString().trim();
        final String orderDir = hideSortingBy.getText().toString().trim();
        // A search key is saved only when the search bar is visible and the box is not empty;
        // otherwise null, which tells loadLicensesPage to send no search_key.
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0 ? searchKey : null;
        lastOrderBy = orderBy;
        lastOrderDir = orderDir;


        // The dialog cannot be cancelled, so each response and error path has to dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedLicensesUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The paging metadata and the total are updated only when status is
                            // "success"; any missing field is caught here and does not stop the
                            // row parsing below.
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equalsIgnoreCase("success"))
                            {
                                recordsFiltered = obj.getString("recordsFiltered");
                                isNextIndex = obj.getString("is_next_index");
                                currentIndex = obj.getString("current_index");
                                isPrevIndex = obj.getString("is_prev_index");

                                totalLicensesText.setText("Available Records: " + recordsFiltered);
                                loadingText.setText("No");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Rows are read from "data" whatever the status was. If any row lacks one
                        // of the five fields, parsing stops at that row, the rows before it stay
                        // in the list, and the dialog is dismissed in the catch.
                        try
                        {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray dataStore = jObj.getJSONArray("data");
                            for (int i = 0; i < dataStore.length(); i++)
                            {
                                JSONObject json = dataStore.getJSONObject(i);

                                String licName = json.getString("name");
                                String licSerial = json.getString("serial");
                                String licBatchNo = json.getString("lic_batch_no");
                                String licCheckOutInfo = json.getString("checkout_info");
                                String licUpdatedAt = json.getString("updated_at");

                                // Each row becomes one LicenseItem, in the order the server
                                // returned the rows.
                                licenses.add(new LicenseItem(licName, licSerial, licBatchNo, licCheckOutInfo, licUpdatedAt));

                            }

                            licensesList.setVisibility(View.VISIBLE);

                            // Started List Animation
                            adapter = new LicenseAdapter(getActivity(), licenses);
                            // A full load always gets a fresh adapter; loadLicensesPage relies on
                            // this adapter, because the adapter field is assigned only here.
                            licensesList.setAdapter(adapter);
                            // Applies the layout animation picked by animationIndex, and
                            // scheduleLayoutAnimation below replays it for the new rows.
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), layoutAnimations[animationIndex]);
                            licensesList.setLayoutAnimation(controller);
                            adapter.notifyDataSetChanged();
                            licensesList.scheduleLayoutAnimation();

                            // A filtered total of "0" hides the list and shows the no-data text
                            // instead; the check reads recordsFiltered as last set by a successful
                            // response.
                            if(recordsFiltered.equalsIgnoreCase("0")){
                                licensesList.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No License");
                            }

                            // Stopped List Animation

                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override

            public void onErrorResponse(VolleyError error)
            {
                // Dismissed before the activity check so the dialog never stays up, even when the
                // fragment has already detached.
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }

                // Only one of the three toasts is shown: server error, no connection (matched by
                // class name in the error text) or timeout, in that order.
                if (error instanceof ServerError)
                {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                }
                else if (error.toString().contains("com.android.volley.NoConnectionError"))
                {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                else if (error instanceof TimeoutError)
                {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                // Checked separately from the toasts above, so an authorization failure shows a
                // blocking dialog whose OK button opens MainActivity.
                if (error.toString().contains("com.android.volley.AuthFailureError"))
                {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Starts MainActivity with no flags, on top of the current
                                    // task.
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        })
        {
            // The session token header is added only when a token is stored; apptoken and the form
            // Content-Type are sent in both cases.
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> params = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0)
                {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else
                {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "YOUR_APP_TOKEN");
                }

                return params;
            }

            // The body is built from user_id, an optional search_key and the sort fields. No index
            // is sent, so a full load never asks for a specific page.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", SessionPrefs.getInstance().userId);

                // Reads the search bar's visibility again when the body is built, but sends the
                // searchKey captured when loadLicenses started.
                if (searchAppBar.getVisibility() == View.VISIBLE)
                {
                    if (searchEdit.getText().length() > 0)
                    {
                        params.put("search_key", searchKey);
                    }
                }

                // Order BY
                if (orderDir.length() > 0)
                {
                    // order_dir is sent only when it is not empty, and order_by only together with
                    // it; an order_by without a direction is dropped.
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0)
                        params.put("order_by", orderBy);
                }
                return (params);
            }
        };
        // The queue is built on the first load and reused afterwards.
        if (requestQueue == null) {
            // The queue needs a live activity as its context, so the first load must run while the
            // fragment is attached.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches one more page with the settings saved by the last loadLicenses and appends its rows
     * to the existing list. Only loadNextPage calls it, after setting pageIndex and loading.
     */
    private void loadLicensesPage()
    {

        // Uses the snapshot from loadLicenses rather than the current views, so the search and
        // sort settings stay the same across pages.
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String orderDir = lastOrderDir;


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedLicensesUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Cleared before parsing, so a later scroll can ask for more even if this
                        // response fails to parse.
                        loading = false;
                        try
                        {
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("status");
                            if (status.equalsIgnoreCase("success"))
                            {
                                recordsFiltered = obj.getString("recordsFiltered");
                                isNextIndex = obj.getString("is_next_index");
                                currentIndex = obj.getString("current_index");
                                isPrevIndex = obj.getString("is_prev_index");

                                totalLicensesText.setText("Available Records: " + recordsFiltered);
                                loadingText.setText("No");
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            JSONObject jObj = new JSONObject(response);
                            JSONArray dataStore = jObj.getJSONArray("data");
                            for (int i = 0; i < dataStore.length(); i++)
                            {
                                JSONObject json = dataStore.getJSONObject(i);

                                String licName = json.getString("name");
                                String licSerial = json.getString("serial");
                                String licBatchNo = json.getString("lic_batch_no");
                                String licCheckOutInfo = json.getString("checkout_info");
                                String licUpdatedAt = json.getString("updated_at");

                                licenses.add(new LicenseItem(licName, licSerial, licBatchNo, licCheckOutInfo, licUpdatedAt));

                            }

                            licensesList.setVisibility(View.VISIBLE);

                            // Only notifies the adapter set by loadLicenses; there is no new
                            // adapter or animation, so rows appear below the ones already shown.
                            adapter.notifyDataSetChanged();

                            // Same empty-result handling as a full load, with a different message
                            // text.
                            if(recordsFiltered.equalsIgnoreCase("0")){
                                licensesList.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No License's");
                            }

                            progressDialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override

            public void onErrorResponse(VolleyError error)
            {
                // Failure clears the in-flight flag and steps pageCount back, so the next scroll
                // to the end requests the same index again.
                loading = false;
                pageCount--;
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }

                if (error instanceof ServerError)
                {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!",
                            Toast.LENGTH_LONG).show();
                }
                else if (error.toString().contains("com.android.volley.NoConnectionError"))
                {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                else if (error instanceof TimeoutError)
                {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError"))
                {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders()
            {
                Map<String, String> params = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0)
                {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }
                else
                {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "YOUR_APP_TOKEN");
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();

                params.put("user_id", SessionPrefs.getInstance().userId);

                // A null key means the first load had no active search, so no search_key is sent
                // for any later page.
                if (searchKey != null)
                {
                    params.put("search_key", searchKey);
                }

                // Order BY
                if (orderDir.length() > 0)
                {
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0)
                        params.put("order_by", orderBy);
                }

                // The index is added only while loadingText still reads "load_device", the value
                // loadNextPage sets before queuing this request.
                if (loadingText.getText().toString().equalsIgnoreCase("load_device"))
                {
                    params.put("index", pageIndex);
                }
                return (params);
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflated before the token check, so a view is returned even when the user is sent away.
        rootView = inflater.inflate(R.layout.fragment_items_licenses, container, false);

        //check user token working or not
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") |
                SessionPrefs.getInstance().token.equalsIgnoreCase("null"))
        {
            // An empty token or the literal text "null" starts Splashpage in a new, cleared task;
            // the views and listeners are not set up in that case.
            Intent intent = new Intent(getActivity(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else
        {

            // In the signed-in branch every view field is assigned before any listener or load can
            // run.
            hideOrderByText = rootView.findViewById(R.id.license_hide_order_by);
            licensesList = rootView.findViewById(R.id.recyclerLicenses);
            totalLicensesText = rootView.findViewById(R.id.total_licenses);
            loadingText = rootView.findViewById(R.id.loadinglic);
            noDataText = rootView.findViewById(R.id.textnomylinceses_data);

            searchAppBar = rootView.findViewById(R.id.myitems_licenses_searc);
            filterBar = rootView.findViewById(R.id.myitems_licenses_filter);
            searchEdit = rootView.findViewById(R.id.edit_licenses_search);
            searchButton = rootView.findViewById(R.id.search_button);

            orderByFilterLayout = rootView.findViewById(R.id.item_licenses_orderby_filter);
            orderByFilterText = rootView.findViewById(R.id.item_licenses_orderby_filter1);

            licensesList.setHasFixedSize(true);
            licensesList.setLayoutManager(new LinearLayoutManager(getActivity()));

            // A fresh backing list is created for each view; loadLicenses and the sort handlers
            // clear this list, and both loaders append to it.
            licenses = new ArrayList<>();


            // Attached before the first load, but it does nothing until isNextIndex is "1".
            setupScrollListener();

            // started Animation Order


            if (animationIndex < (layoutAnimations.length - 1))
            {
                // Advances to the next animation or wraps to 0. With one animation, 0 < 0 is
                // false, so the index is always set to 0.
                animationIndex = animationIndex + 1;
            }
            else
            {
                animationIndex = 0;
            }

            // stopped Animation Order

            searchButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new search starts paging over: with pageCount at 1, the first page request
                    // after this load sends index "1".
                    pageCount = 1;
                    loadLicenses();
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
            {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent)
                {
                    // The keyboard's search action behaves exactly like tapping the search button;
                    // other actions return false and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    {
                        searchButton.performClick();
                        return (true);
                    }
                    return (false);
                }
            });

            orderByFilterLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Both the layout and its label open the same order-by popup, with this
                    // fragment as the menu listener.
                    orderByFilterLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);

                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilterLayout);
                    popup.setOnMenuItemClickListener(LicensesFragment.this::onMenuItemClick);
                    popup.inflate(R.menu.license_orderby_filter_popup);
                    popup.show();
                }
            });

            orderByFilterText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    orderByFilterText.setBackgroundResource(R.drawable.ripple_effect_android_image);

                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilterText);
                    popup.setOnMenuItemClickListener(LicensesFragment.this::onMenuItemClick);
                    popup.inflate(R.menu.license_orderby_filter_popup);
                    popup.show();
                }
            });

            sorting0Layout = rootView.findViewById(R.id.license_sorting_0);
            sortingNameText = rootView.findViewById(R.id.license_sorting_01);

            sorting1Layout = rootView.findViewById(R.id.license_sorting_1);
            sortingSerialText = rootView.findViewById(R.id.license_sorting_11);

            hideOrderBy = rootView.findViewById(R.id.license_hide_order_by);
            // Default sort: order_by code "3" with order_dir "1", both sent by the first load.
            hideOrderBy.setText("3");
            hideSortingBy = rootView.findViewById(R.id.license_hide_sorting_by);
            hideSortingBy.setText("1");


            sorting0Layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The menu only writes "1", "2" or "3" into this view, so the check passes
                    // after the defaults are set.
                    if (hideOrderBy.getText().toString().length() > 0)
                    {
                        // Sets direction "0", reloads from the first page, then shows the other
                        // sort control so the next tap reverses the direction.
                        hideSortingBy.setText("0");

                        licenses.clear();

                        pageCount = 1;
                        loadLicenses();

                        sorting0Layout.setVisibility(View.GONE);
                        sorting1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            sortingNameText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (hideOrderBy.getText().toString().length() > 0)
                    {
                        hideSortingBy.setText("0");

                        licenses.clear();

                        pageCount = 1;
                        loadLicenses();

                        sorting0Layout.setVisibility(View.GONE);
                        sorting1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            sorting1Layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (hideOrderBy.getText().toString().length() > 0)
                    {
                        // Sets direction "1" and swaps the controls back; the name and serial
                        // labels repeat their layout's action.
                        hideSortingBy.setText("1");

                        licenses.clear();

                        pageCount = 1;
                        loadLicenses();

                        sorting1Layout.setVisibility(View.GONE);
                        sorting0Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            sortingSerialText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (hideOrderBy.getText().toString().length() > 0)
                    {
                        hideSortingBy.setText("1");

                        licenses.clear();

                        pageCount = 1;
                        loadLicenses();

                        sorting1Layout.setVisibility(View.GONE);
                        sorting0Layout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The first load uses the default sort and an empty search.
            loadLicenses();
        }
        return (rootView);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Choosing an order-by item only stores its code and shows a toast; the list is not
        // reloaded until the next search or sort tap.
        Toast.makeText(this.getContext(), "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId())
        {
            case R.id.license_name:
                // Codes written to the order-by view: "1" for name, "2" for serial, "3" for
                // checkout info; an unknown item returns false and changes nothing.
                hideOrderByText.setText("1");
                return (true);
            case R.id.license_serial:
                hideOrderByText.setText("2");
                return (true);
            case R.id.license_checkout_info:
                hideOrderByText.setText("3");
                return (true);
        }
        return (false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared queue and drops it, so any later load builds a new one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
