/*
 * Shows StatusItem entries in a RecyclerView, each row giving the name and id. Rows are inflated
 * from one layout and filled from the current list by position. Taps are reported as adapter
 * positions to a single optional listener, and setItems swaps in another list, such as a search
 * result, and redraws every row.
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

public class StatusListAdapter extends RecyclerView.Adapter<StatusListAdapter.StatusViewHolder>{
    /**
     * Must not be null, since getItemCount reads its size.
     */
    private ArrayList<StatusItem> items;
    /**
     * Null until setOnItemClickListener; taps are dropped while it is null.
     */
    private StatusClickListener listener;
    public interface StatusClickListener {
        void onItemClick(int position);
    }

    /**
     * Non-static so each tap reads the adapter's current listener, even one set after this holder
     * was built.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView idValue;
        public StatusViewHolder(View itemView) {
            super(itemView);
            userName=(TextView)itemView.findViewById(R.id.up_uservalues);
            idValue=(TextView)itemView.findViewById(R.id.up_idvalues);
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
    public StatusListAdapter(Context context, ArrayList<StatusItem> data) {
        this.items = data;
    }

    // Creates a row holder
    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_info_update_status_item, parent, false);
        StatusViewHolder viewHolder = new StatusViewHolder(view);
        return viewHolder;
    }





    // Fills a row with the item at the given position
    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        StatusItem currentItem = items.get(position);
        String nameItem = currentItem.getName();
        String idItem = currentItem.getId();
        holder.userName.setText(nameItem);
        holder.idValue.setText(idItem);
    }

    public void setOnItemClickListener(StatusClickListener listener) {
        this.listener = listener;
    }

    /**
     * From here on the adapter reads only the new list; the old one is no longer referenced by it.
     */
    public void setItems(ArrayList<StatusItem> filteredItems) {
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
