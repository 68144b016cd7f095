/*
 * Shows the current user's assigned devices as a paged list fetched with Volley POST requests,
 * reloading from the first page whenever the search text, sort direction or show/hide mode
 * changes. reloadDevices clears the list, snapshots the search, order and direction values into
 * the last* fields and builds a fresh adapter from the reply. fetchDevicePage reuses that snapshot
 * and appends further pages when the scroll listener reaches the last row. Paging is steered by
 * shared state: the server's is_next_index flag, pageIndex and requestIndex for the index sent,
 * loadingInProgress to block overlapping fetches, and the loadingText view's text, which decides
 * whether an index is sent. Order-by codes picked from a popup menu are held as text in the
 * myitem_hide_order_by view, which both orderByLabel and orderByField refer to.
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
import android.widget.ImageView;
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.DeviceItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.DevicesAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the listener for both order-by popups, so one onMenuItemClick handles choices made
 * from either anchor.
 */
public class DeviceListFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    ImageView zoomInButton;
    ImageView zoomOutButton;
    /**
     * Holds one animation, so the cycling in onCreateView always leaves animationIndex at 0: with
     * length 1 the test 0 < 0 fails and the index is reset to 0.
     */
    int[] layoutAnimations = {R.anim.layout_animation_right_to_left,
       };
    /**
     * Index into layoutAnimations that reloadDevices uses when it sets the list's layout
     * animation.
     */
    int animationIndex = 0;
    public TextView orderByFilterText;
    public TextView sortByAssetTagText;
    public TextView sortByLastCheckoutText;
    public LinearLayout orderByLayout;
    public LinearLayout ascSortLayout;
    public LinearLayout descSortLayout;
    public TextView orderByField;
    public TextView sortDirectionField;
    View rootView;
    private RecyclerView recyclerView;
    private DevicesAdapter adapter;
    private ArrayList<DeviceItem> deviceItems;
    private RequestQueue requestQueue;
    public TextView totalDeviceText;
    public TextView loadingText;
    public  TextView noDevicesText;
    /**
     * Count from the last successful reply, shown as Available Records; both reply handlers
     * compare it with "0" to switch to the empty message.
     */
    String recordsFiltered;
    /**
     * Server flag read by loadNextPage: only "1", in any case, lets another page be fetched;
     * reloadDevices sets "0" until its own reply arrives.
     */
    String isNextIndex;
    String currentIndex;
    String isPrevIndex;
    public  TextView orderByLabel;
    public  TextView searchButton;
    /**
     * Static, so each onCreateView replaces them with views from the newest fragment instance;
     * reloadDevices reads searchAppBar's visibility to decide whether the search text is sent.
     */
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterAppBar;
    public  EditText searchEdit;
    public ProgressDialog progressDialog;
    //Pagination
    int pageIndex = 1;
    /**
     * True from loadNextPage until the page reply or error arrives, so scroll events in between
     * cannot start a second fetch. The pageIndex above is the next page number to ask for and
     * restarts at 1 on every reload.
     */
    boolean loadingInProgress = false;
    /**
     * Page number sent as the index parameter, copied from pageIndex before it is incremented; the
     * error path parses it back into pageIndex so a failed page is asked for again.
     */
    String requestIndex;
    /**
     * Snapshot written by reloadDevices and read by fetchDevicePage; an empty string when the
     * search bar was not visible at reload time.
     */
    String lastSearchKey;
    String lastOrderBy;
    String lastOrderDir;


    /**
     * Registers the listener that drives paging; it is added once per onCreateView, after the
     * layout manager is set.
     */
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // The cast relies on the LinearLayoutManager set in onCreateView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!loadingInProgress && layoutManager != null) {
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();


                    // Fires when the row at index size-1 is on screen, e.g. with 20 items at
                    // position 19. On an empty list both sides are -1, since
                    // findLastVisibleItemPosition returns NO_POSITION, which is why reloadDevices
                    // zeroes isNextIndex first.
                    if (lastVisibleItemPosition == deviceItems.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
    }
    /**
     * Starts one page fetch when the server said more pages exist. Example: after a reload
     * pageIndex is 1, so the first call sends index "1" and leaves pageIndex at 2; the next sends
     * "2".
     */
    private void loadNextPage() {
        if("1".equalsIgnoreCase(isNextIndex)) {
            // This text doubles as a flag: fetchDevicePage's getParams sends the index only while
            // it reads load_device, and a successful reply sets it to No.
            loadingText.setText("load_device");
            requestIndex = String.valueOf(pageIndex);
            loadingInProgress = true;
            fetchDevicePage();
            // Incremented right after the request is queued; the reply is delivered later, and the
            // error listener restores the old value from requestIndex.
            pageIndex++;
            Log.e("SITM", "count" + pageIndex);
        }
    }

    /**
     * Fetches the first page for the current search, order and direction, replacing whatever the
     * list held. It sends no index parameter, and on success creates a new DevicesAdapter, so it
     * is the path that attaches an adapter to the list; fetchDevicePage relies on that adapter
     * existing.
     */
    private void reloadDevices() {
        deviceItems.clear();
        // The emptied list's layout reports a scroll to its end, so paging waits for the reply.
        isNextIndex = "0";
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        noDevicesText.setVisibility(View.GONE);
        // Trimmed values are captured before the request so the snapshot below and this request's
        // order and direction parameters agree.
        final String searchKey = searchEdit.getText().toString().trim();
        final String orderBy = orderByField.getText().toString().trim();
        final String orderDir = sortDirectionField.getText().toString().trim();
        // The search text only counts while the search bar is visible; otherwise later pages are
        // fetched with no search key.
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE ? searchKey : "";
        lastOrderBy = orderBy;
        lastOrderDir = orderDir;
        // A new non-cancelable dialog is made on each call and kept in the shared field, which
        // both reply listeners dismiss.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedDevicesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                            try {

                                // The reply is parsed twice: this block updates the paging fields
                                // and counts, and a failure here, such as a missing key, is only
                                // printed so the list parsing below still runs.
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");

                                // On any other status the paging fields keep their earlier values.
                                if (status.equalsIgnoreCase("success")) {
                                    recordsFiltered = jsonObject.getString("recordsFiltered");
                                    isNextIndex = jsonObject.getString("is_next_index");
                                    currentIndex = jsonObject.getString("current_index");
                                    isPrevIndex = jsonObject.getString("is_prev_index");
                                    totalDeviceText.setText("Available Records: " + recordsFiltered);
                                    loadingText.setText("No");
                                }

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        try {


                            // Each entry of data needs all nine keys; getString throws on a
                            // missing one, which ends the loop and skips the adapter update,
                            // though rows parsed before it stay in deviceItems and the catch still
                            // dismisses the dialog.
                            JSONObject  object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String assetTag = jsonObject.getString("asset_tag");
                                String deviceImg = jsonObject.getString("device_img");
                                String mdlName = jsonObject.getString("mdl_name");
                                String mnfName = jsonObject.getString("mnf_name");
                                String serial = jsonObject.getString("serial");
                                String name = jsonObject.getString("name");
                                String lastCheckoutFormat = jsonObject.getString("last_checkout_format");
                                String id = jsonObject.getString("id");
                                String projectName = jsonObject.getString("project_name");
                                DeviceItem deviceItem = new DeviceItem(deviceImg, assetTag, mdlName, serial, mnfName, lastCheckoutFormat, name, id, projectName);

                                deviceItems.add(deviceItem);
                            }

                            recyclerView.setVisibility(View.VISIBLE);
                            // A fresh adapter is built over the same deviceItems list each reload,
                            // so rows that fetchDevicePage appends later show up through this
                            // adapter's notifyDataSetChanged.
                            adapter = new DevicesAdapter(getActivity(), deviceItems);
                            recyclerView.setAdapter(adapter);

                            // The layout animation is set before the data change and scheduled
                            // after it so the newly bound rows animate in.
                            LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getActivity(), layoutAnimations[animationIndex]);
                            recyclerView.setLayoutAnimation(layoutAnimationController);
                            adapter.notifyDataSetChanged();
                            recyclerView.scheduleLayoutAnimation();


                            // recordsFiltered comes from the status block; when it is "0" the
                            // empty message replaces the list.
                            if (recordsFiltered.equalsIgnoreCase("0")) {
                                recyclerView.setVisibility(View.GONE);
                                noDevicesText.setVisibility(View.VISIBLE);
                                noDevicesText.setText("No Device");
                            }
                            progressDialog.dismiss();
                        } catch (Exception e) {

                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The dialog is dismissed before the detach check so it does not stay up; the
                // toasts and dialog below need an attached activity.
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // At most one of the three toasts is shown; errors of other types get none.
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                // Checked separately from the toasts, so an auth failure can show both; the OK
                // button opens MainActivity.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure").setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(getActivity(),MainActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        }

        ){
            // The token header is added only when a session token is stored; the apptoken and form
            // Content-Type headers are sent either way.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken","YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");

                } else {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken","YOUR_APP_TOKEN");
                }
                return params;
            }

            // Volley calls this when it builds the request body, so the search bar's visibility
            // and the edit text are read then, while order and direction come from the values
            // captured above.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionPrefs.getInstance().userId);
                if (searchAppBar.getVisibility() == View.VISIBLE) {
                // Length is checked on the raw text but the trimmed value is sent, so text of only
                // spaces sends an empty search_key.
                if (searchEdit.getText().length() > 0) {
                    params.put("search_key", searchKey);
                }
                }
                params.put("order_by", orderBy);
                params.put("order_dir", orderDir);

                return params;
            }
        };
        // The queue is created on first use and shared by both request methods until onDestroy
        // stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);

    }

    /**
     * Requests one further page and appends its rows to deviceItems. It needs the adapter built by
     * an earlier reloadDevices reply, and the index it sends is requestIndex, set by loadNextPage
     * just before the call.
     */
    private void fetchDevicePage() {
        // The search, order and direction values are the ones the last reload sent, so edits made
        // since then do not change the pages that follow it.
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String orderDir = lastOrderDir;
        // Each page fetch shows its own dialog and overwrites progressDialog; its listeners
        // dismiss whichever dialog the field holds when the reply arrives.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.assignedDevicesUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                            // Cleared first, before any parsing, so a malformed reply still lets
                            // the scroll listener request pages again.
                            loadingInProgress = false;



                            // Same two-stage parse as in reloadDevices; a failure in this block
                            // leaves isNextIndex unchanged, so paging continues or stops as it did
                            // before.
                            try {

                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");

                                if (status.equalsIgnoreCase("success")) {
                                    // Updating isNextIndex here is what lets loadNextPage continue
                                    // or stop; once the server sends anything other than "1",
                                    // scrolling to the end fetches nothing more.
                                    recordsFiltered = jsonObject.getString("recordsFiltered");
                                    isNextIndex = jsonObject.getString("is_next_index");
                                    currentIndex = jsonObject.getString("current_index");
                                    isPrevIndex = jsonObject.getString("is_prev_index");
                                    totalDeviceText.setText("Available Records: " + recordsFiltered);
                                    loadingText.setText("No");
                                }

                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        try {



                            // Rows are appended to the existing list rather than replacing it.
                            JSONObject  object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String assetTag = jsonObject.getString("asset_tag");
                                String deviceImg = jsonObject.getString("device_img");
                                String mdlName = jsonObject.getString("mdl_name");
                                String mnfName = jsonObject.getString("mnf_name");
                                String serial = jsonObject.getString("serial");
                                String name = jsonObject.getString("name");
                                String lastCheckoutFormat = jsonObject.getString("last_checkout_format");
                                String id = jsonObject.getString("id");
                                String projectName = jsonObject.getString("project_name");
                                DeviceItem deviceItem = new DeviceItem(deviceImg, assetTag, mdlName, serial, mnfName, lastCheckoutFormat, name, id, projectName);

                                deviceItems.add(deviceItem);
                            }
                            recyclerView.setVisibility(View.VISIBLE);
                            // Only the existing adapter is notified; no new adapter is set and no
                            // layout animation is replayed for appended pages.
                            adapter.notifyDataSetChanged();
                            // The check uses the count shown as Available Records, so the empty
                            // message appears only when that count is "0", not merely when this
                            // page's data array is empty.
                            if (recordsFiltered.equalsIgnoreCase("0")) {
                                recyclerView.setVisibility(View.GONE);
                                noDevicesText.setVisibility(View.VISIBLE);
                                noDevicesText.setText("No Device's");
                            }
                            progressDialog.dismiss();
                        } catch (Exception e) {

                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both the flag and pageIndex are rolled back: with requestIndex "3", pageIndex
                // goes from 4 back to 3, so the next scroll to the end asks for page 3 again.
                loadingInProgress = false;
                pageIndex = Integer.parseInt(requestIndex);
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(getActivity()).setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure").setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(getActivity(),MainActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                if (SessionPrefs.getInstance().token.length() > 0) {
                    params.put("token", SessionPrefs.getInstance().token);
                    params.put("apptoken","YOUR_APP_TOKEN");
                    params.put("Content-Type", "application/x-www-form-urlencoded");

                } else {
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("apptoken","YOUR_APP_TOKEN");
                }
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionPrefs.getInstance().userId);

                // Uses the snapshot only, so the current search bar visibility and text have no
                // effect on later pages.
                if (searchKey.length() > 0) {
                    params.put("search_key", searchKey);
                }
                params.put("order_by", orderBy);
                params.put("order_dir", orderDir);

                // True while the text set in loadNextPage is still there; after a successful reply
                // sets it to No, requests from here carry no index until loadNextPage sets it
                // again.
                if (loadingText.getText().toString().equalsIgnoreCase("load_device")) {
                    params.put("index", requestIndex);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_items_devices, container, false);
        // A token that is empty or the literal text null sends the user to Splashpage with the
        // task cleared; in that case none of the views or listeners below are set up and the bare
        // layout is returned.
        if (SessionPrefs.getInstance().token.length() < 1 | SessionPrefs.getInstance().token.equalsIgnoreCase("") | SessionPrefs.getInstance().token.equalsIgnoreCase("null")) {
            Intent mintent = new Intent(getActivity(), Splashpage.class);
            mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mintent);
        } else {

            orderByLabel = (TextView) rootView.findViewById(R.id.myitem_hide_order_by);
            recyclerView = rootView.findViewById(R.id.recycler_view_ne);
            totalDeviceText = rootView.findViewById(R.id.total_device);
            loadingText = rootView.findViewById(R.id.Loadingdevice);
            noDevicesText = rootView.findViewById(R.id.textnomydevi_data);

            searchAppBar = (AppBarLayout) rootView.findViewById(R.id.myitems_device_searc);
            filterAppBar = (BottomAppBar) rootView.findViewById(R.id.myitems_device_filter);
            searchEdit = (EditText) rootView.findViewById(R.id.edit_myitemdevcie_search);
            searchButton = (TextView) rootView.findViewById(R.id.searchdevice_button);
            orderByLayout = (LinearLayout) rootView.findViewById(R.id.item_device_orderby_filter);
            orderByFilterText = (TextView) rootView.findViewById(R.id.item_device_orderby_filter1);
            zoomInButton = (ImageView) rootView.findViewById(R.id.items_devices_zoom_in_btn);
            zoomOutButton = (ImageView) rootView.findViewById(R.id.items_devices_zoom_out_btn);
            // Tells RecyclerView that changes to the items do not change the size of the list view
            // itself.
            recyclerView.setHasFixedSize(true);
            if (animationIndex < layoutAnimations.length - 1) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Created here, before the first reloadDevices, because the scroll listener and every
            // reply use it.
            deviceItems = new ArrayList<>();


            setupScrollListener();


            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Page numbering restarts before the reload so the first scroll after it asks
                    // for index 1 again.
                    pageIndex = 1;
                    reloadDevices();

                }
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the keyboard's search action is consumed; other actions return false
                    // and keep their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            // This layout and orderByFilterText open the same menu; the chosen code is only
            // stored, and takes effect on the next reload.
            orderByLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                     public void onClick(View v) {
                    orderByLayout.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByLayout);
                    popup.setOnMenuItemClickListener(DeviceListFragment.this);
                    popup.inflate(R.menu.myitems_device_orderby_filter_popup);
                    popup.show();
                }
            });

            orderByFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByFilterText.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilterText);
                    popup.setOnMenuItemClickListener(DeviceListFragment.this);
                    popup.inflate(R.menu.myitems_device_orderby_filter_popup);
                    popup.show();
                }
            });

            //Sorting by ASC DESC
            ascSortLayout = (LinearLayout) rootView.findViewById(R.id.myitems_sorting_0);
            sortByAssetTagText = (TextView) rootView.findViewById(R.id.myitems_sorting_01);
            descSortLayout = (LinearLayout) rootView.findViewById(R.id.myitems_sorting_1);
            sortByLastCheckoutText = (TextView) rootView.findViewById(R.id.myitems_sorting_11);
            orderByField = (TextView) rootView.findViewById(R.id.myitem_hide_order_by);
            // Default order code 7 and direction 1 are what the first reloadDevices sends;
            // onMenuItemClick writes new codes into this same view through orderByLabel.
            orderByField.setText("7");
            sortDirectionField = (TextView)rootView.findViewById(R.id.myitem_hide_sortingby);
            sortDirectionField.setText("1");

            ascSortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends direction 0, then hides this control and shows descSortLayout so the
                    // other direction can be picked; the guard needs a non-empty order code, which
                    // the value 7 set above and every menu choice provide.
                    if (orderByField.getText().toString().length() > 0) {
                        sortDirectionField.setText("0");
                        deviceItems.clear();
                        pageIndex = 1;
                        reloadDevices();
                        ascSortLayout.setVisibility(View.GONE);
                        descSortLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Same action as ascSortLayout, from its text label.
            sortByAssetTagText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByField.getText().toString().length() > 0) {
                        sortDirectionField.setText("0");
                        deviceItems.clear();
                        pageIndex = 1;
                        reloadDevices();
                        ascSortLayout.setVisibility(View.GONE);
                        descSortLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Sends direction 1, the default, and swaps back to showing ascSortLayout.
            descSortLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (orderByField.getText().toString().length() > 0) {
                        sortDirectionField.setText("1");
                        deviceItems.clear();
                        pageIndex = 1;
                        reloadDevices();
                        descSortLayout.setVisibility(View.GONE);
                        ascSortLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Same action as descSortLayout, from its text label.
            sortByLastCheckoutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (orderByField.getText().toString().length() > 0) {
                        sortDirectionField.setText("1");
                        deviceItems.clear();
                        pageIndex = 1;
                        reloadDevices();
                        descSortLayout.setVisibility(View.GONE);
                        ascSortLayout.setVisibility(View.VISIBLE);
                    }
                }
            });


            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The show or hide flag is stored before the reload so the rebuilt list is
                    // made after it changes; paging restarts from 1.
                    SearchDetailPrefs.getInstance().itemsDevicesHide = "show";
                    zoomInButton.setVisibility(View.GONE);
                    zoomOutButton.setVisibility(View.VISIBLE);
                    deviceItems.clear();
                    pageIndex = 1;
                    reloadDevices();
                }
            });
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of zoom in: stores hide, swaps the buttons back and reloads from page
                    // 1.
                    SearchDetailPrefs.getInstance().itemsDevicesHide = "hide";
                    zoomInButton.setVisibility(View.VISIBLE);
                    zoomOutButton.setVisibility(View.GONE);
                    deviceItems.clear();
                    pageIndex = 1;
                    reloadDevices();
                }
            });

            // Initial load with order 7 and direction 1; search text is sent only if the search
            // bar is already visible and holds text.
            reloadDevices();

        }
        return rootView;

    }

    /**
     * Maps each order-by menu entry to its numeric code and writes it to orderByLabel, the same
     * view reloadDevices reads as orderByField. Example: picking the asset tag entry stores "1",
     * and the next search, sort or zoom tap sends order_by 1. Returns true for the seven known
     * entries and false for any other item, leaving it unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The toast shows for every item, including any the switch does not handle.
        Toast.makeText(getContext(), "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {

            case R.id.myitem_device_name:
                orderByLabel.setText("2");
                return true;
            case R.id.myitem_device_assettag:
                orderByLabel.setText("1");
                return true;
            case R.id.myitem_device_mnf_name:
                orderByLabel.setText("4");
                return true;
            case R.id.myitem_device_mdl_name:
                orderByLabel.setText("3");
                return true;
            case R.id.myitem_device_serial:
                orderByLabel.setText("5");
                return true;
            case R.id.myitem_device_project_name:
                orderByLabel.setText("6");
                return true;
            case R.id.myitem_device_last_checkout:
                orderByLabel.setText("7");
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers so queued requests are not sent after the
        // fragment is destroyed; nulling it makes any later call build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
