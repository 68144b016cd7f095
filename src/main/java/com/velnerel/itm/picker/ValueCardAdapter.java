/*
 * Shows PickerItem values in the same card layout that CategoryCardAdapter uses, with the text and
 * the id in separate fields. It passes the tapped row's position to a ValueClickListener. setItems
 * replaces the shown list, for example with a filtered one, so listeners must look a position up
 * in that same list.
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

public class ValueCardAdapter extends RecyclerView.Adapter<ValueCardAdapter.ValueCardHolder> {
    private ArrayList<PickerItem> items;
    private ValueClickListener clickListener;

    public void setListener(ValueClickListener listener) {
        this.clickListener = listener;
    }

    public ValueCardAdapter(Context context, ArrayList<PickerItem> items) {
        this.items = items;

    }

    @Override
    public ValueCardAdapter.ValueCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View valuesView = LayoutInflater.from(parent.getContext()).inflate(R.layout.data_varoiuscard, parent, false);

        return new ValueCardHolder(valuesView);
    }

    @Override
    public void onBindViewHolder(ValueCardAdapter.ValueCardHolder holder, int position) {

        // The entry is read from the same list object that getItemCount measures, which keeps the
        // bound position in range.
        PickerItem getIndex = items.get(position);

        String userName = getIndex.getText();
        String id = getIndex.getId();
        holder.userText.setText(userName);
        holder.idText.setText(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is stored by reference and every row is rebound; an empty list shows no rows.
     */
    public void setItems(ArrayList<PickerItem> filteredItems) {
        items = filteredItems;
        notifyDataSetChanged();
    }

    public interface ValueClickListener {
        void onItemClick(int position);
    }

    public class ValueCardHolder extends RecyclerView.ViewHolder {
        public TextView userText;
        public TextView idText;

        public ValueCardHolder(View itemView) {
            super(itemView);
            userText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);

            // One listener is set per holder when the holder is created. The position is read at
            // tap time because holders are reused for other rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        int position = getAdapterPosition();
                        // Taps during a removal or before a pending layout give NO_POSITION and
                        // are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            clickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
