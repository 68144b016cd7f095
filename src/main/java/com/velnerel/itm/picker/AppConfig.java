/*
 * One shared instance holds the edit-device page's picker hand-over and its flags in public
 * fields. saveConfig writes all five fields to the "appConfig" preferences file, and clearConfig
 * empties them and then writes them, so the file always receives the whole set.
 */
package com.velnerel.itm.picker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The edit-device page's hand-over to its pickers and its check box flags. Every field is a String
 * that starts as "".
 *
 * Before a picker opens, the page sets searchSource (what to list: a URL, a kind such as
 * "company" or "places", or the page name "DeviceInfoEditPage") and searchType (which field the
 * pick goes to, such as "search_model_id" or "company_data"). The pickers read these two.
 */
public class AppConfig {
    /**
     * Replaced with a new editor on each saveConfig call; it holds nothing between calls.
     */
    SharedPreferences.Editor editor;

    public String searchSource = "";
    public String searchType = "";

    /** "1" or "0". */
    public String requestableFlag = "";
    public String highPriorityFlag = "";
    public String deleteImageFlag = "";

    /**
     * Created eagerly when the class loads. AppTest replaces it by reflection to reset state
     * between tests.
     */
    static AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Writes every field under its own key in the "appConfig" file.
     */
    public boolean saveConfig(Context ctx) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        editor.putString("search_source", searchSource);
        editor.putString("search_type", searchType);
        editor.putString("requestable_flag", requestableFlag);
        editor.putString("high_priority_flag", highPriorityFlag);
        editor.putString("delete_image_flag", deleteImageFlag);
        // commit writes synchronously and returns false when the write fails; that result is
        // passed to the caller.
        return editor.commit();
    }

    /**
     * Empties every field and saves.
     */
    public boolean clearConfig(Context ctx) {
        searchSource = "";
        searchType = "";
        requestableFlag = "";
        highPriorityFlag = "";
        deleteImageFlag = "";
        // Emptying the fields alone would leave the old values in the file, so the empties are
        // written as well.
        return saveConfig(ctx);
    }
}
