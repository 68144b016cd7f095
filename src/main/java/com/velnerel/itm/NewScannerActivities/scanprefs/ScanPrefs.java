/*
 * Keeps the state of the bulk scan flow in one shared instance, and callers set its public fields
 * directly. Each save method writes one group of those fields into the private "scanPref"
 * preferences file. It uses a fresh editor and a synchronous commit, and returns whether the write
 * succeeded. Only the fields a save method names reach storage: selectedData, batchList and
 * jsonResults stay in memory. No method here reads values back.
 */
package com.velnerel.itm.NewScannerActivities.scanprefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;

public class ScanPrefs {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same field values.
     */
    static ScanPrefs instance = new ScanPrefs();

    /**
     * Replaced on every save call, so it only ever holds the editor of the latest write.
     */
    SharedPreferences.Editor editor;

    public String failedIcon = "";
    public String checkInOutTitle = "";

    /**
     * The bulk action picked on the dashboard ("Check In", "Check Out", "Create Transfer",
     * "Update Transfer", "Received Transfer", "Verify Audit").
     */
    public String bulkAction = "";
    public String fromDashboard = "";

    /**
     * The picker selection a bulk action starts from; BulkScannerActivity clears it.
     */
    public Object selectedData = null;
    public String selectionText = "";
    public String selectionId = "";
    public String secondSelectionId = "";

    /****************************************

     Input Settings

     ****************************************/
    public String setScan = "";
    /**
     * Boxed Integer; saveScan unboxes it for putInt, so setting it to null makes saveScan throw a
     * NullPointerException.
     */
    public Integer scanCount = 0;

    /****************************************

     Result Setting

     ****************************************/
    public String bulkResultPage = "";
    public String bulkResultSuccess = "";
    public String bulkResultFailure = "";
    public String bulkResultBatchCode = "";
    public String bulkResultBatchId = "";

    /****************************************

     Batch Code Settings

     ****************************************/
    public String bulkExpectedDate = "";
    public String bulkBatchListSearch = "";
    public String bulkBatchListSearchDevice = "";


    /****************************************
     Scanning Objects
     ****************************************/
    public ArrayList batchList = null;
    /**
     * Like batchList and selectedData, no save method here writes it.
     */
    public JSONArray jsonResults = null;


    /**
     * @return Returns the singleton Instance of this class
     */
    public static ScanPrefs getInstance() {
        return instance;
    }

    /**
     * Writes the bulk action and where the scan flow started to "scanPref".
     */
    public boolean save(Context context) {

        // commit writes synchronously and reports success. Each edit only puts the keys named
        // below, so other keys already stored in "scanPref" by the other save methods are kept.
        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("bulk_action", this.bulkAction);
        this.editor.putString("from_dashboard", this.fromDashboard);

        return this.editor.commit();
    }


    /**
     * Writes the selection texts and ids to "scanPref".
     */
    public boolean saveSelection(Context context) {

        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("selection_text", this.selectionText);
        this.editor.putString("selection_id", this.selectionId);
        this.editor.putString("second_selection_id", this.secondSelectionId);

        return this.editor.commit();
    }


    /**
     * Writes the scan input settings to the "scanPref" preferences.
     */
    public boolean saveScan(Context context) {

        // Same file and pattern as save, so scan settings and the bulk action coexist in
        // "scanPref" under separate keys.
        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("set_scan", this.setScan);
        this.editor.putInt("scan_count", this.scanCount);

        return this.editor.commit();
    }


    /**
     * Writes the failed icon and check in/out title under "failedicon" and "checkinouttitle".
     * Unlike the other keys these have no underscores, so readers must use exactly these
     * spellings.
     */
    public boolean saveTitles(Context context) {

        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("failedicon", this.failedIcon);
        this.editor.putString("checkinouttitle", this.checkInOutTitle);

        return this.editor.commit();
    }


    /**
     * Writes all five bulk result fields through one editor, so they are applied together by a
     * single commit.
     */
    public boolean saveBulkResult(Context context) {

        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("bulk_result_page", this.bulkResultPage);
        this.editor.putString("bulk_result_success", this.bulkResultSuccess);
        this.editor.putString("bulk_result_failure", this.bulkResultFailure);
        this.editor.putString("bulk_result_batch_code", this.bulkResultBatchCode);
        this.editor.putString("bulk_result_batch_id", this.bulkResultBatchId);

        return this.editor.commit();
    }


    /**
     * Writes the expected date and both batch list search strings in one commit.
     */
    public boolean saveBulkBatch(Context context) {

        this.editor = context.getSharedPreferences("scanPref", Context.MODE_PRIVATE).edit();

        this.editor.putString("bulk_expected_date", this.bulkExpectedDate);
        this.editor.putString("bulk_batch_list_search", this.bulkBatchListSearch);
        this.editor.putString("bulk_batch_list_search_device", this.bulkBatchListSearchDevice);

        return this.editor.commit();
    }

}
