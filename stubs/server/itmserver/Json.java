/*
 * Part of the stand-in site server (see SiteServer): JSON helpers without org.json's checked
 * exceptions, and the search, order and paging that the lists share.
 */
package itmserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Json {

    private Json() {
    }

    /** An object from key, value pairs; a null value is stored as JSON null. */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return object;
    }

    public static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static JSONArray array(Collection<?> items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }

    /** A copy of the row, for replies that must not hand out the stored object itself. */
    public static JSONObject copy(JSONObject row) {
        try {
            return new JSONObject(row.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Rows in which any of the fields holds the text, ignoring case; all rows for empty text. */
    public static List<JSONObject> search(List<JSONObject> rows, String text, String... fields) {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<>(rows);
        }
        String needle = text.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) {
            for (String field : fields) {
                if (!row.isNull(field) && row.optString(field).toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(row);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Orders the rows on a field, numbers as numbers and text ignoring case; "desc" (any case)
     * reverses. A key that no row holds leaves the order as it is.
     */
    public static List<JSONObject> sort(List<JSONObject> rows, String key, String direction) {
        List<JSONObject> sorted = new ArrayList<>(rows);
        if (key == null || key.isEmpty()) {
            return sorted;
        }
        Comparator<JSONObject> order = (a, b) -> {
            String x = a.optString(key), y = b.optString(key);
            try {
                return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
            } catch (NumberFormatException e) {
                return x.compareToIgnoreCase(y);
            }
        };
        sorted.sort("desc".equalsIgnoreCase(direction) ? order.reversed() : order);
        return sorted;
    }

    /** The rows from 'from' on, at most 'count' of them. */
    public static List<JSONObject> slice(List<JSONObject> rows, int from, int count) {
        int start = Math.max(0, Math.min(from, rows.size()));
        return new ArrayList<>(rows.subList(start, Math.min(rows.size(), start + count)));
    }

    /**
     * A date as the app's pickers write it (dd/MM/yyyy, or yyyy/MM/dd when a kept date is sent
     * back; dashes too) as yyyy-MM-dd; null when it is no such date.
     */
    public static String date(String text) {
        String[] parts = String.valueOf(text).trim().split("[/-]");
        if (parts.length != 3) {
            return null;
        }
        String iso = parts[0].length() == 4 ? parts[0] + "-" + parts[1] + "-" + parts[2] : parts[2] + "-" + parts[1] + "-" + parts[0];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return format.format(format.parse(iso));
        } catch (ParseException e) {
            return null;
        }
    }

    /** [{id, text}] from the rows' id and the given field, the shape of the app's pickers. */
    public static JSONArray idText(List<JSONObject> rows, String textField) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(obj("id", row.opt("id"), "text", row.optString(textField)));
        }
        return array;
    }
}
