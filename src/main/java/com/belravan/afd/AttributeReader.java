package com.belravan.afd;

class AttributeReader {
    final GraphicsCollection collection;
    a.b.a.a_2 reader;

    public AttributeReader(GraphicsCollection coll, a.b.a.a_2 r) {
        super();
        collection = coll;
        reader = r;
    }

    public String getAttribute(String name) {
        return reader.getAttributeValue(null, name);
    }

    public float getFloatAttribute(String name) {
        String val = reader.getAttributeValue(null, name);
        return val != null ? AfdDocument.parseFloatValue(val) : 0;
    }

    public int getIntAttribute(String name) {
        String val = reader.getAttributeValue(null, name);
        return val != null ? AfdDocument.parseIntValue(val) : 0;
    }
}
