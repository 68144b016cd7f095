/*
 * Shows a list of entries fetched from the server in a dialog, narrows it as the user types, and
 * stores the tapped entry as a ticket filter. onCreateView binds the views, starts a progress
 * animation thread and, when the device is online, calls loadItems. The Volley response from
 * loadItems fills allItems and installs the adapter with its click handler. Typing runs
 * filterItems, which rebuilds filteredItems and hands it to the adapter. A tap writes the choice
 * into the TicketFilterStore singleton, saves it, asks the hosting MainTicketFilter activity to
 * apply it and closes the dialog.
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

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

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
 * The view fields are assigned in onCreateView and read later by the Volley callbacks and the text
 * watcher, so they must be set before loadItems or filterItems run.
 */
public class TicketFilterFragment extends DialogFragment implements TicketListAdapter.OnTicketClickListener, PopupMenu.OnMenuItemClickListener {
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private TicketListAdapter filterAdapter;
    private ArrayList<TicketItem> allItems;
    /**
     * Holds the latest search result. An empty query makes it hold every loaded item.
     */
    private ArrayList<TicketItem> filteredItems;
    EditText searchBox;


    ProgressBar progressBar;
    TextView closeButton;
    /**
     * Written by the animation thread started in onCreateView and read by the updates it posts to
     * uiHandler.
     */
    private int progress = 0;
    private Handler uiHandler;
    View rootView;

    /**
     * Keeps items whose name contains the query, ignoring case. For example, the query "NET" keeps
     * "Network" and drops "Printer", and an empty query keeps every item.
     */
    private void filterItems(String query) {
        filteredItems = new ArrayList<>();
        for (TicketItem item : allItems) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        // The adapter gets the new list only after loadItems has created it and more than one item
        // is loaded; otherwise filteredItems changes but the rows on screen do not.
        if (filterAdapter != null && 1 < allItems.size()) {
            filterAdapter.setItems(filteredItems);
        }
    }

    /**
     * Sends a GET to the URL held in TicketFilterStore and fills allItems in the response callback
     * on the main thread. The progress bar stays visible until one of the two callbacks hides it.
     */
    private void loadItems() {
        // Emptied first so that a repeated load does not append to earlier results.
        allItems.clear();

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, TicketFilterStore.getInstance().urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("SITM", response);
                            JSONObject jsonObject = new JSONObject(response);
                            // The body must be an object with a "data" array; anything else throws
                            // and goes to the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // getString throws when a key is missing, which stops the whole
                                // parse. Entries added before that one stay in allItems, but no
                                // adapter is installed.
                                String id = jsonObject1.getString("id");
                                String name = jsonObject1.getString("name");
                                String priorityId = jsonObject1.getString("priority_id");
                                String tatValue = jsonObject1.getString("tat");


                                TicketItem ticketItem = new TicketItem(name, id, priorityId, tatValue);

                                allItems.add(ticketItem);


                            }

