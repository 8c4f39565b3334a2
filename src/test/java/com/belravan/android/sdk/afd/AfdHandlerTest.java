package com.belravan.android.sdk.afd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Rect;

import com.belravan.afd.AfdDocument;
import com.belravan.afd.Box;
import com.belravan.afd.PageAddress;
import com.belravan.android.sdk.afd.model.Book;
import com.belravan.android.sdk.afd.model.PageBackground;
import com.belravan.android.sdk.pagerange.PageIdUtils;
import com.belravan.android.sdkservice.lsdatastore.data.PaperBackground;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AfdHandlerTest {

	private static final String GUID = "com.example.Notebook";
	/** Two copies of three patterned pages from 2189.0.12.106: the first copy runs into the next book (108 pages a book). */
	private static final long FIRST = PageAddress.parseAddress("2189.0.13.0");
	private static final long SECOND = PageAddress.parseAddress("2189.0.13.2");
	private static final Rect CROP = new Rect(10 * 26, 20 * 26, 200 * 26, 280 * 26);

	private File afd;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		afd = TestAfd.write(PageIdUtils.getAfdsDir(context), "notebook.afd", GUID, "Notebook", "2189.0.12.106", 2, 3);
		AfdHandler.getInstance(context);
	}

	@Test
	public void answersPageLookUpsFromTheAfd() throws Exception {
		AfdHandler handler = AfdHandler.getInstance(null);

		Hashtable info = handler.getPageInfoTable(FIRST);
		Hashtable doc = (Hashtable) info.get("doc");
		assertEquals(GUID, doc.get("gui"));
		assertEquals("notebook.afd", doc.get("fna"));
		assertEquals("Notebook", doc.get("nam"));
		assertEquals(2, doc.get("ncp"));
		assertEquals(4, doc.get("tpg"));
		assertEquals(PageAddress.parseAddress("2189.0.12.106"), doc.get("loa"));
		assertEquals(PageAddress.parseAddress("2189.0.13.3"), doc.get("hia"));
		Hashtable copy = (Hashtable) info.get("copy");
		assertEquals(0, copy.get("cpy"));
		assertEquals(FIRST, copy.get("hpa"));
		Hashtable page = (Hashtable) info.get("page");
		assertEquals(Arrays.asList(TestAfd.WIDTH, TestAfd.HEIGHT, 3, 3), Arrays.asList(page.get("pgw"), page.get("pgh"), page.get("pgn"), page.get("ppn")));
		assertEquals(Arrays.asList(CROP.left, CROP.top, CROP.right, CROP.bottom), Arrays.asList(page.get("x0"), page.get("y0"), page.get("x1"), page.get("y1")));
		assertEquals(FIRST, info.get("pad"));
		assertEquals(0, info.get("ret"));

		// a page of the second copy
		copy = (Hashtable) handler.getPageInfoTable(SECOND).get("copy");
		assertEquals(Arrays.asList(1, PageAddress.parseAddress("2189.0.13.1"), PageAddress.parseAddress("2189.0.13.3")), Arrays.asList(copy.get("cpy"), copy.get("lpa"), copy.get("hpa")));
		assertEquals("2", handler.getPageName(SECOND));
		assertEquals("pages/2", handler.getPageLabel(SECOND));
		Book book = handler.getBook(SECOND);
		assertEquals("Notebook", book.getTitle());
		assertEquals(2, book.getRegions().size());

		PageBackground background = handler.getPageBackground(SECOND);
		assertArrayEquals(TestAfd.image(2), background.getImageData());
		assertEquals(TestAfd.WIDTH, background.getPageWidth());
		assertEquals(CROP, background.getRegionRect());
		PaperBackground paper = new PaperBackground(handler.getPageData(SECOND).getMap());
		assertEquals(SECOND, paper.getPageAddress());
		assertEquals(CROP, paper.getCropRect());
		assertEquals("pages/2/bg.png", paper.getSourceFilename());

		assertEquals(20, handler.getImageBitmap(GUID, 20, 30).getWidth());
	}

	@Test
	public void readsTheAfdPastPageAndPatternElementsWithMissingAttributes() throws Exception {
		TestAfd.write(afd.getParentFile(), afd.getName(), GUID, "Notebook", "2189.0.12.106", 2, 3, "<page basepath=\"pages/4\"/>", "<item copies=\"1\"/>");
		AfdHandler handler = AfdHandler.getInstance(null);

		Hashtable doc = (Hashtable) handler.getPageInfoTable(FIRST).get("doc");
		assertEquals(Arrays.asList(2, 4), Arrays.asList(doc.get("ncp"), doc.get("tpg")));
		assertEquals("2", handler.getPageName(SECOND));
	}

	@Test
	public void readsWhetherABoxIsFilled() throws Exception {
		AfdDocument document = new AfdDocument(afd.getPath());
		List filled = new ArrayList();
		for (Object element : document.getPage(1).getGraphics()) {
			if (element instanceof Box) {
				filled.add(((Box) element).getFilled());
			}
		}
		document.close();
		assertEquals(Arrays.asList(true, false), filled);
	}

	@Test
	public void answersNullWithoutAnAfdAndSkipsDamagedFiles() throws Exception {
		AfdHandler handler = AfdHandler.getInstance(null);
		byte[] bytes = Files.readAllBytes(afd.toPath());
		FileOutputStream broken = new FileOutputStream(new File(afd.getParentFile(), "broken.afd"));
		broken.write(Arrays.copyOf(bytes, bytes.length / 2));
		broken.close();

		for (String address : new String[] { "2189.0.13.4", "2189.0.12.105", "2207.0.13.1" }) {
			long pa = PageAddress.parseAddress(address);
			assertNull(address, handler.getPageInfoTable(pa));
			assertNull(address, handler.getPageData(pa));
			assertNull(address, handler.getPageBackground(pa));
			assertNull(address, handler.getPageName(pa));
			assertNull(address, handler.getPageLabel(pa));
			assertNull(address, handler.getBook(pa));
		}
		assertNull(handler.getImageBitmap("com.example.Other", 20, 30));
		assertNotNull(handler.getPageInfoTable(FIRST));
	}
}
