/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's TicketInfo part.
 * Create ticket with its department and user pickers (TicketListHandlers serves the problem
 * categories and the devices) and its attachments; the ticket's details and conversation;
 * comments; status updates, transfer and change of creator. Uploads wait in ticket_uploads under
 * their tmp_id and ticket id until a ticket or a comment takes them; then a copy goes into that
 * ticket's or comment's attachments.
 */
package itmserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class TicketInfoHandlers {

    private TicketInfoHandlers() {
    }

    static void register(SiteServer server) {
        // The id the next ticket will get; attachments are uploaded under it before the ticket exists.
        server.on("/v2/tickets/init", call -> {
            call.user();
            int next = 0;
            for (JSONObject row : call.store.list("tickets")) {
                next = Math.max(next, row.optInt("id"));
            }
            for (JSONObject row : call.store.list("ticket_drafts")) {
                next = Math.max(next, row.optInt("id"));
            }
            call.store.rows("ticket_drafts").put(Json.obj("id", next + 1, "user_id", call.userId()));
            return Json.obj("status", "success", "id", next + 1);
        });

        server.on("/v2/tickets/departments", call -> {
            call.user();
            return Json.obj("status", "success", "results",
                    Json.idText(Json.search(call.store.list("departments"), call.param("search"), "name"), "name"));
        });

        // Users a ticket can be given to; after the "/" an optional department id. CreateTicket's
        // picker reads results[{id,text}], the assign picker data[{id,name}].
        server.on("/v2/ticket/get_users_to_assign/", call -> {
            call.user();
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject user : users(call)) {
                if (call.tail.isEmpty() || call.tail.equals(user.optString("department_id"))) {
                    users.add(user);
                }
            }
            JSONArray data = new JSONArray();
            for (JSONObject user : users) {
                data.put(Json.obj("id", user.opt("id"), "name", call.store.fullName(user)));
            }
            return Json.obj("status", "success", "results", userResults(call.store, users), "data", data);
        });

        server.on("/v2/getUserByQuery", call -> {
            call.user();
            return Json.obj("status", "success", "results", userResults(call.store, users(call)));
        });

        server.on("/v2/ticket/attachment/add", call -> {
            String userId = call.userId();
            Call.Upload file = call.files.get("attachment");
            if (file == null || file.content.length == 0) {
                return Json.obj("status", "failure", "msg", "The file is empty");
            }
            String name = file.fileName.substring(file.fileName.lastIndexOf('/') + 1);
            JSONObject upload = call.store.insert("ticket_uploads", Json.obj("ticket_id", call.param("ticket_id"),
                    "tmp_id", call.param("tmp_id"), "user_id", userId, "name", name,
                    "ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "",
                    "file", call.store.keepFile(file.fileName, file.content), "sent", false));
            return Json.obj("status", "success", "msg", "Attachment added", "data", Json.obj("id", upload.opt("id")));
        });

        server.on("/v2/ticket/attachment/remove", call -> {
            JSONObject upload = call.store.row("ticket_uploads", call.param("id"));
            if (upload == null || upload.optBoolean("sent") || !upload.optString("user_id").equals(call.userId())) {
                return Json.obj("status", "failure", "msg", "No such attachment");
            }
            call.store.delete("ticket_uploads", upload.opt("id"));
            return Json.obj("status", "success", "msg", "Attachment removed");
        });

        // Drops the uploads of a comment that was never sent.
        server.on("/v2/attachment_delete", call -> {
            String userId = call.userId();
            int count = 0;
            for (JSONObject upload : call.store.list("ticket_uploads")) {
                if (!upload.optBoolean("sent") && upload.optString("tmp_id").equals(call.param("tmp_id"))
                        && upload.optString("user_id").equals(userId)) {
                    call.store.delete("ticket_uploads", upload.opt("id"));
                    count++;
                }
            }
            return Json.obj("status", "success", "msg", count + " attachments deleted");
        });

        server.on("/v2/tickets/create", call -> {
            JSONObject me = call.user();
            if (!me.optString("create_for_others").equals("1")) {
                return Json.obj("status", "fail", "msg", "You can't create tickets for other users");
            }
            if (call.store.user(call.param("creator_id")) == null) {
                return Json.obj("status", "failure", "msg", "Select the creator");
            }
            if (call.store.row("priorities", call.param("priority_id")) == null || call.param("tat", "").trim().isEmpty()) {
                return Json.obj("status", "failure", "msg", "Select the priority and TAT");
            }
            return create(call, call.param("creator_id"), call.param("priority_id"), call.param("tat").trim());
        });

        // A plain user's ticket: the creator is the user, the priority and TAT are the category's.
        server.on("/v2/tickets/create-by-user", call -> {
            JSONObject me = call.user();
            JSONObject category = call.store.row("problem_categories", call.param("sub_category_id", call.param("problem_category_id", "")));
            JSONObject priority = category == null ? null : call.store.row("priorities", category.optString("priority_id"));
            if (priority == null) {
                return Json.obj("status", "failure", "msg", "Select a problem category of the department");
            }
            return create(call, me.optString("id"), priority.optString("id"),
                    category.isNull("tat") ? priority.optString("service_time") : category.optString("tat"));
        });

        server.on("/v2/ticket/get_timeline", call -> {
            call.user();
            Store store = call.store;
            JSONObject ticket = ticket(call);
            if (ticket == null) {
                return Json.obj("status", "failure", "msg", "Ticket not found");
            }
            JSONObject creator = store.user(ticket.optString("created_by"));
            JSONObject department = store.row("departments", ticket.optString("department_id"));
            JSONObject priority = store.row("priorities", ticket.optString("priority_id"));
            JSONObject details = Json.obj("id", ticket.opt("id"), "subject", ticket.optString("subject"),
                    "status_name", StartHandlers.statusName(store, ticket),
                    "priority_name", priority == null ? "" : priority.optString("name"),
                    "department_id", ticket.opt("department_id"),
                    "department_name", department == null ? "" : department.optString("name"),
                    "creator_name", store.fullName(creator),
                    "assigned_to_name", store.fullName(store.user(ticket.optString("assigned_to"))),
                    "cc_emails", ticket.optString("cc"),
                    "attachments", attachments(call, ticket.optJSONArray("attachments"), ""));
            JSONArray timeline = new JSONArray();
            timeline.put(message(call, creator, ticket.optString("description"), ticket.optString("created_at"), "", "0",
                    new JSONArray()));
            JSONArray comments = ticket.optJSONArray("comments");
            for (int i = 0; comments != null && i < comments.length(); i++) {
                JSONObject comment = comments.getJSONObject(i);
                timeline.put(message(call, store.user(comment.optString("user_id")), comment.optString("message"),
                        comment.optString("created_at"), comment.optString("id"), comment.optString("is_note", "0"),
                        comment.optJSONArray("attachments")));
            }
            return Json.obj("status", "success", "ticket", details, "timeline", timeline);
        });

        server.on("/v2/ticket/add_comment", call -> {
            String userId = call.userId();
            JSONObject ticket = ticket(call);
            if (ticket == null) {
                return Json.obj("status", "failure", "msg", "Ticket not found");
            }
            if (call.param("comment", "").trim().isEmpty()) {
                return Json.obj("status", "failure", "msg", "The comment is empty");
            }
            JSONArray comments = ticket.optJSONArray("comments");
            if (comments == null) {
                comments = new JSONArray();
                Json.put(ticket, "comments", comments);
            }
            int id = 0;
            for (JSONObject other : call.store.list("tickets")) {
                JSONArray list = other.optJSONArray("comments");
                for (int i = 0; list != null && i < list.length(); i++) {
                    id = Math.max(id, list.getJSONObject(i).optInt("id"));
                }
            }
            comments.put(Json.obj("id", id + 1, "user_id", Integer.valueOf(userId), "message", call.param("comment").trim(),
                    "is_note", call.param("is_note", "0"), "follow_cc", call.param("follow_cc", "0"),
                    "cc_emails", call.param("cc_emails", ""), "add_back_trail", call.param("add_back_trail", "0"),
                    "created_at", Store.now(), "attachments", take(call.store, ticket.optString("id"), call.param("tmp_id"))));
            Json.put(ticket, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Comment added");
        });

        server.on("/v2/ticket/update_status", call -> {
            call.user();
            Store store = call.store;
            JSONObject ticket = ticket(call);
            if (ticket == null) {
                return Json.obj("status", "failure", "msg", "Ticket not found");
            }
            String status = call.param("status_id"), assignee = call.param("assigned_to"), priority = call.param("priority_id");
            if ((status != null && store.row("ticket_statuses", status) == null) || (assignee != null && store.user(assignee) == null)
                    || (priority != null && store.row("priorities", priority) == null)) {
                return Json.obj("status", "failure", "msg", "Unknown status, assignee or priority");
            }
            if (status != null) {
                Json.put(ticket, "status_id", Integer.valueOf(status));
                String name = StartHandlers.statusName(store, ticket);
                Json.put(ticket, "resolved_at", name.equals("Resolved") || name.equals("Closed") ? Store.now() : null);
            }
            if (assignee != null) {
                Json.put(ticket, "assigned_to", Integer.valueOf(assignee));
            }
            if (priority != null) {
                Json.put(ticket, "priority_id", Integer.valueOf(priority));
            }
            Json.put(ticket, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Ticket updated");
        });

        server.on("/v2/ticket/transfer", call -> {
            call.user();
            Store store = call.store;
            JSONObject ticket = ticket(call);
            if (ticket == null) {
                return Json.obj("status", "failure", "msg", "Ticket not found");
            }
            String failure = categoryFailure(call);
            if (failure == null && store.row("priorities", call.param("priority_id")) == null) {
                failure = "Select the priority";
            }
            String assignee = call.param("assigned_to");
            if (failure == null && assignee != null && store.user(assignee) == null) {
                failure = "Unknown assignee";
            }
            if (failure != null) {
                return Json.obj("status", "failure", "msg", failure);
            }
            Json.put(ticket, "department_id", Integer.valueOf(call.param("department_id")));
            Json.put(ticket, "problem_category_id", Integer.valueOf(call.param("problem_category_id")));
            Json.put(ticket, "sub_category_id", call.param("sub_category_id") == null ? null : Integer.valueOf(call.param("sub_category_id")));
            Json.put(ticket, "priority_id", Integer.valueOf(call.param("priority_id")));
            Json.put(ticket, "tat", call.param("tat", ""));
            Json.put(ticket, "assigned_to", assignee == null ? null : Integer.valueOf(assignee));
            Json.put(ticket, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Ticket transferred");
        });

        server.on("/v2/ticket/change_creator", call -> {
            call.user();
            JSONObject ticket = ticket(call);
            if (ticket == null || call.store.user(call.param("creator_id")) == null) {
                return Json.obj("status", "failure", "msg", "Ticket or user not found");
            }
            Json.put(ticket, "created_by", Integer.valueOf(call.param("creator_id")));
            Json.put(ticket, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Creator changed");
        });
    }

    /** Stores a new ticket from the create form's fields; the failure that the form's values meet first. */
    private static JSONObject create(Call call, String creatorId, String priorityId, String tat) {
        String failure = categoryFailure(call);
        if (failure == null && call.param("subject", "").trim().isEmpty()) {
            failure = "Enter the subject";
        }
        if (failure == null && call.param("content", "").trim().isEmpty()) {
            failure = "Enter the content";
        }
        String deviceId = call.param("device_id");
        if (failure == null && deviceId != null && call.store.row("devices", deviceId) == null) {
            failure = "Unknown device";
        }
        if (failure != null) {
            return Json.obj("status", "failure", "msg", failure);
        }
        JSONObject ticket = Json.obj("subject", call.param("subject").trim(), "description", call.param("content").trim(),
                "status_id", 1, "priority_id", Integer.valueOf(priorityId), "tat", tat,
                "created_by", Integer.valueOf(creatorId), "logged_by", Integer.valueOf(call.userId()), "assigned_to", null,
                "department_id", Integer.valueOf(call.param("department_id")),
                "problem_category_id", Integer.valueOf(call.param("problem_category_id")),
                "sub_category_id", call.param("sub_category_id") == null ? null : Integer.valueOf(call.param("sub_category_id")),
                "device_id", deviceId == null ? null : Integer.valueOf(deviceId), "spam", 0, "cc", "",
                "created_at", Store.now(), "updated_at", Store.now(), "resolved_at", null, "comments", new JSONArray());
        // The id from tickets/init, unless another ticket took it meanwhile.
        String id = call.param("id", "");
        if (!id.matches("\\d+") || call.store.row("tickets", id) != null) {
            call.store.insert("tickets", ticket);
        } else {
            Json.put(ticket, "id", Integer.valueOf(id));
            call.store.rows("tickets").put(ticket);
        }
        Json.put(ticket, "attachments", take(call.store, id, null));
        call.store.delete("ticket_drafts", id);
        return Json.obj("status", "success", "msg", "Ticket #" + ticket.opt("id") + " has been created");
    }

    /** Checks department_id, problem_category_id and sub_category_id against each other; null when they fit. */
    private static String categoryFailure(Call call) {
        Store store = call.store;
        if (store.row("departments", call.param("department_id")) == null) {
            return "Select the department";
        }
        JSONObject category = store.row("problem_categories", call.param("problem_category_id"));
        if (category == null || !category.isNull("parent_id")
                || !category.optString("department_id").equals(call.param("department_id"))) {
            return "Select a problem category of the department";
        }
        String sub = call.param("sub_category_id");
        List<JSONObject> subs = subCategories(store, category.optString("id"));
        if (sub == null ? !subs.isEmpty() : !subs.contains(store.row("problem_categories", sub))) {
            return "Select a sub category of the problem category";
        }
        return null;
    }

    /** The uploads of the ticket that wait for it (with a tmp_id, only those of that comment), now sent. */
    private static JSONArray take(Store store, String ticketId, String tmpId) {
        JSONArray taken = new JSONArray();
        for (JSONObject upload : store.list("ticket_uploads")) {
            if (!upload.optBoolean("sent") && upload.optString("ticket_id").equals(ticketId)
                    && (tmpId == null || upload.optString("tmp_id").equals(tmpId))) {
                Json.put(upload, "sent", true);
                taken.put(Json.obj("id", upload.opt("id"), "name", upload.optString("name"), "ext", upload.optString("ext"),
                        "file", upload.optString("file")));
            }
        }
        return taken;
    }

    /** Attachments in the app's shape; each file is served back under the server's /uploads/. */
    private static JSONArray attachments(Call call, JSONArray rows, String tfid) {
        JSONArray shaped = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            String url = call.server.address() + SiteServer.UPLOADS + row.optString("file");
            shaped.put(Json.obj("id", row.opt("id"), "name", row.optString("name"), "ext", row.optString("ext"),
                    "tfid", tfid, "attach_view", url, "attach_file_path", url, "thumb", url));
        }
        return shaped;
    }

    /** One item of the conversation. */
    private static JSONObject message(Call call, JSONObject author, String body, String at, String tfid, String note,
                                      JSONArray files) {
        return Json.obj("body", body, "from", author == null ? "null" : author.optString("email"),
                "from_name", call.store.fullName(author), "date_time", at.length() > 10 ? at.substring(0, 10) : at,
                "updated_at", at.length() > 11 ? at.substring(11) : "", "tfid", tfid, "notes", note,
                "contact_avatar", author == null || author.isNull("profile_img") ? "null" : author.optString("profile_img"),
                "attachments", attachments(call, files, tfid));
    }

    private static JSONObject ticket(Call call) {
        return call.store.row("tickets", call.param("id", ""));
    }

    private static List<JSONObject> users(Call call) {
        return Json.search(call.store.list("users"), call.param("search"), "first_name", "last_name", "email");
    }

    private static JSONArray userResults(Store store, List<JSONObject> users) {
        JSONArray results = new JSONArray();
        for (JSONObject user : users) {
            results.put(Json.obj("id", user.opt("id"), "text", store.fullName(user)));
        }
        return results;
    }

    private static List<JSONObject> subCategories(Store store, String categoryId) {
        List<JSONObject> subs = new ArrayList<>();
        for (JSONObject category : store.list("problem_categories")) {
            if (category.optString("parent_id").equals(categoryId)) {
                subs.add(category);
            }
        }
        return subs;
    }
}
