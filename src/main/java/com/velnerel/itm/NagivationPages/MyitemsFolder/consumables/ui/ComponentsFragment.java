/*
 * Shows the signed-in user's assigned components as a paged list, fetched by POST from
 * ApiUrls.assignedComponentsUrl with Volley. onCreateView checks the stored session token, binds
 * the views and wires the search, order-by and sort controls, then calls loadComponents for the
 * first page. loadComponents rebuilds the list, saves the query it sent, and creates a new
 * adapter. Scrolling to the last row calls loadMore, which runs loadComponentsPage with that saved
 * query plus an index, appending rows to the same items list and adapter. The fields loading,
 * pageIndex, nextIndexFlag and the loading-state text coordinate these calls.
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.ComponentItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.ComponentsAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for both order-by popup menus, so onMenuItemClick handles
 * selections from either anchor.
 */
public class ComponentsFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so each new fragment view overwrites it. getParams in both loaders reads its
     * visibility when the request is built, so it must be bound before any load runs.
     */
    public static AppBarLayout searchBar;
    public static BottomAppBar filterBar;
    private TextView   noDataView, loadingStateView;
    private TextView searchButton, orderByFilterTwo, sortingOptionOne, sortingOptionTwo;
    private TextView orderByValue, sortingValue, orderByField;
    /**
     * Replaced by a new dialog on every load. Callbacks dismiss whichever dialog the field holds
     * when the response arrives.
     */
    public ProgressDialog progressDialog;
    public EditText searchEdit;
    public LinearLayout orderByFilterLayout, sortingLayoutOne, sortingLayoutTwo;
    private RequestQueue requestQueue;
    private ArrayList<ComponentItem> items;
    private ComponentsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView totalRecordsView;
    View rootView;
    /**
     * The next index loadMore will send. It starts at 1, is reset to 1 on search, and goes back by
     * one when a page request fails.
     */
    int pageIndex = 1;
    /**
     * The search key, order field and direction sent by the last full load. loadComponentsPage
     * reuses them so later pages match the first page even if the user has edited the field since.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    /**
     * True while a page request is in flight. Both page callbacks clear it, which stops the scroll
     * listener from queuing duplicate page loads.
     */
    boolean loading = false;

    /**
     * Server pagination values kept as strings. Only nextIndexFlag is read, and loadMore pages
     * only when it equals "1".
     */
    String recordsFiltered, nextIndexFlag, currentIndex, prevIndexFlag, index;
    /**
     * Layout animations applied when a full load rebuilds the list. animationIndex selects one of
     * them.
     */
    int[] animations = {R.anim.layout_animation_right_to_left};
    int animationIndex = 0;

    /**
     * Must run after recyclerView is bound and items is created, because the callback reads both.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes the LinearLayoutManager set in onCreateView. The null check
                // covers a RecyclerView that has no manager yet.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last visible position equals the last index of items. With 10
                // items it fires at 9, and each later scroll event at that position calls loadMore
                // again while loading is false.
                if (!loading && manager != null && manager.findLastVisibleItemPosition() == ComponentsFragment.this.items.size() - 1) {
                    loadMore();
                }
            }
        });
    }


    /**
     * Does nothing unless the last response reported a next page. index is fixed to the current
     * pageIndex before the request is built.
     */
    private void loadMore() {
        if ("1".equalsIgnoreCase(nextIndexFlag)) {
            // This text also works as a flag. getParams in loadComponentsPage adds the index
            // parameter only while it reads "load_device", and a full load resets it to "No".
            loadingStateView.setText("load_device");
            // Captured before the increment, so the first scroll-triggered page sends index "1"
            // and leaves pageIndex at 2.
            index = String.valueOf(pageIndex);
            loading = true;
            loadComponentsPage();
            // Incremented right after queuing. The error callback decrements it, so a failed page
            // is retried with the same index on the next scroll.
            pageIndex++;
            Log.e("SITM","count"+pageIndex);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated in both branches and always returned. With no valid token only the Splashpage
        // redirect runs and no listeners are attached.
        rootView = inflater.inflate(R.layout.fragment_item_components, container, false);

        //checking if the shared preference is not available
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent intent = new Intent(getActivity(), Splashpage.class);
            // These flags clear the task, so back navigation cannot return to this screen without
            // a session.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
           startActivity(intent);
        } else {

            // Uses the same view id as orderByValue below, so both fields refer to one hidden
            // TextView. This is how a menu selection becomes the order_by value of the next
            // request.
            orderByField = rootView.findViewById(R.id.components_hide_order_by);
            recyclerView = rootView.findViewById(R.id.recyclecomponents);
            totalRecordsView = rootView.findViewById(R.id.total_components);
            loadingStateView = rootView.findViewById(R.id.Loadingcomp);

            noDataView = rootView.findViewById(R.id.textnomycomponents_data);

            searchBar = rootView.findViewById(R.id.myitems_components_search);
            filterBar = rootView.findViewById(R.id.myitems_components_filter);

            searchEdit = rootView.findViewById(R.id.edit_components_search);
            searchButton = rootView.findViewById(R.id.components_search_button);

            orderByFilterLayout = rootView.findViewById(R.id.item_components_orderby_filter);
            orderByFilterTwo = rootView.findViewById(R.id.item_components_orderby_filter1);

            // The list is always paged with a vertical LinearLayoutManager, which the scroll
            // listener's cast depends on.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Created once per view. Both loaders add to this same list, and the adapter built in
            // loadComponents holds it.
            items = new ArrayList<>();


            // With one animation, length - 1 is 0, so the check 0 < 0 fails and the index stays 0.
            // The index only cycles when more entries are added to animations.
            if (animationIndex < animations.length - 1) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }
            addScrollListener();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new search starts paging again from index 1. loadComponents clears the old
                    // rows.
                    pageIndex = 1;
                    loadComponents();
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard search action is handled. Returning false for other
                    // actions leaves the default editor behaviour in place.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            // Both order-by anchors open the same menu resource. A selection only stores the field
            // and does not reload; the new order applies to the next load.
            orderByFilterLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByFilterLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(getActivity(), orderByFilterLayout);
                    popupMenu.setOnMenuItemClickListener(ComponentsFragment.this);
                    popupMenu.inflate(R.menu.components_orderby_filter_popup);
                    popupMenu.show();
                }
            });
            orderByFilterTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByFilterTwo.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popupMenu = new PopupMenu(getActivity(), orderByFilterTwo);
                    popupMenu.setOnMenuItemClickListener(ComponentsFragment.this);
                    popupMenu.inflate(R.menu.components_orderby_filter_popup);
                    popupMenu.show();
                }
            });

