/*
 * Binds a list of FilterOptionItem rows to the resale_popupdatacard layout, showing each name and
 * id, and reports a row tap to one listener by its adapter position. The list is kept by
 * reference, so an owner that indexes the same list with the reported position gets the tapped
 * item. The context argument is not stored.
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

public class SimpleFilterAdapter extends RecyclerView.Adapter<SimpleFilterAdapter.ItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The caller's list object itself, assigned in the constructor and not replaced afterwards.
     */
    private ArrayList<FilterOptionItem> items;
    /**
     * Stays null until setListener is called; taps before then are ignored.
     */
    private OnItemClickListener listener;

    public SimpleFilterAdapter(Context context, ArrayList<FilterOptionItem> filterList) {
        this.items = filterList;
    }

    // creates a row view
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resale_popupdatacard, parent, false);
        return new ItemViewHolder(view);
    }

    // binds an item to a row
    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        FilterOptionItem item = items.get(position);
        String name = item.getName();
        String id = item.getId();
        holder.nameText.setText(name);
        holder.idText.setText(id);
    }

    // number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position of this row in the adapter
                        int position = getAdapterPosition();
                        // Skips NO_POSITION, which RecyclerView reports for a row whose item is
                        // being removed or while the data is being reset.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
