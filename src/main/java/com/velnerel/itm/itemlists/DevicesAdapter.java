/*
 * Binds device items into RecyclerView rows with a Picasso-loaded image, fixed text fields,
 * optional fields hidden when their value is the string "null", and seven column headings. Whether
 * the headings show is read from the shared SearchDetailPrefs singleton on every bind. Changing
 * itemsDevicesHide and rebinding the list therefore switches them for all rows.
 */
package com.velnerel.itm.itemlists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.NagivationPages.MyitemsFolder.consumables.model.DeviceItem;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DeviceHolder> {

    /**
     * Held by reference; Picasso loads images through its global instance from Picasso.get().
     */
    private ArrayList<DeviceItem> models;

    public DevicesAdapter(Context context, ArrayList<DeviceItem> models) {
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceHolder holder, int position) {
        DeviceItem model = models.get(position);

        String asset = model.getAsset();
        String id = model.getId();
        String manufacturer = model.getManufacturer();
        String model_stext = model.getModel();
        String name = model.getName();
        String serials = model.getSerials();
        String lastUpdate = model.getLastUpdate();
        String imageUrl = model.getImageUrl();
        String project = model.getProject();

        // An image is requested only when the URL is longer than six characters. Empty values and
        // "null" (four characters) skip Picasso and clear iconView, so a reused holder does not
        // keep another row's image. imageUrl must not be null.
        if (imageUrl.length() > 6) {
            // fit() waits until iconView has been measured and resizes the image to its bounds;
            // centerCrop() fills those bounds and trims the overflow. Loading into a view replaces
            // any earlier request on that view, so fast scrolling does not land an old row's image
            // here.
            RequestCreator creator = Picasso.get().load(imageUrl);
            creator.fit();
            creator.centerCrop();
            creator.into(holder.iconView);
        } else {
            Picasso.get().cancelRequest(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }

        // Asset, id, manufacturer, model and serials are always shown, so a value of "null"
        // appears as that word.
        holder.assetView.setText(asset);
        holder.idView.setText(id);
        holder.manuView.setText(manufacturer);
        holder.modelView.setText(model_stext);
        holder.serialsView.setText(serials);

        // Name, last update and project set visibility in both branches because holders are
        // reused. Without this, a row with a real project after one with "null" would keep the
        // view hidden. A Java null leaves the view visible and empty.
        if(!"null".equals(lastUpdate)){
            holder.lastUpdateView.setVisibility(View.VISIBLE);
            holder.lastUpdateView.setText(lastUpdate);
        } else {
            holder.lastUpdateView.setVisibility(View.GONE);
        }
        if(!"null".equals(name)){
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(name);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }
        if(!"null".equals(project)){
            holder.projectView.setVisibility(View.VISIBLE);
            holder.projectView.setText(project);
        } else {
            holder.projectView.setVisibility(View.GONE);
        }


        // itemsDevicesHide must not be null. The two checks are independent and ignore case:
        // "Show" shows all seven headings and "HIDE" hides them. Any other value leaves them as
        // the layout or the previous bind set them.
        if (SearchDetailPrefs.getInstance().itemsDevicesHide.equalsIgnoreCase("show")) {

            holder.tagHeadingView.setVisibility(View.VISIBLE);
            holder.nameHeadingView.setVisibility(View.VISIBLE);
            holder.modelHeadingView.setVisibility(View.VISIBLE);
            holder.manuHeadingView.setVisibility(View.VISIBLE);
            holder.serialHeadingView.setVisibility(View.VISIBLE);
            holder.projectHeadingView.setVisibility(View.VISIBLE);
            holder.checkoutDateHeadingView.setVisibility(View.VISIBLE);

        }
        if (SearchDetailPrefs.getInstance().itemsDevicesHide.equalsIgnoreCase("hide")) {
            holder.tagHeadingView.setVisibility(View.GONE);
            holder.nameHeadingView.setVisibility(View.GONE);
            holder.modelHeadingView.setVisibility(View.GONE);
            holder.manuHeadingView.setVisibility(View.GONE);
            holder.serialHeadingView.setVisibility(View.GONE);
            holder.projectHeadingView.setVisibility(View.GONE);
            holder.checkoutDateHeadingView.setVisibility(View.GONE);
        }

    }

    /**
     * Inflated from the parent's context without attaching, since RecyclerView adds the row
     * itself.
     */
    @NonNull
    @Override
    public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_item_devices_listview, parent, false);
        DeviceHolder vh = new DeviceHolder(view);
        return vh;
    }

    /**
     * Holds the image, the eight value views and the seven heading views of one row.
     */
    public class DeviceHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView assetView, idView, nameView, modelView, manuView, serialsView, projectView, lastUpdateView;

        public TextView tagHeadingView,nameHeadingView,modelHeadingView,manuHeadingView,serialHeadingView,projectHeadingView,checkoutDateHeadingView;

        public DeviceHolder(@NonNull View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.imageicon);
            assetView = (TextView) itemView.findViewById(R.id.textView_asset);
            idView = (TextView) itemView.findViewById(R.id.textView_id);
            nameView = (TextView) itemView.findViewById(R.id.textView_name);
            modelView = (TextView) itemView.findViewById(R.id.textView_model);
            manuView = (TextView) itemView.findViewById(R.id.textView_manu);
            serialsView = (TextView) itemView.findViewById(R.id.textView_serials);
            projectView = (TextView) itemView.findViewById(R.id.textview_deviceproject);
            lastUpdateView = (TextView) itemView.findViewById(R.id.textView_lastup);

            tagHeadingView = (TextView) itemView.findViewById(R.id.heading_device_tag);
            nameHeadingView = (TextView) itemView.findViewById(R.id.heading_device_name);
            modelHeadingView = (TextView) itemView.findViewById(R.id.heading_device_model);
            manuHeadingView = (TextView) itemView.findViewById(R.id.heading_device_manu);
            serialHeadingView = (TextView) itemView.findViewById(R.id.heading_device_serial);
            projectHeadingView = (TextView) itemView.findViewById(R.id.heading_device_project);
            checkoutDateHeadingView = (TextView) itemView.findViewById(R.id.heading_device_checkout_date);

            // Name, last update and project start hidden on a freshly inflated row;
            // onBindViewHolder sets them again on every bind.
            nameView.setVisibility(View.GONE);
            lastUpdateView.setVisibility(View.GONE);
            projectView.setVisibility(View.GONE);

        }
    }

}
