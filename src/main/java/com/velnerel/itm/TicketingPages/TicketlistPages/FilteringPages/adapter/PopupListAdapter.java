/*
 * Binds a list of UserFilterItem to rows from the resale_popupdatacard layout, showing each name
 * and id. Row taps pass the adapter position to a PopupItemClickListener set by the caller.
 * setItems replaces the whole list, so a caller that filters should look up clicked positions in
 * the list it passed last.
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

public class PopupListAdapter extends RecyclerView.Adapter<PopupListAdapter.PopupItemHolder> {

    /**
     * Holds the caller's list itself, so edits to it appear after the next notify.
     */
    private ArrayList<UserFilterItem> items;
    /**
     * May stay null; the row click handler then ignores taps.
     */
    private PopupItemClickListener itemClickListener;

    public PopupListAdapter(Context context, ArrayList<UserFilterItem> items) {
        this.items = items;
    }



    public class PopupItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView idView;

        public PopupItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.uservalues);
            idView = (TextView) view.findViewById(R.id.idvalues);
            // One listener per holder reads the current position at click time, so recycled rows
            // report the right position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getAdapterPosition gives NO_POSITION while an update is pending, and the
                        // tap is dropped in that case.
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
    public void onBindViewHolder(PopupItemHolder holder, int position) {
        // Reads name rather than text, the only change from the ListItem binding.
        UserFilterItem item = items.get(position);
        String text = item.getName();
        String id = item.getId();
        holder.titleView.setText(text);
        holder.idView.setText(id);


    }

    public void setItemClickListener(PopupItemClickListener  listener) {
        itemClickListener = listener;
    }

    public interface PopupItemClickListener{
        void onItemClick (int position);
    }

    /**
     * Replaces the list and refreshes every row, with no diff or animation.
     */
    public void setItems(ArrayList<UserFilterItem> filteredItems) {
        this.items = filteredItems;
        notifyDataSetChanged();
    }

    @Override
    public PopupItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.resale_popupdatacard,parent,false);
        return new PopupItemHolder(view);
    }

}
