/*
 * Binds TicketItem rows, showing name, id, tat and priority in four text views, and reports a row
 * tap to an optional listener by its adapter position. setItems swaps in a new list and triggers a
 * full refresh, so positions reported after that refer to the new list; the caller should index
 * whichever list it passed last.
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

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {

    public interface OnTicketClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the caller's list by reference; setItems replaces it with another list instead of
     * copying it.
     */
    private ArrayList<TicketItem> items;
    /**
     * Stays null until setListener is called; taps before then do nothing.
     */
    private OnTicketClickListener listener;

    public TicketListAdapter(Context context, ArrayList<TicketItem> items) {
        this.items = items;
    }

    // creates a row view
    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This uses the same row layout as SimpleFilterAdapter, which also holds ticket_tat and
        // ticket_priority.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resale_popupdatacard, parent, false);
        return new TicketViewHolder(view);
    }

    // binds a ticket to a row
    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        // The position indexes the list passed most recently to the constructor or setItems.
        TicketItem ticket = items.get(position);
        String name = ticket.getName();
        String id = ticket.getId();
        String tat = ticket.getTat();
        String priority = ticket.getPriority();
        holder.nameText.setText(name);
        holder.idText.setText(id);
        holder.tatText.setText(tat);
        holder.priorityText.setText(priority);
    }

    // number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * notifyDataSetChanged makes RecyclerView rebind every visible row, since no finer change
     * information is given.
     */
    public void setItems(ArrayList<TicketItem> ticketItems) {
        items = ticketItems;
        // refresh the list
        notifyDataSetChanged();
    }

    public void setListener(OnTicketClickListener listener) {
        this.listener = listener;
    }

    public class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;
        public TextView tatText;
        public TextView priorityText;

        public TicketViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);
            tatText = itemView.findViewById(R.id.ticket_tat);
            priorityText = itemView.findViewById(R.id.ticket_priority);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position of this row in the adapter
                        int position = getAdapterPosition();
                        // NO_POSITION appears when a tap lands during a data reset such as the one
                        // setItems causes, and it is ignored rather than passed on.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
