/*
 * Shows the cached priorities in a dialog, lets the user narrow them by typing, and passes the
 * chosen one back to the hosting activity. onCreateView wires the views and starts a background
 * loop that animates the progress bar through a main-thread Handler. It calls loadItems only when
 * a network is reported; loadItems fills allItems and installs a click listener. As the user
 * types, filterItems replaces filteredItems. A click resolves its position against filteredItems
 * or allItems, may store the pick in TicketPreferences, and then calls the host, which must be the
 * activity type its branch casts to.
 */
package com.velnerel.itm.statusupdate;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.CreateTicketPages.CreateTicket;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that lists the priorities held in SessionPrefs and lets the user search them by name.
 * TicketPreferences.url picks which list is built and which save and refresh run on a click.
 */
public class UpdateStatusFragment extends androidx.fragment.app.DialogFragment implements ServiceTimeAdapter.ServiceTimeClickListener, PopupMenu.OnMenuItemClickListener {
    View rootView;
    TextView closeButton , hideTextView;
    private RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Reset to an empty list each time onCreateView runs, then filled by loadItems in the order of
     * the SessionPrefs priorities.
     */
    private ArrayList<ServiceItem> allItems;
    /**
     * Empty until the first text change, which is why the click handlers fall back to allItems
     * when a position is beyond its size.
     */
    private ArrayList<ServiceItem> filteredItems;
    EditText searchEditText;
    private  ServiceTimeAdapter adapter;
    private Handler handler;
    /**
     * Stepped by the animation thread and copied into the bar by main-thread posts; because of the
     * wrap it stays within 0 to 98.
     */
    private int progressValue = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (View) inflater.inflate(R.layout.fragment_ticket_info_update_status, container, false);
        Window window = getDialog().getWindow();
        // Keeps the keyboard closed when the dialog opens, even though the layout holds a text
        // field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = rootView.findViewById(R.id.up_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the field holds text, clearing it runs filterItems with an empty query
                // before the dialog is dismissed.
                searchEditText.setText("");
                UpdateStatusFragment.this.dismiss();
            }
        });
        // Created on the main thread during onCreateView, so runnables posted to it run on the
        // main thread, where the progress bar may be changed.
        handler = new Handler();
        // The counter wraps at 99, so the progress animation keeps cycling until the dialog is gone
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progressValue < 100 && isAdded()) {
                    progressValue++;
                    if(progressValue==99){
                        progressValue = 0;
                    }
                    // Each post reads progressValue when it runs rather than when it is posted.
                    // progressBar is assigned further down, but queued posts run only after
                    // onCreateView has returned to the main looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progressValue);

                            // The secondary value leads by 15; for example, 40 gives 55, which
                            // draws a band ahead of the main bar.
                            progressBar.setSecondaryProgress(progressValue+15);
                        }
                    });

                    try {
                        // 16 ms per step gives about 60 steps a second, so one sweep from 0 to 98
                        // takes roughly 1.6 seconds.
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        searchEditText = rootView.findViewById(R.id.up_edittext);
        hideTextView = rootView.findViewById(R.id.up_hidetextview);
        progressBar = rootView.findViewById(R.id.up_progressBar);
        // Kept hidden until loadItems has built the adapter, so no search can run against an empty
        // list.
        searchEditText.setVisibility(View.GONE);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterItems(s.toString());
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.up_recycle);
        // Tells RecyclerView that changes to the adapter's contents do not change its own size, so
        // those updates need no full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        allItems = new ArrayList<>();
        filteredItems = new ArrayList<>();
        TextView textView = rootView.findViewById(R.id.up_hidetext);

            hideTextView.setVisibility(View.GONE);

            // Without a connection, a toast is shown and dismiss is called before anything loads, so
            // the list stays empty.
            if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
                loadItems();
            } else {
                Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                UpdateStatusFragment.this.dismiss();
            }

        return rootView;
    }

    private void filterItems(String query) {
        ArrayList<ServiceItem> filteredList = new ArrayList<>();

        for (ServiceItem item : allItems) {
            // A case-insensitive substring test: "hi" matches "High" and "Highest" but not "Low",
            // and an empty query matches every item.
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredList.add(item);
            }
        }

        // Update the RecyclerView with the filtered list
        filteredItems = filteredList;
        // allItems can be partly filled by a load that stopped before creating the adapter. So the
        // adapter is updated only when it exists and there is more than one item; otherwise the
        // adapter keeps its list while filteredItems still changes.
        if (allItems.size() > 1 && adapter != null) {
            adapter.setItems(filteredItems);
        }
    }

    /**
     * Each url value is tested on its own with equalsIgnoreCase. Apart from case, the text
     * must match exactly, including the double underscore in "priorities__transfer".
     */
    private void loadItems() {
        hideTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);
        try {
            // If url matches none of the three values, nothing is built: the bar stays visible,
            // the search field stays hidden and the list stays empty. A null url throws here and
            // is handled by the catch below.
            if (TicketPreferences.getInstance().url.equalsIgnoreCase("priorities")) {

                // Each entry must carry id, name and service_time. getString throws on a missing
                // key; items added before the failure stay in allItems, and no adapter is created.
                JSONArray getPriorityArray = SessionPrefs.getInstance().priorities;
                for (int i = 0; i < getPriorityArray.length(); i++) {
                    JSONObject jsonObject = getPriorityArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String service_time = jsonObject.getString("service_time");
                    ServiceItem item = new ServiceItem(name, id, service_time);
                    allItems.add(item);

                }

                // The adapter starts on allItems itself; filterItems later hands it filteredItems.
                adapter = new ServiceTimeAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ServiceTimeAdapter.ServiceTimeClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Before any search, filteredItems is empty, so position 2 reads from
                        // allItems. After a search that leaves "High" and "Highest", position 1
                        // reads "Highest" from filteredItems.
                        ArrayList<ServiceItem> datas = filteredItems.size() > position ? filteredItems : allItems;
                        ServiceItem selectedItem = datas.get(position);
                        // The choice is saved only when type matches. The refresh below runs
                        // either way.
                        if (TicketPreferences.getInstance().type == "priorities_values") {
                            TicketPreferences.getInstance().setPriority(selectedItem.getName(), selectedItem.getId(), selectedItem.getServiceTime());
                            TicketPreferences.getInstance().save(getActivity());
                        }
                        ((ServiceTicketsInfo) getActivity()).refreshPriority();
                        UpdateStatusFragment.this.dismiss();
                        searchEditText.setText("");
                    }
                });
            }
            // Used for ticket creation; it differs from the first branch only in the type it
            // checks and in calling setPriorityFromSelection on a CreateTicket host.
            if (TicketPreferences.getInstance().url.equalsIgnoreCase("priorities_create")) {
                JSONArray getPriorityArray = SessionPrefs.getInstance().priorities;
                for (int i = 0; i < getPriorityArray.length(); i++) {
                    JSONObject jsonObject = getPriorityArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String service_time = jsonObject.getString("service_time");
                    ServiceItem item = new ServiceItem(name, id, service_time);
                    allItems.add(item);

                }

                adapter = new ServiceTimeAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ServiceTimeAdapter.ServiceTimeClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ArrayList<ServiceItem> datas = filteredItems.size() > position ? filteredItems : allItems;
                        ServiceItem selectedItem = datas.get(position);
                        if (TicketPreferences.getInstance().type == "priorities_create_values") {
                            TicketPreferences.getInstance().setPriority(selectedItem.getName(), selectedItem.getId(), selectedItem.getServiceTime());
                            TicketPreferences.getInstance().save(getActivity());
                        }
                        ((CreateTicket) getActivity()).setPriorityFromSelection();
                        UpdateStatusFragment.this.dismiss();
                        searchEditText.setText("");
                    }
                });

            }
            // The pick is stored through setTransferPriority, so the ticket's main priority is
            // left as it was; the host must be ServiceTicketsInfo.
            if (TicketPreferences.getInstance().url.equalsIgnoreCase("priorities__transfer")) {
                JSONArray getPriorityArray = SessionPrefs.getInstance().priorities;
                for (int i = 0; i < getPriorityArray.length(); i++) {
                    JSONObject jsonObject = getPriorityArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    String service_time = jsonObject.getString("service_time");
                    ServiceItem item = new ServiceItem(name, id, service_time);
                    allItems.add(item);

                }

                adapter = new ServiceTimeAdapter(getActivity(), allItems);
                recyclerView.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new ServiceTimeAdapter.ServiceTimeClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        ArrayList<ServiceItem> datas = filteredItems.size() > position ? filteredItems : allItems;
                        ServiceItem selectedItem = datas.get(position);
                        if (TicketPreferences.getInstance().type == "priorities_transfer") {
                            TicketPreferences.getInstance().setTransferPriority(selectedItem.getName(), selectedItem.getId(), selectedItem.getServiceTime());
                            TicketPreferences.getInstance().save(getActivity());
                        }
                        ((ServiceTicketsInfo) getActivity()).refreshTransferPriority();
                        UpdateStatusFragment.this.dismiss();
                        searchEditText.setText("");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(int position) {
        // Indexes allItems directly, so the position is taken against the unfiltered list; a
        // position past its end throws IndexOutOfBoundsException.
        Log.e("datas", allItems.get(position).getId());

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false reports the menu click as not handled.
        return false;
    }
}
