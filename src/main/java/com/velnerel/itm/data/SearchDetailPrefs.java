/*
 * Singleton that gathers an item's detail values as public string fields, plus raw JSON for
 * lookups, and persists the strings in one preferences file. Callers fill the fields directly or
 * through the pair setters, which store a name with its id. They then call saveSearch,
 * saveItemDetail or both, because each method writes a different set of keys into the same file.
 * getJsonString and isColumnRequired return a default value instead of throwing. clearSearch
 * blanks part of the stored keys but leaves the in-memory fields as they were, so the next save
 * writes the old values again unless they are reset.
 */
package com.velnerel.itm.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

// holds item detail data and writes it to shared preferences
public class SearchDetailPrefs {

    /**
     * Created once when the class loads and shared by every caller, so values set on one screen
     * stay visible to the next until something overwrites them.
     */
    static SearchDetailPrefs instance = new SearchDetailPrefs(); // singleton object

    /**
     * Replaced with a fresh editor on every save or clear call, so no pending change from an
     * earlier call carries over.
     */
    SharedPreferences.Editor editor; // for preferences write access
    /**
     * saveSearch, saveItemDetail and clearSearch all use this one file. Keys from the two save
     * methods sit side by side, so one key name must never be used for two different values.
     */
    String prefsName = "myseachdetailitem";
    /**
     * These strings are the stored key names exactly as spelled; renaming one leaves values saved
     * under the old name where code using the new name will not find them.
     */
    String searchIdKey = "search_id";
    String searchCompanyNameKey = "search_company_name";
    String searchCompanyNameIdKey = "search_company_name_id";
    String searchAssetTagKey = "search_asset_tag";
    String searchModelNameKey = "search_model_name";
    String searchModelIdKey = "search_model_id";
    String searchSerialNoKey = "search_serialno";
    String searchMenuNameKey = "search_menuname";
    String searchLocationKey = "search_location";
    String searchLocationIdKey = "search_location_id";
    String searchNameKey = "search_name";
    String searchCategoryNameKey = "search_catogries_name";
    String searchIpKey = "search_ip";
    String searchMacKey = "search_mac";
    String searchAddTextKey = "search_add_text";
    String searchCurrentStatusKey = "search_current_status";
    String searchCurrentStatusIdKey = "search_current_status_id";
    String searchLastUpdateKey = "search_lastupdate";
    String searchHighPriorityKey = "search_high_priority";
    String deviceOccureTypeNameKey = "device_occure_type_name";
    String searchLastCheckoutProjectKey = "search_last_checkout_project";
    String searchRequestableTextKey = "search_requestable_text";
    String stockPlaceKey = "stock_place";
    String assignedForKey = "assigned_for";
    String assignedToKey = "assigned_to";
    String placeKey = "place";
    String placeLocKey = "place_loc";
    String searchCheckoutUsernameKey = "search_checkout_username";
    String searchAssignedForTextKey = "search_assigned_for_text";
    String searchLastCheckoutOnKey = "search_last_checkout_on";
    String searchExpectedCheckinKey = "search_expected_checkin";
    String searchImageKey = "search_image";
    String searchPurchasePriceKey = "search_purchase_price";
    String searchRecordCreatedAtKey = "search_record_created_at";
    String searchAmcExpireDateKey = "search_amc_expire_date";
    String searchAmcSupplierKey = "search_amc_supplier";
    String searchWarrantyMonthKey = "search_warranty_month";
    String searchNotesKey = "search_notes";
    String searchUuidKey = "search_uuid";
    String searchOrderNumKey = "search_order_num";
    String purchaseCurrencyKey = "purchase_currency";
    String pldevlocNameKey = "pldevloc_name";
    String soldUserKey = "sold_user";
    String soldAtFormatKey = "sold_at_format";
    String soldValueFormatKey = "sold_value_format";
    String searchAssetOwnerKey = "search_asset_owner";
    String searchSupNameKey = "search_sup_name";
    String searchPurchaseRefKey = "search_purchase_ref";
    String searchPurchaseDateKey = "search_purchase_date";
    String soldAtSymbolKey = "sold_at_symbol";
    String backPageKey = "back_page";
    String lasearIdKey = "lasear_id";
    String lasearTextKey = "lasear_text";
    String currencyNameKey = "currency_name";
    String currencyLogoKey = "currencylogo";
    String warrantyStartKey = "warrenty_strat";
    String warrantyStopKey = "warrenty_stop";
    String warrantyStatusKey = "warrenty_status";
    String warrantyStatusTextKey = "warranty_statustext";
    String webDateKey = "web_date";
    String invoiceDateKey = "invoice_date";
    String invoiceDateMainKey = "invoice_date_main";
    String webFormateKey = "web_formate";
    String invoiceDateFormateKey = "invoice_date_formate";
    String monthsKey = "months";
    String endDateKey = "end_date";
    String warrantyBasedOnPurchaseKey = "warranty_basedon_purchase";
    String warrantyBasedOnPurchaseInvoiceKey = "warranty_basedon_purchase_invoice";
    String warrantyBasedOnStartEndKey = "warranty_basedon_start_end_date";
    String purchaseFormateKey = "purchase_formate";
    String supplierIdKey = "supplier_id";
    String amcSupplierIdKey = "amc_supplier_id";
    String invoiceIdKey = "invoice_id";
    String deviceOccureTypeIdKey = "device_occure_type_id";
    String assetOwnerIdKey = "asset_owner_id";
    String stockPlaceIdKey = "stock_place_id";
    String leaseStartDateKey = "lease_start_date";
    String leaseEndDateKey = "lease_end_date";
    /**
     * amcExpireDateDataKey through warrantyDateStopKey are written only by saveItemDetail, and
     * clearSearch does not blank them.
     */
    String amcExpireDateDataKey = "amcexpiredate";
    String purchaseCostKey = "purshascost";
    String purchaseDataSaverKey = "purchesdatasaver";
    String warrantyDateStartKey = "warrenty_date_start";
    String warrantyDateStopKey = "warrenty_date_stop";
    String purchaseCurrencyDataKey = "purchase_currency_data";
    String devicePurchaseFormateSymbolsKey = "devicepurchaseformate_symbolsedit";
    /**
     * The hide-flag key names are public, unlike the other keys, so other classes can read them;
     * saveSearch writes these flags and clearSearch leaves them untouched.
     */
    public String requiredItemsHeadingHideKey = "req_device_items_heading_hide";
    public String deviceListHeadingHideKey = "device_list_heading_hide";
    public String itemsDevicesHideKey = "items_devices_hide";
    public String itemsLicensesHideKey = "items_licenses_hide";
    public String itemsAccessoriesHideKey = "items_accessories_hide";
    public String itemsComponentsHideKey = "items_components_hide";
    public String itemsConsumablesHideKey = "items_consumables_hide";
    public String itemsDocumentsHideKey = "items_documents_hide";
    public String itemsHistoryHideKey = "items_history_hide";
    String fieldValueKey = "field_value";
    String newAssetTagKey = "new_asset_tag";
    /**
     * Kept in memory only; no save method writes itemsArray, dataObject or columns.
     */
    public JSONArray itemsArray;
    /**
     * The source object for getJsonString; while it is null, every lookup returns an empty string.
     */
    public JSONObject dataObject = null;

