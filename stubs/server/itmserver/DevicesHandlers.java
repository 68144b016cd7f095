/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Devices part.
 * The device list (search, order, pages), a device's details, edit data and custom fields, delete,
 * check-in, check-out and the restore of a sold device, all read from and written to the store's
 * devices. A device row keeps ids (model_id, status_id, location_id, assigned_to with
 * assigned_type "user" or "place", stock_place, project_id, sold_by, sold_currency ...) and its
 * custom field values under "fields"; the replies name them as the app reads them.
 */
package itmserver;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class DevicesHandlers {

    static final int PAGE = 10;
    /** The list's order_by values 1-7, as keys of a list row. */
    private static final String[] ORDER = {"asset_tag", "mdl_name", "loc_name", "current_status", "full_name",
            "last_checkout_on", "last_updated_at"};

    private DevicesHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/ajax-device-list", call -> {
            call.user();
            Store store = call.store;
            String key = call.param("search_key", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject device : store.list("devices")) {
                rows.add(listRow(store, device));
            }
            if ("id".equals(call.param("key_type"))) {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject row : rows) {
                    if (row.optString("id").equals(key.trim())) {
                        found.add(row);
                    }
                }
                rows = found;
            } else {
                rows = Json.search(rows, key, "asset_tag", "name", "serial", "mdl_name", "loc_name", "current_status", "full_name");
            }
            int order = call.intParam("order_by", 0);
            if (call.param("order_dir") != null && order >= 1 && order <= ORDER.length) {
                rows = Json.sort(rows, ORDER[order - 1], "1".equals(call.param("order_dir")) ? "desc" : "asc");
            }
            int index = Math.max(0, call.intParam("index", 0));
            List<JSONObject> page = Json.slice(rows, index * PAGE, PAGE);
            return Json.obj("status", "success", "filter_record", String.valueOf(rows.size()),
                    "is_next_index", (index + 1) * PAGE < rows.size() ? "1" : "0",
                    "current_index", String.valueOf(index), "is_prev_index", index > 0 ? "1" : "0",
                    "data", Json.array(page));
        });

        // GET <id>: the details; POST <id>/edit: the data that the edit page starts from.
        server.on("/device-detail/", call -> {
            call.user();
            Store store = call.store;
            boolean edit = call.tail.endsWith("/edit");
            JSONObject device = find(store, edit ? call.tail.substring(0, call.tail.length() - 5) : call.tail);
            if (edit) {
                return device == null ? Json.obj("status", "fail", "msg", "Device not found") : editData(store, device);
            }
            return info(store, device);
        });

        // By id, or by asset tag as the details' custom fields ask for it.
        server.on("/device-info/", call -> {
            call.user();
            return info(call.store, find(call.store, call.tail));
        });
        registerChanges(server);
    }

    /** A rule of the site that a request breaks: answered with the status and msg that the app shows. */
    private static final class Refused extends Exception {
        final JSONObject reply;

        Refused(String status, String msg) {
            super(msg);
            reply = Json.obj("status", status, "msg", msg);
        }
    }

    private interface Change {
        JSONObject apply(Call call, JSONObject me) throws Refused;
    }

    /** A change by the signed-in user, or the reply of the rule that it breaks. */
    private static SiteServer.Route change(Change change) {
        return call -> {
            JSONObject me = call.user();
            try {
                return change.apply(call, me);
            } catch (Refused refused) {
                return refused.reply;
            }
        };
    }

    private static void registerChanges(SiteServer server) {
        server.on("/v2/device/delete/", change((call, me) -> {
            JSONObject device = device(call.store, call.tail);
            if (!device.isNull("assigned_type")) {
                throw new Refused("failure", "The device is checked out. Check it in before deleting it.");
            }
            call.store.delete("devices", device.opt("id"));
            return Json.obj("status", "success", "msg", "Device " + device.optString("asset_tag") + " deleted successfully");
        }));

        server.on("/device-checkin", change((call, me) -> {
            Store store = call.store;
            JSONObject device = device(store, call.param("id", ""));
            if (device.isNull("assigned_type")) {
                throw new Refused("fail", "The device is not checked out");
            }
            JSONObject status = store.row("status_labels", call.param("status_id", ""));
            if (status == null || status.optString("type").equals("deployed") || status.optString("type").equals("sold")) {
                throw new Refused("failure", "Please select a status for the device");
            }
            JSONObject place = store.row("places", call.param("stock_place", ""));
            if (!call.param("stock_place", "").isEmpty() && place == null) {
                throw new Refused("failure", "The stock place is not known");
            }
            for (String key : new String[]{"assigned_to", "assigned_type", "expected_checkin"}) {
                Json.put(device, key, null);
            }
            Json.put(device, "status_id", status.opt("id"));
            if (place != null) {
                Json.put(device, "stock_place", place.opt("id"));
            }
            history(call, me, device, "checkin", call.param("checkin_at"));
            return Json.obj("status", "success", "msg", "Device " + device.optString("asset_tag") + " checked in successfully");
        }));

        server.on("/device-checkout", change((call, me) -> {
            Store store = call.store;
            JSONObject device = device(store, call.param("id", ""));
            JSONObject status = row(store, "status_labels", device, "status_id");
            if (!device.isNull("assigned_type") || status == null || !status.optString("type").equals("deployable")) {
                throw new Refused("fail", "The device is not ready to deploy");
            }
            boolean toUser = "1".equals(call.param("assigned_for"));
            if (!toUser && !"2".equals(call.param("assigned_for"))) {
                throw new Refused("failure", "Please select whom the device is checked out to");
            }
            JSONObject to = toUser ? store.user(call.param("assigned_to", ""))
                    : store.row("places", call.param("assigned_place", ""));
            if (to == null) {
                throw new Refused("failure", toUser ? "Please select a user" : "Please select a place");
            }
            JSONObject project = store.row("projects", call.param("last_checkout_project", ""));
            String expected = Json.date(call.param("expected_checkin", ""));
            String at = Json.date(call.param("checkout_at", ""));
            if (expected != null && at != null && expected.compareTo(at) < 0) {
                throw new Refused("failure", "The expected check-in date is before the checkout date");
            }
            for (JSONObject label : store.list("status_labels")) {
                if (label.optString("type").equals("deployed")) {
                    Json.put(device, "status_id", label.opt("id"));
                }
            }
            Json.put(device, "assigned_to", to.opt("id"));
            Json.put(device, "assigned_type", toUser ? "user" : "place");
            Json.put(device, "last_checkout_at", at == null ? Store.now() : at);
            Json.put(device, "expected_checkin", expected);
            Json.put(device, "project_id", project == null ? null : project.opt("id"));
            if (!call.param("name", "").isEmpty()) {
                Json.put(device, "name", call.param("name"));
            }
            history(call, me, device, "checkout", call.param("checkout_at"));
            return Json.obj("status", "success", "msg", "Device " + device.optString("asset_tag") + " checked out successfully");
        }));

        server.on("/device/restore_sold_device/", change((call, me) -> {
            Store store = call.store;
            JSONObject device = device(store, call.tail);
            JSONObject status = row(store, "status_labels", device, "status_id");
            if (status == null || !status.optString("type").equals("sold")) {
                throw new Refused("fail", "The device is not sold");
            }
            for (JSONObject label : store.list("status_labels")) {
                if (label.optString("type").equals("deployable")) {
                    Json.put(device, "status_id", label.opt("id"));
                    break;
                }
            }
            for (String key : new String[]{"sold_by", "sold_at", "sold_value", "sold_currency"}) {
                device.remove(key);
            }
            Json.put(device, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Device " + device.optString("asset_tag") + " restored successfully");
        }));

        // The user picker: [{id, text}] of the users whose name holds the search text.
        server.on("/all-user-dropdown-list", call -> {
            call.user();
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject user : call.store.list("users")) {
                users.add(Json.obj("id", user.opt("id"), "name", call.store.fullName(user)));
            }
            return Json.obj("status", "success", "data", Json.idText(Json.search(users, call.param("search"), "name"), "name"));
        });
    }

    private static JSONObject device(Store store, String id) throws Refused {
        JSONObject device = store.row("devices", id);
        if (device == null) {
            throw new Refused("fail", "Device not found");
        }
        return device;
    }

    /** Records a check-in or check-out in the history and marks the device as updated. */
    private static void history(Call call, JSONObject me, JSONObject device, String action, String when) {
        String date = Json.date(when);
        Json.put(device, "updated_at", Store.now());
        call.store.insert("history", Json.obj("user_id", me.opt("id"), "action_type", action, "asset_type", "device",
                "item_id", device.opt("id"), "date", date == null ? Store.now() : date + Store.now().substring(10),
                "note", call.param("note", "")));
    }

    /** The device whose id or asset tag is the text; null when there is none. */
    static JSONObject find(Store store, String idOrTag) {
        for (JSONObject device : store.list("devices")) {
            if (device.optString("id").equals(idOrTag) || device.optString("asset_tag").equalsIgnoreCase(idOrTag)) {
                return device;
            }
        }
        return null;
    }

    /** The device-info reply: {data:[fields], purchase_currency, custom_fields}; empty lists for none. */
    static JSONObject info(Store store, JSONObject device) {
        JSONArray data = new JSONArray();
        JSONArray currency = new JSONArray();
        JSONArray custom = new JSONArray();
        JSONArray sold = new JSONArray();
        if (device != null) {
            data.put(fields(store, device));
            JSONObject soldIn = store.row("currencies", device.opt("sold_currency"));
            if (soldIn != null) {
                sold.put(Json.obj("symbol", soldIn.optString("symbol")));
            }
            JSONObject purchase = store.row("currencies", device.opt("purchase_currency"));
            if (purchase != null) {
                currency.put(Json.obj("name", purchase.optString("name"), "symbol", purchase.optString("symbol")));
            }
            JSONObject values = device.optJSONObject("fields");
            for (JSONObject field : customFields(store, device)) {
                custom.put(Json.obj("name", field.optString("name"), "field_value",
                        values == null ? null : values.opt(field.optString("field_code"))));
            }
        }
        return Json.obj("data", data, "purchase_currency", currency, "sold_currency", sold, "custom_fields", custom);
    }

    /** The custom fields of the device's model. */
    static List<JSONObject> customFields(Store store, JSONObject device) {
        List<JSONObject> fields = new ArrayList<>();
        for (JSONObject field : store.list("custom_fields")) {
            if (field.optString("model_id").equals(device.optString("model_id"))) {
                fields.add(field);
            }
        }
        return fields;
    }

    /** One row of the device list. */
    private static JSONObject listRow(Store store, JSONObject device) {
        JSONObject all = fields(store, device);
        JSONObject row = new JSONObject();
        for (String key : new String[]{"id", "asset_tag", "name", "mdl_name", "serial", "loc_name", "device_img", "current_status",
                "last_checkout_on", "last_updated_at", "assigned_for_text", "place", "place_loc"}) {
            Json.put(row, key, all.opt(key));
        }
        return Json.put(row, "full_name", all.opt("checkout"));
    }

    /** The device as the details, check-in and check-out screens read it. */
    static JSONObject fields(Store store, JSONObject device) {
        JSONObject model = row(store, "models", device, "model_id");
        JSONObject status = row(store, "status_labels", device, "status_id");
        String type = device.isNull("assigned_type") ? "" : device.optString("assigned_type");
        JSONObject user = type.equals("user") ? store.user(device.opt("assigned_to")) : null;
        JSONObject place = type.equals("place") ? store.row("places", device.opt("assigned_to")) : null;
        JSONObject stock = row(store, "places", device, "stock_place");
        JSONObject soldBy = store.user(device.opt("sold_by"));
        JSONObject from = store.row("device_from_options", device.optInt("device_occure_type"));
        JSONObject invoice = row(store, "invoices", device, "invoice_id");
        String invoiced = invoice == null ? null : invoice.optString("date");
        String purchased = device.isNull("purchase_date") ? null : device.optString("purchase_date", null);
        String warrantyEnd = null;
        if (purchased != null && device.optInt("warranty_months") > 0) {
            warrantyEnd = addMonths(purchased, device.optInt("warranty_months"));
        }
        String wStatus = warrantyEnd == null ? "3" : "1";
        String wText = warrantyEnd == null ? "Not Applicable" : warrantyEnd.compareTo(Store.today()) >= 0 ? "Under Warranty" : "Expired";
        return Json.obj(
                "id", String.valueOf(device.opt("id")),
                "asset_tag", device.optString("asset_tag"),
                "name", text(device, "name"),
                "mdl_id", text(device, "model_id"),
                "mdl_name", name(model),
                "manu_name", model == null ? null : model.optString("manufacturer"),
                "cat_name", model == null ? null : model.optString("category"),
                "serial", text(device, "serial"),
                "loc_name", name(row(store, "locations", device, "location_id")),
                "cmp_name", name(row(store, "companies", device, "company_id")),
                "company_id", text(device, "company_id"),
                "ip", text(device, "ip"),
                "mac", text(device, "mac"),
                "uuid", text(device, "uuid"),
                "order_number", text(device, "order_number"),
                "notes", text(device, "notes"),
                "added_from_text", text(device, "added_from"),
                "record_created_at", text(device, "created_at"),
                "last_updated_at", device.optString("updated_at", device.optString("created_at")),
                "current_status", name(status),
                "current_status_id", text(device, "status_id"),
                "requestable_text", device.optInt("requestable") == 1 ? "Yes" : "No",
                "high_pririty_text", device.optInt("high_pririty") == 1 ? "Yes" : "No",
                "assigned_for", user != null ? "1" : place != null ? "2" : null,
                "assigned_for_text", user != null ? "User" : place != null ? "Place" : null,
                "assigned_to", user != null || place != null ? text(device, "assigned_to") : null,
                "checkout", user == null ? null : store.fullName(user),
                "place", name(place),
                "place_loc", place == null ? null : name(row(store, "locations", place, "location_id")),
                "last_checkout_on", user != null || place != null ? text(device, "last_checkout_at") : null,
                "expected_checkin", user != null || place != null ? text(device, "expected_checkin") : null,
                "last_checkout_project", name(row(store, "projects", device, "project_id")),
                "stock_place", name(stock),
                "pldevloc_name", stock == null ? null : name(row(store, "locations", stock, "location_id")),
                "asset_owner", device.isNull("asset_owner") ? null : store.fullName(store.user(device.opt("asset_owner"))),
                "sup_name", name(row(store, "suppliers", device, "supplier_id")),
                "amc_supp_name", name(row(store, "suppliers", device, "amc_supplier_id")),
                "amc_expire_date", text(device, "amc_expire_date"),
                "purchase_invoice", invoice == null ? null : invoice.optString("number"),
                "purchase_currency", text(device, "purchase_currency"),
                "purchase_cost_format", money(device.opt("purchase_cost")),
                "device_purchase_date", purchased,
                "device_occure_type_name", name(from),
                "leaser_id", text(device, "lease_id"),
                "lease_start_date", text(device, "lease_start_date"),
                "lease_end_date", text(device, "lease_end_date"),
                "warranty_months", text(device, "warranty_months"),
                "warranty_status", wStatus,
                "warranty_status_text", wText,
                "warranty_start_date", warrantyEnd == null ? null : purchased,
                "warranty_end_date", warrantyEnd,
                "wed", warrantyEnd, "wed_format", warrantyEnd, "end_format", warrantyEnd,
                "inv", invoiced, "inv_format", invoiced, "invoice_date", invoiced, "month", text(device, "warranty_months"),
                "is_warranty_basedon_purchase", "Based on the purchase date",
                "is_warranty_basedon_start_end_date", "Based on the start and end dates",
                "is_warranty_basedon_purchase_invoice", "Based on the purchase invoice",
                "sold_user", soldBy == null ? null : store.fullName(soldBy),
                "sold_at_format", text(device, "sold_at"),
                "sold_value_format", money(device.opt("sold_value")),
                "sold_curreny", text(device, "sold_currency"),
                "device_deleted_at", text(device, "deleted_at"),
                "device_img", text(device, "image"));
    }

    /** The edit page's data: the device's own fields, its custom field values and their rules. */
    private static JSONObject editData(Store store, JSONObject device) {
        JSONObject data = Json.copy(device);
        data.remove("fields");
        JSONObject values = device.optJSONObject("fields");
        JSONArray columns = new JSONArray();
        for (JSONObject field : customFields(store, device)) {
            String code = field.optString("field_code");
            Json.put(data, code, values == null ? null : values.opt(code));
            columns.put(Json.obj("column_name", code, "name", field.optString("name"), "required", field.optInt("required")));
        }
        Json.put(data, "purchase_cost", money(device.opt("purchase_cost")));
        Json.put(data, "warrenty_end_date", device.opt("warranty_end_date"));
        // The edit page's date pickers read dd/MM/yyyy; the details turn the dashes into slashes.
        for (String key : new String[]{"purchase_date", "amc_expire_date", "warranty_start_date", "warrenty_end_date"}) {
            String date = data.optString(key);
            if (date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                Json.put(data, key, date.substring(8, 10) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4));
            }
        }
        for (String key : new String[]{"purchase_date", "amc_expire_date", "warranty_start_date", "warrenty_end_date", "purchase_currency",
                "rtd_location_id", "supplier_id", "amc_supplier_id", "invoice_id", "device_occure_type", "asset_owner", "stock_place"}) {
            if (!data.has(key)) {
                Json.put(data, key, key.equals("rtd_location_id") ? device.opt("location_id")
                        : key.equals("device_occure_type") ? "0" : null);
            }
        }
        JSONObject lease = store.row("leases", device.opt("lease_id"));
        return Json.obj("status", "success", "device", Json.obj("data", data, "custom_fields", columns,
                "dropdown", Json.obj("lease_id", Json.obj("text", lease == null ? "" : lease.optString("name")))));
    }

    private static JSONObject row(Store store, String collection, JSONObject from, String key) {
        return from.isNull(key) ? null : store.row(collection, from.opt(key));
    }

    private static String name(JSONObject row) {
        return row == null ? null : row.optString("name");
    }

    /** The field as text; null (JSON null) when it is absent, null or empty. */
    private static String text(JSONObject row, String key) {
        return row.isNull(key) || row.optString(key).isEmpty() ? null : row.optString(key);
    }

    static String money(Object value) {
        if (value == null || JSONObject.NULL.equals(value) || String.valueOf(value).isEmpty()) {
            return null;
        }
        return new DecimalFormat("#,##0.00").format(Double.parseDouble(String.valueOf(value).replace(",", "")));
    }

    private static String addMonths(String date, int months) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            calendar.add(Calendar.MONTH, months);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
