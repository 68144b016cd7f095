/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's MyItems part.
 * The seven lists of what is assigned to the signed-in user (devices, licenses, accessories,
 * components, consumables, documents, history), each searched, ordered by the code that the app
 * sends (order_by, order_dir "0" ascending, "1" descending) and paged by index (none: page 0).
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.json.JSONObject;

final class MyItemsHandlers {

    /** Rows a page, as the app's lists load them on scroll. */
    private static final int PAGE = 10;

    private MyItemsHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/v2/user/jx-assigned-devices", call -> list(call, "devices", device -> {
            if (!"user".equals(device.optString("assigned_type"))) {
                return null;
            }
            JSONObject model = call.store.row("models", device.optString("model_id"));
            JSONObject project = call.store.row("projects", device.optString("project_id"));
            String checkout = lastCheckout(call.store, device);
            return Json.obj("id", device.opt("id"), "asset_tag", device.optString("asset_tag"), "name", device.optString("name"),
                    "device_img", device.opt("image"), "serial", device.optString("serial"),
                    "mdl_name", model == null ? null : model.optString("name"),
                    "mnf_name", model == null ? null : model.optString("manufacturer"),
                    "project_name", project == null ? null : project.optString("name"),
                    "last_checkout", checkout == null ? "" : checkout, "last_checkout_format", checkout);
        }, new String[]{"asset_tag", "name", "mdl_name", "mnf_name", "serial", "project_name"},
                "asset_tag", "name", "mdl_name", "mnf_name", "serial", "project_name", "last_checkout"));

        server.on("/v2/user/jx-assigned-licenses", call -> list(call, "licenses", license -> Json.obj(
                "name", license.optString("name"), "serial", license.optString("product_key"),
                "lic_batch_no", license.optString("batch_no"), "updated_at", license.opt("updated_at"),
                "checkout_info", call.store.fullName(call.store.user(license.optString("assigned_to")))),
                new String[]{"name", "serial", "lic_batch_no"}, "name", "serial", "checkout_info"));

        server.on("/v2/user/jx-assigned-accessories", call -> list(call, "accessories", accessory -> Json.obj(
                "name", accessory.optString("name"), "batch_no", accessory.opt("batch_no"),
                "expected_checkin", accessory.opt("expected_checkin"),
                "expected_checkin_format", accessory.opt("expected_checkin"), "updated_at", accessory.opt("updated_at")),
                new String[]{"name", "batch_no"}, "batch_no", "expected_checkin"));

        server.on("/v2/user/jx-assigned-components", call -> list(call, "components", component -> Json.obj(
                "unique_tag", component.optString("tag"), "name", component.optString("name"),
                "expected_checkin", component.opt("expected_checkin"),
                "expected_checkin_format", component.opt("expected_checkin"), "updated_at", component.opt("updated_at")),
                new String[]{"unique_tag", "name"}, "name", "expected_checkin"));

        server.on("/v2/user/jx-assigned-consumables", call -> list(call, "consumables", consumable -> Json.obj(
                "name", consumable.optString("name"), "con_batch_no", consumable.opt("batch_no"),
                "updated_at", consumable.opt("updated_at")),
                new String[]{"name", "con_batch_no"}, "name"));

        server.on("/v2/user/jx-documents", call -> list(call, "documents", document -> Json.obj(
                "original_file_name", document.optString("file_name"), "note", document.opt("note"),
                "created_at", document.opt("created_at"), "created_at_format", document.opt("created_at"),
                "updated_at", document.opt("updated_at")),
                new String[]{"original_file_name", "note"}, "original_file_name", "created_at", "note", "updated_at"));

        server.on("/v2/user/assigned-user-history", call -> list(call, "history", record -> Json.obj(
                "asset_type", record.optString("asset_type"), "action_type", record.optString("action_type"),
                "note", record.opt("note"), "adm_full_name", call.store.fullName(call.store.user(record.optString("admin_id"))),
                "created_at", record.optString("date"), "created_at_format", record.optString("date")),
                new String[]{"asset_type", "action_type", "note", "adm_full_name"},
                "created_at", "adm_full_name", "action_type", "asset_type", "note", "created_at"));
    }

    /**
     * The page of the user's rows of the collection in the app's list shape. Rows are the user's
     * by assigned_to (history: user_id); shape answers the reply row, or null to leave one out.
     * The order codes 1, 2, ... name the reply fields given as orderKeys.
     */
    private static JSONObject list(Call call, String collection, Function<JSONObject, JSONObject> shape,
                                   String[] searched, String... orderKeys) {
        String me = call.userId();
        String owner = collection.equals("history") ? "user_id" : "assigned_to";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : call.store.list(collection)) {
            JSONObject reply = me.equals(row.optString(owner)) ? shape.apply(row) : null;
            if (reply != null) {
                rows.add(reply);
            }
        }
        rows = Json.search(rows, call.param("search_key"), searched);
        int order = call.intParam("order_by", 0);
        if (order >= 1 && order <= orderKeys.length) {
            rows = Json.sort(rows, orderKeys[order - 1], "1".equals(call.param("order_dir")) ? "desc" : "asc");
        }
        int index = Math.max(0, call.intParam("index", 0));
        boolean next = (index + 1) * PAGE < rows.size();
        return Json.obj("status", "success", "recordsFiltered", String.valueOf(rows.size()), "current_index", String.valueOf(index),
                "is_next_index", next ? "1" : "0", "is_prev_index", index > 0 ? "1" : "0",
                "data", Json.array(Json.slice(rows, index * PAGE, PAGE)));
    }

    /** The date of the device's latest checkout in the history; null when there is none. */
    private static String lastCheckout(Store store, JSONObject device) {
        String last = null;
        for (JSONObject record : store.list("history")) {
            if ("device".equals(record.optString("asset_type")) && device.optString("id").equals(record.optString("item_id"))
                    && "checkout".equals(record.optString("action_type")) && (last == null || record.optString("date").compareTo(last) > 0)) {
                last = record.optString("date");
            }
        }
        return last;
    }
}
