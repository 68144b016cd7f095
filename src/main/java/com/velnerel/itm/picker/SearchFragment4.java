/*
 * Loading and searching share one list and one selection path. fetchModels posts with no form
 * fields and fills results, while each edit of the search field goes through a 700 ms delay in the
 * text watcher before searchModels posts the trimmed query. Both rebuild the adapter over results
 * and attach the same handler, which chooses the SearchDetailPrefs setter by AppConfig searchType,
 * asks the host page to restore the edited field and dismisses. The watcher hides and empties the
 * list on every edit, so no earlier row can be tapped while a request is pending. An animation
 * thread drives the progress bar until the fragment detaches.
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import static com.velnerel.itm.network.NetworkUtils.isOnline;

/**
 * Dialog that loads id/text options from the URL in AppConfig searchSource, searches them on the
 * server as the user types, and writes the chosen entry into SearchDetailPrefs. The click handlers
 * cast the host activity to DeviceInfoEditPage, so it must be opened from that page.
 */
public class SearchFragment4 extends DialogFragment implements EditCardAdapter.EditItemClickListener , PopupMenu.OnMenuItemClickListener {
    /**
     * The one list the adapters are built over and the click handlers index. fetchModels,
     * searchModels and the text watcher all clear it, so a position is meaningful only until the
     * next edit or response.
     */
    private ArrayList<SearchResult> results;
    private RecyclerView resultList;
    private EditCardAdapter adapter;
    private RequestQueue requestQueue;
    EditText searchInput;
    View rootView;
    TextView closeButton;
    /**
     * Recreated by each startProgressAnimation call, bound to the thread that calls it.
     */
    private Handler handler;

    ProgressBar  progressBar;
    /**
     * Never reset, so a later animation continues from wherever the previous loop left it.
     */
    private int progress = 0;
    /**
     * True from the first edit after a pause until the delay timer fires; it only decides when the
     * two log lines are written.
     */
    boolean typing = false;

    public SearchFragment4() {}

    // region fetchModels
    private void fetchModels() {
        // The field is hidden while the full list loads and shown again only on success.
        searchInput.setVisibility(View.GONE);
        startProgressAnimation();

        // Cleared so the response fills an empty list; the value 50 below is overwritten by the
        // animation thread on its next step.
        results.clear();
        progressBar.setProgress(50);

        StringRequest jsonObjectPostRequest = new StringRequest(Request.Method.POST, AppConfig.getInstance().searchSource, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Each element of data must carry string id and text fields. Otherwise the
                    // catch shows the connectivity toast, the progress bar keeps showing and the
                    // search field stays hidden.
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("data");

                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                        String id = jsonChildNode.getString("id");
                        String text = jsonChildNode.getString("text");

                        results.add(new SearchResult(text, id));
                    }

                    // A new adapter is built over results on every successful response instead of
                    // the old one being notified.
                    adapter = new EditCardAdapter(getActivity(), results);
                    resultList.setAdapter(adapter);
                    resultList.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);


                    adapter.setOnItemClickListener(new EditCardAdapter.EditItemClickListener() {
                        @Override
                        public void onItemClick(int position) {


                            SearchResult resultItem = results.get(position);
                            // The two searchType checks are separate ifs. The model branch saves
                            // only the search prefs, the asset owner branch also saves the item
                            // detail, and each asks DeviceInfoEditPage to redraw its own field
                            // before dismissing.
                            if (AppConfig.getInstance().searchType == "search_model_id") {
                                SearchDetailPrefs.getInstance().setModel(resultItem.getText(), resultItem.getId());
                                SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                ((DeviceInfoEditPage) getActivity()).restoreModelField();
                                dismiss();

                            }
                                if (AppConfig.getInstance().searchType == "assetowners") {
                                    SearchDetailPrefs.getInstance().setAssetOwner(resultItem.getText(), resultItem.getId());
                                    SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                    SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                    ((DeviceInfoEditPage) getActivity()).restoreAssetOwner();
                                    dismiss();

                                }

                            // Clearing the field runs the watcher, which hides and empties the
                            // list and schedules a search that is then skipped because the text is
                            // empty. If searchType matched neither branch, the dialog stays open
                            // with an empty, hidden list.
                            searchInput.setText("");

                        }
                    });



                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg;
                // Any other error type, authentication failures included, gets the connectivity
                // text, so every failure of the initial load produces a toast.
                if (error instanceof NoConnectionError) {
                    msg = "Cannot connect to Internet! Please check your internet connection.";
                } else if (error instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                } else {
                    msg = "Cannot connect to Internet! Please check your internet connection.";
                }
                Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();

