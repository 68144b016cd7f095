/*
 * Singleton that holds a captured photo, its file path, a message and an audit id in memory;
 * saveAudit persists only the message and the id, to the myprefaudit file.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class AuditPrefs {

    static AuditPrefs instance = new AuditPrefs(); // singleton object

    SharedPreferences.Editor editor; // for preferences write access

    public String  filePath= null;

    /**
     * PhotoCamera sets this after each capture together with filePath; neither value is ever saved
     * to preferences.
     */
    public Bitmap photo = null;
    public String message = "";
    public String auditId = "";

    public static AuditPrefs getInstance() {
        return instance;
    }

    // save data to preferences
    public boolean saveAudit(Context context){
        editor = context.getSharedPreferences("myprefaudit",Context.MODE_PRIVATE).edit();
        editor.putString("msg",message);
        editor.putString("id",auditId);
        return editor.commit();
    }

}
