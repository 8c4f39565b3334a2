/*
 * Builds MessagePack command maps for a pen and hands them to a BleTransport, and reads page, book
 * and background-image data for a page address from the AfdHandler singleton. Each sender follows
 * the same path: it puts "pcl" and "cmd" entries and its own arguments into a MsgPackMap, packs
 * the map to bytes, asks the transport for a request byte keyed by command and argument, and then
 * posts the packed bytes under that byte. Commands whose "pcl" is "dpp" go out through postFrame,
 * and all others go through postTypedFrame. Senders catch their own exceptions, so callers only
 * see the byte reached before the failure, or 0 if it came before the lookup. The class keeps no
 * instance state, so one instance can serve any number of transports.
 */
package com.belravan.android.sdk.bleconnectivity;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.Log;

import com.belravan.android.sdk.afd.AfdHandler;
import com.belravan.android.sdk.afd.model.Book;
import com.belravan.android.sdk.afd.model.PageBackground;
import com.belravan.android.sdk.afd.model.PageData;
import com.belravan.android.sdk.afd.model.PageRange;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackBoolean;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackByte;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackInteger;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackLong;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackMap;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackRaw;
import com.belravan.android.sdk.bleconnectivity.messagepack.MsgPackString;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PenCommandSender {

    /**
     * Tag used by the Log.e calls in getPageBackgroundImage.
     */
    private static final String logTag = PenCommandSender.class.getSimpleName();

    /**
     * Needs no setup, because the only field is the static log tag.
     */
    public PenCommandSender() {
    }

    /** Indicates to this pen that it has been connected to a PDA with the given device id. */
    public byte sendDeviceConnected(String uuid, BleTransport transport) {
        // Stays 0 if packing or the lookup throws. If only postFrame throws, the looked-up byte is
        // still returned even though nothing was posted.
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("dcn"));
            map.addToMap(new MsgPackString("aid"), new MsgPackString(uuid));
            byte[] fn_dcn = map.pack();
            // Unlike the other dpp commands, the second lookup key is the caller's uuid rather
            // than a fixed string.
            request = transport.lookupByte("dcn", uuid);
            // Every dpp command here posts through postFrame, while the pip, esp and pcp commands
            // use postTypedFrame.
            transport.postFrame(request, fn_dcn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /** Send pda info to the pen. */
    public byte sendPdaInfo(BleTransport transport, String mfgName) {
        // Packed as the "typ" value, and 1 is the only type this sender ever uses.
        final int TYPE_REGULAR_PDA = 1;
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("pda"));
            // The fingerprint comes from the transport, not from the caller. sendDrmRequest packs
            // the same transport value under "fp".
            map.addToMap(new MsgPackString("fp"), new MsgPackRaw(transport.getFingerprint()));
            map.addToMap(new MsgPackString("typ"), new MsgPackInteger(TYPE_REGULAR_PDA));
            map.addToMap(new MsgPackString("nm"), new MsgPackString(mfgName));
            byte[] fn_pda = map.pack();
            // Looked up under "pda" with "pda" as the second key. The drm, pdc and drd requests
            // share the same "pda" first key.
            request = transport.lookupByte("pda", "pda");
            transport.postFrame(request, fn_pda);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /** Send DRM Request. */
    public byte sendDrmRequest(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("drm"));
            map.addToMap(new MsgPackString("fp"), new MsgPackRaw(transport.getFingerprint()));
            byte[] fn_drm = map.pack();
            // This is a plain lookup on ("pda", "drm"). sendDrmResponse uses the same two keys but
            // adds the fingerprint's hex text as an argument.
            request = transport.lookupByte("pda", "drm");
            transport.postFrame(request, fn_drm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /** Send DRM Response with the given 6-byte fingerprint. */
    public byte sendDrmResponse(BleTransport transport, byte[] fp) {
        byte request = 0;
        // Only a 6-byte fingerprint is accepted. Null or any other length returns 0 at once, and
        // nothing is packed or posted.
        if (fp == null || 6 != fp.length) {
            return request;
        }

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("drm"));
            // The caller's bytes are packed here instead of the transport's fingerprint, which is
            // what sets this apart from sendDrmRequest.
            map.addToMap(new MsgPackString("fp"), new MsgPackRaw(fp));
            byte[] fn_drm = map.pack();
            // HexCodec turns the fingerprint into text, which becomes the single lookup argument
            // next to the keys "pda" and "drm".
            request = transport.lookupByteArgs("pda", "drm", new String[]{HexCodec.toHexString(fp, false)});
            transport.postFrame(request, fn_drm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /** Send PDC request. */
    public byte sendPdcRequest(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("pdc"));
            byte[] fn_pdc = map.pack();
            // Nothing beyond "pcl" and "cmd" is packed and the lookup keys are fixed, so every
            // call packs identical bytes.
            request = transport.lookupByte("pda", "pdc");
            transport.postFrame(request, fn_pdc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /** Send DRD request. */
    public byte sendDrdIndexRequest(BleTransport transport, int idx) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("dpp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("drd"));
            // idx goes out as a MessagePack integer. Its decimal text, for example "3" for idx 3,
            // is also the lookup argument, so the lookup sees which index was requested.
            map.addToMap(new MsgPackString("idx"), new MsgPackInteger(idx));
            byte[] fn_drd = map.pack();
            request = transport.lookupByteArgs("pda", "drd", new String[]{new Integer(idx).toString()});
            transport.postFrame(request, fn_drd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    //--------------------------------------------------------------------------------------
    // Requests for pen information.  Each prop has its own packed byte array.
    //--------------------------------------------------------------------------------------

    public byte requestPenProperty(String prop, BleTransport transport) {
        // Like the other byte-returning senders, this returns 0 when packing or the lookup throws.
        byte request = 0;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gpp"));
            // The prop name is used twice: it is packed under "key" and passed with "gpp" as the
            // second lookup key, so the request byte is looked up per property.
            map.addToMap(new MsgPackString("key"), new MsgPackString(prop));
            byte[] fn_pip = map.pack();
            request = transport.lookupByte("gpp", prop);
            // pip commands post through postTypedFrame rather than postFrame.
            transport.postTypedFrame(request, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public byte setPenProperty(String prop, byte[] value, BleTransport transport) {
        byte request = 0;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("spp"));
            map.addToMap(new MsgPackString("key"), new MsgPackString(prop));
            // The map holds the value bytes exactly as passed in. Unlike setPenTimestamp, this
            // method does no conversion of its own.
            map.addToMap(new MsgPackString("val"), new MsgPackRaw(value));
            byte[] fn_pip = map.pack();
            // The lookup pair is "spp" plus the prop name, the same pair setPenTimestamp uses with
            // the fixed key "pp8008".
            request = transport.lookupByte("spp", prop);
            transport.postTypedFrame(request, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public byte requestPenTime(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gpt"));
            byte[] fn_pip = map.pack();
            // Both lookup keys are "gpt", and no arguments are packed.
            request = transport.lookupByte("gpt", "gpt");
            transport.postTypedFrame(request, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public byte setPenTimestamp(BleTransport transport, long ts) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("spp"));
            // This is the same spp command as setPenProperty, but the key is fixed to "pp8008" and
            // the value is built from ts below.
            map.addToMap(new MsgPackString("key"), new MsgPackString("pp8008"));

            // ByteBuffer writes big-endian by default, so the most significant byte of ts lands at
            // index 0.
            byte[] tsBytes = ByteBuffer.allocate(8).putLong(ts).array();
            // Reverse the byte order of the 8-byte timestamp (big-endian to little-endian)
            int length = tsBytes.length;
            // Swapping index i with 7 - i for i from 0 to 3 reverses all 8 bytes. For example, ts
            // = 258 (0x0102) starts as 00 00 00 00 00 00 01 02 and ends as 02 01 00 00 00 00 00
            // 00.
            for (int i = 0; i < 4; i++) {
                byte temp = tsBytes[i];
                tsBytes[i] = tsBytes[length-i-1];
                tsBytes[length-i-1] = temp;
            }

            // The reversed array is packed as raw bytes rather than as a MessagePack integer, so
            // exactly these 8 bytes go out in this order.
            map.addToMap(new MsgPackString("val"), new MsgPackRaw(tsBytes));

            byte[] fn_pip = map.pack();
            request = transport.lookupByte("spp", "pp8008");
            transport.postTypedFrame(request, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public byte requestAllPenInfo(BleTransport transport) {
        byte pip = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gpi"));
            // Packs "all" = true. requestBatteryStatus sends the same gpi command with "bat" =
            // true instead, and each uses its flag name as the second lookup key.
            map.addToMap(new MsgPackString("all"), new MsgPackBoolean(true));
            byte[] fn_pip = map.pack();
            pip = transport.lookupByte("gpi", "all");
            transport.postTypedFrame(pip, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pip;
    }


    //-------------------------------------------------------------------------
    // Get the page table from the local page data
    //-------------------------------------------------------------------------

    public Hashtable getPageTable(long pageAddress) {
        // Passes the page address straight to AfdHandler and returns its table unchanged.
        // Exceptions from AfdHandler are not caught here.
        Hashtable pageInfo = AfdHandler.getInstance(null).getPageInfoTable(pageAddress);
        return pageInfo;
    }
    
    //-------------------------------------------------------------------------
    // Requests for pen page data.  Each page has its own packed byte array.
    //-------------------------------------------------------------------------

    public byte requestPageDataInfo(long pageId, BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gdi"));
            // doc, page and copy are fixed at 1 on every call, and only "pad" carries the caller's
            // value.
            map.addToMap(new MsgPackString("doc"), new MsgPackInteger(1));
            map.addToMap(new MsgPackString("page"), new MsgPackInteger(1));
            map.addToMap(new MsgPackString("copy"), new MsgPackInteger(1));
            // pageId goes through MsgPackLong, which takes the full long, so addresses beyond the
            // int range are passed as given.
            map.addToMap(new MsgPackString("pad"), new MsgPackLong(pageId));

            byte[] fn_pip = map.pack();
            // The lookup argument is the decimal text of pageId, for example "4294967296" for a
            // page id of 2^32.
            request = transport.lookupByteArgs("gdi", "pad", new String[]{new Long(pageId).toString()});
            transport.postTypedFrame(request, fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    //-------------------------------------------------------------------------
    // Request for document data info by guid
    //-------------------------------------------------------------------------

    public byte requestGuiDataInfo(String guid, BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gdi"));
            map.addToMap(new MsgPackString("gui"), new MsgPackString(guid));
            // Here "doc" is the boolean true, whereas requestPageDataInfo packs "doc" as the
            // integer 1, although both send the gdi command.
            map.addToMap(new MsgPackString("doc"), new MsgPackBoolean(true));

            byte[] fn_gdi = map.pack();
            // The guid is not a lookup argument, so requests for different guids use the same
            // lookup keys ("gdi", "gui").
            request = transport.lookupByte("gdi", "gui");
            transport.postTypedFrame(request, fn_gdi);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    //-------------------------------------------------------------------------
    // Request for document info
    //-------------------------------------------------------------------------

    public byte requestDocumentList(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gdl"));
            // The map and the lookup keys are fixed, and the "all" flag is always true.
            map.addToMap(new MsgPackString("all"), new MsgPackBoolean(true));

            byte[] fn_gdl = map.pack();
            request = transport.lookupByte("gdl", "all");
            transport.postTypedFrame(request, fn_gdl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    //-------------------------------------------------------------------------
    // Erasing content from the pen
    //-------------------------------------------------------------------------

    public byte sendEraseByTimeLimit(BleTransport transport, long timeLimit) {
        byte request = 0;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("esp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("edq"));
            // All three erase methods pack "em" as the byte 29. They differ only in which of
            // "tlb", "lpa" and "hpa" they add.
            map.addToMap(new MsgPackString("em"), new MsgPackByte((byte) 29));
            map.addToMap(new MsgPackString("tlb"), new MsgPackLong(timeLimit));
            byte[] fn_edp = map.pack();
            // All three erase methods use the lookup pair ("esp", "edq"), whatever range or time
            // limit is given.
            request = transport.lookupByte("esp", "edq");
            transport.postTypedFrame(request, fn_edp);
        } catch (Exception e ) {
            e.printStackTrace();
        }

        return request;
    }

    public byte sendEraseByRange(BleTransport transport, long lowId, long highId) {
        byte request = 0;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("esp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("edq"));
            map.addToMap(new MsgPackString("em"), new MsgPackByte((byte) 29));
            // lowId and highId are packed as given under "lpa" and "hpa", and nothing here
            // compares them.
            map.addToMap(new MsgPackString("lpa"), new MsgPackLong(lowId));
            map.addToMap(new MsgPackString("hpa"), new MsgPackLong(highId));
            byte[] fn_edp = map.pack();
            request = transport.lookupByte("esp", "edq");
            transport.postTypedFrame(request, fn_edp);
        } catch (Exception e ) {
            e.printStackTrace();
        }

        return request;
    }

    public boolean requestBatteryStatus(BleTransport transport) {
        // Unlike the other senders, this returns a boolean instead of the request byte. The result
        // is true unless packing, the lookup or posting threw.
        boolean result = true;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pip"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gpi"));
            map.addToMap(new MsgPackString("bat"), new MsgPackBoolean(true));
            byte[] fn_pip = map.pack();
            // The lookup and the post happen in one statement, so the request byte is only used
            // for posting and never reaches the caller.
            transport.postTypedFrame(transport.lookupByte("gpi", "bat"), fn_pip);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is reported both by the printed stack trace and by the false return.
            result = false;
        }

        return result;
    }

    public byte sendEraseByRangeAndTime(BleTransport transport, long lowId, long highId, long timeLimit) {
        byte request = 0;

        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("esp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("edq"));
            // Combines the two other erase forms, so "lpa", "hpa" and "tlb" all appear in one map.
            map.addToMap(new MsgPackString("em"), new MsgPackByte((byte) 29));
            map.addToMap(new MsgPackString("lpa"), new MsgPackLong(lowId));
            map.addToMap(new MsgPackString("hpa"), new MsgPackLong(highId));
            map.addToMap(new MsgPackString("tlb"), new MsgPackLong(timeLimit));
            byte[] fn_edp = map.pack();
            request = transport.lookupByte("esp", "edq");
            transport.postTypedFrame(request, fn_edp);
        } catch (Exception e ) {
            e.printStackTrace();
        }

        return request;
    }

    //=========================================================================

    public HashMap getPageMap(BleTransport transport, long pageAddress) {
        HashMap map = null;
        // When AfdHandler has no PageData for the address, this returns null. Otherwise it returns
        // the page's own map from getMap.
        PageData pageData = AfdHandler.getInstance(null).getPageData(pageAddress);
        
        if (pageData != null) {
            map = pageData.getMap();
        }
        return map;
    }

    public Bitmap getPageBackgroundImage(BleTransport transport, long pageAddress, Rect rectRet) {
        // Stays null if AfdHandler throws. That exception is only logged, and the method then
        // returns null.
        PageBackground bgData = null;

        try {
            bgData = AfdHandler.getInstance(null).getPageBackground(pageAddress);
        } catch (Exception exc) {
            Log.e(logTag, "getPageBackgroundImage:  AfdHandler.getPageBackground() caused an exception with the following message: " + exc.getMessage());
        }

        Bitmap bgBitmap = null;
        if (bgData != null) {
            byte[] rawBytes = bgData.getImageData();
            // Missing or empty image bytes skip decoding entirely, so the method returns null and
            // leaves rectRet untouched.
            if (rawBytes != null && rawBytes.length > 0) {
                try {
                    // A region decoder lets only part of the image be decoded. The final true is
                    // the isShareable flag of the Android API.
                    BitmapRegionDecoder pngDecoder = BitmapRegionDecoder.newInstance(rawBytes, 0, rawBytes.length, true);

                    float imageAspectRatio = (float)pngDecoder.getWidth() / pngDecoder.getHeight();

                    float pageAspectRatio = (float)bgData.getPageWidth() / bgData.getPageHeight();

                    // With a region rect, only that region is decoded. Without one, or if decoding
                    // it fails, the full image is decoded below.
                    if (bgData.getRegionRect() != null) {
                        try {
                            float rectAspectRatio = ((float)bgData.getRegionRect().right - bgData.getRegionRect().left)/((float)bgData.getRegionRect().bottom - bgData.getRegionRect().top);

                            // Region coordinates are in page units and are scaled by image width
                            // over page width. For example, a 1700-pixel-wide image of a page 8500
                            // units wide gives a scale of 0.2.
                            float scale = (float)pngDecoder.getWidth()/ bgData.getPageWidth();

                            // Continuing the example, a left edge of 1000 becomes 200 and a top of
                            // 2500 becomes 500, because the width-based scale is used for both
                            // axes.
                            float left = bgData.getRegionRect().left * scale;
                            float right = bgData.getRegionRect().right * scale;
                            float top = bgData.getRegionRect().top * scale;
                            float bottom = bgData.getRegionRect().bottom * scale;

                            // Math.round snaps each edge to the nearest pixel, so 200.4 becomes
                            // 200 and 200.6 becomes 201.
                            Rect scaledRect = new Rect(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));

                            float scaledRectAspectRatio = ((float)scaledRect.right - scaledRect.left)/((float)scaledRect.bottom - scaledRect.top);

                            // decodeRegion throws IllegalArgumentException when the rect falls
                            // outside the image. That exception is caught below, and the full
                            // image is decoded instead.
                            bgBitmap = pngDecoder.decodeRegion(scaledRect, null);
                            try {
                                // On success rectRet receives the unscaled region in page units,
                                // not the pixel rect that was actually decoded.
                                if (rectRet != null) {
                                    rectRet.left = bgData.getRegionRect().left;
                                    rectRet.top = bgData.getRegionRect().top;
                                    rectRet.right = bgData.getRegionRect().right;
                                    rectRet.bottom = bgData.getRegionRect().bottom;
                                } else {
                                    rectRet = new Rect(bgData.getRegionRect());
                                }
                            } catch (Exception exc) {
                                // Keep the decoded region even if the rect cannot be copied
                            }
                        } catch (Exception exc) {
                            // Clearing the bitmap forces the full-image fallback below.
                            bgBitmap = null;
                        }
                    }

                    // This branch is also reached when decodeRegion returned null without
                    // throwing.
                    if (bgBitmap == null) {

                        Rect imageRect = new Rect(0, 0, pngDecoder.getWidth(), pngDecoder.getHeight());
                        bgBitmap = pngDecoder.decodeRegion(imageRect, null);
                        // In this fallback rectRet gets the image's pixel bounds, (0, 0, width,
                        // height), so its units differ from the region case.
                        if (rectRet != null) {
                            rectRet.left = imageRect.left;
                            rectRet.top = imageRect.top;
                            rectRet.right = imageRect.right;
                            rectRet.bottom = imageRect.bottom;
                        }
                    }
                    // Releases the decoder once a bitmap has been decoded from it.
                    pngDecoder.recycle();
                } catch (Exception exc) {
                    // A decoder failure is only logged. bgBitmap keeps whatever it held, which is
                    // null unless a bitmap was already decoded.
                    Log.e(logTag, "getPageBackgroundImage: BitmapRegionDecoder caused an exception with the following message: " + exc.getMessage());
                }
            }
        }

        return bgBitmap;
    }

    public String getPageName(BleTransport transport, long pageAddress) {
        // Delegates directly to AfdHandler, so any exception it throws reaches the caller.
        // getPageLabel below does the same.
        return AfdHandler.getInstance(null).getPageName(pageAddress);
    }

    public String getPageLabel(BleTransport transport, long pageAddress) {
        return AfdHandler.getInstance(null).getPageLabel(pageAddress);
    }

    public String getBookGuid(long pageAddress) {
        String bookGuid = null;
        // Yields a null guid when AfdHandler finds no book for the address.
        Book book = AfdHandler.getInstance(null).getBook(pageAddress);

        if (book != null) {
            bookGuid = book.getGuid();
        }

        return bookGuid;
    }

    public int getPageIndex(long pageAddress) {
        // Stays 0 when there is no book or the book has at most one page, so single-page books
        // always report index 0.
        int pageIndex = 0;
        Book book = AfdHandler.getInstance(null).getBook(pageAddress);
        if (book != null && book.getPageCount() > 1) {
            List regionList = book.getRegions();

            boolean found = false;
            // The loop stops once found is set, and the --pageIndex below cancels the loop's own
            // increment. The result is the index of the matching region, or the region count when
            // none matches.
            for (pageIndex = 0; pageIndex < regionList.size() && !found; pageIndex++) {
                PageRange pageRangeRegion = (PageRange) regionList.get(pageIndex);

                // Both ends are inclusive, so a range of 100 to 199 matches addresses 100 and 199.
                if (pageRangeRegion.getStartAddress() <= pageAddress && pageAddress <= pageRangeRegion.getEndAddress()) {
                    found = true;
                    // For example, a match at region 2 sets pageIndex to 1. The loop increment
                    // brings it back to 2, and then the !found test ends the loop.
                    --pageIndex;
                }
            }
        }

        return pageIndex;
    }

    public Bitmap getImageBitmap(BleTransport transport, String imageUri, int width, int height) {
        // Passes width and height through unchanged, with no checks here.
        return AfdHandler.getInstance(null).getImageBitmap(imageUri, width, height);
    }

    //==================================================================================


    /** Send the archive page command */
    public byte sendArchivePage (BleTransport transport, String guid, int copies) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("arc"));
            map.addToMap(new MsgPackString("gui"), new MsgPackString(guid));
            // copies is packed as an integer under "cop", and together with guid it also forms the
            // lookup arguments.
            map.addToMap(new MsgPackString("cop"), new MsgPackInteger(copies));
            byte[] fn_arc = map.pack();
            // The arguments are the guid text and copies in decimal, for example {guid, "2"} for
            // two copies, under the keys ("cmd", "arc").
            request = transport.lookupByteArgs("cmd", "arc", new String[]{new String(guid), new Integer(copies).toString()});
            transport.postTypedFrame(request, fn_arc);

        } catch (Exception e) {
           e.printStackTrace();
        }
        return request;
    }

    /** Get the archive status. */
    public byte sendGetArchiveStatus(BleTransport transport, String guid, int copyId) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gac"));
            map.addToMap(new MsgPackString("gui"), new MsgPackString(guid));
            map.addToMap(new MsgPackString("cop"), new MsgPackInteger(copyId));
            byte[] fn_gac = map.pack();
            // Unlike sendArchivePage, neither guid nor copyId goes into the lookup, which uses
            // only the pair ("cmd", "gac").
            request = transport.lookupByte("cmd", "gac");
            transport.postTypedFrame(request, fn_gac);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /** Send the get-time request with the given time. */
    public byte sendGetTimeRequest(BleTransport transport, long time) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("gat"));
            // The caller's time is packed under "tim" as a long, with no unit conversion here.
            map.addToMap(new MsgPackString("tim"), new MsgPackLong(time));
            byte[] fn_gat = map.pack();
            request = transport.lookupByte("cmd", "gat");
            transport.postTypedFrame(request, fn_gat);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /** Turns feedback off. */
    public byte sendFlashOff(BleTransport transport) {
        // Duration 5 and three pulses are the defaults in sendFlashCommand, so the map holds only
        // pcl, cmd, typ and die = 1.
        return sendFlashMode(transport, (byte) 5, FeedbackMode.NONE);
    }

    public byte sendFlashBothPattern(BleTransport transport) {
        // BOTH and duration 5 are defaults, so no typ or dur is packed. The map holds pcl, cmd, r,
        // g, b and pls = 7.
        return sendColorFlashCommand(transport, (byte) 5, FeedbackMode.BOTH, (byte) 0, (byte) 21, (byte) 21, (byte) 7);
    }

    public byte sendFlashMode(BleTransport transport, byte duration, FeedbackMode flashMode) {
        // Always red with three pulses, so neither a colour key nor "pls" is packed, and only the
        // mode and duration vary.
        return sendFlashCommand(transport, duration, flashMode, LedColor.RED, (byte) 3);
    }

    public byte sendFlashPatternFlash(BleTransport transport) {
        // FLASH with duration 0 adds "typ" and "dur" = 0, and six pulses add "pls" = 6. These sit
        // beside the colour bytes 4, 2 and 0.
        return sendColorFlashCommand(transport, (byte) 0, FeedbackMode.FLASH, (byte) 4, (byte) 2, (byte) 0, (byte) 6);
    }

    public byte sendFlashStop(BleTransport transport) {
        // NONE adds "typ" and "die" = 1. With duration 0 and zero pulses, "dur" = 0 and "pls" = 0
        // are packed as well.
        return sendColorFlashCommand(transport, (byte) 0, FeedbackMode.NONE, (byte) 0, (byte) 2, (byte) 0, (byte) 0);
    }

    /**
     * A key is left out when its argument equals the default: RED colour, BOTH mode, duration 5 or
     * 3 pulses. For example, sendRedFlash (duration 0, FLASH, RED, 0 pulses) packs pcl, cmd, typ,
     * dur = 0 and pls = 0.
     */
    private byte sendFlashCommand(BleTransport transport, byte duration, FeedbackMode flashMode, LedColor redOrGreenOrBlue, byte numPulses) {
        byte request = 0;

        try {
            // Number of entries in the map (pls is not counted)
            int n = 2;

            // If only red, no color channel specified

            if (redOrGreenOrBlue != LedColor.RED) ++n;
            if (flashMode != FeedbackMode.BOTH) ++n;
            if (flashMode == FeedbackMode.NONE) ++n;
            if (duration != 5) ++n;

            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("fmp"));

            if (redOrGreenOrBlue != LedColor.RED) {
                String nx = "b";
                // Any colour other than RED and GREEN is sent under "b", and the channel value is
                // always 5.
                if (redOrGreenOrBlue == LedColor.GREEN) nx = "g";
                map.addToMap(new MsgPackString(nx), new MsgPackByte((byte) 5));
            }

            if (flashMode != FeedbackMode.BOTH) {
                // "typ" carries FeedbackMode.toCode of the mode. "die" = 1 is added only for NONE,
                // which is never BOTH and so always reaches this branch.
                map.addToMap(new MsgPackString("typ"), new MsgPackByte(FeedbackMode.toCode(flashMode)));
                if (flashMode == FeedbackMode.NONE) map.addToMap(new MsgPackString("die"), new MsgPackByte((byte) 1));
            }

            if (duration != 5) {
                map.addToMap(new MsgPackString("dur"), new MsgPackByte(duration));
            }

            if (numPulses != 3) {
                map.addToMap(new MsgPackString("pls"), new MsgPackByte(numPulses));
            }

            byte[] fmp = map.pack();
            request = transport.lookupByte("cmd", "fmp");
            transport.postTypedFrame(request, fmp);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Follows the same default rules as sendFlashCommand, except that r, g and b are always packed
     * from the given bytes, so colour has no default.
     */
    private byte sendColorFlashCommand(BleTransport transport, byte duration, FeedbackMode flashMode, byte red, byte green, byte blue, byte numPulses) {
        byte request = 0;

        try {
            // Number of entries in the map
            int n = 5;

            if (flashMode != FeedbackMode.BOTH) ++n;
            if (flashMode == FeedbackMode.NONE) ++n;
            if (duration != 5) ++n;
            if (numPulses != 3) ++n;

            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("fmp"));
            map.addToMap(new MsgPackString("r"), new MsgPackByte(red));
            map.addToMap(new MsgPackString("g"), new MsgPackByte(green));
            map.addToMap(new MsgPackString("b"), new MsgPackByte(blue));

            if (flashMode != FeedbackMode.BOTH) {
                map.addToMap(new MsgPackString("typ"), new MsgPackByte(FeedbackMode.toCode(flashMode)));
                if (flashMode == FeedbackMode.NONE) map.addToMap(new MsgPackString("die"), new MsgPackByte((byte) 1));
            }

            if (duration != 5) {
                map.addToMap(new MsgPackString("dur"), new MsgPackByte(duration));
            }

            if (numPulses != 3) {
                map.addToMap(new MsgPackString("pls"), new MsgPackByte(numPulses));
            }

            byte[] fmp = map.pack();
            request = transport.lookupByte("cmd", "fmp");
            transport.postTypedFrame(request, fmp);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    public byte sendRedFlash(BleTransport transport) {
        // Arguments (0, FLASH, RED, 0) pack typ, dur = 0 and pls = 0.
        return sendFlashCommand(transport, (byte) 0, FeedbackMode.FLASH, LedColor.RED, (byte) 0);
    }

    public byte sendRedFlashDelayed(BleTransport transport) {
        // Same as sendRedFlash but with five pulses, so "pls" = 5.
        return sendFlashCommand(transport, (byte) 0, FeedbackMode.FLASH, LedColor.RED, (byte) 5);
    }

    public byte sendRedNoneFlash(BleTransport transport) {
        // NONE with three pulses packs typ, die = 1 and dur = 0, but no pls.
        return sendFlashCommand(transport, (byte) 0, FeedbackMode.NONE, LedColor.RED, (byte) 3);
    }

    public byte sendResetPen(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("lss"));
            // "ResetPen" is both the packed "lsc" value and the second lookup key. Unlike the
            // other senders, a failure here is not even printed.
            map.addToMap(new MsgPackString("lsc"), new MsgPackString("ResetPen"));
            byte[] fn_lss = map.pack();
            request = transport.lookupByte("lss", "ResetPen");
            transport.postTypedFrame(request, fn_lss);
        } catch (Exception e) {
            // Ignored
        }

        return request;
    }

    public byte sendGetHandOrientation(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("ghs"));
            byte[] fn_ghs = map.pack();
            // No arguments are packed beyond pcl and cmd.
            request = transport.lookupByte("cmd", "ghs");
            transport.postTypedFrame(request, fn_ghs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /** Tells the pen whether it is held in the left hand. */
    public byte sendSetHandOrientation(BleTransport transport, boolean leftHanded) {
        byte request = 0;
        try {
            // true becomes 1 and false becomes 0, packed as an integer under "han".
            int hand = (leftHanded) ? 1:0;
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("shs"));
            map.addToMap(new MsgPackString("han"), new MsgPackInteger(hand));
            byte[] fn_shs = map.pack();
            request = transport.lookupByte("cmd", "shs");
            transport.postTypedFrame(request, fn_shs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    public byte sendGetVolume(BleTransport transport) {
        byte request = 0;
        try {
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("avg"));
            byte[] fn_avg = map.pack();
            // No arguments are packed beyond pcl and cmd.
            request = transport.lookupByte("cmd", "avg");
            transport.postTypedFrame(request, fn_avg);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /** Enables or disables audio on the pen. */
    public byte sendSetVolume(BleTransport transport, boolean allowAudio) {
        byte request = 0;
        try {
            // true becomes 1 and false becomes 0, packed as an integer under "aen".
            int aud = (allowAudio) ? 1:0;
            MsgPackMap map = new MsgPackMap(true);
            map.addToMap(new MsgPackString("pcl"), new MsgPackString("pcp"));
            map.addToMap(new MsgPackString("cmd"), new MsgPackString("avs"));
            map.addToMap(new MsgPackString("aen"), new MsgPackInteger(aud));
            byte[] fn_avs = map.pack();
            request = transport.lookupByte("cmd", "avs");
            transport.postTypedFrame(request, fn_avs);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

}
