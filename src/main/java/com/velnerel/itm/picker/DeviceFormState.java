/*
 * One shared instance keeps the add-device form in public String fields, most of them id/name
 * pairs. Setters only change memory, and save writes all 40 fields at once to the
 * "deviceFormState" preferences file. A picker's flow is therefore: read pickerType and
 * pickerField, call the matching setter, then call save. The instance stays for the life of the
 * process unless something replaces it; AppTest does so between tests.
 */
package com.velnerel.itm.picker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The add-device form's selections and the hand-over between the pickers and the page that opened
 * them. Every field is a String that starts as "" (callers trim them, and Volley rejects null
 * parameter values).
 *
 * Before a picker opens, its caller sets pickerType (what to list: a URL, a kind such as "company"
 * or "places", or the page name "AddNewDevicePage") and pickerField (which field the pick goes
 * to). The picker reads these two, calls the matching setter and save.
 *
 * Pages that seed the form's defaults write the fields the form reads: checkoutToName and
 * assignedForId ("User"/"1"), deviceFromName and deviceFromId, purchaseCurrencyName,
 * purchaseCurrencyId and currencySymbol, checkoutUserId and checkoutUserName, companyName and
 * companyId, and sourcePage (the page to return to).
 */
public class DeviceFormState {
    /**
     * Replaced with a new editor on each save; it carries nothing from one call to the next.
     */
    SharedPreferences.Editor editor;

    /**
     * Set by the caller before a picker opens and read by the picker; see the class comment for
     * the values in use.
     */
    public String pickerType = "";
    public String pickerField = "";
    /**
     * Names the page to return to once the form is done.
     */
    public String sourcePage = "";

    public String modelId = "";
    public String modelName = "";
    public String companyId = "";
    public String companyName = "";
    public String locationId = "";
    public String locationName = "";
    public String statusId = "";
    public String statusName = "";
    public String stockPlaceId = "";
    public String stockPlaceName = "";
    public String deviceFromId = "";
    public String deviceFromName = "";
    public String assetOwnerId = "";
    public String assetOwnerName = "";
    public String supplierId = "";
    public String supplierName = "";
    public String amcSupplierId = "";
    public String amcSupplierName = "";
    public String purchaseReferenceId = "";
    public String purchaseReferenceName = "";
    public String purchaseCurrencyId = "";
    public String purchaseCurrencyName = "";
    public String currencySymbol = "";
    /**
     * Filled together with checkoutToName by setCheckoutTo; the names differ but the two fields
     * form one pair.
     */
    public String assignedForId = "";
    public String checkoutToName = "";
    public String checkoutUserId = "";
    public String checkoutUserName = "";
    public String checkoutPlaceId = "";
    public String checkoutPlaceName = "";
    public String leaseId = "";
    public String leaseName = "";

    /** "1" or "0". */
    public String requestableFlag = "";
    public String highPriorityFlag = "";

    /** The bulk transfer's origin and destination locations. */
    public String originId = "";
    public String originName = "";
    public String destinationId = "";
    public String destinationName = "";

    /**
     * Created eagerly when the class loads and reached only through getInstance.
     */
    static DeviceFormState instance = new DeviceFormState();

    public static DeviceFormState getInstance() {
        return instance;
    }

    /**
     * Setters take the id first and the name second.
     */
    public void setModel(String id, String name) {
        this.modelId = id;
        this.modelName = name;
    }

    public void setCompany(String id, String name) {
        this.companyId = id;
        this.companyName = name;
    }

    public void setLocation(String id, String name) {
        this.locationId = id;
        this.locationName = name;
    }

    /**
     * Writes statusId and statusName.
     */
    public void setAddDeviceStatus(String id, String name) {
        this.statusId = id;
        this.statusName = name;
    }

    public void setStockPlace(String id, String name) {
        this.stockPlaceId = id;
        this.stockPlaceName = name;
    }

    public void setDeviceFrom(String id, String name) {
        this.deviceFromId = id;
        this.deviceFromName = name;
    }

    public void setAssetOwner(String id, String name) {
        this.assetOwnerId = id;
        this.assetOwnerName = name;
    }

