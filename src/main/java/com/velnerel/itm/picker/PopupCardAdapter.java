/*
 * Displays ValueItem rows in cards from resale_popupdatacard, each card showing the item's text
 * and id. Every holder registers a click handler when created. The handler maps a tap to the
 * holder's adapter position and forwards it to the listener set with setOnItemClickListener, if
 * there is one.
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

public class PopupCardAdapter extends RecyclerView.Adapter<PopupCardAdapter.PopupViewHolder> {

    /**
     * Held by reference, so the row count and the bound values come straight from the caller's
     * list.
     */
    private ArrayList<ValueItem> items;
    /**
     * Optional; while it is null, taps do nothing. Holders read it on each tap, so setting it late
     * still takes effect.
     */
    private OnItemClickListener itemClickListener;

    public PopupCardAdapter(Context context, ArrayList<ValueItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PopupViewHolder holder, int position) {
        ValueItem item = items.get(position);
        String text = item.getText();
        String id = item.getId();
        holder.userText.setText(text);
        holder.idText.setText(id);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public PopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItems = layoutInflater.inflate(R.layout.resale_popupdatacard, parent, false);
        return new PopupViewHolder(listItems);
    }


    /**
     * An inner class, so it sees its adapter's itemClickListener.
     */
    public class PopupViewHolder extends RecyclerView.ViewHolder {
        public TextView userText;
        public TextView idText;

        public PopupViewHolder(View itemView) {
            super(itemView);
            userText = itemView.findViewById(R.id.uservalues);
            idText = itemView.findViewById(R.id.idvalues);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // NO_POSITION means the holder is not currently tied to a row, for example
                        // during a removal; the tap is then dropped instead of passing -1 on.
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
