/*
 * Singleton holding eleven amount strings. Callers assign the public value fields and then call
 * saveAmounts, which puts each value under its matching key in the PerfBudgetChart file in one
 * commit. The values stay in memory after saving, so a later save writes all eleven again.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;

// writes budget chart amounts to shared preferences
public class BudgetPrefs {

    static BudgetPrefs instance = new BudgetPrefs(); // singleton object

    SharedPreferences.Editor editor; // for preferences write access

    /**
     * Each amountNKey pairs with the amountNValue of the same number; adding an amount needs a new
     * key, a new value and a putString line in saveAmounts.
     */
    String prefsName = "PerfBudgetChart";
    String amount1Key = "amount1";
    String amount2Key = "amount2";
    String amount3Key = "amount3";
    String amount4Key = "amount4";
    String amount5Key = "amount5";
    String amount6Key = "amount6";
    String amount7Key = "amount7";
    String amount8Key = "amount8";
    String amount9Key = "amount9";
    String amount10Key = "amount10";
    String amount11Key = "amount11";

    /**
     * Empty by default, so an amount that is never assigned is stored as an empty string rather
     * than left out.
     */
    public String amount1Value = "";
    public String amount2Value = "";
    public String amount3Value = "";
    public String amount4Value = "";
    public String amount5Value = "";
    public String amount6Value = "";
    public String amount7Value = "";
    public String amount8Value = "";
    public String amount9Value = "";
    public String amount10Value = "";
    public String amount11Value = "";

    public static BudgetPrefs getInstance() {
        return instance;
    }

    // save data to preferences
    public boolean saveAmounts(Context context){
        // All eleven puts take effect together at commit, which writes synchronously and returns
        // false if the file could not be written.
        editor = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit();
        editor.putString(amount1Key,amount1Value);
        editor.putString(amount2Key,amount2Value);
        editor.putString(amount3Key,amount3Value);
        editor.putString(amount4Key,amount4Value);
        editor.putString(amount5Key,amount5Value);
        editor.putString(amount6Key,amount6Value);
        editor.putString(amount7Key,amount7Value);
        editor.putString(amount8Key,amount8Value);
        editor.putString(amount9Key,amount9Value);
        editor.putString(amount10Key,amount10Value);
        editor.putString(amount11Key,amount11Value);
        return editor.commit();
    }
}
