/*
 * Part of the stand-in site server (see SiteServer): the endpoints of the app's Audit part.
 * A device's audit is opened ("audits", status "open"), gets its photos ("audit_images", each
 * kept as an uploaded file), and is then submitted with a rating and notes or deleted with its
 * photos. The resale marks a device sold (status 9) by a user, at a price in a currency on a
 * date (dd/MM/yyyy from the app, kept as yyyy-MM-dd).
 */
package itmserver;

import org.json.JSONObject;

final class AuditHandlers {

    /** The status id of a sold device (the app shows the sold block for it). */
    static final int SOLD = 9;

    private AuditHandlers() {
    }

    static void register(SiteServer server) {
        server.on("/device-audits/init", call -> {
            JSONObject me = call.user();
            if (DevicesHandlers.find(call.store, call.param("device_id", "")) == null) {
                return Json.obj("status", "fail", "msg", "Device not found");
            }
            JSONObject audit = call.store.insert("audits", Json.obj("device_id", call.param("device_id"),
                    "user_id", me.opt("id"), "status", "open", "created_at", Store.now()));
            return Json.obj("status", "success", "msg", "Audit started", "id", String.valueOf(audit.opt("id")));
        });

        server.on("/device-audits/common-data", call -> {
            call.user();
            return Json.obj("status", "success", "ratings", Json.idText(call.store.list("audit_ratings"), "name"));
        });

        server.on("/device-audits/upload-image", call -> {
            call.user();
            JSONObject audit = open(call.store, call.param("reference_id"));
            Call.Upload file = call.files.get("attachment");
            if (audit == null || file == null || file.content.length == 0) {
                return Json.obj("status", "fail", "msg", audit == null ? "No open audit" : "No image received");
            }
            String name = file.fileName.substring(file.fileName.lastIndexOf('/') + 1);
            JSONObject image = call.store.insert("audit_images", Json.obj("audit_id", audit.opt("id"),
                    "original_file_name", name, "url", call.keep(file)));
            return Json.obj("status", "success", "msg", "Image uploaded",
                    "data", Json.obj("id", String.valueOf(image.opt("id")), "original_file_name", name));
        });

        // GET <imageId>/<auditId>
        server.on("/remove-image/", call -> {
            call.user();
            String[] ids = call.tail.split("/");
            JSONObject image = call.store.row("audit_images", ids[0]);
            if (ids.length < 2 || image == null || !image.optString("audit_id").equals(ids[1]) || open(call.store, ids[1]) == null) {
                return Json.obj("status", "fail", "msg", "Image not found");
            }
            call.store.delete("audit_images", ids[0]);
            return Json.obj("status", "success", "msg", "Image removed");
        });

        server.on("/device-audits/submit/", call -> {
            call.user();
            JSONObject audit = open(call.store, call.tail);
            if (audit == null) {
                return Json.obj("status", "fail", "msg", "No open audit");
            }
            if (images(call.store, call.tail) == 0 || call.param("notes", "").trim().isEmpty()) {
                return Json.obj("status", "failure", "msg", "An audit needs at least one image and notes");
            }
            Json.put(audit, "status", "submitted");
            Json.put(audit, "rating", call.param("ratings", ""));
            Json.put(audit, "notes", call.param("notes").trim());
            Json.put(audit, "submitted_at", Store.now());
            return Json.obj("status", "success", "msg", "Audit submitted successfully");
        });

        server.on("/device-audits/delete/", call -> {
            call.user();
            if (open(call.store, call.tail) == null) {
                return Json.obj("status", "fail", "msg", "No open audit");
            }
            for (JSONObject image : call.store.list("audit_images")) {
                if (image.optString("audit_id").equals(call.tail)) {
                    call.store.delete("audit_images", image.opt("id"));
                }
            }
            call.store.delete("audits", call.tail);
            return Json.obj("status", "success", "msg", "Audit deleted");
        });

        server.on("/device/resale", call -> {
            call.user();
            JSONObject device = call.store.row("devices", call.param("id", ""));
            JSONObject buyer = call.store.user(call.param("sold_by", ""));
            String price = call.param("sold_value", "").replace(",", "");
            String refused = device == null ? "Device not found" : device.optInt("status_id") == SOLD ? "The device is already sold"
                    : buyer == null ? "Please select the user" : !price.matches("\\d+(\\.\\d+)?") ? "Please enter a valid price"
                    : call.store.row("currencies", call.param("sold_value_format", "")) == null ? "Please select the currency" : null;
            String soldAt = Json.date(call.param("sold_at", ""));
            if (refused == null && soldAt == null) {
                refused = "Please enter a valid sold date";
            }
            if (refused != null) {
                return Json.obj("status", "fail", "msg", refused);
            }
            Json.put(device, "status_id", SOLD);
            Json.put(device, "sold_by", buyer.opt("id"));
            Json.put(device, "sold_value", price);
            Json.put(device, "sold_currency", Integer.parseInt(call.param("sold_value_format")));
            Json.put(device, "sold_at", soldAt);
            Json.put(device, "updated_at", Store.now());
            return Json.obj("status", "success", "msg", "Device sold successfully");
        });
    }

    /** The open audit with that id; null when there is none or it is closed. */
    private static JSONObject open(Store store, String id) {
        JSONObject audit = store.row("audits", id);
        return audit != null && "open".equals(audit.optString("status")) ? audit : null;
    }

    private static int images(Store store, String auditId) {
        int count = 0;
        for (JSONObject image : store.list("audit_images")) {
            if (image.optString("audit_id").equals(auditId)) {
                count++;
            }
        }
        return count;
    }
}