    /**
     * The column descriptions scanned by isColumnRequired; each entry is read for column_name and
     * required.
     */
    public JSONArray columns = null;

    /**
     * saveItemDetail writes the id fields in this group, except searchIdValue, which saveSearch
     * stores under search_id.
     */
    public String searchIdValue = "";
    public String assetOwnerId = "";
    public String stockPlaceId = "";
    public String supplierId = "";
    public String amcSupplierId = "";
    public String invoiceId = "";
    public String deviceOccureTypeId = "";

    /**
     * The text fields start as empty strings, so a field that is never set is saved as an empty
     * string rather than left out of the file.
     */
    public String companyName = "";
    public String companyNameId = "";
    public String assetTag = "";
    public String modelName = "";
    public String modelId = "";
    public String serialNo = "";
    public String menuName = "";
    public String location = "";
    public String locationId = "";
    public String itemName = "";
    public String categoryName = "";
    public String ip = "";
    public String mac = "";
    public String addText = "";
    public String currentStatus = "";
    public String currentStatusId = "";
    public String lastUpdate = "";
    public String highPriority = "";
    public String occureTypeName = "";
    public String lastCheckoutProject = "";
    public String requestableText = "";
    public String assignedFor = "";
    public String assignedTo = "";
    public String place = "";
    public String placeLoc = "";
    public String stockPlace = "";
    public String checkoutUsername = "";
    public String assignedForText = "";
    public String lastCheckoutOn = "";
    public String expectedCheckin = "";
    public String image = "";
    public String purchasePrice = "";
    public String recordCreatedAt = "";
    public String amcExpireDate = "";
    public String amcSupplier = "";
    public String warrantyMonth = "";
    public String notes = "";
    public String uuid = "";
    public String orderNum = "";
    public String purchaseFormate = "";
    public String purchaseCurrency = "";
    public String pldevlocName = "";
    public String soldUser = "";
    public String soldAtFormat = "";
    public String soldValueFormat = "";
    public String assetOwner = "";
    public String supplierName = "";
    public String purchaseRef = "";
    /**
     * lasearId is stored by saveSearch but lasearText by saveItemDetail, so keeping both needs
     * both calls.
     */
    public String lasearId = "";
    public String lasearText = "";
    public String purchaseDate = "";
    public String warrantyStart = "";
    public String warrantyStop = "";
    public String warrantyStatus = "";
    public String warrantyStatusText = "";
    public String webDate = "";
    public String invoiceDate = "";
    public String webFormate = "";
    public String invoiceDateFormate = "";
    public String months = "";
    public String endDate = "";
    public String invoiceDateMain = "";
    public String warrantyBasedOnPurchase = "";
    public String warrantyBasedOnPurchaseInvoice = "";
    public String warrantyBasedOnStartEnd = "";
    public String backPage = "";
    public String leaseStart = "";
    public String leaseEnd = "";
    public String currencyName = "";
    public String currencyLogo = "";
    public String purchaseCurrencyData = "";
    public String devicePurchaseFormateSymbols = "";
    public String soldAtSymbol = "";
    public String amcExpireDateData = "";
    public String purchaseCost = "";
    public String purchaseDataSaver = "";
    /**
     * These go to warrenty_date_start and warrenty_date_stop, which are different keys from those
     * of warrantyStart and warrantyStop, and only saveItemDetail writes them.
     */
    public String warrantyDateStart = "";
    public String warrantyDateStop = "";
    public String newAssetTag = "";
    public String fieldValue = "";

