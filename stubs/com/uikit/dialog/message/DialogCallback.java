// Stand-in for the com.uikit message-dialog library (no registry serves it): the button callback.
package com.uikit.dialog.message;

public interface DialogCallback {
    void onClick();
}
