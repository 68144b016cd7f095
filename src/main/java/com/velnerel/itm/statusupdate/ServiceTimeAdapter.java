/*
 * Shows service entries in a RecyclerView, one row per ServiceItem with its name, id and service
 * time. Rows come from one layout in onCreateViewHolder and are filled in onBindViewHolder from
 * the current list. Taps are forwarded as adapter positions to one optional listener, and setItems
 * replaces the list and redraws every row.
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

public class ServiceTimeAdapter extends RecyclerView.Adapter<ServiceTimeAdapter.ServiceTimeViewHolder>{
    /**
     * Read by getItemCount and onBindViewHolder, so it must not be null.
     */
    private ArrayList<ServiceItem> items;
    private ServiceTimeClickListener listener;
    public interface ServiceTimeClickListener {
        void onItemClick(int position);
    }

    /**
     * Non-static so the click handler reads the adapter's listener at tap time; a listener set
     * after rows exist still gets their taps.
     */
    public class ServiceTimeViewHolder extends RecyclerView.ViewHolder {
        public TextView userName;
        public TextView idValue;
        public TextView serviceTime;


        public ServiceTimeViewHolder(View itemView) {
            super(itemView);
            userName=(TextView)itemView.findViewById(R.id.up_uservalues);
            idValue=(TextView)itemView.findViewById(R.id.up_idvalues);
            serviceTime=(TextView)itemView.findViewById(R.id.servcies_time);


            // Set once per holder; a recycled holder keeps it and reports the position it is bound
            // to when tapped.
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
    public ServiceTimeAdapter(Context context, ArrayList<ServiceItem> data) {
        this.items = data;
    }

    // Creates a row holder
    @Override
    public ServiceTimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; the parent only
        // supplies layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_info_update_status_item, parent, false);
        ServiceTimeViewHolder viewHolder = new ServiceTimeViewHolder(view);
        return viewHolder;
    }

    // Fills a row with the item at the given position
    @Override
    public void onBindViewHolder(ServiceTimeViewHolder holder, int position) {
        ServiceItem currentItem = items.get(position);
        String nameItem = currentItem.getName();
        String idItem = currentItem.getId();
        String timeItem = currentItem.getServiceTime();
        holder.userName.setText(nameItem);
        holder.idValue.setText(idItem);
        holder.serviceTime.setText(timeItem);
    }

    public void setOnItemClickListener(ServiceTimeClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<ServiceItem> filteredItems) {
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
