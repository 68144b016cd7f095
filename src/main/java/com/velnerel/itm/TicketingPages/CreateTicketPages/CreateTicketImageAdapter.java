/*
 * Binds each attachment to a ticket_attach_file_item row. The file at fileName is decoded at
 * reduced size for the thumbnail, with the attachment icon when nothing decodes, and the row shows
 * only the file's name. The adapter keeps the caller's list reference, so the caller changes that
 * list and then notifies the adapter.
 */
package com.velnerel.itm.TicketingPages.CreateTicketPages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the attachments uploaded from CreateTicket or for a comment. An image file shows as a
 * thumbnail, any other file as the attachment icon, each with its file name. Each row's tag is the server id, which the
 * swipe-to-delete handler reads.
 */
public class CreateTicketImageAdapter extends RecyclerView.Adapter<CreateTicketImageAdapter.ImageViewHolder> {

    private Context context;
    private ArrayList<CreateTicketImage> items;

    public CreateTicketImageAdapter(Context context, ArrayList<CreateTicketImage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ticket_attach_file_item, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        CreateTicketImage currentItem = items.get(position);
        // fileName is the local file that was uploaded; a document has no decodable bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes every fourth pixel in each direction, so a 4000x3000 photo becomes a 1000x750
        // bitmap, which keeps grid thumbnails small in memory.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(currentItem.getFileName(), options);
        // decodeFile returns null for a file it cannot read or decode, which selects the icon
        // branch.
        if (bitmap != null) {
            holder.fileImage.setImageBitmap(bitmap);
        } else {
            holder.fileImage.setImageResource(R.drawable.ic_attachment);
        }
        // Only the last path segment is shown, e.g. /storage/docs/report.pdf shows report.pdf.
        holder.fileNameText.setText(new File(currentItem.getFileName()).getName());
        // Set on every bind because rows are recycled; a row would otherwise carry the server id
        // of the attachment it showed before.
        holder.itemView.setTag(currentItem.getServerId());
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView fileImage;
        TextView fileNameText;

        public ImageViewHolder(View itemView) {
            super(itemView);
            fileImage = itemView.findViewById(R.id.attach_file_image);
            fileNameText = itemView.findViewById(R.id.attach_file_name);
        }
    }
}
