/*
 * Binds each Ticket in a list to a row of the ticketassigned layout, showing the name in one text
 * view and the id in another. The list is held by reference, so a caller that changes it changes
 * what the adapter reports. Row clicks reach the registered listener with the row's adapter
 * position.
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

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketViewHolder>
{
    private ArrayList<Ticket> tickets;
    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Keeps the list as passed; the context argument is not stored.
     */
    public TicketAdapter(Context context,ArrayList<Ticket> ticketList) {
        tickets = ticketList;
    }
    public class TicketViewHolder extends RecyclerView.ViewHolder {
        public TextView usernameText;
        public TextView nameIdText;

        public TicketViewHolder(View itemView) {
            super(itemView);
            usernameText = (TextView) itemView.findViewById(R.id.username);
            nameIdText= (TextView) itemView.findViewById(R.id.nameid);
            // Reads the position at click time and skips rows with NO_POSITION, such as rows being
            // removed; with no listener set, clicks do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    int position = getAdapterPosition();
                    if(position!=RecyclerView.NO_POSITION){
                        listener.onItemClick(position);
                    }
                }
            }
        });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticketassigned, parent, false);
        TicketViewHolder evh = new TicketViewHolder(view);
        return evh;
    }
    @Override
    public int getItemCount()
    {
        return tickets.size() ;
    }
    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Ticket currentItem = tickets.get(position);
        // The name is shown in usernameText and the id in nameIdText.
        String imageUrl = currentItem.getName();
        String creatorName = currentItem.getId();
        holder.usernameText.setText(imageUrl);
        holder.nameIdText.setText(creatorName);
    }

}
