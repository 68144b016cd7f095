/*
 * Binds editable custom fields, each with a title, hidden key, value box and required marker, and
 * mirrors the first ten into numbered key/value slots on the CustomFieldKeys singleton.
 * onBindViewHolder fills the views, then for positions 0 to 9 stores the key and current text in
 * the matching slot. It also attaches a TextWatcher that keeps that slot's value in step with
 * typing. Each holder carries at most one watcher, detached at the start of every bind, so a
 * recycled row does not write into the slot of the position it showed before. Rows past the tenth
 * are displayed but fill no slot.
 */
package com.velnerel.itm.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnerel.itm.R;
import com.velnerel.itm.DeviceCategories.EditDeviceInfo.CustomFieldItem;
import com.velnerel.itm.data.CustomFieldKeys;

import java.util.ArrayList;

public class EditDeviceInfoAdapter extends RecyclerView.Adapter<EditDeviceInfoAdapter.EditDeviceHolder> {
    /**
     * Held by reference; its order decides the slot each field fills, with index 0 going to slot 1
     * and so on up to index 9 going to slot 10.
     */
    private ArrayList<CustomFieldItem> models;
    /**
     * Used to inflate the row layout.
     */
    private Context context;

    public EditDeviceInfoAdapter(Context context, ArrayList<CustomFieldItem> models){
        this.context = context;
        this.models = models;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EditDeviceInfoAdapter.EditDeviceHolder holder, int position) {
        CustomFieldItem model = models.get(position);
        String title = model.getTitle();
        String key = model.getKey();
        // Compared with "1" below, so getRequired must not return null; any other string, such as
        // "0", hides the star.
        String isrequired = model.getRequired();

        // Detach the watcher left from the holder's previous bind before any setText. Otherwise
        // the setText calls below would fire it and copy this row's value into the previous
        // position's slot. For example, a holder that showed position 0 and is reused for position
        // 12 would overwrite customFieldValue1 with field 12's text.
        if (holder.watcher != null) {
            holder.valueInput.removeTextChangedListener(holder.watcher);
            holder.watcher = null;
        }

        // The key is also kept as hiddenNameView's text, alongside the slot assignment below.
        holder.titleView.setText(title);
        holder.hiddenNameView.setText(key);
        holder.valueInput.setText(model.getValue());


        if(isrequired.equalsIgnoreCase("1")){
            holder.starView.setVisibility(View.VISIBLE);

        }else{
            holder.starView.setVisibility(View.GONE);
        }



        holder.valueInput.setText(model.getValue());

        Log.e("sitm","This is custom fields value" + model.getValue());


        // The value string "null", in any letter case, shows as an empty box instead of the word,
        // and getValue must not return null here. This last setText decides what the box holds,
        // and so what is copied into the slot below.
        if(model.getValue().equalsIgnoreCase("null")){
            holder.valueInput.setText("");

        }else{

            holder.valueInput.setText(model.getValue());

        }


        // The first ten fields keep their key and live value in the shared slots
        if(position==0) {

            // This adapter fills slot 1 only when position 0 is bound, so a field that never
            // scrolls into view never reaches its slot.
            CustomFieldKeys.getInstance().customFieldKey1 = key;
            CustomFieldKeys.getInstance().customFieldValue1 = holder.valueInput.getText().toString();

            // The watcher is attached and stored in holder.watcher in one expression, so the next
            // bind can find and remove it. Only afterTextChanged does work, and it copies the
            // whole text: after typing "ab" into an empty box, the slot holds "ab".
            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue1 = s.toString();

                }
            });
        }


       // Positions 1 to 9 repeat the steps of position 0, each with its own slot: position n uses
       // customFieldKey(n+1) and customFieldValue(n+1).
       if(position==1) {

            CustomFieldKeys.getInstance().customFieldKey2 = key;
            CustomFieldKeys.getInstance().customFieldValue2 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue2 = s.toString();

                }
            });
        }


        if(position==2) {

            CustomFieldKeys.getInstance().customFieldKey3 = key;
            CustomFieldKeys.getInstance().customFieldValue3 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue3 = s.toString();

                }
            });
        }



        if(position==3) {

            CustomFieldKeys.getInstance().customFieldKey4 = key;
            CustomFieldKeys.getInstance().customFieldValue4 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue4= s.toString();

                }
            });
        }


        if(position==4) {

            CustomFieldKeys.getInstance().customFieldKey5 = key;
            CustomFieldKeys.getInstance().customFieldValue5 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue5 = s.toString();

                }
            });
        }


        if(position==5) {

            CustomFieldKeys.getInstance().customFieldKey6 = key;
            CustomFieldKeys.getInstance().customFieldValue6 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue6= s.toString();

                }
            });
        }


        if(position==6) {

            CustomFieldKeys.getInstance().customFieldKey7 = key;
            CustomFieldKeys.getInstance().customFieldValue7 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue7 = s.toString();

                }
            });
        }


        if(position==7) {

            CustomFieldKeys.getInstance().customFieldKey8 = key;
            CustomFieldKeys.getInstance().customFieldValue8 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue8 = s.toString();

                }
            });
        }


        if(position==8) {

            CustomFieldKeys.getInstance().customFieldKey9 = key;
            CustomFieldKeys.getInstance().customFieldValue9= holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue9 = s.toString();

                }
            });
        }


        // Position 9 is the last one with a slot. For position 10 and later, no slot is written
        // and holder.watcher stays null after the removal above.
        if(position==9) {

            CustomFieldKeys.getInstance().customFieldKey10 = key;
            CustomFieldKeys.getInstance().customFieldValue10 = holder.valueInput.getText().toString();

            holder.valueInput.addTextChangedListener(holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomFieldKeys.getInstance().customFieldValue10 = s.toString();

                }
            });
        }

    }

    @NonNull
    @Override
    public EditDeviceInfoAdapter.EditDeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the stored Context and not attached to parent, because RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_device_info_edit_item_page,parent,false);
        EditDeviceInfoAdapter.EditDeviceHolder vh = new EditDeviceInfoAdapter.EditDeviceHolder(view);
        return vh;
    }

    /**
     * Holds the row's views plus the one watcher attached to valueInput, which onBindViewHolder
     * detaches and replaces on each bind.
     */
    public class EditDeviceHolder extends RecyclerView.ViewHolder{
        public TextView titleView,hiddenNameView,starView;

        public EditText valueInput;

        /**
         * Null before the first bind and for positions 10 and above; otherwise it is the watcher
         * feeding this row's slot.
         */
        public TextWatcher watcher;





        /**
         * Views are looked up once per holder and reused across binds; the casts need these ids to
         * be a TextView and an EditText in the layout.
         */
        public EditDeviceHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleLabel);
            hiddenNameView = (TextView) itemView.findViewById(R.id.etdevice_editname_hide);
            valueInput = (EditText) itemView.findViewById(R.id.etdevice_editname);
            starView = (TextView) itemView.findViewById(R.id.star);



        }
    }
}
