/*
 * A no-argument callback run when the user confirms an action.
 */
package com.netease.mpay.oversea.widget.dialog;

public interface ConfirmListener {
    void onConfirm();
}
