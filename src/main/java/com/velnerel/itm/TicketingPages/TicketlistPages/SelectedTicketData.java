/*
 * Keeps the selected ticket's details in one shared, eagerly created instance whose public fields
 * other screens set and read directly. save copies every field into the private "myticketlistdata"
 * preferences file with a synchronous commit and returns whether the write succeeded.
 * TicketPermissions writes to the same file under different keys.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

import android.content.Context;
import android.content.SharedPreferences;

public class SelectedTicketData {
    SharedPreferences.Editor editor;
    static SelectedTicketData instance = new SelectedTicketData();

    public static SelectedTicketData getInstance(){return instance;}
    public String showMerge = "";
    public String selectTicketName = "";
    public String selectTicketId = "";
    public String selectTicketDepartment = "";
    public String selectTicketStatus = "";
    public String ticketId = "";
    public String ticketSubject = "";
    // Subject to prefill in CreateTicket (the list's search text when no ticket was found).
    public String subject = "";
    // Page that opened the ticket info screen ("Services_ticket_list", "dashboard_main_page").
    public String sourcePage = "";
    public boolean save(Context context)
    {
        // Keys are stored exactly as spelled below, so any code reading them back must use the
        // same strings.
        editor = context.getSharedPreferences("myticketlistdata",Context.MODE_PRIVATE).edit();

        editor.putString("show_merge",showMerge);
        editor.putString("select_ticket_name", selectTicketName);
        editor.putString("select_ticekt_id", selectTicketId);
        editor.putString("selelct_ticket_department", selectTicketDepartment);
        editor.putString("select_ticket_status", selectTicketStatus);
        editor.putString("ticeket_id", ticketId);
        editor.putString("ticket_subject", ticketSubject);
        editor.putString("subject", subject);
        editor.putString("source_page", sourcePage);

        // commit writes on the calling thread and returns false if the write fails.
        return editor.commit();
    }

}
