/*
 * Binds a list of RequestableDevice items into rows that show device details, an image loaded
 * through Picasso, and one of two icons depending on whether the row already has a request id.
 * Tapping the request icon asks for confirmation and then sends a GET to ApiUrls.requestDeviceUrl
 * with the row's device id appended, through one Volley queue held statically for the whole app.
 * The device id travels from onBindViewHolder to the request through the holder's hidden
 * requestIdHiddenText view, so the request goes to whatever device was last bound to that row. A
 * successful reply shows the server's title and message, and its OK button opens
 * Requestable_devices.
 */
package com.velnerel.itm.NagivationPages.RequestableDevicePage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.velnerel.itm.R;
import com.velnerel.itm.config.ApiUrls;
import com.velnerel.itm.data.SearchDetailPrefs;
import com.velnerel.itm.data.prefs.SessionPrefs;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestableDeviceAdapter extends RecyclerView.Adapter<RequestableDeviceAdapter.RequestableDeviceViewHolder> {
    private Context context;
    private ArrayList<RequestableDevice> devices;
    /**
     * Overwritten on every bind, so after scrolling it holds the id of whichever row was bound
     * last; requestDevice reads the id from the holder's own view instead.
     */
    String deviceId;
    /**
     * Static, so every adapter instance and every holder share it; getSharedRequestQueue creates
     * it on first use.
     */
    private static RequestQueue sharedRequestQueue;

    /**
     * Synchronized lazy creation: the first caller builds the queue and later callers get the same
     * one. The queue is built from the application context rather than from the adapter's context.
     */
    private static synchronized RequestQueue getSharedRequestQueue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes to it show up after
     * a notify call.
     */
    public RequestableDeviceAdapter(Context context, ArrayList<RequestableDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RequestableDeviceViewHolder holder, int position) {
        final RequestableDevice device = devices.get(position);

        String imageIcon = device.getImage();
        String creator = device.getCreator();
        String model = device.getModel();
        String serial = device.getSerial();
        String location = device.getLocation();
        String requestTextText = device.getHeader();
        String manu = device.getManufacturer();
        String requestIDText= device.getRequestId();
        // Also written to the adapter-wide field; the copy placed into requestIdHiddenText below
        // is what requestDevice later sends.
        deviceId =device.getDeviceId();


        holder.creatorText.setText(creator);
        holder.modelText.setText(model);
        holder.serialText.setText(serial);
        holder.locationText.setText(location);
        holder.headerText.setText(requestTextText);
        holder.manufacturerText.setText(manu);
        holder.requestIdText.setText(requestIDText);
        holder.requestIdHiddenText.setText(deviceId);


        // Only strings longer than 6 characters are loaded, so a value such as "null" (4
        // characters) skips Picasso and shows the placeholder. A null image string throws
        // here.
        if(imageIcon.length()>6){
            RequestCreator requestCreator = Picasso.get().load(imageIcon);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(holder.iconImage);
        } else {
            // Cancelling matters because holders are recycled: a load started for a previous row
            // could finish later and replace the placeholder with that row's image.
            Picasso.get().cancelRequest(holder.iconImage);
            holder.iconImage.setImageResource(R.drawable.noimage);
        }

        // A request id of "null" means the device has not been requested yet
        if(holder.requestIdText.getText().toString().equalsIgnoreCase("null")){
            // Both branches set both icons because a recycled holder keeps the visibility left by
            // its previous row.
            holder.clickEventImage.setVisibility(View.GONE);
            holder.thumbImage.setVisibility(View.VISIBLE);
        } else {
            holder.clickEventImage.setVisibility(View.VISIBLE);
            holder.thumbImage.setVisibility(View.GONE);
        }
        // The six asset heading labels are shown for "show" and hidden for "hide"; any other value
        // leaves them as the layout or the holder's previous row left them. A null preference
        // value throws here.
        if(SearchDetailPrefs.getInstance().requiredItemsHeadingHide.equalsIgnoreCase("show")){
            holder.assetTagHiddenText.setVisibility(View.VISIBLE);
            holder.assetModelHiddenText.setVisibility(View.VISIBLE);
            holder.assetNameHiddenText.setVisibility(View.VISIBLE);
            holder.assetSerialHiddenText.setVisibility(View.VISIBLE);
            holder.assetLocationHiddenText.setVisibility(View.VISIBLE);
            holder.assetLabelHiddenText.setVisibility(View.VISIBLE);
        }
        if(SearchDetailPrefs.getInstance().requiredItemsHeadingHide.equalsIgnoreCase("hide")){
            holder.assetTagHiddenText.setVisibility(View.GONE);
            holder.assetModelHiddenText.setVisibility(View.GONE);
            holder.assetNameHiddenText.setVisibility(View.GONE);
            holder.assetSerialHiddenText.setVisibility(View.GONE);
            holder.assetLocationHiddenText.setVisibility(View.GONE);
            holder.assetLabelHiddenText.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RequestableDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself; the
        // parent is still passed so the item root's layout params are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.activity_requestable_device_item, parent, false);
        return new RequestableDeviceViewHolder(v);
    }

    /**
     * Non-static inner class, so its listeners can use the adapter's context and the shared queue.
     */
    public class RequestableDeviceViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconImage;
        public TextView creatorText;
        public TextView modelText;
        public TextView serialText;
        public TextView locationText;
        public TextView headerText;
        public TextView manufacturerText;
        public TextView requestIdText;
        public TextView requestIdHiddenText;
        public ImageView clickEventImage;
        public ImageView thumbImage;
        public TextView assetTagHiddenText;
        public TextView assetModelHiddenText;
        public TextView assetNameHiddenText;
        public TextView assetSerialHiddenText;
        public TextView assetLocationHiddenText;
        public TextView assetLabelHiddenText;
        /**
         * Set once per holder, in the constructor, to the shared static queue.
         */
        RequestQueue requestQueue;

        public RequestableDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            iconImage = itemView.findViewById(R.id.imageicon);
            creatorText = itemView.findViewById(R.id.text_view_creator);
            modelText = itemView.findViewById(R.id.text_view_model);
            serialText = itemView.findViewById(R.id.text_view_serial);
            locationText = itemView.findViewById(R.id.text_view_location);
            headerText = itemView.findViewById(R.id.textViewldl);
            manufacturerText = itemView.findViewById(R.id.text_view_manuname);
            requestIdText = itemView.findViewById(R.id.hide_request_id);
            requestIdHiddenText = itemView.findViewById(R.id.hide_re_id);
            clickEventImage = itemView.findViewById(R.id.image_clickevent);
            thumbImage = itemView.findViewById(R.id.image_thumbimage);
            assetTagHiddenText = itemView.findViewById(R.id.asset_tag_hide);
            assetModelHiddenText = itemView.findViewById(R.id.asset_model_name_hide);
            assetNameHiddenText = itemView.findViewById(R.id.asset_name_hide);
            assetSerialHiddenText = itemView.findViewById(R.id.asset_serial_hide);
            assetLocationHiddenText = itemView.findViewById(R.id.asset_location_hide);
            assetLabelHiddenText = itemView.findViewById(R.id.asset_label_name_hide);



            // The thumb icon is visible only for rows without a request id, so this path starts a
            // new request. The dialog cannot be dismissed by tapping outside it or by Back; only
            // OK sends the request, and CANCEL closes it without doing anything.
            thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(R.drawable.ic_error_outline_yellow);
                    builder.setCancelable(false);
                    builder.setTitle("Are you sure to make request for this device?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestDevice();
                        }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();

                }
            });


            // Shown for rows that already have a request id; it only informs the user and sends
            // nothing.
            clickEventImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setIcon(R.drawable.ic_done_green);
                    builder.setTitle("Already Requested!");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            });


             // Every holder uses one queue shared across the app, set when it is created.
             requestQueue = getSharedRequestQueue(context);
        }


        /**
         * Builds the URL by appending the device id held in this holder's hidden text view, for
         * example the base URL followed by 42, and queues a GET with no body. The reply is read as
         * a JSON object with status, section and msg keys.
         */
        private void requestDevice() {
            String requestDevice = ApiUrls.requestDeviceUrl + requestIdHiddenText.getText().toString();
            Log.e("SITM","url"+requestDevice);
            StringRequest sr = new StringRequest(Request.Method.GET, requestDevice, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("SITM", "success" + response);
                    try {
                        JSONObject mainObject = new JSONObject(response);
                        // Only a status of success, in any letter case, shows the dialog; any
                        // other status shows the raw response in a toast. A reply that is not
                        // JSON, or that lacks one of the keys read here, lands in the catch and
                        // only prints the stack trace, so the user sees nothing.
                        if (mainObject.getString("status").equalsIgnoreCase("success")) {
                            String title = mainObject.getString("section");
                            String msg = mainObject.getString("msg");
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setIcon(R.drawable.ic_done_green);
                            builder.setCancelable(false);
                            builder.setTitle(title);
                            builder.setMessage(msg);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Since the dialog cannot be cancelled, OK is the only way to
                                    // close it, and it starts a new Requestable_devices activity
                                    // from the adapter's context.
                                    Intent intent = new Intent(context, Requestable_devices.class);
                                    context.startActivity(intent);
                                }
                            });
                            builder.show();

                        } else {
                            Toast.makeText(context, "Some thing went wrong due to " + response, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures show Volley's error text in a long toast.
                    Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    if (SessionPrefs.getInstance().token.length() > 0) {
                        params.put("token", SessionPrefs.getInstance().token);
                        params.put("apptoken", "YOUR_APP_TOKEN");
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                    } else {
                        params.put("Content-Type", "application/x-www-form-urlencoded");
                        params.put("apptoken", "YOUR_APP_TOKEN");
                    }
                    return params;
                }
            };

            requestQueue.add(sr);


        }
    }
}
