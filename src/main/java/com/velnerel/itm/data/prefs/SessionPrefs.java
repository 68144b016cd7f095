/*
 * Keeps the logged-in session in one eagerly created shared instance: callers set its public
 * fields, then persist groups of them to the "myPref" SharedPreferences file through the save
 * methods. Each save builds a new editor and returns the result of a synchronous commit. The class
 * also builds the headers for API calls from the stored token, and setCachedValue ties a stored
 * value to ApiUrls.initUrls. The JSON arrays and cachedValue are held only in memory, since no
 * method here writes them.
 */
package com.velnerel.itm.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnerel.itm.config.ApiUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SessionPrefs {

    // -----------------------------
    // SharedPreferences editor
    // -----------------------------
    SharedPreferences.Editor editor;

    // -----------------------------
    // SINGLETON INSTANCE
    // -----------------------------
    static SessionPrefs instance = new SessionPrefs();

    // -----------------------------
    // GENERIC APP VALUES
    // -----------------------------
    public String cachedValue = "";



    // -----------------------------
    // SITE PREFS KEYS
    // -----------------------------
    public String siteNameKey = "Site_name";
    /**
     * Used as a key by saveSitePrefs, so changing this or siteNameKey changes where the site name
     * and logo are written.
     */
    public String siteLogoKey = "site_logo";

    // -----------------------------
    // JSON ARRAYS
    // -----------------------------
    public JSONArray usersArray = null;
    public JSONArray rolesArray = null;
    public JSONArray companiesArray = null;
    public JSONArray locationsArray = null;
    public JSONArray devicesArray = null;
    public JSONArray licensesArray = null;
    public JSONArray accessoriesArray = null;
    public JSONArray ticketsArray = null;
    public JSONArray alertsArray = null;
    public JSONArray reportsArray = null;
    public JSONArray priorities = null;

    // -----------------------------
    // COMMON SESSION / USER DATA
    // -----------------------------
    public String siteName = "";
    public String siteLogo = "";
    public String userId = "";
    public String firstName = "";
    public String lastName = "";
    public String username = "";
    public String email = "";
    /**
     * Read by getHeaders and by PasswordRequest when a request is sent; an empty value means no
     * token header is added.
     */
    public String token = "";
    public String website = "";

    public String companyId = "";
    public String companyName = "";
    public String parentCompanyId = "";
    public String locationName = "";

    public String profileImg = "";
    /**
     * Saved as the boolean "isAutoLogin"; clearLoginPrefs resets the stored flag to false but
     * leaves this field as it is.
     */
    public boolean autoLogin = false;

    public String users = "";
    public String superUser = "";
    public String admin = "";
    public String report = "";
    public String serviceTickets = "";
    public String licenseKey = "";
    public String statusBoardUser = "";
    public String createTicketOthers = "";

    // -----------------------------
    // CURRENCY PREFS
    // -----------------------------
    public String currency = "";
    public String currencyKey = "";
    public String currencySymbol = "";
    public String currentLocation = "";

    // -----------------------------
    // SINGLETON ACCESSOR
    // -----------------------------
    public static SessionPrefs getInstance() {
        return instance;
    }

    // -----------------------------
    // COMMON HEADERS METHOD
    // -----------------------------
    public Map getHeaders(Boolean needed_token) {
        // A new map is built per call, e.g. getHeaders(true) with token "abc" gives apptoken,
        // Content-Type and token, while getHeaders(false) or an empty token gives only the first
        // two.
        Map<String, String> headers = new HashMap<>();

        headers.put("apptoken", "YOUR_APP_TOKEN");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        // if token needed and available
        if (needed_token && this.token.length() > 0) {
            headers.put("token", this.token);
        }

        return headers;
    }

    /**
     * Stores the value and re-initialises the API URLs.
     */
    public void setCachedValue(String value) {
        // Assigned before initUrls runs, so anything that method reads from this instance sees the
        // new value.
        this.cachedValue = value;

        ApiUrls.initUrls();
    }

    // ========================================================
    // LOGOUT
    // ========================================================
    public boolean clearLoginPrefs(Context context) {
        // Writes "" to every string key saveLoginPrefs writes and false to "isAutoLogin" rather
        // than removing them, so later reads return "" instead of a default; the currency and site
        // keys in the same file and the in-memory fields are left untouched.
        editor = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        editor.putString("email", "");
        editor.putString("id", "");
        editor.putString("first_name", "");
        editor.putString("username", "");
        editor.putString("last_name", "");
        editor.putString("token", "");
        editor.putString("location_id", "");
        editor.putString("company_name", "");
        editor.putString("company_id", "");
        editor.putString("location_name", "");
        editor.putString("website", "");
        editor.putString("profile_img", "");
        editor.putString("users", "");
        editor.putString("super_user", "");
        editor.putString("admin", "");
        editor.putString("linces_key", "");
        editor.putString("service_tickets", "");
        editor.putString("report", "");
        editor.putString("status_board_user", "");
        editor.putString("create_ticket_others", "");
        editor.putBoolean("isAutoLogin", false);
        return editor.commit();
    }

    // ========================================================
    // SAVE LOGIN PREFERENCES
    // ========================================================
    public boolean saveLoginPrefs(Context context) {
        editor = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();

        editor.putString("email", email);
        editor.putString("id", userId);
        editor.putString("first_name", firstName);
        editor.putString("username", username);
        editor.putString("last_name", lastName);
        editor.putString("token", token);
        // Stored names differ from the field names here: "location_id" receives companyId and
        // "company_id" receives parentCompanyId, so readers of these keys must follow this
        // mapping.
        editor.putString("location_id", companyId);
        editor.putString("company_name", companyName);
        editor.putString("company_id", parentCompanyId);
        editor.putString("location_name", locationName);
        editor.putString("website", website);
        editor.putString("profile_img", profileImg);
        editor.putBoolean("isAutoLogin", autoLogin);
        editor.putString("users", users);
        editor.putString("super_user", superUser);
        editor.putString("admin", admin);
        // licenseKey is stored under "linces_key", the same key clearLoginPrefs blanks.
        editor.putString("linces_key", licenseKey);
        editor.putString("service_tickets", serviceTickets);
        editor.putString("report", report);
        editor.putString("status_board_user", statusBoardUser);
        editor.putString("create_ticket_others", createTicketOthers);

        return editor.commit();
    }

    // ========================================================
    // CURRENCY PREFS
    // ========================================================
    public boolean saveCurrencyPrefs(Context context) {
        // Writes into the same "myPref" file as the login data under its own three keys, which
        // readers must use exactly as spelled below.
        editor = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        editor.putString("defaultmain_currency", currency);
        editor.putString("defaultmain_currency_key", currencyKey);
        editor.putString("defalutmain_currency_symbol", currencySymbol);
        return editor.commit();
    }

    // ========================================================
    // SAVE SITE PREFERENCES
    // ========================================================
    public boolean saveSitePrefs(Context context) {
        editor = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        // Key names come from siteNameKey and siteLogoKey, by default "Site_name" and "site_logo",
        // while the location uses a fixed key.
        editor.putString(siteNameKey, siteName);
        editor.putString(siteLogoKey, siteLogo);
        editor.putString("current_location", currentLocation);
        return editor.commit();
    }
}
