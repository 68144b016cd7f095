/*
 * Part of the stand-in site server (see SiteServer): the data, in memory. It is loaded at start
 * from one seed file (stubs/server/seed.json, or the file that -Ditm.seed names), so that every
 * server starts from a fresh copy. Collections are JSON arrays of rows with an "id"; routes read
 * and change them, so that the next read shows the change. It also keeps the session tokens and
 * the uploaded files.
 */
package itmserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Store {

    public final JSONObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Store(JSONObject data) {
        this.data = data;
    }

    static Store fromSeed() throws IOException {
        String seed = System.getProperty("itm.seed", "stubs/server/seed.json");
        try {
            return new Store(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException(seed + ": " + e.getMessage(), e);
        }
    }

    /** A collection; an empty one is made when the seed has none. */
    public JSONArray rows(String name) {
        JSONArray rows = data.optJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            Json.put(data, name, rows);
        }
        return rows;
    }

    /** A copy of the collection's list of rows (the rows themselves are shared). */
    public List<JSONObject> list(String name) {
        JSONArray rows = rows(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.optJSONObject(i));
        }
        return list;
    }

    /** The row whose id reads as the given text; null when there is none. */
    public JSONObject row(String name, Object id) {
        for (JSONObject row : list(name)) {
            if (row.optString("id").equals(String.valueOf(id))) {
                return row;
            }
        }
        return null;
    }

    /** Adds the row under the next free id and answers it. */
    public JSONObject insert(String name, JSONObject row) {
        int max = 0;
        for (JSONObject other : list(name)) {
            max = Math.max(max, other.optInt("id"));
        }
        Json.put(row, "id", max + 1);
        rows(name).put(row);
        return row;
    }

    /** Removes the row with that id; false when there was none. */
    public boolean delete(String name, Object id) {
        JSONArray rows = rows(name);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("id").equals(String.valueOf(id))) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    public JSONObject user(Object id) {
        return row("users", id);
    }

    public String fullName(JSONObject user) {
        return user == null ? "" : user.optString("first_name") + " " + user.optString("last_name");
    }

    /** Hands out a new session token for the user. */
    public String login(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.optString("id"));
        return token;
    }

    /** Forgets every token of the user, as a site does when a session is ended elsewhere. */
    public void logoutEverywhere(Object userId) {
        tokens.values().removeIf(id -> id.equals(String.valueOf(userId)));
    }

    public JSONObject userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Keeps an uploaded file and answers the name it is served under. */
    public String keepFile(String fileName, byte[] content) {
        String name = (files.size() + 1) + "-" + String.valueOf(fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, content);
        return name;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
