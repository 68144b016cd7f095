/*
 * Shows a dialog listing filter choices for one ticket attribute, read from JSON arrays held by
 * DashboardPrefs. onCreateView builds the views and, when the network check passes, calls
 * loadItems, which picks an array by the key in TicketFilterStore's datas and fills a
 * SimpleFilterAdapter. Tapping a row writes its name and id into TicketFilterStore, saves the
 * filters, calls the matching apply method on the host MainTicketFilter activity and dismisses the
 * dialog. Row taps go through the listener set inside loadItems, not through this fragment's own
 * onItemClick.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

import android.os.Bundle;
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

public class AttributeFilterFragment extends androidx.fragment.app.DialogFragment implements SimpleFilterAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {


    private RecyclerView recyclerView;
    private SimpleFilterAdapter adapter;
    /**
     * Rows for the current list, cleared at the start of each loadItems call; the adapter is given
     * this same list object, so a click handler can index it directly with the adapter position.
     */
    private ArrayList<FilterOptionItem> items;



    /**
     * Hidden when the dialog opens and shown only after a non-empty list is bound; the close
     * button and every row tap reset its text to empty.
     */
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
        rootView = inflater.inflate(R.layout.ticket_filter_spinner_fragment, container, false);
        // Keeps the soft keyboard hidden when the dialog first appears; getDialog() is used
        // without a null check, so the fragment must be shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        closeButton = rootView.findViewById(R.id.create_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the search text and closes without writing anything to TicketFilterStore,
                // so the current filter is left as it was.
                searchEdit.setText("");
                // close the dialog
                dismiss();
            }
        });

        recyclerView = rootView.findViewById(R.id.ticket_recycle);
        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must exist before loadItems runs, since loadItems clears it and then appends to it.
        items = new ArrayList<>();
        searchEdit = rootView.findViewById(R.id.ticket_edittext);
        // Initialize the ProgressBar
        progressBar = rootView.findViewById(R.id.create_progressBar);
        
        // Stays hidden if the chosen array is empty or the key matches no list, because only a
        // successful load makes it visible.
        searchEdit.setVisibility(View.GONE);

        // Without a connection the dialog is dismissed before any list is read; rootView is still
        // returned because onCreateView has to return a view.
        if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
            loadItems();
        } else {
            // No internet connection, show an error message
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            dismiss();
        }


        return rootView;
    }

    /**
     * Left empty; row taps reach the anonymous listener that loadItems sets on each adapter it
     * creates.
     */
    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The key in datas is compared ignoring case: ticket_filter_status reads licenseJson,
     * ticket_filter_priority reads accessoryJson, ticket_filter_by_date reads reportJson and
     * ticket_filter_creator_logger reads alertJson. Status and priority rows take their label from
     * the name field, while date and creator/logger rows take it from text. If no key matches,
     * nothing is bound and the progress bar keeps showing.
     */
    private void loadItems() {
        searchEdit.setVisibility(View.GONE);
        // Cleared first so that a repeated call does not add to the rows of an earlier load.
        items.clear();

        JSONArray statusArray = DashboardPrefs.getInstance().licenseJson;

        JSONArray priorytyArray = DashboardPrefs.getInstance().accessoryJson;

        JSONArray bydateArray = DashboardPrefs.getInstance().reportJson;

        JSONArray creatorloggerArray = DashboardPrefs.getInstance().alertJson;

        // Each block runs only for its own key. Any exception inside, such as a JSONException for
        // a missing id or name, or a NullPointerException if the array is null, is printed; rows
        // added before the failure stay in items but no adapter is bound.
        if (TicketFilterStore.getInstance().datas.equalsIgnoreCase("ticket_filter_status")) {
            try {

                // An empty array skips the whole block, so the recycler gets no adapter and the
                // spinner remains visible.
                if(statusArray.length() > 0){
                    for (int i = 0; i < statusArray.length(); i++){
                        JSONObject object = statusArray.getJSONObject(i);
                        String role_id = object.getString("id");
                        String role_name = object.getString("name");

                        // The label comes first and the id second; for example
                        // {"id":"3","name":"Open"} becomes a row shown as Open that stores id 3
                        // when picked.
                        items.add(new FilterOptionItem(role_name, role_id));

                    }
                    adapter = new SimpleFilterAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    // Hide the ProgressBar
                    progressBar.setVisibility(View.GONE);

                    searchEdit.setVisibility(View.VISIBLE);
                    adapter.setListener(new SimpleFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Get the clicked item
                            FilterOptionItem clickedItem = items.get(position);


                            // Because the adapter holds this same items list, the position maps
                            // straight to the tapped item. The choice is stored, saved, then
                            // applied on the host, which must be a MainTicketFilter or the cast
                            // throws ClassCastException.
                            TicketFilterStore.getInstance().setStatus(clickedItem.getName(), clickedItem.getId());
                            TicketFilterStore.getInstance().saveFilters(getActivity());
                            MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                            mainTicketFilter.applyStatus();

                            // Dismisses only after applyStatus has been called on the host.
                            dismiss();
                            searchEdit.setText("");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same flow as the status list, but it reads accessoryJson and writes the choice through
        // setPriority and applyPriority.
        if (TicketFilterStore.getInstance().datas.equalsIgnoreCase("ticket_filter_priority")) {
            try {

                if(priorytyArray.length() > 0){
                    for (int i = 0; i < priorytyArray.length(); i++){
                        JSONObject object = priorytyArray.getJSONObject(i);
                        String role_id = object.getString("id");
                        String role_name = object.getString("name");

                        items.add(new FilterOptionItem(role_name, role_id));

                    }
                    adapter = new SimpleFilterAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    // Hide the ProgressBar
                    progressBar.setVisibility(View.GONE);

                    searchEdit.setVisibility(View.VISIBLE);
                    adapter.setListener(new SimpleFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Get the clicked item
                            FilterOptionItem clickedItem = items.get(position);

                            TicketFilterStore.getInstance().setPriority(clickedItem.getName(), clickedItem.getId());
                            TicketFilterStore.getInstance().saveFilters(getActivity());
                            MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                            mainTicketFilter.applyPriority();

                            dismiss();
                            searchEdit.setText("");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Date options read their label from the text field rather than name, and are stored with
        // setBydate and applied by applyDateFilter.
        if (TicketFilterStore.getInstance().datas.equalsIgnoreCase("ticket_filter_by_date")) {
            try {

                if(bydateArray.length() > 0){
                    for (int i = 0; i < bydateArray.length(); i++){
                        JSONObject object = bydateArray.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("text");

                        items.add(new FilterOptionItem(name, id));

                    }
                    adapter = new SimpleFilterAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    // Hide the ProgressBar
                    progressBar.setVisibility(View.GONE);

                    searchEdit.setVisibility(View.VISIBLE);
                    adapter.setListener(new SimpleFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Get the clicked item
                            FilterOptionItem clickedItem = items.get(position);

                            TicketFilterStore.getInstance().setBydate(clickedItem.getName(), clickedItem.getId());
                            TicketFilterStore.getInstance().saveFilters(getActivity());
                            MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                            mainTicketFilter.applyDateFilter();

                            dismiss();
                            searchEdit.setText("");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Creator/logger options come from the id and text fields of alertJson and are applied
        // through setCreatorlogger and applyCreatorLogger.
        if (TicketFilterStore.getInstance().datas.equalsIgnoreCase("ticket_filter_creator_logger")) {
            try {

                if(creatorloggerArray.length() > 0){
                    for (int i = 0; i < creatorloggerArray.length(); i++){
                        JSONObject object = creatorloggerArray.getJSONObject(i);
                        String id = object.getString("id");
                        String name = object.getString("text");

                        items.add(new FilterOptionItem(name, id));

                    }
                    adapter = new SimpleFilterAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setProgress(100);
                    // Hide the ProgressBar
                    progressBar.setVisibility(View.GONE);

                    searchEdit.setVisibility(View.VISIBLE);
                    adapter.setListener(new SimpleFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Get the clicked item
                            FilterOptionItem clickedItem = items.get(position);

                            TicketFilterStore.getInstance().setCreatorlogger(clickedItem.getName(), clickedItem.getId());
                            TicketFilterStore.getInstance().saveFilters(getActivity());
                            MainTicketFilter mainTicketFilter = (MainTicketFilter) getActivity();
                            mainTicketFilter.applyCreatorLogger();

                            dismiss();
                            searchEdit.setText("");
                        }
                    });
                }
            } catch (Exception e) {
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
}
