/*
 * Runs a searchable picker dialog. onCreateView binds the views, starts a looping progress
 * animation on a background thread, and, if the network is reported available, calls loadItems;
 * otherwise it shows a toast and dismisses. loadItems reads one SessionPrefs JSON array into
 * allItems according to pickerType, installs a new ValueCardAdapter, reveals the search box and
 * registers a click listener for that type. Each edit of the search box rebuilds filteredItems
 * through filterItems. A tap resolves its position against filteredItems, or against allItems when
 * filteredItems is too short, then writes to DeviceFormState under a pickerField check, calls back
 * into the host activity and dismisses.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.DeviceCategories.AddDevice.AddNewDevicePage;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkTransferActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows id/text pairs from a SessionPrefs JSON array chosen by DeviceFormState.pickerType, filters
 * them as the user types, and writes the tapped entry into DeviceFormState for the field named by
 * pickerField.
 */
public class DevicePickerFragment extends DialogFragment implements ValueCardAdapter.ValueClickListener, PopupMenu.OnMenuItemClickListener
{

    private RecyclerView recyclerView;
    EditText searchBox;
    TextView hiddenTextView, closeButton;
    private ValueCardAdapter adapter;
    /**
     * Holds every entry of the chosen array in JSON order and is filled once per view, by
     * loadItems.
     */
    private ArrayList<PickerItem> allItems;
    /**
     * Starts empty and is replaced wholesale on each search change, so the click handlers treat a
     * position at or beyond its size as a position in allItems.
     */
    private ArrayList<PickerItem> filteredItems;
    private Handler handler;
    /**
     * Advanced by the animation thread and read by the runnables it posts to the handler; it goes
     * back to 0 whenever it reaches 99.
     */
    private int progressCounter = 0;

    ProgressBar progressBar;
    View rootView;

    /**
     * Keeps each item whose text contains the query as a case-insensitive substring, in allItems
     * order; an empty query keeps every item. Example: for Alpha, Beta and Gamma, the query "A"
     * lowercases to "a" and keeps all three, while "mm" keeps only Gamma.
     */
    private void filterItems(String query)
    {
        // Filter the items based on the query and update the RecyclerView
        filteredItems = new ArrayList<>();
        for (PickerItem item : allItems)
        {
            if (item.getText().toLowerCase().contains(query.toLowerCase()))
            {
                filteredItems.add(item);
            }
        }
        // The adapter is only handed the new list once loadItems has created it and when the full
        // list has at least two entries. With zero or one entry the shown rows stay as they are,
        // though filteredItems is still rebuilt.
        if (adapter != null && 1<allItems.size())
        adapter.setItems(filteredItems);
    }

    /**
     * Must run after onCreateView has bound the views and created allItems, since it uses both
     * directly. Each pickerType test is a separate if and is compared case-insensitively. A type
     * that matches none leaves the list empty, the search box hidden and the progress bar visible
     * at 50. Every branch reads the "id" and "text" strings of each object, appends them in array
     * order and installs a fresh adapter over allItems.
     */
    private void loadItems()
    {
        hiddenTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);

        try
        {

            // "company" lists devicesArray, and a tap goes to setCompany.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("company"))
            {

                JSONArray devicesArray = SessionPrefs.getInstance().devicesArray;

                for (int k = 0; k < devicesArray.length(); k++)
                {

                    JSONObject devicesData = devicesArray.getJSONObject(k);

                    String device_id = devicesData.getString("id");
                    String name = devicesData.getString("text");

                    allItems.add(new PickerItem(name, device_id));


                }

                // The adapter gets allItems itself. Only after it is in place does the bar jump to
                // 100 and hide and the search box appear.
                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);

                adapter.setListener(new ValueCardAdapter.ValueClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {

                        // Before any typing filteredItems is empty, so position indexes allItems;
                        // after a search it indexes filteredItems, which is what the adapter
                        // shows. Example: for Alpha, Beta and Gamma, the query "gam" leaves
                        // [Gamma], so tapping position 0 picks Gamma, not Alpha.
                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (DeviceFormState.getInstance().pickerField == "device_company")
                        {
                            // Update the DeviceFormState with the selected item
                            DeviceFormState.getInstance().setCompany(selectedItem.getId(), selectedItem.getText());
                            // Saving straight after the setter persists the choice before the host
                            // callback and the dismissal.
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        // By now restoreMainFields has run whether or not the pickerField check
                        // passed, and its cast needs an AddNewDevicePage host.
                        dismiss();
                        // Clearing the box after dismissal fires the TextWatcher, so
                        // filterItems("") refills filteredItems with every item.
                        searchBox.setText("");
                    }


                });
            }

