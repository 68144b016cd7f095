/*
 * Lists PickerEntry values as cards that show each entry's text and id, and reports taps by
 * position to a CategoryClickListener. The adapter keeps the list it is given. setItems swaps in
 * another list, such as a search result, and redraws every row, so a reported position indexes
 * whichever list was set last.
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

public class CategoryCardAdapter extends RecyclerView.Adapter<CategoryCardAdapter.CategoryCardHolder> {
    private ArrayList<PickerEntry> items;
    private CategoryClickListener clickListener;

    public void setListener(CategoryClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The context is not kept; rows are inflated from the parent's context.
     */
    public CategoryCardAdapter(Context context, ArrayList<PickerEntry> items) {
        this.items = items;

    }

    @Override
    public CategoryCardAdapter.CategoryCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View valuesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_varoiuscard, parent, false);

        return new CategoryCardHolder(valuesView);
    }

    @Override
    public void onBindViewHolder(CategoryCardAdapter.CategoryCardHolder holder, int position) {

        PickerEntry getIndex = items.get(position);

        String userName = getIndex.getText();
        String id = getIndex.getId();
        holder.nameText.setText(userName);
        holder.idText.setText(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the new list reference without copying it and rebinds all rows, so changes the caller
     * later makes to that list appear on the next bind.
     */
    public void setItems(ArrayList<PickerEntry> filteredItems) {
        items = filteredItems;
        notifyDataSetChanged();
    }

    public interface CategoryClickListener {
        void onItemClick(int position);
    }

    public class CategoryCardHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;

        public CategoryCardHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps do nothing.
                    if (clickListener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition gives NO_POSITION while the row is being removed or
                        // after a data change that is not yet laid out; such taps are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            clickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
