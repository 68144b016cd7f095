/*
 * A RecyclerView adapter that shows HistoryEntry records, one row per entry with the user name,
 * the change text and the time. onCreateViewHolder inflates the row layout with the stored
 * context, and the holder looks up its three TextViews once. onBindViewHolder then fills them from
 * the entry at the given position. The adapter keeps the caller's list object itself, so later
 * changes to it appear only once RecyclerView is notified.
 */
package com.velnerel.itm.ProcurementsPages;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.ProcurementsPages.ProcurementModels.HistoryEntry;
import com.velnerel.itm.R;

import java.util.ArrayList;

public class ProcurementHistoryAdapter extends RecyclerView.Adapter<ProcurementHistoryAdapter.HistoryViewHolder> {

    private Context context;
    /**
     * This is the caller's list, not a copy; getItemCount and onBindViewHolder both read it
     * directly.
     */
    private ArrayList<HistoryEntry> historyItems;

    public ProcurementHistoryAdapter(Context context, ArrayList<HistoryEntry> historyItems) {
        this.context = context;
        this.historyItems = historyItems;
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1, so get cannot go out of
        // range.
        HistoryEntry historyEntry = historyItems.get(position);

        String username = historyEntry.getUsername();
        String changeInfo = historyEntry.getChangeInfo();
        String time = historyEntry.getTime();

        holder.usernameView.setText(username);

        String message = changeInfo;

        // changeInfo may contain HTML markup. fromHtml parses it, and toString keeps only the
        // plain text, so tags are removed, entities such as &amp; become their characters, and
        // styling like bold is dropped.
        String result = Html.fromHtml(message).toString();

        holder.changeInfoView.setText(result);
        holder.timeView.setText(time);

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent lets the row's XML layout params apply, and false leaves attaching the
        // view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.procrument_requestinfo_history_items, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Caches the row's views so that binding needs no findViewById search each time a row is
     * reused.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView usernameView;
        public TextView timeView;
        public TextView changeInfoView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            changeInfoView = itemView.findViewById(R.id.view_history_change_info);
            usernameView = itemView.findViewById(R.id.view_history_username);
            timeView = itemView.findViewById(R.id.view_history_time);
        }
    }
}
