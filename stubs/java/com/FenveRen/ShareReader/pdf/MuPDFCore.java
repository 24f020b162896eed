/*
 * Stand-in for MuPDF's native core (MuPDFCore with libmupdf.so), which no registry serves. It hands
 * on to Apache PDFBox to open a file, count its pages, read its outline and draw a page into a Bitmap.
 */
package com.FenveRen.ShareReader.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MuPDFCore {
	public static class OutlineItem {
		public final int level;
		public final String title;
		public final int page;

		OutlineItem(int level, String title, int page) {
			this.level = level;
			this.title = title;
			this.page = page;
		}
	}

	private final PDDocument doc;

	public MuPDFCore(String path) throws IOException {
		doc = Loader.loadPDF(new File(path));
	}

	public int countPages() {
		return doc.getNumberOfPages();
	}

	public ArrayList<OutlineItem> getOutline() throws IOException {
		ArrayList<OutlineItem> items = new ArrayList<OutlineItem>();
		if (doc.getDocumentCatalog().getDocumentOutline() != null) {
			addOutline(doc.getDocumentCatalog().getDocumentOutline(), 0, items);
		}
		return items;
	}

	private void addOutline(PDOutlineNode node, int level, ArrayList<OutlineItem> items) throws IOException {
		for (PDOutlineItem item : node.children()) {
			items.add(new OutlineItem(level, item.getTitle(), doc.getPages().indexOf(item.findDestinationPage(doc))));
			addOutline(item, level + 1, items);
		}
	}

	/** Draws the page scaled to fit the bitmap, on white; a page that fails to render stays white. */
	public void drawPage(Bitmap bm, int page) {
		bm.eraseColor(Color.WHITE);
		PDRectangle box = doc.getPage(page).getCropBox();
		float scale = Math.min(bm.getWidth() / box.getWidth(), bm.getHeight() / box.getHeight());
		try {
			BufferedImage image = new PDFRenderer(doc).renderImage(page, scale);
			int w = Math.min(image.getWidth(), bm.getWidth());
			int h = Math.min(image.getHeight(), bm.getHeight());
			bm.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		try {
			doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