    /**
     * The hide flags are plain strings and are saved as given, with no check of their content.
     */
    public String requiredItemsHeadingHide = "";
    public String deviceListHeadingHide = "";
    public String itemsDevicesHide = "";
    public String itemsLicensesHide = "";
    public String itemsAccessoriesHide = "";
    public String itemsComponentsHide = "";
    public String itemsConsumablesHide = "";
    public String itemsDocumentsHide = "";
    public String itemsHistoryHide = "";


    public static SearchDetailPrefs getInstance() {
        return instance;
    }

    /**
     * Returns the string stored at key in dataObject. It returns an empty string when dataObject
     * is null or the key is missing, because both cases throw inside the try. For example, with
     * dataObject {"a":"x"}, getJsonString("a") gives x and getJsonString("b") gives an empty
     * string.
     */
    public String getJsonString(String key) {
        String value = "";

        try {
            value = dataObject.getString(key);

        } catch (Exception e) {
            // The failure is only logged; the caller sees nothing but the empty default.
            Log.e("com/velnerel/itm",e.toString());
        }

        return value;
    }

    /**
     * Finds the first entry in columns whose column_name equals columnName, ignoring case, and
     * returns true only if that entry's required value is 1. A missing match, a null columns
     * array, an entry without column_name ahead of the match, or a required value that is not a
     * number all give false. For example, with [{"column_name":"Serial","required":1}],
     * isColumnRequired("serial") is true and isColumnRequired("mac") is false.
     */
    public Boolean isColumnRequired(String columnName) {
        Boolean required = false;
        try{
            int length = columns.length();

            for(int i = 0; i < length; i++) {
                JSONObject tr = columns.getJSONObject(i);

                String column_name = tr.getString("column_name");

                if(column_name.equalsIgnoreCase(columnName)) {
                    if(tr.getInt("required") == 1) {
                        required = true;
                    }
                    // Stops at the first match, so a later entry with the same column name is
                    // never read.
                    break;
                }
            }
            return required;
        }
        catch(Exception e){
            required = false;
            return false;
        }
    }

