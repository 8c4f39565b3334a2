/*
 * Loads a page's graphics file into GraphicsElement objects and exposes them as a collection
 * ordered by element id. The constructor opens the file named by the page's gfx path through the
 * owning document and walks it with a pull parser. Each element tag goes to GraphicsElement.create
 * and then to the element's parse method through a shared AttributeReader. The resulting map
 * supports iteration, size and removal, while adding, clearing and retainAll throw.
 */
package com.belravan.afd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class GraphicsCollection extends AbstractCollection {
    PageTemplate page;
    /**
     * A TreeMap keyed by element id, so iteration runs in ascending id order; a repeated id
     * replaces the earlier element.
     */
    Map elements;

    @Override
    public boolean add(Object obj) {
        return addElement((GraphicsElement)obj);
    }

    GraphicsCollection(PageTemplate pg) {
        super();
        page = pg;
        // try-with-resources closes the stream on every exit. An IOException from openFile for a
        // missing gfx file is also turned into AfdException below.
        try (InputStream stream = pg.owner.openFile(pg.getGfxPath())) {
            elements = new TreeMap();
            XmlPullParser xrp = XmlPullParserFactory.newInstance().newPullParser();
            AttributeReader ar = new AttributeReader(this, xrp);
            xrp.setInput(new BufferedReader(new InputStreamReader(stream, "UTF-8"), 1024));
            int state = 0;
            while (true) {
                int evt = xrp.next();
                String tag = xrp.getName();
                if (evt == XmlPullParser.START_TAG) {
                    switch (state) {
                        case 0:
                        {
                            if ("graphics".equals(tag)) {
                                state = 1;
                            }
                            continue;
                        }
                        // Every start tag inside <graphics> becomes an element, and an unknown tag
                        // name lets UnsupportedOperationException from create propagate. parse
                        // must run before next() moves the parser off the tag.
                        case 1:
                        {
                            GraphicsElement ge = GraphicsElement.create(tag, AfdDocument.parseLongId(xrp.getAttributeValue(null, "elemid")));
                            ge.parse(ar);
                            elements.put(ge.getId(), ge);
                            continue;
                        }
                        default: continue;
                    }
                } else if (evt == XmlPullParser.END_TAG) {
                    switch (state) {
                        case 1:
                        {
                            // A closing </graphics> returns to state 0, so tags between graphics
                            // blocks are ignored until the next <graphics>.
                            if ("graphics".equals(tag))
                                state = 0;
                            continue;
                        }
                        default: continue;
                    }
                } else if (evt == XmlPullParser.END_DOCUMENT)
                    return;
            }
        } catch (IOException ex) {
            throw new AfdException("Unable to load gfx file");
        } catch (XmlPullParserException ex) {
            throw new AfdException("Unable to load gfx file");
        }
    }
    @Override
    public Iterator iterator() {
        return elements.values().iterator();
    }
    @Override
    public int size() {
        return elements.size();
    }
    public boolean addElement(GraphicsElement element) {
        throw new UnsupportedOperationException("not implemented");
    }
    @Override
    public boolean remove(Object obj) {
        // Removes whatever element is stored under obj's id, and returns true only if that stored
        // element is obj itself.
        return (obj instanceof GraphicsElement && elements.remove(((GraphicsElement)obj).getId()) == obj);
    }
    @Override
    public boolean retainAll(Collection coll) {
        throw new UnsupportedOperationException();
    }
    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }
}
