/*
 * Shows ContractItem entries in a RecyclerView, one row per item with its text and its id, and
 * reports a tap on a row as a position to the one listener registered through
 * setOnItemClickListener. The adapter keeps the list it is given rather than a copy, and setItems
 * swaps in another list and redraws every row. A reported position always indexes whichever list
 * the adapter held when the tap happened, so the listener must look the item up in that same list.
 */
package com.velnerel.itm.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ContractViewHolder> {
    /**
     * The caller's own list, not a copy; items the caller adds or removes change what later binds
     * read.
     */
    private ArrayList<ContractItem> items;

    public class ContractViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView keyText;

        public ContractViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.currecnyname);
            keyText = itemView.findViewById(R.id.curencykey);

            // The listener field is read when the tap happens, not when the row is created, so a
            // listener set after the rows exist still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        int position = getAdapterPosition();
                        // Taps on a row whose adapter position is no longer known, for example
                        // while the data set is being replaced, are dropped.
                        if(position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public ContractAdapter(Context context, ArrayList<ContractItem> items){
        this.items = items;
    }

    @Override
    public int getItemCount(){
        return items.size();
    }

    @Override
    public void onBindViewHolder(ContractViewHolder holder, int position){
        ContractItem item = items.get(position);

        String itemText = item.getText();
        String itemKey = item.getId();

        holder.nameText.setText(itemText);
        holder.keyText.setText(itemKey);
    }

    public interface ContractItemClickListener{
        void onItemClick(int position);
    }

    private ContractItemClickListener listener;

    public void setOnItemClickListener(ContractItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Replaces the list reference and rebinds every row, so positions reported after this call
     * index the new list.
     */
    public void setItems(ArrayList<ContractItem> items) {
        this.items = items;
        notifyDataSetChanged();  // Notify the adapter that the data has changed
    }

    @Override
    public ContractViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout parameters are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deviceprojcomcard, parent, false);
        ContractViewHolder holder = new ContractViewHolder(v);
        return holder;
    }
}