    // save data to preferences
    public boolean saveItemDetail(Context context){
        editor = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit();
        editor.putString(purchaseFormateKey,purchaseFormate);
        editor.putString(searchLocationIdKey,locationId);
        editor.putString(supplierIdKey,supplierId);
        editor.putString(amcSupplierIdKey,amcSupplierId);
        editor.putString(invoiceIdKey,invoiceId);
        editor.putString(deviceOccureTypeIdKey,deviceOccureTypeId);
        editor.putString(assetOwnerIdKey,assetOwnerId);
        editor.putString(stockPlaceIdKey,stockPlaceId);
        editor.putString(amcExpireDateDataKey,amcExpireDateData);
        editor.putString(purchaseCostKey,purchaseCost);
        editor.putString(purchaseDataSaverKey,purchaseDataSaver);
        editor.putString(lasearTextKey,lasearText);
        editor.putString(warrantyDateStartKey,warrantyDateStart);
        editor.putString(warrantyDateStopKey,warrantyDateStop);
        return editor.commit();
    }

    /**
     * Sets the name and id together in memory only; saveSearch stores both.
     */
    public void setCompany(String companyName, String companyNameId){
        this.companyNameId = companyNameId;
        this.companyName = companyName;
    }

    /**
     * Sets the name and id in memory only; saveSearch stores both.
     */
    public void setModel(String modelName, String modelId){
        this.modelId = modelId;
        this.modelName = modelName;
    }

    /**
     * location is stored by saveSearch and locationId by saveItemDetail, so keeping the pair needs
     * both calls.
     */
    public void setLocation(String location, String locationId){
        this.locationId = locationId;
        this.location = location;
    }

    /**
     * stockPlace is stored by saveSearch and stockPlaceId by saveItemDetail.
     */
    public void setStockPlace(String stockPlace, String stockPlaceId){
        this.stockPlaceId = stockPlaceId;
        this.stockPlace = stockPlace;
    }

    /**
     * supplierName is stored under search_sup_name by saveSearch; supplierId is stored by
     * saveItemDetail.
     */
    public void setSupplier(String supplierName, String supplierId){
        this.supplierId = supplierId;
        this.supplierName = supplierName;
    }

    /**
     * amcSupplier is stored by saveSearch and amcSupplierId by saveItemDetail.
     */
    public void setAmcSupplier(String amcSupplier, String amcSupplierId){
        this.amcSupplierId = amcSupplierId;
        this.amcSupplier = amcSupplier;
    }

    /**
     * occureTypeName is stored by saveSearch under device_occure_type_name; deviceOccureTypeId is
     * stored by saveItemDetail.
     */
    public void setOccureType(String occureTypeName, String deviceOccureTypeId){
        this.deviceOccureTypeId = deviceOccureTypeId;
        this.occureTypeName = occureTypeName;
    }

    /**
     * purchaseRef is stored by saveSearch under search_purchase_ref; invoiceId is stored by
     * saveItemDetail.
     */
    public void setInvoice(String purchaseRef, String invoiceId){
        this.invoiceId = invoiceId;
        this.purchaseRef = purchaseRef;
    }

    /**
     * assetOwner is stored by saveSearch and assetOwnerId by saveItemDetail.
     */
    public void setAssetOwner(String assetOwner, String assetOwnerId){
        this.assetOwnerId = assetOwnerId;
        this.assetOwner = assetOwner;
    }

    /**
     * Sets the text and id in memory only; saveSearch stores both.
     */
    public void setCurrentStatus(String currentStatus, String currentStatusId){
        this.currentStatusId = currentStatusId;
        this.currentStatus = currentStatus;
    }

    /**
     * Sets the pair in memory; lasearId is stored by saveSearch and lasearText by saveItemDetail.
     */
    public void setLasear(String lasearText, String lasearId){
        this.lasearId = lasearId;
        this.lasearText = lasearText;
    }


    /**
     * Sets all three values in memory; saveSearch stores all three.
     */
    public void setPurchaseCurrency(String purchaseCurrency, String purchaseCurrencyData, String devicePurchaseFormateSymbols){
        this.purchaseCurrencyData = purchaseCurrencyData;
        this.purchaseCurrency = purchaseCurrency;
        this.devicePurchaseFormateSymbols = devicePurchaseFormateSymbols;
    }



