/*
 * Gives a page template's printed pages as a read-only collection of PageAddress values, one per
 * pattern copy. The list is rebuilt from the owning document on each iterator or size call, so it
 * follows the document's current copies.
 */
package com.belravan.afd;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Pages that use a PageTemplate: the PageAddress of the template's page in each pattern copy.
 */
final class PagesView extends AbstractCollection {
	private final PageTemplate template;

	PagesView(PageTemplate template) {
		this.template = template;
	}

	private List pages() {
		List pages = new ArrayList();
		// A template without pattern has no page address in any copy, so the view is empty.
		if (template.patterned) {
			AfdDocument afd = template.owner;
			int page = 0;
			// Counts the patterned templates before this one to get its place in each copy: with
			// templates 0 and 2 patterned, template 3 gets place 2.
			for (int i = 0; i < template.getIndex(); ++i) {
				page += afd.getPage(i).patterned ? 1 : 0;
			}
			for (int copy = 0; copy < afd.getTotalCopies(); ++copy) {
				pages.add(new PageAddress(afd.getPageAddress(copy, page)));
			}
		}
		return pages;
	}

	@Override
	public Iterator iterator() {
		return pages().iterator();
	}

	@Override
	public int size() {
		return pages().size();
	}
}
