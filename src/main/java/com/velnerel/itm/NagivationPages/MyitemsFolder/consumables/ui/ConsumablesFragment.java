/*
 * Shows a paged list of consumable items that the server returns for the signed-in user, with
 * search, order-by and ascending/descending controls. onCreateView sends the user to Splashpage
 * when the session token is empty; otherwise it wires the views and calls reloadRecords, which
 * clears the list, records the current search and sort values and POSTs to
 * ApiUrls.assignedConsumablesUrl through one lazily created Volley queue. Scrolling to the last
 * row calls loadNextPage, which calls fetchNextPage with those recorded values and a page index.
 * Both response handlers update the paging fields and append rows to the one items list that the
 * adapter shows.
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.ConsumableItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.ConsumablesAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that both order-by popups report their choice to
 * onMenuItemClick below.
 */
public class ConsumablesFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so each new view of any instance replaces the bar that every instance and any other
     * class sees through this field.
     */
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterBottomBar;
    public EditText searchEdit;
    public LinearLayout orderByFilterLayout,sortingLayoutAsc,sortingLayoutDesc;
    /**
     * Replaced by a new non-cancelable dialog on every request, so only the latest request's
     * handler can dismiss the dialog on screen.
     */
    public ProgressDialog progressDialog;
    View rootView;
    private RecyclerView recyclerView;
    private ConsumablesAdapter adapter;
    /**
     * Created once per view in onCreateView and then only cleared and refilled, so each adapter
     * built from it shows the same list object.
     */
    private ArrayList<ConsumableItem> items;
    /**
     * Created on the first request and dropped in onDestroy; both request methods create it again
     * if it is null.
     */
    private RequestQueue requestQueue;
    private TextView searchButton;
    private TextView orderByText, sortingOptionOneText, sortingOptionTwoText;
    /**
     * orderByValue and orderByHint are bound to the same view id, so text set through either one
     * is what reloadRecords sends as order_by.
     */
    private TextView orderByValue, sortingValue,orderByHint;

    private TextView recordsCountText;
    private TextView noDataText;
    private TextView loadingText;
    /**
     * Next page index to request; reset to 1 by search and sort actions, raised after each page
     * request and lowered again if that request fails.
     */
    int pageIndex = 1;
    /**
     * Search, order and direction recorded by the last reloadRecords call, so later pages use the
     * same filter even if the inputs change after it.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    /**
     * Strings copied from the last successful response; hasNextPage must equal "1" before
     * loadNextPage sends another request.
     */
    String filteredRecordCount, hasNextPage, currentIndex, hasPrevPage, nextIndex;
    /**
     * Set while a page request is in flight so that repeated scroll callbacks cannot start a
     * second one; both page handlers clear it.
     */
    boolean isLoading = false;
    /**
     * With one entry, the rotation in onCreateView always leaves animationIndex at 0.
     */
    int[] animationIds = {
            R.anim.layout_animation_right_to_left,
    };
    int animationIndex = 0;

    public ConsumablesFragment() {

    }

    /**
     * The scroll callback calls loadNextPage when no page request is running and the last visible
     * row is the last item in the list.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == items.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * Does nothing until a successful response has set hasNextPage to "1"; equalsIgnoreCase on the
     * literal also returns false while the field is still null.
     */
    private void loadNextPage() {

        if (("1".equalsIgnoreCase(hasNextPage))) {
            // loadingText also serves as a marker: fetchNextPage adds the index parameter only
            // while it reads "load_device", and each successful response sets it back to "No".
            loadingText.setText("load_device");
            // After a reset, pageIndex is 1, so the first extra page sends index "1" and pageIndex
            // becomes 2; the next one sends "2".
            nextIndex = String.valueOf(pageIndex);
            isLoading = true;
            fetchNextPage();
            // The request body reads nextIndex, which is set above, so raising pageIndex after the
            // request is queued does not change what is sent.
            pageIndex++;
            Log.e("SITM", "count" + pageIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_items_consumables, container, false);
        // The bitwise | evaluates all three tests; the branch runs when the token is empty or
        // equals "null" in any case.
        if ((SessionPrefs.getInstance().token.length() < 1) |
                (SessionPrefs.getInstance().token.equalsIgnoreCase("")) |
                (SessionPrefs.getInstance().token.equalsIgnoreCase("null"))) {
            Intent intent = new Intent(getActivity(), Splashpage.class);
            // These flags clear the task so that Splashpage starts as the only activity; none of
            // the views below are wired, and the inflated layout is returned unbound.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            orderByHint = rootView.findViewById(R.id.consumables_hide_order_by);
            recyclerView = rootView.findViewById(R.id.recycleconsumables);
            recordsCountText = rootView.findViewById(R.id.total_consumables);
            loadingText = rootView.findViewById(R.id.Loadingconsumables);
            noDataText = rootView.findViewById(R.id.textnomyconsumables_data);

            //search option
            searchAppBar = rootView.findViewById(R.id.myitems_consumables_search);
            filterBottomBar = rootView.findViewById(R.id.myitems_consumables_filter);
            searchEdit = rootView.findViewById(R.id.edit_consumables_search);
            searchButton = rootView.findViewById(R.id.consumables_search_button);

            //filter option
            orderByFilterLayout = rootView.findViewById(R.id.item_consumables_orderby_filter);
            orderByText = rootView.findViewById(R.id.item_consumables_orderby_filter1);

            // Records are shown top to bottom with a LinearLayoutManager; the scroll listener
            // relies on this type because it casts getLayoutManager to it.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            items = new ArrayList<>();
            //animation
            if (animationIndex < animationIds.length - 1) animationIndex++;
            else animationIndex = 0;
            attachScrollListener();

            // Search starts over from the first page; reloadRecords reads the query text and the
            // search bar's visibility itself.
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageIndex = 1;
                    reloadRecords();
                }
            });
            // The keyboard's search action behaves like a tap on the search button; other editor
            // actions return false and are not consumed.
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            // orderBy filter
            orderByFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByFilterLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilterLayout);
                    popup.setOnMenuItemClickListener(ConsumablesFragment.this);
                    popup.inflate(R.menu.consumables_orderby_filter_popup);
                    popup.show();
                }
            });
            orderByText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByText.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByText);
                    popup.setOnMenuItemClickListener(ConsumablesFragment.this);
                    popup.inflate(R.menu.consumables_orderby_filter_popup);
                    popup.show();
                }
            });
            // sorting filter
            sortingLayoutAsc = rootView.findViewById(R.id.consumables_sorting_0);
            sortingOptionOneText = rootView.findViewById(R.id.consumables_sorting_01);
            sortingLayoutDesc = rootView.findViewById(R.id.consumables_sorting_1);
            sortingOptionTwoText = rootView.findViewById(R.id.consumables_sorting_11);

            // Defaults to order "1" and direction "1", so the first request sends both order_by
            // and order_dir.
            orderByValue = rootView.findViewById(R.id.consumables_hide_order_by);
            orderByValue.setText("1");
            sortingValue = rootView.findViewById(R.id.consumables_hide_sorting_by);
            sortingValue.setText("1");

            // Sets ascending ("0") only when an order-by value exists, reloads from page 1, then
            // swaps the controls so the descending control is shown next.
            sortingLayoutAsc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("0");
                        items.clear();
                        pageIndex = 1;
                        reloadRecords();
                        sortingLayoutAsc.setVisibility(View.GONE);
                        sortingLayoutDesc.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortingOptionOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("0");
                        items.clear();
                        pageIndex = 1;
                        reloadRecords();
                        sortingLayoutAsc.setVisibility(View.GONE);
                        sortingLayoutDesc.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The reverse toggle: direction "1", reload from page 1, and show the ascending
            // control again.
            sortingLayoutDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("1");
                        items.clear();
                        pageIndex = 1;
                        reloadRecords();
                        sortingLayoutDesc.setVisibility(View.GONE);
                        sortingLayoutAsc.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortingOptionTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("1");
                        items.clear();
                        pageIndex = 1;
                        reloadRecords();
                        sortingLayoutDesc.setVisibility(View.GONE);
                        sortingLayoutAsc.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Loads the first page as soon as the view is set up.
            reloadRecords();
        }
        return rootView;
    }

    /**
     * Starts a fresh first-page request, and records the inputs that fetchNextPage reuses for the
     * pages after it.
     */
    private void reloadRecords() {
        items.clear();
        noDataText.setVisibility(View.GONE);
        final String searchKey = searchEdit.getText().toString().trim();
        final String orderBy = orderByValue.getText().toString().trim();
        final String sortOrder = sortingValue.getText().toString().trim();
        // Search is applied only while the search bar is visible and the box is not empty; the
        // stored key is trimmed, so input of only spaces is stored as "".
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0 ? searchKey : null;
        lastOrderBy = orderBy;
        lastOrderDir = sortOrder;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // The request captures searchKey, orderBy and sortOrder as final locals, so later edits to
        // the inputs do not change this request.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedConsumablesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Paging fields and the record count change only on status "success";
                            // a missing key throws, is logged, and leaves the earlier values in
                            // place.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                filteredRecordCount = jsonObject.getString("recordsFiltered");
                                hasNextPage = jsonObject.getString("is_next_index");
                                currentIndex = jsonObject.getString("current_index");
                                hasPrevPage = jsonObject.getString("is_prev_index");
                                recordsCountText.setText("Available Records: " + filteredRecordCount);
                                // Puts the loading marker back to "No", so the index parameter is
                                // sent only for page requests started after this.
                                loadingText.setText("No");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Items are parsed in a second try, so a failure reading the status fields
                        // does not stop the rows from being read.
                        try {
                            JSONArray dataArray = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                // Each entry must have name, con_batch_no and updated_at; a
                                // missing key ends the loop in the catch, which keeps the rows
                                // already added and skips the adapter step.
                                String assetName = object.getString("name");
                                String serial = object.getString("con_batch_no");
                                String customer = object.getString("updated_at");
                                items.add(new ConsumableItem(assetName, serial,
                                        customer));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter is built for every reload, and fetchNextPage later
                            // notifies it, so page requests depend on a successful reload having
                            // run first.
                            adapter = new ConsumablesAdapter(getActivity(), items);
                            recyclerView.setAdapter(adapter);
                            // The layout animation is set and replayed only on reloads, so
                            // appended pages show up without it.
                            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), animationIds[animationIndex]);
                            recyclerView.setLayoutAnimation(animationController);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();
                            // A filtered count of "0" hides the list and shows the empty message
                            // instead.
                            if (filteredRecordCount.equalsIgnoreCase("0")) {
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                noDataText.setText("No Consumable");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after both try blocks, so the dialog is closed even if parsing
                        // fails.
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the dialog before the activity check, so it is closed even when the
                // fragment has already detached.
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // Only one of these three toasts is shown; the connection error is matched by its
                // class name in the error text.
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(),
                            "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(),
                            "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // Checked separately from the toasts; the dialog's OK button opens MainActivity
                // without clearing the task.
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
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionPrefs.getInstance().userId);
                if (searchAppBar.getVisibility() == View.VISIBLE) {
                    if (searchEdit.getText().length() > 0) {
                        params.put("search_key", searchKey);
                    }
                }
                // order_by is sent only together with order_dir; an empty direction leaves out
                // both.
                if (sortOrder.length() > 0) {
                    params.put("order_dir", sortOrder);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);
                    }
                }
                return params;
            }
        };
        // One queue is created on first use and reused for later requests.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the next page with the values recorded by the last reload, and appends the rows to
     * the list the current adapter already shows.
     */
    private void fetchNextPage() {
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String sortOrder = lastOrderDir;
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedConsumablesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so even a response that fails to parse lets
                        // scrolling request the next page again.
                        isLoading = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                filteredRecordCount = jsonObject.getString("recordsFiltered");
                                hasNextPage = jsonObject.getString("is_next_index");
                                currentIndex = jsonObject.getString("current_index");
                                hasPrevPage = jsonObject.getString("is_prev_index");
                                recordsCountText.setText("Available Records: " + filteredRecordCount);
                                loadingText.setText("No");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONArray dataArray = new JSONObject(response).getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                String assetName = object.getString("name");
                                String serial = object.getString("con_batch_no");
                                String customer = object.getString("updated_at");
                                items.add(new ConsumableItem(assetName, serial,
                                        customer));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // Notifies the existing adapter instead of building a new one, so the
                            // scroll position and earlier rows stay in place.
                            adapter.notifyDataSetChanged();
                            if (filteredRecordCount.equalsIgnoreCase("0")) {
                                recyclerView.setVisibility(View.GONE);
                                noDataText.setVisibility(View.VISIBLE);
                                // Reached only if the server reports a count of "0" on a later
                                // page; the list is then hidden as it is on a reload.
                                noDataText.setText("No Consumable's");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                // Undoes the increment made in loadNextPage, so the next scroll asks for the same
                // index again; with pageIndex at 2 after sending index 1, it goes back to 1.
                pageIndex--;
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(),
                            "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(),
                            "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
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
                            })
                            .show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", SessionPrefs.getInstance().userId);
                // Uses the key recorded by reloadRecords, which is null unless search was active,
                // instead of reading the search box again.
                if (searchKey != null) {
                    params.put("search_key", searchKey);
                }
                if (sortOrder.length() > 0) {
                    params.put("order_dir", sortOrder);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);
                    }
                }
                // The index is sent only while the loading marker still reads "load_device";
                // otherwise the request carries no index parameter.
                if ((loadingText.getText().toString().equalsIgnoreCase("load_device"))) {
                    params.put("index", nextIndex);

                }
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Toast.makeText(getContext(), "Selected Item: " + menuItem.getTitle(), Toast.LENGTH_SHORT).show();
        switch (menuItem.getItemId()) {
            case R.id.consumables_name:
                orderByHint.setText("1");
                return true;
            default:
                return false;
        }
    }

}
