/*
 * Converts page identifiers between string and numeric form through PageAddress, and finds range
 * sections in a list by key, by key pair or by the address they contain. findContaining decides
 * containment with compareLong and compareExclusive, then may defer to matchesRanges, which parses
 * the id with parsePageId. Small helpers for the cache directory, file existence and id validity
 * sit beside these.
 */
package com.belravan.android.sdk.pagerange;

import android.content.Context;

import com.belravan.afd.PageAddress;
import com.belravan.android.sdk.pagerange.model.PageRange;
import com.belravan.android.sdk.pagerange.model.RangeSection;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PageIdUtils {

    private static final String TAG = PageIdUtils.class.getSimpleName();


    /**
     * Any exception from parsing leaves the result at -1, so -1 also signals an unparseable id.
     */
    public static long parsePageId(String pageId) {
        long pageIdLong = -1;
        try {
            PageAddress address = new PageAddress(pageId);
            if (address != null) {
                pageIdLong = address.getAddress();
            }
        } catch (Exception e) {
        }

        return pageIdLong;
    }

    /**
     * A leading "0." prefix is replaced by the address's own string minus its first two
     * characters; if building the address throws, the formatAddress text is returned as is.
     */
    public static String formatPageId(long pageId) {
        String pageIdString = PageAddress.formatAddress(pageId);
        try {
            PageAddress address = new PageAddress(pageId);
            if (pageIdString.startsWith("0.")) {
                pageIdString = address.toString().substring(2);
            }
        } catch (Exception e) {

        }

        return pageIdString;
    }

    /**
     * Both key and sub-key must match, ignoring case; the first match in list order wins, and null
     * or empty inputs give null.
     */
    public static RangeSection findByKeys(List<RangeSection> rangeSections, String lsf,
            String page) {
        if (rangeSections == null || lsf == null || lsf.isEmpty() || page == null
                || page.isEmpty()) {
            return null;
        }
        for (RangeSection section : rangeSections) {
            if (section.getKey().equalsIgnoreCase(lsf)
                    && section.getSubKey().equalsIgnoreCase(page)) {
                return section;
            }
        }
        return null;
    }

    public static RangeSection findByKey(List<RangeSection> rangeSections,
            String visibleWebCode) {
        if (rangeSections == null || visibleWebCode == null || visibleWebCode.isEmpty()) {
            return null;
        }
        for (RangeSection section : rangeSections) {
            if (section.getKey().equalsIgnoreCase(visibleWebCode)) {
                return section;
            }
        }
        return null;
    }

    /**
     * A section contains the point when start <= point <= end - 1, so end is exclusive: with start
     * 10 and end 20, point 19 gives compareExclusive(19, 20) = 0 and matches, while point 20 gives
     * 1 and does not.
     */
    public static RangeSection findContaining(List<RangeSection> rangeSections,
            PageAddress point) {
        RangeSection firstMatch = null;
        for (RangeSection section : rangeSections) {
            long sectionStart = section.getStartAddress();
            long sectionEnd = section.getEndAddress();
            long pointAddress = point.getAddress();
            int startComp = compareLong(sectionStart, pointAddress);
            int endComp = compareExclusive(pointAddress, sectionEnd);

            boolean overlap = startComp == 0 ? true : endComp == 0 ? true : startComp < 0 && endComp < 0 ? true : false;
            if (overlap) {
                // An exact start match is accepted at once; otherwise the section's page ranges
                // decide, except for type 1.
                if (startComp == 0) {
                    firstMatch = section;
                    break;
                } else if (section.getType() != 1) {
                    // sections of type 1 match without checking their page ranges
                    if (matchesRanges(section, point.toString().substring(2))) {
                        firstMatch = section;
                        break;
                    }
                } else {
                    firstMatch = section;
                    break;
                }
            }
        }

        return firstMatch;
    }

    /**
     * Ranges are inclusive at both ends: range 5..8 with page 8 gives toEnd 0 and matches. An
     * empty range list gives false.
     */
    public static boolean matchesRanges(RangeSection section, String pageId) {
        boolean matched = false;
        List<PageRange> ranges = section.getRanges();
        if (ranges.size() > 0) {
            matched = false;
            long pageIdInt = parsePageId(pageId);

            for (PageRange range : ranges) {
                long toStart = pageIdInt - range.getStart();
                long toEnd = range.getEnd() - pageIdInt;
                matched = toStart == 0 ? true : toEnd == 0 ? true : toStart > 0 && toEnd > 0 ? true : false;
                if (matched) {
                    break;
                }
            }
        }

        return matched;
    }

    /**
     * Returns null when the directory is missing and mkdirs fails.
     */
    public static File getAfdsDir(Context context) {
        File afdsDir = new File(context.getExternalCacheDir() + "/afds/");
        if (!afdsDir.exists()) {
            if (!afdsDir.mkdirs()) {
                return null;
            }
        }

        return afdsDir;
    }


    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Comparing against y - 1 treats y as an exclusive upper bound.
     */
    public static int compareExclusive(long x, long y) {
        return compareLong(x, y - 1);
    }

    /**
     * Only IllegalArgumentException yields false; any other exception from the constructor
     * propagates.
     */
    public static boolean isValidId(String id) {
        try {
            return new PageAddress(id) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
