/*
 * Holds the picker choices for checkout, check-in and bulk flows as id and name pairs, plus a few
 * URL and data strings, in one shared instance reached through getInstance. Callers set values
 * through the paired setters or the public fields, then call saveAll to persist them to the
 * "myPref" SharedPreferences file. load reads them back into the same fields. load, saveAll and
 * clearSavedValues use the same key strings, so a key renamed in one of them is no longer seen by
 * the others.
 */
package com.velnerel.itm.picker;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSessionStore {
    /**
     * Reassigned by each saveAll and clearSavedValues call, so no edit carries over from one call
     * to the next.
     */
    SharedPreferences.Editor editor;
    public String userUrl;
    public String currencyUrl;
    public String deviceCommonData;


    public String checkoutUser;
    public String checkoutUserId;
    public String currencyName;
    public String currencyKey;
    public String currencySymbol;
    public String checkoutProjectName;
    public String checkoutProjectNameId;
    public String checkinStockPlace;
    public String checkinStockPlaceId;
    public String checkoutPlaceId;
    public String checkoutPlace;


    public String bulkCheckinPlace;
    public String bulkCheckinPlaceId;
    public String bulkCheckoutUser;
    public String bulkCheckoutUserId;
    public String bulkCheckoutPlace;
    public String bulkCheckoutPlaceId;
    public String bulkCheckoutProjectPage;
    public String bulkCheckoutProject;
    public String bulkCheckoutProjectId;


    /**
     * These two start empty at their declaration, and the constructor sets every other field to an
     * empty string, so no field is null before load runs.
     */
    public String myValues = "";
    public String pageWise = "";

    /**
     * Created when the class is first loaded. The constructor is public, but only this instance is
     * shared through getInstance.
     */
    static AppSessionStore instance = new AppSessionStore();

    public static AppSessionStore getInstance() {
        return instance;
    }

    public AppSessionStore() {
        this.userUrl = "";
        this.currencyUrl = "";
        this.deviceCommonData = "";

        this.checkoutUser = "";
        this.checkoutUserId = "";

        this.currencyName = "";
        this.currencyKey = "";
        this.currencySymbol = "";

        this.checkoutProjectName = "";
        this.checkoutProjectNameId = "";

        this.checkinStockPlace = "";
        this.checkinStockPlaceId = "";

        this.checkoutPlaceId = "";
        this.checkoutPlace = "";


        this.bulkCheckinPlace = "";
        this.bulkCheckinPlaceId = "";
        this.bulkCheckoutUser = "";
        this.bulkCheckoutUserId = "";
        this.bulkCheckoutPlace = "";
        this.bulkCheckoutPlaceId = "";
        this.bulkCheckoutProjectPage = "";
        this.bulkCheckoutProject = "";
        this.bulkCheckoutProjectId = "";


    }

    /**
     * Each paired setter takes the id first and the name second and sets both fields together, so
     * the id and the name of one choice stay in step. The setters change memory only; saveAll must
     * be called to persist them.
     */
    public void setBulkCheckoutPlace(String id, String name) {
        this.bulkCheckoutPlaceId = id;
        this.bulkCheckoutPlace = name;
    }

    public void setBulkCheckoutUser(String id, String name) {
        this.bulkCheckoutUserId = id;
        this.bulkCheckoutUser = name;
    }

    public void setBulkCheckoutProject(String id, String name) {
        this.bulkCheckoutProjectId = id;
        this.bulkCheckoutProject = name;
    }

    public void setCheckoutPlace(String id, String name) {
        this.checkoutPlaceId = id;
        this.checkoutPlace = name;
    }

    public void setBulkCheckinPlace(String id, String name) {
        this.bulkCheckinPlaceId = id;
        this.bulkCheckinPlace = name;
    }

    public void setCheckinStockPlace(String id, String name) {
        this.checkinStockPlaceId = id;
        this.checkinStockPlace = name;
    }

    public void setCheckoutUser(String id, String name) {
        this.checkoutUserId = id;
        this.checkoutUser = name;
    }

    public void setCheckoutUserAlias(String id, String name) {
        this.checkoutUserId = id;
        this.checkoutUser = name;
    }

    public void setCheckoutProjectName(String id, String name) {
        this.checkoutProjectNameId = id;
        this.checkoutProjectName = name;
    }

    public void setCurrency(String symbol, String key, String currency) {
        this.currencyKey = symbol;
        this.currencyName = key;
        this.currencySymbol = currency;
    }

    /**
     * Writes empty strings under the myvalues, pagewise and devciecommondata keys and commits at
     * once. The matching fields in memory keep their values, so a later saveAll writes those
     * values back unless the fields are reset first.
     */
    public boolean clearSavedValues(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        editor.putString("myvalues", "");
        editor.putString("pagewise", "");
        editor.putString("devciecommondata", "");
        // commit writes synchronously and returns whether the write succeeded; that result is
        // returned here.
        return editor.commit();
    }

    /**
     * Reads back every field saveAll writes; a key never written keeps the field's current value.
     */
    public void load(Context context) {
        // The current field value is the default for each key. After clearSavedValues, the three
        // cleared keys read back as "" while the others keep their saved values.
        SharedPreferences sp = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userUrl = sp.getString("userurl", userUrl);
        currencyUrl = sp.getString("currencyurl", currencyUrl);
        deviceCommonData = sp.getString("devciecommondata", deviceCommonData);
        myValues = sp.getString("myvalues", myValues);
        checkoutUser = sp.getString("checkout_user", checkoutUser);
        checkoutUserId = sp.getString("checkout_userid", checkoutUserId);
        currencyName = sp.getString("currencyname", currencyName);
        currencyKey = sp.getString("currencykey", currencyKey);
        currencySymbol = sp.getString("currencysymbol", currencySymbol);
        checkoutProjectName = sp.getString("checkout_project_name", checkoutProjectName);
        checkoutProjectNameId = sp.getString("checkout_project_name_id", checkoutProjectNameId);
        checkinStockPlaceId = sp.getString("checkin_stock_place_id", checkinStockPlaceId);
        checkinStockPlace = sp.getString("checkin_stock_place", checkinStockPlace);
        checkoutPlaceId = sp.getString("checkout_place_id", checkoutPlaceId);
        checkoutPlace = sp.getString("checkout_place", checkoutPlace);
        pageWise = sp.getString("pagewise", pageWise);
        bulkCheckinPlace = sp.getString("bulk_checkin_place", bulkCheckinPlace);
        bulkCheckinPlaceId = sp.getString("bulk_checkin_place_id", bulkCheckinPlaceId);
        bulkCheckoutUser = sp.getString("bulk_checkout_user", bulkCheckoutUser);
        bulkCheckoutUserId = sp.getString("bulk_checkout_user_id", bulkCheckoutUserId);
        bulkCheckoutPlace = sp.getString("bulk_checkout_place", bulkCheckoutPlace);
        bulkCheckoutPlaceId = sp.getString("bulk_checkout_place_id", bulkCheckoutPlaceId);
        bulkCheckoutProjectPage = sp.getString("bulk_checkout_project_page", bulkCheckoutProjectPage);
        bulkCheckoutProject = sp.getString("bulk_checkout_project", bulkCheckoutProject);
        bulkCheckoutProjectId = sp.getString("bulk_checkout_project_id", bulkCheckoutProjectId);
    }

    /**
     * Writes every field through one editor and a single commit, and returns the result of that
     * commit.
     */
    public boolean saveAll(Context ctx) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        editor.putString("userurl", userUrl);
        editor.putString("currencyurl", currencyUrl);
        editor.putString("devciecommondata", deviceCommonData);
        editor.putString("myvalues", myValues);

        // Each key here must match the one read in load, for example "checkout_userid" in both
        // methods.
        editor.putString("checkout_user", checkoutUser);
        editor.putString("checkout_userid", checkoutUserId);
        editor.putString("currencyname", currencyName);
        editor.putString("currencykey", currencyKey);
        editor.putString("currencysymbol", currencySymbol);
        editor.putString("checkout_project_name", checkoutProjectName);
        editor.putString("checkout_project_name_id", checkoutProjectNameId);
        editor.putString("checkin_stock_place_id", checkinStockPlaceId);
        editor.putString("checkin_stock_place", checkinStockPlace);
        editor.putString("checkout_place_id", checkoutPlaceId);
        editor.putString("checkout_place", checkoutPlace);
        editor.putString("pagewise", pageWise);

        editor.putString("bulk_checkin_place", bulkCheckinPlace);
        editor.putString("bulk_checkin_place_id", bulkCheckinPlaceId);
        editor.putString("bulk_checkout_user", bulkCheckoutUser);
        editor.putString("bulk_checkout_user_id", bulkCheckoutUserId);
        editor.putString("bulk_checkout_place", bulkCheckoutPlace);
        editor.putString("bulk_checkout_place_id", bulkCheckoutPlaceId);
        editor.putString("bulk_checkout_project_page", bulkCheckoutProjectPage);
        editor.putString("bulk_checkout_project", bulkCheckoutProject);
        editor.putString("bulk_checkout_project_id", bulkCheckoutProjectId);
        return editor.commit();
    }
}
