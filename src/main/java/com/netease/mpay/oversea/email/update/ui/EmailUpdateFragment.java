package com.netease.mpay.oversea.email.update.ui;

import com.netease.mpay.oversea.center.page.FallbackFragment;

/** Shows the email-update entry's title, as FallbackFragment does; PageRouter sends "email_update" to HydraEmailUpdateFragment. */
public class EmailUpdateFragment extends FallbackFragment {
}
