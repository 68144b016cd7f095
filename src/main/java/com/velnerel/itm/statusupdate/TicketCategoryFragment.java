/*
 * Presents a searchable dialog of ticket problem categories fetched from the server and stores the
 * one the user taps. onCreateView wires the views and starts a looping progress animation. When a
 * connection is reported, it calls loadCategories, which sends a GET with session headers to the
 * url held in TicketPreferences through a Volley queue created on first use. The response fills
 * allItems and installs a TicketCategoryAdapter. Its tap handler uses the TicketPreferences type
 * to choose which problem setting to save and which host method to call. Search text runs
 * filterList, and any request error closes the dialog after a message.
 */
package com.velnerel.itm.statusupdate;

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
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketCategoryFragment extends androidx.fragment.app.DialogFragment implements TicketCategoryAdapter.TicketCategoryClickListener, PopupMenu.OnMenuItemClickListener {
    private RecyclerView categoryRecycler;
    private TicketCategoryAdapter adapter;
    /**
     * Every category from the last response; cleared at the start of each load and filled only in
     * onResponse.
     */
    private ArrayList<TicketCategoryItem> allItems;
    /**
     * Matches for the last search text; empty until the first search, which the tap handler uses
     * to fall back to allItems.
     */
    private ArrayList<TicketCategoryItem> filteredItems;
    /**
     * Bound to the main thread's looper because onCreateView runs there, so progress updates
     * posted from the worker thread run on the UI thread.
     */
    private Handler handler;
    /**
     * Advanced by the worker thread; each posted runnable reads it when it runs, not when it was
     * posted.
     */
    private int progress = 0;
    /**
     * Null until the first loadCategories call.
     */
    private RequestQueue requestQueue;
    ProgressBar progressBar;
    EditText searchEditText;
    View rootView;
    TextView closeButton;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // Builds the dialog's content view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_createticket_dept, container, false);
        // Keeps the soft keyboard closed on open; getDialog() must be non-null, so the fragment
        // has to be shown as a dialog rather than embedded.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = (TextView) rootView.findViewById(R.id.create_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text runs filterList with an empty query, which matches every
                // category, before the dialog closes.
                searchEditText.setText("");
                dismiss();
            }
        });
        handler = new Handler();
        // Progress runs 1, 2 … 98 and then wraps to 0, one step about every 16 ms until the dialog
        // is gone, so a full sweep takes about 1.6 s. The secondary bar stays 15 ahead of the primary.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100 && isAdded()) {
                    progress += 1;
                    if (progress == 99) {
                        progress = 0;
                    }
                    // Views are updated through the handler because this loop runs off the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressBar.setSecondaryProgress(progress + 15);
                        }
                    });
                    try {
                        Thread.sleep(16L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.ticket_recycle);
        // The recycler's own size does not depend on how many categories it holds.
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        searchEditText = (EditText) rootView.findViewById(R.id.ticket_edittext);
        progressBar = (ProgressBar) rootView.findViewById(R.id.create_progressBar);


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit; an empty string matches every name.
                filterList(s.toString());
            }
        });
       boolean receiveddata = NetworkUtils.isNetworkAvailable(rootView.getContext());

        // A request is sent only when a connection is reported; otherwise the dialog closes right
        // after the toast.
        if (receiveddata == true) {
            loadCategories();
        }
        // No network connectivity available
        else {
            String message = "Cannot connect to Internet! Please check your internet connection.";
            Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
            dismiss();
        }


        return rootView;
    }

    /**
     * Rebuilds filteredItems by case-insensitive substring of the name; for example "net" matches
     * both "Network" and "Internet". The adapter is swapped only when it exists and more than one
     * category is loaded, so with zero or one category the visible list stays as loaded, though
     * filteredItems is still rebuilt.
     */
    private void filterList(String query) {
        filteredItems = new ArrayList<>();
        for (TicketCategoryItem item : allItems) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        if (adapter != null && allItems.size() > 1) {
            adapter.setItems(filteredItems);
        }
    }

    private void loadCategories() {
        // Clearing first keeps a repeated load from appending a second copy of the categories.
        allItems.clear();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);

        // The url is read from TicketPreferences here, so the caller must set it before the dialog
        // opens; Volley delivers both listeners on the main thread, which lets them touch views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, TicketPreferences.getInstance().url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("SITM", response);
                            // The body must be a JSON object whose "data" array holds objects with
                            // "id", "name", "priority_id" and "tat" fields; a missing one throws
                            // into the catch below.
                            JSONObject parentJsonObject = new JSONObject(response);
                            JSONArray parentJsonArray = parentJsonObject.getJSONArray("data");
                            for (int i = 0; i < parentJsonArray.length(); i++) {
                                JSONObject parent = parentJsonArray.getJSONObject(i);
                                String id = parent.getString("id");
                                String name = parent.getString("name");
                                String priority = parent.getString("priority_id");
                                String tat = parent.getString("tat");
                                allItems.add(new TicketCategoryItem(name, id, priority, tat));
                            }
                            // A new adapter is created on each successful load and shares allItems
                            // by reference.
                            adapter = new TicketCategoryAdapter(getActivity(), allItems);
                            categoryRecycler.setAdapter(adapter);
                            categoryRecycler.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                            adapter.setOnItemClickListener(new TicketCategoryAdapter.TicketCategoryClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The adapter shows the filtered list once a search has been applied
                                    TicketCategoryItem clickeItem = (filteredItems.size() > position ? filteredItems : allItems).get(position);
                                    // Each branch saves the item through a different
                                    // TicketPreferences setter and then calls a method on the
                                    // host. The first two branches require the host to be a
                                    // CreateTicket, and the last two require a ServiceTicketsInfo.
                                    // For a type matching none of the four, nothing is saved and
                                    // the dialog stays open.
                                    if (TicketPreferences.getInstance().type == "Problem-catogries") {
                                        TicketPreferences.getInstance().setProblem(clickeItem.getName(), clickeItem.getId(), clickeItem.getPriority(), clickeItem.getTat());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((CreateTicket) getActivity()).setProblemFromSelection();
                                        dismiss();
                                    }
                                    if (TicketPreferences.getInstance().type == "sub-Problem-catogries") {
                                        TicketPreferences.getInstance().setSubProblem(clickeItem.getName(), clickeItem.getId(), clickeItem.getPriority(), clickeItem.getTat());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((CreateTicket) getActivity()).setSubProblemFromSelection();
                                        dismiss();
                                    }
                                    if (TicketPreferences.getInstance().type == "Problem-catogries-transfer") {
                                        TicketPreferences.getInstance().setTransferProblem(clickeItem.getName(), clickeItem.getId(), clickeItem.getPriority(), clickeItem.getTat());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo) getActivity()).loadPriority();
                                        dismiss();
                                    }
                                    if (TicketPreferences.getInstance().type == "sub-Problem-catogries-transfer") {
                                        TicketPreferences.getInstance().setTransferSubProblem(clickeItem.getName(), clickeItem.getId(), clickeItem.getPriority(), clickeItem.getTat());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo) getActivity()).loadSeverity();
                                        dismiss();
                                    }
                                    // Reached for every type, so the search box is cleared even
                                    // when the dialog stays open, which resets the filter to all
                                    // categories.
                                    searchEditText.setText("");
                                }
                            });
                            // With an empty "data" array the empty adapter is already installed;
                            // the search box then gets an error and focus.
                            int count = allItems.size();
                            if (count <= 0) {
                                searchEditText.setError("Enter valid data");
                                searchEditText.requestFocus();
                                return;
                            }
                        } catch (Exception e) {
                            String message = "Cannot connect to Internet! Please check your internet connection.";
                            Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A NetworkError keeps the generic message. ServerError and TimeoutError each get
                // their own message.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                // This text stays for NetworkError and for any error type not tested below.
                String message = "Cannot connect to Internet! Please check your internet connection.";
                if (!(error instanceof NetworkError)) {
                    if (error instanceof ServerError) {
                        message = "The server could not be found. Please try again after some time!!";
                    } else if (error instanceof TimeoutError) {
                        message = "Connection TimeOut! Please check your internet connection.";
                    }
                }
                Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
                // Auth failures are recognised by the class name in the error's string form; they
                // also get a non-cancelable alert whose OK button only closes it.
                if(error.toString().contains("com.android.volley.AuthFailureError")){
                    new AlertDialog.Builder(rootView.getContext())
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                }
                            })
                            .show();
                }
                // Every error path ends here, so the dialog always closes after a failed request.
                searchEditText.setText("");
                dismiss();
            }

        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The first load creates the request queue and later loads reuse it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);

    }


    @Override
    public void onItemClick(int position) {


    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu click as not handled.
        return false;
    }
}
