/*
 * A RecyclerView adapter that shows Procurement summaries as cards. onBindViewHolder copies
 * fourteen string fields into text views. It then blanks values that arrive as the text "null",
 * colours the priority badge by level, and hides the in-charge, deadline and approval-board rows
 * when their value is missing. Each holder registers a click handler when it is created. That
 * handler reads itemClickListener at click time and passes on the row's current position, so
 * setOnItemClickListener works whether it is called before or after the rows exist.
 */
package com.velnerel.itm.ProcurementsPages.ProcurementPagemain;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.ProcurementsPages.ProcurementModels.Procurement;
import com.velnerel.itm.R;

import java.util.ArrayList;

public class ProcurementListAdapter extends RecyclerView.Adapter<ProcurementListAdapter.ProcurementViewHolder> {

    /**
     * The caller's own list, not a copy; getItemCount and binding read it directly.
     */
    private ArrayList<Procurement> procurements;
    private Context context;

    public ProcurementListAdapter(Context context, ArrayList<Procurement> procurements) {
        this.context = context;
        this.procurements = procurements;
    }

    @Override
    public int getItemCount() {
        return procurements.size();
    }



    @Override
    public void onBindViewHolder(ProcurementViewHolder holder, int position) {
        // priority, pab, beforeDate and purchaseInCharge must not be Java null, because
        // equalsIgnoreCase is called on each of them below. An absent value has to come as the
        // text "null" or an empty string.
        Procurement procurement = procurements.get(position);

        // Retrieve the data for each procurement
        String id = procurement.getId();
        String tag = procurement.getProcureTag();
        String creatorName = procurement.getCreatorName();
        String title = procurement.getTitle();
        String depName = procurement.getDepName();
        String ccName = procurement.getCcName();
        String priority = procurement.getPriority();
        String status = procurement.getStatus();
        String pab = procurement.getPab();
        String createdDate = procurement.getCreatedAt();
        String lastUpdate = procurement.getUpdatedAt();
        String beforeDate = procurement.getDeadline();
        String purchaseInCharge = procurement.getInchargeName();
        String approval = procurement.getApprovalRequired();


        // Set the data to the views
        holder.tagView.setText(tag);
        holder.creatorNameView.setText(creatorName);
        holder.titleView.setText(title);
        holder.departmentNameView.setText(depName);
        holder.ccNameView.setText(ccName);
        holder.priorityView.setText(priority);
        holder.statusView.setText(status);
        holder.pabView.setText(pab);
        holder.purchaseInchargeView.setText(purchaseInCharge);
        holder.approvalView.setText(approval);
        holder.createdDateView.setText(createdDate);
        holder.lastUpdateView.setText(lastUpdate);
        holder.beforeDateView.setText(beforeDate);
        holder.idView.setText(id);

        // A missing value comes through as the literal text "null", matched case-insensitively, so
        // "NULL" is also blanked rather than shown.
        if(pab.equalsIgnoreCase("null")){
            holder.pabView.setText("");
        }

        if(beforeDate.equalsIgnoreCase("null")){
            holder.beforeDateView.setText("");
        }

        // Matching ignores case, so "high" and "HIGH" both get the High style. A value other than
        // the four listed leaves the background and text colour as they already were.
        if (priority.equalsIgnoreCase("High")) {
            holder.priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolorhigh);
            holder.priorityView.setTextColor(Color.parseColor("#000000")); // Black text for High priority
        } else if (priority.equalsIgnoreCase("Medium")) {
            holder.priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolor_medium);
            holder.priorityView.setTextColor(Color.parseColor("#FFFFFF")); // White text for Medium priority
        } else if (priority.equalsIgnoreCase("Urgent")) {
            holder.priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolor);
            holder.priorityView.setTextColor(Color.parseColor("#FFFFFF")); // White text for Urgent priority
        }else if (priority.equalsIgnoreCase("Low")) {
            holder.priorityView.setBackgroundResource(R.drawable.currentstaus_bgcolorlow);
            holder.priorityView.setTextColor(Color.parseColor("#FFFFFF"));
        }

        // Both branches set visibility, because a recycled holder hidden for one procurement must
        // be made visible again for the next. Example: a row with in-charge "null" sets GONE, and
        // reusing it for a named in-charge sets VISIBLE.
        if (purchaseInCharge.equalsIgnoreCase("null") || purchaseInCharge.equalsIgnoreCase("")) {
            holder. purchaseInchargeLayout.setVisibility(View.GONE);
        } else {
            holder.purchaseInchargeLayout.setVisibility(View.VISIBLE);
        }

        // The deadline text was already cleared for "null" above; here the whole row holding it is
        // hidden, for "null" and for empty text alike.
        if (beforeDate.equalsIgnoreCase("null") || beforeDate.equalsIgnoreCase("")) {
            holder.beforeDateLayout.setVisibility(View.GONE);
        } else {
            holder.beforeDateLayout.setVisibility(View.VISIBLE);
        }

        // The same rule as the deadline: "null" or empty hides the approval-board row, and any
        // other value shows it.
        if (pab.equalsIgnoreCase("null") || pab.equalsIgnoreCase("")) {
            holder.authorityBoardLayout.setVisibility(View.GONE);
        } else {
            holder.authorityBoardLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The callback receives the clicked row's adapter position, which the receiver can use to
     * index the same list.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public ProcurementViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The parent is given for layout params, and attachToRoot is false because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_procurements_item, parent, false);
        return new ProcurementViewHolder(view);
    }

    /**
     * Caches every view of the card, including the three optional rows whose visibility binding
     * toggles.
     */
    public class ProcurementViewHolder extends RecyclerView.ViewHolder {
        public TextView idView;
        public TextView tagView;
        public TextView creatorNameView;
        public TextView titleView;
        public TextView departmentNameView;
        public TextView ccNameView;
        public TextView priorityView;
        public TextView statusView;
        public TextView pabView;
        public TextView purchaseInchargeView;
        public TextView approvalView;
        public TextView createdDateView;
        public TextView lastUpdateView;
        public TextView beforeDateView;
        public LinearLayout purchaseInchargeLayout;
        public LinearLayout beforeDateLayout;
        public LinearLayout authorityBoardLayout;

        public ProcurementViewHolder(View itemView) {
            super(itemView);
            idView = itemView.findViewById(R.id.pro_id);
            tagView = itemView.findViewById(R.id.pro_tag);
            creatorNameView = itemView.findViewById(R.id.pro_creatorname);
            titleView = itemView.findViewById(R.id.pro_title);
            departmentNameView = itemView.findViewById(R.id.pro_depname);
            ccNameView = itemView.findViewById(R.id.pro_ccname);
            priorityView = itemView.findViewById(R.id.pro_priority);
            statusView = itemView.findViewById(R.id.pro_status);
            pabView = itemView.findViewById(R.id.pro_pab);
            purchaseInchargeView = itemView.findViewById(R.id.pro_purchase_incharge);
            approvalView = itemView.findViewById(R.id.pro_approval);
            createdDateView = itemView.findViewById(R.id.pro_created_date);
            lastUpdateView = itemView.findViewById(R.id.pro_last_update);
            beforeDateView = itemView.findViewById(R.id.pro_before_date);
            purchaseInchargeLayout = itemView.findViewById(R.id.purchase_incharge_layout);
            beforeDateLayout = itemView.findViewById(R.id.req_before_date_layout);
            authorityBoardLayout = itemView.findViewById(R.id.authority_board_layout);


            // Registered once per holder. The position is read only at click time, because the
            // same holder is rebound to other positions as the list scrolls.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        int position = getAdapterPosition();
                        // getAdapterPosition returns NO_POSITION while the item is removed or a
                        // data change is waiting for layout, so such clicks are dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
