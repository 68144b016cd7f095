/*
 * Shows a dialog that fetches departments from the address in TicketFilterStore.urls and lists
 * them in a RecyclerView with a text search. onCreateView builds the views and, when a network is
 * reported, calls loadDepartments. That call hides the search field, starts a looping progress
 * animation and sends a POST request through Volley. A successful response fills allItems,
 * attaches a ListItemAdapter and sets the click handler. A tap stores and saves the department,
 * then asks the hosting activity to apply it. Any failure shows a toast and dismisses the dialog.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.MainTicketFilter;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that lists departments fetched from TicketFilterStore.urls and lets the user search them
 * by text. A tap stores the choice and calls applyDepartment, which requires getActivity() to be a
 * MainTicketFilter; any other type throws ClassCastException.
 */
public class DepartmentPickerFragment extends DialogFragment implements ListItemAdapter.ItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Hidden while a request is in flight and shown again only after a successful parse. Each edit
     * triggers filterItems.
     */
    EditText searchEditText;
    TextView closeButton;
    View rootView;

    private RecyclerView recyclerView;
    /**
     * Cleared at the start of each load and again on a parse failure. It is the list the adapter
     * is first built on.
     */
    private ArrayList<ListItem> allItems;
    /**
     * Empty until the first text change, so taps before any search resolve against allItems.
     */
    private ArrayList<ListItem> filteredItems;
    private ListItemAdapter adapter;

    /**
     * Built on the first load and reused for later loads of this fragment.
     */
    private RequestQueue requestQueue;

    ProgressBar progressBar;

    private Handler handler;
    /**
     * Written by the animation thread and read by runnables posted to the main thread.
     */
    private int progress=0;



    /**
     * Builds a new list on each call by case-insensitive substring match. For example, "net" keeps
     * "Network" and "Internet" but not "HR". An empty query keeps every item.
     */
    private void filterItems(String query) {
        filteredItems = new ArrayList<>();
        for (ListItem item : allItems) {
            if (item.getText().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        int oldSize = 1;
        int newSize = allItems.size();
        if (oldSize < newSize) {
            adapter.setItems(filteredItems);

        }
    }



    /**
     * The steps run in this order: hide search, start the animation, clear old items, then send.
     * The response rebuilds the adapter from scratch, so a repeated load does not append to stale
     * rows.
     */
    private void loadDepartments() {
        searchEditText.setVisibility(View.GONE);
        startProgressAnimation();
        allItems.clear();

        progressBar.setProgress(50);
        // The POST request sends no body parameters; the URL and headers carry everything.
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, TicketFilterStore.getInstance().urls, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    Log.e("SITM", response);
                    // Expects a JSON object whose "results" array holds objects with string "id"
                    // and "text". A missing key or a malformed body throws, and the catch below
                    // handles it.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String text = jsonObject.getString("text");
                        allItems.add(new ListItem(text, id));
                    }
                    // The adapter is created only after the loop, so it starts with the full list.
                    adapter = new ListItemAdapter(getActivity(), allItems);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);

                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.VISIBLE);


                    adapter.setItemClickListener(new ListItemAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            // Positions come from whatever list the adapter last received. If
                            // filteredItems has 3 entries and position is 1, it is used. If
                            // filteredItems is still empty because no search was typed, allItems
                            // is used for position 1.
                            ArrayList<ListItem>  itemList = filteredItems.size() > position  ? filteredItems : allItems;

                            ListItem item = itemList.get(position);

                            if(TicketFilterStore.getInstance().datas == "ticket_filter_department"){

                                TicketFilterStore.getInstance().setDepartment(item.getText(),item.getId());
                                // The choice is saved before applyDepartment runs, so the activity
                                // sees the stored values. The cast throws if the host is a
                                // different activity.
                                TicketFilterStore.getInstance().saveFilters(getActivity());
                                // Applying the selected filter for department
                                ((MainTicketFilter) getActivity()).applyDepartment();

                                dismiss();
                            }

                            //Reset search textfield
                            searchEditText.setText("");
                        }
                    });

                } catch (Exception e) {

                    // Reached on any exception in parsing or in building the list. It clears the
                    // items so no partial list stays behind.
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    allItems.clear();
                    dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                String msg = "";
                // The checks are tested in order and the first match picks the message. Any other
                // error type falls through to the generic connection message.
                if (error instanceof com.android.volley.NetworkError) {
                    msg = "Cannot connect to Internet! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                } else {

                    msg = "Cannot connect to Internet! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();

                }

                // Detects an auth failure by the class name in the error's text and shows an extra
                // dialog that cannot be cancelled. The toast above has already been shown.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })


                            .show();
                }


                //Reset search textfield
                searchEditText.setText("");

                // Every error path clears the search field and then calls dismiss().
                dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();

                // Sends the session token from SessionPrefs with each request, and a form-encoded
                // content type even though no form fields are added.
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        if (requestQueue == null) {
            // Uses the activity as context, so this runs only while the fragment is attached.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup below needs this inflated view, and so do the toasts and dialogs in
        // the request callbacks, which take their context from rootView.
        rootView = inflater.inflate(R.layout.fragment_createticket_dept, container, false);

        // Keep the soft keyboard hidden when the dialog opens
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Clearing the search before dismissing runs filterItems("") through the watcher, which
        // resets filteredItems to every item.
        closeButton = (TextView) rootView.findViewById(R.id.create_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               //Reset search textfield
               searchEditText.setText("");

               dismiss();
           }
       }
        );
        // Setup the search field and the recyclerview
        recyclerView = rootView.findViewById(R.id.ticket_recycle);
        // Fixed size lets the list skip relayout when only its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();


        searchEditText = rootView.findViewById(R.id.ticket_edittext);
        progressBar = rootView.findViewById(R.id.create_progressBar);

        // Add a text change listener to the search field
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Also fires when code calls setText(""), as the close and tap handlers do. Each edit
            // therefore rebuilds filteredItems.
            @Override
            public void afterTextChanged(Editable s) {
                // When the text changes, filter the items in the list
                filterItems(s.toString());
            }
        });

        // Without a network, no request is made and dismiss() is called right away.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            // Only reached with a network, so the request is never queued when the check fails.
            loadDepartments();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();

        }

        return rootView;
    }

    /**
     * Left empty. Taps are handled by the listener set on the adapter inside loadDepartments.
     */
    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns false, so menu clicks are reported as not handled.
        return false;
    }

    /**
     * progress counts from 1 up to 98 and resets to 0 when it reaches 99, so the progress < 100
     * condition stays true; the loop ends once the dialog is gone. It steps every 16 ms, about 60
     * updates a second.
     */
    public void startProgressAnimation() {
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isAdded turns false once the fragment is detached, which is the only exit, since
                // progress never reaches 100.
                while (progress < 100 && isAdded()) {
                    progress++;
                    if (progress == 99)
                    {
                        progress = 0;
                    }

                    // The Handler was created on the calling thread, the main thread when reached
                    // from onCreateView, so progressBar is updated on that thread. The posted
                    // runnable reads progress at run time, which may already be a later value.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress) ;
                            progressBar.setSecondaryProgress(progress+15);
                        }
                    });
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }



}
