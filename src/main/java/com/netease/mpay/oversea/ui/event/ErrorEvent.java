/*
 * Carries a failed flow's error to the screens as an ERROR event.
 */
package com.netease.mpay.oversea.ui.event;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.network.ApiError;

/** The flow failed with error. */
public class ErrorEvent extends ActionEvent {
    public final ApiError error;

    public ErrorEvent(AccountAction action, ApiError error) {
        super(EventType.ERROR, action);
        // A null error becomes a new ApiError, so error is never null.
        this.error = error == null ? new ApiError() : error;
    }
}
