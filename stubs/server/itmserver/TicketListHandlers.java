/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's TicketList part.
 * The ticket config (the signed-in user's ticket permissions), the six ticket lists with search,
 * filters, order and pages computed from the store's tickets, delete ticket, and the sources of
 * the filter pickers (departments, problem categories and sub-categories, devices).
 */
package itmserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class TicketListHandlers {

    /** Rows a list page holds; the app asks for the next page with index = 1, 2, ... */
    static final int PAGE = 5;

    /** The list's order[id] codes and the reply fields that they sort on. */
    private static final String[] ORDER = {null, "id", "creator_name", "dep_name", null, "assigned_to_name", "created_at", "updated_at"};

    private TicketListHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/v2/ticket/config", call -> {
            JSONObject user = call.user();
            String admin = user.optString("admin", "0");
            String agent = agent(user) ? "1" : "0";
            JSONObject permission = Json.obj("create_for_others", user.optString("create_for_others", "0"),
                    "merge_privilege", agent, "ctrl_transfer", agent, "ctrl_assign", agent, "ctrl_delete", admin,
                    "ctrl_self_assign", agent, "ctrl_change_creator", admin);
            // Agents see every section of a card; end users as the site's settings give it
            // ("0" hides the section in the app).
            JSONObject settings = call.store.data.optJSONObject("end_user_ticket_fields");
            JSONObject field = new JSONObject();
            for (String key : new String[]{"eu_hide_priority", "eu_hide_assigned_to", "eu_hide_expire_at", "eu_hide_tat"}) {
                Json.put(field, key, agent(user) || settings == null ? "1" : settings.optString(key, "1"));
            }
            return Json.obj("status", "success", "action_controls", Json.obj("user_permission", permission, "field", field));
        });

        server.on("/v2/tickets/ajax-lists", call -> {
            JSONObject user = call.user();
            Store store = call.store;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject ticket : Json.search(visible(store, user), call.param("search"), "id", "subject", "description")) {
                if (inList(store, ticket, call.param("main_filter", "all-tickets"), user.optString("id")) && matches(store, ticket, call, user)) {
                    rows.add(row(store, ticket));
                }
            }
            int order = Math.max(0, Math.min(ORDER.length - 1, call.intParam("order[id]", 7)));
            rows = Json.sort(rows, ORDER[order], "1".equals(call.param("order[dir]")) ? "asc" : "desc");
            int index = Math.max(0, call.intParam("index", 0));
            return Json.obj("status", "success", "filtered", String.valueOf(rows.size()),
                    "data", Json.array(Json.slice(rows, index * PAGE, PAGE)),
                    "current_index", String.valueOf(index),
                    "is_next_index", (index + 1) * PAGE < rows.size() ? "1" : "0",
                    "is_prev_index", index > 0 ? "1" : "0");
        });

        server.on("/v2/ticket/delete", call -> {
            JSONObject user = call.user();
            JSONObject ticket = call.store.row("tickets", call.param("id", ""));
            if (ticket == null) {
                return Json.obj("status", "failure", "msg", "Ticket not found");
            }
            if (!"1".equals(user.optString("admin"))) {
                return Json.obj("status", "fail", "msg", "You have no permission to delete tickets");
            }
            call.store.delete("tickets", ticket.optString("id"));
            return Json.obj("status", "success", "msg", "Ticket #" + ticket.optString("id") + " has been deleted");
        });

        server.on("/v2/departments/by-company/privilage/", call -> {
            call.user();
            List<JSONObject> departments = new ArrayList<>();
            for (JSONObject department : call.store.list("departments")) {
                if (department.optString("company_id").equals(call.tail)) {
                    departments.add(department);
                }
            }
            return Json.obj("results", Json.idText(departments, "name"));
        });

        server.on("/v2/tickets/problem-categories/by-dept/", call -> {
            call.user();
            return Json.obj("status", "success", "data", categories(call.store, "department_id", call.tail));
        });

        server.on("/v2/tickets/problem-types/st/", call -> {
            call.user();
            JSONArray types = categories(call.store, "parent_id", call.tail);
            return Json.obj("status", types.length() > 0 ? "success" : "failure", "data", types);
        });

        server.on("/v2/getDeviceForDropDown", call -> {
            call.user();
            JSONArray results = new JSONArray();
            for (JSONObject device : Json.search(call.store.list("devices"), call.param("search"), "asset_tag", "name")) {
                results.put(Json.obj("id", device.opt("id"), "text", device.optString("asset_tag") + " - " + device.optString("name")));
            }
            return Json.obj("results", results);
        });
    }

    /** An agent (admin or support) sees and works every ticket; an end user only his own. */
    private static boolean agent(JSONObject user) {
        return "1".equals(user.optString("admin")) || "1".equals(user.optString("superuser"));
    }

    /** The tickets the user may see, spam included: all for an agent, else those he created or handles. */
    private static List<JSONObject> visible(Store store, JSONObject user) {
        String id = user.optString("id");
        List<JSONObject> tickets = new ArrayList<>();
        for (JSONObject ticket : store.list("tickets")) {
            if (agent(user) || id.equals(ticket.optString("created_by")) || id.equals(ticket.optString("assigned_to"))) {
                tickets.add(ticket);
            }
        }
        return tickets;
    }

    /** Whether the ticket belongs to the list that main_filter names. */
    private static boolean inList(Store store, JSONObject ticket, String list, String userId) {
        boolean spam = ticket.optInt("spam") == 1;
        switch (list) {
            case "spam": return spam;
            case "my-tickets": return !spam && userId.equals(ticket.optString("created_by"));
            case "assigned": return !spam && !ticket.isNull("assigned_to");
            case "not-assigned": return !spam && ticket.isNull("assigned_to");
            case "closed": return !spam && StartHandlers.statusName(store, ticket).equals("Closed");
            default: return !spam;
        }
    }

    /** Whether the ticket passes every filters[...] criterion that the call sends. */
    private static boolean matches(Store store, JSONObject ticket, Call call, JSONObject user) throws ParseException {
        String[][] equal = {{"status", "status_id"}, {"priority", "priority_id"}, {"department", "department_id"},
                {"problem_category", "problem_category_id"}, {"sub_category", "sub_category_id"},
                {"ticket_handlers", "assigned_to"}, {"device", "device_id"}};
        for (String[] pair : equal) {
            String value = call.param("filters[" + pair[0] + "]", "");
            if (!value.isEmpty() && !value.equals(ticket.optString(pair[1]))) {
                return false;
            }
        }
        String day = ticket.optString(call.param("filters[based_on]", "created_at")).substring(0, 10);
        SimpleDateFormat given = new SimpleDateFormat("dd/MM/yyyy", Locale.US), stored = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String from = call.param("filters[from_date]", ""), to = call.param("filters[to_date]", "");
        if (!from.isEmpty() && day.compareTo(stored.format(given.parse(from))) < 0
                || !to.isEmpty() && day.compareTo(stored.format(given.parse(to))) > 0) {
            return false;
        }
        // Creator/logger: 1 created by the chosen user, 2 logged by me, 3 created or logged by him.
        String creator = ticket.optString("created_by"), logger = ticket.optString("logged_by", creator);
        String who = call.param("filters[ticket_creator]", "");
        switch (call.param("filters[based_on_cre_log]", "")) {
            case "1": return who.isEmpty() || who.equals(creator);
            case "2": return user.optString("id").equals(logger);
            case "3": return who.isEmpty() || who.equals(creator) || who.equals(logger);
            default: return true;
        }
    }

    /** A ticket in the list's row shape; the app reads a JSON null as the text "null". */
    private static JSONObject row(Store store, JSONObject ticket) throws ParseException {
        String status = StartHandlers.statusName(store, ticket);
        JSONObject priority = store.row("priorities", ticket.optString("priority_id"));
        JSONObject handler = store.user(ticket.optString("assigned_to"));
        JSONArray comments = ticket.optJSONArray("comments");
        JSONObject last = comments == null || comments.length() == 0 ? null : comments.optJSONObject(comments.length() - 1);
        boolean closed = status.equals("Resolved") || status.equals("Closed");
        String color = ticket.optInt("spam") == 1 ? "gray" : closed ? "green"
                : last == null || last.optString("user_id").equals(ticket.optString("created_by")) ? "rose" : "blue";
        String hours = priority == null ? "0" : priority.optString("service_time", "0");
        Date created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(ticket.optString("created_at"));
        return Json.obj("id", ticket.opt("id"), "subject", ticket.optString("subject"), "color_code", color,
                "creator_name", store.fullName(store.user(ticket.optString("created_by"))),
                "dep_name", name(store, "departments", ticket, "department_id"),
                "prob_cat", name(store, "problem_categories", ticket, "problem_category_id"),
                "sub_cat", name(store, "problem_categories", ticket, "sub_category_id"),
                "created_at", ticket.optString("created_at"), "updated_at", ticket.optString("updated_at"),
                "created_at_format", format(created), "updated_at_format", format(ticket.optString("updated_at")),
                "status", status, "tat_hrs", hours, "priority", priority == null ? null : priority.optString("name"),
                "tat_expire_format", format(new Date(created.getTime() + Long.parseLong(hours) * 3600000L)),
                "is_starred", ticket.optString("starred", "0"),
                "closed_at_format", closed && !ticket.isNull("resolved_at") ? format(ticket.optString("resolved_at")) : "",
                "is_merge_primary", ticket.optString("is_merge_primary", "0"), "merge_primary", ticket.optString("merge_primary", "0"),
                "assigned_to_name", handler == null ? null : store.fullName(handler),
                "spam", ticket.optString("spam", "0"));
    }

    private static Object name(Store store, String collection, JSONObject ticket, String field) {
        JSONObject row = ticket.isNull(field) ? null : store.row(collection, ticket.optString(field));
        return row == null ? null : row.optString("name");
    }

    private static String format(String stored) throws ParseException {
        return format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stored));
    }

    private static String format(Date date) {
        return new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(date);
    }

    /**
     * Problem categories whose field holds the value, in the pickers' shape {id, name, priority_id,
     * tat}; a category without its own TAT gives null, for which the app fills in its priority's default.
     */
    private static JSONArray categories(Store store, String field, String value) {
        JSONArray data = new JSONArray();
        for (JSONObject category : store.list("problem_categories")) {
            boolean top = field.equals("parent_id") || category.isNull("parent_id");
            if (top && category.optString(field).equals(value)) {
                JSONObject priority = store.row("priorities", category.optString("priority_id", "3"));
                data.put(Json.obj("id", category.opt("id"), "name", category.optString("name"),
                        "priority_id", priority.opt("id"), "tat", category.opt("tat")));
            }
        }
        return data;
    }
}
