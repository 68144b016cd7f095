/*
 * Keeps the values the ticket screens and their pickers pass to each other in one instance,
 * created when the class loads and reached through getInstance(), so a value set on one screen is
 * read unchanged on the next. Each setter replaces a whole group of related fields in one call, so
 * a pick's name, id and, for problems and priorities, its priority and tat are never left half
 * from an older pick. The fields live only in memory until save() copies all of them into a
 * private SharedPreferences file under snake_case keys. Nothing in this class reads that file
 * back.
 */
package com.velnerel.itm.TicketingPages.ServiceTicketsInfoPages.InfoPage_and_Perference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder shared by the ticket screens and the statusupdate pickers. A screen sets
 * url (the list's URL or list key) and type (the kind of pick) before it shows a picker; the
 * picker stores the pick through a setter here and calls its host, which reads the pick back.
 * Setters take the name first and the id second. Every field starts as an empty string, except
 * token, whose "null" means "no cc list".
 */
public class TicketPreferences {
    /**
     * Editor of the latest save() call; each save replaces it, and nothing else here uses it.
     */
    SharedPreferences.Editor editor;
    /**
     * Created once when the class is loaded, so getInstance() never returns null and every caller
     * shares the same fields.
     */
    static TicketPreferences instance = new TicketPreferences();

    public static TicketPreferences getInstance(){return instance;}

    // --- picker control ---
    public String url = "";
    public String type = "";

    // --- ticket detail and comment box ---
    public String ticketId = "";
    /**
     * This is the four-character text "null", not a Java null, so save() stores it under cc_token
     * like any other string.
     */
    public String token = "null";
    /**
     * The three flags start as "0" and are kept and saved as text, not as booleans or ints.
     */
    public String notesFlag = "0";
    public String backTrailFlag = "0";
    public String followCcFlag = "0";
    public String ccEmailsText = "";
    public String reloadId = "";
    public String backPage = "";

    // --- picks for CreateTicket ---
    public String departmentId = "";
    public String departmentName = "";
    public String deviceId = "";
    public String deviceName = "";
    /**
     * userId and userName are filled by setTicketCreator(), not by a setter named after user.
     */
    public String userId = "";
    public String userName = "";
    public String problemId = "";
    public String problemName = "";
    /**
     * The problem's priority and tat arrive with its name and id in setProblem(), so after that
     * call all four describe the same pick.
     */
    public String problemPriority = "";
    public String problemTat = "";
    public String subProblemId = "";
    public String subProblemName = "";
    public String subProblemPriority = "";
    public String subProblemTat = "";
    public String priorityId = "";
    public String priorityName = "";
    public String priorityTat = "";

    // --- picks for ServiceTicketsInfo ---
    public String statusId = "";
    public String statusName = "";
    public String assignedToId = "";
    public String assignedToName = "";
    /**
     * setChangedCreator() fills these two fields. They are kept apart from userId and userName,
     * which hold the creator picked on the create form.
     */
    public String creatorId = "";
    public String creatorName = "";
    /**
     * The transfer fields mirror the CreateTicket picks but have their own setters, so a transfer
     * pick on the info screen leaves the create-form picks untouched.
     */
    public String transferDepartmentId = "";
    public String transferDepartmentName = "";
    public String transferProblemId = "";
    public String transferProblemName = "";
    public String transferProblemPriority = "";
    public String transferProblemTat = "";
    public String transferSubProblemId = "";
    public String transferSubProblemName = "";
    public String transferSubProblemPriority = "";
    public String transferSubProblemTat = "";
    public String transferPriorityId = "";
    public String transferPriorityName = "";
    public String transferPriorityTat = "";
    public String transferAssignedToId = "";
    public String transferAssignedToName = "";

    /**
     * Every setter takes the name first and the id second. Both are strings, so swapping the
     * arguments still compiles and stores the id as the name.
     */
    public void setDepartment(String name, String id) {
        this.departmentName = name;
        this.departmentId = id;
    }

    public void setDevice(String name, String id) {
        this.deviceName = name;
        this.deviceId = id;
    }

    public void setTicketCreator(String name, String id) {
        this.userName = name;
        this.userId = id;
    }

    /**
     * Replaces all four problem fields at once, so none of them is left over from an earlier
     * problem pick.
     */
    public void setProblem(String name, String id, String priority, String tat) {
        this.problemName = name;
        this.problemId = id;
        this.problemPriority = priority;
        this.problemTat = tat;
    }

    /**
     * Works like setProblem() for the sub-category. It leaves the problem fields alone, so the
     * problem and the sub-problem are set by separate calls.
     */
    public void setSubProblem(String name, String id, String priority, String tat) {
        this.subProblemName = name;
        this.subProblemId = id;
        this.subProblemPriority = priority;
        this.subProblemTat = tat;
    }

    /**
     * The serviceTime argument is stored as priorityTat, the same role tat plays for problems.
     */
    public void setPriority(String name, String id, String serviceTime) {
        this.priorityName = name;
        this.priorityId = id;
        this.priorityTat = serviceTime;
    }

    public void setStatus(String name, String id) {
        this.statusName = name;
        this.statusId = id;
    }

    public void setAssignedTo(String name, String id) {
        this.assignedToName = name;
        this.assignedToId = id;
    }

    /**
     * Fills creatorId and creatorName, the creator changed on the info screen, and leaves the
     * create-form creator in userId and userName as it is.
     */
    public void setChangedCreator(String name, String id) {
        this.creatorName = name;
        this.creatorId = id;
    }

    public void setTransferDepartment(String name, String id) {
        this.transferDepartmentName = name;
        this.transferDepartmentId = id;
    }

    /**
     * Same four-field replacement as setProblem(), aimed only at the transfer fields.
     */
    public void setTransferProblem(String name, String id, String priority, String tat) {
        this.transferProblemName = name;
        this.transferProblemId = id;
        this.transferProblemPriority = priority;
        this.transferProblemTat = tat;
    }

    public void setTransferSubProblem(String name, String id, String priority, String tat) {
        this.transferSubProblemName = name;
        this.transferSubProblemId = id;
        this.transferSubProblemPriority = priority;
        this.transferSubProblemTat = tat;
    }

    public void setTransferPriority(String name, String id, String serviceTime) {
        this.transferPriorityName = name;
        this.transferPriorityId = id;
        this.transferPriorityTat = serviceTime;
    }

    public void setTransferAssignedTo(String name, String id) {
        this.transferAssignedToName = name;
        this.transferAssignedToId = id;
    }

    /**
     * Writes every field to the "myticketinfo" file. commit() writes synchronously and returns
     * whether the write succeeded.
     */
    public boolean save(Context context)
    {
        // Opens an editor on a file private to the app. Each putString below only stages a value;
        // nothing reaches the file until commit().
        editor = context.getSharedPreferences("myticketinfo",Context.MODE_PRIVATE).edit();

        // Keys are fixed strings, and some differ from the field names. For example, token is
        // stored as cc_token, so a reader of the file must use these exact keys.
        editor.putString("url", url);
        editor.putString("type", type);
        editor.putString("ticket_id", ticketId);
        editor.putString("cc_token", token);
        editor.putString("notes_flag", notesFlag);
        editor.putString("back_trail_flag", backTrailFlag);
        editor.putString("follow_cc_flag", followCcFlag);
        editor.putString("cc_emails_text", ccEmailsText);
        editor.putString("reload_id", reloadId);
        editor.putString("back_page", backPage);

        editor.putString("department_id", departmentId);
        editor.putString("department_name", departmentName);
        editor.putString("device_id", deviceId);
        editor.putString("device_name", deviceName);
        // userId and userName are saved as user_id and user_name, even though setTicketCreator()
        // is the setter that fills them.
        editor.putString("user_id", userId);
        editor.putString("user_name", userName);
        editor.putString("problem_id", problemId);
        editor.putString("problem_name", problemName);
        editor.putString("problem_priority", problemPriority);
        editor.putString("problem_tat", problemTat);
        editor.putString("sub_problem_id", subProblemId);
        editor.putString("sub_problem_name", subProblemName);
        editor.putString("sub_problem_priority", subProblemPriority);
        editor.putString("sub_problem_tat", subProblemTat);
        editor.putString("priority_id", priorityId);
        editor.putString("priority_name", priorityName);
        editor.putString("priority_tat", priorityTat);

        editor.putString("status_id", statusId);
        editor.putString("status_name", statusName);
        editor.putString("assigned_to_id", assignedToId);
        editor.putString("assigned_to_name", assignedToName);
        // The creator picked on the info screen goes under creator_id and creator_name, apart from
        // user_id and user_name.
        editor.putString("creator_id", creatorId);
        editor.putString("creator_name", creatorName);
        editor.putString("transfer_department_id", transferDepartmentId);
        editor.putString("transfer_department_name", transferDepartmentName);
        editor.putString("transfer_problem_id", transferProblemId);
        editor.putString("transfer_problem_name", transferProblemName);
        editor.putString("transfer_problem_priority", transferProblemPriority);
        editor.putString("transfer_problem_tat", transferProblemTat);
        editor.putString("transfer_sub_problem_id", transferSubProblemId);
        editor.putString("transfer_sub_problem_name", transferSubProblemName);
        editor.putString("transfer_sub_problem_priority", transferSubProblemPriority);
        editor.putString("transfer_sub_problem_tat", transferSubProblemTat);
        editor.putString("transfer_priority_id", transferPriorityId);
        editor.putString("transfer_priority_name", transferPriorityName);
        editor.putString("transfer_priority_tat", transferPriorityTat);
        editor.putString("transfer_assigned_to_id", transferAssignedToId);
        editor.putString("transfer_assigned_to_name", transferAssignedToName);

        // commit() blocks the calling thread until the file is written and returns false if the
        // write fails. The fields in memory stay as they are in either case.
        return editor.commit();
    }

}
