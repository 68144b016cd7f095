/*
 * Shows the signed-in user's assigned accessories in a paged, searchable and sortable list,
 * fetched from the server with Volley. onCreateView sends users without a session token to the
 * splash screen. Otherwise it wires up the search field, the order-by popup and two sort-direction
 * toggles, then calls loadAccessories for the first page. loadAccessories clears the list, records
 * the active search and sort, posts them and rebuilds the adapter. Scrolling to the last row calls
 * loadNextPage, which, while the server reports another page, calls loadNextAccessories to append
 * rows using the recorded filters. The loading flag, pageCount and the pagination strings from
 * each response are the state these steps share.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.AccessItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.AccessListAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for both order-by popup menus, so onMenuItemClick handles items
 * from either of them.
 */
public class AccessoriesFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {
    /**
     * Page number sent as the index on the next scroll-triggered request. loadNextPage sends it
     * and then increments it, and a failed page request decrements it back. Reset to 1 whenever
     * the list is reloaded from scratch.
     */
    int pageCount = 1;
    /**
     * Search key, order-by and direction captured by loadAccessories, so later pages are requested
     * with the same filters even if the field or toggles change meanwhile. lastSearchKey is null
     * when no search applies.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    View rootView;
    /**
     * Raw strings copied from the latest successful response. Of these, hasNextIndex drives
     * paging, where "1" allows another page to be fetched, and a totalRecords of "0" switches to
     * the empty-state text.
     */
    String totalRecords;
    String hasNextIndex;
    String currentIndex;
    String hasPrevIndex;
    /**
     * Index string handed to the next-page request; loadNextPage sets it from pageCount before the
     * increment.
     */
    String pageIndex;

    /**
     * True while a next-page request is in flight, so further scroll events do not start another
     * one. Both the success and error listeners of loadNextAccessories clear it.
     */
    boolean loading = false;
    EditText searchEdit;

    /**
     * A new non-cancelable dialog is stored here for each request, and the listeners dismiss the
     * one held in this field when they run.
     */
    public ProgressDialog progressDialog;
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterBar;

    private RecyclerView recyclerView;
    private AccessListAdapter adapter;
    private ArrayList<AccessItem> items;

    /**
     * Created lazily on the first request and shared by the initial and next-page loads; onDestroy
     * stops it and clears the field.
     */
    private RequestQueue requestQueue;

    //filters
    private TextView searchButton;
    public LinearLayout orderByLayout,sortOption0Layout,sortOption1Layout;
    private TextView orderByFilter1,sortOption0Text,sortOption1Text,orderByValue,sortByValue,orderByHint;
    private TextView noDataText, loadingStatusText;
    private TextView totalRecordsText;

    /**
     * Layout animation resources applied when the list is rebuilt; animationIndex picks one and is
     * advanced in onCreateView.
     */
    int[] layoutAnimations =  {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;

    public AccessoriesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_items_accessories, group, false);
        // A token that is empty or equals the text "null" in any case means there is no session.
        // The user is then sent to the splash screen with the task cleared, and none of the views
        // below are wired; the inflated but unconfigured view is still returned.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent i = new Intent(getActivity(), Splashpage.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            orderByHint = (TextView) rootView.findViewById(R.id.accessories_hide_order_by);

            recyclerView = rootView.findViewById(R.id.recyclerAccess);
            loadingStatusText = (TextView) rootView.findViewById(R.id.Loadingaccess);
            totalRecordsText = (TextView) rootView.findViewById(R.id.total_accessories);
            noDataText = (TextView) rootView.findViewById(R.id.textnomyaccessories_data);
            searchAppBar = (AppBarLayout) rootView.findViewById(R.id.myitems_accessories_search);
            filterBar = (BottomAppBar) rootView.findViewById(R.id.myitems_accessories_filter);

            //searchitems
            searchButton = (TextView) rootView.findViewById(R.id.access_search_button);
            searchEdit = (EditText) rootView.findViewById(R.id.edit_accessories_search);

