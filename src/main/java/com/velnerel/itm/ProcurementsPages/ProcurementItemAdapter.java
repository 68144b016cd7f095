/*
 * A RecyclerView adapter that lists ProcureItem2 entries as cards showing the item name, unit name
 * and required quantity. onCreateViewHolder inflates the card layout, and the holder finds its
 * views once. onBindViewHolder then copies the values of the item at each position into them. The
 * three String fields are shared by all rows and are overwritten on every bind, so they hold only
 * the values of the row bound most recently.
 */
package com.velnerel.itm.ProcurementsPages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.ProcurementsPages.ProcurementModels.ProcureItem2;
import com.velnerel.itm.R;

import java.util.ArrayList;

public class ProcurementItemAdapter extends RecyclerView.Adapter<ProcurementItemAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Set on each onBindViewHolder call and not tied to any one position; after a scroll they
     * reflect whichever item was bound last.
     */
    String itemName;
    String requiredQuantity;
    String unitName;
    private ArrayList<ProcureItem2> items;

    public ProcurementItemAdapter(Context context, ArrayList<ProcureItem2> items) {
        this.context = context;
        // The list is kept by reference, so the caller's later edits to it show here.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The position comes from RecyclerView and is always below items.size().
        ProcureItem2 procureItem = items.get(position);

        // Retrieve the data for each item
        String id = procureItem.getId();
        itemName = procureItem.getItemName();
        requiredQuantity = procureItem.getRequiredQuantity();
        unitName = procureItem.getUnitName();
        String perItemValue = procureItem.getPerItemValue();

        // Set the data to the views
        holder.itemNameView.setText(itemName);
        holder.unitNameView.setText(unitName);
        holder.requiredQuantityView.setText(requiredQuantity);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false applies the XML layout params and
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.procurmentitemscard, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Holds the card's TextViews so that binding does not search the view tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView itemNameView;
        public TextView requiredQuantityView;
        public TextView unitNameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemNameView = itemView.findViewById(R.id.item_name);
            requiredQuantityView = itemView.findViewById(R.id.Required_quantity);
            unitNameView = itemView.findViewById(R.id.unit_name);
            TextView perItemValueView = itemView.findViewById(R.id.per_item_values);
            TextView subTotalView = itemView.findViewById(R.id.sub_total);
        }
    }
}
