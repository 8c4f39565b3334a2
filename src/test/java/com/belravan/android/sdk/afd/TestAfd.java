package com.belravan.android.sdk.afd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Writes a small AFD for tests: a zip of main.info, synctimes.info, main.document, main.pattern and,
 * for each page, pages/N/gfx.xml (unit mm, a background image, a drawing area, a filled and an empty box)
 * and pages/N/bg.png. Page 0 is a cover without pattern; pages 1 to patternedPages carry the pattern of each copy.
 */
public class TestAfd {

	/** Page size in Anoto units (210 x 297 mm), and the drawing area of each page in mm. */
	public static final int WIDTH = 5600, HEIGHT = 7920;
	public static final String DRAWING_AREA = "x=\"10\" y=\"20\" width=\"190\" height=\"260\"";

	public static File write(File dir, String name, String guid, String title, String startPa, int copies, int patternedPages) throws IOException {
		return write(dir, name, guid, title, startPa, copies, patternedPages, "", "");
	}

	/** As above, with extraPages added at the end of main.document and extraItems at the end of main.pattern. */
	public static File write(File dir, String name, String guid, String title, String startPa, int copies, int patternedPages,
			String extraPages, String extraItems) throws IOException {
		File file = new File(dir, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		put(zip, "main.info", ("title: " + title + "\nguid: " + guid + "\nafdversion: 1.0\npagestart: " + startPa + "\n").getBytes("UTF-8"));
		put(zip, "synctimes.info", "Start-Time: 0\nSync-parameters:\n".getBytes("UTF-8"));
		StringBuilder document = new StringBuilder("<document>");
		for (int page = 0; page <= patternedPages; ++page) {
			document.append("<page basepath=\"pages/").append(page).append("\" areasfile_ref=\"areas.xml\" gfxfile_ref=\"gfx.xml\" width=\"")
					.append(WIDTH).append("\" height=\"").append(HEIGHT).append("\" haspattern=\"").append(page > 0 ? 1 : 0).append("\" hidden=\"0\"/>");
			put(zip, "pages/" + page + "/gfx.xml", ("<graphics><setbase elemid=\"1\" scale=\"mm\"/>"
					+ "<image elemid=\"2\" x=\"0\" y=\"0\" width=\"210\" height=\"297\" src=\"bg.png\" page=\"0\"/>"
					+ "<drawingarea elemid=\"0x0:3\" " + DRAWING_AREA + "/>"
					+ "<box elemid=\"4\" x=\"10\" y=\"285\" width=\"20\" height=\"5\" filled=\"1\"/>"
					+ "<box elemid=\"5\" x=\"40\" y=\"285\" width=\"20\" height=\"5\" filled=\"0\"/></graphics>").getBytes("UTF-8"));
			put(zip, "pages/" + page + "/bg.png", image(page));
		}
		put(zip, "main.document", document.append(extraPages).append("</document>").toString().getBytes("UTF-8"));
		put(zip, "main.pattern", ("<pattern><item start_pa=\"" + startPa + "\" copies=\"" + copies + "\"/>" + extraItems + "</pattern>").getBytes("UTF-8"));
		zip.close();
		return file;
	}

	/** The background image of the given page: a PNG of 10 + page by 14 + page pixels. */
	public static byte[] image(int page) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(10 + page, 14 + page, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}
}
