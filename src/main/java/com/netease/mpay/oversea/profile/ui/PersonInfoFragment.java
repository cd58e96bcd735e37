package com.netease.mpay.oversea.profile.ui;

import com.netease.mpay.oversea.center.page.FallbackFragment;

/** Shows the person-info entry's title, as FallbackFragment does; PageRouter sends "lvu_person_info" to AgeRegionPage. */
public class PersonInfoFragment extends FallbackFragment {
}
