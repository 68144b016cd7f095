/*
 * Binds a list of ListItem to rows from the resale_popupdatacard layout, putting text and id into
 * two TextViews. It reports taps by adapter position through ItemClickListener. A listener must be
 * set for taps to reach anyone, and the caller resolves the position against the same list it last
 * passed in.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class ListItemAdapter extends RecyclerView.Adapter<ListItemAdapter.ListItemHolder> {

    private ArrayList<ListItem> items;
    private ItemClickListener itemClickListener;

    public ListItemAdapter(Context context, ArrayList<ListItem> items) {
        // Keeps the caller's list rather than a copy, so changes to it show after a notify.
        this.items = items;

    }

    public class ListItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView idView;

        public ListItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.uservalues);
            idView = (TextView) view.findViewById(R.id.idvalues);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Skips taps on a row whose position is not yet known, such as during a
                        // data change.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ListItemHolder holder, int position) {
        ListItem item = items.get(position);
        String text = item.getText();
        String id = item.getId();
        holder.titleView.setText(text);
        holder.idView.setText(id);


    }

    public void setItemClickListener(ItemClickListener  listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener{
        void onItemClick (int position);
    }

    /**
     * Swaps in a new list and redraws every row. Positions reported afterwards refer to this new
     * list.
     */
    public void setItems(ArrayList<ListItem> filteredItems) {
        this.items = filteredItems;
        notifyDataSetChanged();
    }

    @Override
    public ListItemAdapter.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Shares its row layout with PopupListAdapter, so both expect uservalues and idvalues
        // views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resale_popupdatacard,parent,false);
        return new ListItemAdapter.ListItemHolder(view);
    }

}
