/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the start path. Login and
 * auto-login, the forgot-password steps (the mail that would carry the reset code is not rebuilt:
 * the code is kept in the store's password_resets), the two dashboards counted from the store, the
 * common data behind the pickers and filters, and the app platform report.
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartHandlers {

    private static final Random CODES = new Random();

    private StartHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/login", call -> {
            Store store = call.store;
            for (JSONObject user : store.list("users")) {
                if (user.optString("email").equalsIgnoreCase(call.param("email", "").trim())) {
                    if (user.optString("password").equals(call.param("password"))) {
                        return session(store, user, store.login(user));
                    }
                    return Json.obj("status", "fail", "msg", "Invalid password");
                }
            }
            return Json.obj("status", "fail", "msg", "No account found for this email");
        });

        server.onWithAnyToken("/auto-login", call -> {
            String token = call.param("access_token", call.header("token"));
            JSONObject user = token == null ? null : call.store.userByToken(token);
            if (user == null) {
                return Json.obj("status", "fail", "msg", "Your session has expired");
            }
            return session(call.store, user, token);
        });

        server.on("/forgot-password", call -> {
            String email = call.param("email", "").trim();
            for (JSONObject user : call.store.list("users")) {
                if (user.optString("email").equalsIgnoreCase(email)) {
                    String code = String.valueOf(1000 + CODES.nextInt(9000));
                    call.store.rows("password_resets").put(Json.obj("user_id", user.optString("id"), "code", code));
                    return Json.obj("status", "success", "user_id", user.optString("id"),
                            "msg", "A reset code has been sent to " + email);
                }
            }
            return Json.obj("status", "fail", "msg", "No account found for this email");
        });

        server.on("/forgot-password/validate-code", call -> {
            if (resetCode(call) == null) {
                return Json.obj("status", "failure", "msg", "The code is wrong or has expired");
            }
            return Json.obj("status", "success", "msg", "Code verified. Please set your new password");
        });

        server.on("/forgot-password/update-password-by-code", call -> {
            JSONObject reset = resetCode(call);
            if (reset == null) {
                return Json.obj("status", "fail", "msg", "The code is wrong or has expired");
            }
            JSONObject user = call.store.user(reset.optString("user_id"));
            Json.put(user, "password", call.param("new_password"));
            call.store.rows("password_resets").remove(call.store.list("password_resets").indexOf(reset));
            return Json.obj("status", "success", "msg", "Your password has been changed");
        });

        server.on("/v2/jx-dashboard", call -> {
            JSONObject user = call.user();
            Store store = call.store;
            String id = user.optString("id");
            int devices = 0;
            for (JSONObject device : store.list("devices")) {
                if (id.equals(device.optString("assigned_to")) && "user".equals(device.optString("assigned_type"))) {
                    devices++;
                }
            }
            JSONObject dashboard = Json.obj(
                    "total_checkout_devices", Json.obj("tot", devices),
                    "total_checkout_accessories", Json.obj("tot", assigned(store, "accessories", id)),
                    "total_checkout_license", Json.obj("tot", assigned(store, "licenses", id)),
                    "total_checkout_components", Json.obj("tot", assigned(store, "components", id)));
            return Json.obj("status", "success", "dashboard", common(store, dashboard, id));
        });

        server.on("/v2/jx-admin-dashboard", call -> {
            call.user();
            Store store = call.store;
            int ready = 0, inventory = 0;
            for (JSONObject device : store.list("devices")) {
                String type = store.row("status_labels", device.optString("status_id")).optString("type");
                if (type.equals("deployable")) {
                    ready++;
                }
                if (device.isNull("assigned_to") && !type.equals("sold") && !type.equals("archived")) {
                    inventory++;
                }
            }
            int open = 0, onHold = 0, waiting = 0, resolvedToday = 0;
            for (JSONObject ticket : tickets(store, null)) {
                String status = statusName(store, ticket);
                if (status.equals("Open")) {
                    open++;
                    if (ticket.optJSONArray("comments") == null || ticket.optJSONArray("comments").length() == 0) {
                        waiting++;
                    }
                }
                if (status.equals("On Hold")) {
                    onHold++;
                }
                if (ticket.optString("resolved_at").startsWith(Store.today())) {
                    resolvedToday++;
                }
            }
            JSONObject dashboard = Json.obj(
                    "total_assets", Json.obj("tot", store.list("devices").size()),
                    "asset_ready_to_deploy", Json.obj("tot", ready),
                    "total_licenses", Json.obj("tot", store.list("licenses").size()),
                    "assets_in_inventory", Json.obj("tot", inventory),
                    "total_accessory", Json.obj("tot", store.list("accessories").size()),
                    "avail_accessory", Json.obj("tot", assigned(store, "accessories", null)),
                    "total_open_tickets", Json.obj("tot", open),
                    "total_resolved_tickets_by_today", Json.obj("tot", resolvedToday),
                    "total_tickets_onhold", Json.obj("tot", onHold),
                    "total_tickets_waiting_for_first_response", Json.obj("tot", waiting));
            return Json.obj("status", "success", "dashboard", common(store, dashboard, null));
        });

        server.on("/device-common-data", call -> {
            call.user();
            Store store = call.store;
            List<JSONObject> checkin = new ArrayList<>();
            for (JSONObject label : store.list("status_labels")) {
                if (!label.optString("type").equals("deployed") && !label.optString("type").equals("sold")) {
                    checkin.add(label);
                }
            }
            return Json.obj("status", "success",
                    "default_currency", store.data.optString("default_currency_id"),
                    "places", Json.idText(store.list("places"), "name"),
                    "statusforCheckin", Json.idText(checkin, "name"),
                    "assignedForOptions", Json.idText(store.list("assigned_for_options"), "name"),
                    "project", Json.idText(store.list("projects"), "name"),
                    "companies", Json.idText(store.list("companies"), "name"),
                    "locations", Json.idText(store.list("locations"), "name"),
                    "deviceFrom", Json.idText(store.list("device_from_options"), "name"),
                    "statusforEdit", Json.idText(store.list("status_labels"), "name"));
        });

        server.on("/v2/problem-category/common-data", call -> {
            call.user();
            return Json.obj("status", "success", "priorities", Json.array(call.store.list("priorities")),
                    "statuses", Json.array(call.store.list("ticket_statuses")));
        });

        server.on("/default-currency", call -> {
            call.user();
            JSONObject currency = call.store.row("currencies", call.store.data.optString("default_currency_id"));
            return Json.obj("status", "success", "default_currency",
                    Json.obj("id", currency.opt("id"), "name", currency.optString("name"), "symbol", currency.optString("symbol")));
        });

        server.on("/v2/service-tickets/filter-options", call -> {
            call.user();
            Store store = call.store;
            JSONArray users = new JSONArray();
            for (JSONObject user : store.list("users")) {
                users.put(Json.obj("id", user.opt("id"), "full_name", store.fullName(user)));
            }
            return Json.obj("status", "success",
                    "statuses", Json.array(store.list("ticket_statuses")),
                    "priorities", Json.array(store.list("priorities")),
                    "ticket_handlers", users,
                    "ticket_creators", users,
                    "filter_by_dates_opts", new JSONArray()
                            .put(Json.obj("id", "created_at", "text", "Created Date"))
                            .put(Json.obj("id", "updated_at", "text", "Updated Date")),
                    "creatorLogger", new JSONArray()
                            .put(Json.obj("id", "1", "text", "Creator"))
                            .put(Json.obj("id", "2", "text", "Logged by me"))
                            .put(Json.obj("id", "3", "text", "Creator or logger")));
        });

        server.on("/update-app-platform", call -> {
            JSONObject platform = new JSONObject(call.params);
            Json.put(platform, "user_id", call.userId());
            call.store.insert("app_platforms", platform);
            return Json.obj("status", "success", "msg", "Platform updated");
        });
    }

    /** The login reply: the user's profile, token and permissions. */
    private static JSONObject session(Store store, JSONObject user, String token) {
        JSONObject permissions = new JSONObject();
        for (String key : new String[]{"users", "superuser", "admin", "reports", "license_keys", "status_board", "service_tickets"}) {
            Json.put(permissions, key, user.optString(key, "0"));
        }
        JSONObject data = Json.obj(
                "id", user.opt("id"),
                "first_name", user.optString("first_name"),
                "last_name", user.optString("last_name"),
                "company_name", user.optString("company_name"),
                "company_id", user.opt("company_id"),
                "location_id", user.opt("location_id"),
                "location_name", user.optString("location_name"),
                "username", user.optString("username"),
                "email", user.optString("email"),
                "website", user.opt("website"),
                "access_token", token,
                "profile_img", user.opt("profile_img"),
                "user_permissions", permissions,
                "ticket_permission", Json.obj("create_for_others", user.optString("create_for_others", "0")));
        return Json.obj("status", "success", "msg", "Login successful", "data", data);
    }

    /** The open reset that the call's user_id and code name; null when there is none. */
    private static JSONObject resetCode(Call call) {
        for (JSONObject reset : call.store.list("password_resets")) {
            if (reset.optString("user_id").equals(call.param("user_id")) && reset.optString("code").equals(call.param("code"))) {
                return reset;
            }
        }
        return null;
    }

    /** Rows of the collection assigned to the user (null: assigned to nobody). */
    private static int assigned(Store store, String collection, String userId) {
        int count = 0;
        for (JSONObject row : store.list(collection)) {
            if (userId == null ? row.isNull("assigned_to") : userId.equals(row.optString("assigned_to"))) {
                count++;
            }
        }
        return count;
    }

    static String statusName(Store store, JSONObject ticket) {
        JSONObject status = store.row("ticket_statuses", ticket.optString("status_id"));
        return status == null ? "" : status.optString("name");
    }

    /** The tickets that are not spam; with a user id, only those the user created or handles. */
    private static List<JSONObject> tickets(Store store, String userId) {
        List<JSONObject> tickets = new ArrayList<>();
        for (JSONObject ticket : store.list("tickets")) {
            if (ticket.optInt("spam") == 0 && (userId == null || userId.equals(ticket.optString("created_by"))
                    || userId.equals(ticket.optString("assigned_to")))) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    /** The parts both dashboards share: last records, recent tickets, the board and the ticket bars. */
    private static JSONObject common(Store store, JSONObject dashboard, String userId) {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : Json.sort(store.list("history"), "date", "desc")) {
            if (userId == null || userId.equals(record.optString("user_id"))) {
                records.add(record(store, record));
            }
        }
        records = Json.slice(records, 0, 10);
        Json.put(dashboard, "last_checkout_checkin_records",
                Json.obj("records", records.isEmpty() ? "No data found" : Json.array(records)));

        List<JSONObject> tickets = Json.slice(Json.sort(tickets(store, userId), "updated_at", "desc"), 0, 5);
        JSONArray recent = new JSONArray();
        for (JSONObject ticket : tickets) {
            recent.put(Json.obj("id", ticket.opt("id"), "subject", ticket.optString("subject"),
                    "status", statusName(store, ticket), "status_id", ticket.opt("status_id"),
                    "priority", store.row("priorities", ticket.optString("priority_id")).optString("name"),
                    "creator_name", store.fullName(store.user(ticket.optString("created_by"))),
                    "updated_at_format", ticket.optString("updated_at")));
        }
        Json.put(dashboard, "recently_updated_tickets", Json.obj("tickets", recent.length() == 0 ? "No data found" : recent));

        Json.put(dashboard, "board_info", new JSONArray().put(board(store)));

        int[] open = new int[4];
        int resolved = 0, all = 0;
        for (JSONObject ticket : tickets(store, userId)) {
            all++;
            String status = statusName(store, ticket);
            if (status.equals("Resolved") || status.equals("Closed")) {
                resolved++;
            } else if (ticket.optInt("priority_id") >= 1 && ticket.optInt("priority_id") <= 4) {
                open[ticket.optInt("priority_id") - 1]++;
            }
        }
        // Counted per ticket, so a user with no tickets gets no row at all.
        Json.put(dashboard, "ticket_info", all == 0 ? new JSONArray() : new JSONArray().put(Json.obj(
                "tot_critical", open[0], "tot_high", open[1], "tot_medium", open[2], "tot_low", open[3],
                "tot_resolved", resolved, "tot_not_resolved", all - resolved,
                "overall_per", all == 0 ? 0 : resolved * 100 / all)));
        return dashboard;
    }

    /** The status board's counters: items by state and the share that is fully working. */
    static JSONObject board(Store store) {
        int active = 0, major = 0, partial = 0, performance = 0;
        List<JSONObject> items = store.list("status_items");
        for (JSONObject item : items) {
            switch (item.optString("status")) {
                case "active": active++; break;
                case "major": major++; break;
                case "partial": partial++; break;
                case "performance": performance++; break;
                default: break;
            }
        }
        return Json.obj("tot_major", major, "tot_active", active, "tot_par_out", partial, "tot_per_iss", performance,
                "overall_per", items.isEmpty() ? 0 : active * 100 / items.size());
    }

    /** A history row in the dashboard's shape: the fields of the item that it names. */
    private static JSONObject record(Store store, JSONObject record) {
        String type = record.optString("asset_type");
        JSONObject item = store.row(type.equals("device") ? "devices" : type.equals("accessory") ? "accessories"
                : type.equals("license") ? "licenses" : type.equals("component") ? "components" : "consumables",
                record.optString("item_id"));
        JSONObject row = Json.obj("id", record.opt("id"), "action_type", record.optString("action_type"),
                "asset_type", type, "asset_tag", null, "con_tag", null, "accessory_name", null, "lic_tag", null,
                "lic_name", null, "lic_batch_no", null, "acc_tag", null, "checkin_checkout_date", record.optString("date"));
        if (item == null) {
            return row;
        }
        switch (type) {
            case "device": Json.put(row, "asset_tag", item.optString("asset_tag")); break;
            case "accessory":
                Json.put(row, "acc_tag", item.optString("tag"));
                Json.put(row, "accessory_name", item.optString("name"));
                break;
            case "license":
                Json.put(row, "lic_tag", item.optString("tag"));
                Json.put(row, "lic_name", item.optString("name"));
                Json.put(row, "lic_batch_no", item.optString("batch_no"));
                break;
            default: Json.put(row, "con_tag", item.optString("tag")); break;
        }
        return row;
    }
}
