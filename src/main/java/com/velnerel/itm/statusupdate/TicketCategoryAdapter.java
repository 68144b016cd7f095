/*
 * Shows TicketCategoryItem entries in a RecyclerView, each row giving the name, id, priority and
 * tat. Rows are inflated from one layout and filled from the current list by position. Taps are
 * reported as adapter positions to a single optional listener, and setItems swaps in another list,
 * such as search results, and redraws every row.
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

public class TicketCategoryAdapter extends RecyclerView.Adapter<TicketCategoryAdapter.TicketCategoryViewHolder>{
    /**
     * Must not be null, since getItemCount and onBindViewHolder read it.
     */
    private ArrayList<TicketCategoryItem> items;
    /**
     * Null until setOnItemClickListener; taps are dropped while it is null.
     */
    private TicketCategoryClickListener listener;
    public interface TicketCategoryClickListener {
        void onItemClick(int position);
    }

    /**
     * Non-static so each tap reads the adapter's current listener, even one set after the holder
     * was built, as TicketCategoryFragment does.
     */
    public class TicketCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView idValue;
        public TextView priority;
        public TextView tat;
        public TicketCategoryViewHolder(View itemView) {
            super(itemView);
            userName=(TextView)itemView.findViewById(R.id.uservalues);
            idValue=(TextView)itemView.findViewById(R.id.idvalues);
            tat=(TextView)itemView.findViewById(R.id.ticket_tat);
            priority=(TextView)itemView.findViewById(R.id.ticket_priority);
            // Set once per holder; a recycled holder reports the position it is bound to at the
            // time of the tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        // Position of this holder in the adapter, -1 when it has none
                        int position=getAdapterPosition();
                        if(position!=-1) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public TicketCategoryAdapter(Context context, ArrayList<TicketCategoryItem> data) {
        this.items = data;
    }

    // Creates a row holder
    @Override
    public TicketCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resale_popupdatacard, parent, false);
        TicketCategoryViewHolder viewHolder = new TicketCategoryViewHolder(view);
        return viewHolder;
    }





    // Fills a row with the item at the given position
    @Override
    public void onBindViewHolder(TicketCategoryViewHolder holder, int position) {
        TicketCategoryItem currentItem = items.get(position);
        String nameItem = currentItem.getName();
        String idItem = currentItem.getId();
        // The priority string goes to the priority view and the tat string to the tat view.
        String type = currentItem.getPriority();
        String businessUnit = currentItem.getTat();
        holder.userName.setText(nameItem);
        holder.idValue.setText(idItem);
        holder.tat.setText(businessUnit);
        holder.priority.setText(type);
    }

    public void setOnItemClickListener(TicketCategoryClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<TicketCategoryItem> filteredItems) {
            this.items = filteredItems;
            // Refreshes all rows
            notifyDataSetChanged();
    }

    // Number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }
}
