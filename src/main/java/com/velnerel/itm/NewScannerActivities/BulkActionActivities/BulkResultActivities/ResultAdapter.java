/*
 * Binds each ResultItem to a bulk_result_items row showing asset tag, message and asset id, with a
 * success or failure icon chosen by the item's status. Each call to getItemCount also pushes the
 * list size to BulkResultActivity's total label. Row clicks are passed by adapter position to the
 * optional public listener.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkResultActivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private ArrayList<ResultItem> items;
    /**
     * Null until a caller assigns it; clicks are ignored while it is null.
     */
    public ItemClickListener listener;
    private Context context;

    public ResultAdapter(Context context, ArrayList<ResultItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bulk_result_items, parent, false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
        ResultItem item = items.get(position);
        String status = item.getStatus();
        String assetTag = item.getAssetTag();
        String message = item.getMessage();
        String assetId = item.getAssetId();
        holder.assetTagView.setText(assetTag);
        holder.messageView.setText(message);
        holder.assetIdView.setText(assetId);
        // The match ignores case, so "success" or "SUCCESS" shows the success icon and any other
        // status, such as "failed", shows the failure icon. Both icons are set on every bind
        // because a recycled row keeps the visibility left by its previous item.
        if (status.equalsIgnoreCase("Success")) {
            holder.successIcon.setVisibility(View.VISIBLE);
            holder.failedIcon.setVisibility(View.GONE);
        } else {
            holder.failedIcon.setVisibility(View.VISIBLE);
            holder.successIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this whenever it needs the count, so the total label follows the list
        // size; for example, 4 items show "4".
        BulkResultActivity.updateTotal(items.size());
        return items.size();
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        public TextView assetTagView, messageView, assetIdView;
        ImageView successIcon, failedIcon;

        public ResultViewHolder(@NonNull View itemView) {
            super(itemView);
            assetTagView = itemView.findViewById(R.id.bulk_result_asset_tag);
            messageView = itemView.findViewById(R.id.bulk_result_asset_message);
            assetIdView = itemView.findViewById(R.id.bulk_result_asset_id);
            successIcon = itemView.findViewById(R.id.success_icon);
            failedIcon = itemView.findViewById(R.id.failed_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResultAdapter.this.listener != null) {
                        // NO_POSITION is returned when the row is no longer bound, for example
                        // during removal, so such clicks are dropped.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
