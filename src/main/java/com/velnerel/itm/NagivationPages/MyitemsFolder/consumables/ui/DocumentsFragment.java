/*
 * Loads the user's documents from ApiUrls.documentsUrl into a RecyclerView and adds more pages as
 * the list is scrolled to its end. onCreateView first checks the session token. It then binds the
 * views, wires the search, order-by and sort-direction controls, and starts the first load through
 * reloadDocuments. reloadDocuments clears the list, copies the current search, order-by and
 * direction into lastSearchKey, lastOrderBy and lastOrderDir, and installs a new adapter. The
 * scroll listener calls loadNextPage, which checks hasNextIndex from the last successful response
 * and calls loadDocumentPage with the copied filters plus an index parameter. pageNumber,
 * isLoading, the paging index fields and the text of statusText are the state these calls share.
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.DocumentItem;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.itemlists.DocumentsAdapter;
import com.velnerel.itm.openpages.MainActivity;
import com.velnerel.itm.openpages.Splashpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's documents as a paged list from ApiUrls.documentsUrl, with search, an order-by
 * menu and a sort direction toggle. Every list fetch is a form-encoded POST.
 */
public class DocumentsFragment extends Fragment implements PopupMenu.OnMenuItemClickListener {

    private RecyclerView documentsList;
    private TextView totalText;
    /**
     * The raw recordsFiltered string from the last success response; it is shown in totalText and
     * compared with "0" to switch to the empty message.
     */
    String filteredRecords;
    /**
     * The next value to send as the index parameter. Every caller of reloadDocuments resets it to
     * 1; loadNextPage sends it and then increments it, and a failed page load decrements it again.
     */
    int pageNumber = 1;
    /**
     * These hold the filters in effect at the last reloadDocuments. loadDocumentPage reuses them,
     * so later pages keep the first page's filters even if the search text or sort controls
     * changed since. lastSearchKey is null when no search applies.
     */
    String lastSearchKey, lastOrderBy, lastOrderDir;
    /**
     * True from loadNextPage until that page request's response or error arrives, which stops the
     * scroll listener from starting a second page request in the meantime.
     */
    boolean isLoading = false;
    View rootView;
    private DocumentsAdapter adapter;
    private RequestQueue requestQueue;
    /**
     * The list shared with the adapter: reloadDocuments clears it, loadDocumentPage appends to it,
     * and its size drives the scroll check.
     */
    private ArrayList<DocumentItem> documents;
    /**
     * Every load replaces this with a new dialog, and each listener dismisses whichever dialog the
     * field holds when it runs.
     */
    public ProgressDialog progressDialog;
    /**
     * These are set only from a response whose status is "success". loadNextPage reads
     * hasNextIndex; before any such response it is null and no page loads.
     */
    String hasNextIndex, currentIndex, hasPrevIndex, loadIndex;
    /**
     * Besides being shown, statusText's text acts as a flag: "load_device" makes
     * loadDocumentPage's getParams add the index, and a success response resets it to "No".
     */
    private TextView statusText, emptyText;
    /**
     * Static, so it holds the bar of the most recently created view; reloadDocuments and its
     * getParams read searchAppBar's visibility to decide whether the search text applies.
     */
    public static AppBarLayout searchAppBar;
    public static BottomAppBar filterBar;
    public EditText searchEdit;
    private TextView searchButton, filterLabel;
    public LinearLayout orderByFilter, sortLayoutZero, sortLayoutOne;
    /**
     * orderByValue and filterLabel are bound to the same view id, so the order-by menu writes the
     * value that reloadDocuments sends as order_by; sortDirValue holds the order_dir value.
     */
    private TextView orderByFilterText, sortOptionZeroText, sortOptionOneText, orderByValue, sortDirValue;

    //Documents List Layout Animation
    int[] animations = new int[]{R.anim.layout_animation_right_to_left};
    /**
     * This is the index into animations that reloadDocuments uses when it sets the list's layout
     * animation; onCreateView adjusts it.
     */
    int animationIndex = 0;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all view
     * state is built in onCreateView instead.
     */
    public DocumentsFragment() {
    }


