package com.belravan.android.sdk.app.fragment;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Listen for clicks on category groups of the expandable list view.
 * Clicks on expanded groups are consumed so they cannot be collapsed.
 */
class PenInfoGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final PenInfoFragment fragment;

    PenInfoGroupClickListener(PenInfoFragment f) {
        this.fragment = f;
    }

    @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so expanded groups stay open; collapsed groups fall
        // through to the default expand.
        return parent.isGroupExpanded(groupPosition);
    }
}
