/*
 * Shows OptionItem entries as cards with their text and id, and passes taps by adapter position to
 * an optional listener.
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

public class ItemCardAdapter3 extends RecyclerView.Adapter<ItemCardAdapter3.CardViewHolder> {

    private ArrayList<OptionItem> items;
    private ItemClickListener listener;

    /**
     * Stores the given list itself, so edits the caller makes to it show up once the adapter is
     * notified.
     */
    public ItemCardAdapter3(Context context, ArrayList<OptionItem> items) {
        this.items = items;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate your specific item layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_varoiuscard, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Bind data from OptionItem object to the CardViewHolder
        OptionItem item = items.get(position);
        String name = item.getText();
        String id = item.getId();
        holder.nameText.setText(name);
        // Each bind overwrites both text views, so a recycled card never keeps a previous item's
        // values.
        holder.idText.setText(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;

        public CardViewHolder(View itemView) {
            super(itemView);
            // Initialize views and set click listeners
            nameText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);

            // With no listener set, taps do nothing; a listener set later is picked up because the
            // field is read on each click.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // Skips taps that arrive while the item has no adapter position, such as
                        // during a removal.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Receives the adapter position, an index into the list given to the constructor.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
