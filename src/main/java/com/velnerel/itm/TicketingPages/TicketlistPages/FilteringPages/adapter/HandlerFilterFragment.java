/*
 * Shows a searchable dialog of entries for the handler or creator/logger filter, built from the id
 * and full_name fields of DashboardPrefs arrays. onCreateView sets up the views and a text
 * watcher, then calls loadItems when the network check passes. loadItems fills items, binds a
 * PopupListAdapter and installs a row-click listener. Typing rebuilds filteredItems through
 * filterItems and hands it to the adapter, so the click handlers map adapter positions back
 * through filteredItems. A pick is written to TicketFilterStore, saved and applied on the host
 * MainTicketFilter, and then the dialog closes.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.MainTicketFilter;
import com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.TicketFilterStore;
import com.velnerel.itm.data.prefs.DashboardPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HandlerFilterFragment extends androidx.fragment.app.DialogFragment implements PopupListAdapter.PopupItemClickListener, PopupMenu.OnMenuItemClickListener {


    private RecyclerView recyclerView;
    private PopupListAdapter adapter;
    /**
     * The full loaded list; filterItems always searches this list rather than the narrowed one, so
     * deleting characters widens the results again.
     */
    private ArrayList<UserFilterItem> items;

    /**
     * Rows produced by the last filterItems call; it stays empty until the text first changes, and
     * the click handlers use its size to decide which list a position refers to.
     */
    private ArrayList<UserFilterItem> filteredItems;

    EditText searchEdit;
    ProgressBar progressBar;
    TextView closeButton;
    View rootView;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_createticket_dept, container, false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        closeButton = rootView.findViewById(R.id.create_close_btn);
        recyclerView = rootView.findViewById(R.id.ticket_recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        searchEdit = rootView.findViewById(R.id.ticket_edittext);
        // Initialize the ProgressBar
        progressBar = rootView.findViewById(R.id.create_progressBar);
        // Clears the search text, which refilters the list, and then closes without changing any
        // filter.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                // close the dialog
                dismiss();
            }
        });

        // Runs filterItems after every edit, including the setText("") calls on close and after a
        // pick; an empty search matches every name.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });

        // Without a connection the dialog is dismissed and no list is read, but the inflated view
        // is still returned.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            loadItems();
        } else {
            // No internet connection, show an error message
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }


        return rootView;
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ticket_filter_handler reads componentJson and ticket_filter_select_creator_logger reads
     * assetJson, both taking id and full_name. There is no length check, so an empty array still
     * binds an empty adapter, hides the spinner and shows the search field. If neither block runs,
     * no adapter is bound and the spinner stays visible.
     */
    private void loadItems() {
        searchEdit.setVisibility(View.GONE);
        items.clear();

        JSONArray resourceArray = DashboardPrefs.getInstance().assetJson;
        JSONArray locationArray = DashboardPrefs.getInstance().componentJson;

        if (TicketFilterStore.getInstance().datas == "ticket_filter_handler") {
            try {
                for (int i = 0; i < locationArray.length(); i++){
                    JSONObject object = locationArray.getJSONObject(i);
                    String location_id = object.getString("id");
                    String name = object.getString("full_name");

                    // For example {"id":"12","full_name":"Support Desk"} becomes a row shown as
                    // Support Desk that stores id 12.
                    items.add(new UserFilterItem(name, location_id));

                }
                adapter = new PopupListAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setProgress(100);
                // Hide the ProgressBar
                progressBar.setVisibility(View.GONE);

                searchEdit.setVisibility(View.VISIBLE);
                adapter.setItemClickListener(new PopupListAdapter.PopupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Get the clicked item
                        UserFilterItem clickedItem;
                        // Uses filteredItems when it is long enough to hold this position, and
                        // items otherwise. For example, with no typing filteredItems is empty, so
                        // position 2 reads items.get(2); after typing leaves three matches on
                        // screen, position 2 reads filteredItems.get(2), the third match.
                        if(filteredItems.size() > position) {
                            clickedItem = filteredItems.get(position);
                        }
                        else {
                            clickedItem = items.get(position);
                        }

                        // The choice is stored, saved and then applied on the host, which must be
                        // a MainTicketFilter or the cast throws ClassCastException.
                        TicketFilterStore.getInstance().setHandler(clickedItem.getName(), clickedItem.getId());
                        TicketFilterStore.getInstance().saveFilters(getActivity());
                        MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                        mainTicketFilter.applyHandler();

                        dismiss();
                        searchEdit.setText("");
                    }
                });

            } catch (Exception e) {
                // Discards any partial list on a parse error; an empty items list also stops
                // filterItems from calling an adapter that was never created.
                items.clear();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(rootView.getContext(), "Could not load the list.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        // Same flow for the creator/logger picker, but it reads assetJson and writes the choice
        // through setSelectCreatorlogger and applySelectCreatorLogger.
        if (TicketFilterStore.getInstance().datas == "ticket_filter_select_creator_logger") {
            try {
                for (int i = 0; i < resourceArray.length(); i++){
                    JSONObject object = resourceArray.getJSONObject(i);
                    String location_id = object.getString("id");
                    String name = object.getString("full_name");

                    items.add(new UserFilterItem(name, location_id));

                }
                adapter = new PopupListAdapter(getActivity(), items);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setProgress(100);
                // Hide the ProgressBar
                progressBar.setVisibility(View.GONE);

                searchEdit.setVisibility(View.VISIBLE);
                adapter.setItemClickListener(new PopupListAdapter.PopupItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Get the clicked item
                        UserFilterItem clickedItem;
                        if(filteredItems.size() > position) {
                            clickedItem = filteredItems.get(position);
                        }
                        else {
                            clickedItem = items.get(position);
                        }

                        TicketFilterStore.getInstance().setSelectCreatorlogger(clickedItem.getName(), clickedItem.getId());
                        TicketFilterStore.getInstance().saveFilters(getActivity());
                        MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                        mainTicketFilter.applySelectCreatorLogger();

                        dismiss();
                        searchEdit.setText("");
                    }
                });

            } catch (Exception e) {
                items.clear();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(rootView.getContext(), "Could not load the list.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns false, so any popup menu tap routed here is reported as not handled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    /**
     * Matches a case-insensitive substring of each name across the full items list; for example,
     * "an" keeps both "Planner" and "Scan".
     */
    private void filterItems(String searchText) {

        filteredItems = new ArrayList<>();
        for (UserFilterItem item : items) {
            if (item.getName().toLowerCase().contains(searchText.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        // The adapter is updated only when more than one item was loaded; with zero or one item
        // the shown list never changes. Because items is empty until loadItems succeeds, this
        // check also keeps text changes from reaching an adapter that does not exist yet.
        if(1 < items.size()) {
            adapter.setItems(filteredItems);
        }
    }

}
