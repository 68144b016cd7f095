/*
 * Shows a list of DeviceInfo pairs as title/value rows in a RecyclerView, one inflated row per
 * entry. Binding a row that ends up with visible text also copies the device location name from
 * SearchDetailPrefs into CustomFieldKeys and saves it through the stored Context. Displaying the
 * list therefore changes the shared singletons.
 */
package com.velnerel.itm.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.DeviceCategories.Deviceinfo.DeviceInfo;
import com.velnerel.itm.data.CustomFieldKeys;
import com.velnerel.itm.data.SearchDetailPrefs;

import java.util.ArrayList;

public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.DeviceInfoHolder> {

    /**
     * Held by reference, so the caller's later edits show once the adapter is notified.
     */
    private ArrayList<DeviceInfo> models;
    /**
     * Used both to inflate rows and as the argument passed to saveItemDetail.
     */
    private Context context;

    public DeviceInfoAdapter(Context context,ArrayList<DeviceInfo> models){
        this.context = context;
        this.models =models;

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceInfoHolder holder, int position) {
        DeviceInfo model = models.get(position);

        String title = model.getFirst();
        String value = model.getSecond();

        holder.titleView.setText(title);
        holder.valueView.setText(value);

        // Each row with a value saves pldevlocNameKey, which holds the device's location name
        // (not the row's value).
        if(holder.valueView.getText().toString().length()>0) {


                // Reached only when the row shows text after setText, so a null or empty second
                // value skips the save. Rows bind again each time they scroll back into view, so
                // this save can run many times for one list.
                CustomFieldKeys.getInstance().pldevlocNameKey = SearchDetailPrefs.getInstance().pldevlocName;
                CustomFieldKeys.getInstance().saveItemDetail(context);

        }



    }

    @NonNull
    @Override
    public DeviceInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_device_info_recycler_item,parent,false);
        DeviceInfoHolder vh = new DeviceInfoHolder(view);
        return vh;
    }

    public class DeviceInfoHolder extends RecyclerView.ViewHolder{

        public TextView titleView, valueView;

        public DeviceInfoHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title_recycler);
            valueView = itemView.findViewById(R.id.tvdeviceinfo_recycler);
        }

    }
}
