/*
 * Holds the ticket-list filter choices as one shared instance whose public String fields all start
 * empty. Each setter stores a display name and id pair for one filter, and
 * DepartmentPickerFragment reads urls as its request address and datas to decide whether a tap
 * sets the department. saveFilters and saveSubVisible copy the fields into the
 * "myticketlistfilter" preferences file with synchronous commits, so they block the caller until
 * the write finishes. Setters only change memory, so a save call is needed for the change to reach
 * storage.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages.FilteringPages;

import android.content.Context;
import android.content.SharedPreferences;

public class TicketFilterStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares these fields.
     */
    static TicketFilterStore instance = new TicketFilterStore();

    /**
     * Stored apart from the other filters: only saveSubVisible writes it, under the key
     * "sub_vissible", and saveFilters leaves it out.
     */
    public String subVisible = "";

    public String urls = "";
    public String datas = "";


    public String departmentId = "";
    public String departmentName = "";
    public String deviceId = "";
    public String deviceName = "";


    public String problemCatId = "";
    public String problemCatName = "";
    public String problemSubCatId = "";
    public String problemSubCatName = "";

    public String statusId = "";
    public String statusName = "";

    public String priorityId = "";
    public String priorityName = "";
    public String bydateId = "";
    public String bydateName = "";

    public String handlerId = "";
    public String handlerName = "";

    public String creatorloggerId = "";
    public String creatorloggerName = "";

    public String selectCreatorloggerId = "";
    public String selectCreatorloggerName = "";

    /**
     * Overwritten by each save call with a fresh editor; no state carries from one save to the
     * next.
     */
    SharedPreferences.Editor editor;


    public static TicketFilterStore getInstance() {
        return instance;
    }


    /**
     * Every setter here takes the name first and the id second, the reverse of the field order, so
     * swapping arguments at a call site silently stores the id as the name.
     */
    public void setBydate(String name, String id) {
        this.bydateId = id;
        this.bydateName = name;

    }

    /**
     * Writes every filter pair plus urls and datas under "ticket_list_filter_" keys, one key per
     * field. It returns the commit result, which is false when the write to storage fails.
     */
    public boolean saveFilters(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("myticketlistfilter", Context.MODE_PRIVATE);


        editor = mPrefs.edit();


        editor.putString("ticket_list_filter_urls", urls);
        editor.putString("ticket_list_filter_datas", datas);
        editor.putString("ticket_list_filter_department_id", departmentId);
        editor.putString("ticket_list_filter_department_name", departmentName);
        editor.putString("ticket_list_filter_device_id", deviceId);
        editor.putString("ticket_list_filter_device_name", deviceName);

        editor.putString("ticket_list_filter_problem_cat_id", problemCatId);
        editor.putString("ticket_list_filter_problem_cat_name", problemCatName);
        editor.putString("ticket_list_filter_problem_sub_cat_id", problemSubCatId);
        editor.putString("ticket_list_filter_problem_sub_cat_name", problemSubCatName);


        editor.putString("ticket_list_filter_status_id", statusId);
        editor.putString("ticket_list_filter_status_name", statusName);
        editor.putString("ticket_list_filter_priority_id", priorityId);
        editor.putString("ticket_list_filter_priority_name", priorityName);
        editor.putString("ticket_list_filter_bydate_id", bydateId);
        editor.putString("ticket_list_filter_bydate_name", bydateName);
        editor.putString("ticket_list_filter_handler_id", handlerId);
        editor.putString("ticket_list_filter_handler_name", handlerName);
        editor.putString("ticket_list_filter_creatorlogger_id", creatorloggerId);
        editor.putString("ticket_list_filter_creatorlogger_name", creatorloggerName);
        editor.putString("ticket_list_filter_selectcreatorlogger_id", selectCreatorloggerId);
        editor.putString("ticket_list_filter_selectcreatorlogger_name", selectCreatorloggerName);


        return editor.commit(); // commit changes

    }

    public void setCreatorlogger(String name, String id) {
        this.creatorloggerId = id;
        this.creatorloggerName = name;

    }

    /**
     * Shares the preferences file with saveFilters but touches only its own key, so the two saves
     * can run in either order.
     */
    public boolean saveSubVisible(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("myticketlistfilter", Context.MODE_PRIVATE);
        editor = mPrefs.edit();
        editor.putString("sub_vissible", subVisible);
        return editor.commit(); // commit changes

    }

    public void setDepartment(String name, String id) {
        this.departmentId = id;
        this.departmentName = name;

    }

    public void setDevice(String name, String id) {
        this.deviceId = id;
        this.deviceName = name;

    }


    public void setPriority(String name, String id) {
        this.priorityId = id;
        this.priorityName = name;

    }


    public void setProblemCat(String name, String id) {
        this.problemCatId = id;
        this.problemCatName = name;

    }

    public void setProblemSubCat(String name, String id) {
        this.problemSubCatId = id;
        this.problemSubCatName = name;

    }


    public void setSelectCreatorlogger(String name, String id) {
        this.selectCreatorloggerId = id;
        this.selectCreatorloggerName = name;

    }


    public void setStatus(String name, String id) {
        this.statusId = id;
        this.statusName = name;

    }


    public void setHandler(String name, String id) {
        this.handlerId = id;
        this.handlerName = name;

    }

}
