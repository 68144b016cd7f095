/*
 * Loads a list of named entries from the URL in TicketPreferences and lets the user narrow it by
 * search before picking one. onCreateView wires the views and then either calls
 * loadAssignedTickets or, when offline, closes. A TextWatcher debounces typing and calls
 * searchTickets on the main thread. Both requests share one Volley queue and refill the same
 * tickets list, which every new TicketAdapter reads by reference, so clearing it also empties what
 * the adapter reports. A progress-animation thread runs until the fragment is no longer added, and
 * onDetach stops the queue.
 */
package com.velnerel.itm.statusupdate;

import android.app.AlertDialog;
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
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog listing the "data" entries from TicketPreferences.url. Picking one stores an assignee or
 * a transfer assignee, depending on the type, and tells the ServiceTicketsInfo host to reload.
 */
public class AssignedTicketsFragment extends DialogFragment implements
        TicketAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener
{
    private RecyclerView recyclerView;
    private TicketAdapter adapter;
    EditText searchEditText;
    View rootView;
    private Handler handler;
    TextView closeButton;
    /**
     * Shared by the animation thread and the runnables it posts to the main thread; it is never
     * reset, so a second animation continues from where the first stopped.
     */
    private int progress= 0;
    /**
     * One list reused for every response; each TicketAdapter keeps a reference to it, and item
     * clicks index into it by adapter position.
     */
    private ArrayList<Ticket> tickets;
    ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Set on the first edit and cleared from the timer thread when the debounce timer fires; it
     * only decides what is logged.
     */
    boolean isTyping=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_ticket_assigned, container, false);
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode
                (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = (TextView) rootView.findViewById(R.id.assigned_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search is cleared before dismiss() so that a pending debounce finds empty text
                // and does not search.
                searchEditText.setText("");
                dismiss();
            }
        });
        recyclerView = rootView.findViewById(R.id.ticket_recycle_assigned);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tickets = new ArrayList<>();
        searchEditText = (EditText) rootView.findViewById(R.id.ticket_editassigned);
        progressBar = (ProgressBar) rootView.findViewById(R.id.assigned_progressBar);


        // Debounces the search: every edit hides the list, empties tickets, cancels the pending
        // timer and schedules a new one for 700 ms. Typing "ab" with 300 ms between keys cancels
        // the first timer, so only one search runs, 700 ms after the "b".
        searchEditText.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(final Editable s) {
                recyclerView.setVisibility(View.GONE);
                tickets.clear();
                if(!isTyping)
                {
                    Log.d("SITM","started typing");
                    isTyping=true;
                }
                // A cancelled Timer cannot schedule again, so a new Timer replaces it.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the Timer's own thread, so the view work is handed to the main
                        // looper below.
                        isTyping=false;
                        Log.d("SITM","stopped typing");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded skips the search once the dialog is gone. A single
                                // character does send a request, but getParams adds the search
                                // field only from two characters on, so "a" posts without it.
                                if (isAdded() && searchEditText.getText().toString().length() >= 1) {
                                    searchTickets();
                                }
                            }
                        });
                    }
                }, 700);
            }
        });

        // Offline, a toast is shown and dismiss() is called without any request.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext()))
        {
            loadAssignedTickets();
        }else{
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }
        return rootView;
    }

    private void loadAssignedTickets()
    {
        // The search box stays hidden until the first list arrives, so no search can overlap the
        // initial load.
        searchEditText.setVisibility(View.GONE);
        startProgressAnimation();
        tickets.clear();
        // The animation thread soon overwrites this value with its own.
        progressBar.setProgress(50);

        // No getParams override here, so the POST carries only the headers below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TicketPreferences.getInstance().url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("SITM",response);
                            // The response must be an object whose "data" array holds objects with
                            // string "id" and "name". Any missing key throws and lands in the
                            // catch, which shows a toast and leaves the progress bar and the
                            // hidden search box as they were.
                            final JSONObject obj = new JSONObject(response);
                            JSONArray usersArray = obj.getJSONArray("data");
                            for (int i = 0; i < usersArray.length(); i++) {
                                JSONObject usersJSON =usersArray.getJSONObject(i);
                                String userId = usersJSON.getString("id");
                                String username = usersJSON.getString("name");
                                // Ticket takes the name first and the id second.
                                tickets.add(new Ticket(username, userId));
                            }
                            adapter = new TicketAdapter(getActivity(), tickets);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                            searchEditText.setVisibility(View.VISIBLE);
                            // Each response builds a new adapter and a new listener; position
                            // indexes tickets, the same list the adapter shows.
                            adapter.setOnItemClickListener(new TicketAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Ticket clickedItem = tickets.get(position);
                                    // The type picks the target: "Assigned_to" reloads status, and
                                    // "tranfer_Assigned_to" reloads category.
                                    if(TicketPreferences.getInstance().type=="Assigned_to") {
                                        // Stores the chosen name and id, saves TicketPreferences,
                                        // then makes the host reload before closing; the host
                                        // activity is cast to ServiceTicketsInfo, so any other
                                        // host throws ClassCastException.
                                        TicketPreferences.getInstance().setAssignedTo(clickedItem.getName(), clickedItem.getId());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo)getActivity()).loadStatus();
                                        dismiss();
                                    }
                                    // The two checks are separate ifs; a type matching neither
                                    // leaves the dialog open and only clears the search.
                                    if(TicketPreferences.getInstance().type=="tranfer_Assigned_to") {
                                        TicketPreferences.getInstance().setTransferAssignedTo(clickedItem.getName(), clickedItem.getId());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo)getActivity()).loadCategory();
                                        dismiss();
                                    }
                                    // This edit also hides the list and empties tickets through
                                    // the TextWatcher.
                                    searchEditText.setText("");
                                }
                            });
                        } catch (Exception e) {
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // NetworkError is tested first, and Volley's NoConnectionError is a subclass of
                // it, so offline failures get the first toast.
                if (error instanceof NetworkError) {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                // An AuthFailureError matches none of the branches above, so it gets the generic
                // toast plus this dialog; the match is on the class name inside toString.
                if(error.toString().contains("com.android.volley.AuthFailureError"))
                {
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
                // Every error path ends by clearing the search and calling dismiss().
                searchEditText.setText("");
                dismiss();
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Sends the session token from SessionPrefs with every request, read when Volley
                // builds the headers, plus the app token and a form-encoded content type.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        // One queue is made on first use and reused by later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Searches with the text as it is when the timer fires; the trimmed query is captured so that
     * the response can be compared with the box later.
     */
    private void searchTickets()
    {
        tickets.clear();
        final String search=  searchEditText.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, TicketPreferences.getInstance().url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Drops a response whose query no longer matches the box, so an older,
                        // slower answer cannot replace a newer one; a reply for "ab" is ignored
                        // once the box reads "abc".
                        if (!search.equals(searchEditText.getText().toString().trim())) {
                            return;
                        }
                        // Cleared again because two in-flight searches for the same text both pass
                        // the check above; without this, the second would append duplicates.
                        tickets.clear();
                        try {
                            Log.e("SITM",response);
                            final JSONObject obj = new JSONObject(response);
                            JSONArray usersArray = obj.getJSONArray("data");
                            for (int i = 0; i < usersArray.length(); i++) {
                                JSONObject usersJSON =usersArray.getJSONObject(i);
                                String userId = usersJSON.getString("id");
                                String username = usersJSON.getString("name");
                                tickets.add(new Ticket(username, userId));

                            }
                            adapter = new TicketAdapter(getActivity(), tickets);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);

                            adapter.setOnItemClickListener(new TicketAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Ticket clickedItem = tickets.get(position);
                                    if(TicketPreferences.getInstance().type=="Assigned_to") {
                                        TicketPreferences.getInstance().setAssignedTo(clickedItem.getName(), clickedItem.getId());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo)getActivity()).loadStatus();
                                        dismiss();
                                        searchEditText.setText("");
                                    }
                                    if(TicketPreferences.getInstance().type=="tranfer_Assigned_to") {
                                        TicketPreferences.getInstance().setTransferAssignedTo(clickedItem.getName(), clickedItem.getId());
                                        TicketPreferences.getInstance().save(getActivity());
                                        ((ServiceTicketsInfo)getActivity()).loadCategory();
                                        dismiss();
                                        searchEditText.setText("");
                                    }
                                    searchEditText.setText("");
                                }
                            });
                            // An empty result sets an error on the search box and focuses it; any
                            // rows leave the box as it is.
                            if(tickets.size() > 0){
                                return;
                            }else{
                                searchEditText.setError("Enter valid data");
                                searchEditText.requestFocus();
                            }
                        } catch (Exception e) {
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Unlike loadAssignedTickets, this checks ServerError first and detects
                // NoConnectionError by its class name in toString.
                if (error instanceof ServerError) {
                    Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if( error.toString().contains("com.android.volley.NoConnectionError"))
                {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                } else if (error instanceof TimeoutError) {
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
                if(error.toString().contains("com.android.volley.AuthFailureError"))
                {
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
                // A failed search closes the dialog too, not only a failed initial load.
                searchEditText.setText("");
                dismiss();
            }
        }) {
            // Only queries of two or more characters are sent as "search"; a one-character query
            // leaves the map empty.
            @Override
            protected Map<String, String> getParams()
            {
                HashMap<String, String> params = new HashMap<String, String>();
                if(search.length()>=2) {
                    params.put("search", search);
                }
                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Clicks are handled by the listeners set on each adapter; this implementation is not
     * registered anywhere in this class.
     */
    @Override
    public void onItemClick(int position) {
    }

    /**
     * Returning false reports the menu click as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * A background thread raises progress every 16 ms and wraps 99 back to 0 until the dialog
     * is gone; one sweep takes about 1.6 s. The Handler binds to the calling thread's looper, so
     * call this from the main thread.
     */
    public void startProgressAnimation() {
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Since 99 wraps to 0, progress never reaches 100, so the loop ends only when
                // isAdded turns false.
                while (progress < 100 && isAdded()) {
                    progress++;
                    if(progress == 99){
                        progress = 0;
                    }
                    // The posted runnable reads progress when it runs, not when it was posted, so
                    // it may show a later value.
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                            // The secondary bar runs 15 ahead of the primary one, for example 40
                            // and 55.
                            progressBar.setSecondaryProgress(progress+15);
                        }
                    });
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        // An interrupt only prints the trace; the loop keeps going until the
                        // fragment is detached.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDetach() {
        // Stopping the queue ends its dispatch threads; nulling it makes the next request build a
        // new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDetach();
    }

}
