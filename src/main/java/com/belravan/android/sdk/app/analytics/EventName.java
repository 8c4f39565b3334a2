/*
 * Maps each analytics event constant to the fixed string key that getValue returns, set once by
 * the constructor and never changed afterwards.
 */
package com.belravan.android.sdk.app.analytics;

public enum EventName {
    //OOBE Scenario
    kLSCAE_OOBE_ContinueWithoutPen("oobeContinueWithoutPen"),
    kLSCAE_OOBE_ScanForPens("oobeScanForPens"),
    kLSCAE_OOBE_ConnectedPen("oobeConnectedPen"),
    /**
     * The key sent for this event is "oobe2Displayed", which does not follow from the constant's
     * own name.
     */
    kLSCAE_OOBE_ContinueNoConnection("oobe2Displayed"),
    kLSCAE_OOBE_ShowCompatibleDevices("oobeShowCompatibleDevices"),

    //App Launch
    kLSCAE_App_Launch("appLaunch"),

    //LS+ Features
    kLSCAE_LSLink_Support_Link("openSupportLink"),
    kLSCAE_LSLink_Get_LSPlus("getLSPlus"),
    kLSCAE_LSLink_Open_LSPlus("launchLSPlus"),

    kLSCAE_Pen_Connect("smartpenConnect"),
    kLSCAE_Pen_ScanForPens("smartpenManualScan"),
    kLSCAE_Pen_Disconnect("smartpenDisconnect");

    /**
     * Holds the event key; only the constructor assigns it, so getValue always returns the string
     * given to that constant.
     */
    private String value = null;
    EventName(String value){
        this.value = value;
    }
    public String getValue(){
        return this.value;
    }
}
