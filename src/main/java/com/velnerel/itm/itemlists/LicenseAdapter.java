/*
 * Shows LicenseItem records as RecyclerView rows. The RecyclerView sizes the list through
 * getItemCount and calls onCreateViewHolder to inflate a row and find its five TextViews once. It
 * then calls onBindViewHolder for each visible position, which copies that item's name, serial,
 * batch number, checkout target and update time into the cached views. The list given to the
 * constructor is kept by reference and read on every call, so it has to match what the
 * RecyclerView was last notified about.
 */
package com.velnerel.itm.itemlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.LicenseItem;
import com.velnerel.itm.R;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseAdapter.LicenseViewHolder> {
    private ArrayList<LicenseItem> licenses;

    /**
     * The Context argument is accepted but not stored; only the list reference is kept.
     */
    public LicenseAdapter(Context context, ArrayList<LicenseItem> licenseList) {
        licenses = licenseList;
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the layout's root parameters resolve.
        View v = inflater.inflate(R.layout.frag_item_licenses_listview, parent, false);
        LicenseViewHolder evh = new LicenseViewHolder(v);
        return evh;
    }

    @Override
    public void onBindViewHolder(LicenseViewHolder holder, int position) {
        LicenseItem curLicense = licenses.get(position);
        String l_name = curLicense.getName();
        String l_serial = curLicense.getSerial();
        String l_batchno=null;
        String l_checkout=null;
        l_batchno=curLicense.getBatchNo();
        l_checkout=curLicense.getCheckoutTo();

        String l_updated_at = curLicense.getUpdatedAt();

        holder.licenseName.setText(l_name);
        holder.licenseSerial.setText(l_serial);
        holder.batchNo.setText(l_batchno);
        holder.checkoutTo.setText(l_checkout);
        holder.updatedAt.setText(l_updated_at);

    }

    @Override
    public int getItemCount() {
        return licenses.size();
    }

    /**
     * Holds the row's TextViews so that binding does no view lookups.
     */
    public class LicenseViewHolder extends RecyclerView.ViewHolder {
        public TextView licenseName;
        public TextView licenseSerial;
        public TextView batchNo;
        public TextView checkoutTo;
        public TextView updatedAt;

        public LicenseViewHolder(View itemView) {
            super(itemView);
            licenseName = itemView.findViewById(R.id.licence_name);
            licenseSerial = itemView.findViewById(R.id.licence_serial);
            batchNo=itemView.findViewById(R.id.licence_batch_no);
            checkoutTo=itemView.findViewById(R.id.licence_checkout_to);
            updatedAt = itemView.findViewById(R.id.licence_updated_at);
        }
    }

}
