/*
 * Shows a ticket's attachments as list rows and lets the user open image attachments in a zoomable
 * full-screen dialog. Binding copies each AttachmentItem's name, extension, download text and view
 * URL into the row, and shows the view button only for image extensions. A view click reads the
 * URL back from the row and shows a blocking progress dialog. It then sends a Volley image request
 * with session token headers, on a request queue shared by all adapter instances. The response
 * replaces the progress dialog with the image dialog, failures become toasts, and row clicks go to
 * an optional position listener.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import com.github.chrisbanes.photoview.PhotoView;
import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachmentAdapter  extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {
    private Context context;
    private ArrayList<AttachmentItem> items;
    private AttachmentAdapter.OnAttachmentClickListener listener;
    /**
     * Static, so every adapter instance shares one queue; it is created lazily on the first view
     * click from the application context, so it is not tied to the lifetime of any one activity.
     */
    static RequestQueue requestQueue;
    /**
     * Set on each view click and dismissed by whichever of the image callbacks runs.
     */
    ProgressDialog progressDialog;

    public AttachmentAdapter(Context context, ArrayList<AttachmentItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnAttachmentClickListener {
        void onAttachmentClick(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        AttachmentItem item = items.get(position);
        item.init();

        String name = item.getName();
        String ext = item.getExt();
        String down = item.getDown();
        String downText = item.getDownText();

        item.refresh();

        // The view URL goes into a row TextView because the click handler reads it back from
        // there, so a click always uses what the row currently shows, even after the holder is
        // rebound to another item.
        holder.urlText.setText(down);
        holder.nameText.setText(name);
        holder.downText.setText(downText);
        holder.extText.setText(ext);

        // This is a substring test, so "png", "jpg" or "jpeg" anywhere in the extension text
        // matches. Other rows hide the button, also when a recycled row had shown it.
        if (holder.extText.getText().toString().contains("png") || holder.extText.getText().toString().contains("jpg") || holder.extText.getText().toString().contains("jpeg")){
            holder.viewButton.setVisibility(View.VISIBLE);
        } else holder.viewButton.setVisibility(View.GONE);


        holder.viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("SITM", "Onclick");
                String urlString = holder.urlText.getText().toString();

                Log.i("SITM", "Attach View URL : " + urlString);

                // An empty URL shows the "No file to view" toast; a one-character URL matches
                // neither branch and the click does nothing.
                if (urlString.length() > 1) {

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Please wait... ");

                    progressDialog.show();

                    // Width and height limits of 0 leave the decoded bitmap at full size, so the
                    // scale type has no effect on decoding here.
                    Request<Bitmap> requestImage = new ImageRequest(urlString, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.ticket_info_attach_image_view);
                            // A full-window size with a transparent window background lets the
                            // PhotoView take the whole screen without the default dialog frame.
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            // The progress dialog is not cancelable, so this dismissal or the one
                            // in the error listener is what removes it.
                            progressDialog.dismiss();

                            PhotoView ivImage = (PhotoView) dialog.findViewById(R.id.attach_image_view);
                            ivImage.setImageBitmap(response);
                            dialog.show();

                        }
                    }, 0, 0, ImageView.ScaleType.FIT_CENTER, null,
                            new Response.ErrorListener() {
                                public void onErrorResponse(VolleyError error) {
                                    String errorMsg = "";
                                    error.printStackTrace();
                                    progressDialog.dismiss();

                                    // Each listed error type gets its own toast; any other
                                    // VolleyError, such as an authentication or parse failure,
                                    // only closes the progress dialog and prints the stack trace.
                                    if (error instanceof NetworkError) {
                                        errorMsg = "Cannot connect to Internet! Please check your internet connection.";
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                                    } else if (error instanceof ServerError) {

                                        errorMsg = "The server could not be found. Please try again after some time!!";
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                                    } else if (error.toString().contains("com.android.volley.NoConnectionError")) {

                                        errorMsg = "Cannot connect to Internet!Please check your internet connection.";
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                                    } else if (error instanceof TimeoutError) {

                                        errorMsg = "Connection TimeOut! Please check your internet connection.";
                                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("token", SessionPrefs.getInstance().token);
                            params.put("apptoken", "YOUR_APP_TOKEN");
                            params.put("Content-Type", "application/x-www-form-urlencoded");

                            return params;
                        }


                    };
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                    }
                    // A 2000 ms timeout with zero retries and a 1.0 backoff multiplier: a server
                    // that takes longer than two seconds fails once with a TimeoutError and is not
                    // asked again.
                    requestImage.setRetryPolicy(new DefaultRetryPolicy(
                            2000,
                            0,
                            1.0F));
                    // Caching is off, so each view click downloads the image again.
                    requestImage.setShouldCache(false);
                    requestQueue.add(requestImage);
                } else if (urlString.equalsIgnoreCase("")) {
                    Toast.makeText(context, "No file to view", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The download button reads the row's download text, not the view URL.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlString = holder.downText.getText().toString();
                if (urlString.length() > 0) {
                    // The cast means context must be an Activity; any other Context throws
                    // ClassCastException when the download button is clicked. The dialog shows a
                    // message with Ok and Cancel buttons, the Cancel callback is empty, and no
                    // network request is made in this handler.
                    MessageDialog.Builder builder = new MessageDialog.Builder((Activity) context);
                    builder.setTitle("Download");
                    builder.setMessage("Downloading is on process, It will update soon");
                    builder.setNegativeButtonText("Cancel");
                    builder.setPositiveButtonColor("#CC0000");
                    builder.setPositiveButtonText("Ok");
                    builder.setNegativeButtonColor("#FFA9A7A8");
                    builder.setIconResource(R.drawable.gif_download);
                    builder.setCancelable(false);
                    builder.setOnNegativeClicked(new DialogCallback() {
                        @Override
                        public void onClick() {

                        }
                    });
                    builder.build();
                } else if (urlString.equalsIgnoreCase("")) {
                    Toast.makeText(context, "No file attached", Toast.LENGTH_LONG).show();
                }

            }
        });


    }

    /**
     * Looks up the row's views once per holder. A row click goes to the listener only when one is
     * set and the holder still has an adapter position; NO_POSITION occurs while the item is being
     * removed or the data refreshed.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView urlText,nameText, downText,extText;
        ImageView viewButton,downloadButton;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            urlText =  itemView.findViewById(R.id.attach_vi);
            nameText =  itemView.findViewById(R.id.attach_name);
            downText =  itemView.findViewById(R.id.attach_down);
            downloadButton = itemView.findViewById(R.id.attach_download);
            viewButton = itemView.findViewById(R.id.attach_view);
            extText = itemView.findViewById(R.id.ext);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onAttachmentClick(position);
                        }
                    }
                }
            });
        }
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.ticket_info_image_item,parent,false);
        return new AttachmentViewHolder(view);
    }
}
