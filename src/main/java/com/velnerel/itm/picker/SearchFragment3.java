/*
 * Shows a dialog that lists id/text options fetched by POST from a configured URL and fetches them
 * again, filtered, as the user types. onCreateView builds the views and, when a network is
 * available, calls loadAllData, which hides the search box, starts an animated progress bar and
 * fills the list from the server's "data" array. Each edit clears the list and restarts a 700 ms
 * Timer; when it fires with no further typing, searchData posts the trimmed text and rebuilds the
 * adapter. Both fetches share the items list, the lazily created request queue and rootView. A
 * pick is written to SearchDetailPrefs before the dialog is dismissed, and onDestroyView cancels
 * the timer and stops the queue.
 */
package com.velnerel.itm.picker;

import android.app.AlertDialog;
import android.content.Context;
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
import androidx.fragment.app.DialogFragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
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
 * Picker dialog that lists options fetched from AppConfig's searchSource and filters them as the
 * user types. A tapped option is stored in SearchDetailPrefs under the field chosen by AppConfig's
 * searchType. The result of getActivity() is then cast to DeviceInfoEditPage, so any other type
 * there throws ClassCastException.
 */
public class SearchFragment3 extends DialogFragment implements ItemCardAdapter3.ItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Shows the current options; afterTextChanged hides it on each edit and a successful response
     * makes it visible again.
     */
    private RecyclerView recyclerView;
    TextView closeButton;
    View rootView;
    private ItemCardAdapter3 adapter;
    /**
     * Created in onCreateView and shared by both fetches, the text watcher and the click handlers;
     * a clicked position indexes into whatever the last response put here.
     */
    private ArrayList<OptionItem> items;
    EditText searchInput;
    ProgressBar progressBar;
    /**
     * Set by startProgressThread on the thread that calls it, which is the main thread when
     * reached through onCreateView, so its posts update the bar on the UI thread.
     */
    private Handler handler;
    /**
     * Counter written by the progress thread and read by the runnables it posts; it is not reset
     * between calls, so a new thread continues from the last value.
     */
    private int progress = 0;
    /**
     * Created by the first fetch and reused by later searches; onDestroyView stops it and sets it
     * to null, so a later fetch builds a fresh queue.
     */
    private RequestQueue requestQueue;
    /**
     * Replaced on every edit because a cancelled java.util.Timer cannot schedule further tasks.
     */
    private Timer timer = new Timer();
    /**
     * True from the first edit of a burst until the timer fires; only the log lines depend on it.
     */
    boolean typing = false;


    /**
     * Fetches the full option list; no getParams override here, so the POST carries no form
     * fields, only the headers below.
     */
    private void loadAllData() {

        // Hidden until a response parses, so no search can start while the full list loads; the
        // error path dismisses the dialog before it is shown again.
        searchInput.setVisibility(View.GONE);
        startProgressThread();
        items.clear();
        // The progress thread started just above keeps posting its own counter, so this 50 is soon
        // overwritten.
        progressBar.setProgress(50);
        String url = AppConfig.getInstance().searchSource;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Expects an object whose "data" array holds objects with string "id"
                            // and "text". A missing key throws JSONException; the catch below then
                            // shows the toast while the search box stays hidden and the progress
                            // bar keeps running.
                            JSONObject jObject = new JSONObject(response);
                            JSONArray resultObject = jObject.getJSONArray("data");
                            for (int i = 0; i < resultObject.length(); i++) {
                                JSONObject obj = resultObject.getJSONObject(i);
                                String id = obj.getString("id");
                                String text = obj.getString("text");
                                items.add(new OptionItem(text, id));
                            }

                            // A new adapter is built for every response instead of updating the
                            // old one, and a fresh click listener is attached to it.
                            adapter = new ItemCardAdapter3(getActivity(), items);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                            searchInput.setVisibility(View.VISIBLE);
                            adapter.setOnItemClickListener(new ItemCardAdapter3.ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {

                                    OptionItem data = items.get(position);
                                    // The three type branches run the same steps: store the pick,
                                    // saveSearch, saveItemDetail, restoreSupplierFields, then
                                    // dismiss(). A type matching none of them still clears the search
                                    // box.
                                    if (AppConfig.getInstance().searchType == "pruchase_ref") {
                                        SearchDetailPrefs.getInstance().setInvoice(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }

                                    if (AppConfig.getInstance().searchType == "supplier") {
                                        SearchDetailPrefs.getInstance().setSupplier(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }

                                    if (AppConfig.getInstance().searchType == "amc_supplier") {
                                        SearchDetailPrefs.getInstance().setAmcSupplier(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }
                                    // The dismissed dialog still gets this edit, so
                                    // afterTextChanged schedules one more timer; onDestroyView
                                    // cancels it, or the isAdded check stops it from searching.
                                    searchInput.setText("");

                                }
                            });

                        } catch (Exception e) {
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Starts as the no-connection text, so any error that is not one of the
                        // three types below, an auth failure for example, shows this message. The
                        // context is rootView's in every branch.
                        String fail_message = "Cannot connect to Internet! Please check your internet connection.";
                        Context context = rootView.getContext();
                        if (error instanceof NoConnectionError) {
                            fail_message = "Cannot connect to Internet! Please check your internet connection.";
                            context = rootView.getContext();
                        } else if (error instanceof ServerError) {
                            fail_message = "The server could not be found. Please try again after some time!!";
                            context = rootView.getContext();
                        } else if (error instanceof TimeoutError) {
                            fail_message = "Connection TimeOut! Please check your internet connection.";
                            context = rootView.getContext();
                        }
                        Toast.makeText(context, fail_message, Toast.LENGTH_LONG).show();

                        // Auth failures are found by the class name in the error's string form.
                        // They get an extra non-cancelable dialog whose OK button only closes it,
                        // after the generic toast above.
                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                            builder.setIcon(R.drawable.ic_report_problem_red);
                            builder.setTitle("Failure").setCancelable(false).setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                        }
                                    })
                                    .show();

                        }
                        // Every error path runs dismiss() and empties the search box.
                        dismiss();
                        searchInput.setText("");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> param = new HashMap<>();
                param.put("token", SessionPrefs.getInstance().token);
                param.put("apptoken", "YOUR_APP_TOKEN");
                param.put("Content-Type", "application/x-www-form-urlencoded");
                return param;
            }
        };

        // Reuses the queue across fetches; it is made here only when none exists yet or
        // onDestroyView has cleared it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches options filtered by the current text. It is called only from the typing timer's
     * runnable, which runs on the UI thread.
     */
    private void searchData() {
        items.clear();
        // Trimmed here, but the timer checks the untrimmed text. For example, "a" or " a " passes
        // the timer's length check, yet getParams sends no "search" key, so the server gets the
        // unfiltered request.
        String input = searchInput.getText().toString().trim();
        // Same URL as loadAllData; the requests differ only by the optional "search" form field
        // built in getParams.
        String url = AppConfig.getInstance().searchSource;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Cleared again when the response arrives, so two overlapping searches
                            // do not merge results; the one that arrives last fills the list.
                            items.clear();
                            JSONArray resultObject = jObject.getJSONArray("data");
                            for (int i = 0; i < resultObject.length(); i++) {
                                JSONObject obj = resultObject.getJSONObject(i);
                                String id = obj.getString("id");
                                String text = obj.getString("text");
                                items.add(new OptionItem(text, id));
                            }

                            // Unlike loadAllData, this does not touch the progress bar or the
                            // search box's visibility.
                            adapter = new ItemCardAdapter3(getActivity(), items);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter.setOnItemClickListener(new ItemCardAdapter3.ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {


                                    OptionItem data = items.get(position);
                                    if (AppConfig.getInstance().searchType == "pruchase_ref") {
                                        SearchDetailPrefs.getInstance().setInvoice(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }

                                    if (AppConfig.getInstance().searchType == "supplier") {
                                        SearchDetailPrefs.getInstance().setSupplier(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }


                                    if (AppConfig.getInstance().searchType == "amc_supplier") {
                                        SearchDetailPrefs.getInstance().setAmcSupplier(data.getText(), data.getId());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                        ((DeviceInfoEditPage) getActivity()).restoreSupplierFields();
                                        dismiss();
                                    }
                                    searchInput.setText("");
                                }
                            });
                            // An empty "data" array leaves an empty list on screen, puts an error
                            // on the search box and gives it focus.
                            if (items.size() <= 0) {
                                searchInput.setError("Enter valid data");
                                searchInput.requestFocus();
                            }
                        } catch (Exception e) {
                            // Parse failures show the same connection toast as loadAllData and
                            // leave the dialog open.
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        String fail_message = "Cannot connect to Internet! Please check your internet connection.";
                        Context context = rootView.getContext();
                        if (error instanceof NoConnectionError) {
                            fail_message = "Cannot connect to Internet! Please check your internet connection.";
                            context = rootView.getContext();
                        } else if (error instanceof ServerError) {
                            fail_message = "The server could not be found. Please try again after some time!!";
                            context = rootView.getContext();
                        } else if (error instanceof TimeoutError) {
                            fail_message = "Connection TimeOut! Please check your internet connection.";
                            context = rootView.getContext();
                        }
                        Toast.makeText(context, fail_message, Toast.LENGTH_LONG).show();

                        if (error.toString().contains("com.android.volley.AuthFailureError")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
                            builder.setIcon(R.drawable.ic_report_problem_red);
                            builder.setTitle("Failure").setCancelable(false).setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                        }
                                    })
                                    .show();

                        }
                        // Unlike a parse failure, a network error during a search also closes the
                        // dialog.
                        dismiss();
                        searchInput.setText("");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> param = new HashMap<>();
                param.put("token", SessionPrefs.getInstance().token);
                param.put("apptoken", "YOUR_APP_TOKEN");
                param.put("Content-Type", "application/x-www-form-urlencoded");
                return param;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (input.length() >= 2) {
                    params.put("search", input);
                }

                return params;
            }
        };

        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending debounce task so no search is posted to a view that is gone.
        timer.cancel();
        if (requestQueue != null) {
            // Stops the queue's dispatchers. The progress thread is not stopped here; its loop
            // ends once isAdded turns false.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.datavarious_fragement, container, false);
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = (TextView) rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing also clears the box, which sends that edit through afterTextChanged like
                // any other.
                dismiss();
                searchInput.setText("");
            }
        });

        recyclerView = rootView.findViewById(R.id.recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); // set LayoutManager to RecyclerView
        searchInput = rootView.findViewById(R.id.edittext);
        // Must exist before loadAllData runs, because loadAllData clears it before the request is
        // sent.
        items = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.progressBar);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the list and drops its items at once, so results for the old text
                // disappear while the debounce delay runs.
                recyclerView.setVisibility(View.GONE);
                items.clear();
                if (!typing) {
                    Log.d("SITM", "started typing");
                    typing = true;
                }
                // Debounce: when "abc" is typed with less than 700 ms between keys, each edit
                // cancels the previous task, and one search for "abc" runs 700 ms after the last
                // key.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the timer's own thread; posting to the EditText
                            // moves the work to the UI thread, where searchData can touch the
                            // views.
                            searchInput.post(new Runnable() {
                                @Override
                                public void run() {
                                    // user did not type for threshold ms, now search
                                    typing = false;
                                    Log.d("SITM", "stopped typing");
                                    // Skips the search once the fragment is detached, and when the
                                    // box is empty, as it is after a pick or a close clears it.
                                    if (isAdded() && searchInput.getText().toString().length() >= 1) {
                                        searchData();
                                    }
                                }
                            });
                        }
                }, 700);
            }
        });

        // Without a network the dialog shows a toast and calls dismiss() without sending any request.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            // The network check comes after every view and listener is set up, so loadAllData can
            // use them at once.
            loadAllData();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();

        }
        return rootView;
    }


    /**
     * The adapters built in the fetches get their own listeners; this implementation only logs the
     * clicked item's id.
     */
    @Override
    public void onItemClick(int position) {
        Log.e("datas", items.get(position).getId());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Animates the bar from a background thread. It increments progress every 16 ms and posts each
     * value through the handler, with the secondary bar 15 ahead, so progress 40 shows 40 and 55.
     * One sweep covers 99 steps, roughly 1.6 s. Each call starts another thread that shares the
     * same counter.
     */
    public void startProgressThread() {
        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread that has one, such as the main thread.
        handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                while (progress < 100 && isAdded()) {
                    progress++;
                    // Wraps before 100, so the loop runs until the dialog is gone.
                    if (progress == 99) progress = 0;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressBar.setSecondaryProgress(progress + 15);
                        }
                    });
                    try {
                        // About sixty updates per second; an interrupt only prints the trace, and
                        // the loop goes on.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false, reporting every menu click as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

}
