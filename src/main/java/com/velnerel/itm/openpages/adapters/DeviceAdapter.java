/*
 * Adapter that shows a list of DeviceItem entries in a RecyclerView, one inflated row per item.
 * onBindViewHolder fills the action, asset type and date directly and picks a title by falling
 * back through several fields. Each row's click handler passes the adapter position to an
 * OnDeviceClickListener when one is held.
 */
package com.velnerel.itm.openpages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

/**
 * Shows the list passed in as it is; getItemCount reads that same list each time.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    private ArrayList<DeviceItem> devices;
    private Context context;
    private OnDeviceClickListener listener;



    public DeviceAdapter(Context context, ArrayList<DeviceItem> devices){
        this.context = context;
        this.devices = devices;

    }

    @Override
    public DeviceViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_dashoard_device_items, parent, false);
        return new DeviceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceItem deviceItem = devices.get(position);
        String loc_id = deviceItem.getLocId();
        String actionType = deviceItem.getActionType();
        String title = deviceItem.getTitle();
        String assetType = deviceItem.getAssetType();
        String name = deviceItem.getName();
        String iccid_recived = deviceItem.getIccidReceived();
        String carrier = deviceItem.getCarrier();
        String env_recived = deviceItem.getEnvReceived();
        String env_issued = deviceItem.getEnvIssued();
        String iccid_issued = deviceItem.getIccidIssued();
        String in_out_date = deviceItem.getInOutDate();


        holder.actionType.setText(actionType);
        // Missing values arrive as the text "null", so the checks compare against that string.
        if (!title.equals("null")){
            holder.title.setText(title);
        }else{
            // Fallback order: title, then name, then the ICCID pair, then the envelope pair. If
            // every field is "null", the title view's text is left unchanged.
            if(!name.equals("null")){
                holder.title.setText(name);
            }else if (!iccid_issued.equals("null") | !iccid_recived.equals("null")){
                holder.title.setText(iccid_issued + " - " + iccid_recived);
            }else if(!env_issued.equals("null") | !env_recived.equals("null")){
                holder.title.setText(env_issued + " - " + env_recived);
            }
        }


        holder.assetType.setText(assetType);
        holder.inOutDate.setText(in_out_date);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView actionType, assetType, inOutDate, title;
        public DeviceViewHolder( View itemView) {
            super(itemView);
            actionType = itemView.findViewById(R.id.text_view_action_type);
            assetType = itemView.findViewById(R.id.text_view_asset_type);
            title = itemView.findViewById(R.id.dashboard_device_title);
            TextView assetTypeLabel = itemView.findViewById(R.id.text_view_asset_type_label);
            LinearLayout assetTypeLayout = itemView.findViewById(R.id.text_view_asset_type_layout);
            inOutDate = itemView.findViewById(R.id.text_info_in_out_date);
            // One listener per holder; the position is read when the click happens, so it stays
            // correct after the rows shift.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener !=null){
                        int position = getAdapterPosition();
                        // NO_POSITION is returned while the row is being removed or the adapter's
                        // data is changing, so such clicks are dropped.
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
    public interface OnDeviceClickListener{
        void onItemClick(int position);
    }
}
