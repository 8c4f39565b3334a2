/*
 * Reads attributes of the start tag the wrapped pull parser is currently on. It only gives
 * meaningful results during a GraphicsElement.parse call made before the parser advances.
 */
package com.belravan.afd;

import org.xmlpull.v1.XmlPullParser;

class AttributeReader {
    final GraphicsCollection collection;
    XmlPullParser reader;

    public AttributeReader(GraphicsCollection coll, XmlPullParser r) {
        super();
        collection = coll;
        reader = r;
    }

    public String getAttribute(String name) {
        return reader.getAttributeValue(null, name);
    }

    /**
     * An absent attribute reads as 0; a present one goes through AfdDocument's hex-or-decimal
     * parsing.
     */
    public float getFloatAttribute(String name) {
        String val = reader.getAttributeValue(null, name);
        return val != null ? AfdDocument.parseFloatValue(val) : 0;
    }

    public int getIntAttribute(String name) {
        String val = reader.getAttributeValue(null, name);
        return val != null ? AfdDocument.parseIntValue(val) : 0;
    }
}
