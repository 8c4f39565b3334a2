/*
 * Enumerates pen properties, each pairing an int code with a short string name and a readable
 * description; fromName maps a name string back to its constant.
 */
package com.belravan.android.sdkservice.data;

public enum PenProperty {

    PEN_ID(0x00000, "pp0000", "Pen ID"),
    PIN_CODE(0x2203, "pp2203", "Pin Code"),
    PLATFORM_VERSION(0x8007, "pp8007", "Platform Version"),
    EDITION_BIT(0x8009, "pp8009", "Edition Identifier"),
    PEN_NAME(0x8011, "pp8011", "Pen Name"),
    PEN_ACTIVATION_STATE(0x2030, "pp2030", "Pen Activation State"),
    PEN_ACTIVATION_TOKEN(0x2031, "pp2031", "Pen Activation Token");
    
    private final int code;
    private final String name;
    private final String description;
    
    PenProperty(int code, String name, String description ) {
        this.code = code;
        this.name = name;
        this.description = description;
    }
    
    /**
     * Scans every constant and compares getName with a case-sensitive equals, so
     * fromName("pp8011") returns PEN_NAME while fromName("PEN_NAME") returns null; null, empty and
     * unmatched names also give null.
     */
    public static PenProperty fromName(String name) {
        if ((name == null) || name.isEmpty()) {
            return null;
        }
        
        PenProperty[] types = PenProperty.values();
        for (PenProperty type : types) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        
        return null;
    }
    
    public int getCode() {
        return this.code;
    }
    
    /**
     * Returns the stored short name, which differs from the constant's own name().
     */
    public String getName() {
        return this.name;
    }
    
    public String getDescription() {
        return this.description;
    }
}
