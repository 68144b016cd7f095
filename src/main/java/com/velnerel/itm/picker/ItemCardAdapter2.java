/*
 * Shows a list of SearchItem rows as cards inflated from data_varoiuscard2, writing each item's
 * text and id into two TextViews during binding. Each holder attaches one click handler when it is
 * created. The handler turns a tap into the holder's adapter position and hands it to the listener
 * given through setOnItemClickListener.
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

public class ItemCardAdapter2 extends RecyclerView.Adapter<ItemCardAdapter2.ItemViewHolder> {

    /**
     * This is the caller's list itself, not a copy, so getItemCount and binding read it directly
     * and its size sets how many cards appear.
     */
    private ArrayList<SearchItem> items;
    /**
     * May stay null, in which case taps are ignored. It is read at tap time, so it can be set
     * before or after holders exist.
     */
    private OnItemClickListener itemClickListener;

    public ItemCardAdapter2(Context context, ArrayList<SearchItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        SearchItem item = items.get(position);
        String text = item.getText();
        String id = item.getId();
        holder.userText.setText(text);
        holder.idText.setText(id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItems = layoutInflater.inflate(R.layout.data_varoiuscard2, parent, false);
        return new ItemViewHolder(listItems);
    }


    /**
     * Non-static so its click handler can read the adapter's current itemClickListener.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView userText;
        public TextView idText;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userText = itemView.findViewById(R.id.uservalues2);
            idText = itemView.findViewById(R.id.idvalues2);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is looked up at tap time and is NO_POSITION when the holder
                        // is no longer tied to an item, such as after removal; such taps are
                        // dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
