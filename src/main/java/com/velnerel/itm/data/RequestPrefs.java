package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;

// writes the request id to shared preferences
public class RequestPrefs {

    /**
     * One shared instance; set requestId before calling saveRequestId.
     */
    static RequestPrefs instance = new RequestPrefs(); // singleton object

    SharedPreferences.Editor editor; // for preferences write access

    public String requestId = "";

    public static RequestPrefs getInstance() {
        return instance;
    }

    // save data to preferences
    public boolean saveRequestId(Context context){
        editor = context.getSharedPreferences("PerfProrequest",Context.MODE_PRIVATE).edit();
        editor.putString("id",requestId);
        return editor.commit();
    }
    // clear request id in preferences
    public boolean clearRequestId(Context context){
        editor = context.getSharedPreferences("PerfProrequest",Context.MODE_PRIVATE).edit();
        // Stores "" instead of removing the key, so a later read returns an empty string rather
        // than the reader's default.
        editor.putString("id","");
        return editor.commit();
    }
}