    /**
     * Starts the next page load when the last visible position equals the last index of documents,
     * unless isLoading is true.
     */
    private void addScrollListener() {
        documentsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // When the list is empty, size() - 1 is -1. That equals
                    // RecyclerView.NO_POSITION, which findLastVisibleItemPosition returns when
                    // there are no items, so loadNextPage can still run; it then does nothing
                    // unless hasNextIndex is "1".
                    if (layoutManager != null && layoutManager.findLastVisibleItemPosition() == documents.size() - 1) {
                        loadNextPage();
                    }
                }
            }
        });
    }

    /**
     * A page loads only when the last success response had is_next_index equal to "1", ignoring
     * case; any other value, or null before any success, leaves the list as it is. Example: after
     * a reload pageNumber is 1, so the first scroll-triggered load sends index "1" and pageNumber
     * becomes 2, and the next one sends "2".
     */
    private void loadNextPage() {
        String hasPages = hasNextIndex;
        if ("1".equalsIgnoreCase(hasPages)) {
            // Must be set before loadDocumentPage. That request's getParams() checks this text to decide
            // whether to add the index parameter.
            statusText.setText("load_device");
            // loadIndex is captured as a string before pageNumber is incremented, so the request
            // sends the value from before the increment.
            loadIndex = String.valueOf(pageNumber);
            // Set before sending, so further scroll events are ignored until this request's
            // response or error arrives.
            isLoading = true;
            loadDocumentPage();
            // The request runs asynchronously, so this increment happens right after queuing; the
            // page request's error listener undoes it.
            pageNumber++;
            Log.e("SITM", "count" + pageNumber);
        }
    }

    /**
     * Starts a new first-page load. It clears the list, hides the empty message and copies the
     * filters, then posts a request with no index parameter. On success it replaces the adapter
     * with a new one over documents and replays the layout animation.
     */
    private void reloadDocuments() {
        documents.clear();
        emptyText.setVisibility(View.GONE);

        final String searchKey = searchEdit.getText().toString().trim();
        final String orderBy = orderByValue.getText().toString().trim();
        final String orderDir = sortDirValue.getText().toString().trim();
        // The search key is kept only when the search bar is visible and the field is non-empty,
        // and is null otherwise. The length test uses the untrimmed text, so a field holding only
        // spaces stores an empty string rather than null.
        lastSearchKey = searchAppBar.getVisibility() == View.VISIBLE && searchEdit.getText().length() > 0 ? searchKey : null;
        lastOrderBy = orderBy;
        lastOrderDir = orderDir;


        // The dialog is not cancelable, so it stays up until one of the listeners below dismisses
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Please wait..."); // set message
        progressDialog.show(); // show progress dialog

        StringRequest documentsRequest = new StringRequest(Request.Method.POST, ApiUrls.documentsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("status");
                    // The paging fields are updated only when status is "success"; a missing key
                    // throws into the catch, which logs the error and keeps the earlier values.
                    if (responseCode.equalsIgnoreCase("success")) {

                        filteredRecords = jsonObject.getString("recordsFiltered");
                        hasNextIndex = jsonObject.getString("is_next_index");
                        currentIndex = jsonObject.getString("current_index");
                        hasPrevIndex = jsonObject.getString("is_prev_index");
                        totalText.setText("Available Records: " + filteredRecords);
                        statusText.setText("No");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The response is parsed again on its own, so rows from data are added even when
                // status is not "success". A missing data array or item key jumps to the catch,
                // which dismisses the dialog while rows added before the failure stay in
                // documents.
                try {
                    //converting the string to json array object
                    JSONObject jsonObjects = new JSONObject(response);
                    JSONArray jsonArray = jsonObjects.getJSONArray("data");

                    //traversing through all the object
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String file_name = jsonObject1.getString("original_file_name");
                        String note = jsonObject1.getString("note");
                        String updated_at = jsonObject1.getString("created_at_format");

                        DocumentItem item = new DocumentItem(file_name,note,updated_at);

                        //adding document to list
                        documents.add(item);

                    }
                    //documents List Animation
                    documentsList.setVisibility(View.VISIBLE);
                    // A new adapter is made on every reload. loadDocumentPage later calls
                    // notifyDataSetChanged on this instance, so page loads depend on a reload
                    // having reached this point.
                    adapter = new DocumentsAdapter(getActivity(), documents);
                    documentsList.setAdapter(adapter);
                    LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(getActivity(), animations[animationIndex]);
                    documentsList.setLayoutAnimation(animationController);
                    adapter.notifyDataSetChanged();
                    documentsList.scheduleLayoutAnimation();

                    // Example: recordsFiltered "0" hides the list and shows "No Document", even
                    // though the list was made visible just above.
                    String records = filteredRecords;
                    if (records.equalsIgnoreCase("0")) {
                        documentsList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Document");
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
                // The dialog is dismissed before the activity check, so it is closed even when the
                // fragment has lost its activity.
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                // At most one toast is shown, chosen in this order: server error, no connection,
                // timeout. NoConnectionError is matched by its class name in error.toString().
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // This check is separate from the toast chain; an auth failure shows a dialog
                // whose OK button opens MainActivity without finishing the current activity.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent IL = new Intent(getActivity(), MainActivity.class);
                                    startActivity(IL);
                                }
                            }).show();
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                //Creating a hashmap object
                HashMap<String, String> headers = new HashMap<>();

                //Adding Token to headers
                if (SessionPrefs.getInstance().token.length() > 0) {
                    // The token header is sent only when the stored token is non-empty; both
                    // branches send the same apptoken and the form Content-Type.
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionPrefs.getInstance().userId);
                params.put("asset_type", "user");
                // The search bar's visibility and the field length are read when Volley builds the
                // body, but the value sent is the trimmed text captured when reloadDocuments
                // started.
                if (searchAppBar.getVisibility() == View.VISIBLE) {
                    if (searchEdit.getText().length() > 0) {
                        params.put("search_key", searchKey);
                    }

                }

                // order_by is sent only together with a non-empty order_dir, so an empty direction
                // drops both.
                if (orderDir.length() > 0) {
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);

                    }

                }
                return params;
            }
        };
        // The queue is created on first use and then reused; onDestroy sets it to null, so a later
        // load builds a new one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(documentsRequest);
    }

    /**
     * Posts a follow-up page request using the filters saved by the last reloadDocuments, appends
     * the returned rows to documents and refreshes the existing adapter. Its only caller is
     * loadNextPage, which sets statusText and loadIndex first.
     */
    private void loadDocumentPage() {
        final String searchKey = lastSearchKey;
        final String orderBy = lastOrderBy;
        final String orderDir = lastOrderDir;


        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false); // set cancelable to false
        progressDialog.setMessage("Please wait..."); // set message
        progressDialog.show(); // show progress dialog

        StringRequest documentsRequest = new StringRequest(Request.Method.POST, ApiUrls.documentsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // isLoading is cleared first in both listeners, so scrolling can start another
                // page even if the parsing below fails.
                isLoading = false;

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode = jsonObject.getString("status");
                    if (responseCode.equalsIgnoreCase("success")) {

                        filteredRecords = jsonObject.getString("recordsFiltered");
                        hasNextIndex = jsonObject.getString("is_next_index");
                        currentIndex = jsonObject.getString("current_index");
                        hasPrevIndex = jsonObject.getString("is_prev_index");
                        totalText.setText("Available Records: " + filteredRecords);
                        statusText.setText("No");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //converting the string to json array object
                    JSONObject jsonObjects = new JSONObject(response);
                    JSONArray jsonArray = jsonObjects.getJSONArray("data");

                    //traversing through all the object
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                        String file_name = jsonObject1.getString("original_file_name");
                        String note = jsonObject1.getString("note");
                        String updated_at = jsonObject1.getString("created_at_format");

                        DocumentItem item = new DocumentItem(file_name,note,updated_at);

                        //adding document to list
                        documents.add(item);
                    }
                    documentsList.setVisibility(View.VISIBLE);
                    // This reuses the adapter set by reloadDocuments instead of creating one, and
                    // schedules no new layout animation.
                    adapter.notifyDataSetChanged();

                    String records = filteredRecords;
                    // The empty check works as in reloadDocuments, but the text shown is "No
                    // Document's".
                    if (records.equalsIgnoreCase("0")) {
                        documentsList.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Document's");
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
                isLoading = false;
                // Undoes the increment made in loadNextPage, so the next scroll to the end asks
                // for the same index again.
                pageNumber--;
                progressDialog.dismiss();
                if (getActivity() == null) {
                    return;
                }
                if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(getActivity(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent IL = new Intent(getActivity(), MainActivity.class);
                                    startActivity(IL);
                                }
                            }).show();
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() {
                //Creating a hashmap object
                HashMap<String, String> headers = new HashMap<>();

                //Adding Token to headers
                if (SessionPrefs.getInstance().token.length() > 0) {
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                } else {
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                }

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", SessionPrefs.getInstance().userId);
                params.put("asset_type", "user");
                // Unlike reloadDocuments, only the saved key is checked here, so hiding the search
                // bar or editing the field after a reload does not change later pages.
                if (searchKey != null) {
                    params.put("search_key", searchKey);
                }

                if (orderDir.length() > 0) {
                    params.put("order_dir", orderDir);
                    if (orderBy.length() > 0) {
                        params.put("order_by", orderBy);

                    }

                }

                // The index is sent only while statusText reads "load_device". loadNextPage sets
                // that text just before calling this method, and a success response changes it to
                // "No". The check runs when Volley builds the body; for example, with loadIndex
                // "2" the body includes index=2.
                String status = statusText.getText().toString();
                if (status.equalsIgnoreCase("load_device")) {
                    params.put("index", loadIndex);
                }


                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(documentsRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before the session check, so rootView is returned even when the
        // splash page is started instead.
        rootView = inflater.inflate(R.layout.fragment_items_documents, container, false);

        //Check for Session or Restart Application
        boolean check = (SessionPrefs.getInstance().token.length() < 1) |
                (SessionPrefs.getInstance().token.equalsIgnoreCase("")) |
                (SessionPrefs.getInstance().token.equalsIgnoreCase("null"));
        // When the token is empty or the string "null" in any case, the task is cleared and
        // Splashpage starts; none of the views below are bound and no load begins. All three
        // checks use the non-short-circuit operator, so each of them is evaluated.
        if (check) {
            Intent intent = new Intent(getActivity(), Splashpage.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {

            filterLabel = rootView.findViewById(R.id.documents_hide_order_by);
            totalText = rootView.findViewById(R.id.total_documents);
            documentsList = rootView.findViewById(R.id.recycledocuments);
            statusText = rootView.findViewById(R.id.loadingdoc);
            emptyText = rootView.findViewById(R.id.textnomydocument_data);

            searchAppBar = rootView.findViewById(R.id.myitems_documents_search);
            filterBar = rootView.findViewById(R.id.myitems_documents_filter);
            searchEdit = rootView.findViewById(R.id.edit_documents_search);
            searchButton = rootView.findViewById(R.id.documents_search_button);
            orderByFilter = rootView.findViewById(R.id.item_documents_orderby_filter);
            orderByFilterText = rootView.findViewById(R.id.item_documents_orderby_filter1);
            documentsList.setHasFixedSize(true);
            // The scroll listener and loadNextPage cast to LinearLayoutManager, so this must stay
            // a LinearLayoutManager.
            documentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            documents = new ArrayList<>();

            //Layout Animation
            int animationLength = animations.length - 1;
            if (animationIndex < animationLength) {
                animationIndex++;
            } else {
                animationIndex = 0;
            }
            //Load Document List Data on Scroll
            addScrollListener();

            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A search always restarts from page one, so reloadDocuments copies the
                    // filters again and drops the earlier rows.
                    pageNumber = 1;
                    reloadDocuments();
                }
            });

            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Lets the keyboard's search action work like the button; returning true
                    // consumes the action, and other actions fall through.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchButton.performClick();
                        return true;
                    }
                    return false;
                }
            });
            //selectOrderByFilter
            orderByFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both order-by views open the same popup with this fragment as listener.
                    // onMenuItemClick only updates the order-by value, so the new order applies at
                    // the next reload, for example a search or a direction change.
                    orderByFilter.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilter);
                    popup.setOnMenuItemClickListener(DocumentsFragment.this);
                    popup.inflate(R.menu.documents_orderby_filter_popup);
                    popup.show();
                }
            });
            orderByFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderByFilterText.setBackgroundResource(R.drawable.ripple_effect_android_image);
                    PopupMenu popup = new PopupMenu(getActivity(), orderByFilterText);
                    popup.setOnMenuItemClickListener(DocumentsFragment.this);
                    popup.inflate(R.menu.documents_orderby_filter_popup);
                    popup.show();
                }
            });

            //selectSortDirFilter
            sortLayoutZero = rootView.findViewById(R.id.documents_sorting_0);
            sortOptionZeroText = rootView.findViewById(R.id.documents_sorting_01);

            sortLayoutOne = rootView.findViewById(R.id.documents_sorting_1);
            sortOptionOneText = rootView.findViewById(R.id.documents_sorting_11);

            orderByValue = rootView.findViewById(R.id.documents_hide_order_by);
            // Defaults: order-by "4", the value onMenuItemClick sets for the update item, and
            // direction "1". The sort handlers below do nothing while order-by is empty.
            orderByValue.setText("4");
            sortDirValue = rootView.findViewById(R.id.documents_hide_sorting_by);
            sortDirValue.setText("1");

            //selectSortingZero
            sortLayoutZero.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each of the four direction handlers sets the direction, resets pageNumber
                    // and reloads, then shows only the control for the opposite direction, so the
                    // visible control is the one that switches away from the current order.
                    if (orderByValue.getText().toString().length() > 0) {
                        sortDirValue.setText("0");
                        //clear last load documents data
                        documents.clear();
                        pageNumber = 1;
                        reloadDocuments();
                        sortLayoutZero.setVisibility(View.GONE);
                        sortLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortOptionZeroText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortDirValue.setText("0");
                        //clear last load documents data
                        documents.clear();
                        pageNumber = 1;
                        reloadDocuments();
                        sortLayoutZero.setVisibility(View.GONE);
                        sortLayoutOne.setVisibility(View.VISIBLE);
                    }
                }
            });
            //selectSortingOne
            sortLayoutOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortDirValue.setText("1");
                        //clear last load documents data
                        documents.clear();
                        pageNumber = 1;
                        reloadDocuments();
                        sortLayoutOne.setVisibility(View.GONE);
                        sortLayoutZero.setVisibility(View.VISIBLE);
                    }
                }
            });
            sortOptionOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderByValue.getText().toString().length() > 0) {
                        sortDirValue.setText("1");
                        //clear last load documents data
                        documents.clear();
                        pageNumber = 1;
                        reloadDocuments();
                        sortLayoutOne.setVisibility(View.GONE);
                        sortLayoutZero.setVisibility(View.VISIBLE);
                    }
                }
            });
            // The first load runs only after the views and defaults above are set, because
            // reloadDocuments reads orderByValue, sortDirValue, searchAppBar and searchEdit.
            reloadDocuments();
        }

        return rootView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Shows the chosen title as a toast, then maps each menu item to an order-by code: file
        // name 1, created at 2, note 3, update 4. Unknown items return false, so the event is not
        // consumed.
        Toast.makeText(getContext(), "Selected Item: " + item.getTitle(), Toast.LENGTH_SHORT).show();
        switch (item.getItemId()) {
            case R.id.documents_file_name:
                filterLabel.setText("1");
                return true;
            case R.id.documents_note:
                filterLabel.setText("3");
                return true;
            case R.id.documents_created_at:
                filterLabel.setText("2");
                return true;
            case R.id.documents_update:
                filterLabel.setText("4");
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers and sets the field to null, so any later load creates a
        // new queue instead of using the stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
