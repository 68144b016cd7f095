/*
 * Lists history entries in a RecyclerView, showing access, action, full name, creation time and an
 * optional note with its label. The note and its label appear or disappear together, depending on
 * whether the note is the string "null".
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.HistoryItem;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

    /**
     * Held by reference; rows inflate from the parent's context without being attached to it.
     */
    private ArrayList<HistoryItem> models;

    public HistoryAdapter(Context context, ArrayList<HistoryItem> models) {
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        HistoryItem model = models.get(position);

        String access = model.getAccess();
        String action = model.getAction();
        String note = model.getNote();
        String fullname = model.getFullName();
        String createdAt = model.getCreatedAt();


        // Access and action are shown as given, with no "null" check.
        holder.accessView.setText(access);
        holder.actionView.setText(action);
        // The label and the note change visibility as a pair, so the label never shows without its
        // note. Both branches act because reused holders carry the previous row's state. A holder
        // that last showed a "null" note arrives hidden and needs VISIBLE for a real one. Only
        // lowercase "null" hides them; a Java null leaves both visible with an empty note.
        if(!"null".equals(note)){
            holder.noteView.setVisibility(View.VISIBLE);
            holder.notesLabelView.setVisibility(View.VISIBLE);
            holder.noteView.setText(note);
        } else {
            holder.noteView.setVisibility(View.GONE);
            holder.notesLabelView.setVisibility(View.GONE);
        }
        holder.fullNameView.setText(fullname);
        holder.createdAtView.setText(createdAt);
    }

    @NonNull
    @Override
    public HistoryAdapter.HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_item_history,parent,false);
        HistoryAdapter.HistoryHolder vh = new HistoryAdapter.HistoryHolder(view);
        return vh;
    }

    public class HistoryHolder extends RecyclerView.ViewHolder {

        public TextView accessView, actionView, noteView,notesLabelView, fullNameView, createdAtView;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            accessView = (TextView) itemView.findViewById(R.id.hisaccess);
            actionView = (TextView) itemView.findViewById(R.id.hisaction);
            noteView = (TextView) itemView.findViewById(R.id.hisnote);
            notesLabelView = (TextView) itemView.findViewById(R.id.label_notes);
            fullNameView = (TextView) itemView.findViewById(R.id.hisfullname);
            createdAtView = (TextView) itemView.findViewById(R.id.hiscratedat);

            // Fresh rows start with note and label hidden; onBindViewHolder sets both again on
            // every bind.
            noteView.setVisibility(View.GONE);
            notesLabelView.setVisibility(View.GONE);

        }
    }
}