/******************************************************************** Sorting ******************************************************************************************************************/
            sortingLayoutOne = rootView.findViewById(R.id.components_sorting_0);
            sortingOptionOne = rootView.findViewById(R.id.components_sorting_01);
            sortingLayoutTwo = rootView.findViewById(R.id.components_sorting_1);
            sortingOptionTwo = rootView.findViewById(R.id.components_sorting_11);
            orderByValue = rootView.findViewById(R.id.components_hide_order_by);
            // Default order field "1", which onMenuItemClick also uses for the name option. The
            // sort handlers require this text to be non-empty before they reload.
            orderByValue.setText("1");
            sortingValue = rootView.findViewById(R.id.components_hide_sorting_by);
            // Sort direction as "1" or "0". Each pair of handlers below sets one value and swaps
            // which sorting layout is visible, so exactly one toggle shows at a time.
            sortingValue.setText("1");

            sortingLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The container and its inner label run the same code, so a tap on either
                    // switches the direction to "0". The guard skips the reload if no order field
                    // is set.
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("0");
                        // items is cleared here and again inside loadComponents. The visibility
                        // swap runs right after the request is queued, before any response
                        // arrives.
                        items.clear();
                        pageIndex = 1;
                        loadComponents();
                        sortingLayoutOne.setVisibility(View.GONE);
                        sortingLayoutTwo.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Same action as sortingLayoutOne, attached to its inner label.
            sortingOptionOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("0");
                        items.clear();
                        pageIndex = 1;
                        loadComponents();
                        sortingLayoutOne.setVisibility(View.GONE);
                        sortingLayoutTwo.setVisibility(View.VISIBLE);

                    }
                }
            });
            // Reverse of the handlers above: sets direction "1" and shows sortingLayoutOne again.
            sortingLayoutTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("1");
                        items.clear();
                        pageIndex = 1;
                        loadComponents();
                        sortingLayoutTwo.setVisibility(View.GONE);
                        sortingLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Same action as sortingLayoutTwo, attached to its inner label.
            sortingOptionTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortingValue.setText("1");
                        items.clear();
                        pageIndex = 1;
                        loadComponents();
                        sortingLayoutTwo.setVisibility(View.GONE);
                        sortingLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });

            // First load, run only after every listener and the hidden sort fields are set,
            // because getParams reads those fields.
            loadComponents();
        }

        return rootView;
    }

    /**
     * Full reload, used for the first load, a search and a sort change. Rows are cleared before
     * the request, so the list stays empty until the response arrives.
     */
    private void loadComponents() {
        items.clear();
        noDataView.setVisibility(View.GONE);
        String search_key = searchEdit.getText().toString().trim();
        String order_by = orderByValue.getText().toString().trim();
        String order_dir = sortingValue.getText().toString().trim();
        // Same condition as the search check in getParams, so the saved key is exactly what this
        // request sends, or null when no search is sent.
        lastSearchKey = searchBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0 ? search_key : null;
        lastOrderBy = order_by;
        lastOrderDir = order_dir;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request = null;
        // The listener runs two separate try blocks. A bad status or missing pagination field
        // still lets the "data" array render.
        request = new StringRequest(Request.Method.POST, ApiUrls.assignedComponentsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(response);
                            // The count and pagination flags are updated only on a "success"
                            // status. Otherwise the values from the previous response stay in use.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // Kept in the field so the second try block below can test for
                                // zero after the rows are shown.
                                recordsFiltered = jsonObject.getString("recordsFiltered");

                                nextIndexFlag = jsonObject.getString("is_next_index");
                                currentIndex = jsonObject.getString("current_index");
                                prevIndexFlag = jsonObject.getString("is_prev_index");

                                totalRecordsView.setText("Available Records: " + recordsFiltered);
                                loadingStateView.setText("No");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("data");

                            // Each element needs all four keys. getString throws on a missing key,
                            // which skips the rest of the array and dismisses the dialog in the
                            // catch.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);

                                String mai = object.getString("unique_tag");
                                String maintainance = object.getString("name");
                                String MaintainanceType = object.getString("expected_checkin_format");
                                String MaintainancePerson = object.getString("updated_at");


                                items.add(new ComponentItem(mai, maintainance, MaintainanceType, MaintainancePerson));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // A new adapter on every full load. loadComponentsPage relies on this
                            // instance when it appends later pages.
                            adapter = new ComponentsAdapter(getActivity(), items);
                            recyclerView.setAdapter(adapter);

                            // Layout animation is scheduled here only. Appended pages are not
                            // animated.
                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), animations[animationIndex]);
                            recyclerView.setLayoutAnimation(controller);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();

                            progressDialog.dismiss();

                            // Runs after the rows are shown, so a count of "0" hides the list
                            // again and shows the empty message instead.
                            if (recordsFiltered.equalsIgnoreCase("0")) {

                                recyclerView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                noDataView.setText("No Component");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // Returns once the fragment is detached, because the dialog and toasts
                        // below need an activity context.
                        if (getActivity() == null) {
                            return;
                        }

                        // Matched on the error's string form. This check is separate from the
                        // chain below, so an auth failure can also reach the toast checks.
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

                        // Only one toast is shown, chosen in this order. Error types not listed
                        // here show nothing beyond the dismissed dialog.
                        if (error instanceof ServerError) {
                            Toast.makeText(getActivity(), "Can't get response from server. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {

                            Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {

                            Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                    }
                }) {

            // The token is read from SessionPrefs each time Volley builds the request, not when
            // the request is created.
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
                params.put("user_id", SessionPrefs.getInstance().userId);

                // search_key, order_by and order_dir are locals captured from loadComponents, so
                // later edits to the fields do not change this request's body.
                if (searchBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0) {
                    params.put("search_key", search_key);
                }

                // order_by is sent only with a non-empty direction. With the defaults the body
                // carries order_dir "1" and order_by "1".
                if (order_dir.length() > 0) {
                    params.put("order_dir", order_dir);
                    if (order_by.length() > 0) {
                        params.put("order_by", order_by);
                    }
                }


                return params;
            }
        };

        // The queue is created lazily and reused by both loaders. onDestroy stops it and sets it
        // to null.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    /**
     * Appends the next page to items. It needs a prior loadComponents to have saved the query and
     * created the adapter, and it is reached only through loadMore.
     */
    private void loadComponentsPage() {

        // Non-null order values rely on loadComponents having run, which sets both before queuing
        // its request.
        String search_key = lastSearchKey;
        String order_by = lastOrderBy;
        String order_dir = lastOrderDir;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request = null;
        request = new StringRequest(Request.Method.POST, ApiUrls.assignedComponentsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before any parsing, so a bad response still lets the scroll
                        // listener ask again.
                        loading = false;
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                // A local that shadows the field, so a page response does not
                                // change the count the full loader checks.
                                String recordsFiltered = jsonObject.getString("recordsFiltered");

                                nextIndexFlag = jsonObject.getString("is_next_index");
                                currentIndex = jsonObject.getString("current_index");
                                prevIndexFlag = jsonObject.getString("is_prev_index");

                                totalRecordsView.setText("Available Records: " + recordsFiltered);

                                // A zero count here hides the list. The next try block then shows
                                // it again if the data array parses.
                                if (recordsFiltered.equalsIgnoreCase("0")) {

                                    recyclerView.setVisibility(View.GONE);
                                    noDataView.setVisibility(View.VISIBLE);
                                    noDataView.setText("No Component's");
                                    loadingStateView.setText("No");
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Rows are appended to the existing list, and only the adapter is
                        // notified.
                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("data");

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);

                                String mai = object.getString("unique_tag");
                                String maintainance = object.getString("name");
                                String MaintainanceType = object.getString("expected_checkin_format");
                                String MaintainancePerson = object.getString("updated_at");


                                items.add(new ComponentItem(mai, maintainance, MaintainanceType, MaintainancePerson));
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // Notifies the adapter made by the last full load. Its rows are the
                            // same items list, so new entries appear below the old ones.
                            adapter.notifyDataSetChanged();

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
                        // Undoes the increment from loadMore, so the failed index is requested
                        // again on the next scroll to the bottom.
                        loading = false;
                        pageIndex--;
                        progressDialog.dismiss();
                        if (getActivity() == null) {
                            return;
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

                        if (error instanceof ServerError) {
                            Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {

                            Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        } else if (error instanceof TimeoutError) {

                            Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }


                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike the full loader, the token header is sent only when a token is stored.
                // Both branches send the same app token and content type.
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

                // null means the first page was loaded without a search, so pages stay unfiltered
                // as well.
                if (search_key != null) {
                    params.put("search_key", search_key);
                }

                if (order_dir.length() > 0) {
                    params.put("order_dir", order_dir);
                    if (order_by.length() > 0) {
                        params.put("order_by", order_by);
                    }
                }
                // Reads the loading-state text when Volley builds the body. loadMore sets it to
                // "load_device" before queuing, so page requests carry index.
                if (loadingStateView.getText().toString().equalsIgnoreCase("load_device")) {
                    params.put("index", index);
                }


                return params;
            }

        };

        // Same lazy creation as in loadComponents.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }


    /*************************************************************** change orderby **************************************************************************/
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Toast.makeText(getContext(), "Selected Item: " +menuItem.getTitle(), Toast.LENGTH_SHORT).show();

        // The title toast runs for every item, including unknown ones that return false.
        switch (menuItem.getItemId()) {

            case R.id.components_name:
                // Writes the shared hidden order view, the same one as orderByValue. "1" selects
                // name and "2" selects expected check-in, used as order_by on the next load.
                orderByField.setText("1");
                return true;
            case R.id.components_expected_checkin_at:
                orderByField.setText("2");
                return true;

            default:
                return false;
        }
    }



}
