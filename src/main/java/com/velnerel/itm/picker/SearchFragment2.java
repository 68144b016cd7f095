/*
 * Dialog that POSTs to the URL held in DeviceFormState.pickerType, shows the returned id/text
 * options in a RecyclerView, and reruns the same POST with a search parameter once typing pauses.
 * onCreateView builds the views and calls loadItems; loadItems runs a looping progress bar,
 * fetches the full list and only then reveals the search box. The text watcher clears the list on
 * each change and calls searchItems on the UI thread after the pause. Both requests share the
 * items list and the requestQueue field, and each response builds a fresh ItemCardAdapter2 whose
 * tap listener saves the choice and closes the dialog.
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

import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.R;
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
 * Picker that loads id/text options from DeviceFormState's pickerType, narrows them by typed
 * search, and writes the chosen option into DeviceFormState according to its pickerField.
 */
public class SearchFragment2 extends DialogFragment implements ItemCardAdapter2.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Kept so timer and Volley callbacks can post to the UI thread and get a Context for toasts
     * and alerts.
     */
    View rootView;
    TextView closeButton;
    EditText searchInput;
    /**
     * Written by the animation thread and read by the runnable it posts; starts at 0 and is not
     * reset between runs.
     */
    private int progress = 0;
    /**
     * Created in runProgressAnimation on the main thread, so runnables posted from the worker
     * thread run on the UI thread.
     */
    private Handler handler;
    ProgressBar progressBar;
    private ItemCardAdapter2 adapter;
    /**
     * One list filled by both requests and passed to each new adapter; tap handlers index into it
     * by position, so it must match what the visible adapter was built from.
     */
    private ArrayList<SearchItem> items;
    private RecyclerView recyclerView;
    /**
     * Created by loadItems, reused by searchItems (which creates it only if still null), stopped
     * in onDestroyView.
     */
    private RequestQueue requestQueue;
    /**
     * Set at the start of a typing burst and cleared by the timer; it only gates the log lines.
     */
    boolean isTyping = false;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public SearchFragment2() {
    }

    @Override
    public void onDestroyView() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers so no more requests from this dialog are processed
            // once its view is torn down.
            requestQueue.stop();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.datavarious_fragement2, container, false);
        // Keeps the soft keyboard hidden when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = rootView.findViewById(R.id.close_btn2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Clearing the text fires afterTextChanged, but the scheduled search is skipped
                // because the text is then empty.
                searchInput.setText("");
            }

        });
        searchInput = rootView.findViewById(R.id.edittext2);
        recyclerView = rootView.findViewById(R.id.recycle2);
        // Fixed size lets RecyclerView skip re-measuring itself when its contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();


        progressBar = rootView.findViewById(R.id.progressBar2);


        searchInput.addTextChangedListener(new TextWatcher()

        {
            private Timer timer = new Timer();

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                recyclerView.setVisibility(View.GONE);
                // Hidden and emptied at once so taps cannot reach rows from the previous query
                // while the next one is pending.
                items.clear();

                if (!isTyping) {
                    Log.d("SITM", "started typing");
                    isTyping = true;
                }
                // search only after typing has paused for 700 ms
                timer.cancel();
                // A cancelled java.util.Timer rejects new tasks, so a fresh one is made each time;
                // e.g. typing "ab" then "abc" 300 ms apart cancels the first task, and searchItems
                // runs about 700 ms after the "c".
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own background thread, so the view work is
                                // handed to rootView.post below.
                                isTyping = false;
                                Log.d("SITM", "stopped typing");

                                rootView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // isAdded covers a dismissal during the delay; an empty
                                        // box sends no request, so clearing the text leaves the
                                        // list hidden and empty.
                                        if(isAdded() && searchInput.getText().toString().length()>=1)
                                        {
                                            searchItems();
                                        }
                                    }
                                });
                            }
                        },
                        700
                );

            }
        });


        // The list is fetched only when a connection is present; otherwise the user is told and
        // dismiss() runs.
        if (NetworkUtils.isConnected(rootView.getContext())) {
            loadItems();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }
        return rootView;
    }

    private void loadItems() {
        // The search box stays gone until the full list arrives, so no search can be typed before
        // then.
        searchInput.setVisibility(View.GONE);
        runProgressAnimation();

        items.clear();
        // Set to 50 at once; the animation thread overwrites it on its next tick.
        progressBar.setProgress(50);

            // No getParams override here, so the POST carries no search field; the reply must be
            // JSON with a data array of objects holding string id and text.
            StringRequest request = new StringRequest(Request.Method.POST, DeviceFormState.getInstance().pickerType, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    try {
                        Log.e("SITM", s);
                        // A missing data key or an entry without id or text jumps to the catch
                        // below, leaving items filled only up to that entry.
                        JSONObject obj = new JSONObject(s);
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String id = jo.getString("id");
                            String txt = jo.getString("text");
                            items.add(new SearchItem(txt, id));
                        }
                        // A new adapter per response, so the tap listener has to be attached to
                        // this instance.
                        adapter = new ItemCardAdapter2(getActivity(), items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setProgress(100);
                        // Setting 100 does not stop the animation thread, which keeps looping;
                        // hiding the bar is what ends the visible animation.
                        progressBar.setVisibility(View.GONE);
                        searchInput.setVisibility(View.VISIBLE);
                        adapter.setOnItemClickListener(new ItemCardAdapter2.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // position comes from the adapter built over items, so it indexes
                                // this same list.
                                SearchItem clickedItem = items.get(position);

                                // The target picks which DeviceFormState field gets the chosen id
                                // and text; after saving, the matching fields on the host page are
                                // refreshed. The cast throws ClassCastException unless getActivity() returns
                                // an AddNewDevicePage.
                                if(DeviceFormState.getInstance().pickerField=="add_device_model"){
                                    DeviceFormState.getInstance().setModel(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreModelField();
                                    dismiss();
                                }
                                if(DeviceFormState.getInstance().pickerField=="device_amc_supplier"){
                                    DeviceFormState.getInstance().setAmcSupplier(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreSupplierFields();
                                    dismiss();
                                }
                                if(DeviceFormState.getInstance().pickerField=="device_supplier"){
                                    DeviceFormState.getInstance().setSupplier(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreSupplierFields();
                                    dismiss();
                                }
                                // If pickerField matches none of the three values, nothing is
                                // saved, the dialog stays open and only the search text is
                                // cleared.
                                searchInput.setText("");
                            }
                        });
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                        // Parse failures get the connection message; the dialog stays open, and if
                        // parsing failed the bar keeps spinning and the search box stays hidden.
                        Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Only here is TimeoutError told apart; any other error type gets the generic
                    // connection message.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    // Matched by class name in the error's string; AuthFailureError fits none of
                    // the checks above, so this alert follows the generic toast.
                    if (error.toString().contains("com.android.volley.AuthFailureError")) {
                        new AlertDialog.Builder(rootView.getContext())
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Failure")
                                .setCancelable(false)
                                .setMessage("Unauthorized Access")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    // OK only closes the alert; setCancelable(false) stops back
                                    // presses and outside taps from closing it.
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                    // Every error ends the same way: dismiss() runs and the search text is cleared.
                    dismiss();
                    searchInput.setText("");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // The header map is rebuilt on each call, so the session token is read when
                    // Volley asks for headers.
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }
            };
            // A new queue is made on each loadItems call and stored in the shared field for
            // searchItems to reuse.
            requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(request);


    }

    private void searchItems() {

        // Cleared before the request, so rows reappear only when onResponse refills the list.
        items.clear();
        // Read once when the search starts, so further typing does not alter this request.
        final String search = searchInput.getText().toString().trim();

            StringRequest request = new StringRequest(Request.Method.POST, DeviceFormState.getInstance().pickerType, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    try {
                        Log.e("SITM", s);
                        JSONObject obj = new JSONObject(s);
                        JSONArray jsonArray = obj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String id = jo.getString("id");
                            String txt = jo.getString("text");
                            items.add(new SearchItem(txt, id));
                        }
                        // Unlike loadItems, the progress bar is not touched here.
                        adapter = new ItemCardAdapter2(getActivity(), items);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setOnItemClickListener(new ItemCardAdapter2.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                SearchItem clickedItem = items.get(position);

                                if(DeviceFormState.getInstance().pickerField=="add_device_model"){
                                    DeviceFormState.getInstance().setModel(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreModelField();
                                    dismiss();
                                }
                                if(DeviceFormState.getInstance().pickerField=="device_amc_supplier"){
                                    DeviceFormState.getInstance().setAmcSupplier(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreSupplierFields();
                                    dismiss();
                                }
                                if(DeviceFormState.getInstance().pickerField=="device_supplier"){
                                    DeviceFormState.getInstance().setSupplier(clickedItem.getId(),clickedItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                    ((AddNewDevicePage) getActivity()).restoreSupplierFields();
                                    dismiss();
                                }
                                searchInput.setText("");
                            }
                        });
                        // Checked after the adapter is set, so an empty result shows an empty list
                        // plus an error on the search box.
                        if (items.size() <= 0) {
                            searchInput.setError("Enter valid data");
                            searchInput.requestFocus();
                            return;
                        }

                    } catch (
                            Exception e) {
                        // A parse failure in a search shows the timeout message and keeps the
                        // dialog open.
                        Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    if (error instanceof NoConnectionError) {
                        Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else {
                        // Every error other than NoConnectionError and ServerError, TimeoutError
                        // included, gets the timeout message here.
                        Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                    if (error.toString().contains("com.android.volley.AuthFailureError")) {
                        new AlertDialog.Builder(rootView.getContext())
                                .setIcon(R.drawable.ic_report_problem_red)
                                .setTitle("Failure")
                                .setCancelable(false)
                                .setMessage("Unauthorized Access")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                })
                                .show();
                    }
                    // Any network error closes the picker, unlike a parse failure.
                    dismiss();
                    searchInput.setText("");
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("token", SessionPrefs.getInstance().token);
                    headers.put("apptoken", "YOUR_APP_TOKEN");
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<String, String>();

                    // A query under two characters after trimming sends no search field, the same
                    // body as loadItems; e.g. " a " trims to "a" and sends nothing, while "ab"
                    // sends search=ab. Whitespace-only text passes the timer's length check but
                    // trims to empty here.
                    if (search.length() >= 2) {
                        params.put("search", search);
                    }
                    return params;
                }
            };


            // Normally already set by loadItems; made here only if that has not happened.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getActivity());
            }
            // Cancelling by this tag before tagging the new request means only the newest search
            // can deliver; the untagged loadItems request is untouched.
            requestQueue.cancelAll(SearchFragment2.this);
            request.setTag(SearchFragment2.this);
            requestQueue.add(request);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void runProgressAnimation() {
        // Bound to the calling thread's looper, so this must be called from the main thread for
        // the posts to update the bar.
        handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                progressBar.setProgress(progress);
                // The secondary bar runs 15 ahead of the primary value.
                progressBar.setSecondaryProgress(progress + 15);
            }
        };

        // Each call starts another thread; all of them advance the shared progress field.
        new Thread(new Runnable() {
            public void run() {
                while (progress < 100 && isAdded()) {
                    progress += 1;
                    // Wraps from 99 back to 0, so progress stays within 0..98 and the loop
                    // runs until the dialog is gone; one sweep takes about 98 × 16 ms ≈ 1.6 s.
                    if (progress == 99) {
                        progress = 0;
                    }

                    handler.post(r);

                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(int position) {
        // Logs the id at position; the taps that update DeviceFormState are handled by the
        // listeners attached in loadItems and searchItems.
        SearchItem clickedItem = items.get(position);
        Log.e("SITM", clickedItem.getId());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false reports the menu click as not handled.
        return false;
    }

}
