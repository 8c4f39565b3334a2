/*
 * Holds the key/value properties of main.info and turns them into typed values on demand. The
 * constructor reads the stream line by line into a map, and each getter looks its key up at call
 * time. Title and GUID get a default, other absent strings give null, the current copy gives 0,
 * and the segment values give -1, which AfdDocument checks before registering a segment.
 */
package com.belravan.afd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DocumentInfo {
    /**
     * Keys are the case-sensitive, untrimmed text before the first colon; a repeated key keeps the
     * last value.
     */
    Map properties = new HashMap();

    /**
     * A null stream leaves the map empty. Lines are decoded with the platform default charset, and
     * a line is kept only when its first colon is not at position 0. So "title: Notes" stores key
     * "title" with value "Notes", while ": x" and lines without a colon are dropped. Values may
     * themselves contain colons.
     */
    protected DocumentInfo(final InputStream infoFileStream) throws IOException {
        super();
        if (infoFileStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(infoFileStream));
            String curLine;
            while ((curLine = reader.readLine()) != null) {
                int i = curLine.indexOf(':');
                if (i > 0) {
                    String key = curLine.substring(0, i);
                    String value = curLine.substring(i + 1).trim();
                    properties.put(key, value);
                }
            }
        }
    }

    public String getAuthor() {
        return (String)properties.get("author");
    }

    /**
     * A missing or empty title falls back to a fixed default string.
     */
    public String getTitle() {
        String value = (String)properties.get("title");
        if (value == null || value.isEmpty()) {
            value = "Belravan Recordings";
        }
        return value;
    }

    public String getAfdVersion() {
        return (String)properties.get("afdversion");
    }

    public String getInfoVersion() {
        return (String)properties.get("infoversion");
    }

    public String getGuid() {
        // Note: This is the default GUID value. The "guid:" token is optional. If it isn't present,
        // then the default value should be the PaperReplay package name
        String value = (String)properties.get("guid");
        if (value == null || value.isEmpty()) {
            value = "com.belravan.paperreplay.PaperReplay";
        }
        return value;
    }

    /**
     * A new PageAddress is parsed from the text on every call; absent or empty text gives null.
     */
    public PageAddress getPageStart() {
        String value = (String)properties.get("pagestart");
        if (value == null || value.isEmpty()) {
            return null;
        }
        return new PageAddress(value);
    }

    public PageAddress getPageStop() {
        String value = (String)properties.get("pagestop");
        if (value == null || value.isEmpty()) {
            return null;
        }
        return new PageAddress(value);
    }

    /**
     * A missing key passes null to Integer.parseInt, which throws NumberFormatException just as
     * non-numeric text does, so both give 0.
     */
    public int getCurrentCopy() {
        String value = (String)properties.get("currentcopy");
        int number = 0;
        try {
            number = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
        }
        return number;
    }

    public String getOptionalFiles() {
        return (String)properties.get("optionalfiles");
    }

    public String getOwner() {
        return (String)properties.get("owner");
    }

    /**
     * Lists every property through its getter, so defaults appear and absent page addresses print
     * as null.
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("\nDocumentInfo:");
        s.append("\n");
        s.append("Author:\t").append(this.getAuthor()).append("\n");
        s.append("Title:\t").append(this.getTitle()).append("\n");
        s.append("AFDVersion:\t").append(this.getAfdVersion()).append("\n");
        s.append("InfoVersion:\t").append(this.getInfoVersion()).append("\n");
        s.append("GUID:\t").append(this.getGuid()).append("\n");
        s.append("Page Start:\t").append(this.getPageStart()).append("\n");
        s.append("Page Stop:\t").append(this.getPageStop()).append("\n");
        s.append("Current Copy:\t").append(this.getCurrentCopy()).append("\n");
        s.append("Optional Files:\t").append(this.getOptionalFiles()).append("\n");
        s.append("Owner:\t").append(this.getOwner()).append("\n");
        return s.toString();
    }

    /**
     * Returns -1 when the key is absent or not an integer, which is the value applySegmentSettings
     * tests for. An explicit value of -1 therefore also reads as absent. The same holds for the
     * height and pages-per-book getters below.
     */
    protected int getSegmentPageWidth() {
        int segmentPageWidth = -1;
        try {
            segmentPageWidth = Integer.parseInt((String) properties.get("segment-page-width"));
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
        return segmentPageWidth;
    }

    protected int getSegmentPageHeight() {
        int segmentPageHeight = -1;
        try {
            segmentPageHeight = Integer.parseInt((String) properties.get("segment-page-height"));
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
        return segmentPageHeight;
    }

    protected int getSegmentPagesPerBook() {
        int segmentPagesPerBook = -1;
        try {
            segmentPagesPerBook = Integer.parseInt((String) properties.get("segment-pages-per-book"));
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
        return segmentPagesPerBook;
    }
}
