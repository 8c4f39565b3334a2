/*
 * Maps analytics property constants to the string keys sent with events. Some constants name a
 * property and others name a value for it. For example, the key for Panel is "panelDisplayed", and
 * OOBE1 supplies its value "welcome". The key is set once by the constructor and read through
 * getValue.
 */
package com.belravan.android.sdk.app.analytics;

public enum EventProperty {
    //Generic properties to all events
    kLSCAE_Generic_Prop_AppSKU("appSKU"),
    kLSCAE_Generic_Prop_AppEdition("appEdition"),

    //Super properties to all events
    kLSCAE_Super_Prop_AppVersion("appVersionLS"),
    kLSCAE_Super_Prop_AppRelease("appReleaseLS"),

    //Specific event properties
    kLSCAE_OOBE_Prop_Panel("panelDisplayed"),
    kLSCAE_OOBE_Prop_Panel_OOBE1("welcome"),
    kLSCAE_OOBE_Prop_Panel_OOBE2("welcomeNoConnection"),

    kLSCAE_OOBE_ShowCompatibleDevices_Prop_Source("incompatibilityType"),
    kLSCAE_OOBE_ShowCompatibleDevices_Prop_Source_Hardware("hardware"),
    kLSCAE_OOBE_ShowCompatibleDevices_Prop_Source_Software("software"),

    kLSCAE_Partners_Link("openPartnersLink"),

    kLSCAE_From_OOBE("fromOOBE"),

    kLSCAE_Pen_Connect_Prop_In_Scan_Mode("inScanMode"),
    /**
     * Both the pen connect and pen disconnect serial number constants map to "serialNumber", so a
     * key string cannot be mapped back to a single constant.
     */
    kLSCAE_Pen_Connect_Prop_Serial_Number("serialNumber"),

    kLSCAE_Pen_Disconnect_Prop_Duration("duration"),
    kLSCAE_Pen_Disconnect_Prop_Serial_Number("serialNumber"),
    kLSCAE_Pen_Disconnect_Prop_Edition("edition");

    private String value = null;
    EventProperty(String value) {
        this.value = value;
    }
    public String getValue() {
        return this.value;
    }
}
