/*
 * Shows a dialog that loads id/text pairs from the endpoint held in DeviceFormState.pickerType,
 * lets the user narrow the list by typing, and writes the tapped pair into the shared form state.
 * On creation the view is built and, when a network is available, fetchItems posts an unfiltered
 * request while runProgressTimer animates the progress bar from a background thread. Each edit of
 * the search field restarts a 700 ms timer, and when it fires searchItems posts the trimmed query
 * and rebuilds the list from the response. A tap calls the setter that matches
 * DeviceFormState.pickerField, saves the state, has the hosting AddNewDevicePage restore its
 * fields and closes the dialog. Both requests send the session token from SessionPrefs as a
 * header, and every error response shows a message and closes the dialog.
 */
package com.velnerel.itm.picker;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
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
 * This fragment lists id/text pairs fetched from DeviceFormState.pickerType. A tap stores the
 * chosen pair into the form field named by DeviceFormState.pickerField.
 */
public class SearchFragment extends DialogFragment implements ItemCardAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Inflated layout whose context is used for toasts and alert dialogs raised from the network
     * callbacks.
     */
    View rootView;
    /**
     * Created lazily by whichever of fetchItems or searchItems runs first, then shared by both.
     */
    private RequestQueue requestQueue;
    TextView closeButton;
    EditText searchInput;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every successful response, and a click listener is then
     * attached to it.
     */
    private ItemCardAdapter adapter;
    ProgressBar progressBar;
    /**
     * Created in runProgressTimer on the calling thread, so posted progress updates run on that
     * thread's looper.
     */
    private Handler handler;
    /**
     * One list shared by both response handlers, the click handlers and the TextWatcher. It is
     * cleared at the start of each fetch or search and on every keystroke, so a row position is
     * only meaningful until the next edit.
     */
    private ArrayList<PairItem> items;
    /**
     * Written by the animation thread and read inside the runnables it posts; it cycles between 1
     * and 98.
     */
    private int progress = 0;
    /**
     * Set true on the first edit and false when the debounce timer fires; it only controls the log
     * lines.
     */
    boolean typing = false;

    /**
     * Hides the search field until the full list arrives, starts the progress animation and posts
     * to pickerType with no body parameters, so the server returns the unfiltered list.
     */
    private void fetchItems() {
        searchInput.setVisibility(View.GONE);
        runProgressTimer();
        items.clear();
        // Set to half straight away, but the animation thread overwrites this within one 16 ms
        // tick.
        progressBar.setProgress(50);
        // The URL is read from the shared form state at call time, so pickerType must be set
        // before the dialog is shown.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, DeviceFormState.getInstance().pickerType
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be an object with a "data" array, for example
                    // {"data":[{"id":"7","text":"Laptop"}]}, which yields one PairItem with text
                    // "Laptop" and id "7".
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        String id, text;
                        // getString throws when an element lacks "id" or "text"; the catch below
                        // then shows the timeout toast, no adapter is set and the search field
                        // stays hidden.
                        id = data.getString("id");
                        text = data.getString("text");
                        // PairItem takes the text first and the id second, the reverse of the JSON
                        // read order.
                        items.add(
                                new PairItem(text, id)
                        );
                    }


                    // The adapter is built over the same items list, so the click handler below
                    // can index items by the adapter position.
                    adapter = new ItemCardAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    // Marks loading as finished and shows the search field again, which lets the
                    // user start filtering only after the first list has loaded.
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);

                    // The listener is attached after setAdapter, so taps that land before this
                    // line reach no handler set here.
                    adapter.setListener(new ItemCardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                        /*
                        * Purchase Reference
                        * */
                            PairItem clickedItem = items.get(position);
                            // These branches are separate ifs, but at most one matches because
                            // pickerField holds a single value. In each branch the value is set,
                            // then saved, then restoreMainFields runs, then dismiss(). Keep that order
                            // so the page reads the saved state.
                            if (DeviceFormState.getInstance().pickerField == "purchase_reference_id") {
                                DeviceFormState.getInstance().setPurchaseReference(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             * Status Type
                             * */

                            if (DeviceFormState.getInstance().pickerField == "add_device_status") {
                                DeviceFormState.getInstance().setAddDeviceStatus(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             *
                             *  Asset Owner
                             * */

                            if (DeviceFormState.getInstance().pickerField == "device_assetowner") {
                                DeviceFormState.getInstance().setAssetOwner(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             * Checkout To User
                             * */
                            if (DeviceFormState.getInstance().pickerField == "checkout_to_user") {
                                DeviceFormState.getInstance().setCheckoutUser(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }
                            // Runs after any branch and also when none matched. Clearing the text
                            // fires afterTextChanged, which hides the list and schedules the
                            // timer, but the length check there skips a search for an empty field.
                            searchInput.setText("");

                        }
                    });

                } catch (Exception e) {
                    // Any parse failure, including a malformed body, is reported with the same
                    // timeout message the error listener uses as its default.
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        },

                new Response.ErrorListener() {
                    @Override

                    public void onErrorResponse(VolleyError error) {
                        // The message is chosen by error type: no connection, server error, or
                        // anything else treated as a timeout.
                        String msg = "";
                        if (error instanceof NoConnectionError) {
                            msg = "Cannot connect to Internet! Please check your internet connection.";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            msg = "The server could not be found. Please try again after some time!!";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            msg = "Connection TimeOut! Please check your internet connection.";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                        // Authorization failure is detected from the error's text, and the dialog
                        // is shown in addition to the toast already queued.
                        String error1 = error.toString();
                        if (error1.contains("com.android.volley.AuthFailureError")) {
                            // Not cancelable, so the user must press OK, which only closes the
                            // alert.
                            new AlertDialog.Builder(rootView.getContext()).setCancelable(false).setIcon(R.drawable.ic_report_problem_red).setTitle("Failure").setMessage("Unauthorized Access").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                        }
                        // The picker closes on every error, so the user returns to the form and
                        // must reopen it to retry.
                        dismiss();
                        searchInput.setText("");

                    }
                }) {
            // Every request carries the session token from SessionPrefs, an app token and a
            // form-encoded content type.
            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                SessionPrefs prefs = SessionPrefs.getInstance();
                headers.put("token", prefs.token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

        };

        // The queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            // Uses the activity as context, so this requires the fragment to be attached when
            // fetchItems runs.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the current query to the same endpoint as fetchItems. Unlike fetchItems, it neither
     * hides the search field nor restarts the progress animation.
     */
    private void searchItems() {
        // Emptied before the request so a stale list cannot be tapped while the new one is
        // loading.
        items.clear();
        // The query is read now and captured for getParams, so edits made while the request is in
        // flight do not change what is sent.
        String search = searchInput.getText().toString().trim();
        // Same endpoint as fetchItems; the only difference on the wire is the body built by
        // getParams.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, DeviceFormState.getInstance().pickerType
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A response for text that has since changed is dropped, and a current one
                    // replaces the list instead of appending to it.
                    if (!search.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    items.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        String id, text;
                        id = data.getString("id");
                        text = data.getString("text");
                        items.add(
                                new PairItem(text, id)
                        );
                    }


                    // The list is rebuilt from the current response only, because items was
                    // cleared just above.
                    adapter = new ItemCardAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);

                    adapter.setListener(new ItemCardAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                        /*
                        * Purchase Reference
                        * */
                            PairItem clickedItem = items.get(position);
                            // Same dispatch as in fetchItems: the branch chosen by pickerField
                            // sets the value, saves it, refreshes the page and closes the dialog.
                            if (DeviceFormState.getInstance().pickerField == "purchase_reference_id") {
                                DeviceFormState.getInstance().setPurchaseReference(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             * Status Type
                             * */

                            if (DeviceFormState.getInstance().pickerField == "add_device_status") {
                                DeviceFormState.getInstance().setAddDeviceStatus(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             *  Asset Owner
                             * */

                            if (DeviceFormState.getInstance().pickerField == "device_assetowner") {
                                DeviceFormState.getInstance().setAssetOwner(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }

                            /*
                             * Checkout To User
                             * */
                            if (DeviceFormState.getInstance().pickerField == "checkout_to_user") {
                                DeviceFormState.getInstance().setCheckoutUser(clickedItem.getId(), clickedItem.getText());
                                DeviceFormState.getInstance().save(getActivity()); // save state
                                ((AddNewDevicePage) getActivity()).restoreMainFields();

                                // Go back
                                dismiss();
                            }
                            // Clearing the field triggers the TextWatcher, whose length check then
                            // keeps an empty field from starting another search.
                            searchInput.setText("");

                        }
                    });
                    // An empty result leaves the list visible but empty, and puts an error marker
                    // and focus on the search field so the user can retype.
                    if (items.size() <= 0) {
                        searchInput.setError("Enter valid data");
                        searchInput.requestFocus();
                    }

                } catch (Exception e) {
                    // Reached when the body is not the expected JSON; the list keeps whatever was
                    // added before the failure but no new adapter is set.
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String msg = "";
                        // Server errors are checked first; a lost connection is matched by the
                        // class name in the error text rather than by instanceof, as fetchItems
                        // does.
                        if (error instanceof ServerError) {
                            msg = "The server could not be found. Please try again after some time!!";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                            msg = "Cannot connect to Internet! Please check your internet connection.";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            msg = "Connection TimeOut! Please check your internet connection.";
                            Toast.makeText(rootView.getContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                        String error1 = error.toString();
                        if (error1.contains("com.android.volley.AuthFailureError")) {
                            new AlertDialog.Builder(rootView.getContext()).setCancelable(false).setIcon(R.drawable.ic_report_problem_red).setTitle("Failure").setMessage("Unauthorized Access").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).show();
                        }

                        // As in fetchItems, any failed search closes the picker.
                        dismiss();
                        searchInput.setText("");
                    }
                }) {

            // Volley sends these pairs as the form-encoded POST body. Queries shorter than two
            // characters send no parameter, so "a" returns the unfiltered list while "ab" sends
            // search=ab.
            @Override
            protected Map<String, String> getParams() {

                HashMap<String, String> params = new HashMap<>();
                if (search.length() >= 2) {
                    params.put("search", search);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> headers = new HashMap<>();
                SessionPrefs prefs = SessionPrefs.getInstance();
                // Read from SessionPrefs each time headers are built, so a token changed after the
                // dialog opened is still picked up.
                headers.put("token", prefs.token);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as a DialogFragment's view must be.
        rootView = inflater.inflate(R.layout.datavarious_fragement, container, false);
        // Keeps the soft keyboard hidden when the dialog opens, even though the search field is in
        // the layout.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = (TextView) rootView.findViewById(R.id.close_btn);
        // Dismisses first, then clears the text; the resulting watcher run checks isAdded, so no
        // search starts after the dialog is gone.
        closeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               dismiss();
                                               searchInput.setText("");
                                           }
                                       }
        );
        searchInput = (EditText) rootView.findViewById(R.id.edittext);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relayout of its bounds on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must exist before fetchItems runs below, since both response handlers and the watcher
        // clear and fill it.
        items = new ArrayList<>();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // Debounces typing: each edit cancels the pending search and schedules a new one 700 ms
        // later. Typing "ab" with 200 ms between keys starts one search, 700 ms after the "b", for
        // "ab".
        searchInput.addTextChangedListener(new TextWatcher() {
            // One Timer per watcher, replaced on each edit because a cancelled java.util.Timer
            // cannot schedule new tasks.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Hides and empties the list on every keystroke, so rows from an older query
                // cannot be tapped until the new results arrive.
                recyclerView.setVisibility(View.GONE);
                items.clear();
                if (!typing) {
                    Log.d("SITM", "started typing");
                    typing = true;
                }
                timer.cancel();
                timer = new Timer();
                long DELAY = 700;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // user is done typing
                        typing = false;
                        Log.d("SITM", "stopped typing");
                        // The TimerTask runs on the Timer's own thread, so work that touches views
                        // and starts the request is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the search if the dialog has been dismissed in the
                                // meantime or the field is empty.
                                if (isAdded() && searchInput.getText().toString().length() >= 1) {
                                    searchItems();
                                }
                            }
                        });
                    }
                }, DELAY);
            }
        });

        // Without a network, no request is made and dismiss() is called straight away.
        if (NetworkUtils.isOnline(rootView.getContext())) {
            // Loads the full list when the dialog opens; filtering only starts once the user
            // types.
            fetchItems();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.",
                    Toast.LENGTH_LONG).show();
            // Without a network no request is made and the dialog closes right after showing the
            // toast.
            dismiss();
        }
        return rootView;

    }

    /**
     * Menu clicks are not consumed here; returning false leaves them to other handlers.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * The adapters built in this class get their own anonymous listeners; this override only logs
     * the id of the item at the given position.
     */
    @Override
    public void onItemClick(int position) {
        Log.e("SITM", items.get(position).getId());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starts a thread that raises progress by one about every 16 ms and wraps it to 0 at 99, so it
     * never reaches 100 and the loop ends only once the fragment is no longer added. A full sweep
     * takes about 1.6 s. Must be called on a thread with a looper, since the Handler is bound to
     * the calling thread.
     */
    public void runProgressTimer() {
        handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress < 100 && isAdded()) {
                    progress = progress + 1;

                    // Wraps the sweep so the bar keeps moving while the request is pending: 97,
                    // 98, then 0 instead of 99.
                    if (progress == 99) {
                        progress = 0;
                    }

                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The secondary bar leads the primary by 15, so at progress 50 it
                            // shows 65 and near the end of a sweep it goes above the bar's
                            // maximum.
                            progressBar.setProgress(progress);
                            progressBar.setSecondaryProgress(progress + 15);
                        }
                    });
                    // The sleep sets the pace of about 60 updates a second; an interrupt is only
                    // logged and the loop continues.
                    try {
                        // Sleep for 16 milliseconds.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
