/*
 * Checks PageIdUtils on dotted page ids: padded parts, a five-part id whose leading 0 is dropped
 * when formatted, −1 formatted as an invalid address, and a two-part id rejected.
 */
package com.belravan.android.sdk.pagerange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageIdUtilsTest {

	@Test
	public void parsesAndFormatsPageIds() {
		// zero-padded parts are decimal
		assertEquals(PageIdUtils.parsePageId("2189.0.12.8"), PageIdUtils.parsePageId("2189.0.012.08"));
		assertEquals("2189.0.12.8", PageIdUtils.formatPageId(PageIdUtils.parsePageId("0.2189.0.12.8")));
		assertEquals("<Invalid page address>", PageIdUtils.formatPageId(-1));
		assertFalse(PageIdUtils.isValidId("12.8"));
	}
}