                // Authentication failures are recognised by class name in the error text and also
                // raise a dialog that cannot be cancelled by tapping outside; its OK button only
                // closes it.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                }
                // A failed initial load always closes the picker; the clear afterwards runs the
                // watcher, whose delayed search is skipped once the fragment is no longer added.
                dismiss();
                searchInput.setText("");


            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Same session and app token headers as searchModels; with no getParams here the
                // request carries no search field.
                Map<String, String> params = new HashMap<>();
                SessionPrefs preferences = SessionPrefs.getInstance();
                params.put("token", preferences.token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };
        // The queue is created on the first call and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonObjectPostRequest);
    }
    // endregion
    private void searchModels() {

        results.clear();
        // Trimmed and captured when the request is built; the response check and getParams both
        // use this copy, not the live field.
        String query = searchInput.getText().toString().trim();
        StringRequest jsonObjectPostRequest = new StringRequest(Request.Method.POST, AppConfig.getInstance().searchSource, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A response for text that has since changed is dropped, and a current one
                    // replaces the list instead of appending to it.
                    if (!query.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    results.clear();

                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("data");

                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                        String id = jsonChildNode.getString("id");
                        String text = jsonChildNode.getString("text");

                        results.add(new SearchResult(text, id));
                    }

                    // Rebuilt on every accepted response, with the same selection handler as
                    // fetchModels.
                    adapter = new EditCardAdapter(getActivity(), results);
                    resultList.setAdapter(adapter);
                    resultList.setVisibility(View.VISIBLE);
                    adapter.setOnItemClickListener(new EditCardAdapter.EditItemClickListener() {
                        @Override
                        public void onItemClick(int position) {

                            SearchResult resultItem = results.get(position);
                            if (AppConfig.getInstance().searchType == "search_model_id") {

                                SearchDetailPrefs.getInstance().setModel(resultItem.getText(), resultItem.getId());
                                SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                ((DeviceInfoEditPage) getActivity()).restoreModelField();
                                dismiss();
                            }
                                if (AppConfig.getInstance().searchType == "assetowners") {
                                    SearchDetailPrefs.getInstance().setAssetOwner(resultItem.getText(), resultItem.getId());
                                    SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                    SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                                    ((DeviceInfoEditPage) getActivity()).restoreAssetOwner();
                                    dismiss();

                                }



                            searchInput.setText("");
                        }
                    });

                    // With no matches, the field is marked with an error and refocused, and the
                    // list is shown without rows.
                    if(results.size() <=0){
                        searchInput.setError("Enter valid data");
                       searchInput.requestFocus();
                    }

                } catch (Exception e) {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = "";
                // Only these three types produce a toast; any other error, authentication failures
                // included, shows none, though the dialog below still covers authentication.
                if (error instanceof NoConnectionError) {
                    msg = "Cannot connect to Internet! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                    Toast.makeText(rootView.getContext(), msg, Toast.LENGTH_LONG).show();
                }

                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            .setIcon(R.drawable.ic_report_problem_red)
                            .setTitle("Failure")
                            .setCancelable(false)
                            .setMessage("Unauthorized Access")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();
                }
                // Every search error closes the picker, even while the user is still typing.
                dismiss();
                searchInput.setText("");

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                SessionPrefs preferences = SessionPrefs.getInstance();
                params.put("token", preferences.token);
                params.put("apptoken", "YOUR_APP_TOKEN");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // The search field is sent only from two trimmed characters up. Example: "a" sends
                // no fields, the same request as fetchModels; " ab " sends search=ab; a single
                // space passes the watcher's length check but is trimmed to empty here and sends
                // nothing.
                if (query.length() >= 2) {
                    params.put("search", query);
                }

                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonObjectPostRequest);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.datavarious_fragementedit2, container, false);
        // Keeps the soft keyboard closed when the dialog opens.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = (TextView) rootView.findViewById(R.id.close_btnedit2);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                searchInput.setText("");
            }
        });
        resultList = (RecyclerView) rootView.findViewById(R.id.recycleedit2);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must exist before fetchModels runs, because fetchModels clears it first.
        results = new ArrayList<>();

        searchInput = (EditText) rootView.findViewById(R.id.edittextedit2);
        progressBar = rootView.findViewById(R.id.progressBaredit2);


        searchInput.addTextChangedListener(new TextWatcher() {

            // One Timer per watcher; each edit cancels it and replaces it, so only the task from
            // the latest edit can fire.
            private Timer timer=new Timer();

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {



            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hides and empties the list at once, so no row from an older result can be tapped
                // during the delay.
                resultList.setVisibility(View.GONE);
                results.clear();

                if(!typing){
                    Log.d("SITM", "started typing");
                    typing = true;

                }

                // Restart the delay so the search runs only after typing pauses
                timer.cancel();
                // A cancelled Timer rejects new tasks, so each edit needs a fresh one.
                timer = new Timer();
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own thread; searchModels touches views, so
                                // the call is posted to the main looper.
                                typing = false;
                                Log.d("SITM", "stopped typing");
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The dialog may have closed during the 700 ms delay, and
                                        // an empty field never searches. Example: typing "ab"
                                        // quickly schedules a task at "a" that the second key
                                        // cancels, so only the "ab" task fires, about 700 ms after
                                        // the last key.
                                        if (isAdded() && searchInput.getText().toString().length() >= 1) {
                                            searchModels();
                                        }
                                    }
                                });

                            }
                        },
                        700
                );

            }
        });
        // Offline, the dialog closes at once and no request is made; rootView is still returned.
        if(isOnline(rootView.getContext())){
            fetchModels();

        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }


        return rootView;
    }
    @Override
    public void onItemClick(int position) {
        Log.e("datas", results.get(position).getId());

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //Progress Bar Animation
    public void startProgressAnimation() {
        // Called from fetchModels on the main thread, so this Handler posts back to it. Each call
        // starts a new thread that runs until the fragment is detached.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // progress wraps from 99 to 0, so the condition progress < 100 always holds and
                // only isAdded ends the loop; one sweep over 1..98 and 0 takes 99 steps of 16 ms,
                // about 1.6 s.
                while (progress < 100 && isAdded()) {
                    progress++;

                    if (progress == 99) {
                        progress = 0;
                    }

                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads progress when the runnable runs, not when it was posted; the
                            // secondary bar leads by 15.
                            progressBar.setProgress(progress);
                            progressBar.setSecondaryProgress(progress + 15);

                        }
                    });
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

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
