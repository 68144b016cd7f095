/*
 * Presents a searchable dialog of ticket statuses and records the one the user taps. onCreateView
 * wires the views and starts a looping progress animation. When a connection is reported, it calls
 * loadStatuses, which builds StatusItem rows from the report array held in SessionPrefs and
 * installs a StatusListAdapter. Typing runs filterList, which swaps the adapter to the matching
 * items. A tap resolves the item against the filtered or full list, saves it through
 * TicketPreferences and asks the host activity to load groups before closing.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.ServiceTicketsInfo;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.TicketPreferences;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusUpdateFragment extends androidx.fragment.app.DialogFragment implements StatusListAdapter.StatusClickListener, PopupMenu.OnMenuItemClickListener {
    private RecyclerView updateRecycler;
    private StatusListAdapter adapter;
    private ArrayList<StatusItem> allItems;
    /**
     * Matches for the last search text; empty until the first search, which the tap handler relies
     * on to fall back to allItems.
     */
    private ArrayList<StatusItem> filteredItems;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it from the progress
     * thread touch views on the UI thread.
     */
    private Handler handler;
    private int progress=0;
    ProgressBar progressBar;
    EditText searchEditText;
    View rootView;
    TextView hideTextView,closeButton;


    // Builds the dialog's content view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_ticket_info_update_status, container, false);
        // Keeps the soft keyboard closed on open; getDialog() must be non-null, so the fragment
        // has to be shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handler=new Handler();
        // Progress runs 1 … 98 and then wraps to 0, one step about every 16 ms, until the dialog
        // is gone. The secondary bar stays 15 ahead of the primary.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(progress<100 && isAdded()){
                    progress+=1;
                    if(progress==99){
                        progress=0;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressBar.setSecondaryProgress(progress+15);
                        }
                    });
                    try {
                        Thread.sleep(16);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        updateRecycler=(RecyclerView) rootView.findViewById(R.id.up_recycle);
        updateRecycler.setHasFixedSize(true);
        updateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        allItems=new ArrayList<>();
        filteredItems=new ArrayList<>();
        TextView pagename=(TextView)rootView.findViewById(R.id.up_hidetext);

        searchEditText = (EditText) rootView.findViewById(R.id.up_edittext);
        hideTextView=(TextView)rootView.findViewById(R.id.up_hidetextview);
        hideTextView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.up_progressBar);
        closeButton=(TextView)rootView.findViewById(R.id.up_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, so filterList runs with an empty query
                // before the dialog closes.
                searchEditText.setText("");
                dismiss();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filterList(s.toString());
            }
        });



        boolean receiveddata= NetworkUtils.isNetworkAvailable(rootView.getContext());

        if (receiveddata==true) {
            loadStatuses();
        }

        // No network connectivity available
        else {
            String message= "Cannot connect to Internet! Please check your internet connection.";
            Toast.makeText(rootView.getContext(), message,Toast.LENGTH_LONG).show();
            dismiss();
        }


        return rootView;
    }


    /**
     * Rebuilds filteredItems by case-insensitive substring of the name; for example "op" matches
     * "Open" and "Reopened". The adapter is swapped only when it exists and more than one status
     * is loaded, so with zero or one status the shown list never changes.
     */
    private void filterList(String query) {
        filteredItems=new ArrayList<>();
        for(StatusItem item:allItems){
            if(item.getName().toLowerCase().contains(query.toLowerCase())){
                filteredItems.add(item);
            }
        }

        if(adapter != null && allItems.size()>1){
            adapter.setItems(filteredItems);
        }
    }
    private void loadStatuses(){
        // The search box stays hidden until the list is ready, so no search can run against a
        // half-built allItems.
        searchEditText.setVisibility(View.GONE);
        hideTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);

        try {

            // The url setting acts as a mode switch here: only "statuses", in any case, loads
            // anything; for any other value the progress bar stays up and the search box stays
            // hidden.
            if(TicketPreferences.getInstance().url.equalsIgnoreCase("statuses")) {
                // Data comes from the array already held in SessionPrefs, not from a request; each
                // element needs "id" and "name" fields, and a missing one throws into the catch
                // below.
                JSONArray parentJsonArray = SessionPrefs.getInstance().reportsArray;
                for (int i = 0; i < parentJsonArray.length(); i++) {
                    JSONObject parent = parentJsonArray.getJSONObject(i);
                    String id = parent.getString("id");
                    String name = parent.getString("name");
                    allItems.add(new StatusItem(name, id));
                }
                adapter = new StatusListAdapter(getActivity(), allItems);
                updateRecycler.setAdapter(adapter);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                adapter.setOnItemClickListener(new StatusListAdapter.StatusClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        StatusItem clickeItem;
                        // Before any search filteredItems is empty, so position indexes allItems;
                        // for example with three statuses and no search, position 2 reads
                        // allItems.get(2).
                        if(filteredItems.size()>position){
                             clickeItem=filteredItems.get(position);
                        }

                        else{
                             clickeItem = allItems.get(position);
                        }



                        // Only the "status_values" type saves the choice, but loadGroup is called
                        // either way, which requires the host activity to be a ServiceTicketsInfo.
                        if (TicketPreferences.getInstance().type == "status_values") {
                            TicketPreferences.getInstance().setStatus(clickeItem.getName(), clickeItem.getId());
                            TicketPreferences.getInstance().save(getActivity());
                        }
                        ((ServiceTicketsInfo)getActivity()).loadGroup();
                        dismiss();
                        // Runs after dismiss, and the resulting filterList call resets
                        // filteredItems to every status.
                        searchEditText.setText("");
                    }
                });
            }
        }catch (Exception e){
            String message= "Cannot connect to Internet! Please check your internet connection.";
            Toast.makeText(rootView.getContext(), message,Toast.LENGTH_LONG).show();
            e.printStackTrace();
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClick(int position) {
        // Indexes allItems directly and logs the id under the tag "datas"; row taps go to the
        // listener set in loadStatuses instead.
        StatusItem clickeItem = allItems.get(position);
        Log.e("datas",clickeItem.getId());
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }
}