    // save data to preferences
    public boolean saveSearch(Context context){
        editor = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit();
        editor.putString(searchIdKey,searchIdValue);
        editor.putString(searchAssetTagKey,assetTag);
        editor.putString(searchCompanyNameKey,companyName);
        editor.putString(searchCompanyNameIdKey,companyNameId);
        editor.putString(searchModelNameKey,modelName);
        editor.putString(searchModelIdKey,modelId);
        editor.putString(searchSerialNoKey,serialNo);
        editor.putString(searchMenuNameKey,menuName);
        editor.putString(searchLocationKey,location);
        editor.putString(searchNameKey,itemName);
        editor.putString(searchCategoryNameKey,categoryName);
        editor.putString(searchIpKey,ip);
        editor.putString(searchMacKey,mac);
        editor.putString(searchAddTextKey,addText);
        editor.putString(searchLastUpdateKey,lastUpdate);
        editor.putString(searchHighPriorityKey,highPriority);
        editor.putString(deviceOccureTypeNameKey,occureTypeName);
        editor.putString(searchCurrentStatusKey,currentStatus);
        editor.putString(searchCurrentStatusIdKey,currentStatusId);
        editor.putString(searchRequestableTextKey,requestableText);
        editor.putString(searchLastCheckoutProjectKey,lastCheckoutProject);
        editor.putString(assignedForKey,assignedFor);
        editor.putString(assignedToKey,assignedTo);
        editor.putString(stockPlaceKey,stockPlace);
        editor.putString(placeKey,place);
        editor.putString(placeLocKey,placeLoc);
        editor.putString(searchCheckoutUsernameKey,checkoutUsername);
        editor.putString(searchAssignedForTextKey,assignedForText);
        editor.putString(searchLastCheckoutOnKey,lastCheckoutOn);
        editor.putString(searchExpectedCheckinKey,expectedCheckin);
        editor.putString(searchImageKey,image);
        editor.putString(searchPurchasePriceKey,purchasePrice);
        editor.putString(searchRecordCreatedAtKey,recordCreatedAt);
        editor.putString(searchAmcExpireDateKey,amcExpireDate);
        editor.putString(searchAmcSupplierKey,amcSupplier);
        editor.putString(searchWarrantyMonthKey,warrantyMonth);
        editor.putString(searchNotesKey,notes);
        editor.putString(searchUuidKey,uuid);
        editor.putString(searchOrderNumKey,orderNum);
        editor.putString(purchaseCurrencyKey,purchaseCurrency);
        editor.putString(pldevlocNameKey,pldevlocName);
        editor.putString(soldUserKey,soldUser);
        editor.putString(soldAtFormatKey,soldAtFormat);
        editor.putString(soldValueFormatKey,soldValueFormat);
        editor.putString(searchAssetOwnerKey,assetOwner);
        editor.putString(searchSupNameKey,supplierName);
        editor.putString(searchPurchaseRefKey,purchaseRef);
        editor.putString(searchPurchaseDateKey,purchaseDate);
        editor.putString(lasearIdKey,lasearId);
        editor.putString(leaseStartDateKey,leaseStart);
        editor.putString(leaseEndDateKey,leaseEnd);
        editor.putString(devicePurchaseFormateSymbolsKey,devicePurchaseFormateSymbols);
        editor.putString(purchaseCurrencyDataKey,purchaseCurrencyData);
        editor.putString(warrantyStartKey,warrantyStart);
        editor.putString(warrantyStopKey,warrantyStop);
        editor.putString(warrantyStatusKey,warrantyStatus);
        editor.putString(warrantyStatusTextKey,warrantyStatusText);
        editor.putString(webDateKey,webDate);
        editor.putString(invoiceDateKey,invoiceDate);
        editor.putString(webFormateKey,webFormate);
        editor.putString(invoiceDateFormateKey,invoiceDateFormate);
        editor.putString(monthsKey,months);
        editor.putString(endDateKey,endDate);
        editor.putString(invoiceDateMainKey,invoiceDateMain);
        editor.putString(warrantyBasedOnPurchaseKey,warrantyBasedOnPurchase);
        editor.putString(warrantyBasedOnPurchaseInvoiceKey,warrantyBasedOnPurchaseInvoice);
        editor.putString(warrantyBasedOnStartEndKey,warrantyBasedOnStartEnd);
        editor.putString(currencyNameKey,currencyName);
        editor.putString(currencyLogoKey,currencyLogo);
        editor.putString(soldAtSymbolKey,soldAtSymbol);
        editor.putString(fieldValueKey,fieldValue);
        editor.putString(newAssetTagKey,newAssetTag);
        editor.putString(backPageKey, backPage);

        // The hide flags are part of the same commit, so they are stored only if the whole commit
        // succeeds.
        editor.putString(requiredItemsHeadingHideKey, requiredItemsHeadingHide);
        editor.putString(deviceListHeadingHideKey, deviceListHeadingHide);
        editor.putString(itemsDevicesHideKey, itemsDevicesHide);
        editor.putString(itemsLicensesHideKey, itemsLicensesHide);
        editor.putString(itemsAccessoriesHideKey, itemsAccessoriesHide);
        editor.putString(itemsComponentsHideKey, itemsComponentsHide);
        editor.putString(itemsConsumablesHideKey, itemsConsumablesHide);
        editor.putString(itemsDocumentsHideKey, itemsDocumentsHide);
        editor.putString(itemsHistoryHideKey, itemsHistoryHide);
        return editor.commit();
    }

