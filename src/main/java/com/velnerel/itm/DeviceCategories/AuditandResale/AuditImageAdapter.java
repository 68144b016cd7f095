/*
 * Shows audit images in a list, one row each, with a picture loaded from a local file, a path
 * caption, an optional id and a blinking swipe hint. Binding decodes the file and scales it to the
 * screen width. It then fills the captions and runs a slide-in animation. The animation is chosen
 * by comparing the row position with lastPosition, the adapter's record of the last animated row.
 * Taps are turned into adapter positions and passed on when a listener is set.
 */
package com.velnerel.itm.DeviceCategories.AuditandResale;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class AuditImageAdapter extends RecyclerView.Adapter<AuditImageAdapter.AuditImageViewHolder> {

    private Context context;
    private ArrayList<AuditImageItem> items;

    private AuditImageClickListener listener;
    /**
     * Position of the row animated most recently. It starts at -1, so the first bind of row 0
     * counts as moving forward.
     */
    private int lastPosition = -1;

    public AuditImageAdapter(Context context, ArrayList<AuditImageItem> items) {
        this.context = context;
        this.items = items;
    }

    // Slide-in animation for items
    private void animateItem(View viewToAnimate, int position)
    {
        Animation animation;
        // A higher position than last time, as when scrolling down, slides in over 1000 ms. A
        // lower one slides in at the animation's own duration, and the same position plays
        // nothing. For example, binds of 0, 1 and 2 each run the slow slide, and a later bind of 1
        // runs the default one and sets lastPosition back to 1.
        if (position > lastPosition)
        {
            animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            animation.setDuration(1000);
        } else if (position < lastPosition) {
            animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        } else {
            return;
        }
        viewToAnimate.startAnimation(animation);
        lastPosition = position;
    }

    public interface AuditImageClickListener {
        void onItemClick(int position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AuditImageViewHolder holder, int position) {
        AuditImageItem currentItem = items.get(position);
        animateItem(holder.itemView, position);

        String imagePath = currentItem.getImagePath();
        String label = currentItem.getLabel();
        String pathText = currentItem.getPathText();
        String id = currentItem.getId();

        // decodeFile yields null when the file is missing or cannot be decoded. The fallbacks
        // below then keep the division finite, and the row's image is cleared with a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        holder.uploadImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.uploadImage.setAdjustViewBounds(true);
        // this is the original width and height
        int bitmapWidth = bitmap != null ? bitmap.getWidth() : 1;
        int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;

        // this is the screen width
        int width = context.getResources().getDisplayMetrics().widthPixels;

        // this is the proportional height because of the different width
        int height = (int) ((width / (float) bitmapWidth) * (float) bitmapHeight);

        // Scaling keeps the aspect ratio at full screen width: a 1000 by 500 image on a 1080 pixel
        // wide screen gives (1080 / 1000) * 500 = 540 pixels high.
        Bitmap resized = bitmap != null ? Bitmap.createScaledBitmap(bitmap, width, height, true) : null;
        // finally change the bitmap
        holder.uploadImage.setImageBitmap(resized);

        holder.pathText.setText(pathText);

        // The literal text "null" marks a missing id. In that case the id text and row tag are
        // cleared.
        if(!"null".equals(id)){
            holder.idText.setText(id);
            holder.itemView.setTag(id);
        } else {
            holder.idText.setText("");
            holder.itemView.setTag(null);
        }


    }

    @Override
    public AuditImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.device_audit_image_item, parent, false);
        return new AuditImageViewHolder(v);
    }

    public  class AuditImageViewHolder extends RecyclerView.ViewHolder{
        ImageView uploadImage, swipeImage;
        TextView pathText, idText;


        public AuditImageViewHolder(View itemView) {
            super(itemView);
            uploadImage = itemView.findViewById(R.id.audit_image_upload);
            pathText = itemView.findViewById(R.id.audit_text_path_conver);
            swipeImage = itemView.findViewById(R.id.audit_image_swipe);
            idText = itemView.findViewById(R.id.audit_textimage_id);

            // The position is read at tap time, so a row moved after binding reports its live
            // index. NO_POSITION, returned while the row is not tied to current data, is ignored.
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



            // The swipe hint fades between half and zero opacity every 500 ms, reversing without
            // end. It starts once when the holder is created, not on each bind.
            Animation anim = new AlphaAnimation(0.5f, 0.0f);
            anim.setDuration(500); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            swipeImage.startAnimation(anim);
        }
    }
}
