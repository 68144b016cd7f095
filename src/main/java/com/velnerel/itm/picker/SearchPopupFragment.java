/*
 * Shows a dialog that lets the user pick a person or value from a server-supplied list and hands
 * the choice back to the screen that opened it. On creation it fetches the full list with
 * loadItems, and each pause in typing in the search field runs searchItems, which posts the
 * trimmed text and rebuilds the list from the reply. Both requests go to the URL held in
 * AppSessionStore, and both parse the same JSON shape into the shared items list. A tapped row is
 * stored in AppSessionStore only when myValues names the matching field; then a refresh method on
 * the host activity runs and the dialog closes. The pageWise string chooses which activity type is
 * cast and called.
 */
package com.velnerel.itm.picker;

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

import com.velnerel.itm.DeviceCategories.AuditandResale.ReSalePage;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckOut;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckOutActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own adapter-click and popup-menu listener, but the adapters built after each
 * response get their own listeners, chosen by AppSessionStore.pageWise.
 */
public class SearchPopupFragment extends DialogFragment implements PopupCardAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Backing list shared by the adapter and every click listener; a tapped position indexes
     * straight into it, so it must hold the same rows the adapter is showing.
     */
    private ArrayList<ValueItem> items;
    TextView closeButton;
    View rootView;
    private PopupCardAdapter resultAdapter;
    private RequestQueue requestQueue;
    EditText searchEdit;
    ProgressBar progressBar;
    /**
     * Created in startProgressAnimation on the thread that calls it, here the main thread, so
     * progress updates posted through it run where the ProgressBar can be touched.
     */
    private Handler handler;
    /**
     * Counter written by the animation thread and read by the posted UI runnables; it cycles from
     * 1 to 98 and never reaches 100.
     */
    private int progress = 0;
    /**
     * Set on the first keystroke of a burst and cleared when the debounce timer fires; it only
     * drives the log lines.
     */
    boolean typing = false;
    private RecyclerView recyclerView;

    @Override
    public void onDestroyView() {
        // Stopping the queue halts its dispatcher threads. Nulling it makes the lazy checks in
        // loadItems and searchItems build a fresh queue if the view is created again.
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creates every view the later callbacks use, so loadItems must not run before this
        // inflate and the lookups below.
        rootView = inflater.inflate(R.layout.resale_popup_fragement, container, false);
        // Keeps the soft keyboard closed when the dialog opens; the search field is hidden during
        // the first load anyway.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = (TextView) rootView.findViewById(R.id.close_btn);
        // Clearing the text first fires the watcher with an empty field, so its pending timer
        // finds nothing to search before the dialog goes away.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                dismiss();
            }
        });

        recyclerView = rootView.findViewById(R.id.recycle);
        // Fixed size is declared because the list is replaced wholesale by a new adapter rather
        // than resized item by item.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        searchEdit = rootView.findViewById(R.id.edittext);
        progressBar = rootView.findViewById(R.id.progressBar);

        searchEdit.addTextChangedListener(new TextWatcher() {
            // One Timer per watcher; it is replaced on every edit because a cancelled Timer cannot
            // schedule again.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // called after every key stroke
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Each edit hides the list and empties items at once, so stale rows never stay
                // visible or tappable while a new query is pending.
                recyclerView.setVisibility(View.GONE);
                items.clear();

                // user has started typing
                if (!typing) {
                    Log.d("SITM", "started typing");
                    typing = true;
                }
                // starts a timer where if user doesn't type any further then he is considered to be finished.
                timer.cancel();
                // Debounce: each edit cancels the previous countdown and starts a new one. Keys
                // typed at 0, 300 and 600 ms yield a single search at about 1300 ms.
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread, so it only flips the flag
                                // and logs; the view work is posted below.
                                typing = false;
                                Log.d("SITM", "stopped typing");
                                // Posting to the EditText moves the length check and the request
                                // onto the UI thread. An empty field sends nothing, which is how
                                // the clears after dismiss() avoid a request.
                                searchEdit.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (searchEdit.getText().toString().length() < 1) {
                                            // do nothing
                                        } else {
                                            searchItems();
                                        }
                                    }
                                });

                            }
                        },
                        700 // time in Ms after which callback passed to schedule will trigger.
                );
            }
        });

        // The initial list is fetched only when a connection is reported. Otherwise the popup
        // shows a toast and dismiss() runs.
        if (NetworkUtils.isConnected(rootView.getContext())) {
            loadItems();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }
        return rootView;
    }

    /**
     * Fetches the unfiltered list once, when the view is created. It sends no form parameters,
     * since this request overrides only getHeaders, and it reveals the search field only after a
     * successful parse.
     */
    private void loadItems() {
        // Hidden so no search can start before the first list has loaded.
        searchEdit.setVisibility(View.GONE);
        startProgressAnimation();
        items.clear();
        // Sets a midway value, but the animation thread started just above keeps posting its own
        // values and overwrites it.
        progressBar.setProgress(50);
        final StringRequest smsInboxRequest = new StringRequest(Request.Method.POST,
                AppSessionStore.getInstance().userUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be an object with a data array whose entries carry id
                            // and text strings; a missing key throws and lands in the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject result = jsonArray.getJSONObject(i);
                                String id = result.getString("id");
                                String name = result.getString("text");
                                // The constructor takes the display text first and the id second.
                                items.add(new ValueItem(name, id));
                            }
                            // A new adapter over the same items list replaces any earlier one; its
                            // click listener is attached below, after setAdapter.
                            resultAdapter = new PopupCardAdapter(getActivity(),items);
                            recyclerView.setAdapter(resultAdapter);
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setProgress(100);
                            progressBar.setVisibility(View.GONE);
                            searchEdit.setVisibility(View.VISIBLE);
                            // Each pageWise branch casts the result of getActivity() to a specific screen
                            // type. pageWise must name the same screen, or the cast throws
                            // ClassCastException when an item is tapped.
                            if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("ReSalePage"))
                            {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        // The position is read against items at tap time, so the
                                        // list must not have been cleared by a new keystroke in
                                        // between.
                                        ValueItem item = items.get(position);
                                        // The pick is stored and saved only when myValues names
                                        // this screen's field; the activity refresh and the
                                        // dismiss run either way.
                                        if ("sale_done_by".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setCheckoutUserAlias(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((ReSalePage) getActivity()).refreshSaleFields();
                                        dismiss();
                                        // Clearing after dismiss() fires the text watcher with empty
                                        // text, so no search follows.
                                        searchEdit.setText("");
                                    }
                                });
                            }
                            // These blocks are separate ifs, but the three names differ, so at
                            // most one listener is attached. With any other pageWise, rows show
                            // but have no listener from this method.
                            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("DeviceCheckOut")) {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        ValueItem item = items.get(position);
                                        if ("checkout_user".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setCheckoutUser(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((DeviceCheckOut) getActivity()).fillFields();
                                        dismiss();
                                        searchEdit.setText("");
                                    }
                                });
                            }
                            if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("BulkCheckOutActivity"))
                            {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        ValueItem item = items.get(position);
                                        if ("bulk_checkout_user".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setBulkCheckoutUser(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((BulkCheckOutActivity) getActivity()).restoreSelections();
                                        dismiss();
                                        searchEdit.setText("");
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Reached on malformed JSON, a missing key, or a null pageWise. Rows
                            // added before the failure stay in items, and the dialog stays open
                            // with the search field still hidden.
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
                    }

                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The default text covers any error type not matched below, so the
                        // NetworkError branch sets the same text it already holds.
                        String message = "Cannot connect to Internet! Please check your internet connection.";
                        if (error instanceof NetworkError) {
                            message = "Cannot connect to Internet! Please check your internet connection.";
                        } else if (error instanceof ServerError) {
                            message = "The server could not be found. Please try again after some time!!";
                        } else if (error instanceof TimeoutError) {
                            message = "Connection TimeOut! Please check your internet connection.";
                        }
                        Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
                        // Auth failure is recognised by class name inside error.toString(), and
                        // the modal dialog is shown on top of the toast. Its OK handler does
                        // nothing; pressing it just closes that dialog.
                        if(error.toString().contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(rootView.getContext())
                                    .setIcon(R.drawable.ic_report_problem_red)
                                    .setTitle("Failure")
                                    .setCancelable(false)
                                    .setMessage("Unauthorized Access")
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                        // Every failed load clears the field and runs dismiss(). The popup does not
                        // stay open after an error.
                        searchEdit.setText("");
                        dismiss();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Both requests send the same three headers. The session token is read from
                // SessionPrefs when Volley builds the request, not when this popup opened.
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }


        };
        // Built lazily and reused by later searches until onDestroyView stops and clears it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(smsInboxRequest);
    }


    /**
     * Runs after the debounce pause with the current field text. It rebuilds items from the reply,
     * attaches the listener for pageWise, and flags the field when nothing matched. Any earlier
     * search still waiting is cancelled first.
     */
    private void searchItems() {
        items.clear();
        // Trimmed before the length test in getParams, so spaces alone never count toward the
        // two-character minimum.
        String key = searchEdit.getText().toString().trim();
        final StringRequest smsInboxRequest = new StringRequest(Request.Method.POST,
                AppSessionStore.getInstance().userUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject result = jsonArray.getJSONObject(i);
                                String id = result.getString("id");
                                String name = result.getString("text");
                                items.add(new ValueItem(name, id));
                            }
                            // The list is shown even when empty; the empty case is flagged on the
                            // field just below.
                            resultAdapter = new PopupCardAdapter(getActivity(), items);
                            recyclerView.setAdapter(resultAdapter);
                            recyclerView.setVisibility(View.VISIBLE);

                            if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("ReSalePage")) {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        ValueItem item = items.get(position);
                                        if ("sale_done_by".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setCheckoutUserAlias(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((ReSalePage) getActivity()).refreshSaleFields();
                                        dismiss();
                                        searchEdit.setText("");
                                    }
                                });
                                // An empty reply puts an error on the field and keeps focus there.
                                // Because the check sits inside each pageWise branch, an unmatched
                                // pageWise shows an empty list without the error.
                                if (items.size() <= 0) {
                                    searchEdit.setError("Enter valid data");
                                    searchEdit.requestFocus();
                                    return;
                                }

                            }
                            if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("DeviceCheckOut")) {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        ValueItem item = items.get(position);
                                        if ("checkout_user".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setCheckoutUser(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((DeviceCheckOut) getActivity()).fillFields();
                                        dismiss();
                                        searchEdit.setText("");
                                    }
                                });
                                if (items.size() <= 0) {
                                    searchEdit.setError("Enter valid data");
                                    searchEdit.requestFocus();
                                    return;
                                }
                            }
                            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("BulkCheckOutActivity")) {
                                resultAdapter.setOnItemClickListener(new PopupCardAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(final int position) {
                                        ValueItem item = items.get(position);
                                        if ("bulk_checkout_user".equals(AppSessionStore.getInstance().myValues)) {
                                            AppSessionStore.getInstance().setBulkCheckoutUser(item.getId(), item.getText());
                                            AppSessionStore.getInstance().saveAll(getActivity());
                                        }
                                        ((BulkCheckOutActivity) getActivity()).restoreSelections();
                                        dismiss();
                                        searchEdit.setText("");
                                    }
                                });
                                if (items.size() <= 0) {
                                    searchEdit.setError("Enter valid data");
                                    searchEdit.requestFocus();
                                    return;
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Checks run in order: ServerError, then NoConnectionError by name in the error
                // text, then TimeoutError. Anything else keeps the default text.
                String message = "Cannot connect to Internet! Please check your internet connection.";
                if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                    message = "Cannot connect to Internet! Please check your internet connection.";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }

                Toast.makeText(rootView.getContext(), message, Toast.LENGTH_LONG).show();
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                // Failure clears the field, which re-triggers the watcher with empty text and so
                // no search, and then runs dismiss().
                searchEdit.setText("");
                dismiss();
            }
        }) {


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", SessionPrefs.getInstance().token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The search value is posted only for two or more characters. A key of a gives an
                // empty body, the same as loadItems, so the full list returns; ab posts search=ab.
                if (key.length() >= 2) {
                    params.put("search", key);
                }

                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        // Cancelled requests get no response callback in Volley, so a slow earlier search cannot
        // overwrite the results of the latest one.
        requestQueue.cancelAll("search");
        // The tag must match the cancelAll string above, or earlier searches will not be
        // cancelled.
        smsInboxRequest.setTag("search");
        requestQueue.add(smsInboxRequest);
    }


    @Override
    public void onItemClick(int position) {
        ValueItem item = items.get(position);
        String id = item.getId();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Loops a fake progress bar on a worker thread while the first list loads. It stops only when
     * the fragment is no longer added.
     */
    public void startProgressAnimation() {
        this.handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // progress is reset before it reaches 100, so isAdded() alone ends the loop.
                while (progress < 100 && isAdded()) {
                    progress += 1;
                    // Wraps 99 back to 0, so the bar sweeps 1 to 98, about 98 steps of 16 ms,
                    // roughly 1.6 seconds per cycle.
                    if (progress==99) {
                        progress = 0;
                    }
                    // Views may be touched only on the main thread, so each step posts through the
                    // handler. The runnable reads progress when it runs, not when it was posted.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            // The secondary bar runs 15 ahead, reaching 113 at the top of the
                            // cycle; ProgressBar clamps values above its maximum.
                            progressBar.setSecondaryProgress(progress + 15);
                        }
                    });
                    try {
                        // About 60 updates a second; an interrupt is logged and the loop goes on.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();


    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        // Returning false reports the menu click as not handled, so PopupMenu passes it on.
        return false;
    }


}
