/*
 * Crash listener that uploads reports without asking and fills each report's contact and
 * description from the activity's title and version fields.
 */
package com.belravan.android.sdk.app;

/**
 * Supplies app-specific values from the activity to the HockeyApp listener.
 */
class HockeyAppInfoProvider extends net.hockeyapp.android.CrashManagerListener {

    final PenInfoActivity activity;

    HockeyAppInfoProvider(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }

    /**
     * The contact field carries the app title, not a person's address.
     */
    @Override
    public String getContact() {
        return activity.appTitle;
    }

    @Override
    public String getDescription() {
        return activity.appVersion;
    }

}
