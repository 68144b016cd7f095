/*
 * Shows the attachments of one message as rows that carry the id, name, view URL and file path as
 * text. Image extensions show a view icon. Tapping it fetches the URL held in the row's view text
 * through Volley with session headers, showing a progress dialog and then a full-screen image
 * dialog, or a toast chosen by the error type. The download icon opens a MessageDialog notice.
 * Every instance shares one static request queue, while the progress dialog field is replaced on
 * each view tap.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import com.uikit.dialog.message.DialogCallback;
import com.uikit.dialog.message.MessageDialog;
import com.velnerel.itm.R;
import com.velnerel.itm.data.prefs.SessionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.AttachmentViewHolder> {

    private Context context;


    /**
     * Static, so all adapters share it. It is built from the application context so that the queue
     * does not hold an Activity.
     */
    static RequestQueue requestQueue;
    private OnItemClickListener listener;
    private ArrayList<AttachmentInfo> attachments;
    /**
     * Replaced on each view tap; the response and error callbacks dismiss whichever dialog this
     * field holds when they run.
     */
    ProgressDialog progressDialog;

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {
        /**
         * viewText and downloadText carry the URL and file path, and the click handlers read these
         * values back from the views.
         */
        TextView attachId, attachName, tfid, viewText, downloadText;
        ImageView downloadIcon, viewIcon;


        public AttachmentViewHolder(View itemView) {
            super(itemView);

            attachId = (TextView) itemView.findViewById(R.id.cmt_ls_attach_id);
            attachName = (TextView) itemView.findViewById(R.id.cmt_ls_attach_name);
            downloadIcon = (ImageView) itemView.findViewById(R.id.cmt_ls_attach_download);
            downloadText = (TextView) itemView.findViewById(R.id.cmt_ls_attach_down);
            viewIcon = (ImageView) itemView.findViewById(R.id.cmt_ls_attach_view);
            viewText = (TextView) itemView.findViewById(R.id.view);
            tfid = (TextView) itemView.findViewById(R.id.Tfid);
            // Lets a long name scroll inside its TextView instead of being cut off.
            attachName.setMovementMethod(new ScrollingMovementMethod());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        int position = getAdapterPosition();
                        // Drops clicks while the holder has no adapter position, such as during
                        // removal.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);

                        }
                    }
                }
            });
        }


    }

    public AttachmentAdapter(Context cContext, ArrayList<AttachmentInfo> attachments) {

        this.context = cContext;
        this.attachments = attachments;

    }

    public interface OnItemClickListener {
        void onItemClick(int position);

    }


    @Override
    public AttachmentAdapter.AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View convertView = (View) LayoutInflater.from(this.context).inflate(R.layout.comment_list_attach_image_item, parent, false);

        return new AttachmentAdapter.AttachmentViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(AttachmentAdapter.AttachmentViewHolder holder, final int position) {

        // Indexes the same list object that MessageAdapter filled during its bind.
        final AttachmentInfo model = attachments.get(position);
        final String id = model.getId();
        final String name = model.getName();
        final String ext = model.getExt();
        final String tfId = model.getTfid();
        final String attachView = model.getAttachView();
        final String filePath = model.getFilePath();

        holder.attachId.setText(id);
        holder.attachName.setText(name);
        holder.tfid.setText(tfId);
        holder.viewText.setText(attachView);
        // The click handlers below read these texts rather than the model, so what is shown is
        // what gets fetched.
        holder.downloadText.setText(filePath);


        // Case-sensitive substring checks on the extension, so "PNG" or "JPG" do not show the view
        // icon.
        if (ext.contains("png") || ext.contains("jpg") || ext.contains("jpeg")) {

            holder.viewIcon.setVisibility(View.VISIBLE);


        } else holder.viewIcon.setVisibility(View.GONE);


        // Set again on every bind, replacing the listener from the holder's previous row.
        holder.viewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("SITM","Onclick");
                String attachImage = holder.viewText.getText().toString();
                Log.i("SITM", "Attach View URL : " + attachImage);

                // An empty string shows the toast below. A one-character string matches neither
                // branch, so nothing happens.
                if (attachImage.length() > 1) {

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Please wait... ");
                    progressDialog.show();
                    // maxWidth and maxHeight of 0 leave the bitmap at its decoded size, scaled
                    // only by FIT_CENTER in the dialog.
                    Request<Bitmap> imageRequest = new ImageRequest(attachImage, new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {

                            // Built only after the bitmap arrives; the window is sized to fill the
                            // screen and has a transparent background.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.ticket_info_attach_image_view);
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            progressDialog.dismiss();

                            ImageView imageView = (ImageView) dialog.findViewById(R.id.attach_image_view);

                            imageView.setImageBitmap(response);
                            dialog.show();
                        }


                    }, 0, 0, ImageView.ScaleType.FIT_CENTER, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    error.printStackTrace();
                                    // Dismissed before the type checks, so an error that matches
                                    // no branch still closes the dialog but shows no toast.
                                    progressDialog.dismiss();
                                    if (error instanceof NetworkError) {

                                        Toast.makeText(context, "Cannot connect to Internet! Please check your internet connection.", Toast.LENGTH_LONG).show();

                                    } else if (error instanceof ServerError) {
                                        Toast.makeText(context, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();

                                    } else if (error.toString().contains("com.android.volley.NoConnectionError")) {
                                        Toast.makeText(context, "Cannot connect to Internet!Please check your internet connection.", Toast.LENGTH_LONG).show();
                                    } else if (error instanceof TimeoutError) {
                                        Toast.makeText(context, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                                    }


                                }
                            }) {

                        // Volley calls this when it sends the request, so the current session
                        // token is read at that moment rather than at tap time.
                        @Override
                        public Map<String, String> getHeaders() {

                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("token", SessionPrefs.getInstance().token);
                            params.put("apptoken", "YOUR_APP_TOKEN");
                            params.put("Content-Type", "application/x-www-form-urlencoded");

                            return params;
                        }

                    };

                    // The request queue is created on the first tap and reused afterwards.
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                    }
                    // A 2000 ms timeout with 0 retries makes a single attempt; a slow server fails
                    // after about 2 s with a TimeoutError.
                    imageRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Caching is off, so every tap fetches the image again.
                    imageRequest.setShouldCache(false);
                    requestQueue.add(imageRequest);

                } else if (attachImage.equalsIgnoreCase(""))

                    Toast.makeText(context, "No file to view", Toast.LENGTH_LONG).show();

            }
        });

        // Reads the path shown in downloadText. A non-empty path opens a notice dialog, and an
        // empty one shows a toast.
        holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String attachImage = holder.downloadText.getText().toString();

                if (attachImage.length() > 0) {
                    // The cast requires the adapter's context to be an Activity; any other context
                    // throws ClassCastException on tap.
                    MessageDialog.Builder dialogBuilder = new MessageDialog.Builder((Activity) context);
                    dialogBuilder.setTitle("Download");
                    dialogBuilder.setMessage("Downloading is on process, It will update soon");
                    dialogBuilder.setNegativeButtonText("Cancel");
                    dialogBuilder.setPositiveButtonColor("#CC0000");
                    dialogBuilder.setPositiveButtonText("Ok");
                    dialogBuilder.setNegativeButtonColor("#FFA9A7A8");
                    dialogBuilder.setIconResource(R.drawable.gif_download);
                    dialogBuilder.setCancelable(false);
                    // The Cancel callback does nothing beyond the dialog's own handling.
                    dialogBuilder.setOnNegativeClicked(new DialogCallback() {
                        @Override
                        public void onClick() {
                        }
                    });
                    dialogBuilder.build();


                } else if (attachImage.equalsIgnoreCase(""))

                    Toast.makeText(context, "No file attached", Toast.LENGTH_LONG).show();

            }
        });

    }


    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which the caller may still be adding to.
        return attachments.size();
    }

}
