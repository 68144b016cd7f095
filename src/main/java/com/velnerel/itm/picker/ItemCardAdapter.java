/*
 * Binds a list of PairItem text and id pairs to RecyclerView cards inflated from data_varoiuscard,
 * with each card showing the item's text and its id in two TextViews. A click on a card is turned
 * into its adapter position and passed to the OnItemClickListener set through setListener, if one
 * is set.
 */
package com.velnerel.itm.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class ItemCardAdapter extends RecyclerView.Adapter<ItemCardAdapter.ItemViewHolder> {
    /**
     * Kept by reference, not copied, so getItemCount and binding read the caller's list as it is
     * at that moment.
     */
    private ArrayList<PairItem> items;
    private OnItemClickListener listener;

    public ItemCardAdapter(Context context, ArrayList<PairItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_varoiuscard, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        PairItem currentItem = items.get(position);
        String name = currentItem.getText();
        String id = currentItem.getId();

        holder.nameView.setText(name);
        holder.idView.setText(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner class, so its click handler reads the adapter's listener at click time, and
     * setListener still takes effect after cards are bound.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView idView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.uservalues);
            idView = itemView.findViewById(R.id.idvalues);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition returns NO_POSITION while the item is being removed
                        // or an adapter update is pending, and such clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
