/*
 * Shows component items as rows of tag, name, expected check-in and last update in a RecyclerView.
 * No field is hidden: each value is set as given, so the string "null" appears as that text.
 */
package com.velnerel.itm.itemlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.ComponentItem;

import java.util.ArrayList;

public class ComponentsAdapter extends RecyclerView.Adapter<ComponentsAdapter.ComponentHolder> {

    /**
     * Held by reference; rows inflate from the parent's context and are not attached to parent,
     * since RecyclerView adds them.
     */
    private ArrayList<ComponentItem> models;

    public ComponentsAdapter(Context context, ArrayList<ComponentItem> models){
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ComponentHolder holder, int position) {
        ComponentItem model = models.get(position);

        String tag = model.getTag();
        String name = model.getName();
        String expectedCheckin = model.getExpectedCheckin();
        String updatedAt = model.getUpdatedAt();

        // All four views are overwritten on every bind, so a recycled holder never keeps an
        // earlier row's text; a Java null value shows as empty text.
        holder.tagView.setText(tag);
        holder.nameView.setText(name);
        holder.expectedCheckinView.setText(expectedCheckin);
        holder.updatedAtView.setText(updatedAt);

    }

    @NonNull
    @Override
    public ComponentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_ment_item_components,parent,false);
        ComponentsAdapter.ComponentHolder vh = new ComponentsAdapter.ComponentHolder(view);
        return vh;

    }

    /**
     * Finds the four views once per inflated row, so binding does no view lookups.
     */
    public class ComponentHolder extends RecyclerView.ViewHolder{

        public TextView tagView,nameView,expectedCheckinView,updatedAtView;

        public ComponentHolder(@NonNull View itemView) {
            super(itemView);
            tagView = (TextView) itemView.findViewById(R.id.components_tag);
            nameView = (TextView) itemView.findViewById(R.id.components_name);
            expectedCheckinView = (TextView) itemView.findViewById(R.id.components_expected_checkin);
            updatedAtView = (TextView) itemView.findViewById(R.id.components_updatedat);

        }
    }
}
