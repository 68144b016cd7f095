/*
 * Binds each transfer batch item to a row of six text fields and reports row taps back as an
 * adapter position through ItemClickListener. It keeps the list it is given rather than its own
 * copy, so changes the caller makes show up once the caller notifies the adapter.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities.BulkUpdateTransferActivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;

import java.util.ArrayList;

public class BulkUpdateTransferAdapter extends RecyclerView.Adapter<BulkUpdateTransferAdapter.ItemViewHolder> {
  private Context context;
  private ArrayList<BulkUpdateTransferItem> items;
  public BulkUpdateTransferAdapter.ItemClickListener itemClickListener;
  /**
   * Stores the caller's list reference; the click listener is set later through
   * setItemClickListener.
   */
  public BulkUpdateTransferAdapter(Context context, ArrayList<BulkUpdateTransferItem> items) {
    this.context = context;
    this.items = items;
  }
  @Override
  public int getItemCount() {
    return items.size();
  }
  @Override
  public BulkUpdateTransferAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflates with attachToRoot false because RecyclerView attaches the row itself.
    View view = LayoutInflater.from(context).inflate(R.layout.bulk_update_transfer_item, parent, false);
    BulkUpdateTransferAdapter.ItemViewHolder holder = new BulkUpdateTransferAdapter.ItemViewHolder(view);
    return holder;
  }
  @Override

  public void onBindViewHolder(ItemViewHolder holder, int position) {

    BulkUpdateTransferItem item = items.get(position);

    String batchId = item.getId();
    String batchCode = item.getBatchCode();
    String fromLoc = item.getFromLocation();
    String toLoc = item.getToLocation();
    String createdAt = item.getCreatedAt();
    String expectedRecivedDate = item.getExpectedDate();

    holder.batchId.setText(batchId);
    holder.batchCode.setText(batchCode);
    holder.fromLocation.setText(fromLoc);
    holder.toLocation.setText(toLoc);
    holder.createdAtDate.setText(createdAt);
    holder.expectedDate.setText(expectedRecivedDate);
  }
  public void setItemClickListener(ItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public interface ItemClickListener{
    public void onItemClick(int position);
  }
  /**
   * An inner class, so each click reads the adapter's current listener, including one set after
   * the rows were created.
   */
  public class ItemViewHolder extends RecyclerView.ViewHolder  {
    public TextView batchId, batchCode, fromLocation, toLocation, createdAtDate, expectedDate;
    public ItemViewHolder(View itemView) {
      super(itemView);
      batchId = itemView.findViewById(R.id.batch_id);
      batchCode = itemView.findViewById(R.id.batch_code);
      fromLocation = itemView.findViewById(R.id.batch_from_loc);
      toLocation = itemView.findViewById(R.id.batch_to_loc);
      createdAtDate = itemView.findViewById(R.id.batch_created_at_date);
      expectedDate = itemView.findViewById(R.id.batch_expected_date);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Taps before a listener is set do nothing.
          if (itemClickListener != null) {
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION while the row is being removed or before layout
            // is done, and such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
              itemClickListener.onItemClick(position);
            }
          }
        }
      });
    }
  }
}
