/*
 * Binds a list of ConversationItem entries into expandable message rows. Each bind strips the HTML
 * body to plain text and, if that text contains markup-like characters, shows the raw HTML in a
 * WebView; otherwise it shows the text in TextViews. The bind also styles note rows, loads the
 * avatar through Picasso, wires the expand and collapse toggles, and builds a nested
 * AttachmentAdapter from the item's JSON image list. The holder captures the layout's default
 * background and typeface when it is created, so a recycled row can be restored after a note row
 * has changed them.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachment.AttachmentAdapter;
import com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference.attachment.AttachmentInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {


    Display display;

    /**
     * Checked for null before each row click is passed on with the adapter position.
     */
    private OnItemClickListener listener;

    private Typeface typeface;
    private Context context;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Held by reference, and getItemCount reads its size directly, so changes to this list must be
     * followed by a notify call on the adapter.
     */
    private ArrayList<ConversationItem> messages;
    /**
     * Reassigned on every create and every bind, so it holds the attachment list of the row bound
     * most recently.
     */
    private ArrayList<AttachmentInfo> attachments;

    public MessageAdapter(Context context, ArrayList<ConversationItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

    }


    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // onBindViewHolder gives each row its own attachments list.
        attachments = new ArrayList<>();
        View convertView = (View) LayoutInflater.from(this.context).inflate(R.layout.message_date, parent, false);

        return new MessageAdapter.MessageViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {

        // from and contactAvatar are compared below against the literal string "null", not against
        // a Java null.
        final ConversationItem model = messages.get(position);
        final String body = model.getBody();
        final String from = model.getFrom();
        final String fromName = model.getFromName();
        final String dateTime = model.getDateTime();
        final String updatedAtDate = model.getUpdatedAtDate();
        model.getDateTime();
        final String tf_Id = model.getTfId();
        final String notes = model.getNotes();
        final String contactAvatar = model.getContactAvatar();
        final JSONArray listOfImages = model.getListOfImages();

        // fromHtml drops the tags and decodes entities, so msg1 is the plain text used both for
        // the markup check and for the TextViews.
        Spanned msg = Html.fromHtml(body);
        String msg1 = msg.toString();


        Pattern pattern = Pattern.compile("[\ufffc<!/*{}]");
        holder.tfidText.setText(tf_Id);


        if (pattern.matcher(msg1).find()) {
            // The body contains markup characters, so it is shown in the WebView only.

            holder.theirMessageBody.setVisibility(View.GONE);
            holder.messageContent.setVisibility(View.GONE);
            holder.webViewList.setVisibility(View.VISIBLE);
        } else {

            holder.webViewList.setVisibility(View.GONE);
            holder.theirMessageBody.setVisibility(View.VISIBLE);
            holder.messageContent.setVisibility(View.VISIBLE);
        }

        holder.updatedAtDateText.setText(updatedAtDate);
        holder.nameText.setText(fromName);
        // A Java null from is not equal to "null", so it takes this visible branch; the two ifs
        // are exact complements.
        if (!"null".equals(from)) {
            holder.toAddressText.setVisibility(View.VISIBLE);
            holder.ccLayoutHide.setVisibility(View.VISIBLE);
            holder.toAddressText.setText(from);
            holder.toAddressText.setTextColor(Color.parseColor("#C76868"));
        }
        if ("null".equals(from)) {
            holder.ccLayoutHide.setVisibility(View.GONE);
            holder.toAddressText.setVisibility(View.GONE);
        }
        holder.theirMessageBody.setText(msg1);
        holder.messageContent.setText(msg1);
        holder.fromAddressText.setText(fromName);
        // Joined with a bare comma, for example "10:30" and "Mon" give "10:30,Mon".
        holder.dateTimeText.setText(dateTime + "," + updatedAtDate);

        // notes must be non-null; only "1" marks a note row.
        if (notes.equalsIgnoreCase("1")) {

            holder.notesText.setVisibility(View.VISIBLE);
            holder.contentLayout.setBackgroundResource(R.drawable.my_notes);
            // Loaded on each note bind into the shared field, then applied to this holder only.
            typeface = ResourcesCompat.getFont(context, R.font.droidsans);
            holder.notesText.setTypeface(typeface);
        } else {
            holder.notesText.setVisibility(View.GONE);
            // Restores the defaults captured in the holder constructor, because a recycled holder
            // may still carry the note background and font.
            holder.contentLayout.setBackground(holder.defaultContentBackground);
            holder.notesText.setTypeface(holder.defaultNotesTypeface);
        }

        RequestCreator attachImage;
        // The string "null" selects the placeholder drawable. Both branches call fit(), and
        // centerCrop below applies to whichever request was built.
        if (!"null".equals(contactAvatar)) {

            attachImage = Picasso.get().load(contactAvatar);
            attachImage.fit();

        } else {
            attachImage = Picasso.get().load(R.drawable.noimage).fit();
        }

        attachImage.centerCrop();
        attachImage.into(holder.chatAvatar);

        // Collapsed means firstMsgContent is visible. Collapsing also hides the address box and
        // resets the arrow to down, which keeps the arrow toggle in step. If the view is
        // INVISIBLE, neither branch runs.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.firstMsgContent.getVisibility() == View.VISIBLE) {

                    holder.firstMsgContent.setVisibility(View.GONE);
                    holder.secondMsgContent.setVisibility(View.VISIBLE);
                    holder.messageBodyHide.setVisibility(View.VISIBLE);
                    holder.messageImage.setVisibility(View.VISIBLE);

                } else if (holder.firstMsgContent.getVisibility() == View.GONE) {

                    holder.firstMsgContent.setVisibility(View.VISIBLE);
                    holder.secondMsgContent.setVisibility(View.GONE);
                    holder.fromToAddressBox.setVisibility(View.GONE);
                    holder.arrowImage.setImageResource(R.drawable.ic_arrow_down_grey);
                    holder.messageBodyHide.setVisibility(View.GONE);
                    holder.messageImage.setVisibility(View.GONE);

                }
            }
        });


        // Loads the raw body rather than msg1, and does so on every bind even when the WebView is
        // hidden.
        holder.webViewList.loadDataWithBaseURL("http://", body, "text/html", "utf-8", "about:blank");
        WebSettings webSettings = holder.webViewList.getSettings();

        webSettings.setMinimumFontSize(35);
        webSettings.setJavaScriptEnabled(false);

        // Taps on http and https links start an ACTION_VIEW activity, and returning true stops the
        // WebView from navigating. Any other scheme returns false, so the WebView handles it
        // itself.
        holder.webViewList.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url == null) {
                    return false;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        // setInitialScale takes a percentage, so a display 1080 px wide gives 180, which means
        // 180%.
        holder.webViewList.setInitialScale(calculateInitialScale());
        holder.webViewList.setHorizontalScrollBarEnabled(false);
        holder.webViewList.setScrollContainer(false);
        holder.webViewList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // A fresh list is attached at once, so a row with no images shows an empty list instead of
        // the attachments of the row it was recycled from.
        attachments = new ArrayList<>();
        holder.imageRecycler.setAdapter(new AttachmentAdapter(context, attachments));
        if (listOfImages.length() > 0) {

            try {
                // Each object needs id, name, ext, tfid, attach_view, attach_file_path and thumb;
                // a missing key makes getString throw and ends the loop.
                for (int i = 0; i < listOfImages.length(); i++) {

                    JSONObject listofimageObj = listOfImages.getJSONObject(i);
                    String aid = listofimageObj.getString("id");
                    String name = listofimageObj.getString("name");
                    String ext = listofimageObj.getString("ext");
                    String tfid = listofimageObj.getString("tfid");
                    String view = listofimageObj.getString("attach_view");
                    String path = listofimageObj.getString("attach_file_path");

                    listofimageObj.getString("thumb");

                    attachments.add(new AttachmentInfo(aid, name, path, view, tfid, ext));


                    // A new adapter is set on each pass; the one from the last pass stays on the
                    // row.
                    attachmentAdapter = new AttachmentAdapter(context, attachments);
                    holder.imageRecycler.setAdapter(attachmentAdapter);

                }

            } catch (Exception e) {
                // Entries added before a failing object stay visible, since an adapter already
                // holds the list.
                e.printStackTrace();
            }
        }

    }


    // Initial WebView scale: one sixth of the display width.
    private int calculateInitialScale() {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

        int width = display.getWidth();
        Double height = new Double(width);
        Double percent = height / 6;
        int result = percent.intValue();

        return result;
    }

    @Override
    public int getItemCount() {

        messages.size();
        return messages.size();
    }


    /**
     * Finds every view once, so binds only set text, visibility and listeners.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public TextView updatedAtDateText;
        public TextView nameText;
        public TextView theirMessageBody;
        public TextView dateTimeText;
        public TextView toAddressText;

        ImageView chatAvatar;

        public TextView notesText;
        public RelativeLayout contentLayout;
        Drawable defaultContentBackground;
        Typeface defaultNotesTypeface;

        ImageView arrowImage;

        LinearLayout fromToAddressBox;
        LinearLayout firstMsgContent;
        LinearLayout secondMsgContent;
        LinearLayout messageBodyHide;

        public TextView messageContent;

        LinearLayout ccLayoutHide;

        public TextView fromAddressText;

        LinearLayout messageImage;

        WebView webViewList;

        public TextView tfidText;
        public RecyclerView imageRecycler;

        public MessageViewHolder(View view) {

            super(view);
            updatedAtDateText = (TextView) view.findViewById(R.id.updated_at_date);
            nameText = (TextView) view.findViewById(R.id.name);
            theirMessageBody = (TextView) view.findViewById(R.id.message_body_their);
            dateTimeText = (TextView) view.findViewById(R.id.date_time);

            RelativeLayout myRelativeLayout = (RelativeLayout) view.findViewById(R.id.my_relative_layout);
            TextView myMessageBody = (TextView) view.findViewById(R.id.message_body_my);
            toAddressText = (TextView) view.findViewById(R.id.to_address);
            LinearLayout myNotesColor = (LinearLayout) view.findViewById(R.id.my_notes_color);

            chatAvatar = (ImageView) view.findViewById(R.id.chat_avatar);
            notesText = (TextView) view.findViewById(R.id.notes);

            contentLayout = (RelativeLayout) view.findViewById(R.id.content_relative_layout);
            // Captured before any bind, so these hold the layout's own defaults that note styling
            // overrides.
            defaultContentBackground = contentLayout.getBackground();
            defaultNotesTypeface = notesText.getTypeface();
            arrowImage = (ImageView) view.findViewById(R.id.image_arrow);
            fromToAddressBox = (LinearLayout) view.findViewById(R.id.from_to_address_box);

            firstMsgContent = (LinearLayout) view.findViewById(R.id.first_msg_content);
            secondMsgContent = (LinearLayout) view.findViewById(R.id.second_msg_content);
            messageBodyHide = (LinearLayout) view.findViewById(R.id.message_body_hide);


            messageContent = (TextView) view.findViewById(R.id.message_content1);


            ccLayoutHide = (LinearLayout) view.findViewById(R.id.cc_layout_hide);

            fromAddressText = (TextView) view.findViewById(R.id.from_address);
            messageImage = (LinearLayout) view.findViewById(R.id.message_image);
            webViewList = (WebView) view.findViewById(R.id.webViewList);
            tfidText = (TextView) view.findViewById(R.id.Tfid);
            imageRecycler = (RecyclerView) view.findViewById(R.id.comment_ls_image_recycler);
            // A span count of 1 lays the attachment rows out as a single column.
            final GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
            imageRecycler.setLayoutManager(layoutManager);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION happens when the holder is being removed or its position is
                        // pending a layout, so such clicks are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position);

                        }
                    }
                }
            });

            // Toggles only the address box and arrow icon; collapsing the message through
            // contentLayout also hides the box.
            arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    {

                        if (fromToAddressBox.getVisibility() == View.GONE) {
                            fromToAddressBox.setVisibility(View.VISIBLE);
                            arrowImage.setImageResource(R.drawable.ic_arrow_up_grey);

                        } else if (fromToAddressBox.getVisibility() == View.VISIBLE) {
                            fromToAddressBox.setVisibility(View.GONE);
                            arrowImage.setImageResource(R.drawable.ic_arrow_down_grey);
                        }
                    }


                }
            });


        }
    }


}
