/*
 * Lists access items in a RecyclerView, each row showing a name plus batch number, expected
 * check-in and last update. Optional fields whose value is the string "null" are hidden rather
 * than shown as that word.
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.AccessItem;

import java.util.ArrayList;

public class AccessListAdapter extends RecyclerView.Adapter<AccessListAdapter.AccessHolder> {

    /**
     * Held by reference; rows inflate from the parent's context.
     */
    private ArrayList<AccessItem> models;

    public AccessListAdapter(Context context, ArrayList<AccessItem> models){
        this.models =models;

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AccessHolder holder, int position) {
        AccessItem model = models.get(position);

        String name = model.getName();
        String batchNo = model.getBatchNo();
        String expectedCheckin = model.getExpectedCheckin();
        String updatedat = model.getUpdatedAt();


        // The name is shown as given, even when it is "null".
        holder.nameView.setText(name);
        // Each optional field sets visibility in both branches, because a recycled holder may
        // arrive with the field hidden by an earlier row. Without the VISIBLE call, a later row's
        // batch number could stay invisible. Only the exact lowercase "null" hides a field, so a
        // Java null or an empty string leaves the view visible and blank.
        if(!"null".equals(batchNo)){
            holder.batchNoView.setVisibility(View.VISIBLE);
            holder.batchNoView.setText(batchNo);
        } else {
            holder.batchNoView.setVisibility(View.GONE);
        }
        if(!"null".equals(expectedCheckin)){
            holder.expectedCheckinView.setVisibility(View.VISIBLE);
            holder.expectedCheckinView.setText(expectedCheckin);
        } else {
            holder.expectedCheckinView.setVisibility(View.GONE);
        }
        if(!"null".equals(updatedat)){
            holder.updatedAtView.setVisibility(View.VISIBLE);
            holder.updatedAtView.setText(updatedat);
        } else {
            holder.updatedAtView.setVisibility(View.GONE);
        }


    }

    @NonNull
    @Override
    public AccessListAdapter.AccessHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_items_access,parent,false);
        AccessListAdapter.AccessHolder vh = new AccessListAdapter.AccessHolder(view);
        return vh;
    }

    /**
     * Finds the four text views once per inflated row; the three optional ones keep the layout's
     * visibility until the first bind sets them.
     */
    public class AccessHolder extends RecyclerView.ViewHolder{

        public TextView nameView,batchNoView,expectedCheckinView,updatedAtView;

        public AccessHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.access_name);
            batchNoView = (TextView) itemView.findViewById(R.id.access_batch_no);
            expectedCheckinView = (TextView) itemView.findViewById(R.id.access_expected_checkin);
            updatedAtView = (TextView) itemView.findViewById(R.id.access_updated_at);


        }
    }

}
