/*
 * Lets the user pick one option from a server list inside a dialog and hands the choice to the
 * host activity. On open, if a network is available, the full list is fetched by POST to the URL
 * held in TicketPreferences while a looping progress bar runs, and the response fills the shared
 * items list shown through a fresh SearchResultAdapter. Each edit of the search box restarts a 700
 * ms timer, and when it fires the trimmed text is posted as a search and the list is replaced. A
 * tap stores the chosen name and id in TicketPreferences or TicketFilterStore, saves them, calls
 * the host activity and dismisses the dialog. Request failures show a toast and dismiss the
 * dialog.
 */
package com.velnerel.itm.statusupdate;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.MainTicketFilter;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

// The search results are populated when using this component
public class TicketSearchFragment extends DialogFragment implements
        SearchResultAdapter.ItemClickListener,  PopupMenu.OnMenuItemClickListener {
    //Class Variables for views and parameters
    EditText searchBox;
    /**
     * Its adapter is replaced on every successful response instead of being updated in place.
     */
    private RecyclerView resultsView;
    private SearchResultAdapter adapter;
    ProgressBar progressBar;
    private Handler handler;
    /**
     * Written by the progress thread and read inside runnables it posts to the main thread.
     */
    private int progressValue = 0;
    /**
     * Set true on the first edit and false when the debounce timer fires; it is only used for the
     * log lines.
     */
    boolean typing = false;
    View rootView;
    TextView closeButton;
    //Volley request queue and loaded items
    private RequestQueue requestQueue;
    /**
     * One list shared by both requests and by every adapter built from them; the tap handlers
     * index into it with the adapter position.
     */
    private ArrayList<TicketOption> items;

    // Constructor
    public TicketSearchFragment() {
    }
    //Lifecycle Method
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //Lifecycle Method
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_createticket_dept, container, false);
        // Keeps the soft keyboard closed when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = rootView.findViewById(R.id.create_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box fires the watcher, but its timer sends nothing for empty text.
                searchBox.setText("");
                dismiss();
            }
        });
        //For showing search results
        resultsView = rootView.findViewById(R.id.ticket_recycle);
        // The list's own size does not change with its content, so RecyclerView can skip
        // re-measuring on data changes.
        resultsView.setHasFixedSize(true);
        // For viewing search values in a vertical layout
        resultsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created here because the watcher and loadAllItems below both use it.
        items = new ArrayList<>();

        // For entering search data
        searchBox = (EditText) rootView.findViewById(R.id.ticket_edittext);
        progressBar = rootView.findViewById(R.id.create_progressBar);
        //For TextChange Event in Edittext
        searchBox.addTextChangedListener(new TextWatcher() {

            // One timer per watcher; it is replaced rather than reused because a cancelled
            // java.util.Timer cannot schedule new tasks.
            private Timer timer = new Timer();
            @Override
            public void afterTextChanged(Editable s) {
                // Old results are hidden and dropped while the user types; they come back only
                // with a new response.
                resultsView.setVisibility(View.GONE);
                items.clear();
                if (!typing) {
                    Log.d("SITM", "started typing");
                    typing = true;
                }
                // Cancelling the pending task debounces input: typing "ab" at 0 ms and "abc" at
                // 300 ms leaves only one search, for "abc", at 1000 ms.
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                typing = false;
                                Log.d("SITM", "stopped typing");
                                // The TimerTask runs on the Timer's own thread, so the search is
                                // posted to the main looper, where views and the request queue are
                                // used.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isAdded() stops searches after the dialog is gone. The
                                        // length is checked before trimming, so "  " passes, but
                                        // it is then trimmed to an empty query and sends no search
                                        // parameter.
                                        if (isAdded() && searchBox.getText().toString().length() >= 1) {
                                            searchItems();
                                        }
                                    }
                                });
                            }
                        },
                        //  Delay in milli seconds to track intervals
                        700
                );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        // Without a network no request is sent, and the screen is left through dismiss() after the
        // toast.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())){
            loadAllItems();
        }else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();dismiss();
        }
        return rootView;
    }

    /**
     * Runs a background loop that steps progressValue and posts each value to the main thread,
     * until the fragment is no longer added.
     */
    public void startProgressThread() {
        // A no-argument Handler binds to the calling thread's looper, so this method must be
        // called on the main thread, as loadAllItems does.
        handler = new Handler();
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (progressValue < 100 && isAdded()) {
                    progressValue += 1;
                    // Wrapping at 99 keeps progressValue below 100, so the bar cycles 1 to 98 at
                    // one step per 16 ms, about 1.6 s per sweep, until the dialog is gone.
                    if (progressValue == 99) {
                        progressValue = 0;
                    }
// Update the progress bar
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressValue);
                            // The secondary bar is drawn 15 steps ahead of the primary one.
                            progressBar.setSecondaryProgress(progressValue+15);
                        }
                    });
                    try {
                        // About one step per frame at 60 frames per second.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        t.start();
    }

    // Load all items in the adapter by sending request without query
    private void loadAllItems(){
        // The box stays hidden until the full list arrives, so no search can start during the
        // first load.
        searchBox.setVisibility(View.GONE);
        startProgressThread();
        items.clear();
        // The progress thread's next post overwrites this value almost at once.
        progressBar.setProgress(50);
        // There is no getParams override, so the body carries no search term and the server
        // returns the full list.
        StringRequest request = new StringRequest(Request.Method.POST,
                TicketPreferences.getInstance().url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.e("SITM", response);
                    JSONObject jObj = new JSONObject(response);
                    // Expects an object with a "results" array whose entries each have "id" and
                    // "text"; a missing key throws and is handled by the catch below.
                    JSONArray results = jObj.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        String id = obj.getString("id");
                        String name = obj.getString("text");
                        // TicketOption takes the name first and the id second.
                        items.add(new TicketOption(name,id));
                    }
                    adapter = new SearchResultAdapter(getActivity(), items);
                    resultsView.setAdapter(adapter);
                    resultsView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    // Only the bar is hidden; the progress thread keeps posting until the fragment
                    // is detached.
                    progressBar.setVisibility(View.GONE);
                    searchBox.setVisibility(View.VISIBLE);
                    // Set before any tap can reach the new adapter, so no click is lost.
                    adapter.setOnItemClickListener(new SearchResultAdapter.ItemClickListener()
                    {

                        @Override
                        public void onItemClick(int position)
                        {
                            TicketOption item = items.get(position);
                            // type picks which selection is stored and which host method is
                            // called; the result of getActivity() must be a CreateTicket or a
                            // ServiceTicketsInfo to match the branch.
                            if ( TicketPreferences.getInstance().type == "department" ) {
                                TicketPreferences.getInstance().setDepartment(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setDepartmentFromSelection();
                                // Each matching branch dismisses. The filter check reads
                                // TicketFilterStore rather than the type, so it is tested for
                                // every tap as well.
                                dismiss();
                            }

                            if ( TicketPreferences.getInstance().type == "device" ) {
                                TicketPreferences.getInstance().setDevice(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setDeviceFromSelection();
                                dismiss();
                            }

                            if ( TicketPreferences.getInstance().type == "User_tickets" ) {
                                TicketPreferences.getInstance().setTicketCreator(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setCreatorFromSelection();
                                dismiss();
                            }
                            if ( TicketPreferences.getInstance().type == "department-transfer" ) {
                                TicketPreferences.getInstance().setTransferDepartment(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((ServiceTicketsInfo) getActivity()).loadTicketSubject();
                                dismiss();
                            }
                            if ( TicketPreferences.getInstance().type == "Creator_change" ) {
                                TicketPreferences.getInstance().setChangedCreator(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((ServiceTicketsInfo) getActivity()).loadAssignee();
                                dismiss();
                            }
                            if ( TicketFilterStore.getInstance().datas == "ticket_filter_device" ) {
                                TicketFilterStore.getInstance().setDevice(item.getName(), item.getId());
                                TicketFilterStore.getInstance().saveFilters(getActivity());
                                ((MainTicketFilter) getActivity()).applyDevice();
                                dismiss();
                            }
                            // Runs after any branch and clears the box; the resulting watcher call
                            // sends no request for empty text.
                            searchBox.setText("");
                        }
                    });

                } catch (Exception e) {
                    // Reached when parsing or view setup throws. In that case the progress bar
                    // keeps running and the search box stays hidden.
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // In Volley, NoConnectionError extends NetworkError, so a missing connection is
                // handled by this branch.
                if (error instanceof NetworkError) {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                // The failure type is detected by class name in the error text; this dialog
                // appears together with the toast, and its OK button only closes it.
                if (error.toString().contains("com.android.volley.AuthFailureError")){
                    new android.app.AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }

                // Any failure clears the box and leaves through dismiss().
                searchBox.setText("");
                dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                // token carries the session token from SessionPrefs, and apptoken is sent with
                // every request from this screen.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken","YOUR_APP_TOKEN");
                // The body is form-encoded to match Volley's default encoding of getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // The queue is created once, on first use, and is then shared by the initial load and
        // every later search.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);

    }

    /**
     * Posted to the main thread by the Timer after the debounce delay.
     */
    private void searchItems() {
        // Populate search results according to the keyword entered
        items.clear();
        // Made final so the response check and getParams both see the text as it was when the
        // request was sent.
        final String query = searchBox.getText().toString().trim();

        StringRequest request = new StringRequest(Request.Method.POST,
                TicketPreferences.getInstance().url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //run code to display results
                try {
                    // A response for text that has since changed is dropped, and a current one
                    // replaces the list instead of appending to it.
                    if (!query.equals(searchBox.getText().toString().trim())) {
                        return;
                    }
                    // The watcher clears the list on each edit, but this second clear keeps a
                    // response from stacking on rows added since.
                    items.clear();
                    Log.e("SITM", response);
                    JSONObject jObj = new JSONObject(response);
                    JSONArray results = jObj.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        String id = obj.getString("id");
                        String name = obj.getString("text");
                        items.add(new TicketOption(name,id));
                    }

                    // Rebuilding the adapter over the shared list resets the view to the new rows.
                    adapter = new SearchResultAdapter(getActivity(), items);
                    resultsView.setAdapter(adapter);
                    resultsView.setVisibility(View.VISIBLE);
                    adapter.setOnItemClickListener(new SearchResultAdapter.ItemClickListener()
                    {

                        @Override
                        public void onItemClick(int position)
                        {
                            TicketOption item = items.get(position);
                            if ( TicketPreferences.getInstance().type == "department" ) {
                                TicketPreferences.getInstance().setDepartment(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setDepartmentFromSelection();
                                dismiss();
                            }

                            if ( TicketPreferences.getInstance().type == "device" ) {
                                TicketPreferences.getInstance().setDevice(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setDeviceFromSelection();
                                dismiss();
                            }

                            if ( TicketPreferences.getInstance().type == "User_tickets" ) {
                                TicketPreferences.getInstance().setTicketCreator(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((CreateTicket) getActivity()).setCreatorFromSelection();
                                dismiss();
                            }
                            if ( TicketPreferences.getInstance().type == "department-transfer" ) {
                                TicketPreferences.getInstance().setTransferDepartment(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((ServiceTicketsInfo) getActivity()).loadTicketSubject();
                                dismiss();
                            }
                            if ( TicketPreferences.getInstance().type == "Creator_change" ) {
                                TicketPreferences.getInstance().setChangedCreator(item.getName(), item.getId());
                                TicketPreferences.getInstance().save(getActivity());
                                ((ServiceTicketsInfo) getActivity()).loadAssignee();
                                dismiss();
                            }
                            if ( TicketFilterStore.getInstance().datas == "ticket_filter_device" ) {
                                TicketFilterStore.getInstance().setDevice(item.getName(), item.getId());
                                TicketFilterStore.getInstance().saveFilters(getActivity());
                                ((MainTicketFilter) getActivity()).applyDevice();
                                dismiss();
                            }

                            searchBox.setText("");
                        }
                    });
                    // An empty result keeps the dialog open and marks the box with an error
                    // instead.
                    if(items.size()<=0) {
                        searchBox.setError("Enter valid data");
                        searchBox.requestFocus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The order differs from loadAllItems: a server error is tested first, then a
                // missing connection by class name.
                if (error instanceof ServerError) {
                    Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")){
                    new android.app.AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                }

                // A failed search closes the picker even when the full list loaded earlier.
                searchBox.setText("");
                dismiss();

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken","YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> param = new HashMap<String, String>();
                // For example, "a" sends no parameter, so the full list is returned, while "ab"
                // sends search=ab.
                if(query.length() >= 2){ param.put("search",query); }
                return param;
            }

        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    // Fragment life cycle method
    @Override
    public void onDetach() {
        // After detaching, isAdded() returns false, which ends the progress loop and blocks any
        // search still posted by the timer.
        super.onDetach();
    }
}
