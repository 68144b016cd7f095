/*
 * Holds the ticket permission flags as strings in one shared, eagerly created instance; other code
 * sets the public fields, and TicketListAdapter reads the euHide fields straight from memory. save
 * copies all eleven fields into the private "myticketlistdata" preferences file, which
 * SelectedTicketData also uses under different keys, with a synchronous commit whose result it
 * returns.
 */
package com.velnerel.itm.TicketingPages.TicketlistPages;

import android.content.Context;
import android.content.SharedPreferences;

public class TicketPermissions {
    SharedPreferences.Editor editor;
    static TicketPermissions instance = new TicketPermissions();

    public static TicketPermissions getInstance(){return instance;}
    public String createForOthers = "";
    public String mergePrivilege = "";
    public String ctrlTransfer = "";
    public String ctrlAssign = "";
    public String ctrlDelete = "";
    public String ctrlSelfAssign = "";
    public String ctrlChangeCreator = "";
    /**
     * These start as ""; TicketListAdapter hides a section only for "0" or "null", so an empty
     * value leaves it shown.
     */
    public String euHidePriority = "";
    public String euHideExpireAt = "";
    public String euHideTat = "";
    public String euHideAssignedTo = "";
    public boolean save(Context context)
    {
        editor = context.getSharedPreferences("myticketlistdata",Context.MODE_PRIVATE).edit();

        editor.putString("create_for_others", createForOthers);
        editor.putString("merge_privilege", mergePrivilege);
        editor.putString("ctrl_transfer", ctrlTransfer);
        editor.putString("ctrl_assign", ctrlAssign);
        editor.putString("ctrl_delete", ctrlDelete);
        editor.putString("ctrl_self_assign", ctrlSelfAssign);
        editor.putString("ctrl_change_creator", ctrlChangeCreator);
        editor.putString("eu_hide_priority", euHidePriority);
        editor.putString("eu_hide_assigned_to", euHideAssignedTo);
        editor.putString("eu_hide_expire_at", euHideExpireAt);
        editor.putString("eu_hide_tat", euHideTat);

        return editor.commit();
    }

}
