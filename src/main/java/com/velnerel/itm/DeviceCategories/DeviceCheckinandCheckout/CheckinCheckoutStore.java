/*
 * Keeps the form values for check-out, check-in, resale and bulk check-in/out on one shared object
 * and writes them all to preferences in one step. Callers fill the public fields on the object
 * from getInstance and then call save. Every field starts as an empty string, so unset values are
 * stored as "".
 */
package com.velnerel.itm.DeviceCategories.DeviceCheckinandCheckout;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckinCheckoutStore {

    /**
     * Created eagerly when the class loads and handed out by getInstance, so values set by one
     * screen stay visible to others until overwritten.
     */
    static CheckinCheckoutStore instance = new CheckinCheckoutStore();
    SharedPreferences.Editor editor;
    //Check out
    public String checkoutDate = "";
    public String checkoutDateDefault = "";
    public String checkoutName = "";
    public String checkoutNotes = "";
    //Check in
    public String checkinDate = "";
    public String checkinNotes = "";
    //Resale Price
    public String resalePrice = "";
    public String resaleDate = "";
    //---Bulk Check in
    public String bulkCheckinDate = "";
    public String bulkCheckinNote = "";
    //---Bulk Check out
    public String bulkCheckoutDate = "";
    public String bulkCheckoutExpectedDate = "";
    public String bulkCheckoutNotes = "";




    public static CheckinCheckoutStore getInstance(){
        return instance;
    }

    //Store To Shared Preference


    public boolean save(Context c){
        // Values go to the private "myPrefcheck" file; the key strings below must match the ones
        // used when these preferences are read back.
        SharedPreferences pref = c.getSharedPreferences("myPrefcheck", Context.MODE_PRIVATE);
        editor = pref.edit();
        //Checkout
        editor.putString("chcekoutdate", checkoutDate);
        editor.putString("chcekoutdatedef", checkoutDateDefault);
        editor.putString("checkout_name", checkoutName);
        editor.putString("chcekout_notes", checkoutNotes);
        //Checkin
        editor.putString("checkindate", checkinDate);
        editor.putString("chcekin_notes", checkinNotes);
        //Resale price
        editor.putString("resaleprice", resalePrice);
        editor.putString("resaledate", resaleDate);
        //Bulk Check in
        editor.putString("bulk_checkin_date", bulkCheckinDate);
        editor.putString("bulk_checkin_note", bulkCheckinNote);
        //Bulk Check out
        editor.putString("pref_bulk_checkout_date", bulkCheckoutDate);
        editor.putString("pref_bulk_checkout_expected_date", bulkCheckoutExpectedDate);
        editor.putString("pref_bulk_checkout_notes", bulkCheckoutNotes);

        // commit writes synchronously and returns true only if the new values reached storage.
        return  editor.commit();
    }



}
