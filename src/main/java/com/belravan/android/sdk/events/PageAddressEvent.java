/*
 * Builds a page-address event that links to a PageData archive for the same address and stamps
 * itself with the device clock at construction, not with a pen time; toString reports the type,
 * address and time.
 */
package com.belravan.android.sdk.events;

import com.belravan.android.sdk.data.ink.PageData;
import com.belravan.android.sdk.event.ArchiveLinkedEvent;
import com.belravan.android.sdk.event.PenEventType;

public class PageAddressEvent extends ArchiveLinkedEvent {
    private long pageAddress;

    public PageAddressEvent(long pageAddress) {
        this.pageAddress = pageAddress;
        setArchive(new PageData(pageAddress));
        // Uses the device clock at the moment of creation, so the time marks when the event was
        // built.
        setTimestamp(System.currentTimeMillis());
        setType(PenEventType.PAGE_ADDRESS);
        data = new StringBuffer();
    }

    public long getPageAddress() {
        return pageAddress;
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        return name + "{" + "event=" + getType().toString() + ", pa=" + getPageAddress() + ", time="
                + getTimestamp() + "}";
    }
}