                            // The adapter exists only from here on, so filterItems leaves the
                            // screen untouched until a load succeeds.
                            filterAdapter = new TicketListAdapter(getActivity(), allItems);
                            recyclerView.setAdapter(filterAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                            filterAdapter.setListener(new TicketListAdapter.OnTicketClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The position indexes the list on screen: filteredItems after a
                                    // search, otherwise allItems, the full loaded list.
                                    TicketItem clickedIndex = (filteredItems.size() > position ? filteredItems : allItems).get(position);
                                    // The datas value in TicketFilterStore decides which filter
                                    // the choice fills; when it matches neither, the tap only
                                    // clears the search box.
                                    if (TicketFilterStore.getInstance().datas == "filter_problem_categories") {
                                        TicketFilterStore.getInstance().setProblemCat(clickedIndex.getName(), clickedIndex.getId());
                                        // The choice is saved first and then applied through the
                                        // hosting activity, which must be a MainTicketFilter or
                                        // the cast throws.
                                        TicketFilterStore.getInstance().saveFilters(getActivity());

                                        ((MainTicketFilter) getActivity()).applyProblemCategory();

                                        dismiss();
                                    }
                                    if (TicketFilterStore.getInstance().datas == "filter_sub_problem_categories") {
                                        TicketFilterStore.getInstance().setProblemSubCat(clickedIndex.getName(), clickedIndex.getId());
                                        TicketFilterStore.getInstance().saveFilters(getActivity());
                                        ((MainTicketFilter) getActivity()).applySubProblemCategory();

                                        dismiss();
                                    }

                                    // Clearing the box fires the text watcher with an empty query,
                                    // which resets filteredItems to the full list.
                                    searchBox.setText("");
                                }
                            });
                            // An empty "data" array puts an error on the search box and leaves the
                            // dialog open.
                            if (allItems.size() <= 0) {
                                searchBox.setError("Enter valid data");
                                searchBox.requestFocus();

                            }
                        } catch (Exception e) {
                            // Any parse failure is reported with the same connection message that
                            // network errors use.
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);

                String msg = "";
                // ServerError and TimeoutError each get their own message; NetworkError and every
                // other error type get the connection message.
                if (!(error instanceof NetworkError)) {
                    if (error instanceof ServerError) {
                        msg = "The server could not be found. Please try again after some time!!";
                        Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        msg = "Connection TimeOut! Please check your internet connection.";
                        Toast.makeText(rootView.getContext(),
                                msg, Toast.LENGTH_LONG).show();
                    } else {
                        msg = "Cannot connect to Internet! Please check your internet connection.";
                        Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                } else {
                    msg = "Cannot connect to Internet! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                }


                // An authorization failure is recognised by the error's string form and gets a
                // modal alert in addition to the toast.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                }
                // The box is cleared on every error path, before dismiss() runs.
                searchBox.setText("");

                dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The first load creates the queue and later loads reuse it.
        if (requestQueue == null) {
            // The queue is built from the activity, so loadItems must run while the fragment is
            // attached.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);

    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false tells the menu the click was not handled here.
        return false;
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up below; if one is missing, findViewById
        // returns null and the first use of that view crashes.
        rootView = inflater.inflate(R.layout.fragment_createticket_dept, container, false);
        // The dialog opens with the soft keyboard hidden.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = rootView.findViewById(R.id.create_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
                dismiss();
            }
        });
        // The handler is created on the main thread, so posted progress updates run there. They
        // run only after onCreateView returns, and by then progressBar has been assigned below.
        uiHandler = new Handler();

        // Cycles the progress animation; the counter wraps at 99, and the loop ends once the
        // dialog is gone
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100 && isAdded()) {
                    progress++;
                    if (progress == 99) {
                        progress = 0;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            // Secondary progress runs 15 ahead of the main value and reaches 113
                            // when progress is 98.
                            progressBar
                                    .setSecondaryProgress(progress + 15);
                        }
                    });
                    try {
                        // A 16 ms sleep gives about 60 updates a second, so one cycle of 99 steps
                        // takes about 1.6 seconds.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
        recyclerView = rootView.findViewById(R.id.ticket_recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists are created before the watcher is attached, because filterItems walks
        // allItems on the first text change.
        allItems = new ArrayList<>();

        filteredItems = new ArrayList<>();
        searchBox = rootView.findViewById(R.id.ticket_edittext);
        progressBar = rootView.findViewById(R.id.create_progressBar);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });

        // The load starts only after every view has been looked up, because its callbacks use
        // progressBar, recyclerView and searchBox.
        boolean connectionStatus = NetworkUtils.isConnected(rootView.getContext());

        if (connectionStatus) {
            loadItems();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.",
                    Toast.LENGTH_LONG).show();
            // When offline, the dialog closes at once and no request is sent.
            dismiss();
        }


        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
