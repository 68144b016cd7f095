/*
 * RecyclerView adapter for a list of ServiceItem service tickets. onCreateViewHolder inflates a
 * row, ServiceViewHolder looks up its six TextViews once, and onBindViewHolder copies the ticket
 * fields into them for each position. Clicks are forwarded as positions to the listener registered
 * through setOnItemClickListener.
 */
package com.velnerel.itm.openpages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder> {
    private ArrayList<ServiceItem> services;
    private Context context;
    private OnServiceClickListener listener;

    /**
     * Keeps the list reference it is given, so changes to that list show only after the caller
     * notifies the adapter.
     */
    public ServiceAdapter(Context context, ArrayList<ServiceItem> services){
        this.context = context;
        this.services = services;
    }

    @Override
    public ServiceViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_dashboard_services_item, parent, false);
        return new ServiceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
        ServiceItem serviceItem = services.get(position);
        String ticket_id = serviceItem.getTicketId();
        String title = serviceItem.getTitle();
        String createdBy = serviceItem.getCreatedBy();
        String status = serviceItem.getStatus();
        String priority = serviceItem.getPriority();
        String category_id = serviceItem.getCategoryId();
        String updatedOn = serviceItem.getUpdatedOn();


        // Values are shown as they are, including null or "null" text.
        holder.ticketId.setText(ticket_id);
        holder.headTitle.setText(title);
        holder.status.setText(status);
        holder.priority.setText(priority);
        holder.createdBy.setText(createdBy);
        holder.updatedOn.setText(updatedOn);

    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    public class ServiceViewHolder extends RecyclerView.ViewHolder {
        public TextView ticketId, headTitle, status, priority, createdBy, updatedOn;
        public ServiceViewHolder( View itemView) {
            super(itemView);

            headTitle = itemView.findViewById(R.id.dashboard_head_title);
            ticketId = itemView.findViewById(R.id.dashboard_service_ticket_id);
            createdBy = itemView.findViewById(R.id.dashboard_service_created_by);
            updatedOn = itemView.findViewById(R.id.dashboard_service_updated_on);
            status = itemView.findViewById(R.id.dashboard_Status);
            priority = itemView.findViewById(R.id.dashboard_priority);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored until setOnItemClickListener has been called.
                    if (listener !=null){
                        int position = getAdapterPosition();
                        // A row in the middle of removal reports NO_POSITION, so its click is
                        // skipped instead of passing an invalid index.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnServiceClickListener{
        void onItemClick(int position);
    }

    /**
     * Can be set or replaced at any time; the row listeners read the field when each click
     * happens.
     */
    public void setOnItemClickListener(OnServiceClickListener listener){
        this.listener = listener;
    }
}
