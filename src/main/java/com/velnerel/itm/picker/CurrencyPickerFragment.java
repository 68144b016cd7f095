/*
 * Shows a dialog that loads a currency list from a server, lets the user narrow it by typing, and
 * hands the chosen currency back to the page that opened it. onCreateView builds the views, starts
 * a background thread that loops the progress bar, and calls fetchCurrencies when a network is
 * available. The response fills currencies, creates the adapter and installs a click listener
 * picked by AppSessionStore.pageWise. Typing feeds filter, which rebuilds filteredCurrencies, and
 * every click handler resolves a position against filteredCurrencies or, when that list is too
 * short, against currencies. A click stores the choice in a preference store, asks the host
 * activity to refresh its fields and dismisses the dialog.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.velnerel.itm.DeviceCategories.AuditandResale.ReSalePage;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyPickerFragment extends DialogFragment implements  CurrencyAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Hidden until the currency list has loaded; its text drives filter on every change.
     */
    EditText searchEdit;
    private RequestQueue requestQueue;
    private RecyclerView recyclerView;
    private CurrencyAdapter adapter;
    View rootView;
    /**
     * Full list from the server, appended to by the response handler and never cleared in this
     * class.
     */
    private ArrayList<CurrencyItem> currencies;
    /**
     * Result of the last filter call; it stays empty until the text changes, which is why the
     * click handlers fall back to currencies.
     */
    private ArrayList<CurrencyItem> filteredCurrencies;
    ProgressBar progressBar;
    /**
     * Created in onCreateView on the main thread, so runnables the animation thread posts to it
     * touch the progress bar on the main thread.
     */
    private Handler handler;
    /**
     * Shared between the animation thread and the runnables it posts; it wraps from 99 back to 0,
     * so it never reaches 100.
     */
    private int progressCounter = 0;
    TextView hintText;
    TextView closeButton;

    /**
     * Rebuilds filteredCurrencies with every currency whose name contains text, ignoring case,
     * then pushes it to the adapter. For example "eu" keeps a currency named "Euro", and an empty
     * string matches every name, so clearing the search restores the full list.
     */
    private void filter(String text) {
        filteredCurrencies = new ArrayList<>();
        //looping through existing elements
        for (CurrencyItem s : currencies) {
            //if the existing elements contains the search input
            if (s.getName().toLowerCase().contains(text.toLowerCase())) {
                //adding the element to filtered list
                filteredCurrencies.add(s);
            }
        }
        // The adapter only exists after a successful response; with no adapter, or with at most
        // one loaded currency, filteredCurrencies is still rebuilt but the visible list is left as
        // it was.
        if(adapter != null && 1 < currencies.size()) {
            //calling a method of the adapter class and passing the filtered list
            adapter.setItems(filteredCurrencies);
        }
    }

    /**
     * Posts to the currency URL with session headers and, on success, fills currencies and wires
     * up the adapter. It needs hintText, progressBar, searchEdit and currencies to be set first,
     * which onCreateView does before calling it.
     */
    private void fetchCurrencies() {


        hintText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);
        StringRequest request = new StringRequest(Request.Method.POST, AppSessionStore.getInstance().currencyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    // Any other status leaves the list empty, the search box hidden and the
                    // progress bar showing.
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = object.getJSONArray("currencies");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String currencyname = jsonObject.getString("name");
                            String currencykey = jsonObject.getString("key");
                            String currencysymbol = jsonObject.getString("symbol");
                            // The constructor takes key, name, symbol in that order, while the
                            // JSON is read as name, key, symbol.
                            currencies.add(new CurrencyItem(currencykey,currencyname,currencysymbol));
                        }
                        // The adapter gets the currencies list itself, so the list filled above is
                        // what the dialog first shows.
                        adapter = new CurrencyAdapter(getActivity(), currencies);
                        recyclerView.setAdapter(adapter);
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                        searchEdit.setVisibility(View.VISIBLE);
                        // Only one of these three pageWise checks can match, and its handler casts
                        // getActivity to that page's type, so pageWise must name the activity that
                        // actually hosts the dialog.
                        if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("ReSalePage")) {
                            adapter.setOnItemClickListener(new CurrencyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    ArrayList<CurrencyItem> _list;
                                    // Before any typing filteredCurrencies is empty, so a tap on
                                    // position 3 reads currencies.get(3); after a search the
                                    // position indexes the filtered list.
                                    if (filteredCurrencies.size() > position) {
                                        _list = filteredCurrencies;
                                    } else {
                                        _list = currencies;
                                    }
                                    CurrencyItem p = _list.get(position);

                                    // The choice is saved only when myValues is "sold_currency";
                                    // the page refresh and the dismiss happen either way.
                                    if ("sold_currency".equals(AppSessionStore.getInstance().myValues)) {
                                        AppSessionStore.getInstance().setCurrency(p.getKey(), p.getName(), p.getSymbol());
                                        AppSessionStore.getInstance().saveAll(getActivity());
                                    }



                                    ((ReSalePage) getActivity()).refreshCurrencyFields();


                                    // Clearing the text after dismiss fires afterTextChanged, so
                                    // filter("") rebuilds filteredCurrencies as a copy of the full
                                    // list.
                                    dismiss();


                                    searchEdit.setText("");
                                }
                            });
                        }
                        if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("AddNewDevicePage")) {
                            adapter.setOnItemClickListener(new CurrencyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    ArrayList<CurrencyItem> _list;
                                    if (filteredCurrencies.size() > position) {
                                        _list = filteredCurrencies;
                                    } else {
                                        _list = currencies;
                                    }


                                    CurrencyItem p = _list.get(position);

                                    // When this test passes, the purchase currency goes into
                                    // DeviceFormState and is saved before the page's
                                    // restoreCurrencyFields is called.
                                    if (AppSessionStore.getInstance().myValues == "device_purchase_currency_format") {

                                        DeviceFormState.getInstance().setPurchaseCurrency(p.getKey(), p.getName(), p.getSymbol());
                                        DeviceFormState.getInstance().save(getActivity());


                                    }


                                    ((AddNewDevicePage) getActivity()).restoreCurrencyFields();
                                    dismiss();


                                    searchEdit.setText("");
                                }
                            });
                        }

                        if (AppSessionStore.getInstance().pageWise.equalsIgnoreCase("DeviceInfoEditPage")) {
                            adapter.setOnItemClickListener(new CurrencyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    ArrayList<CurrencyItem> _list;
                                    if (filteredCurrencies.size() > position) {
                                        _list = filteredCurrencies;
                                    } else {
                                        _list = currencies;
                                    }


                                    CurrencyItem p = _list.get(position);

                                    // Here the choice goes into SearchDetailPrefs and is saved
                                    // before the page's restoreCurrencyFields is called.
                                    if (AppSessionStore.getInstance().myValues.equalsIgnoreCase("DeviceInfoEdit")) {

                                        SearchDetailPrefs.getInstance().setPurchaseCurrency(p.getKey(), p.getName(),p.getSymbol());
                                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                                    }



                                    ((DeviceInfoEditPage) getActivity()).restoreCurrencyFields();
                                    dismiss();


                                    searchEdit.setText("");
                                }
                            });
                        }



                    }
                } catch (Exception e) {
                    // A malformed body or a missing JSON field lands here and shows the same
                    // no-internet message as a dropped connection.
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure hides the progress bar, shows one toast, and ends by clearing the
                // search and dismissing the dialog.
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                // NoConnectionError and unclassified errors share the no-internet message; only
                // ServerError and TimeoutError get their own text.
                if (!(error instanceof NoConnectionError)) {
                    if (error instanceof ServerError) {
                        Toast.makeText(rootView.getContext(), "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(rootView.getContext(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                }
                // Auth failures are detected by class name within the error's string form and get
                // an extra non-cancelable dialog whose OK button only closes it.
                if (error.toString().contains("com.android.volley.AuthFailureError")) {
                    new AlertDialog.Builder(rootView.getContext())
                            //set icon
                            .setIcon(R.drawable.ic_report_problem_red)
                            //set title
                            .setTitle("Failure")
                            .setCancelable(false)
                            //set message
                            .setMessage("Unauthorized Access")
                            //set negative button
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .show();

                }
                searchEdit.setText("");
                dismiss();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                final Map<String, String> headers = new HashMap<>();
                headers.put("token", SessionPrefs.getInstance().token);
                headers.put("apptoken", "YOUR_APP_TOKEN");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        }; if (requestQueue == null) {
            // Created on first use and reused by later requests from this fragment instance.
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(request);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.resale_currency_fragement, container, false);



        rootView = v;

        // Keeps the keyboard hidden when the dialog opens, since the search box stays hidden until
        // data arrives.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );

        closeButton = v.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                searchEdit.setText("");
                dismiss();
            }
        });
        handler = new Handler();
        // Animates the progress bar about every 16 ms while the fragment is added; because the
        // counter wraps at 99, isAdded() turning false is what ends the loop.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressCounter < 100 && isAdded()) {
                    // Update the progress bar
                    progressCounter++;

                    // Wrap around before reaching 100 so the animation keeps looping
                    if (progressCounter == 99)
                        progressCounter=0;

                    // The posted runnable reads progressCounter when it runs, not when it is
                    // posted, so it may show a later value; secondary progress sits 15 ahead, for
                    // example 40 and 55.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressCounter);
                            progressBar.setSecondaryProgress(progressCounter+15);
                        }
                    });

                    // Short delay so the progress animation is visible to the user
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();

        // These views must be found before fetchCurrencies runs, since it uses hintText,
        // progressBar and searchEdit at once.
        searchEdit = v.findViewById(R.id.edittext);
        searchEdit.setVisibility(View.GONE);
        hintText = v.findViewById(R.id.hidetextview);
        progressBar = v.findViewById(R.id.progressBar);




        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs on every edit, including the programmatic clear done around each dismiss.
                filter(editable.toString());
            }
        });

        recyclerView = v.findViewById(R.id.recycle);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Both lists must exist before the fetch and before any text change reaches filter.
        currencies = new ArrayList<>();
        filteredCurrencies = new ArrayList<>();
        hintText.setVisibility(View.GONE);
        // Without a network the dialog is dismissed at once with a toast, and no request is sent.
        if (NetworkUtils.isNetworkAvailable(v.getContext())) {
           fetchCurrencies();


        } else {

            Toast.makeText(v.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

            dismiss();

        }

        return v;

    }



    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu click as not handled.
        return false;
    }


    /**
     * Logs the position and both list sizes, then resolves the item with the same filtered-or-full
     * fallback that the page handlers use.
     */
    @Override
    public void onItemClick(int position) {
        Log.e("SITM", String.valueOf(position));
        Log.e("SITM", String.valueOf(filteredCurrencies.size()));
        Log.e("SITM", String.valueOf(currencies.size()));
        ArrayList<CurrencyItem> _list;
        if(filteredCurrencies.size() > position) {
            _list = filteredCurrencies;
        } else {
            _list = currencies;
        }
        CurrencyItem p = _list.get(position);
    }

}
