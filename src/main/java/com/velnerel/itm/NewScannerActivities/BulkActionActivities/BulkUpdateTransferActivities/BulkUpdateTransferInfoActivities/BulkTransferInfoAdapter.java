/*
 * Shows one row per BulkTransferItem with its asset tag, status and device id, reading the list
 * given to the constructor on every bind. Tapping a row reports its adapter position to the public
 * itemClickListener field if one is set. Each row's stop button opens a confirmation dialog built
 * on the adapter's context.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities.BulkUpdateTransferInfoActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.network.NetworkUtils;

import java.util.ArrayList;

public class BulkTransferInfoAdapter extends RecyclerView.Adapter<BulkTransferInfoAdapter.ItemViewHolder> {

    /**
     * Used both to inflate rows and as the owner of the AlertDialog, so it has to be a context
     * that can show dialogs, such as an Activity.
     */
    private Context context;

    /**
     * Stored by reference, not copied, so changes the caller makes to the list appear here once
     * the recycler is notified or given a new adapter.
     */
    private ArrayList<BulkTransferItem> items;
    /**
     * The constructor does not set it, and row taps are dropped while it is null.
     */
    public ItemClickListener itemClickListener;

    /**
     * An inner class rather than a static one, so the click handler reads the adapter's current
     * itemClickListener at tap time.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView assetTagView,statusView,deviceIdView;

        Button stopButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            assetTagView = itemView.findViewById(R.id.device_transfer_asset_tag);
            statusView = itemView.findViewById(R.id.device_transfer_status);
            deviceIdView = itemView.findViewById(R.id.transfer_device_id);
            stopButton = itemView.findViewById(R.id.transfer_stop_btn);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position can be NO_POSITION while the item is being removed or
                        // before layout. In that case the tap is ignored rather than passing -1
                        // on.
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemStopClick(position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes no row position. The Ok handler checks connectivity through NetworkUtils and shows a
     * long toast only when offline. Cancel closes the dialog with no further action.
     */
    private void showStopConfirmDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Are you want stop transfer for the particular device ?");
        // Back presses and outside taps do not close it, so the user has to choose Ok or Cancel.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!NetworkUtils.isConnected(context)) {
                           Toast.makeText(context, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                        }
                    }
                })

                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.show();

    }


    public interface ItemClickListener {

        void onItemStopClick(int pos);
    }

    public BulkTransferInfoAdapter(Context context, ArrayList<BulkTransferItem> itemList) {
        this.context = context;
        this.items = itemList;
    }

    @Override
    public BulkTransferInfoAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bulk_update_transfer_info_item, parent, false);
        BulkTransferInfoAdapter.ItemViewHolder holder = new BulkTransferInfoAdapter.ItemViewHolder(view);
        return holder;

    }

    @Override
    public void onBindViewHolder(BulkTransferInfoAdapter.ItemViewHolder holder, int position) {
        BulkTransferItem currentItem = items.get(position);

        String assetTag = currentItem.getAssetTag();
        String status = currentItem.getStatus();
        String deviceId = currentItem.getDeviceId();

        holder.assetTagView.setText(assetTag);
        holder.statusView.setText(status);
        holder.deviceIdView.setText(deviceId);

        // Set again on every bind because holders are recycled, and the new listener replaces the
        // one from the row this holder showed before.
        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStopConfirmDialog();
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