            //orderBy sort-layout
            orderByLayout= (LinearLayout) rootView.findViewById(R.id.item_accessories_orderby_filter);
            orderByFilter1 = (TextView) rootView.findViewById(R.id.item_accessories_orderby_filter1);

            // Tells the RecyclerView that adapter changes don't alter its own size, so it can
            // avoid full relayouts.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            items = new ArrayList<>();

            // Cycles through layoutAnimations. With the single entry here, 0 < 0 is false and the
            // index stays 0, so the same animation is always used.
            if (animationIndex < layoutAnimations.length -1 ){
                animationIndex = animationIndex + 1;
            }else {
                animationIndex = 0;
            }
            // Registered before the first load; it does nothing until a response has set
            // hasNextIndex to "1".
            setupScrollListener();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new search starts again from page 1; loadAccessories itself clears the
                    // current rows.
                    pageCount = 1;
                    loadAccessories();
                }
            });
            //search via keyboard
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Only the keyboard's search action is consumed; returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            //filters popUp buttons
            orderByLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both order-by views open the same menu. The chosen item only updates the
                    // hidden order-by value and does not reload, so it takes effect on the next
                    // search, sort toggle or reload.
                    orderByLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(getActivity(),orderByLayout);
                    popupMenu.setOnMenuItemClickListener(AccessoriesFragment.this);
                    popupMenu.inflate(R.menu.accessories_orderby_filter_popup);
                    popupMenu.show();
                }
            });
            orderByFilter1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderByFilter1.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(getActivity(),orderByFilter1);
                    popupMenu.setOnMenuItemClickListener(AccessoriesFragment.this);
                    popupMenu.inflate(R.menu.accessories_orderby_filter_popup);
                    popupMenu.show();
                }
            });


            //layout1 Sort by
            sortOption0Layout = (LinearLayout) rootView.findViewById(R.id.accessories_sorting_0);
            sortOption0Text = (TextView) rootView.findViewById(R.id.accessories_sorting_01);
            sortOption1Layout = (LinearLayout) rootView.findViewById(R.id.accessories_sorting_1);
            sortOption1Text = (TextView) rootView.findViewById(R.id.accessories_sorting_11);

            //find sort by value
            orderByValue = (TextView) rootView.findViewById(R.id.accessories_hide_order_by);
            // Hidden TextViews hold the request's order_by and order_dir, so the first load sends
            // order_by 2 and order_dir 1. orderByValue is the same view as orderByHint, which
            // onMenuItemClick writes to.
            orderByValue.setText("2");
            sortByValue = (TextView) rootView.findViewById(R.id.accessories_hide_sorting_by);
            sortByValue.setText("1");

            sortOption0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects direction 0 and restarts the list at page 1 with the new order. The
                    // toggle then shows option 1 instead, so the next tap switches the direction
                    // back.
                    if (orderByValue.getText().toString().length()>0){
                        sortByValue.setText("0");
                        items.clear();
                        pageCount =1;
                        loadAccessories();
                        sortOption0Layout.setVisibility(View.GONE);
                        sortOption1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Same action as the option-0 layout, so a tap on the text or on its container behaves
            // alike.
            sortOption0Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length()>0){
                        sortByValue.setText("0");
                        items.clear();
                        pageCount =1;
                        loadAccessories();
                        sortOption0Layout.setVisibility(View.GONE);
                        sortOption1Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortOption1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the option-0 handlers: sets direction 1 and shows option 0 again.
                    if (orderByValue.getText().toString().length()>0){
                        sortByValue.setText("1");
                        items.clear();
                        pageCount =1;
                        loadAccessories();
                        sortOption1Layout.setVisibility(View.GONE);
                        sortOption0Layout.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortOption1Text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length()>0){
                        sortByValue.setText("1");
                        items.clear();
                        pageCount =1;
                        loadAccessories();
                        sortOption1Layout.setVisibility(View.GONE);
                        sortOption0Layout.setVisibility(View.VISIBLE);
                    }
                }

            });

            // First page load, which sends no index parameter.
            loadAccessories();

        }
      return rootView;
    }

    //setup paginate of RecyclerView
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step. When no page request is pending and the last visible
                // row is the last loaded item, it asks for the next page. With an empty list both
                // positions are -1 (NO_POSITION), so the check passes and hasNextIndex alone
                // decides.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loading) {
                    if (linearLayoutManager != null &&
                            linearLayoutManager.findLastVisibleItemPosition() == items.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    private void loadNextPage() {
        // Only proceeds when the last successful response reported is_next_index as "1"; otherwise
        // reaching the end of the list does nothing.
        if ("1".equalsIgnoreCase(hasNextIndex)) {
            // This text doubles as a marker. loadNextAccessories adds the index parameter only
            // while it reads "load_device", and each successful response resets it to "No".
            loadingStatusText.setText("load_device");
            // Example: after the first load pageCount is 1, so this request sends index 1 and
            // pageCount becomes 2. If the request fails, the error listener sets pageCount back to
            // 1.
            pageIndex = String.valueOf(pageCount);
            loading = true;
            loadNextAccessories();
            // pageIndex is a separate string field, so this increment does not change what the
            // queued request sends.
            pageCount++;
            Log.e("SITM", "count" + pageCount);
        }
    }

    private void loadAccessories() {
        // Starts a fresh result set: the list is emptied before the request, and the response
        // rebuilds the adapter around it.
        items.clear();
        noDataText.setVisibility(View.GONE);
        final String searchKey = searchEdit.getText().toString().trim();
        final String orderBy = orderByValue.getText().toString().trim();
        final String orderDir = sortByValue.getText().toString().trim();
        // A search applies only when the search bar is visible and the field is non-empty. The
        // same test in getParams decides whether search_key is sent with this request.
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0 ? searchKey : null;
        lastOrderBy = orderBy;
        lastOrderDir = orderDir;
        // Non-cancelable, so the user cannot interact until the response or error listener
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest loadAccessoriesRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedAccessoriesUrl,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Pagination fields are parsed in their own try block. A failure here,
                            // such as a missing key, still lets the data block below run; a
                            // non-success status simply leaves the previous values in place.
                            JSONObject pagination = new JSONObject(response);
                            if (pagination.getString("status").equalsIgnoreCase("success")) {
                                totalRecords = pagination.getString("recordsFiltered");
                                hasNextIndex = pagination.getString("is_next_index");
                                currentIndex = pagination.getString("current_index");
                                hasPrevIndex = pagination.getString("is_prev_index");
                                totalRecordsText.setText("Available Records: " + totalRecords);
                                loadingStatusText.setText("No");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //get delivered data
                        try {
                            // Each entry needs all four keys. A missing key throws, skips the
                            // remaining entries and the adapter setup, and lands in the catch,
                            // which only dismisses the dialog.
                            JSONObject obj = new JSONObject(response);
                            JSONArray arr = obj.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject accessItems = arr.getJSONObject(i);

                                String accessEntry1 = accessItems.getString("name");
                                String accessEntry2 = accessItems.getString("batch_no");
                                String accessEntry3 = accessItems.getString("expected_checkin_format");
                                String accessEntry4 = accessItems.getString("updated_at");

                                items.add(new AccessItem(accessEntry1, accessEntry2,accessEntry3,accessEntry4));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter is bound on every full load and the layout animation
                            // is scheduled so the rows animate in. loadNextAccessories later
                            // relies on this adapter existing.
                            adapter = new AccessListAdapter(getActivity(), items);
                            recyclerView.setAdapter(adapter);
                            LayoutAnimationController controller =
                                    AnimationUtils.loadLayoutAnimation(getActivity(), layoutAnimations[animationIndex]);
                            recyclerView.setLayoutAnimation(controller);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();
                            progressDialog.dismiss();
                            // An empty result hides the list and shows the no-data text.
                            // totalRecords holds the value from this response or from the latest
                            // successful one.
                            if (totalRecords.equalsIgnoreCase("0")){
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No Accessories");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The dialog is dismissed first so it closes even when the fragment is no
                        // longer attached. The toasts and the alert need an Activity, so they are
                        // skipped in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only the first matching category gets a toast; NoConnectionError is
                        // matched by its class name in the error's text.
                        if (error instanceof ServerError) {
                            Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!",
                                    Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                                    Toast.LENGTH_LONG).show();

                        }
                        // Checked independently of the chain above; tapping OK opens MainActivity.
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", SessionPrefs.getInstance().userId);
                if (searchAppBar.getVisibility()==View.VISIBLE && searchEdit.getText().length()>0){
                    map.put("search_key",searchKey);
                }
                if (orderDir.length()>0) {
                    map.put("order_dir", orderDir);
                    if (orderBy.length()>0){
                        map.put("order_by",orderBy);
                    }
                }
                return map;
            }
        };
        // Creates the request queue on first use and reuses it afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(loadAccessoriesRequest);
    }

    private void loadNextAccessories() {

        // Reuses the filters recorded by the last full load instead of reading the widgets, so
        // every page of one listing is requested with the same parameters.
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String orderDir = lastOrderDir;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest loadAccessoriesRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedAccessoriesUrl,

                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a malformed response still allows further
                        // page requests.
                        loading = false;
                        try {
                            JSONObject pagination = new JSONObject(response);
                            if (pagination.getString("status").equalsIgnoreCase("success")) {
                                totalRecords = pagination.getString("recordsFiltered");
                                hasNextIndex = pagination.getString("is_next_index");
                                currentIndex = pagination.getString("current_index");
                                hasPrevIndex = pagination.getString("is_prev_index");
                                totalRecordsText.setText("Available Records: " + totalRecords);
                                loadingStatusText.setText("No");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //get delivered data
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray arr = obj.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject accessItems = arr.getJSONObject(i);

                                String accessEntry1 = accessItems.getString("name");
                                String accessEntry2 = accessItems.getString("batch_no");
                                String accessEntry3 = accessItems.getString("expected_checkin_format");
                                String accessEntry4 = accessItems.getString("updated_at");
                                items.add(new AccessItem(accessEntry1, accessEntry2,accessEntry3,accessEntry4));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // Rows are appended to the same list the current adapter already
                            // holds, so notifying it is enough; no new adapter or animation is
                            // set.
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            if (totalRecords.equalsIgnoreCase("0")){
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No Accessorie");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // Undoes the increment from loadNextPage, so scrolling to the end again
                        // retries the same page number.
                        pageCount--;
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        if (error instanceof ServerError) {
                            Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!",
                                    Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                                    Toast.LENGTH_LONG).show();

                        }
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), MainActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", SessionPrefs.getInstance().userId);
                // A null value means the full load had no active search.
                if (searchKey != null){
                    map.put("search_key",searchKey);
                }
                if (orderDir.length()>0) {
                    map.put("order_dir", orderDir);
                    if (orderBy.length()>0){
                        map.put("order_by",orderBy);
                    }
                }
                // The index is sent only while loadNextPage's marker text is present;
                // loadingStatusText is read when Volley builds the body.
                if (loadingStatusText.getText().toString().equalsIgnoreCase("load_device"))
                {
                    map.put("index", pageIndex);
                }
                return map;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(loadAccessoriesRequest);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Toast.makeText(getContext(),"Selected Item: " +menuItem.getTitle(),Toast.LENGTH_SHORT).show();
        switch (menuItem.getItemId())
        {
            case R.id.accessories_batch_no:
                orderByHint.setText("1");
                return true;
            case R.id.accessories_expected_checkin:
                orderByHint.setText("2");
                return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads once the fragment is destroyed. Clearing
        // the field makes a later load create a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
