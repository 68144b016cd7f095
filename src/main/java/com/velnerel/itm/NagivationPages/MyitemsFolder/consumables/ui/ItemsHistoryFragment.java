/*
 * Shows the signed-in user's item history as a scrolling list, fetched page by page with Volley
 * POST requests to ApiUrls.assignedUserHistoryUrl. onCreateView checks the session token, wires up
 * the search box, order-by popup and direction toggles, then calls loadHistory, which clears the
 * list, records the current search and sort choices and installs a fresh adapter. Scrolling to the
 * last row calls loadNextPage; while the server reports another page, it calls loadDevicePage to
 * append rows using the remembered choices. Paging state (pageNumber, isLoading, isNextIndex) and
 * the loadingText view, which doubles as a flag for sending the page index, are shared across
 * these calls.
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.HistoryItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.HistoryAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that both order-by popups route their selections
 * to onMenuItemClick on this fragment.
 */
public class ItemsHistoryFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Paging fields copied from each successful response, where the value "1" in isNextIndex lets
     * loadNextPage fetch more. loadIndex holds the page number sent as "index", and recordsCount
     * holds the recordsFiltered text, which is shown in the header and compared against "0".
     */
    String isNextIndex, currentIndex, isPrevIndex,loadIndex,recordsCount;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    /**
     * Backing list shared with the adapter: loadHistory clears it and loadDevicePage appends to
     * it.
     */
    private ArrayList<HistoryItem> items;
    private TextView availableRecordsText;
    /**
     * Static, so one reference is shared by every instance and replaced each time a view is
     * created; loadHistory reads its visibility to decide whether the search text counts.
     */
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterBar;
    public LinearLayout orderByFilter,sortingLayoutZero,sortingLayoutOne;
    /**
     * hiddenOrderBy and hiddenSortingBy hold the current order_by and order_dir codes as text, and
     * loadingText holds the page-index flag.
     */
    private TextView searchButton,orderByFilterAlt,sortingOneText,sortingTwoText,hiddenOrderBy, hiddenSortingBy,hideOrderByText,noDataText,loadingText;
    public EditText searchEditText;
    public ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    View rootView;
    /**
     * Next page number for loadNextPage: starts at 1, is reset to 1 by every search or sort
     * change, grows after each page request and is rolled back when a page request fails.
     */
    int pageNumber = 1;
    /**
     * Search and sort values captured by loadHistory, so later pages repeat the same query even if
     * the inputs change afterwards; lastSearchKey stays null when no search was in effect.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    /**
     * True while a page request from loadDevicePage is in flight, which keeps the scroll listener
     * from queuing duplicates; loadHistory neither sets nor clears it.
     */
    boolean isLoading = false;
     /**
      * Layout animations to choose from; animationIndex picks the one used for loadHistory's list
      * entry animation.
      */
     int[] layoutAnimations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;


    /**
     * Triggers paging when the last adapter row becomes visible on screen.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With an empty list, findLastVisibleItemPosition returns -1
                // (RecyclerView.NO_POSITION) and items.size() - 1 is also -1, so this test passes
                // and loadNextPage's isNextIndex check decides.
                if (!isLoading && layoutManager != null && layoutManager.findLastVisibleItemPosition() == items.size() - 1) {
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Requests the next page only when the last response set is_next_index to "1". The page sent
     * is pageNumber captured in loadIndex before the increment: after the first load pageNumber is
     * 1, so the first scroll sends index 1 and leaves pageNumber at 2. An error in loadDevicePage
     * decrements it back.
     */
    private void loadNextPage() {
        if ("1".equalsIgnoreCase(isNextIndex)) {
            // loadingText doubles as a flag: loadDevicePage's getParams adds the index parameter
            // only while it reads "load_device", and a successful response sets it back to "No".
            loadingText.setText("load_device");
            loadIndex = String.valueOf(pageNumber);
            // Set before the request is queued, so scroll events arriving meanwhile are ignored
            // until the response or error clears it.
            isLoading = true;
            loadDevicePage();
            pageNumber++;
            Log.e("SITM", "count" + pageNumber);
        }
    }


    /**
     * Fetches the first page for the current search and sort inputs and replaces the list. The
     * inputs are read once here, so this request and later pages (through the last* fields) use
     * the same query; the backing list is cleared before the request is even sent.
     */
    private void loadHistory() {
        items.clear();
        noDataText.setVisibility(View.GONE);
        final String searchKey = searchEditText.getText().toString().trim();
        final String orderBy = hiddenOrderBy.getText().toString().trim();
        final String orderDir = hiddenSortingBy.getText().toString().trim();
        // A search key counts only when the search bar is showing and the field is non-empty;
        // otherwise null tells loadDevicePage to send no search_key.
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE && searchEditText.getText().length() > 0 ? searchKey : null;
        lastOrderBy = orderBy;
        lastOrderDir = orderDir;

        // Not cancelable, so the user waits for a response or error; every path through both
        // listeners dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Please wait..."); // set message
        progressDialog.show(); // show progress dialog


        // Volley delivers both listeners on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedUserHistoryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Paging and count fields are parsed in their own try block, so a response lacking
                // them is still scanned for rows below; they are updated only when status equals
                // "success", ignoring case.
                try {
                    JSONObject object1 = new JSONObject(response);
                    if (object1.getString("status").equalsIgnoreCase("success")) {
                        recordsCount=object1.getString("recordsFiltered");
                        isNextIndex= object1.getString("is_next_index");
                        currentIndex = object1.getString("current_index");
                        isPrevIndex = object1.getString("is_prev_index");
                        availableRecordsText.setText(("Available Records: " + recordsCount));
                        // Resets the page-index flag, so a later request carries index only after
                        // loadNextPage sets it again.
                        loadingText.setText("No");

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Each element of "data" becomes one HistoryItem. getString throws if any of the
                // five keys is missing, which ends the loop and keeps the rows added so far.
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        String assetType = o.getString("asset_type");
                        String actionType = o.getString("action_type");
                        String note=o.getString("note");
                        String adminFullName = o.getString("adm_full_name");
                        String createdAt = o.getString("created_at_format");

                        HistoryItem item = new HistoryItem(actionType, assetType, adminFullName,note,createdAt);
                        items.add(item);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    // A fresh adapter is installed on every full load, and loadDevicePage later
                    // notifies this adapter when it appends rows, so loadDevicePage relies on this
                    // step having run once.
                    adapter = new HistoryAdapter(getActivity(),items);
                    recyclerView.setAdapter(adapter);
                    //set load animation from xml
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), layoutAnimations[animationIndex]);

                    /*set layout animation controller   to recyclerview*/
                    recyclerView.setLayoutAnimation(controller);

                    /* to notify recycler view */
                    adapter.notifyDataSetChanged();

                    /*schedule layout animation*/
                    recyclerView.scheduleLayoutAnimation();
                    // Hides the list and shows the empty message when the server reports zero
                    // filtered records; for example, recordsFiltered "0" shows "No History".
                    if (recordsCount.equalsIgnoreCase("0")) {
                        recyclerView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText("No History");
                    }
                    progressDialog.dismiss(); // dismiss dialog


                } catch (Exception e) {
                    // Any parse failure lands here and only dismisses the dialog; no message is
                    // shown to the user.
                    e.printStackTrace();
                    progressDialog.dismiss(); // dismiss dialog
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss(); // dismiss dialog
                // The dialog is dismissed first, and nothing more happens if the fragment is
                // detached, since the toasts and dialog below need an activity.
                if (getActivity() == null) return;
                // These are independent ifs, not else-ifs, so an error matching more than one
                // condition shows more than one message; no-connection and auth failures are
                // matched by class name in the error's string form.
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                }if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK on the unauthorized dialog opens MainActivity without
                                    // clearing the back stack.
                                    Intent intentlogin = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intentlogin);
                                }
                            })
                            .show();
                }
            }
        }) {
            // The token header is sent only when the session holds a non-empty token; apptoken and
            // Content-Type are sent either way.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                if(SessionPrefs.getInstance().token.length() > 0) {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }else {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "YOUR_APP_TOKEN");
                }
                return params;
            }

            // Volley calls this when it builds the request body, after loadHistory has returned.
            // searchKey, orderBy and orderDir are the values captured at call time, while the
            // search bar's visibility and the field's length are read again here.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", SessionPrefs.getInstance().userId);
                if (searchAppBar.getVisibility() == View.VISIBLE) {
                    if (searchEditText.getText().length() > 0)
                        map.put("search_key", searchKey);
                }
                // order_by is sent only together with a non-empty order_dir; with the defaults set
                // in onCreateView, the first request sends order_dir 1 and order_by 6.
                if (orderDir.length() > 0) {
                    map.put("order_dir", orderDir);
                    if (orderBy.length() > 0)
                        map.put("order_by", orderBy);
                }

                return map;
            }
        };
        // The queue is created lazily and reused; onDestroy nulls it, so a later load builds a new
        // one.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * Appends the page named by loadIndex to the existing list, using the search and sort values
     * saved by the last loadHistory call. Unlike loadHistory, it keeps the current adapter and
     * only notifies it, so adapter must already be set.
     */
    private void loadDevicePage() {
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String orderDir = lastOrderDir;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Please wait..."); // set message
        progressDialog.show(); // show progress dialog


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedUserHistoryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first on both success and error, so paging can resume even if parsing
                // below fails.
                isLoading = false;
                try {
                    JSONObject object2 = new JSONObject(response);
                    if (object2.getString("status").equalsIgnoreCase("success")) {
                        recordsCount=object2.getString("recordsFiltered");
                        isNextIndex= object2.getString("is_next_index");
                        currentIndex = object2.getString("current_index");
                        isPrevIndex = object2.getString("is_prev_index");
                        availableRecordsText.setText(("Available Records: " + recordsCount));
                        loadingText.setText("No");

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        String assetType = o.getString("asset_type");
                        String actionType = o.getString("action_type");
                        String note=o.getString("note");
                        String adminFullName = o.getString("adm_full_name");
                        String createdAt = o.getString("created_at_format");

                        HistoryItem item = new HistoryItem(actionType, assetType, adminFullName,note,createdAt);
                        items.add(item);
                    }
                    recyclerView.setVisibility(View.VISIBLE);
                    // items is the list the adapter was built with, so notifying shows the
                    // appended rows; no layout animation runs for added pages.
                    adapter.notifyDataSetChanged();
                    if (recordsCount.equalsIgnoreCase("0")) {
                        recyclerView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText("No History's");
                    }
                    progressDialog.dismiss(); // dismiss dialog


                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss(); // dismiss dialog
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes loadNextPage's increment, so the same page is requested again on the next
                // scroll to the end.
                pageNumber--;
                progressDialog.dismiss(); // dismiss dialog
                if (getActivity() == null) return;
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                }if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intentlogin = new Intent(getActivity(), MainActivity.class);
                                    startActivity(intentlogin);
                                }
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                if(SessionPrefs.getInstance().token.length() > 0) {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken", "YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                }else {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken", "YOUR_APP_TOKEN");
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", SessionPrefs.getInstance().userId);
                // Uses the value saved by loadHistory (null when no search was active) rather than
                // reading the search field, so paging keeps the original query.
                if (searchKey != null) {
                    map.put("search_key", searchKey);
                }
                if (orderDir.length() > 0) {
                    map.put("order_dir", orderDir);
                    if (orderBy.length() > 0)
                        map.put("order_by", orderBy);
                }
                // Sends index only while loadingText reads "load_device", the value loadNextPage
                // writes just before calling this method.
                if(loadingText.getText().toString().equalsIgnoreCase("load_device"))
                    map.put("index", loadIndex);
                return map;
            }
        };
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


    public ItemsHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout, then either sends the user to Splashpage when there is no usable
     * session token, or wires up all controls and starts the first load. The early-exit branch
     * still returns the inflated view but leaves every field unset, so no load runs for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_items_history, container, false);
        // Uses the non-short-circuit |, so all three tests run; an empty token, or the text "null"
        // in any case, opens Splashpage in a new task with the old one cleared.
        if(SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("")|SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent intentlog = new Intent(getActivity(), Splashpage.class);
            intentlog.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentlog);
        } else {


            hideOrderByText=rootView.findViewById(R.id.history_hide_order_by);
            recyclerView = rootView.findViewById(R.id.recyclehistory);
            availableRecordsText = rootView.findViewById(R.id.total_history);
            noDataText=rootView.findViewById(R.id.textnomyhistory_data);
            loadingText=rootView.findViewById(R.id.loadinghis);
            searchAppBar=rootView.findViewById(R.id.myitems_history_search);
            filterBar=rootView.findViewById(R.id.myitems_history_filter);
            searchEditText=rootView.findViewById(R.id.edit_history_search);
            searchButton=rootView.findViewById(R.id.history_search_button);
            orderByFilter=rootView.findViewById(R.id.item_history_orderby_filter);
            orderByFilterAlt=rootView.findViewById(R.id.item_history_orderby_filter1);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            items = new ArrayList<>();
            // Registered before any data arrives; the listener depends on items being created just
            // above.
            addScrollListener();
            // cycle through the available layout animations
            if (animationIndex < layoutAnimations.length - 1) {
                ++animationIndex;

            } else {
                animationIndex = 0;

            }


            searchButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Every search restarts from page 1 before reloading.
                    pageNumber = 1;
                    loadHistory();
                }});

            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search action reuses the button's click handler and returns
                    // true to consume the event.
                    if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }});

            // Both order-by controls open the same popup menu, anchored to whichever one was
            // tapped, with this fragment as the listener.
            orderByFilter.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    orderByFilter.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(),orderByFilter);
                    popup.setOnMenuItemClickListener(ItemsHistoryFragment.this);
                    popup.inflate(R.menu.history_orderby_filter_popup);
                    popup.show();
                }
            });
            orderByFilterAlt.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    orderByFilterAlt.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(),orderByFilterAlt);
                    popup.setOnMenuItemClickListener(ItemsHistoryFragment.this);
                    popup.inflate(R.menu.history_orderby_filter_popup);
                    popup.show();
                }
            });
            sortingLayoutZero=rootView.findViewById(R.id.history_sorting_0);
            sortingOneText=rootView.findViewById(R.id.history_sorting_01);
            sortingLayoutOne=rootView.findViewById(R.id.history_sorting_1);
            sortingTwoText=rootView.findViewById(R.id.history_sorting_11);
            // Found by the same id as hideOrderByText, so the code that onMenuItemClick writes
            // there is what the next load reads as order_by.
            hiddenOrderBy=rootView.findViewById(R.id.history_hide_order_by);
            // Defaults applied before the first loadHistory call at the end of this method:
            // order_by "6" and order_dir "1".
            hiddenOrderBy.setText("6");
            hiddenSortingBy=rootView.findViewById(R.id.history_hide_sorting_by);
            hiddenSortingBy.setText("1");

            // Tapping either control of this group writes order_dir "0", reloads from page 1 and
            // swaps to the other group. The guard needs a non-empty order_by, which the default
            // provides.
            sortingLayoutZero.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("0");
                        items.clear();
                        pageNumber = 1;
                        loadHistory();
                        sortingLayoutZero.setVisibility(View.GONE);
                        sortingLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });

            sortingOneText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("0");
                        items.clear();
                        pageNumber = 1;
                        loadHistory();
                        sortingLayoutZero.setVisibility(View.GONE);
                        sortingLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });


            // Mirror of the two handlers above: writes order_dir "1", reloads and swaps the groups
            // back.
            sortingLayoutOne.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("1");
                        items.clear();
                        pageNumber = 1;
                        loadHistory();
                        sortingLayoutOne.setVisibility(View.GONE);
                        sortingLayoutZero.setVisibility(View.VISIBLE);
                    }
                }
            });

            sortingTwoText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (hiddenOrderBy.getText().toString().length() > 0) {
                        hiddenSortingBy.setText("1");
                        items.clear();
                        pageNumber = 1;
                        loadHistory();
                        sortingLayoutOne.setVisibility(View.GONE);
                        sortingLayoutZero.setVisibility(View.VISIBLE);
                    }
                }
            });

            // First load with the default sort; runs only on the signed-in path.
            loadHistory();
        }
        return rootView;
    }

    /**
     * Maps each order-by menu entry to a code "1" through "6" in the hidden view and returns true,
     * while unknown ids return false. It does not reload, so a new order takes effect on the next
     * search or direction change; for example, choosing the admin name entry writes "2", which the
     * next loadHistory sends as order_by.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Toast.makeText(getContext(), "Selected Item: " +item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case R.id.history_created_at:
                hideOrderByText.setText("1");
                return true;
            case R.id.history_admin_full_name:
                hideOrderByText.setText("2");
                return true;
            case R.id.history_action_type:
                hideOrderByText.setText("3");
                return true;
            case R.id.history_asset_type:
                hideOrderByText.setText("4");
                return true;
            case R.id.history_note:
                hideOrderByText.setText("5");
                return true;
            case R.id.history_update:
                hideOrderByText.setText("6");
                return true;
            default:
                return false;
        }
    }

    /**
     * Stops the shared queue's dispatchers and drops it, so that a later load creates a new queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
