/*
 * Shows one editable row per AddDeviceItem and mirrors the text of each row into two stores:
 * typedValues, keyed by field code, and the shared CustomFieldKeys singleton, keyed by row
 * position. onBindViewHolder restores a row's text from typedValues and rewrites its slot. The
 * holder's TextWatcher updates both stores on every edit. A row that is never bound leaves its
 * slot as it was.
 */
package com.velnerel.itm.DeviceCategories.AddDevice;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.data.CustomFieldKeys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the add form's custom-field rows, drawn like the edit form's. The first ten rows
 * keep their field code and typed text in CustomFieldKeys slots 1 to 10, which the page sends.
 */
public class AddDeviceAdapter extends RecyclerView.Adapter<AddDeviceAdapter.AddDeviceHolder> {
    /**
     * Held as given; both binding and the watcher look rows up in it by adapter position.
     */
    private ArrayList<AddDeviceItem> models;
    private Context context;
    /**
     * Outlives view recycling, so a row scrolled back into view gets its text again; rows that
     * share a field code also share one entry.
     */
    private final HashMap<String, String> typedValues = new HashMap<>();

    public AddDeviceAdapter(Context context, ArrayList<AddDeviceItem> models) {
        this.context = context;
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AddDeviceHolder holder, int position) {
        AddDeviceItem model = models.get(position);
        holder.titleView.setText(model.getLabel());
        holder.hiddenNameView.setText(model.getFieldCode());
        // Only the string "1" marks a field as required.
        holder.starView.setVisibility("1".equals(model.getRequired()) ? View.VISIBLE : View.GONE);
        // The row starts empty, and so does its slot until the user types; typed text is kept.
        String value = typedValues.get(model.getFieldCode());
        if (value == null) {
            value = "";
        }
        holder.valueInput.setText(value);
        // Writing the slot on bind gives every shown row its field code even before anything is
        // typed.
        setSlot(position, model.getFieldCode(), value);
    }

    @NonNull
    @Override
    public AddDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reuses the edit form's row layout; attachToRoot is false because RecyclerView adds the
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_device_info_edit_item_page, parent, false);
        return new AddDeviceHolder(view);
    }

    /**
     * Copies a row's code and text into the slot for its position. Rows after the tenth have no
     * slot.
     */
    private void setSlot(int position, String key, String value) {
        CustomFieldKeys keys = CustomFieldKeys.getInstance();
        // Position n fills slot n+1: position 0 sets customFieldKey1 and customFieldValue1, and
        // position 9 sets customFieldKey10 and customFieldValue10.
        switch (position) {
            case 0: keys.customFieldKey1 = key; keys.customFieldValue1 = value; break;
            case 1: keys.customFieldKey2 = key; keys.customFieldValue2 = value; break;
            case 2: keys.customFieldKey3 = key; keys.customFieldValue3 = value; break;
            case 3: keys.customFieldKey4 = key; keys.customFieldValue4 = value; break;
            case 4: keys.customFieldKey5 = key; keys.customFieldValue5 = value; break;
            case 5: keys.customFieldKey6 = key; keys.customFieldValue6 = value; break;
            case 6: keys.customFieldKey7 = key; keys.customFieldValue7 = value; break;
            case 7: keys.customFieldKey8 = key; keys.customFieldValue8 = value; break;
            case 8: keys.customFieldKey9 = key; keys.customFieldValue9 = value; break;
            case 9: keys.customFieldKey10 = key; keys.customFieldValue10 = value; break;
            // From position 10 on nothing is written, so the text of those rows stays only in
            // typedValues.
            default: break;
        }
    }

    /**
     * Inner rather than static, so its watcher can reach the adapter's models and typedValues.
     */
    public class AddDeviceHolder extends RecyclerView.ViewHolder {
        public TextView titleView, hiddenNameView, starView;
        public EditText valueInput;

        public AddDeviceHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleLabel);
            hiddenNameView = (TextView) itemView.findViewById(R.id.etdevice_editname_hide);
            valueInput = (EditText) itemView.findViewById(R.id.etdevice_editname);
            starView = (TextView) itemView.findViewById(R.id.star);

            // One watcher per holder: it writes to the slot of the row the holder shows now.
            valueInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Read at edit time, so after recycling the watcher writes to the row the
                    // holder now shows, not the one it was created for.
                    int position = getAdapterPosition();
                    // NO_POSITION means the holder has no current row, for example after removal;
                    // the edit is then not stored.
                    if (position != RecyclerView.NO_POSITION) {
                        typedValues.put(models.get(position).getFieldCode(), s.toString());
                        setSlot(position, models.get(position).getFieldCode(), s.toString());
                    }
                }
            });
        }
    }
}
