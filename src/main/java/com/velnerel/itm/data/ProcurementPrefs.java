/*
 * Singleton holding one request id, which saveRequestId commits under the key id in the
 * PerfProcurmentRequest file. Other classes also use an id key, but in files with other names, so
 * the values do not overwrite each other.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ProcurementPrefs {

    static ProcurementPrefs instance = new ProcurementPrefs(); // singleton object

    SharedPreferences.Editor editor; // for preferences write access

    public String requestId = "";

    public static ProcurementPrefs getInstance() {
        return instance;
    }

    // save data to preferences
    public boolean saveRequestId(Context context){
        editor = context.getSharedPreferences("PerfProcurmentRequest",Context.MODE_PRIVATE).edit();
        editor.putString("id",requestId);
        return editor.commit();
    }
}
