/*
 * Feeds an ExpandableListView with incident history from a JSON array, using card-style layouts.
 * The JSON shape and status colours are the same as in IncidentAdapter. Each group object provides
 * a "date" heading and an "entries" array whose objects become child rows with subject, note,
 * creation time and a status circle. Nothing is copied: every count and item is read from the
 * array when the list asks, so the array must not change shape while shown. Each JSON failure is
 * printed, and the value falls back to its default.
 */
package com.velnerel.itm.statusboardcards;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velnerel.itm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentCardAdapter extends BaseExpandableListAdapter {
    private Context context;
    private JSONArray groups;

    public IncidentCardAdapter(Context context, JSONArray groups) {
        this.context = context;
        this.groups = groups;
    }


    @Override
    public int getGroupCount() {
        return this.groups.length();
    }

    @Override
    public int getChildrenCount(int i) {
        int total = 0;
        try {
            // A missing "entries" array or a bad group index leaves the count at zero after
            // printing.
            total = this.groups.getJSONObject(i).getJSONArray("entries").length();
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
            // A bad group index or a bad child index prints the exception and returns null.
            data = (JSONObject) this.groups.getJSONObject(i).getJSONArray("entries").get(i1);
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
        // Child ids restart at zero in each group, matching hasStableIds being false.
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
            // The heading text is the group's "date" value; if it is absent, the title stays null
            // and shows empty.
            groupTitle = data.getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A recycled row is reused as is; inflation happens only when none is offered.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.status_board_cardview_parent1, viewGroup, false);
        }
        TextView tvGroupTitle = (TextView) view.findViewById(R.id.header1);
        tvGroupTitle.setText(groupTitle);
        // The typeface and both icons are set in each branch so a reused row drops its previous
        // state. The left event icon is fixed, and the right one shows remove when open and add
        // when closed.
        if (isExpanded) {
            tvGroupTitle.setTypeface(null, Typeface.BOLD);
            tvGroupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_black, 0, R.drawable.ic_remove_black, 0);
        } else {
            tvGroupTitle.setTypeface(null, Typeface.NORMAL);
            tvGroupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_event_black, 0, R.drawable.ic_add_black, 0);
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        JSONObject data = this.getChild(i, i1);
        String status_subject = "";
        String status_time = "";
        // With 0, the circle view loses its background, which happens when a key read before
        // "status" is missing.
        int colorResourceID = 0;
        String status_note = "";
        try {
            status_subject = data.getString("subject");
            status_note = data.getString("note");
            status_time = data.getString("created_at");
            colorResourceID = this.getIncidentCircleRes(data.getInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.status_board_cardview_child1, viewGroup, false);
        }
        TextView subjectTV = (TextView) view.findViewById(R.id.status_subject);
        subjectTV.setText(status_subject);
        TextView noteTV = view.findViewById(R.id.status_note);
        noteTV.setText(status_note);
        TextView timeTV = (TextView) view.findViewById(R.id.status_time);
        timeTV.setText(status_time);
        TextView colorTV = (TextView) view.findViewById(R.id.status_color);
        colorTV.setBackgroundResource(colorResourceID);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Status 0 to 4 give the scheduled, investigating, identified, watching and fixed circles; for
     * example, 9 gives the default status circle.
     */
    private int getIncidentCircleRes(int status) {
        int res;
        if (status == 0) {
            res = R.drawable.statusboard_incident_circle_scheduled;
        } else if (status == 1) {
            res = R.drawable.statusboard_incident_circle_investigating;
        } else if (status == 2) {
            res = R.drawable.statusboard_incident_circle_identified;
        } else if (status == 3) {
            res = R.drawable.statusboard_incident_circle_watching;
        } else if (status == 4) {
            res = R.drawable.statusboard_incident_circle_fixed;
        } else {
            res = R.drawable.statusboard_status_circle_default;
        }
        return res;
    }
}
