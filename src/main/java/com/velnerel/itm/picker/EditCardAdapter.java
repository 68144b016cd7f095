/*
 * Shows SearchResult items as cards with their text and id, and reports taps by adapter position
 * to a listener that callers set with setOnItemClickListener.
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

public class EditCardAdapter extends RecyclerView.Adapter<EditCardAdapter.EditCardViewHolder> {

    private ArrayList<SearchResult> items;
    private EditItemClickListener listener;

    /**
     * Keeps the caller's list itself, not a copy, so changes made to it appear once the adapter is
     * notified.
     */
    public EditCardAdapter(Context context, ArrayList<SearchResult> items) {
        this.items = items;
    }



    @Override
    public EditCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate your specific item layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.data_varoiuscardedit2, parent, false);
        return new EditCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EditCardViewHolder holder, int position) {
        // Bind data from SearchResult object to the EditCardViewHolder
        SearchResult item = items.get(position);
        String name = item.getText();
        String id = item.getId();
        // Text goes to nameText and the id to idText; both views were looked up once in the
        // holder's constructor.
        holder.nameText.setText(name);
        holder.idText.setText(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EditCardViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView idText;

        public EditCardViewHolder(View itemView) {
            super(itemView);
            // Initialize views and set click listeners
            nameText = itemView.findViewById(R.id.uservaluesedit2);
            idText = itemView.findViewById(R.id.idvaluesedit2);

            // The listener field is read on each click, so a listener set after the holder was
            // created still receives taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION is skipped; it occurs while an item is being removed or
                        // before layout has settled.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });

        }
    }

    /**
     * Receives the adapter position, which indexes the list passed to the constructor.
     */
    public interface EditItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(EditItemClickListener listener) {
        this.listener = listener;
    }

}
