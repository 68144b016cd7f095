/*
 * Shows documents as rows of file name, optional notes and creation time in a RecyclerView; notes
 * are hidden when the value is the string "null".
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
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.DocumentItem;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentHolder> {
    /**
     * Held by reference; rows inflate from the parent's context.
     */
    private ArrayList<DocumentItem> models;

    public DocumentsAdapter(Context context, ArrayList<DocumentItem> models){
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentHolder holder, int position) {
        DocumentItem model = models.get(position);

        String fileName = model.getFileName();
        String notes = model.getNotes();
        String created= model.getCreated();

        // File name and creation time are shown as given, including the word "null".
        holder.fileNameView.setText(fileName);
        // Both branches set visibility, since a holder reused from a row without notes arrives
        // with notesView hidden. Only the exact lowercase "null" hides the notes, so an empty
        // string leaves the view visible but empty.
        if(!"null".equals(notes)){
            holder.notesView.setVisibility(View.VISIBLE);
            holder.notesView.setText(notes);
        } else {
            holder.notesView.setVisibility(View.GONE);
        }
        holder.createdView.setText(created);
    }

    @NonNull
    @Override
    public DocumentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_ment_item_documents,parent,false);
        DocumentHolder vh = new DocumentHolder(view);
        return vh;
    }

    public class DocumentHolder extends RecyclerView.ViewHolder{

        public TextView fileNameView,notesView,createdView;

        public DocumentHolder(@NonNull View itemView) {
            super(itemView);
            fileNameView = (TextView) itemView.findViewById(R.id.docfilename);
            notesView = (TextView) itemView.findViewById(R.id.docnotes);
            createdView = (TextView) itemView.findViewById(R.id.doccrated);

            // Notes start hidden on each fresh row, and every bind then sets their visibility
            // again.
            notesView.setVisibility(View.GONE);

        }
    }
}