    /**
     * Sets the search keys and most id keys to empty strings in storage without removing them, and
     * leaves the public fields unchanged. Keys it does not list keep their stored values, such as
     * those starting with warrenty_, warranty_, lease_ or lasear_, the hide flags and back_page.
     */
    public boolean clearSearch(Context context){
        editor = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit();
        editor.putString(searchIdKey,"");
        editor.putString(searchAssetTagKey,"");
        editor.putString(searchCompanyNameKey,"");
        editor.putString(searchCompanyNameIdKey,"");
        editor.putString(searchModelNameKey,"");
        editor.putString(searchModelIdKey,"");
        editor.putString(searchSerialNoKey,"");
        editor.putString(searchMenuNameKey,"");
        editor.putString(searchLocationKey,"");
        editor.putString(searchNameKey,"");
        editor.putString(searchCategoryNameKey,"");
        editor.putString(searchIpKey,"");
        editor.putString(searchMacKey,"");
        editor.putString(searchAddTextKey,"");
        editor.putString(searchLastUpdateKey,"");
        editor.putString(searchHighPriorityKey,"");
        editor.putString(deviceOccureTypeNameKey,"");
        editor.putString(searchCurrentStatusKey,"");
        editor.putString(searchCurrentStatusIdKey,"");
        editor.putString(searchRequestableTextKey,"");
        editor.putString(searchLastCheckoutProjectKey,"");
        editor.putString(assignedForKey,"");
        editor.putString(assignedToKey,"");
        editor.putString(stockPlaceKey,"");
        editor.putString(placeKey,"");
        editor.putString(placeLocKey,"");
        editor.putString(searchCheckoutUsernameKey,"");
        editor.putString(searchAssignedForTextKey,"");
        editor.putString(searchLastCheckoutOnKey,"");
        editor.putString(searchExpectedCheckinKey,"");
        editor.putString(searchImageKey,"");
        editor.putString(searchPurchasePriceKey,"");
        editor.putString(searchRecordCreatedAtKey,"");
        editor.putString(searchAmcExpireDateKey,"");
        editor.putString(searchAmcSupplierKey,"");
        editor.putString(searchWarrantyMonthKey,"");
        editor.putString(searchNotesKey,"");
        editor.putString(searchUuidKey,"");
        editor.putString(searchOrderNumKey,"");
        editor.putString(purchaseCurrencyKey,"");
        editor.putString(pldevlocNameKey,"");
        editor.putString(soldUserKey,"");
        editor.putString(soldAtFormatKey,"");
        editor.putString(soldValueFormatKey,"");
        editor.putString(searchAssetOwnerKey,"");
        editor.putString(searchSupNameKey,"");
        editor.putString(searchPurchaseRefKey,"");
        editor.putString(searchPurchaseDateKey,"");
        editor.putString(purchaseFormateKey,"");
        editor.putString(searchLocationIdKey,"");
        editor.putString(supplierIdKey,"");
        editor.putString(amcSupplierIdKey,"");
        editor.putString(invoiceIdKey,"");
        editor.putString(deviceOccureTypeIdKey,"");
        editor.putString(assetOwnerIdKey,"");
        editor.putString(stockPlaceIdKey,"");
        // After this commit, a read of a blanked key returns an empty string rather than the
        // reader's default for a missing key.
        return editor.commit();
    }
}
