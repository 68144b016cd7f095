/*
 * Binds a list of ProjectItem entries to RecyclerView rows, showing each name and id in the
 * deviceprojcomcard layout. A row click is reported to an optional listener by its adapter
 * position. setItems swaps the list and redraws every row, so a reported position refers to
 * whichever list was set last.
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

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
    private ArrayList<ProjectItem> items;
    private ProjectAdapter.OnItemClickListener listener;

    /**
     * The context argument is not stored; rows are inflated from the parent view's context.
     */
    public ProjectAdapter(Context context, ArrayList<ProjectItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ProjectAdapter.ProjectViewHolder holder, int position) {
        ProjectItem item = items.get(position);
        String name = item.getName();
        String id = item.getId();

        holder.nameView.setText(name);
        holder.idView.setText(id);
    }

    public void setOnItemClickListener(ProjectAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * Keeps the caller's list reference without copying it; notifyDataSetChanged rebinds every
     * visible row.
     */
    public void setItems(ArrayList<ProjectItem> items) {
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public ProjectAdapter.ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deviceprojcomcard, parent, false);
        return new ProjectAdapter.ProjectViewHolder(view);
    }

    public class ProjectViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView idView;


        public ProjectViewHolder(View itemView) {
            super(itemView);
            // Each holder looks up its two text views once, and onBindViewHolder reuses them.
            nameView = itemView.findViewById(R.id.currecnyname);
            idView = itemView.findViewById(R.id.curencykey);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored while no listener has been set.
                    if (listener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while a row is being removed or
                        // rebound, and such clicks are dropped.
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
}
