/*
 * Builds a picker dialog. onCreateView wires the close button and starts a background loop that
 * animates the progress bar through a main-thread Handler. It then hides the search box and, if
 * the network is reachable, calls loadItems. loadItems copies id and text pairs from one
 * SessionPrefs array into allItems, hands them to a CategoryCardAdapter and reveals the search
 * box; typing then runs filterItems, which rebuilds filteredItems and passes it to the adapter. A
 * row click resolves the entry against filteredItems or allItems, may save it to
 * SearchDetailPrefs, and then calls the host's restoreDeviceLocation and dismisses the dialog.
 */
package com.velnerel.itm.picker;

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

import com.velnerel.itm.DeviceCategories.EditDeviceInfo.DeviceInfoEditPage;
import com.velnerel.itm.R;
import com.velnerel.itm.network.NetworkUtils;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog listing PickerEntry rows from one SessionPrefs JSON array, chosen by AppConfig
 * searchSource. The search box filters the rows, and a click stores the choice in
 * SearchDetailPrefs. The hosting activity must be a DeviceInfoEditPage.
 */
public class SearchableListFragment extends DialogFragment implements  ValueCardAdapter.ValueClickListener, PopupMenu.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    /**
     * Null until a loadItems branch builds it. The search box stays hidden until then, so
     * filterItems does not reach it earlier.
     */
    private CategoryCardAdapter adapter;
    EditText searchBox;


    View rootView;
    /**
     * Every entry read from the chosen array, in array order. It is only appended to while
     * loading, so positions into it match the unfiltered list.
     */
    private ArrayList<PickerEntry> allItems;
    /**
     * Starts empty and is replaced, not cleared, by each filterItems call; while it is empty, the
     * click handlers fall back to allItems.
     */
    private ArrayList<PickerEntry> filteredItems;
    TextView hiddenTextView;
    ProgressBar progressBar;
    TextView closeButton;
    /**
     * Created on the main thread in onCreateView with the no-argument constructor, so runnables
     * posted to it run on that thread's looper.
     */
    private Handler handler;
    /**
     * Written by the background loop and read by the main-thread runnables, so a posted update may
     * draw a later value than the one current when it was posted.
     */
    private int progressCounter = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onItemClick(int position) {
        String id = allItems.get(position).getId();
        Log.e("datas",id);
        Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.deviceprojectcomfragement, container, false);
        // Keeps the soft keyboard from opening together with the dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The loop below starts before progressBar is assigned. Its posted runnables still run
        // only after onCreateView returns on the main thread, and by then the field is set.
        handler = new Handler();
        // Simulate progress update
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter resets at 99, so it cycles through 1..98 and 0 and the loop
                // runs until the dialog is gone. At 16 ms per step, one sweep takes about 1.6 s.
                while (progressCounter < 100 && isAdded()) {
                    progressCounter++;
                    if(progressCounter==99){
                        progressCounter=0;
                    }
                    // Update the UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The secondary progress runs 15 ahead of the counter, so a counter of
                            // 90 sets it to 105.
                            progressBar.setProgress(progressCounter);
                            progressBar.setSecondaryProgress(progressCounter + 15);
                        }
                    });

                    // An interrupt only prints the trace, and the loop keeps going while the
                    // fragment is added.
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        searchBox = rootView.findViewById(R.id.edittext);
        hiddenTextView = rootView.findViewById(R.id.hidetextview);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Hidden until a loadItems branch has built the adapter, so no typed text can reach
        // filterItems before then.
        searchBox.setVisibility(View.GONE);



        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            // Also fires for the setText("") in each click handler. filterItems("") keeps every
            // item, since every string contains the empty string.
            @Override
            public void afterTextChanged(Editable editable) {
                filterItems(editable.toString());               // Filter items as text changes
            }
        });
        recyclerView = rootView.findViewById(R.id.recycle);
        // Tells RecyclerView that changes to its content do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Fresh lists on every view creation, so rows from an earlier creation are not appended
        // to.
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();

        hiddenTextView.setVisibility(View.GONE);
        // With no network the dialog is dismissed before any row loads, but the view is still
        // returned.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            loadItems();  // Load data
        } else {
            Toast.makeText(rootView.getContext(),"Cannot connect to Internet! Please check your internet connection.",Toast.LENGTH_LONG).show();
            dismiss();
        }
        return rootView;
    }

    // Filter items by search query
    private void filterItems(String query) {
        // A new list object on each call. Matching lowercases both sides, so the query "AB" keeps
        // an item whose text is "Cabin".
        filteredItems = new ArrayList<>();
        for (PickerEntry item : allItems) {
            if (item.getText().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }

        // Show filtered items only when the list has more than one item
        if (1 < allItems.size()) {
            adapter.setItems(filteredItems);
        }
    }

    // Load items (from JSON arrays)
    private void loadItems() {
        // The bar shows 50 while reading. If no searchSource branch matches, it stays visible and
        // the search box stays hidden.
        hiddenTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);
        try {
            // Load data based on AppConfig searchSource
            if (AppConfig.getInstance().searchSource.equalsIgnoreCase("statusedit")) {
                JSONArray arrayList = SessionPrefs.getInstance().ticketsArray;
                for (int i = 0; i < arrayList.length(); i++) {
                    JSONObject jsonObject = arrayList.getJSONObject(i);
                    // getString throws JSONException when a key is missing, which jumps to the
                    // catch below. Entries added before that stay in allItems, but no adapter is
                    // set.
                    String id = jsonObject.getString("id");
                    String text = jsonObject.getString("text");
                    allItems.add(new PickerEntry(text,id));
                }
            adapter = new CategoryCardAdapter(getActivity(), allItems);
            recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
            // Set item click listener to update search details
            adapter.setListener(new CategoryCardAdapter.CategoryClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Get clicked item
                    PickerEntry clickedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                    // The choice is written and saved only when this check passes;
                    // restoreDeviceLocation and dismiss run in either case.
                    if (AppConfig.getInstance().searchType == "status_edit_data") {
                        SearchDetailPrefs.getInstance().setCurrentStatus(clickedItem.getText(), clickedItem.getId());
                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                    }
                    ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                    dismiss();   // Close the dialog
                    searchBox.setText("");  // Clear the search text box
                }
            });
        }
        if (AppConfig.getInstance().searchSource.equalsIgnoreCase("company")) {
            // The same steps as the branch above, drawn from devicesArray, with the choice saved
            // through setCompany.
            JSONArray arrayList = SessionPrefs.getInstance().devicesArray;
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = arrayList.getJSONObject(i);
                String id = jsonObject.getString("id");
                String text = jsonObject.getString("text");
                allItems.add(new PickerEntry(text,id));
            }
            adapter = new CategoryCardAdapter(getActivity(), allItems);
            recyclerView.setAdapter(adapter);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            // Set item click listener to update search details
            adapter.setListener(new CategoryCardAdapter.CategoryClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Get clicked item
                    PickerEntry clickedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                    if (AppConfig.getInstance().searchType == "company_data") {
                        SearchDetailPrefs.getInstance().setCompany(clickedItem.getText(), clickedItem.getId());
                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                    }
                    ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                    dismiss();     // Close the dialog
                    searchBox.setText("");      // Clear the search text box
                }
            });
        }
        if (AppConfig.getInstance().searchSource.equalsIgnoreCase("places")) {
            // The "places" source reads usersArray.
            JSONArray arrayList = SessionPrefs.getInstance().usersArray;
            for (int i = 0; i < arrayList.length(); i++) {
                JSONObject jsonObject = arrayList.getJSONObject(i);
                String id = jsonObject.getString("id");
                String text = jsonObject.getString("text");
                allItems.add(new PickerEntry(text,id));
            }
            adapter = new CategoryCardAdapter(getActivity(), allItems);
            recyclerView.setAdapter(adapter);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            searchBox.setVisibility(View.VISIBLE);
            // Set item click listener to update search details
            adapter.setListener(new CategoryCardAdapter.CategoryClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Get clicked item
                    PickerEntry clickedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                    if (AppConfig.getInstance().searchType == "places_data") {
                        SearchDetailPrefs.getInstance().setStockPlace(clickedItem.getText(), clickedItem.getId());
                        SearchDetailPrefs.getInstance().saveSearch(getActivity());
                        // Unlike the first two sources, this one also calls saveItemDetail after
                        // saveSearch.
                        SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                    }
                    ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                    dismiss();     // Close the dialog
                    searchBox.setText("");      // Clear the search text box
                }
            });
        }
            if (AppConfig.getInstance().searchSource.equalsIgnoreCase("locations")) {
                // The "locations" source reads licensesArray, and its click saves with setLocation
                // and then calls both saveSearch and saveItemDetail.
                JSONArray arrayList = SessionPrefs.getInstance().licensesArray;
                for (int i = 0; i < arrayList.length(); i++) {
                    JSONObject jsonObject = arrayList.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String text = jsonObject.getString("text");
                    allItems.add(new PickerEntry(text,id));
                }
                adapter = new CategoryCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                // Set item click listener to update search details
                adapter.setListener(new CategoryCardAdapter.CategoryClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Get clicked item
                        PickerEntry clickedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (AppConfig.getInstance().searchType == "locations_data") {
                            SearchDetailPrefs.getInstance().setLocation(clickedItem.getText(), clickedItem.getId());
                            SearchDetailPrefs.getInstance().saveSearch(getActivity());
                            SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                        }
                        ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                        dismiss();     // Close the dialog
                        searchBox.setText("");      // Clear the search text box
                    }
                });
            }
            if (AppConfig.getInstance().searchSource.equalsIgnoreCase("deviceFrom")) {
                // The "deviceFrom" source reads accessoriesArray and saves the pick through
                // setOccureType.
                JSONArray arrayList = SessionPrefs.getInstance().accessoriesArray;
                for (int i = 0; i < arrayList.length(); i++) {
                    JSONObject jsonObject = arrayList.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String text = jsonObject.getString("text");
                    allItems.add(new PickerEntry(text,id));
                }
                adapter = new CategoryCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                // Set item click listener to update search details
                adapter.setListener(new CategoryCardAdapter.CategoryClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Get clicked item
                        PickerEntry clickedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (AppConfig.getInstance().searchType == "deviceFrom_data") {
                            SearchDetailPrefs.getInstance().setOccureType(clickedItem.getText(), clickedItem.getId());
                            SearchDetailPrefs.getInstance().saveSearch(getActivity());
                            SearchDetailPrefs.getInstance().saveItemDetail(getActivity());
                        }
                        ((DeviceInfoEditPage) getActivity()).restoreDeviceLocation();
                        dismiss();     // Close the dialog
                        searchBox.setText("");      // Clear the search text box
                    }
                });
            }
        }
        catch (Exception e){
            // Any exception from the loading lands here, whatever its cause. The same connectivity
            // toast as the offline path is shown and the bar is hidden. When the failure comes
            // while rows are being read, the search box is still hidden and the dialog stays open.
            e.printStackTrace();
            Toast.makeText(rootView.getContext(),"Cannot connect to Internet! Please check your internet connection.",Toast.LENGTH_LONG).show();
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);

        }
    }
}
