/*
 * Formats the date picked in BulkTransferActivity's dialog as dd/MM/yyyy, shows it on the expected
 * date button and stores it in ScanPrefs.
 */
package com.velnerel.itm.NewScannerActivities.BulkActionActivities;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.velnerel.itm.NewScannerActivities.scanprefs.ScanPrefs;

class TransferDateSetListener implements DatePickerDialog.OnDateSetListener {

    final BulkTransferActivity activity;

    TransferDateSetListener(BulkTransferActivity act) {
        activity = act;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based: March arrives as 2, becomes 3 and is padded to "03",
        // and day 7 becomes "07".
        month = month + 1;
        String formatedMonth = "" + month;
        String formatedDay = "" + day;

        if (month < 10) {
            formatedMonth = "0" + month;
        }
        if (day < 10) {
            formatedDay = "0" + day;
        }
        activity.expectedDateButton.setText(formatedDay + "/" + formatedMonth + "/" + year);
        if (activity.expectedDateButton.getText().length() > 0) {
            // Kept in bulkExpectedDate and saved through saveBulkBatch; BulkTransferActivity's
            // initViews shows this value when it is non-empty.
            ScanPrefs.getInstance().bulkExpectedDate = activity.expectedDateButton.getText().toString();
            ScanPrefs.getInstance().saveBulkBatch(activity);
        }
    }
}
