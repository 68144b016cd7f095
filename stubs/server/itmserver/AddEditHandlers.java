/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's AddEdit part.
 * The pickers' lists (models, status labels, suppliers, invoices, a company's leases,
 * currencies, a model's custom fields), the add and the update of a device (the update with
 * forAction "clone" adds a copy instead) and the upload of a device's photo. A device row keeps
 * the ids that the forms send and its custom field values under "fields", as DevicesHandlers
 * reads them; dates come as dd/MM/yyyy and are kept as yyyy-MM-dd.
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class AddEditHandlers {

    /** Form parameter and device field, for the values that both forms send as they are kept. */
    private static final String[][] FIELDS = {{"asset_tag", "asset_tag"}, {"name", "name"}, {"model_id", "model_id"},
            {"status_id", "status_id"}, {"company_id", "company_id"}, {"rtd_location_id", "location_id"}, {"serial", "serial"},
            {"uuid", "uuid"}, {"ip", "ip"}, {"mac", "mac"}, {"order_number", "order_number"}, {"notes", "notes"},
            {"purchase_cost", "purchase_cost"}, {"purchase_currency", "purchase_currency"}, {"supplier_id", "supplier_id"},
            {"amc_supplier_id", "amc_supplier_id"}, {"invoice_id", "invoice_id"}, {"asset_owner", "asset_owner"},
            {"warranty_months", "warranty_months"}, {"requestable", "requestable"}, {"high_pririty", "high_pririty"},
            {"device_occure_type", "device_occure_type"}, {"lease_id", "lease_id"}, {"stock_place", "stock_place"}};
    private static final String[][] DATES = {{"purchase_date", "purchase_date"}, {"amc_expire_date", "amc_expire_date"},
            {"warranty_start_date", "warranty_start_date"}, {"warrenty_end_date", "warranty_end_date"}};

    private AddEditHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/device-models", call -> pick(call, call.store.list("models"), "name"));
        server.on("/ajax-status-label", call -> pick(call, call.store.list("status_labels"), "name"));
        server.on("/supplier-dropdown-list", call -> pick(call, call.store.list("suppliers"), "name"));
        server.on("/getInvoiceByQueryForApp", call -> pick(call, call.store.list("invoices"), "number"));

        server.on("/getLeaseByQueryForApp", call -> {
            List<JSONObject> leases = new ArrayList<>();
            for (JSONObject lease : call.store.list("leases")) {
                if (lease.optString("company_id").equals(call.param("company_id", ""))) {
                    leases.add(lease);
                }
            }
            return pick(call, leases, "name");
        });

        server.on("/api-price-dropdown-list", call -> {
            call.user();
            List<JSONObject> currencies = new ArrayList<>();
            for (JSONObject currency : call.store.list("currencies")) {
                currencies.add(Json.obj("key", String.valueOf(currency.opt("id")), "name", currency.optString("name"),
                        "symbol", currency.optString("symbol")));
            }
            return Json.obj("status", "success", "currencies", Json.array(currencies));
        });

        server.on("/getCustomFieldsByModel/", call -> {
            call.user();
            if (call.store.row("models", call.tail) == null) {
                return Json.obj("status", "fail", "msg", "No such model");
            }
            List<JSONObject> fields = new ArrayList<>();
            for (JSONObject field : DevicesHandlers.customFields(call.store, Json.obj("model_id", call.tail))) {
                fields.add(Json.obj("name", field.optString("name"), "field_code", field.optString("field_code"),
                        "required", String.valueOf(field.opt("required"))));
            }
            return Json.obj("status", "success", "custom_fields", Json.array(fields));
        });

        server.on("/device-add", call -> {
            call.user();
            JSONObject device = new JSONObject();
            String refused = apply(call, device, null);
            if (refused != null) {
                return Json.obj("status", "failure", "msg", refused);
            }
            Json.put(device, "created_at", Store.now());
            Json.put(device, "added_from", "Mobile app");
            call.store.insert("devices", device);
            return Json.obj("status", "success", "msg", "Device added successfully", "device_id", String.valueOf(device.opt("id")));
        });

        server.on("/device-update/", call -> {
            call.user();
            JSONObject source = DevicesHandlers.find(call.store, call.tail);
            if (source == null) {
                return Json.obj("status", "fail", "msg", "Device not found");
            }
            boolean clone = "clone".equals(call.param("forAction"));
            JSONObject device = clone ? Json.copy(source) : source;
            if (clone) {
                for (String key : new String[]{"id", "assigned_to", "assigned_type", "last_checkout_at"}) {
                    device.remove(key);
                }
            }
            String refused = apply(call, device, clone ? null : source);
            if (refused != null) {
                return Json.obj("status", "failure", "msg", refused);
            }
            if ("1".equals(call.param("delete_img"))) {
                Json.put(device, "image", null);
            }
            Json.put(device, "updated_at", Store.now());
            if (clone) {
                Json.put(device, "created_at", Store.now());
                call.store.insert("devices", device);
                return Json.obj("status", "success", "msg", "Device cloned successfully", "device_id", String.valueOf(device.opt("id")));
            }
            return Json.obj("status", "success", "msg", "Device updated successfully");
        });

        server.on("/device-edit-image/", call -> {
            call.user();
            JSONObject device = DevicesHandlers.find(call.store, call.tail);
            Call.Upload image = call.files.get("image");
            if (device == null || image == null) {
                return Json.obj("status", "fail", "msg", device == null ? "Device not found" : "No image");
            }
            Json.put(device, "image", call.keep(image));
            return Json.obj("status", "success", "msg", "Image updated");
        });
    }

    /** A picker's list: {data:[{id, text}]} of the rows whose fields hold the search text. */
    private static JSONObject pick(Call call, List<JSONObject> rows, String text) {
        call.user();
        return Json.obj("status", "success", "data", Json.idText(Json.search(rows, call.param("search"), text), text));
    }

    /**
     * Copies the form into the device, the kept device (null for a new one) aside; answers why the
     * form is refused, or null. Fields that the form leaves out keep their values.
     */
    private static String apply(Call call, JSONObject device, JSONObject kept) {
        Store store = call.store;
        String tag = call.param("asset_tag", "").trim();
        if (tag.isEmpty()) {
            return "The asset tag field is required.";
        }
        if (call.param("serial", "").trim().isEmpty()) {
            return "The serial field is required.";
        }
        for (JSONObject other : store.list("devices")) {
            if (other != kept && other.optString("asset_tag").equalsIgnoreCase(tag)) {
                return "The asset tag has already been taken.";
            }
        }
        for (String[] rule : new String[][]{{"model_id", "models", "model"}, {"status_id", "status_labels", "status"},
                {"company_id", "companies", "company"}, {"rtd_location_id", "locations", "location"}}) {
            if (store.row(rule[1], call.param(rule[0], "")) == null) {
                return "The selected " + rule[2] + " is invalid.";
            }
        }
        JSONObject values = new JSONObject();
        for (JSONObject field : DevicesHandlers.customFields(store, Json.obj("model_id", call.param("model_id")))) {
            String value = call.param("fields[" + field.optString("field_code") + "]", "");
            if (field.optInt("required") == 1 && value.trim().isEmpty()) {
                return "The " + field.optString("name") + " field is required.";
            }
            Json.put(values, field.optString("field_code"), value.isEmpty() ? null : value);
        }
        for (String[] field : FIELDS) {
            if (call.param(field[0]) != null) {
                Json.put(device, field[1], value(call.param(field[0])));
            }
        }
        for (String[] field : DATES) {
            if (call.param(field[0]) != null) {
                Json.put(device, field[1], Json.date(call.param(field[0])));
            }
        }
        Json.put(device, "fields", values);
        if ("8".equals(call.param("status_id")) && call.param("assigned_for") != null) {
            boolean user = "1".equals(call.param("assigned_for"));
            Json.put(device, "assigned_type", user ? "user" : "place");
            Json.put(device, "assigned_to", value(call.param(user ? "assigned_to" : "assigned_place")));
            Json.put(device, "last_checkout_at", Store.now());
        }
        Call.Upload image = call.files.get("image");
        if (image != null) {
            Json.put(device, "image", call.keep(image));
        }
        return null;
    }

    /** A whole number as a number, other text as it is, empty text as null. */
    private static Object value(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        return trimmed.matches("-?[0-9]{1,9}") ? (Object) Integer.valueOf(trimmed) : trimmed;
    }
}
