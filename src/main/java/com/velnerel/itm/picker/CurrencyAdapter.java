/*
 * Binds a list of CurrencyItem entries to rows inflated from resale_currencydatacard, showing each
 * entry's name, key and symbol in three text views. A tap on a row reports the row's current
 * adapter position to the one registered listener. setItems swaps the whole backing list and
 * redraws every row.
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

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {
    /**
     * Held by reference and read directly by onBindViewHolder and getItemCount, so changes made to
     * this list elsewhere show only after a notify call.
     */
    private ArrayList<CurrencyItem> items;
    /**
     * Null until setOnItemClickListener runs; taps before then are ignored.
     */
    private OnItemClickListener listener;

    /**
     * Only the list is stored; rows are later inflated with the parent's own context.
     */
    public CurrencyAdapter(Context context,ArrayList<CurrencyItem> items) {
        this.items=items;
    }

    /**
     * Inner (non-static) so the click handler reads the adapter's listener at tap time, meaning a
     * listener set after rows exist still receives taps.
     */
    public class CurrencyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView keyText;
        public TextView symbolText;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.currecnyname);
            keyText = itemView.findViewById(R.id.curencykey);
            symbolText = itemView.findViewById(R.id.currecny_symbols);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is NO_POSITION when the row was removed or the data is
                        // being reset; such taps are dropped so the listener never gets -1.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public CurrencyAdapter.CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the card's layout params resolve.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resale_currencydatacard, parent, false);
        return new CurrencyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CurrencyAdapter.CurrencyViewHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it always indexes the current list.
        CurrencyItem currentItem = items.get(position);
        String key = currentItem.getKey();
        String name = currentItem.getName();
        String symbol= currentItem.getSymbol();
        holder.nameText.setText(name);
        holder.keyText.setText(key);
        holder.symbolText.setText(symbol);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(ArrayList<CurrencyItem> items) {
        this.items = items;
        // No finer change information is kept, so every visible row is rebound.
        notifyDataSetChanged();
    }
}
