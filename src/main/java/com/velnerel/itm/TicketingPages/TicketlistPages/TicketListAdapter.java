/*
 * Binds TicketItem records into ticket cards, turning string flags from the data into badges,
 * colors and visible sections. Each bind fills every text field, then decides visibility for the
 * sub-category, merge, star, spam, assigned-to and closed or expire-at parts. Because holders are
 * recycled, most of these decisions set views explicitly to visible or gone rather than only
 * hiding them. Permission values from the shared TicketPermissions instance hide whole sections
 * once, when a holder is created. Card clicks pass the adapter position to a listener set through
 * setOnTicketClickListener.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {
    private Context context;
    private ArrayList<TicketItem> items;
    private OnTicketClickListener listener;

    public TicketListAdapter(Context context, ArrayList<TicketItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnTicketClickListener {
        void onTicketClick(int position);
    }

    /**
     * Replaces any earlier listener; with null, card clicks are not forwarded.
     */
    public void setOnTicketClickListener(TicketListAdapter.OnTicketClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
        // The checks below call methods on these strings, so the item must supply non-null values;
        // missing values are handled only when they are the text "null" or empty.
        TicketItem item = items.get(position);
        String title = item.getTitle();
        String ticketId = item.getTicketId();
        String createdBy = item.getCreatedBy();
        String department = item.getDepartment();
        String probCategory = item.getProbCategory();
        String subProbCategory = item.getSubProbCategory();
        String createdOn = item.getCreatedOn();
        String updatedOn = item.getUpdatedOn();
        String color = item.getColor();
        String status = item.getStatus();
        String tat = item.getTat();
        String priority = item.getPriority();
        String expireAt = item.getExpireAt();
        String star = item.getStar();
        String closedAt = item.getClosedAt();
        String merge = item.getMergePrimary();
        String mergePrimaryId = item.getMergedTicketId();
        String assignedTo = item.getAssignedTo();
        String departmentId = item.getTicketId();
        String spam = item.getSpam();

        holder.title.setText(title);
        // Example: ticket id "1024" is shown as "#1024".
        holder.ticketIdText.setText("#" + ticketId);
        holder.createdByText.setText(createdBy);
        holder.departmentText.setText(department);
        holder.probCategoryText.setText(probCategory);
        holder.subProbCategoryText.setText(subProbCategory);
        holder.createdOnText.setText(createdOn);
        holder.updatedOnText.setText(updatedOn);
        holder.statusText.setText(status);
        holder.tatText.setText(tat);
        // The priority text is shown in priorityHideText, whose background is chosen from the same
        // value further down.
        holder.priorityHideText.setText(priority);
        // The tag holds the value of getTicketId(), since departmentId is filled from it, so code
        // reading the card's tag gets the ticket id.
        holder.itemView.setTag(departmentId);
        holder.closedAtText.setText(closedAt);
        holder.expireAtText.setText(expireAt);
        holder.assignedToText.setText(assignedTo);

        // find() succeeds when any digit from 1 to 9 appears anywhere in the value: "25" and "10"
        // match, while "0", "null" and "" do not. The pattern is compiled again on every bind.
        Pattern mergePrimary = Pattern.compile("[123456789]");


        // The sub-category row is hidden for a "null" sub-category and shown again otherwise, since
        // holders are reused across tickets.
        if (holder.subProbCategoryText.getText().toString().equalsIgnoreCase("null")){
            holder.subProbLayout.setVisibility(View.GONE);
        }
        else {
            holder.subProbLayout.setVisibility(View.VISIBLE);
        }

        // Cleared on every bind before the checks below: the merge, star and spam badges can each
        // turn the bar back on, so it shows only when at least one of them applies to this ticket.
        holder.starMergeBar.setVisibility(View.GONE);
        holder.mergedCommentText.setVisibility(View.GONE);
        // A ticket merged into another shows "MERGED - #id" in the second merge text. Example:
        // mergePrimaryId "25" with merge "0" shows "MERGED - #25", and the merge-primary text
        // stays hidden through the else branch of the next check.
        if (mergePrimary.matcher(mergePrimaryId).find()){
            holder.mergedCommentText.setVisibility(View.GONE);
            holder.mergedCommentText1.setVisibility(View.VISIBLE);
            holder.mergedCommentText1.setText("MERGED - #"+mergePrimaryId);
            holder.starMergeBar.setVisibility(View.VISIBLE);
            holder.mergedCommentText1.setBackgroundResource(R.drawable.service_ticket_priority_high);
        }
        else if (mergePrimaryId.equalsIgnoreCase("0") || mergePrimaryId.equalsIgnoreCase("null") || mergePrimaryId.equalsIgnoreCase("")){
            holder.mergedCommentText1.setVisibility(View.GONE);
            holder.mergedCommentText.setVisibility(View.VISIBLE);
        }

        // Example: mergePrimaryId "0" and merge "1" give only "MERGE PRIMARY", with the bar
        // visible.
        if (merge.equalsIgnoreCase("1")){
            holder.mergedCommentText.setText("MERGE PRIMARY");
            holder.starMergeBar.setVisibility(View.VISIBLE);
            holder.mergedCommentText.setBackgroundResource(R.drawable.service_ticket_priority_high);
        }
        else {
            holder.mergedCommentText.setVisibility(View.GONE);
        }


        if (merge.equalsIgnoreCase("null") || merge.equalsIgnoreCase("")){
            holder.mergedCommentText.setVisibility(View.GONE);
        }


        // Assigned-to is hidden for a literal "null" or empty value, in addition to the permission
        // check in the holder. A reused holder shows it again unless the permission hides it.
        if (assignedTo.equalsIgnoreCase("null") || assignedTo.equalsIgnoreCase("")){
            holder.assignedToLayout.setVisibility(View.GONE);
        }
        else if (!(TicketPermissions.getInstance().euHideAssignedTo.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHideAssignedTo.equalsIgnoreCase("null"))){
            holder.assignedToLayout.setVisibility(View.VISIBLE);
        }

        // Closed-at text of four or more characters switches the card to the closed layout. The
        // literal "null" does not qualify. Shorter text or "null" shows expire-at
        // instead.
        if (holder.closedAtText.getText().toString().length() >= 4 && !closedAt.equalsIgnoreCase("null")){
            holder.expireAtText.setVisibility(View.GONE);
            holder.closedAtText.setVisibility(View.VISIBLE);
            holder.expireAtLayoutText.setVisibility(View.GONE);
            holder.closedAtLayoutText.setVisibility(View.VISIBLE);
            holder.closedAtText.setBackgroundResource(R.drawable.service_ticket_priority_high);
        }
        else{
            holder.expireAtText.setVisibility(View.VISIBLE);
            holder.expireAtText.setBackgroundResource(R.drawable.service_ticket_priority_high);
            holder.closedAtText.setVisibility(View.GONE);
            holder.expireAtLayoutText.setVisibility(View.VISIBLE);
            holder.closedAtLayoutText.setVisibility(View.GONE);
        }

        // Star "1" shows the STAR badge and the bar; "0", "null" and "" hide the badge, and since
        // the bar was reset above it stays hidden unless merge or spam turned it on.
        if (star.equalsIgnoreCase("1")){
            holder.starText.setText("STAR");
            holder.starIcon.setVisibility(View.VISIBLE);
            holder.hideStarLayout.setVisibility(View.VISIBLE);
            holder.hideStarLayout.setBackgroundResource(R.drawable.star_bg);
            holder.starMergeBar.setVisibility(View.VISIBLE);
        }

        else if (star.equalsIgnoreCase("0") || star.equalsIgnoreCase("null") || star.equalsIgnoreCase("")){
            holder.starIcon.setVisibility(View.GONE);
            holder.hideStarLayout.setVisibility(View.GONE);
        }

        // Color names match case-insensitively; a value outside these six sets no new background
        // on the color strip.
        if (color.equalsIgnoreCase("rose")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_rose_newticket_creator_updated);
        }
        else if (color.equalsIgnoreCase("green")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_green_resolved_closed);
        }
        else if (color.equalsIgnoreCase("blue")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_blue_handler_updated);
        }
        else if (color.equalsIgnoreCase("yellow")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_yellow_guest_updated);
        }
        else if (color.equalsIgnoreCase("red")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_red_reopened);
        }
        else if (color.equalsIgnoreCase("gray")){
            holder.colorCode.setBackgroundResource(R.drawable.service_ticketcolor_gray_spam);
        }

        // Only these four priority values pick a background, matched case-insensitively.
        if (priority.equalsIgnoreCase("High")){
            holder.priorityHideText.setBackgroundResource(R.drawable.service_ticket_priority_high);
        }
        else if (priority.equalsIgnoreCase("Medium")){
            holder.priorityHideText.setBackgroundResource(R.drawable.service_ticket_priority_medium);
        }
        else if (priority.equalsIgnoreCase("Low")){
            holder.priorityHideText.setBackgroundResource(R.drawable.service_ticket_priority_low);
        }
        else if (priority.equalsIgnoreCase("Critical")){
            holder.priorityHideText.setBackgroundResource(R.drawable.service_ticket_priority_critical);
        }

        // Spam "1" shows the SPAM badge and the bar; "0", "null" and "" hide the badge.
        if (spam.equalsIgnoreCase("1")){
            holder.spamTicketText.setText("SPAM");
            holder.spamTicketText.setVisibility(View.VISIBLE);
            holder.starMergeBar.setVisibility(View.VISIBLE);
            holder.spamTicketText.setBackgroundResource(R.drawable.spam_ticket_bg_color);
        }
        else if (spam.equalsIgnoreCase("0") || spam.equalsIgnoreCase("null") || spam.equalsIgnoreCase("")){
            holder.spamTicketText.setVisibility(View.GONE);
        }
    }
    @Override
    public TicketListAdapter.TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card itself; the parent only
        // supplies layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_service_tickets_card_item,parent,false);
        return new TicketListAdapter.TicketViewHolder(view);
    }

    /**
     * Holder views are looked up once when the card is created. The permission checks in the
     * constructor run at that moment too, so a section hidden here stays hidden for this holder
     * even if TicketPermissions changes later; of those sections, only assigned-to is set again on
     * each bind.
     */
    public class TicketViewHolder extends RecyclerView.ViewHolder{
        public TextView title, ticketIdText, createdByText, departmentText, probCategoryText, createdOnText, updatedOnText, expireAtText, closedAtText, statusText, subProbCategoryText, tatText, priorityHideText, expireAtLayoutText, mergedCommentText, mergedCommentText1, closedAtLayoutText, assignedToText, spamTicketText, starText;
        ImageView starIcon;
        public LinearLayout subProbLayout;
        public LinearLayout starMergeBar, assignedToLayout, linearPriority, expireLayout, tatLayout, linearPE, hideStarLayout;
        public View colorCode;
        public TicketViewHolder(View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.service_head_title);
            ticketIdText = itemView.findViewById(R.id.service_ticket_id);
            createdByText = itemView.findViewById(R.id.service_created_by);
            departmentText = itemView.findViewById(R.id.service_department);
            probCategoryText = itemView.findViewById(R.id.service_prob_categ);
            createdOnText = itemView.findViewById(R.id.service_created_on);
            updatedOnText = itemView.findViewById(R.id.service_updated_on);
            starIcon = itemView.findViewById(R.id.star_info);
            colorCode = itemView.findViewById(R.id.colorCode);
            statusText = itemView.findViewById(R.id.Status);
            subProbCategoryText = itemView.findViewById(R.id.service_sub_prob_categ);
            subProbLayout = itemView.findViewById(R.id.sub_prob_layout);
            tatText = itemView.findViewById(R.id.tat);
            priorityHideText = itemView.findViewById(R.id.priority_hide);
            expireAtText = itemView.findViewById(R.id.expire_at);
            closedAtText = itemView.findViewById(R.id.closed_at);
            mergedCommentText = itemView.findViewById(R.id.merged_comment);
            mergedCommentText1 = itemView.findViewById(R.id.merged_comment1);
            LinearLayout titleBar = itemView.findViewById(R.id.title_bar);
            expireAtLayoutText = itemView.findViewById(R.id.expire_at_layout);
            closedAtLayoutText = itemView.findViewById(R.id.closed_at_layout);
            starMergeBar = itemView.findViewById(R.id.star_merge_bar);
            assignedToText = itemView.findViewById(R.id.service_assigned_to);
            assignedToLayout = itemView.findViewById(R.id.service_assigned_to_layout);
            spamTicketText = itemView.findViewById(R.id.spam_ticket);
            linearPriority = itemView.findViewById(R.id.linear_priority);
            expireLayout = itemView.findViewById(R.id.expire_layout);
            tatLayout = itemView.findViewById(R.id.tat_layout);
            linearPE = itemView.findViewById(R.id.linear_p_e);
            hideStarLayout = itemView.findViewById(R.id.hide_star_layout);
            starText = itemView.findViewById(R.id.text_star);


            // A value of "0" or "null" hides the section; the single | evaluates both comparisons,
            // which gives the same result as || here.
            if (TicketPermissions.getInstance().euHideAssignedTo.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHideAssignedTo.equalsIgnoreCase("null")){
                assignedToLayout.setVisibility(View.GONE);
            }
            if (TicketPermissions.getInstance().euHidePriority.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHidePriority.equalsIgnoreCase("null")){
                linearPriority.setVisibility(View.GONE);
            }
            if (TicketPermissions.getInstance().euHideExpireAt.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHideExpireAt.equalsIgnoreCase("null")){
                expireLayout.setVisibility(View.GONE);
            }
            // The combined priority and expire-at row is hidden when either of the two values
            // would hide its own section.
            if (TicketPermissions.getInstance().euHidePriority.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHideExpireAt.equalsIgnoreCase("0") |
                    TicketPermissions.getInstance().euHidePriority.equalsIgnoreCase("null") | TicketPermissions.getInstance().euHideExpireAt.equalsIgnoreCase("null")){
                linearPE.setVisibility(View.GONE);
            }
            if (TicketPermissions.getInstance().euHideTat.equalsIgnoreCase("0") | TicketPermissions.getInstance().euHideTat.equalsIgnoreCase("null")){
                tatLayout.setVisibility(View.GONE);
            }
            // Forwards the card's current adapter position, skipping clicks while the holder has
            // none.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onTicketClick(position);
                        }
                    }
                }
            });
        }
    }
}