    public void setSupplier(String id, String name) {
        this.supplierId = id;
        this.supplierName = name;
    }

    public void setAmcSupplier(String id, String name) {
        this.amcSupplierId = id;
        this.amcSupplierName = name;
    }

    public void setPurchaseReference(String id, String name) {
        this.purchaseReferenceId = id;
        this.purchaseReferenceName = name;
    }

    /**
     * The currency's key is its id.
     */
    public void setPurchaseCurrency(String id, String name, String symbol) {
        this.purchaseCurrencyId = id;
        this.purchaseCurrencyName = name;
        this.currencySymbol = symbol;
    }

    /**
     * For example, setCheckoutTo("1", "User") leaves assignedForId "1" and checkoutToName "User",
     * matching the defaults in the class comment.
     */
    public void setCheckoutTo(String id, String name) {
        this.assignedForId = id;
        this.checkoutToName = name;
    }

    public void setCheckoutUser(String id, String name) {
        this.checkoutUserId = id;
        this.checkoutUserName = name;
    }

    /**
     * Writes the checkoutPlace pair, which is separate from the location pair of setLocation.
     */
    public void setDeviceCheckoutPlace(String id, String name) {
        this.checkoutPlaceId = id;
        this.checkoutPlaceName = name;
    }

    /**
     * Writes leaseId and leaseName.
     */
    public void setContract(String id, String name) {
        this.leaseId = id;
        this.leaseName = name;
    }

    /**
     * Writes only the bulk transfer's origin; the location pair is left unchanged.
     */
    public void setOriginLocation(String id, String name) {
        this.originId = id;
        this.originName = name;
    }

    /**
     * Writes only the bulk transfer's destination.
     */
    public void setDestinationLocation(String id, String name) {
        this.destinationId = id;
        this.destinationName = name;
    }

    /**
     * Writes every field under its own key in the "deviceFormState" file.
     */
    public boolean save(Context ctx) {
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("deviceFormState", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        editor.putString("picker_type", pickerType);
        editor.putString("picker_field", pickerField);
        editor.putString("source_page", sourcePage);
        editor.putString("model_id", modelId);
        editor.putString("model_name", modelName);
        editor.putString("company_id", companyId);
        editor.putString("company_name", companyName);
        editor.putString("location_id", locationId);
        editor.putString("location_name", locationName);
        editor.putString("status_id", statusId);
        editor.putString("status_name", statusName);
        editor.putString("stock_place_id", stockPlaceId);
        editor.putString("stock_place_name", stockPlaceName);
        editor.putString("device_from_id", deviceFromId);
        editor.putString("device_from_name", deviceFromName);
        editor.putString("asset_owner_id", assetOwnerId);
        editor.putString("asset_owner_name", assetOwnerName);
        editor.putString("supplier_id", supplierId);
        editor.putString("supplier_name", supplierName);
        editor.putString("amc_supplier_id", amcSupplierId);
        editor.putString("amc_supplier_name", amcSupplierName);
        editor.putString("purchase_reference_id", purchaseReferenceId);
        editor.putString("purchase_reference_name", purchaseReferenceName);
        editor.putString("purchase_currency_id", purchaseCurrencyId);
        editor.putString("purchase_currency_name", purchaseCurrencyName);
        editor.putString("currency_symbol", currencySymbol);
        editor.putString("assigned_for_id", assignedForId);
        editor.putString("checkout_to_name", checkoutToName);
        editor.putString("checkout_user_id", checkoutUserId);
        editor.putString("checkout_user_name", checkoutUserName);
        editor.putString("checkout_place_id", checkoutPlaceId);
        editor.putString("checkout_place_name", checkoutPlaceName);
        editor.putString("lease_id", leaseId);
        editor.putString("lease_name", leaseName);
        editor.putString("requestable_flag", requestableFlag);
        editor.putString("high_priority_flag", highPriorityFlag);
        editor.putString("origin_id", originId);
        editor.putString("origin_name", originName);
        editor.putString("destination_id", destinationId);
        editor.putString("destination_name", destinationName);
        // commit blocks until the file is written and returns false on failure; that result is
        // passed to the caller.
        return editor.commit();
    }
}
