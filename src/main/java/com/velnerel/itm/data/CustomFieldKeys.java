/*
 * Holds up to ten custom-field key and value pairs, plus pldevlocNameKey, in one shared instance
 * that the device form pages fill and read. clearFields() resets the ten pairs between form loads,
 * and saveItemDetail() copies every field into a private SharedPreferences file. The slots are
 * separate numbered fields rather than an array. Each one is therefore set, cleared and saved by
 * name, and an eleventh row has nowhere to go.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The custom-field slots of the add and edit device forms. The forms' adapters copy the first ten
 * rows into slots 1 to 10 (the row's field code as the key, its text as the value), and the pages
 * send each slot as "fields[key]". Every field starts as "", because Volley rejects null keys and
 * values in getParams.
 */
public class CustomFieldKeys {
    /**
     * Editor of the latest saveItemDetail() call; each call replaces it.
     */
    SharedPreferences.Editor editor;

    public String customFieldKey1 = "";
    public String customFieldValue1 = "";
    public String customFieldKey2 = "";
    public String customFieldValue2 = "";
    public String customFieldKey3 = "";
    public String customFieldValue3 = "";
    public String customFieldKey4 = "";
    public String customFieldValue4 = "";
    public String customFieldKey5 = "";
    public String customFieldValue5 = "";
    public String customFieldKey6 = "";
    public String customFieldValue6 = "";
    public String customFieldKey7 = "";
    public String customFieldValue7 = "";
    public String customFieldKey8 = "";
    public String customFieldValue8 = "";
    public String customFieldKey9 = "";
    public String customFieldValue9 = "";
    public String customFieldKey10 = "";
    public String customFieldValue10 = "";

    /**
     * This is not one of the ten slots. clearFields() leaves it as it is, while saveItemDetail()
     * writes it under pldevloc_name.
     */
    public String pldevlocNameKey = "";

    /**
     * Created when the class loads, so getInstance() never returns null and every page shares the
     * same slots.
     */
    static CustomFieldKeys instance = new CustomFieldKeys();

    public static CustomFieldKeys getInstance() {
        return instance;
    }

    /**
     * Empties the ten slots, so a form whose field list is reloaded sends none of the old fields.
     */
    public void clearFields() {
        // Each slot goes back to "" rather than null, so the no-null rule for getParams still
        // holds after a clear.
        customFieldKey1 = "";
        customFieldValue1 = "";
        customFieldKey2 = "";
        customFieldValue2 = "";
        customFieldKey3 = "";
        customFieldValue3 = "";
        customFieldKey4 = "";
        customFieldValue4 = "";
        customFieldKey5 = "";
        customFieldValue5 = "";
        customFieldKey6 = "";
        customFieldValue6 = "";
        customFieldKey7 = "";
        customFieldValue7 = "";
        customFieldKey8 = "";
        customFieldValue8 = "";
        customFieldKey9 = "";
        customFieldValue9 = "";
        customFieldKey10 = "";
        customFieldValue10 = "";
    }

    /**
     * Writes every field under its own key in the "customFieldKeys" file.
     */
    public boolean saveItemDetail(Context context) {
        // Opens the file in private mode. The values below are only staged until commit().
        editor = context.getSharedPreferences("customFieldKeys", Context.MODE_PRIVATE).edit();
        editor.putString("custom_field_key1", customFieldKey1);
        editor.putString("custom_field_value1", customFieldValue1);
        editor.putString("custom_field_key2", customFieldKey2);
        editor.putString("custom_field_value2", customFieldValue2);
        editor.putString("custom_field_key3", customFieldKey3);
        editor.putString("custom_field_value3", customFieldValue3);
        editor.putString("custom_field_key4", customFieldKey4);
        editor.putString("custom_field_value4", customFieldValue4);
        editor.putString("custom_field_key5", customFieldKey5);
        editor.putString("custom_field_value5", customFieldValue5);
        editor.putString("custom_field_key6", customFieldKey6);
        editor.putString("custom_field_value6", customFieldValue6);
        editor.putString("custom_field_key7", customFieldKey7);
        editor.putString("custom_field_value7", customFieldValue7);
        editor.putString("custom_field_key8", customFieldKey8);
        editor.putString("custom_field_value8", customFieldValue8);
        editor.putString("custom_field_key9", customFieldKey9);
        editor.putString("custom_field_value9", customFieldValue9);
        editor.putString("custom_field_key10", customFieldKey10);
        editor.putString("custom_field_value10", customFieldValue10);
        // The key here is pldevloc_name, not the field's own name.
        editor.putString("pldevloc_name", pldevlocNameKey);
        // commit() writes synchronously and returns false if the write fails. The fields in memory
        // are unchanged in either case.
        return editor.commit();
    }
}
