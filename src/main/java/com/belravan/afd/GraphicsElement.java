/*
 * Base type for the drawing operators read from a page's graphics file. The static create factory
 * chooses the subclass from the tag name. GraphicsCollection then calls the subclass's parse,
 * which reads its own attributes and may call readCommonAttributes to fill the position and size
 * fields held here. The id is fixed at construction and is what the collection sorts and removes
 * by. toString renders the shared fields plus a type-specific part chosen by the runtime class.
 */
package com.belravan.afd;

public abstract class GraphicsElement {
    private long id;
    protected float width;
    protected float height;
    protected float x;
    protected float y;

    /**
     * Each tag name maps to one subclass; for example, "setcolor" gives RgbColor and "setbase"
     * gives UnitScale. The match is case-sensitive, and any other name, including null, throws
     * UnsupportedOperationException.
     */
    static GraphicsElement create(String operatorType, long elementId) {
        final GraphicsElement element;
        
        if ("image".equals(operatorType)) {
            element = new Image(elementId);
        } else if ("text".equals(operatorType)) {
            element = new TextOperator(elementId);
        } else if ("setcolor".equals(operatorType)) {
            element = new RgbColor(elementId);
        } else if ("setcmykcolor".equals(operatorType)) {
            element = new CmykColor(elementId);
        } else if ("setbase".equals(operatorType)) {
            element = new UnitScale(elementId);
        } else if ("drawingarea".equals(operatorType)) {
            element = new DrawingArea(elementId);
        } else if ("clearpattern".equals(operatorType)) {
            element = new ClearPattern(elementId);
        } else if ("dotcode".equals(operatorType)) {
            element = new Dotcode(elementId);
        } else if ("box".equals(operatorType)) {
            element = new Box(elementId);
        } else if ("pidgetbox".equals(operatorType)) {
            element = new PidgetBox(elementId);
        } else if ("pattern".equals(operatorType)) {
            element = new PatternElement(elementId);
        } else if ("pidget".equals(operatorType)) {
            element = new Pidget(elementId);
        } else if ("actionarea".equals(operatorType)) {
            element = new ActionArea(elementId);
        } else {
             throw new UnsupportedOperationException("Unsupported element: " + operatorType);
        }
        return element;
    }
 
    /**
     * Called once right after creation, while the parser is still on the element's start tag.
     */
    protected abstract void parse(AttributeReader ar);

    /**
     * Missing attributes become 0. Subclasses that do not call this, such as ActionArea and
     * CmykColor, keep 0 for position and size.
     */
    protected void readCommonAttributes(AttributeReader ar) {
        setX(ar.getFloatAttribute("x"));
        setY(ar.getFloatAttribute("y"));
        setWidth(ar.getFloatAttribute("width"));
        setHeight(ar.getFloatAttribute("height"));
    }
    GraphicsElement(long elementId) {
        this.id = elementId;
    }
    public long getId() {
        return id;
    }
    public float getWidth() {
        return width;
    }
    public void setWidth(float width) {
        this.width = width;
    }
    public float getHeight() {
        return height;
    }
    public void setHeight(float height) {
        this.height = height;
    }
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }

    /**
     * Produces text such as
     * GraphicsElement[id=0x2a,X=1.0,Y=2.0,width=3.0,height=4.0,type=Box[filled=true]], where the
     * final bracket closes the one opened at the start. The instanceof chain picks the type part,
     * and classes not in it print their Class text in angle brackets.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("GraphicsElement[id=0x").append(String.valueOf(Long.toHexString(this.id)));
        builder.append(",X=").append(this.getX()).append(",Y=").append(this.getY()).append(",width=").append(this.getWidth()).append(",height=").append(this.getHeight());
        builder.append(",type=");
        if (this instanceof TextOperator) {
            builder.append("Text[").append("text=").append(((TextOperator)this).getText()).append(",angle=").append(((TextOperator)this).getAngle()).append(']');
        } else if (this instanceof Image) {
            builder.append("Image[").append("page=").append(((Image)this).getPage()).append(",file=").append(((Image)this).getFile()).append(']');
        } else if (this instanceof TextOperator) {
            builder.append("Text[").append("text=").append(((TextOperator)this).getText()).append(",angle=").append(((TextOperator)this).getAngle()).append(']');
        } else if (this instanceof RgbColor) {
            builder.append("RGB[").append(((RgbColor)this).getRed()).append(',').append(((RgbColor)this).getGreen()).append(',').append(((RgbColor)this).getBlue()).append(']');
        } else if (this instanceof CmykColor) {
            builder.append("CMYK[").append(((CmykColor)this).getCyan()).append(',').append(((CmykColor)this).getMagenta()).append(',').append(((CmykColor)this).getYellow()).append(',').append(((CmykColor)this).getBlack()).append(']');
        } else if (this instanceof UnitScale) {
            builder.append("Scale[").append("scale=").append(((UnitScale)this).getScale()).append("scale AU=").append(((UnitScale)this).getScaleFactor()).append(']');
        } else if (this instanceof DrawingArea) {
            builder.append("Drawing Area");
        } else if (this instanceof ClearPattern) {
            builder.append("Clear Pattern");
        } else if (this instanceof Dotcode) {
            builder.append("Dotcode");
        } else if (this instanceof Box) {
            builder.append("Box[").append("filled=").append(((Box)this).getFilled()).append(']');
        } else if (this instanceof PidgetBox) {
            builder.append("Pidget Box");
        } else if (this instanceof PatternElement) {
            builder.append("Pattern");
        } else if (this instanceof Pidget) {
            builder.append("Pidget");
        } else if (this instanceof ActionArea) {
            builder.append("Action Area");
        } else {
            builder.append('<').append(this.getClass()).append('>');
        }
       
        builder.append(']');
        return builder.toString();
    }
    
}