            // "places" lists usersArray, and a tap goes to setStockPlace.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("places"))
            {
                JSONArray usersArray = SessionPrefs.getInstance().usersArray;

                for (int k = 0; k < usersArray.length(); k++)
                {

                    JSONObject usersData = usersArray.getJSONObject(k);

                    String user_id = usersData.getString("id");
                    String name = usersData.getString("text");

                    allItems.add(new PickerItem(name, user_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                adapter.setListener(new ValueCardAdapter.ValueClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {

                        // Same position rule as the company branch: use filteredItems when it is
                        // long enough, otherwise use allItems.
                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (DeviceFormState.getInstance().pickerField == "device_stock_place")
                        {
                            // Update the DeviceFormState with the selected item
                            DeviceFormState.getInstance().setStockPlace(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        dismiss();
                        searchBox.setText("");
                    }


                });
            }

            // "locations" lists licensesArray, and a tap goes to setLocation.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("locations"))
            {
                JSONArray orgArray = SessionPrefs.getInstance().licensesArray;

                for (int k = 0; k < orgArray.length(); k++)
                {

                    JSONObject orgData = orgArray.getJSONObject(k);

                    String org_id = orgData.getString("id");
                    String name = orgData.getString("text");

                    allItems.add(new PickerItem(name, org_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                adapter.setListener(new ValueCardAdapter.ValueClickListener()
                {

                    @Override
                    public void onItemClick(int position)
                    {
                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (DeviceFormState.getInstance().pickerField == "device_location")
                        {
                            // Update the DeviceFormState with the selected item
                            DeviceFormState.getInstance().setLocation(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        dismiss();
                        searchBox.setText("");
                    }


                });

            }
            // "deviceFrom" lists accessoriesArray, and a tap goes to setDeviceFrom.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("deviceFrom"))
            {
                JSONArray devices = SessionPrefs.getInstance().accessoriesArray;

                for (int k = 0; k < devices.length(); k++)
                {

                    JSONObject devicesData = devices.getJSONObject(k);

                    String org_id = devicesData.getString("id");
                    String name = devicesData.getString("text");

                    allItems.add(new PickerItem(name, org_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                adapter.setListener(new ValueCardAdapter.ValueClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {

                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (DeviceFormState.getInstance().pickerField == "device_devicefrom")
                        {
                            // Update the DeviceFormState with the selected item
                            DeviceFormState.getInstance().setDeviceFrom(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        dismiss();
                        searchBox.setText("");


                    }


                });
            }

            // "assignedForOptions" lists companiesArray, and a tap goes to setCheckoutTo.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("assignedForOptions"))
            {


                JSONArray orgArray = SessionPrefs.getInstance().companiesArray;

                for (int k = 0; k < orgArray.length(); k++)
                {

                    JSONObject orgData = orgArray.getJSONObject(k);

                    String org_id = orgData.getString("id");
                    String name = orgData.getString("text");

                    allItems.add(new PickerItem(name, org_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);
                adapter.setListener(new ValueCardAdapter.ValueClickListener()
                {
                    @Override
                    public void onItemClick(int position)
                    {
                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);
                        if (DeviceFormState.getInstance().pickerField == "device_checkout_to")
                        {
                            // Update the DeviceFormState with the selected item
                            DeviceFormState.getInstance().setCheckoutTo(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((AddNewDevicePage) getActivity()).restoreMainFields();
                        dismiss();
                        searchBox.setText("");

                    }

                });
            }
            // The bulk types use the same licensesArray as "locations". Here the result of getActivity()
            // must be a BulkTransferActivity, or the cast in the click handler throws
            // ClassCastException.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("bulk_origin_location")) {
                JSONArray orgArray = SessionPrefs.getInstance().licensesArray;

                for (int k = 0; k < orgArray.length(); k++) {

                    JSONObject orgData = orgArray.getJSONObject(k);
                    String org_id = orgData.getString("id");
                    String name = orgData.getString("text");
                    allItems.add(new PickerItem(name, org_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);

                adapter.setListener(new ValueCardAdapter.ValueClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);

                        // Check if the selected item is intended for origin location
                        if (DeviceFormState.getInstance().pickerField == "bulk_transfer_origin_location") {
                            // Update the DeviceFormState with the selected origin location
                            DeviceFormState.getInstance().setOriginLocation(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((BulkTransferActivity) getActivity()).applyOriginLocation();
                        // applyOriginLocation has already been called on the host, again whether
                        // or not the pickerField check passed.
                        dismiss();
                        searchBox.setText("");
                    }});
            }
            // Mirrors the origin branch over the same array, but writes through
            // setDestinationLocation and calls applyDestinationLocation.
            if (DeviceFormState.getInstance().pickerType.equalsIgnoreCase("bulk_destination_location")) {

                JSONArray orgArray = SessionPrefs.getInstance().licensesArray;

                for (int k = 0; k < orgArray.length(); k++) {

                    JSONObject orgData = orgArray.getJSONObject(k);
                    String org_id = orgData.getString("id");
                    String name = orgData.getString("text");
                    allItems.add(new PickerItem(name, org_id));
                }

                adapter = new ValueCardAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchBox.setVisibility(View.VISIBLE);

                adapter.setListener(new ValueCardAdapter.ValueClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        PickerItem selectedItem = filteredItems.size() > position ? filteredItems.get(position) : allItems.get(position);

                        // Check if the selected item is intended for destination location
                        if (DeviceFormState.getInstance().pickerField == "bulk_transfer_destination_location") {
                            // Update the DeviceFormState with the selected destination location
                            DeviceFormState.getInstance().setDestinationLocation(selectedItem.getId(), selectedItem.getText());
                            DeviceFormState.getInstance().save(getActivity());
                        }

                        ((BulkTransferActivity) getActivity()).applyDestinationLocation();
                        dismiss();
                        searchBox.setText("");
                    }
                });

            }


        }
        catch (Exception e)
        {
            // Reached when a list-building step throws, for example a JSONException when an entry
            // lacks "id" or "text", or a NullPointerException for a null array field. The same
            // connection message is shown for every cause. Entries read before the failure stay in
            // allItems, and if the failure comes while reading entries, that branch installs no
            // adapter. Exceptions from later taps, such as the host casts, are outside this try.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * The animation thread is not stopped here; its loop ends by itself once isAdded() returns
     * false.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {


        // attachToRoot is false because the fragment hands the returned view to its host instead
        // of adding it to container.
        rootView = inflater.inflate(R.layout.deviceprojectcomfragement, container, false);

        // Assumes the fragment is shown as a dialog, since getDialog() supplies the window. Hiding
        // the soft keyboard on open keeps it from covering the list.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        closeButton = rootView.findViewById(R.id.close_btn);
        // Clearing before dismissal runs filterItems("") through the watcher, so the next use of
        // filteredItems sees every item.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setText("");
               dismiss();

            }
        });
        // Initialize the Handler
        handler = new Handler();

        // Start the progress thread
        new Thread(new Runnable() {
            // The handler was created on the thread running onCreateView, so each post lands
            // there. None can run until onCreateView returns, by which time progressBar is
            // assigned, even though it is looked up after this thread starts.
            @Override
            public void run() {
                // The counter wraps at 99, so this animation runs until the dialog is gone
                while (progressCounter < 100 && isAdded()) {
                    // Increment the progress counter and update the ProgressBar
                    progressCounter++;
                    if (progressCounter==99)
                    {
                        progressCounter=0;
                    }
                    // The posted runnable reads progressCounter when it runs, not when it is
                    // posted, so an update may show a later value than the one just set.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressCounter);
                            // The secondary bar leads by 15, so a counter of 40 gives 40 and 55;
                            // ProgressBar clamps values above its max near the end of a cycle.
                            progressBar.setSecondaryProgress(progressCounter + 15); // Show the growing ProgressBar
                        }
                    });

                    // Sleep for a short duration to slow down the animation
                    try {
                        // At 16 ms a step, one pass from 0 to 98 takes roughly 1.6 seconds.
                        Thread.sleep(16); // in milliseconds
                    } catch (InterruptedException e) {
                        // An interrupt only cuts this sleep short; the loop carries on.
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        searchBox = rootView.findViewById(R.id.edittext);
        hiddenTextView = rootView.findViewById(R.id.hidetextview);

        progressBar = rootView.findViewById(R.id.progressBar);

        // Stays hidden until a matching branch of loadItems has built the list.
        searchBox.setVisibility(View.GONE);

        // Set up a TextWatcher to handle search queries
        searchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called while text is changing
            }

            // Runs after every change, including the setText("") calls made on close and on
            // selection, and filters on the whole text of the box.
            @Override
            public void afterTextChanged(Editable s)
            {
                // Called after text has changed, trigger the search queries here
                filterItems(s.toString());
            }
        });



        recyclerView = rootView.findViewById(R.id.recycle);
        // Tells RecyclerView that changes to the adapter's contents do not change the view's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Both lists must exist before loadItems appends to allItems and before any tap or search
        // reads filteredItems.
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();

        hiddenTextView.setVisibility(View.GONE);

        // Only connectivity is checked here; the entries come from SessionPrefs arrays already
        // held in memory. Without a connection the dialog is dismissed before any list is built.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            loadItems();
        } else {
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }

        return rootView;
    }

    /**
     * Reads allItems, not filteredItems, and only logs the id under the tag "datas"; the per-type
     * listeners set in loadItems do the selecting.
     */
    @Override
    public void onItemClick(int position)
    {
        PickerItem selectedItem = allItems.get(position);
        Log.e("datas",selectedItem.getId());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }
    /**
     * Returning false reports every menu item as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Handle menu item clicks here if needed
        return false;
    }

}
