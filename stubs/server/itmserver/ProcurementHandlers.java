/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Procurement part.
 * The request list (search, order, page), one request's document (info, approvers, items with the
 * supplier quotations, budget summary, history), the category budgets behind the chart, the
 * approver's condition, the pickers of the approval and the approval itself, which stores the
 * decision and moves the request to Approved or Rejected.
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProcurementHandlers {

    static final int PAGE = 5;
    static final String NO_RIGHT = "You have not right previlege to access the page.";
    /** The list's order_by codes: 1 id, 2 in-charge, 3 status, 4 priority, 5 pab, 6 department, 7 created, 8 updated. */
    private static final String[] ORDER = {"id", "incharge_name", "status", "priority", "pab", "dep_name",
            "created_at_format", "updated_at_format"};

    private ProcurementHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/procurement-ajax-list", call -> {
            call.user();
            Store store = call.store;
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject pr : store.list("procurements")) {
                all.add(listRow(store, pr));
            }
            String key = call.param("search_key", "");
            List<JSONObject> found = Json.search(all, key, "procure_tag", "title", "creator_name", "dep_name",
                    "cc_name", "status", "priority", "incharge_name");
            int order = call.intParam("order_by", 8);
            found = Json.sort(found, ORDER[order >= 1 && order <= 8 ? order - 1 : 7],
                    "1".equals(call.param("order_dir", "1")) ? "desc" : "asc");
            int index = call.intParam("index", 0);
            return Json.obj("status", "success", "tot", all.size(), "filter_record", found.size(),
                    "is_next_index", (index + 1) * PAGE < found.size() ? "1" : "0", "current_index", index,
                    "is_prev_index", index > 0 ? "1" : "0", "data", Json.array(Json.slice(found, index * PAGE, PAGE)));
        });

        server.on("/procurement-ajax-approver-info/", call -> {
            JSONObject me = call.user();
            Store store = call.store;
            JSONObject pr = store.row("procurements", call.tail);
            if (pr == null || !mayView(store, me, pr)) {
                return Json.obj("status", "fail", "msg", NO_RIGHT);
            }
            String id = pr.optString("id");
            JSONObject info = Json.obj("id", pr.opt("id"), "description", pr.opt("description"),
                    "approval_date_format", pr.opt("approval_date"), "po_generated_date_format", pr.opt("po_generated_date"),
                    "closed_date_format", pr.opt("closed_date"), "approval_required", pr.optString("approval_required"));
            JSONArray approvers = new JSONArray();
            for (JSONObject row : approvers(store, id)) {
                JSONObject status = store.row("quotation_statuses", row.optString("approve_status"));
                approvers.put(Json.obj("id", row.opt("id"), "comments", row.opt("comments"),
                        "approve_status", row.opt("approve_status"),
                        "approval_status", status == null ? "Pending" : status.optString("name"),
                        "approver_name", store.fullName(store.user(row.optString("user_id"))),
                        "updated_date_format", row.opt("updated_at"), "user_id", row.opt("user_id")));
            }
            JSONArray history = new JSONArray();
            for (JSONObject row : Json.sort(of(store, "procurement_history", id), "date", "desc")) {
                history.put(Json.obj("updated_date_format", row.opt("date"),
                        "changed_user_name", store.fullName(store.user(row.optString("user_id"))),
                        "change_info", row.optString("change_info")));
            }
            return Json.obj("status", "success", "data", Json.obj("procurement_info", new JSONArray().put(info),
                    "approver_info", approvers, "product_info", products(call, id),
                    "budget_summary_collection", new JSONArray().put(budget(store, pr)), "history", history));
        });

        server.on("/procurement-ajax-approvalcharts/", call -> {
            call.user();
            JSONObject pr = call.store.row("procurements", call.tail);
            JSONArray amounts = new JSONArray();
            for (JSONObject category : call.store.list("budget_categories")) {
                double sum = 0;
                for (JSONObject budget : call.store.list("budgets")) {
                    if (budget.optString("category_id").equals(category.optString("id"))
                            && pr != null && budget.optString("department_id").equals(pr.optString("department_id"))) {
                        sum += budget.optDouble("amount");
                    }
                }
                amounts.put(Json.obj("amount", money(sum)));
            }
            return Json.obj("status", "success", "tot_budgets_cat_wise", amounts);
        });

        server.on("/approver-condition/", call -> {
            JSONObject me = call.user();
            String msg = condition(call.store, call.tail, me.optString("id"));
            return Json.obj("data", Json.obj("msg", msg == null ? "You can approve this request" : msg,
                    "approvalstatus", msg == null ? "true" : "false"));
        });

        server.on("/get-supplier/", call -> {
            call.user();
            JSONArray results = new JSONArray();
            for (JSONObject quotation : quotations(call.store, call.tail)) {
                results.put(Json.obj("id", quotation.opt("id"),
                        "name", call.store.row("suppliers", quotation.optString("supplier_id")).optString("name")));
            }
            return Json.obj("results", results);
        });

        server.on("/approver-common-data", call -> {
            call.user();
            return Json.obj("status", "success", "quotation_status", Json.idText(call.store.list("quotation_statuses"), "name"));
        });

        server.on("/procurement-ajax-approve-request/", call -> {
            JSONObject me = call.user();
            Store store = call.store;
            String id = call.tail;
            JSONObject row = store.row("procurement_approvers", call.param("approve_request_id", ""));
            if (row == null || !row.optString("pr_id").equals(id) || !row.optString("user_id").equals(me.optString("id"))) {
                return decision("fail", "You are not an approver of this request");
            }
            String wait = condition(store, id, me.optString("id"));
            if (wait != null) {
                return decision("danger", wait);
            }
            JSONObject status = store.row("quotation_statuses", call.param("approve_status", ""));
            JSONObject quotation = store.row("procurement_quotations", call.param("approved_qnum", ""));
            if (status == null || quotation == null || !quotation.optString("pr_id").equals(id)) {
                return decision("failure", "Please choose a supplier quotation and a status");
            }
            Json.put(row, "approve_status", status.opt("id"));
            Json.put(row, "comments", call.param("comments", ""));
            Json.put(row, "approved_qnum", quotation.opt("id"));
            Json.put(row, "updated_at", Store.now());
            JSONObject pr = store.row("procurements", id);
            String approval = approval(store, pr);
            if (approval.equals("Approved") || approval.equals("Rejected")) {
                Json.put(pr, "status", approval);
            }
            if (approval.equals("Approved")) {
                Json.put(pr, "approval_date", Store.now());
                Json.put(quotation, "approved", true);
            }
            Json.put(pr, "updated_at", Store.now());
            store.insert("procurement_history", Json.obj("pr_id", pr.opt("id"), "user_id", me.opt("id"),
                    "change_info", "<b>" + status.optString("name") + "</b> the quotation of "
                            + store.row("suppliers", quotation.optString("supplier_id")).optString("name") + ": "
                            + call.param("comments", ""), "date", Store.now()));
            return decision("success", "Your decision has been saved");
        });
    }

    /** A request as the list shows it; approval_required tells the state of its approval. */
    private static JSONObject listRow(Store store, JSONObject pr) {
        JSONObject incharge = store.user(pr.optString("incharge_id"));
        JSONObject department = store.row("departments", pr.optString("department_id"));
        return Json.obj("id", pr.opt("id"), "procure_tag", pr.optString("procure_tag"),
                "creator_name", store.fullName(store.user(pr.optString("created_by"))), "title", pr.optString("title"),
                "dep_name", department == null ? null : department.optString("name"), "cc_name", pr.opt("cc_name"),
                "priority", pr.optString("priority"), "status", pr.optString("status"), "pab", pr.opt("pab"),
                "incharge_name", incharge == null ? null : store.fullName(incharge), "approval_required", approval(store, pr),
                "created_at_format", pr.opt("created_at"), "updated_at_format", pr.opt("updated_at"),
                "deadline_format", pr.opt("deadline"));
    }

    /** "Not Required", or the approvers' verdict: Rejected by any, Approved by all, else Required. */
    private static String approval(Store store, JSONObject pr) {
        if (!pr.optString("approval_required").equalsIgnoreCase("required")) {
            return pr.optString("approval_required");
        }
        List<JSONObject> approvers = approvers(store, pr.optString("id"));
        int approved = 0;
        for (JSONObject row : approvers) {
            JSONObject status = store.row("quotation_statuses", row.optString("approve_status"));
            String name = status == null ? "" : status.optString("name");
            if (name.equals("Rejected")) {
                return "Rejected";
            }
            approved += name.equals("Approved") ? 1 : 0;
        }
        return !approvers.isEmpty() && approved == approvers.size() ? "Approved" : "Required";
    }

    /** Why the user may not decide on the request now; null when the user may. */
    private static String condition(Store store, String prId, String userId) {
        JSONObject mine = null;
        for (JSONObject row : approvers(store, prId)) {
            if (row.optString("user_id").equals(userId)) {
                mine = row;
            }
        }
        if (mine == null) {
            return "You are not an approver of this request";
        }
        if (!mine.isNull("approve_status")) {
            return "You have already given your decision";
        }
        for (JSONObject row : approvers(store, prId)) {
            if (row.optInt("level") < mine.optInt("level") && row.isNull("approve_status")) {
                return "Waiting for the decision of " + store.fullName(store.user(row.optString("user_id")));
            }
        }
        return null;
    }

    /** Admins and superusers see every request; others those they created, run or approve. */
    private static boolean mayView(Store store, JSONObject me, JSONObject pr) {
        String id = me.optString("id");
        if (me.optString("admin").equals("1") || me.optString("superuser").equals("1")
                || id.equals(pr.optString("created_by")) || id.equals(pr.optString("incharge_id"))) {
            return true;
        }
        for (JSONObject row : approvers(store, pr.optString("id"))) {
            if (row.optString("user_id").equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Items, supplier quotations with their prices, each supplier's total and the item count. */
    private static JSONObject products(Call call, String prId) {
        Store store = call.store;
        List<JSONObject> items = of(store, "procurement_items", prId);
        JSONArray itemRows = new JSONArray(), suppliers = new JSONArray(), prices = new JSONArray();
        for (JSONObject item : items) {
            itemRows.put(Json.obj("id", item.opt("id"), "item_name", item.optString("item_name"), "qty", item.opt("qty"),
                    "unit_name", item.optString("unit_name"), "pr_id", item.opt("pr_id")));
        }
        JSONObject total = Json.obj("1_supplier", "0", "2_supplier", "0", "3_supplier", "0");
        for (JSONObject quotation : quotations(store, prId)) {
            String position = quotation.optString("quotation_position");
            String file = quotation.optString("attach_file", "");
            suppliers.put(Json.obj("qid", quotation.opt("id"),
                    "name", store.row("suppliers", quotation.optString("supplier_id")).optString("name"),
                    "po_approved_quotate", quotation.optBoolean("approved") ? money(sum(quotation, items)) : null,
                    "quotation_notes", quotation.optString("notes"), "quotation_position", position,
                    "attach_file", file.isEmpty() || file.equals("null") ? "" : call.server.address() + SiteServer.UPLOADS + file));
            for (JSONObject item : items) {
                double price = quotation.optJSONObject("prices").optDouble(item.optString("id"), 0);
                prices.put(Json.obj("item_id", item.opt("id"), "quotation_position", position,
                        "price_per_item", money(price), "sub_total", money(price * item.optDouble("qty"))));
            }
            Json.put(total, position + "_supplier", money(sum(quotation, items)));
        }
        return Json.obj("items", itemRows, "suppliers", Json.obj("data", suppliers), "quotation", prices,
                "total", total, "total_items", new JSONArray().put(Json.obj("tot", items.size())));
    }

    /** The request's budget: used by closed or ordered requests, held by the others, and what remains. */
    private static JSONObject budget(Store store, JSONObject pr) {
        JSONObject budget = store.row("budgets", pr.optString("budget_id"));
        JSONObject category = budget == null ? null : store.row("budget_categories", budget.optString("category_id"));
        JSONObject department = store.row("departments", pr.optString("department_id"));
        double utilized = 0, inProgress = 0;
        for (JSONObject other : store.list("procurements")) {
            if (budget == null || !other.optString("budget_id").equals(budget.optString("id"))
                    || other.optString("status").equals("Rejected")) {
                continue;
            }
            double value = value(store, other);
            if (other.optString("status").equals("Closed") || other.optString("status").equals("PO Generated")) {
                utilized += value;
            } else {
                inProgress += value;
            }
        }
        double total = budget == null ? 0 : budget.optDouble("amount");
        return Json.obj("category", category == null ? null : category.optString("name"),
                "department", department == null ? null : department.optString("name"), "tot_budget", money(total),
                "tot_utilized", money(utilized), "in_progress", money(inProgress), "remaining", money(total - utilized - inProgress));
    }

    /** A request's value: its approved quotation, else its cheapest one. */
    private static double value(Store store, JSONObject pr) {
        List<JSONObject> items = of(store, "procurement_items", pr.optString("id"));
        double cheapest = -1;
        for (JSONObject quotation : quotations(store, pr.optString("id"))) {
            if (quotation.optBoolean("approved")) {
                return sum(quotation, items);
            }
            cheapest = cheapest < 0 ? sum(quotation, items) : Math.min(cheapest, sum(quotation, items));
        }
        return Math.max(cheapest, 0);
    }

    private static double sum(JSONObject quotation, List<JSONObject> items) {
        double sum = 0;
        for (JSONObject item : items) {
            sum += quotation.optJSONObject("prices").optDouble(item.optString("id"), 0) * item.optDouble("qty");
        }
        return sum;
    }

    private static List<JSONObject> approvers(Store store, String prId) {
        return Json.sort(of(store, "procurement_approvers", prId), "level", "asc");
    }

    private static List<JSONObject> quotations(Store store, String prId) {
        return Json.sort(of(store, "procurement_quotations", prId), "quotation_position", "asc");
    }

    /** The rows of the collection that belong to the request. */
    private static List<JSONObject> of(Store store, String collection, String prId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.list(collection)) {
            if (row.optString("pr_id").equals(prId)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static JSONObject decision(String status, String msg) {
        return Json.obj("data", Json.obj("status", status, "msg", msg));
    }
}
