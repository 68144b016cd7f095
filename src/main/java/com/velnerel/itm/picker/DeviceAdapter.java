/*
 * Shows PlaceItem entries as rows from the devicecomcard layout, with the name in one text view
 * and the id in the other, reusing the same view ids as the currency rows. Row taps pass the
 * current adapter position to the registered listener, and setItems replaces the list and
 * refreshes every row.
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

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    /**
     * Kept by reference; getItemCount and onBindViewHolder read it live, so outside edits need a
     * notify call.
     */
    private ArrayList<PlaceItem> items;
    /**
     * Stays null until setOnItemClickListener; taps are ignored while it is null.
     */
    private OnItemClickListener listener;

    public DeviceAdapter(Context context, ArrayList<PlaceItem> items) {
        this.items=items;
    }

    /**
     * Non-static so each tap sees whatever listener the adapter holds at that moment.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView keyText;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.currecnyname);
            keyText = itemView.findViewById(R.id.curencykey);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // NO_POSITION appears for a row removed or pending rebind; skipping it
                        // keeps -1 away from the listener.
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
    public DeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching; RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.devicecomcard, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.DeviceViewHolder holder, int position) {
        PlaceItem currentItem = items.get(position);
        String name = currentItem.getName();
        // The id, not a key, goes into the view found as curencykey.
        String id = currentItem.getId();
        holder.nameText.setText(name);
        holder.keyText.setText(id);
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

    public void setItems(ArrayList<PlaceItem> items) {
        this.items = items;
        // Rebinds all visible rows, since no per-item change is tracked.
        notifyDataSetChanged();
    }
}
