/*
 * Binds scanned assets into rows that show the asset tag, the user and a success or failed state,
 * where a URL check value of No marks a row as failed. Rows report the number of failed items to
 * BulkScannerActivity through its static methods, and the remove icon hands the bound item back to
 * that activity for removal. The item count and a failed flag are saved to ScanPrefs as rows are
 * counted and bound.
 */
package com.velnerel.itm.NewScannerActivities;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;

import java.util.ArrayList;

public class ScannedAssetAdapter extends RecyclerView.Adapter<ScannedAssetAdapter.ScannedAssetViewHolder> {
    private Context context;
    private ArrayList<ScanItem> scannedAssets;
    // Number of bound assets whose URL check answered "No"
    int noCount = 0;

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public ScannedAssetAdapter(Context context, ArrayList<ScanItem> scannedAssets) {
        this.context = context;
        this.scannedAssets = scannedAssets;
    }

    @Override
    public int getItemCount() {
        // Every call stores the current size in ScanPrefs and saves it, so the saved scan count
        // follows the list whenever RecyclerView asks for the count.
        ScanPrefs.getInstance().scanCount = scannedAssets.size();
        ScanPrefs.getInstance().saveScan(context);
        return scannedAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull  ScannedAssetViewHolder holder, int position) {
        final ScanItem asset = scannedAssets.get(position);
        String assetTag = asset.getAssetTag();
        String url = asset.getUrlCheck();
        String name = asset.getUserName();
        String error = asset.getError();

        // The bound item is kept as the row tag so the remove click passes the item currently
        // shown, not one tied to an old position.
        holder.itemView.setTag(scannedAssets.get(position));
        holder.assetTagText.setText(assetTag);
        // Each bind resets the row to the success state first, because a recycled holder keeps the
        // icons and texts of its previous row.
        holder.failedIcon.setVisibility(View.GONE);
        holder.successIcon.setVisibility(View.VISIBLE);
        holder.errorText.setVisibility(View.GONE);
        holder.userText.setVisibility(View.VISIBLE);
        holder.userText.setText(name);
        holder.urlCheckText.setText(url);


        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // url is the value captured when this row was bound. For a failed row the count
                // drops by one, for example from 3 to 2, and the new count goes to showNextButton.
                BulkScannerActivity.removeScannedItem(holder.itemView.getTag());
                if(url.equalsIgnoreCase("No")){
                    noCount--;
                    BulkScannerActivity.showNextButton(noCount);
                }
            }
        });
        // Counts the "No" rows of the list, so rebinding a row does not count it twice.
        if(url.equalsIgnoreCase("No")){
             noCount = 0;
             for (ScanItem item : scannedAssets) if (item.getUrlCheck().equalsIgnoreCase("No")) noCount++;
             holder.successIcon.setVisibility(View.GONE);
             holder.errorText.setVisibility(View.VISIBLE);
             holder.failedIcon.setVisibility(View.VISIBLE);
            BulkScannerActivity.showRemoveInvalid(noCount);
        }
        // Only the literal text null, in any case, hides the user line; a null name itself throws
        // here.
        if(name.equalsIgnoreCase("null")){
            holder.userText.setVisibility(View.GONE);
        }

        holder.errorText.setText(error);
        // errorText is made visible above only for failed rows, so for other rows it stays hidden
        // whatever the error holds.
        if(error.equalsIgnoreCase("null")){
            holder.errorText.setVisibility(View.GONE);
        }

        // A visibility of 0 is View.VISIBLE, so this runs only for rows shown as failed; it sets
        // the flag to no_show and saves it, and nothing here sets it back.
        if(holder.failedIcon.getVisibility() == 0){
            ScanPrefs.getInstance().failedIcon = "no_show";
            Log.i("SITM","No Show");
            ScanPrefs.getInstance().saveTitles(context);
        }

    }

    @NonNull
    @Override
    public ScannedAssetViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.bulk_scanner_adapter_item, parent, false);
        return new ScannedAssetViewHolder(view);
    }

    public class ScannedAssetViewHolder extends RecyclerView.ViewHolder{
        public TextView assetTagText;
        public TextView userText;
        public TextView urlCheckText;
        public TextView errorText;
        ImageView failedIcon;
        ImageView successIcon;
        ImageView removeIcon;

        public ScannedAssetViewHolder(@NonNull View itemView) {
            super(itemView);
            assetTagText = itemView.findViewById(R.id.scanner_asset_tag_id);
            successIcon = itemView.findViewById(R.id.success_icon);
            failedIcon = itemView.findViewById(R.id.failed_icon);
            errorText = itemView.findViewById(R.id.error_text);
            userText = itemView.findViewById(R.id.scanner_user_text);
            removeIcon = itemView.findViewById(R.id.remove_scanned_asset);
            urlCheckText = itemView.findViewById(R.id.url_check);
        }
    }
}
