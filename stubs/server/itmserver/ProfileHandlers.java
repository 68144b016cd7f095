/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Profile part.
 * The user's profile, editing the names and uploading the avatar, changing the password, the
 * status board counted from the store's status_items and incidents, and the requestable devices
 * (the devices whose "requestable" is 1), whose requests are kept in the store's device_requests.
 */
package itmserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProfileHandlers {

    /** Rows in one page of the requestable devices. */
    static final int PAGE = 10;
    /** The status board's item states by the number the app shows them under. */
    private static final String[] STATES = {"", "active", "performance", "partial", "major"};
    /** The requestable list's order_by codes 1-6, as reply fields. */
    private static final String[] ORDER = {"", "asset_tag", "mdl_name", "manu_name", "serial", "loc_name", "lbl_name"};

    private ProfileHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/user/get-profile/", call -> {
            call.user();
            JSONObject user = call.store.user(call.tail);
            if (user == null) {
                return Json.obj("status", "fail", "msg", "No such user");
            }
            return Json.obj("status", "success", "data", Json.obj("company", user.optString("company_name"),
                    "first_name", user.optString("first_name"), "last_name", user.optString("last_name"),
                    "email", user.optString("email"), "website", user.opt("website")));
        });

        server.on("/editprofile", call -> {
            JSONObject user = call.user();
            Call.Upload avatar = call.files.get("avatar");
            if (avatar != null) {
                if (avatar.content.length == 0) {
                    return Json.obj("status", "fail", "msg", "The image is empty");
                }
                Json.put(user, "profile_img", call.keep(avatar));
                return Json.obj("status", "success", "msg", "Profile image updated");
            }
            String first = call.param("first_name", "").trim(), last = call.param("last_name", "").trim();
            if (first.isEmpty() || last.isEmpty()) {
                return Json.obj("status", "failure", "msg", "First and last name are required");
            }
            Json.put(user, "first_name", first);
            Json.put(user, "last_name", last);
            return Json.obj("status", "success", "msg", "Profile updated");
        });

        server.on("/reset-password", call -> {
            JSONObject user = call.user();
            if (!user.optString("password").equals(call.param("current_password"))) {
                return Json.obj("status", "failure", "msg", "Your current password is wrong");
            }
            if (call.param("new_password", "").isEmpty()) {
                return Json.obj("status", "fail", "msg", "Please enter a new password");
            }
            Json.put(user, "password", call.param("new_password"));
            return Json.obj("status", "success", "msg", "Your password has been changed");
        });

        server.on("/status-board", call -> {
            call.user();
            Store store = call.store;
            JSONObject labels = Json.obj("1", "Operational", "2", "Performance Issues", "3", "Partial Outage", "4", "Major Outage");
            Map<String, JSONArray> groups = new LinkedHashMap<>();
            for (JSONObject item : store.list("status_items")) {
                groups.computeIfAbsent(item.optString("group"), g -> new JSONArray())
                        .put(Json.obj("title", item.optString("title"), "status", state(item.optString("status"))));
            }
            JSONArray group = new JSONArray();
            groups.forEach((title, items) -> group.put(Json.obj("title", title, "total_items", items.length(), "items", items)));
            Map<String, JSONArray> days = new LinkedHashMap<>();
            for (JSONObject incident : Json.sort(store.list("incidents"), "created_at", "desc")) {
                days.computeIfAbsent(incident.optString("created_at").substring(0, 10), d -> new JSONArray())
                        .put(Json.obj("subject", incident.optString("subject"), "note", incident.optString("note"),
                                "created_at", incident.optString("created_at"), "status", incident.optInt("status")));
            }
            JSONArray incidents = new JSONArray();
            days.forEach((date, entries) -> incidents.put(Json.obj("date", date, "entries", entries)));
            return Json.obj("status", "success", "data", Json.obj("dashboard_details", new JSONArray().put(StartHandlers.board(store)),
                    "IiemStatus", labels, "group", group, "incedents", incidents));
        });

        server.on("/jx-requestable-device", call -> {
            String userId = call.userId();
            Store store = call.store;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject device : store.list("devices")) {
                if (device.optInt("requestable") == 1) {
                    rows.add(requestable(store, device, userId));
                }
            }
            rows = Json.search(rows, call.param("search_key"), "asset_tag", "mdl_name", "manu_name", "serial", "loc_name", "lbl_name");
            int orderBy = call.intParam("order_by", 1);
            rows = Json.sort(rows, ORDER[orderBy < 1 || orderBy >= ORDER.length ? 1 : orderBy], "1".equals(call.param("order_dir", "1")) ? "desc" : "asc");
            int index = call.intParam("index", 0);
            return Json.obj("status", "success", "filter_record", rows.size(),
                    "is_next_index", (index + 1) * PAGE < rows.size() ? "1" : "0", "current_index", index,
                    "is_prev_index", index > 0 ? "1" : "0", "data", Json.array(Json.slice(rows, index * PAGE, PAGE)));
        });

        server.on("/request-device/", call -> {
            String userId = call.userId();
            JSONObject device = call.store.row("devices", call.tail);
            if (device == null || device.optInt("requestable") != 1) {
                return Json.obj("status", "fail", "msg", "This device can't be requested");
            }
            if (request(call.store, device, userId) != null) {
                return Json.obj("status", "fail", "msg", "You have already requested this device");
            }
            call.store.insert("device_requests", Json.obj("device_id", device.opt("id"), "user_id", Integer.valueOf(userId),
                    "status", "pending", "created_at", Store.now()));
            return Json.obj("status", "success", "section", "Request Sent",
                    "msg", "Your request for " + device.optString("asset_tag") + " has been sent");
        });
    }

    private static int state(String status) {
        for (int i = 1; i < STATES.length; i++) {
            if (STATES[i].equals(status)) {
                return i;
            }
        }
        return 0;
    }

    /** The user's request for the device; null when there is none. */
    private static JSONObject request(Store store, JSONObject device, String userId) {
        for (JSONObject request : store.list("device_requests")) {
            if (request.optString("device_id").equals(device.optString("id")) && request.optString("user_id").equals(userId)) {
                return request;
            }
        }
        return null;
    }

    /** A device in the requestable list's shape, with the user's request id or null. */
    private static JSONObject requestable(Store store, JSONObject device, String userId) {
        JSONObject model = store.row("models", device.optString("model_id"));
        JSONObject location = store.row("locations", device.optString("location_id"));
        JSONObject label = store.row("status_labels", device.optString("status_id"));
        JSONObject request = request(store, device, userId);
        return Json.obj("id", device.opt("id"), "asset_tag", device.optString("asset_tag"), "device_img", device.opt("image"),
                "mdl_name", model == null ? null : model.optString("name"),
                "manu_name", model == null ? null : model.optString("manufacturer"),
                "serial", device.optString("serial"), "loc_name", location == null ? null : location.optString("name"),
                "lbl_name", label == null ? null : label.optString("name"), "requested_id", request == null ? null : request.opt("id"));
    }
}
