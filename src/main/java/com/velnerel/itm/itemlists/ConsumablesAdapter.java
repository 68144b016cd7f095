/*
 * Displays consumable items as name, batch number and last-update rows in a RecyclerView, binding
 * each field straight from the model with no hiding or formatting.
 */
package com.velnerel.itm.itemlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.ConsumableItem;

import java.util.ArrayList;

public class ConsumablesAdapter extends RecyclerView.Adapter<ConsumablesAdapter.ConsumableHolder> {

    /**
     * Held by reference; the caller must notify the adapter after changing the list.
     */
    private ArrayList<ConsumableItem> models;

    public ConsumablesAdapter(Context context, ArrayList<ConsumableItem> models){
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumableHolder holder, int position) {
        ConsumableItem model = models.get(position);

        String name = model.getName();
        String batchNo = model.getBatchNo();
        String updatedAt = model.getUpdatedAt();

        // Each bind overwrites all three views, so reused holders need no reset. A batch number of
        // "null" is shown literally, not hidden, and a Java null shows as empty text.
        holder.nameView.setText(name);
        holder.batchNoView.setText(batchNo);
        holder.updatedAtView.setText(updatedAt);
    }

    @NonNull
    @Override
    public ConsumableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated from the parent's context without attaching, since RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_items_consumables,parent,false);
        ConsumablesAdapter.ConsumableHolder vh = new ConsumablesAdapter.ConsumableHolder(view);
        return vh;
    }

    /**
     * Caches the three text views of one inflated row for reuse across binds.
     */
    public class ConsumableHolder extends RecyclerView.ViewHolder{

        public TextView nameView,batchNoView,updatedAtView;

        public ConsumableHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.consumable_name);
            batchNoView = (TextView) itemView.findViewById(R.id.consumable_batch_no);
            updatedAtView = (TextView) itemView.findViewById(R.id.consumable_updatedat);
        }
    }
}
