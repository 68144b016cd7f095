/*
 * Shows a list of TicketOption entries in a RecyclerView, one card per entry with the name as the
 * first text and the id as the second. A tap on a card is passed as an adapter position to an
 * optional listener, which the caller uses to index into the same list.
 */
package com.velnerel.itm.statusupdate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ResultViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so the count and bound rows always come from
     * that shared list.
     */
    private ArrayList<TicketOption> items;
    /**
     * Stays null until setOnItemClickListener is called; taps made while it is null are ignored.
     */
    private ItemClickListener itemClickListener;

    public SearchResultAdapter(Context context, ArrayList<TicketOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount() - 1, so get() stays in range
        // while the list is unchanged.
        TicketOption item = items.get(position);
        String primaryText = item.getName();
        String secondaryText = item.getId();
        holder.primaryText.setText(primaryText);
        holder.secondaryText.setText(secondaryText);
    }

    public void setOnItemClickListener(ItemClickListener listener)
    {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resale_popupdatacard, parent, false);
        return new ResultViewHolder(view);
    }

    /**
     * An inner, non-static class, so the click handler reads the adapter's listener at tap time,
     * even if it was set after the holder was made.
     */
    public class ResultViewHolder extends RecyclerView.ViewHolder {

        public TextView primaryText;
        public TextView secondaryText;


        public ResultViewHolder(View view) {
            super(view);
            primaryText = view.findViewById(R.id.uservalues);
            secondaryText = view.findViewById(R.id.idvalues);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (itemClickListener != null)
                    {
                        int position = getAdapterPosition();
                        // -1 means the holder has no adapter position
                        if (position != -1)
                        {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
