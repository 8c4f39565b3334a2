package com.belravan.android.sdk.afd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.belravan.afd.AfdDocument;
import com.belravan.afd.DrawingArea;
import com.belravan.afd.GraphicsElement;
import com.belravan.afd.Image;
import com.belravan.afd.PageTemplate;
import com.belravan.afd.UnitScale;
import com.belravan.android.sdk.afd.model.Book;
import com.belravan.android.sdk.afd.model.PageBackground;
import com.belravan.android.sdk.afd.model.PageData;
import com.belravan.android.sdk.afd.model.PageRange;
import com.belravan.android.sdk.pagerange.PageIdUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Answers page look-ups from the AFD files in the afds folder of the external cache
 * (PageIdUtils.getAfdsDir): page info, paper background, page name and location, book and cover image.
 * The service creates it with its context when it starts; later callers pass null.
 */
public class AfdHandler {

	private static final String TAG = AfdHandler.class.getSimpleName();

	private static AfdHandler instance;

	private final Context context;

	private AfdHandler(Context context) {
		this.context = context;
	}

	/**
	 * Returns the handler. A context creates it to read that context's afds folder; null returns the one made before.
	 */
	public static synchronized AfdHandler getInstance(Context context) {
		if (context != null) {
			instance = new AfdHandler(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the page info of the page, with the keys of the pen's page info reply
	 * ("doc", "copy", "page", "pad", "ret"), or null if no AFD holds the page.
	 */
	public Hashtable getPageInfoTable(long pageAddress) {
		Found found = find(pageAddress, null);
		if (found == null) {
			return null;
		}
		try {
			Book book = readBook(found.afd);
			Hashtable doc = new Hashtable();
			doc.put("gui", book.getGuid());
			doc.put("fna", found.file.getName());
			doc.put("nam", book.getTitle());
			if (book.getVersion() != null) {
				doc.put("ver", book.getVersion());
			}
			doc.put("loa", book.getLowPageAddress());
			doc.put("hia", book.getHighPageAddress());
			doc.put("ncp", book.getCopies());
			doc.put("tpg", found.afd.getPageCount());

			Hashtable copy = new Hashtable();
			for (Iterator it = book.getRegions().iterator(); it.hasNext(); ) {
				PageRange region = (PageRange) it.next();
				if (region.getStartAddress() <= pageAddress && pageAddress <= region.getEndAddress()) {
					copy.put("cpy", region.getCopyIndex());
					copy.put("lpa", region.getStartAddress());
					copy.put("hpa", region.getEndAddress());
				}
			}

			PageTemplate template = found.afd.getPage(found.index);
			Hashtable page = new Hashtable();
			page.put("pgw", template.getWidth());
			page.put("pgh", template.getHeight());
			page.put("pgn", found.index);
			page.put("ppn", printedNumber(found));
			Rect crop = (Rect) readBackground(found).get("crop");
			if (crop != null) {
				page.put("x0", crop.left);
				page.put("y0", crop.top);
				page.put("x1", crop.right);
				page.put("y1", crop.bottom);
			}

			Hashtable table = new Hashtable();
			table.put("doc", doc);
			table.put("copy", copy);
			table.put("page", page);
			table.put("pad", pageAddress);
			table.put("ret", 0);
			return table;
		} finally {
			found.afd.close();
		}
	}

	/**
	 * Returns the paper background of the page as the map PaperBackground reads, or null if no AFD holds the page.
	 */
	public PageData getPageData(long pageAddress) {
		Found found = find(pageAddress, null);
		if (found == null) {
			return null;
		}
		try {
			return new PageData(readBackground(found));
		} finally {
			found.afd.close();
		}
	}

	/**
	 * Returns the background image of the page with its size and crop region, or null if no AFD holds the page.
	 */
	public PageBackground getPageBackground(long pageAddress) {
		PageData data = getPageData(pageAddress);
		if (data == null) {
			return null;
		}
		HashMap map = data.getMap();
		return new PageBackground((byte[]) map.get("data"), (Integer) map.get("anotoWidth"), (Integer) map.get("anotoHeight"), (Rect) map.get("crop"));
	}

	/**
	 * Returns the printed page number of the page: its place among the patterned pages of its copy, from 1.
	 */
	public String getPageName(long pageAddress) {
		Found found = find(pageAddress, null);
		if (found == null) {
			return null;
		}
		String name = String.valueOf(printedNumber(found));
		found.afd.close();
		return name;
	}

	/**
	 * Returns the location of the page in its AFD: the path of its page template.
	 */
	public String getPageLabel(long pageAddress) {
		Found found = find(pageAddress, null);
		if (found == null) {
			return null;
		}
		String label = found.afd.getPage(found.index).getPath();
		found.afd.close();
		return label;
	}

	/**
	 * Returns the book of the AFD that holds the page, with a region a copy, or null.
	 */
	public Book getBook(long pageAddress) {
		Found found = find(pageAddress, null);
		if (found == null) {
			return null;
		}
		try {
			return readBook(found.afd);
		} finally {
			found.afd.close();
		}
	}

	/**
	 * Returns the cover image of the AFD whose GUID is imageUri: the background of its first page,
	 * scaled to width and height when both are given. Null if there is none.
	 */
	public Bitmap getImageBitmap(String imageUri, int width, int height) {
		Found found = find(-1, imageUri);
		if (found == null) {
			return null;
		}
		try {
			byte[] data = (byte[]) readBackground(found).get("data");
			Bitmap image = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
			return image != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(image, width, height, true) : image;
		} finally {
			found.afd.close();
		}
	}

	/**
	 * An AFD of the afds folder, opened at one of its pages.
	 */
	private static final class Found {
		final File file;
		final AfdDocument afd;
		final int index;
		final long pageAddress;

		Found(File file, AfdDocument afd, int index, long pageAddress) {
			this.file = file;
			this.afd = afd;
			this.index = index;
			this.pageAddress = pageAddress;
		}
	}

	/**
	 * Opens the AFD of the afds folder that holds the page or, if guid is given, has that GUID (at its first page).
	 * Returns null if none does; unreadable files are skipped.
	 */
	private Found find(long pageAddress, String guid) {
		File dir = PageIdUtils.getAfdsDir(context);
		File[] files = dir != null ? dir.listFiles() : null;
		for (int i = 0; files != null && i < files.length; ++i) {
			AfdDocument afd = null;
			try {
				afd = new AfdDocument(files[i].getPath());
				int index = guid == null ? afd.getPageIndex(pageAddress) : guid.equals(afd.getGuid()) ? 0 : -1;
				if (index >= 0) {
					return new Found(files[i], afd, index, pageAddress);
				}
			} catch (IndexOutOfBoundsException e) {
				// the page is not in this AFD
			} catch (Exception e) {
				Log.w(TAG, "find: unable to read the AFD " + files[i] + ": " + e);
			}
			if (afd != null) {
				afd.close();
			}
		}
		return null;
	}

	/**
	 * Returns the book of the AFD: its GUID, version, title, copies and pages per copy,
	 * and the page addresses of each copy.
	 */
	private static Book readBook(AfdDocument afd) {
		Book book = new Book();
		book.setGuid(afd.getGuid());
		book.setVersion(afd.getAfdVersion());
		book.setTitle(afd.getTitle());
		book.setCopies(afd.getTotalCopies());
		book.setPagesPerCopy(afd.getFlaggedPageCount());
		List regions = new ArrayList();
		for (int copy = 0; copy < book.getCopies(); ++copy) {
			PageRange region = new PageRange();
			region.setCopyIndex(copy);
			region.setStart(afd.getPageAddress(copy, 0));
			region.setEnd(afd.getPageAddress(copy, book.getPagesPerCopy() - 1));
			region.setCount(book.getPagesPerCopy());
			regions.add(region);
		}
		book.setRanges(regions);
		if (!regions.isEmpty()) {
			book.setLowPageAddress(((PageRange) regions.get(0)).getStartAddress());
			book.setHighPageAddress(((PageRange) regions.get(regions.size() - 1)).getEndAddress());
		}
		return book;
	}

	/**
	 * Returns the place of the found page among the patterned pages of its copy, from 1.
	 */
	private static int printedNumber(Found found) {
		int number = 1;
		for (int i = 0; i < found.index; ++i) {
			number += found.afd.getPage(i).isPatterned() ? 1 : 0;
		}
		return number;
	}

	/**
	 * Reads the paper background of the found page as the map PaperBackground reads: the page address,
	 * the page size, the crop region (the first drawing area, in Anoto units) and the file and data of
	 * the first image of the page's gfx file. What can't be read is left out.
	 */
	private static HashMap readBackground(Found found) {
		PageTemplate template = found.afd.getPage(found.index);
		HashMap map = new HashMap();
		map.put("pageAddress", found.pageAddress);
		map.put("anotoWidth", template.getWidth());
		map.put("anotoHeight", template.getHeight());
		try {
			int scale = 1;
			for (Iterator it = template.getGraphics().iterator(); it.hasNext(); ) {
				GraphicsElement element = (GraphicsElement) it.next();
				if (element instanceof UnitScale) {
					scale = ((UnitScale) element).getScaleFactor();
				} else if (element instanceof DrawingArea && !map.containsKey("crop")) {
					map.put("crop", new Rect(Math.round(element.getX() * scale), Math.round(element.getY() * scale),
							Math.round((element.getX() + element.getWidth()) * scale), Math.round((element.getY() + element.getHeight()) * scale)));
				} else if (element instanceof Image && !map.containsKey("filename")) {
					String file = template.getPath() + "/" + ((Image) element).getFile();
					map.put("filename", file);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					InputStream stream = found.afd.getNode(file).openStream();
					byte[] buffer = new byte[2048];
					int len;
					while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
						data.write(buffer, 0, len);
					}
					stream.close();
					map.put("data", data.toByteArray());
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "readBackground: unable to read the page " + template + ": " + e);
		}
		return map;
	}
}
