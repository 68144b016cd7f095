/*
 * Fills device list rows from DeviceItem objects. Each row gets its text fields, an image fetched
 * with Picasso or a placeholder, an assignment line that depends on the assignment type, and a
 * checkout date shown only when present. Field headings are shown or hidden by the shared
 * SearchDetailPrefs setting. That step runs after the value views' visibility is decided, so
 * hidden fields lose their heading too. Each row view is tagged with the device id, and taps reach
 * the listener set through setOnItemClickListener as adapter positions.
 */
package com.velnerel.itm.DeviceListPages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private Context context;
    private ArrayList<DeviceItem> items;

    /**
     * Null until setOnItemClickListener is called; taps are dropped while it is null.
     */
    private DeviceClickListener listener;

    public DeviceListAdapter(Context context, ArrayList<DeviceItem> items) {
        this.context = context;
        this.items = items;
    }

    public interface DeviceClickListener{
        void onItemClick(int position);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceItem currentItem = items.get(position);

        String imageUrl = currentItem.getImageUrl();
        String assetTag = currentItem.getCreator();
        String model = currentItem.getModel();
        String serial = currentItem.getSerial();
        String location = currentItem.getLocation();
        String id = currentItem.getId();
        String status = currentItem.getStatus();
        String assignedto = currentItem.getAssignedUser();
        String checkoutDate = currentItem.getCheckoutDate();
        String updatedOn = currentItem.getUpdatedOn();
        String assignedType = currentItem.getAssignedType();
        String assignedLocation = currentItem.getPlaceName();
        String assignedPlaceAddress = currentItem.getPlaceLocation();

        // The row view carries the device id as its tag, so the id can be read from the view
        // alone.
        String tag = currentItem.getId();

        holder.itemView.setTag(tag);
        // The asset tag field is filled from the item's creator value.
        holder.creatorText.setText(assetTag);
        holder.modelText.setText(model);
        holder.serialText.setText(serial);
        holder.locationText.setText(location);
        holder.statusText.setText(status);
        holder.updatedOnText.setText(updatedOn);

        // assignedType must not be null. "User" shows the assignee, "Place" shows "name -
        // address", and any other value, including the literal "null", hides the field.
        if (assignedType.equalsIgnoreCase("User")){
            holder.assignedToText.setText(assignedto);
            holder.assignedToText.setVisibility(View.VISIBLE);
        }else if (assignedType.equalsIgnoreCase("Place")) {
            holder.assignedToText.setText(assignedLocation +" - "+assignedPlaceAddress);
            holder.assignedToText.setVisibility(View.VISIBLE);
        }else {
            // Each branch sets visibility explicitly, so a recycled row that hid this field shows
            // it again when the new item has an assignee or place.
            holder.assignedToText.setVisibility(View.GONE);
        }



        // Only the literal text "null" hides the date. An empty string still leaves the field
        // visible with no text.
        if(!"null".equals(checkoutDate)){
            holder.checkoutDateText.setText(checkoutDate);
            holder.checkoutDateText.setVisibility(View.VISIBLE);
        }else {
            holder.checkoutDateText.setVisibility(View.GONE);
        }

        // Any URL longer than three characters goes to Picasso, which scales and crops the image
        // to fill the view. Shorter values such as "" or "n/a" show the bundled noimage drawable.
        // The URL must not be null, because length() is called on it.
        if(imageUrl.length() > 3){
            Picasso.get().load(imageUrl).fit().centerCrop().into(holder.image);
        }else {
            holder.image.setImageResource(R.drawable.noimage);
        }



        // In "show" mode every heading is made visible first. Then a heading is hidden again
        // wherever its value view is gone, so this block relies on the assignment and checkout
        // visibility set above.
        if(SearchDetailPrefs.getInstance().deviceListHeadingHide.equalsIgnoreCase("show")){
            holder.assetTagHideText.setVisibility(View.VISIBLE);
            holder.modelHideText.setVisibility(View.VISIBLE);
            holder.locationHideText.setVisibility(View.VISIBLE);
            holder.serialHideText.setVisibility(View.VISIBLE);
            holder.assignToHideText.setVisibility(View.VISIBLE);
            holder.checkoutDateHideText.setVisibility(View.VISIBLE);
            holder.updatedOnHideText.setVisibility(View.VISIBLE);


            if(holder.assignedToText.getVisibility() == View.GONE){
                holder.assignToHideText.setVisibility(View.GONE);
            }
            if(holder.checkoutDateText.getVisibility() == View.GONE){
                holder.checkoutDateHideText.setVisibility(View.GONE);
            }
            if(holder.updatedOnText.getVisibility() == View.GONE){
                holder.updatedOnHideText.setVisibility(View.GONE);
            }
        }

        // In "hide" mode every heading is removed. The setting is compared ignoring case, and any
        // other value changes no heading, so a recycled row keeps its last heading state.
        if(SearchDetailPrefs.getInstance().deviceListHeadingHide.equalsIgnoreCase("hide")){
           holder.assetTagHideText.setVisibility(View.GONE);
            holder.modelHideText.setVisibility(View.GONE);
            holder.locationHideText.setVisibility(View.GONE);
            holder.serialHideText.setVisibility(View.GONE);
            holder.assignToHideText.setVisibility(View.GONE);
            holder.checkoutDateHideText.setVisibility(View.GONE);
            holder.updatedOnHideText.setVisibility(View.GONE);

        }


    }

    /**
     * Replaces any earlier listener; passing null stops click delivery.
     */
    public void setOnItemClickListener(DeviceClickListener listener){
        this.listener = listener;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.activity_nv_device_items, parent, false);
        return new DeviceViewHolder(v);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder{
            public ImageView image;
            /**
             * The *HideText views are the field headings switched by the SearchDetailPrefs
             * setting; the others hold the values.
             */
            public TextView assetTagHideText, creatorText, modelHideText, modelText, serialHideText, serialText, locationHideText, locationText,
                statusText, assignToHideText, assignedToText, checkoutDateHideText, checkoutDateText, updatedOnHideText, updatedOnText;

        public DeviceViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_viewas);
            creatorText = itemView.findViewById(R.id.text_view_creatoras);
            modelText = itemView.findViewById(R.id.text_view_modelas);
            serialText = itemView.findViewById(R.id.text_view_serialas);
            locationText = itemView.findViewById(R.id.text_view_locationas);
            statusText = itemView.findViewById(R.id.textView_status);
            assignedToText = itemView.findViewById(R.id.text_info_assignedto);
            checkoutDateText = itemView.findViewById(R.id.text_info_checkout_date);
            updatedOnText = itemView.findViewById(R.id.text_info_updated_on);

            assetTagHideText = itemView.findViewById(R.id.device_asset_tag_hide);
            modelHideText = itemView.findViewById(R.id.device_model_hide);
            locationHideText = itemView.findViewById(R.id.device_location_hide);
            serialHideText = itemView.findViewById(R.id.device_serial_hide);
            assignToHideText = itemView.findViewById(R.id.device_assign_to_hide);
            checkoutDateHideText = itemView.findViewById(R.id.device_checkout_date_hide);
            updatedOnHideText = itemView.findViewById(R.id.device_updated_on_hide);




            // Reports the holder's position at tap time and skips NO_POSITION, which RecyclerView
            // returns while the row is not bound to current data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION){
                            listener.onItemClick(position);
                        }
                    }
                }
            });

        }
    }
}
