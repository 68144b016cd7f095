/*
 * Holds dashboard data in one eagerly created shared instance: callers fill the public fields,
 * then call a save method to write them to SharedPreferences. Three save methods write to the
 * "myPref2" file, and the scanner id goes to its own "scanner_id" file. Each save builds a fresh
 * editor and commits synchronously, returning commit's success flag. No save method writes the
 * JSON fields, so they live only in memory for the life of the process.
 */
package com.velnerel.itm.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardPrefs {

    /**
     * Reassigned by every save method, so it only ever refers to the editor of the most recent
     * call.
     */
    SharedPreferences.Editor editor;
    /**
     * Created when the class loads; every getInstance call returns this same object, so values set
     * by one caller are seen by all.
     */
    static DashboardPrefs instance = new DashboardPrefs();

    // --- dashboard ---
    public JSONObject dashboardJson = null;
    public JSONObject statusJson = null;
    public JSONArray deviceJson = null;
    public JSONArray ticketJson = null;
    public JSONArray licenseJson = null;
    public JSONArray accessoryJson = null;
    public JSONArray componentJson = null;
    public JSONArray assetJson = null;
    public JSONArray reportJson = null;
    public JSONArray alertJson = null;


    /**
     * Every string starts empty, so saving before a field is set overwrites the stored value with
     * "".
     */
    public String scannerId="";
    public String createTicketUrl="";
    public String  deviceCount="";
    public String  accessoryCount="";
    public String licenseCount="";
    public String componentsCount="";
    public String totalAssets="";
    public String assetsReadyToDeploy="";
    public String totalLicenses="";
    public String assetsInInventory="";
    public String totalAccessory="";
    public String availAccessory="";
    public String openTickets="";
    public String resolvedTicketsToday="";
    public String ticketsOnHold="";
    public String ticketsWaitingForResponse="";
    // "null" until a ticket_info arrives: the dashboard shows it as 0 (parseInt("") would throw).
    public String totalCritical="null";
    public String totalHigh="null";
    public String totalMedium="null";
    public String totalLow="null";
    public String devicePage="";
    public String deviceTagScanner="";
    public String ticketDeviceInfo="";

    public static DashboardPrefs getInstance() {
        return instance;
    }

    /**
     * Save dashboard card counts
     */
    public boolean saveDashboardCounts(Context context) {
        // Writes all eighteen count fields in one commit, e.g. deviceCount goes under
        // "mydevicecount" and totalCritical under "tot_critical", so a reader must use these key
        // names.
        editor = context.getSharedPreferences("myPref2", Context.MODE_PRIVATE).edit();
        editor.putString("mydevicecount", deviceCount);
        editor.putString("myaccessoryCount", accessoryCount);
        editor.putString("mylicensecount", licenseCount);
        editor.putString("mycomponentscount", componentsCount);
        editor.putString("total_assets", totalAssets);
        editor.putString("asset_ready_to_deploy", assetsReadyToDeploy);
        editor.putString("total_licenses", totalLicenses);
        editor.putString("assets_in_inventory", assetsInInventory);
        editor.putString("total_accessory", totalAccessory);
        editor.putString("avail_accessory", availAccessory);
        editor.putString("open_tickets", openTickets);
        editor.putString("resolved_tickets_today", resolvedTicketsToday);
        editor.putString("tickets_onhold", ticketsOnHold);
        editor.putString("tickets_waiting_for_response", ticketsWaitingForResponse);
        editor.putString("tot_critical", totalCritical);
        editor.putString("tot_high", totalHigh);
        editor.putString("tot_medium", totalMedium);
        editor.putString("tot_low", totalLow);
        return editor.commit();
    }

    /**
     * Save device preferences
     */
    public boolean saveDevicePrefs(Context context) {
        // Uses the same "myPref2" file as the counts, so these keys sit beside them; only the
        // three device fields are touched.
        editor = context.getSharedPreferences("myPref2", Context.MODE_PRIVATE).edit();
        editor.putString("devicepage", devicePage);
        editor.putString("devicetagscanner", deviceTagScanner);
        editor.putString("ticket_device_info", ticketDeviceInfo);
        return editor.commit();
    }

    /**
     * Save ticket creation preference
     */
    public boolean saveTicketPrefs(Context context) {
        editor = context.getSharedPreferences("myPref2", Context.MODE_PRIVATE).edit();
        editor.putString("create_ticket", createTicketUrl);
        return editor.commit();
    }



    /**
     * Save scanner ID
     */
    public boolean saveScannerId(Context context) {
        // Unlike the other saves this targets a separate preferences file, also named
        // "scanner_id", so it is unaffected by writes to "myPref2".
        editor = context.getSharedPreferences("scanner_id", Context.MODE_PRIVATE).edit();
        editor.putString("scanner_id", scannerId);
        return editor.commit();
    }

}
