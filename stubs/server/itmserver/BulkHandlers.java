/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Bulk part. The
 * check of each scanned code (a code's last path segment is an asset tag or a device id), bulk
 * check-in, check-out and transfer over the store's devices, the transfer batches and their
 * devices (collections transfer_batches and transfer_devices), and the user picker's list.
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BulkHandlers {

    /** The batch list's order codes 1..5, as the app's order-by menu numbers them. */
    private static final String[] ORDER = {"batch_code", "from_location", "to_location", "created_at", "expected_received_date"};

    private BulkHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/v2/check-bulk-checkin-data", call -> check(call, "checkin"));
        server.on("/v2/check-bulk-checkout-data", call -> check(call, "checkout"));
        server.on("/v2/check-bulk-transfer-data", call -> check(call, "transfer"));

        server.on("/v2/bulk-checkin", call -> {
            String me = call.userId();
            Store store = call.store;
            JSONObject status = store.row("status_labels", call.param("status_id", ""));
            JSONObject place = store.row("places", call.param("stock_place", ""));
            String date = Json.date(call.param("checkin_at", ""));
            String invalid = status == null || status.optString("type").equals("deployed") || status.optString("type").equals("sold")
                    ? "Please choose a check-in status" : date == null ? "Please choose a valid check-in date" : null;
            return results(store, call.param("id", ""), "checkin", invalid, null, device -> {
                Json.put(device, "assigned_to", null);
                Json.put(device, "assigned_type", null);
                Json.put(device, "status_id", status.opt("id"));
                Json.put(device, "stock_place_id", place == null ? null : place.opt("id"));
                Json.put(device, "last_checkin_at", date);
                history(store, me, "checkin", device, call.param("note", ""));
                return "Checked in";
            });
        });

        server.on("/v2/bulk-checkout", call -> {
            String me = call.userId();
            Store store = call.store;
            JSONObject assignedFor = store.row("assigned_for_options", call.param("assigned_for", ""));
            boolean toUser = assignedFor != null && assignedFor.optString("name").equals("User");
            JSONObject target = assignedFor == null ? null
                    : toUser ? store.user(call.param("assigned_to", "")) : store.row("places", call.param("assigned_place", ""));
            JSONObject project = store.row("projects", call.param("last_checkout_project", ""));
            String date = Json.date(call.param("checkout_at", ""));
            String expected = Json.date(call.param("expected_checkin", ""));
            String invalid = target == null ? (toUser ? "Please choose a user" : "Please choose a place")
                    : date == null ? "Please choose a valid checkout date" : null;
            String deployed = null;
            for (JSONObject label : store.list("status_labels")) {
                if (deployed == null && label.optString("type").equals("deployed")) {
                    deployed = label.optString("id");
                }
            }
            String deployedId = deployed;
            return results(store, call.param("id", ""), "checkout", invalid, null, device -> {
                Json.put(device, "assigned_to", target.opt("id"));
                Json.put(device, "assigned_type", toUser ? "user" : "place");
                Json.put(device, "status_id", Integer.valueOf(deployedId));
                Json.put(device, "checkout_at", date);
                Json.put(device, "expected_checkin", expected);
                Json.put(device, "last_checkout_project", project == null ? null : project.opt("id"));
                history(store, toUser ? target.optString("id") : me, "checkout", device, call.param("note", ""));
                return "Checked out to " + (toUser ? store.fullName(target) : target.optString("name"));
            });
        });

        server.on("/v2/bulk-transfer", call -> {
            String me = call.userId();
            Store store = call.store;
            JSONObject from = store.row("locations", call.param("transfer_from", ""));
            JSONObject to = store.row("locations", call.param("transfer_to", ""));
            String invalid = from == null || to == null ? "Please choose the origin and destination locations"
                    : from.optString("id").equals(to.optString("id")) ? "Origin and destination must differ" : null;
            JSONObject batch = new JSONObject();
            JSONObject reply = results(store, call.param("device_id", ""), "transfer", invalid, from, device -> {
                if (!batch.has("id")) {
                    store.insert("transfer_batches", batch);
                    Json.put(batch, "batch_code", String.format("TRF-%04d", batch.optInt("id")));
                    Json.put(batch, "from_location_id", from.opt("id"));
                    Json.put(batch, "to_location_id", to.opt("id"));
                    Json.put(batch, "created_at", Store.now());
                    Json.put(batch, "expected_received_date", Json.date(call.param("expected_received_date", "")));
                    Json.put(batch, "created_by", Integer.valueOf(me));
                }
                store.insert("transfer_devices", Json.obj("batch_id", batch.opt("id"), "device_id", device.opt("id"),
                        "device_transfer_status", "In Transit"));
                return "Added to transfer " + batch.optString("batch_code");
            });
            Json.put(reply, "batch_code", batch.optString("batch_code"));
            Json.put(reply, "transfer_id", batch.optString("id"));
            return reply;
        });

        server.on("/v2/bulk-transfer-list", call -> {
            call.user();
            Store store = call.store;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject batch : store.list("transfer_batches")) {
                rows.add(Json.obj("id", batch.opt("id"), "batch_code", batch.optString("batch_code"),
                        "from_location", name(store, "locations", batch.opt("from_location_id")),
                        "to_location", name(store, "locations", batch.opt("to_location_id")),
                        "created_at", batch.optString("created_at"),
                        "created_at_format", show(batch.optString("created_at")),
                        "expected_received_date", batch.opt("expected_received_date"),
                        "expected_received_date_format", show(batch.optString("expected_received_date"))));
            }
            List<JSONObject> found = Json.search(rows, call.param("search_key"), "batch_code", "from_location", "to_location");
            int order = call.intParam("order_by", 4);
            found = Json.sort(found, ORDER[order >= 1 && order <= 5 ? order - 1 : 3], "0".equals(call.param("order_dir")) ? "asc" : "desc");
            return Json.obj("status", "Success", "tot", rows.size(), "filter_record", found.size(), "current_index", 0,
                    "is_prev_index", 0, "is_next_index", 0, "data", Json.array(found));
        });

        server.on("/v2/bulk-transfer-device-list/", call -> {
            call.user();
            Store store = call.store;
            if (store.row("transfer_batches", call.tail) == null) {
                return Json.obj("status", "Failure", "msg", "No transfer batch found", "data", new JSONArray());
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject entry : store.list("transfer_devices")) {
                JSONObject device = store.row("devices", entry.opt("device_id"));
                if (entry.optString("batch_id").equals(call.tail) && device != null) {
                    rows.add(Json.obj("id", entry.opt("id"), "asset_tag", device.optString("asset_tag"),
                            "device_id", device.opt("id"), "device_transfer_status", entry.optString("device_transfer_status")));
                }
            }
            return Json.obj("status", "Success", "data", Json.array(Json.search(rows, call.param("search_key"), "asset_tag")));
        });
    }

    /** One device's change; answers the success message. */
    private interface Change {
        String apply(JSONObject device) throws Exception;
    }

    /** Whether one scanned code can take the action: Success with the device, Failure with why, Danger when unknown. */
    private static JSONObject check(Call call, String action) {
        call.user();
        Store store = call.store;
        JSONObject device = device(store, call.param("id", ""));
        if (device == null) {
            return Json.obj("status", "Danger", "msg", "No device of this site has this code");
        }
        String problem = problem(store, device, action, null);
        if (problem != null) {
            return Json.obj("status", "Failure", "msg", problem, "data", device.optString("asset_tag"));
        }
        JSONObject row = Json.obj("asset_tag", device.optString("asset_tag"), "current_status", name(store, "status_labels", device.opt("status_id")),
                "loc_name", name(store, "locations", device.opt("location_id")), "assigned_for_text", null,
                "checkout", null, "place_loc", null);
        if ("user".equals(device.optString("assigned_type"))) {
            Json.put(row, "assigned_for_text", "User");
            Json.put(row, "checkout", store.fullName(store.user(device.opt("assigned_to"))));
        } else if ("place".equals(device.optString("assigned_type"))) {
            Json.put(row, "assigned_for_text", "Place");
            Json.put(row, "place_loc", name(store, "places", device.opt("assigned_to")));
            Json.put(row, "checkout", row.optString("loc_name"));
        }
        return Json.obj("status", "Success", "data", new JSONArray().put(row));
    }

    /** Why the device can't take the action (a transfer from that origin); null when it can. */
    private static String problem(Store store, JSONObject device, String action, JSONObject origin) {
        String tag = device.optString("asset_tag");
        JSONObject status = store.row("status_labels", device.opt("status_id"));
        String type = status == null ? "" : status.optString("type");
        String statusName = name(store, "status_labels", device.opt("status_id"));
        switch (action) {
            case "checkin":
                return device.isNull("assigned_to") ? tag + " is not checked out" : null;
            case "checkout":
                if (!device.isNull("assigned_to")) {
                    return tag + " is already checked out";
                }
                return type.equals("deployable") ? null : tag + " is not ready to deploy (" + statusName + ")";
            default:
                if (type.equals("sold") || type.equals("archived")) {
                    return tag + " is " + statusName;
                }
                for (JSONObject entry : store.list("transfer_devices")) {
                    if (entry.optString("device_id").equals(device.optString("id"))
                            && entry.optString("device_transfer_status").equals("In Transit")) {
                        return tag + " is already in transit";
                    }
                }
                if (origin != null && !origin.optString("id").equals(device.optString("location_id"))) {
                    return tag + " is not at " + origin.optString("name");
                }
                return null;
        }
    }

    /** Applies the change to each device of the comma-separated codes that can take it, and counts. */
    private static JSONObject results(Store store, String codes, String action, String invalid, JSONObject origin, Change change)
            throws Exception {
        JSONArray data = new JSONArray();
        int success = 0;
        for (String code : codes.split(",")) {
            code = code.trim();
            if (code.isEmpty()) {
                continue;
            }
            JSONObject device = device(store, code);
            String problem = invalid != null ? invalid : device == null ? "No device of this site has this code"
                    : problem(store, device, action, origin);
            String message = problem == null ? change.apply(device) : problem;
            if (problem == null) {
                success++;
            }
            data.put(Json.obj("status", problem == null ? "Success" : "Failure", "msg", message,
                    "id", device == null ? code : device.optString("id"), "asset_tag", device == null ? code : device.optString("asset_tag")));
        }
        return Json.obj("status", "success", "success_count", success, "failure_count", data.length() - success, "data", data);
    }

    /** The device whose asset tag, or else id, is the code. */
    private static JSONObject device(Store store, String code) {
        for (JSONObject device : store.list("devices")) {
            if (device.optString("asset_tag").equals(code)) {
                return device;
            }
        }
        return store.row("devices", code);
    }

    private static void history(Store store, String userId, String action, JSONObject device, String note) {
        store.insert("history", Json.obj("user_id", Integer.valueOf(userId), "action_type", action, "asset_type", "device",
                "item_id", device.opt("id"), "date", Store.now(), "note", note));
    }

    private static String name(Store store, String collection, Object id) {
        JSONObject row = id == null ? null : store.row(collection, id);
        return row == null ? "" : row.optString("name");
    }

    /** yyyy-MM-dd[ HH:mm:ss] as the app shows dates, dd/MM/yyyy. */
    private static String show(String date) {
        return date.length() < 10 || date.equals("null") ? "" : date.substring(8, 10) + "/" + date.substring(5, 7) + "/" + date.substring(0, 4);
    }
}
