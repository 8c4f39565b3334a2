package com.belravan.android.sdk.app;

/**
 * Supplies app-specific values from the activity to the HockeyApp listener.
 */
class HockeyAppInfoProvider extends net.hockeyapp.android.g {

    final PenInfoActivity activity;

    HockeyAppInfoProvider(PenInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public String a() {
        return activity.appTitle;
    }

    @Override
    public String b() {
        return activity.appVersion;
    }

}
