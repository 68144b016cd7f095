/*
 * Shows a dialog list of projects read from SessionPrefs.locationsArray, filters it by name as the
 * user types, and passes the chosen project back to the checkout screen that opened it.
 * onCreateView starts the progress animation and calls loadProjects only when
 * AppSessionStore.deviceCommonData is "project" and a network is available. loadProjects fills
 * items, attaches a ProjectAdapter and installs a click listener chosen by
 * AppSessionStore.pageWise. filteredItems is rebuilt on each search, and those listeners read it
 * to map a clicked row to its project.
 */
package com.velnerel.itm.picker;

import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.DialogFragment;

import com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout.DeviceCheckOut;
import com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkCheckOutActivity;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectFragment extends DialogFragment implements ProjectAdapter.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
    private RecyclerView recyclerView;
    private ProjectAdapter adapter;
    EditText searchInput;
    ProgressBar progressBar;
    private Handler handler;
    /**
     * Incremented by the animation thread and read by the runnables it posts to the main thread.
     */
    private int progressCounter = 0;
    /**
     * Full project list in JSON order, filled once by loadProjects and never filtered in place.
     */
    private ArrayList<ProjectItem> items;
    /**
     * A fresh list on each search; it stays empty until the first text change, so clicks fall back
     * to items before any search.
     */
    private ArrayList<ProjectItem> filteredItems;
    TextView hiddenTextView;
    TextView closeButton;
    View rootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.deviceprojectcomfragement, container, false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        closeButton = rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text runs filterProjects with an empty query before the dialog
                // closes.
                searchInput.setText("");
                dismiss();
            }
        });
        // Bound to the looper of the thread running onCreateView, so the progress updates run on
        // that thread.
        handler = new Handler();

        // Keeps the progress bar animating in a loop while the list loads
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter resets to 0 at 99 and never reaches 100, so only isAdded turning
                // false ends the loop.
                while (progressCounter < 100 && isAdded()) {
                    progressCounter++;
                    if (progressCounter == 99) {
                        progressCounter = 0;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the counter's value at run time; the secondary bar sits 15
                            // ahead of it.
                            progressBar.setProgress(progressCounter);
                            progressBar.setSecondaryProgress(progressCounter + 15);
                        }
                    });
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

        searchInput = (EditText) rootView.findViewById(R.id.edittext);
        // The search box stays hidden until loadProjects has attached the adapter.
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
                filterProjects(s.toString());
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        items = new ArrayList<ProjectItem>();
        filteredItems = new ArrayList<ProjectItem>();


        hiddenTextView.setVisibility(View.GONE);
        // Any other deviceCommonData value leaves the list empty and the dialog open, with no
        // toast.
        if(AppSessionStore.getInstance().deviceCommonData.equalsIgnoreCase("project")) {
            if (NetworkUtils.isNetworkAvailable(rootView.getContext())) {
                loadProjects();
            } else {
                // With no network the dialog closes at once and loadProjects never runs.
                Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();
                dismiss();
            }
        }

        return rootView;

    }
    @Override
    public void onItemClick(int position) {
        ProjectItem item = items.get(position);
        String placeName = item.getName();
    }
    private void filterProjects(String query) {
        // Case-insensitive substring match on the name, in the order of items; an empty query
        // keeps every project. Example: Alpha Site, Beta and Alphabet with the query "alpha" give
        // Alpha Site and Alphabet.
        filteredItems = new ArrayList<>();
        for (ProjectItem item : items) {
            if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                filteredItems.add(item);
            }
        }
        // The adapter is updated only once it exists and holds at least two projects;
        // filteredItems changes regardless.
        if (adapter != null && 1 < items.size())
            adapter.setItems(filteredItems);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves the menu click unhandled here.
        return false;
    }

    private void loadProjects() {
        hiddenTextView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(50);
        try {
            // Every element needs string "id" and "text" keys; getString throws on a missing key
            // and sends control to the catch block.
            JSONArray placesArray = SessionPrefs.getInstance().locationsArray;
            for (int i = 0; i < placesArray.length(); i++) {
                JSONObject placeObject = placesArray.getJSONObject(i);

                String id = placeObject.getString("id");
                String text = placeObject.getString("text");
                // The name comes first in ProjectItem, so "text" is what is shown and searched.
                items.add(new ProjectItem(text,id));

            }
             // The adapter starts on items itself and switches to filteredItems only through
             // filterProjects.
             adapter = new ProjectAdapter(getActivity(), items);
            recyclerView.setAdapter(adapter);
            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
            searchInput.setVisibility(View.VISIBLE);
            // "BulkCheckOutActivity", ignoring case, routes to the bulk page. Every other
            // pageWise value takes the else branch, where getActivity() must be a DeviceCheckOut
            // or the cast throws.
            if(AppSessionStore.getInstance().pageWise.equalsIgnoreCase("BulkCheckOutActivity")) {
                adapter.setOnItemClickListener(new ProjectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // Use the filtered list when it covers the clicked position
                        ProjectItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        // The project is written to AppSessionStore and saved only when myValues
                        // matches bulk_checkout_project_name; restoreSelections runs either way.
                        if (AppSessionStore.getInstance().myValues == "bulk_checkout_project_name") {

                            AppSessionStore.getInstance().setBulkCheckoutProject(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());

                        }
                        ((BulkCheckOutActivity) getActivity()).restoreSelections();
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }
            else {
                adapter.setOnItemClickListener(new ProjectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // Example: with 6 projects and a query that leaves 3, a tap on row 2 takes
                        // filteredItems.get(2); before any search filteredItems is empty, so row 4
                        // takes items.get(4).
                        ProjectItem item = filteredItems.size()>position?filteredItems.get(position):items.get(position);

                        // The checkout project is stored only when myValues matches
                        // checkout_project_name; fillFields then reloads the checkout page.
                        if (AppSessionStore.getInstance().myValues == "checkout_project_name") {
                            AppSessionStore.getInstance().setCheckoutProjectName(item.getId(), item.getName());
                            AppSessionStore.getInstance().saveAll(getActivity());

                        }
                        ((DeviceCheckOut) getActivity()).fillFields();
                        // Dismiss runs first, and the text clear that follows resets filteredItems
                        // to every project through the watcher.
                        dismiss();
                        searchInput.setText("");
                    }
                });
            }

        } catch (Exception e) {
            // Reached on any failure while reading the array. The connection toast is shown and
            // the bar is hidden, but no adapter is attached and the search box stays hidden.
            e.printStackTrace();
            Toast.makeText(rootView.getContext(), "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

            progressBar.setProgress(100);
            progressBar.setVisibility(View.GONE);
        }
    }
}
