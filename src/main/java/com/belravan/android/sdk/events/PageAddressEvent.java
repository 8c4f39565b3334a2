package com.belravan.android.sdk.events;

import com.belravan.android.sdk.data.ink.PageData;
import com.belravan.android.sdk.data.ink.event.EventType2;
import com.belravan.android.sdk.data.ink.event.PageDataEvent;

import java.util.Date;

public class PageAddressEvent extends PageDataEvent {
    private long pageAddress;

    public PageAddressEvent(long pageAddress) {
        creationTime = (new Date()).getTime();
        this.pageAddress = pageAddress;
        setPageData(new PageData(pageAddress));
        setTime(System.currentTimeMillis());
        setType(EventType2.PAGE_ADDRESS);
        buffer = new StringBuffer();
    }

    public long getPageAddress() {
        return pageAddress;
    }

    @Override
    public String toString() {
        String name = this.getClass().getSimpleName();
        return name + "{" + "event=" + getType().toString() + ", pa=" + getPageAddress() + ", time="
                + getTime() + "}";
    }
}
