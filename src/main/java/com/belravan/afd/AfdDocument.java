/*
 * Opens an AFD zip archive and exposes its contents. The constructor opens the zip, reads the
 * key/value main.info into DocumentInfo and synctimes.info into SyncInfo, and may pass segment
 * dimensions to PageAddress. Pages from main.document and pattern items from main.pattern are
 * parsed on first use and cached in the package-visible pages and patterns lists, and the entry
 * tree is built once into root. getPageIndex and getPageAddress combine both lists to map between
 * a page address and a (copy, page) position. Every read goes through the one ZipFile, so none of
 * it works after close().
 */
package com.belravan.afd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class AfdDocument {
    /**
     * Parsed main.info. It is set in the constructor and is never null afterwards, because
     * loadMainInfo builds it even when the entry is missing.
     */
    private DocumentInfo info;
    private SyncInfo syncInfo;
    /**
     * Stays null unless the sync parameters contain the marker checked in loadSyncInfo.
     */
    private DataType dataType;
    private ZipFile zip;
     /**
      * Filled by loadPages with PageTemplate objects in document order. Null means not loaded yet;
      * an empty list means loaded but nothing usable was found.
      */
     List pages;
    /**
     * Guards close() so the zip is closed at most once, even when finalize runs after an explicit
     * close.
     */
    private boolean closed;
    /**
     * Root of the entry tree built by loadEntries; it stays null until the first getNode call.
     */
    AfdNode root;
    /**
     * Filled by loadPatterns with PatternItem objects in file order, with the same
     * null-versus-empty meaning as pages.
     */
    List patterns;
   


    /**
     * Opens the file read-only, the same as passing mode "r".
     */
    public AfdDocument(String file) throws IOException {
        this(file, "r");
    }

    /**
     * Only an existing file is supported: a missing file raises UnsupportedOperationException. Any
     * mode other than "r" or "rw" raises IllegalArgumentException, and both accepted modes open
     * the archive the same way. A null mode fails with NullPointerException at mode.equals.
     */
    public AfdDocument(String file, String mode) throws IOException {
        super();
        if (file == null)
            throw new NullPointerException("Provided 'file' parameter was 'null'.");
        File inp = new File(file);
        if (inp.exists()) {
            if (mode.equals("r") || mode.equals("rw")) {
                // The zip must be open before the two loaders run, since both read entries from
                // it; SyncInfo reads through this object's getEntryStream.
                zip = new ZipFile(inp);
                loadMainInfo();
                loadSyncInfo();
                if (info != null) {
                    applySegmentSettings();
                }

            } else {
                throw new IllegalArgumentException("Bad mode: " + mode);
            }
        } else {
            throw new UnsupportedOperationException("not implemented");
        }
    }
    /**
     * Hands custom segment geometry to PageAddress only when main.info supplies all four values:
     * width, height, pages per book and a page start. The first missing or unparsable value,
     * reported as -1 or null by DocumentInfo, leaves the current settings untouched. For example,
     * width 120, height 90, 50 pages per book and a start address whose getFirstField is 7 lead to
     * addSegment(7, 120, 90, 50).
     */
    private void applySegmentSettings() {
        // segment dimensions
        int segmentPageWidth = info.getSegmentPageWidth();
        if (segmentPageWidth == -1) {
            // no segment specified--use current values
            return;
        }
        int segmentPageHeight = info.getSegmentPageHeight();
        if (segmentPageHeight == -1) {
            // no segment specified--use current values
            return;
        }
        int segmentPagesPerBook = info.getSegmentPagesPerBook();
        if (segmentPagesPerBook == -1) {
            // no segment specified--use current values
            return;
        }
        PageAddress pageStart = info.getPageStart();
        if (pageStart == null) {
            // no segment specified--use current values
            return;
        }

        // register custom segment settings
        int segmentId = pageStart.getFirstField();
        PageAddress.addSegment(segmentId, segmentPageWidth, segmentPageHeight, segmentPagesPerBook);
    }

    /**
     * Builds DocumentInfo from main.info when present. Without the entry a null stream is passed,
     * which gives an empty property map, so the getters return their defaults or null.
     */
    private void loadMainInfo() throws IOException {
        InputStream stream = null;
        ZipEntry entry = zip.getEntry("main.info");
        if (entry != null) {
            stream = zip.getInputStream(entry);
            info = new DocumentInfo(stream);
        } else {
            info = new DocumentInfo(stream);
        }
    }
   
    /**
     * Reads synctimes.info and marks the document as carrying user audio data when the sync
     * parameters contain the fixed marker substring; otherwise dataType stays null.
     */
    private void loadSyncInfo() throws IOException {
        syncInfo = new SyncInfo(this);
        if (syncInfo.getSyncParameters().contains("Paper Replay")) {
            dataType = DataType.USER_AUDIO_DATA;
        }

    }
    /**
     * Closes the archive when the object is collected; close() ignores a second call.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.close();
    }

    /**
     * Can be called more than once. An IOException from closing the zip is swallowed, and the
     * document still counts as closed.
     */
    public void close() {
        if (!closed) {
            try {
                zip.close();
            } catch (IOException ex) {
            }
            closed = true;
        }
    }

    void loadPages() {
        if (pages == null) {
            // The list is installed before parsing, so a failure midway leaves a partial list and
            // later calls do not retry.
            pages = new ArrayList();
            try {
                // A missing entry leaves an empty list, so getPageCount returns 0.
                if (zip.getEntry("main.document") == null) return;
                InputStream stream = zip.getInputStream(zip.getEntry("main.document"));
                XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
                xrp.setInput(new BufferedReader(new InputStreamReader(stream, "UTF-8"), 1024));
                int state = 0;
                while (true) {
                    int evt = xrp.next();
                    String tag = xrp.getName();
                    if (evt == XmlPullParser.START_TAG) {
                        switch (state) {
                            case 0:
                            {
                                if ("document".equals(tag)) {
                                    state = 1;
                                }
                                continue;
                            }
                            case 1:
                            {
                                if ("page".equals(tag)) {
                                    PageTemplate pageElement;
                                    try {
                                        // A missing width, height, haspattern or hidden attribute
                                        // makes Integer.parseInt throw NumberFormatException, so
                                        // only that page is skipped. haspattern and hidden count
                                        // as true for any non-zero integer.
                                        pageElement = new PageTemplate(this, xrp.getAttributeValue(null, "basepath"), xrp.getAttributeValue(null, "areasfile_ref"), xrp.getAttributeValue(null, "gfxfile_ref"), Integer.parseInt(xrp.getAttributeValue(null, "width")), Integer.parseInt(xrp.getAttributeValue(null, "height")), Integer.parseInt(xrp.getAttributeValue(null, "haspattern")) != 0, Integer.parseInt(xrp.getAttributeValue(null, "hidden")) != 0);
                                    } catch (NullPointerException e) {
                                        pageElement = null;
                                    } catch (NumberFormatException e) {
                                        pageElement = null;
                                    }
                                    if (pageElement != null) {
                                        pages.add(pageElement);
                                    }
                                }
                                continue;
                            }
                            default: continue;
                        }
                    }
                    if (evt == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                }
            } catch (IOException ex) {
                // Read or XML errors are only printed; the pages parsed so far stay cached.
                ex.printStackTrace();
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Takes a zero-based index in document order, counting hidden and unpatterned pages. An
     * out-of-range index throws IndexOutOfBoundsException from the list.
     */
    public PageTemplate getPage(int i) {
        loadPages();
        return pages != null ? (PageTemplate) pages.get(i) : null;
    }
    public int getPageCount() {
        loadPages();
        return pages.size();
    }
    /**
     * Counts pages whose patterned flag is set. getPageIndex and getPageAddress use this count as
     * the number of addresses per copy.
     */
    public int getFlaggedPageCount() {
        loadPages();
        int i, c = 0;
        for (i = 0; i < pages.size(); ++i) {
            if (((PageTemplate)pages.get(i)).patterned) {
                ++c;
            }
        }
        return c;
    }
    /**
     * Sums copies over all pattern items; for example, items with 3 and 4 copies give 7.
     */
    public int getTotalCopies() {
        loadPatterns();
        int i, t = 0;
        for (i = 0; i < patterns.size(); ++i) {
            t += ((PatternItem)patterns.get(i)).copies;
        }
        return t;
    }
    public String getAfdVersion() {
        return info.getAfdVersion();
    }
    public String getGuid() {
        return info.getGuid();
    }
    public String getTitle() {
        return info.getTitle();
    }
    public PageAddress getPageStart() {
        return info.getPageStart();
    }
    public PageAddress getPageStop() {
        return info.getPageStop();
    }
    /**
     * Unlike openFile, a missing entry gives null instead of an exception. SyncInfo relies on that
     * to treat synctimes.info as optional.
     */
    public InputStream getEntryStream(String entryName) throws IOException {
        InputStream ret = null;
        ZipEntry e = zip.getEntry(entryName);
        if (e == null) {
            String emsg = "AFD does not contain an entry called '" + entryName + "'.";
        } else {
            ret = zip.getInputStream(e);
        }
        return ret;
    }
    /**
     * Builds the entry tree once from every non-directory zip entry. Each name has its backslashes
     * turned into slashes and is split on /, and existing child nodes are followed. At the first
     * missing segment, addEntry receives that segment, the whole path array and the index of the
     * segment after it. For "a/b/c.xml" when only "a" exists, node a gets addEntry("b", paths, 2,
     * ent); a name whose segments all exist adds nothing.
     */
    private void loadEntries() {
        if (root == null) {
            root = new AfdNode(this);
            Enumeration en = zip.entries();
            while (en.hasMoreElements()) {
                ZipEntry ent = (ZipEntry) en.nextElement();
                if (!ent.isDirectory()) {
                    String name = ent.getName();
                    String[] paths = name.replace('\\', '/').split("/");
                    int i;
                    AfdNode cur;
                    AfdNode p = root;
                    for (i = 0; i < paths.length; ++i) {
                        cur = p.child(paths[i]);
                        if (cur == null) {
                            // i++ passes the current segment and then advances i, so the index
                            // argument points at the following segment.
                            p.addEntry(paths[i++], paths, i, ent);
                            break;
                        } else {
                            p = cur;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the tree segment by segment with the same separator handling as loadEntries. If any
     * segment is absent, the result is a MissingNode for the whole path, so callers never get
     * null.
     */
    public AfdNode getNode(String filePath) {
        loadEntries();
        String[] paths = filePath.replace('\\', '/').split("/");
        AfdNode p = root;
        for (int i = 0; i < paths.length && p != null; ++i) {
            p = p.child(paths[i]);
        }
        return p == null ? new MissingNode(this, this, filePath) : p;
    }

  
    /**
     * Parses main.pattern once in the same way as loadPages: after the <pattern> start tag, each
     * <item> becomes a PatternItem built from its start_pa address and copies count.
     */
    void loadPatterns() {
        if (patterns == null) {
            patterns = new ArrayList();
            try {
                if (zip.getEntry("main.pattern") == null) return;
                InputStream stream = zip.getInputStream(zip.getEntry("main.pattern"));
                XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
                xrp.setInput(new BufferedReader(new InputStreamReader(stream, "UTF-8"), 1024));
                int state = 0;
                while (true) {
                    int evt = xrp.next();
                    String tag = xrp.getName();
                    if (evt == XmlPullParser.START_TAG) {
                        switch (state) {
                            case 0:
                            {
                                if ("pattern".equals(tag)) {
                                    state = 1;
                                }
                                continue;
                            }
                            case 1:
                            {
                                if ("item".equals(tag)) {
                                    PatternItem pi;
                                    try {
                                        // A missing or non-numeric copies value throws
                                        // NumberFormatException and drops only that item.
                                        pi = new PatternItem(PageAddress.parseAddress(xrp.getAttributeValue(null, "start_pa")), Integer.parseInt(xrp.getAttributeValue(null, "copies")));
                                    } catch (NullPointerException e) {
                                        pi = null;
                                    } catch (NumberFormatException e) {
                                        pi = null;
                                    }
                                    if (pi != null) {
                                        patterns.add(pi);
                                    }
                                }
                                continue;
                            }
                            default: continue;
                        }
                    }
                    if (evt == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (XmlPullParserException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Maps a page address to an index into pages. It picks the first pattern item whose
     * comparePage result is non-positive and whose offset divided by the flagged page count is
     * under its copy count. The offset modulo that count then gives the position among patterned
     * pages. With 4 flagged pages and an offset of 9, the copy is 2 and the position is 1; over
     * pages [patterned, unpatterned, patterned, patterned] the result is index 2. If no item
     * matches, or the pages run out, IndexOutOfBoundsException is thrown.
     */
    public int getPageIndex(long pa) {
        loadPages();
        loadPatterns();
        int k = 0;
        PatternItem item = null;
        boolean valid = false;
        for (int i = 0; i < patterns.size(); ++i) {
            item = (PatternItem) patterns.get(i);
            if (item.comparePage(pa) <= 0 && item.offsetOf(pa) / getFlaggedPageCount() < item.copies) {
                valid = true;
                break;
            }
            k += ((PatternItem)patterns.get(i)).copies;
        }
        if (!valid) {
            throw new IndexOutOfBoundsException("page not in page template range");
        }
        int i = 0;
        long pn = item.offsetOf(pa) % getFlaggedPageCount();
        // Each patterned page passed uses up one step of pn, while unpatterned pages are skipped
        // for free. The loop stops on the first patterned page reached once pn is zero.
        while (i < pages.size() && (pn > 0L || !((PageTemplate)pages.get(i)).patterned)) {
            pn -= ((PageTemplate)pages.get(i)).patterned ? 1L : 0L;
            ++i; 
        }
        if (i == pages.size() || pn != 0L) {
            throw new IndexOutOfBoundsException("page not in page template range");
        } else {
            return i;
        }
    }
    

    /**
     * Returns the page address of the given patterned page (0 based) in the given copy (0 based).
     */
    public long getPageAddress(int copy, int page) {
        // Copies are numbered across pattern items in file order. The copy index is reduced by
        // each item's copies until it fits one, and the offset within that item is copy times the
        // flagged page count plus page. With items of 3 and 4 copies, 4 flagged pages, copy 5 and
        // page 1, the second item is used with offset 2*4+1 = 9.
        loadPages();
        loadPatterns();
        for (int i = 0; i < patterns.size(); ++i) {
            PatternItem item = (PatternItem) patterns.get(i);
            if (copy < item.copies) {
                // The (long) cast widens copy before multiplying, so large copy numbers do not
                // overflow int.
                return item.addressAt((long) copy * getFlaggedPageCount() + page);
            }
            copy -= item.copies;
        }
        throw new IndexOutOfBoundsException("copy not in pattern range");
    }

    public InputStream openEntryStream(ZipEntry entry) throws IOException {
        return zip.getInputStream(entry);
    }
    /**
     * Throws IOException for a missing entry rather than returning null.
     */
    public InputStream openFile(String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            throw new IOException("File not found: " + name);
        }
        return openEntryStream(entry);
    }
  

   
    /**
     * Accepts three forms. In "prefix:suffix", the first two characters of the prefix are dropped,
     * both halves are read as hex, and they are joined as the high and low 32 bits. The other
     * forms are a "0x" hex value and a plain decimal. For example, "0x1:2" gives (1 << 32) | 2 =
     * 0x100000002.
     */
    protected static long parseLongId(String idStr) {
        if (idStr.contains(":")) {
            String[] parts = idStr.split(":");
            long tpref = (Long.parseLong(parts[0].substring(2), 0x10)) << 32;
            long tsuf = Long.parseLong(parts[1], 0x10);
            return tpref | tsuf;
        } else if (idStr.startsWith("0x")) {
            return Long.parseLong(idStr.substring(2), 0x10);
        } else {
            return Long.parseLong(idStr);
        }
    }
    /**
     * A "0x" value is parsed as a hex long and widened to float, so "0x10" yields 16.0; anything
     * else goes through Float.parseFloat.
     */
    public static float parseFloatValue(String valStr) {
        if (valStr.startsWith("0x")) {
            return Long.parseLong(valStr.substring(2), 0x10);
        } else {
            return Float.parseFloat(valStr);
        }
    }
    /**
     * Parses hex when the text has a "0x" prefix and decimal otherwise; for example, "0x1F" gives
     * 31. Invalid text throws NumberFormatException.
     */
    public static int parseIntValue(String valStr) {
        if (valStr.startsWith("0x")) {
            return Integer.parseInt(valStr.substring(2), 16);
        } else {
            return Integer.parseInt(valStr, 10);
        }
    }
   
}
