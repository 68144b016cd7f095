/*
 * Shows a dialog list of places read from SessionPrefs.usersArray, narrows it by name as the user
 * types, and passes the chosen place back to the screen that opened the dialog. onCreateView
 * builds the views and starts a background loop that animates the progress bar through a
 * main-thread Handler. It then calls loadPlaces, but only when AppSessionStore.deviceCommonData is
 * "places" and a network is available. loadPlaces fills items, attaches a DeviceAdapter, shows the
 * search box and installs the click listener that matches AppSessionStore.pageWise. Each search
 * rebuilds filteredItems, and those listeners read it so that a clicked row maps to the entry on
 * screen.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.DialogFragment;

import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckIn;
import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckOut;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckInActivity;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckOutActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceFragment extends DialogFragment implements DeviceAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    EditText searchInput;
    ProgressBar progressBar;
    private Handler handler;
    /**
     * Shared between the animation thread, which increments it, and the runnables posted to the
     * main thread, which read it when they run.
     */
    private int progressCounter = 0;
    /**
     * Full list, filled once by loadPlaces in JSON order; filtering never changes it.
     */
    private ArrayList<PlaceItem> items;
    /**
     * Replaced by a new list on each search and empty until the first text change, so click
     * handlers fall back to items before any search.
     */
    private ArrayList<PlaceItem> filteredItems;
    TextView hiddenTextView;
    TextView closeButton;
    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.devicecomfragement, container, false);
        // Keeps the soft keyboard closed when the dialog opens; the search box is also GONE until
        // loading finishes.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher once more with an empty query before the
                // dialog closes.
                searchInput.setText("");
                dismiss();

            }
        });
        // A no-argument Handler binds to the looper of the thread running onCreateView, so the
        // posted updates touch the progress bar on that thread.
        handler = new Handler();
        // Keeps the progress bar animating in a loop while the list loads
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter resets to 0 on reaching 99, so it is never 100 here and the loop
                // ends only when isAdded turns false.
                while (progressCounter < 100 && isAdded()) {
                    progressCounter++;
                    if (progressCounter == 99) {
                        progressCounter = 0;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // progressCounter is read when this runs, so it may already be ahead
                            // of its value at post time; the secondary bar leads by 15.
                            progressBar.setProgress(progressCounter);
                            progressBar.setSecondaryProgress(progressCounter + 15);
                        }
                    });
                    try {
                        // A 16 ms step gives roughly sixty updates a second, so one sweep from 0
                        // to 98 takes about 1.6 seconds.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        searchInput = (EditText) rootView.findViewById(R.id.edittext);
        searchInput.setVisibility(View.GONE);
        hiddenTextView = (TextView) rootView.findViewById(R.id.hidetextview);
        progressBar=rootView.findViewById(R.id.progressBar);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear done on close and after a pick.
                filterPlaces(s.toString());
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<PlaceItem>();
        filteredItems = new ArrayList<PlaceItem>();

        hiddenTextView.setVisibility(View.GONE);
        // Any other deviceCommonData value leaves the list empty and the dialog open, with no
        // toast.
        if(AppSessionStore.getInstance().deviceCommonData.equalsIgnoreCase("places")) {
            if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
                loadPlaces();
            } else {
                // Without a network the dialog closes at once; loadPlaces is never called, so no
                // adapter is attached.
                Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }

        return rootView;

    }
    @Override
    public void onItemClick(int position) {
        PlaceItem item = items.get(position);
        String placeName = item.getName();
    }
    private void filterPlaces(String query) {
        // Case-insensitive substring match on the name, keeping the order of items; an empty query
        // matches every item. Example: for North Dock, South Yard and Dockside, the query "DOCK"
        // keeps North Dock and Dockside.
        filteredItems = new ArrayList<>();
        for (PlaceItem item : items) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        // The adapter is updated only when loadPlaces has created it and holds at least two
        // places; filteredItems changes either way, and the click handlers read it.
        if (adapter != null && 1 < items.size()) {
            adapter.setItems(filteredItems);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }
    private void loadPlaces() {
        hiddenTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);

        try {
            // Each element must be an object with string "id" and "text" keys; getString throws on
            // a missing key, which ends the loop and jumps to the catch block.
            JSONArray placesArray = SessionPrefs.getInstance().usersArray;
            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject placeObject = placesArray.getJSONObject(i);

                String id = placeObject.getString("id");
                String text = placeObject.getString("text");
                // PlaceItem takes the name first, so "text" becomes the name that is shown and
                // searched.
                items.add(new PlaceItem(text,id));

            }
            // The adapter gets items itself, so it shows the full list until a search passes
            // filteredItems.
            adapter = new DeviceAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            // The search box is revealed only here, on success; on the catch path it stays hidden.
            searchInput.setVisibility(View.VISIBLE);
            // pageWise, compared ignoring case, picks which page receives the choice. Each branch
            // casts getActivity() to that page's type, and the cast throws if the host is a different type.
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("DeviceCheckIn")) {
                // The five pageWise checks are separate ifs on distinct names, so at most one
                // listener is installed, and none when nothing matches.
                adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Logs the clicked position and both list sizes at error level under the
                        // tag SITM.
                        Log.e("SITM",String.valueOf(position));
                        Log.e("SITM",String.valueOf(filteredItems.size()));
                        Log.e("SITM",String.valueOf(items.size()));

                        // Use the filtered list when it covers the clicked position
                        PlaceItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        // The pick is written to AppSessionStore and saved only when myValues
                        // matches checkin_stock_place; the page refresh below runs either way.
                        if (AppSessionStore.getInstance().myValues == "checkin_stock_place") {
                            AppSessionStore.getInstance().setCheckinStockPlace(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());
                        }
                        ((DeviceCheckIn) getActivity()).refreshStockPlaceFields();
                        // Dismiss comes before the text is cleared; the clear still runs
                        // filterPlaces with an empty query, which resets filteredItems to every
                        // place.
                        dismiss();
                        searchInput.setText("");

                    }
                });
            }
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("DeviceCheckOut")) {
                adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.e("SITM",String.valueOf(position));
                        Log.e("SITM",String.valueOf(filteredItems.size()));
                        Log.e("SITM",String.valueOf(items.size()));

                        // Example: items holds 5 places and the query leaves 2 in filteredItems,
                        // so a tap on row 1 takes filteredItems.get(1); before any search
                        // filteredItems is empty, so row 3 takes items.get(3).
                        PlaceItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        // The checkout place is stored only when myValues matches checkout_place;
                        // DeviceCheckOut then refills its fields from the store.
                        if (AppSessionStore.getInstance().myValues == "checkout_place") {
                            AppSessionStore.getInstance().setCheckoutPlace(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());

                        }
                        ((DeviceCheckOut) getActivity()).fillFields();
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("AddNewDevicePage")) {
                adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.e("SITM",String.valueOf(position));
                        Log.e("SITM",String.valueOf(filteredItems.size()));
                        Log.e("SITM",String.valueOf(items.size()));

                        PlaceItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        if (AppSessionStore.getInstance().myValues == "device_checkout_place") {
                            // The add-device page keeps its choice in DeviceFormState and saves it
                            // with that class's own save call, not in AppSessionStore.
                            DeviceFormState.getInstance().setDeviceCheckoutPlace(item.getId(), item.getName());
                            DeviceFormState.getInstance().save(getActivity());
                        }
                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("BulkDeviceCheckIn")) {
                adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.e("SITM",String.valueOf(position));
                        Log.e("SITM",String.valueOf(filteredItems.size()));
                        Log.e("SITM",String.valueOf(items.size()));

                        PlaceItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        if (AppSessionStore.getInstance().myValues == "bulk_checkin_stock_place") {
                            // Stores and saves the bulk check-in place only when myValues matches
                            // bulk_checkin_stock_place.
                            AppSessionStore.getInstance().setBulkCheckinPlace(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());

                        }
                        ((BulkCheckInActivity) getActivity()).refreshStockPlace();
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("BulkCheckOutActivity")) {
                adapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Log.e("SITM",String.valueOf(position));
                        Log.e("SITM",String.valueOf(filteredItems.size()));
                        Log.e("SITM",String.valueOf(items.size()));

                        PlaceItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        if (AppSessionStore.getInstance().myValues == "bulk_checkout_place") {
                            // Stores and saves the bulk checkout place only when myValues matches
                            // bulk_checkout_place, before the activity restores its selections.
                            AppSessionStore.getInstance().setBulkCheckoutPlace(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());

                        }
                        ((BulkCheckOutActivity) getActivity()).restoreSelections();
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }

        } catch (Exception e) {
            // Any failure while building the list lands here, such as a missing key or a
            // non-object element. The same connection toast is shown and the bar is hidden, no
            // adapter is attached, and any places read before the failure stay in items.
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

            e.printStackTrace();
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }

}
