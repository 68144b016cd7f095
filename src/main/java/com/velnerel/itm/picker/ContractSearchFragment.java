/*
 * Lets the user pick one contract of a company in a dialog and narrow the list by text.
 * onCreateView builds the views, starts a looping progress animation and, when online, calls
 * fetchContracts, which POSTs a company id and appends each returned id/text pair to allContracts.
 * Which company id is sent and which click handler is attached depend on the host flow:
 * DeviceFormState pickerType for AddNewDevicePage, AppConfig searchSource for DeviceInfoEditPage.
 * A tap stores the chosen contract in that flow's state, asks the host activity to restore its
 * fields and dismisses. Typing runs filterContracts locally, with no further request.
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

import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

public class ContractSearchFragment extends DialogFragment implements ContractAdapter.ContractItemClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Every contract from the response, in server order; it is only ever appended to, in
     * fetchContracts.
     */
    private ArrayList<ContractItem> allContracts;
    /**
     * Matches of the current query. It starts empty, and while it stays empty the click handlers
     * fall back to allContracts.
     */
    private ArrayList<ContractItem> filteredContracts;
    private RecyclerView resultList;
    private ContractAdapter adapter;
    private RequestQueue requestQueue;
    EditText searchInput;
    View rootView;
    TextView closeButton;
    private Handler handler;
    ProgressBar  progressBar;
    /**
     * Written by the animation thread and read by the runnables it posts, which see its value at
     * the moment they run on the main thread.
     */
    private int progress = 0;
    TextView emptyText;

    public ContractSearchFragment() {}

    /**
     * Case-insensitive substring match on the item text. Example: the query "lea" keeps "Lease 12"
     * and "Release" but drops "Rent". An empty query matches every item, so clearing the field
     * copies the whole list into filteredContracts.
     */
    private void filterContracts(String query) {
        filteredContracts = new ArrayList<>();

        for (ContractItem contract : allContracts) {
            if (contract.getText().toLowerCase().contains(query.toLowerCase())) {
                filteredContracts.add(contract);
            }
        }

        // The adapter is null until the first response has been parsed. With one contract or none
        // the adapter keeps showing allContracts, although filteredContracts is still rebuilt
        // above.
        if (adapter != null && 1 < allContracts.size()) {
            adapter.setItems(filteredContracts);
        }
    }

    // region fetchContracts
    private void fetchContracts() {
        // Hides any empty message from an earlier load; the value 50 lasts only until the
        // animation thread posts its next step.
        emptyText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);

        String companyId = null;

        // Both checks ignore case. If neither matches, companyId stays null; if both match, the
        // DeviceInfoEditPage value wins because it is assigned second.
        if(DeviceFormState.getInstance().pickerType.equalsIgnoreCase("AddNewDevicePage")){
            companyId = DeviceFormState.getInstance().companyId;
        }

        if(AppConfig.getInstance().searchSource.equalsIgnoreCase("DeviceInfoEditPage")){
            companyId = SearchDetailPrefs.getInstance().companyNameId;
        }

        Log.e("SITM",  ApiUrls.leaseByQueryUrl);
        // Copied into a final local because the anonymous request subclass reads it later in
        // getParams.
        final String selectedCompanyId = companyId;
        StringRequest jsonObjectPostRequest = new StringRequest(Request.Method.POST, ApiUrls.leaseByQueryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // The body must be an object with a data array whose elements carry string id
                    // and text fields; any other shape throws into the catch below.
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONArray jsonMainNode = jsonResponse.getJSONArray("data");

                    for (int i = 0; i < jsonMainNode.length(); i++) {

                        JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

                        String id = jsonChildNode.getString("id");
                        String text = jsonChildNode.getString("text");

                        // Items are appended, which gives a clean list only because onCreateView
                        // creates allContracts empty just before the single fetch.
                        allContracts.add(new ContractItem(text, id));
                    }

                    // The new adapter wraps allContracts itself; filtering later swaps its list
                    // through setItems.
                    adapter = new ContractAdapter(getActivity(), allContracts);
                    resultList.setAdapter(adapter);
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                    // The field appears only once the adapter exists, so every typed query reaches
                    // a non-null adapter.
                    searchInput.setVisibility(View.VISIBLE);

                    // The listener is chosen by host flow; when neither check matches, the adapter
                    // keeps no listener and taps on rows do nothing.
                    if(DeviceFormState.getInstance().pickerType.equalsIgnoreCase("AddNewDevicePage")) {
                        adapter.setOnItemClickListener(new ContractAdapter.ContractItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                                // Example: before any typing filteredContracts is empty, so a tap
                                // at position 3 reads allContracts; after a query leaves 2
                                // matches, a tap at position 1 reads filteredContracts.
                                ArrayList<ContractItem> sourceList = (filteredContracts.size() > position) ? filteredContracts : allContracts;
                                ContractItem contractItem = sourceList.get(position);

                                if (DeviceFormState.getInstance().pickerField == "device_contract_reference") {
                                    // Stores the contract id and text in the shared form state and
                                    // persists it before restoreMainFields is called on the host
                                    // activity.
                                    DeviceFormState.getInstance().setContract(contractItem.getId(), contractItem.getText());
                                    DeviceFormState.getInstance().save(getActivity());
                                }

                                ((AddNewDevicePage) getActivity()).restoreMainFields();
                                dismiss();
                                // Clearing the field runs the text watcher, which calls
                                // filterContracts with an empty query and refills
                                // filteredContracts with every contract.
                                searchInput.setText("");
                            }
                        });
                    }

                    if(AppConfig.getInstance().searchSource.equalsIgnoreCase("DeviceInfoEditPage")) {
                        adapter.setOnItemClickListener(new ContractAdapter.ContractItemClickListener() {
                            @Override
                            public void onItemClick(int position) {

                                ArrayList<ContractItem> sourceList = (filteredContracts.size() > position) ? filteredContracts : allContracts;
                                ContractItem contractItem = sourceList.get(position);

                                if (AppConfig.getInstance().searchType == "contract_form") {

                                    // setLasear takes the text first and the id second, the
                                    // reverse of setContract above; both the search and the item
                                    // detail are then persisted.
                                    SearchDetailPrefs.getInstance().setLasear(contractItem.getText(), contractItem.getId());
                                    SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                    SearchDetailPrefs.getInstance().saveItemDetail(getActivity());

                                }

                                ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                                dismiss();
                                searchInput.setText("");
                            }
                        });
                    }

                    // Only the empty case gets a message; the list then shows no rows.
                    if(allContracts.size() <= 0){
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("No Contract belong to selected Compnay");
                    }

                } catch (Exception e) {
                    // Any parse failure is reported with the connectivity message. The bar is
                    // hidden, but the search field stays hidden because it is only shown on
                    // success.
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                String msg;
                // Maps the Volley error type to a toast message. Any other type, authentication
                // failures included, gets the connectivity text, and an authentication failure
                // also raises the dialog below.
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

                // Authentication failures are recognised by the class name in the error's string
                // form; the dialog's OK button only closes it.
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
                // Every failed load ends with the picker closed.
                searchInput.setText("");
                dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The session token and app token travel as headers; the Content-Type header names
                // the form encoding of the company_id field sent from getParams.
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

                params.put("company_id", selectedCompanyId);
                return params;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(jsonObjectPostRequest);
    }
    // endregion

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deviceprojectcomfragement, container, false);
        // Keeps the soft keyboard closed when the dialog opens; the search field stays hidden
        // until contracts have loaded.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                searchInput.setText("");
            }
        });

        // Created on the main thread, so the runnables the animation thread posts run there after
        // onCreateView has returned, by which time progressBar has been assigned.
        handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // progress wraps from 99 back to 0, so the condition progress < 100 always holds
                // and the loop ends only when the fragment is no longer added. The bar cycles
                // through 1..98 and 0, 99 steps of 16 ms, about 1.6 s per sweep.
                while (progress < 100 && isAdded()) {
                    progress++;

                    if (progress == 99) {
                        progress = 0;
                    }

                    // Update the progress bar
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The secondary bar leads the primary one by 15.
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

        searchInput = (EditText) rootView.findViewById(R.id.edittext);
        // Hidden until the first response has been parsed.
        searchInput.setVisibility(View.GONE);
        emptyText = (TextView) rootView.findViewById(R.id.hidetextview);
        progressBar = rootView.findViewById(R.id.progressBar);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, including the programmatic clears after a selection or on
                // close.
                filterContracts(editable.toString());
            }
        });


        resultList = (RecyclerView) rootView.findViewById(R.id.recycle);
        resultList.setHasFixedSize(true);
        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists start empty here, before fetchContracts appends to allContracts.
        allContracts = new ArrayList<>();
        filteredContracts = new ArrayList<>();

        emptyText.setVisibility(View.GONE);

        // Offline, the dialog closes at once and no request is made; rootView is still returned.
        if(isOnline(rootView.getContext())){
            fetchContracts();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }
        return rootView;
    }

    @Override
    public void onItemClick(int position) {
        ContractItem selectedItem = allContracts.get(position);
        String text = selectedItem.getText();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {return false;}
}
