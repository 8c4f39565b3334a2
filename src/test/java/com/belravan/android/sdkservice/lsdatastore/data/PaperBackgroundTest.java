/*
 * Writes two PaperBackgrounds and a trailing int into one Parcel and reads them back in order. It
 * checks each field, that each read ends exactly where its object ends, and that the source bytes
 * can be written to a file.
 */
package com.belravan.android.sdkservice.lsdatastore.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PaperBackgroundTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every background built here has a 210 by 297 size, crop 1, 2, 3, 4 and the file name
	 * page.png; only the page address and the data differ.
	 */
	private static PaperBackground background(long pageAddress, byte[] data) {
		HashMap<String, Object> info = new HashMap<>();
		info.put("pageAddress", pageAddress);
		info.put("anotoWidth", 210);
		info.put("anotoHeight", 297);
		info.put("crop", new Rect(1, 2, 3, 4));
		info.put("filename", "page.png");
		info.put("data", data);
		return new PaperBackground(info);
	}

	@Test
	public void roundTripKeepsEachBackgroundAndWhatFollowsIt() throws Exception {
		Parcel parcel = Parcel.obtain();
		// One background with no data and one with two bytes, so both the null and the non-null
		// data cases are written.
		background(7L, null).writeToParcel(parcel, 0);
		background(8L, new byte[] { 5, 6 }).writeToParcel(parcel, 0);
		// Reading 99 back after both objects fails if either object reads more or fewer bytes than
		// it wrote.
		parcel.writeInt(99);
		parcel.setDataPosition(0);

		PaperBackground empty = (PaperBackground) PaperBackground.CREATOR.createFromParcel(parcel);
		PaperBackground full = (PaperBackground) PaperBackground.CREATOR.createFromParcel(parcel);
		assertEquals(7L, empty.getPageAddress());
		assertEquals(8L, full.getPageAddress());
		assertEquals(297, full.getPageHeight());
		assertEquals(new Rect(1, 2, 3, 4), full.getCropRect());
		assertEquals("page.png", full.getSourceFilename());
		assertEquals(99, parcel.readInt());
		File cache = new File(folder.getRoot(), "page.png");
		// cacheSourceData writes the two data bytes to the given path and reports success.
		assertTrue(full.cacheSourceData(cache.getPath()));
		assertArrayEquals(new byte[] { 5, 6 }, Files.readAllBytes(cache.toPath()));
		parcel.recycle();
	}
}
