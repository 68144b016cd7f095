/*
 * Supplies an ExpandableListView with groups of system components from a JSON array. Each group
 * object gives a "title" heading, a "total_items" count and an "items" array. Each item becomes a
 * child row with its title, a text label and a coloured circle, the label and circle both derived
 * from its integer status. The label comes from the status-label object passed in, keyed by the
 * status as a string, while the circle comes from a fixed mapping. JSON errors are caught and
 * printed, leaving the affected value at its default.
 */
package com.velnerel.itm.statusboard;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnerel.itm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemStatusAdapter extends BaseExpandableListAdapter {
    private Context context;
    private JSONArray groups;
    private JSONObject statusLabels;

    public SystemStatusAdapter(Context c, JSONArray g, JSONObject sl) {
        this.context = c;
        this.groups = g;
        this.statusLabels = sl;
    }

    @Override
    public int getGroupCount() {
        return this.groups.length();
    }

    @Override
    public int getChildrenCount(int i) {
        int total = 0;
        try {
            // The count is read from "total_items", not from the length of "items", so the two
            // must agree for getChild to find each row. A missing key gives zero.
            total = this.groups.getJSONObject(i).getInt("total_items");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    public JSONObject getGroup(int i) {
        JSONObject data = null;
        try {
            data = (JSONObject) this.groups.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public JSONObject getChild(int i, int i1) {
        JSONObject data = null;
        try {
            // An index beyond the "items" array prints the exception and returns null.
            data = (JSONObject) this.groups.getJSONObject(i).getJSONArray("items").get(i1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are only indexes within their group and repeat across groups.
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean isExpanded, View view, ViewGroup viewGroup) {
        JSONObject data = this.getGroup(i);
        String groupTitle = null;
        try {
            // If "title" is missing, the heading stays null, which the TextView shows as empty.
            groupTitle = data.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.mainactivity_statusboard_parent1, viewGroup, false);
        }
        TextView tvGroupTitle = (TextView) view.findViewById(R.id.header);
        tvGroupTitle.setText(groupTitle);
        // Only the right-hand drawable is set: the negative icon with bold text when expanded, the
        // positive icon with normal text when collapsed. Both branches reset the state of recycled
        // rows.
        if (isExpanded) {
            tvGroupTitle.setTypeface(null, Typeface.BOLD);
            tvGroupTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_nagative_black, 0);
        } else {
            tvGroupTitle.setTypeface(null, Typeface.NORMAL);
            tvGroupTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_positive_black, 0);
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        JSONObject data = this.getChild(i, i1);
        String childText = null;
        String childStatus = "";
        // Starting at the default circle means a row whose "title" or "status" is missing still
        // gets a neutral circle.
        int statusCircleResourceID = R.drawable.statusboard_status_circle_default;
        try {
            childText = data.getString("title");
            childStatus = this.getStatusText(data.getInt("status"));
            statusCircleResourceID = this.getStatusCircleRes(data.getInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.mainactivity_statusboard_child1, viewGroup, false);
        }
        TextView childTV = (TextView) view.findViewById(R.id.child);
        childTV.setText(childText);
        TextView statusTV = (TextView) view.findViewById(R.id.status);
        statusTV.setText(childStatus);
        TextView circleTV = (TextView) view.findViewById(R.id.status_circle);
        circleTV.setBackgroundResource(statusCircleResourceID);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Reads the label under the status's decimal text, so status 3 looks up key "3". A missing key
     * is logged and the label is empty.
     */
    private String getStatusText(int status) {
        String statusText = "";
        try {
            statusText = this.statusLabels.getString(String.valueOf(status));
        } catch (Exception e) {
            Log.e("sitm-tag", e.getMessage());
        }
        return statusText;
    }

    /**
     * Status 1 to 4 select the operational, performance-issue, partial-outage and major-outage
     * circles; any other value, including 0, gets the default circle.
     */
    private int getStatusCircleRes(int status) {
        int res;
        if (status == 1) {
            res = R.drawable.statusboard_status_circle_operational;
        } else if (status == 2) {
            res = R.drawable.statusboard_status_circle_performance_issues;
        } else if (status == 3) {
            res = R.drawable.statusboard_status_circle_partial_outage;
        } else if (status == 4) {
            res = R.drawable.statusboard_status_circle_major_outage;
        } else {
            res = R.drawable.statusboard_status_circle_default;
        }
        return res;
    }
}
