package com.belravan.afd;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.Iterator;

/**
 * The sections of a PageTemplate. Its areas file is not read, so it holds none.
 */
final class SectionsView extends AbstractCollection {
	SectionsView(PageTemplate template) {
	}

	@Override
	public Iterator iterator() {
		return Collections.emptyIterator();
	}

	@Override
	public int size() {
		return 0;
	}
}
