/*
 * Reads an unpacked EPUB directory and turns its XML into ContentValues rows. The constructor
 * follows container.xml to the OPF package file, scans the OPF manifest for the NCX file and a
 * cover image, and caches the manifest's href/id pairs. getBookInfo, getEpubSpine and
 * getEpubChapter then re-read the OPF or NCX to return book metadata, one row per spine entry, or
 * a flattened table of contents. getEpubSpine and getEpubChapter both reset the shared list field,
 * and readNavMap appends into it. Every parser comes from newSAXReader.
 */
package com.FenveRen.ShareReader.util;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EpubXML {
	// / <summary>
	// / 进行xml文件的操作
	// / </summary>
	// / <remarks>
	// / <list type="">
	// / <listheader>
	// / <term>term</term>
	// / <enscription>xml相关文件</enscription>
	// / </listheader>
	// / <item>
	// / <term>
	// / container.xml</term>
	// / </item>
	// / <item>
	// / <term>
	// / opf.xml</term>
	// / </item>
	// / <item>
	// / <term>
	// / ncx.xml</term>
	// / </item>
	// / </list>
	// / </remarks>

	private File rootFile = null;
	/**
	 * Fixed at META-INF/container.xml under the root. opfFile stays null until getOpfFile finds a
	 * full-path, and ncxFile is set only when a manifest item's id is exactly "ncx".
	 */
	private File containerFile = null;
	private File opfFile = null;
	private File ncxFile = null;
	/**
	 * Path string, taken first from the OPF manifest and otherwise filled by the directory walk in
	 * getBookInfo.
	 */
	private String coverImage = null;
	/**
	 * Output buffer shared by getEpubSpine, getEpubChapter and readNavMap; each public call
	 * replaces it before filling it.
	 */
	private ArrayList<ContentValues> list = null;
	/**
	 * Built once in the constructor; readNavMap uses it to turn a content src into a manifest id.
	 */
	private ArrayList<HashMap<String, String>> manifestList = null;
	private Context mContext;
	/**
	 * Matched case-insensitively against the text after a file name's last dot.
	 */
	private String[] imageExtensions = {"jpg","png"};

	// / <summary>
	// / epub解压之后电子书的根目录
	// / </summary>
	public EpubXML(File rootPath,Context context) {
		mContext = context;
		// If the root is missing, every file field and manifestList stay null, and the public
		// methods return empty results. The calls below must run in this order, because the later
		// two read opfFile, which getOpfFile sets.
		if (rootPath.exists()) {
			this.rootFile = rootPath;
			this.containerFile = new File(rootFile.getPath()
					+ "/META-INF/container.xml");
			getOpfFile(this.containerFile); // 读取container.xml 并获得opf文件的路径
			getNcxFileAndCoverImage(this.opfFile); // 读取opf.xml 并获得ncx文件路径和封面图片
			this.manifestList = getManifest();
		}
	}

	// 书中的外部实体和外部DTD一律读作空文本，不读取本机文件或网络
	private SAXReader newSAXReader() {
		SAXReader reader = new SAXReader();
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader;
	}

	private void getOpfFile(File path) {
		if (path.exists()) {
			try {
				SAXReader reader = newSAXReader();
				Document doc = reader.read(path);
				Element rootElm = doc.getRootElement(); // rootElm为根节点
				// Only the first rootfile element is read, and its full-path is resolved against
				// the unpacked root directory.
				Element root = rootElm.element("rootfiles").element("rootfile"); // 获取opf文件的路径
				String filepath = root.attributeValue("full-path");
				if (filepath != null)
					this.opfFile = new File(this.rootFile.getPath() + "/"
							+ filepath);
			} catch (DocumentException ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Case-insensitive substring test: id "Cover-Img" with media-type "image/jpeg" is true, while
	 * id "cover" with "application/xhtml+xml" is false.
	 */
	private boolean isCoverImageNode(String id,String media_type){
		id = id.toLowerCase();
		media_type = media_type.toLowerCase();
		if(id.indexOf("cover") > -1 && media_type.indexOf("image") > -1 ){
			return true;
		}
		return false;
	}
	private void getNcxFileAndCoverImage(File fPath) {
		if (fPath == null || !fPath.exists())
			return;
		try {
			SAXReader reader = newSAXReader();

			Document doc = reader.read(fPath); // doc为content.opf文件的文档内容
			Element rootElm = doc.getRootElement(); // rootElm为content.opf文件的根节点
			Element manifest = rootElm.element("manifest");
			List<Element> items = manifest.elements("item");
			Iterator<Element> items_iterator = items.iterator();
			if (items_iterator != null) {
				while (items_iterator.hasNext()) {
					Element item = items_iterator.next();
					// The ncx id comparison is exact and case-sensitive. A later matching item
					// overwrites an earlier one for both the NCX file and the cover. Hrefs are
					// resolved against the OPF file's own directory.
					if(item.attributeValue("id").equals("ncx"))
					{
						File file = new File(fPath.getParent() + File.separator
								+ item.attributeValue("href"));
						this.ncxFile = file;
					}
					else 
					{
						if(isCoverImageNode(item.attributeValue("id"), item.attributeValue("media-type"))){
							item.attributeValue("id");
							File file = new File(fPath.getParent() + File.separator
									+ item.attributeValue("href"));
							this.coverImage = file.getPath();
						}						
					}
				}
			}
		} catch (DocumentException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Depth-first pre-order walk: each navPoint adds its row before recursing into its child
	 * navPoints at level + 1. Example: navPoint A containing B, followed by C, yields rows A(0),
	 * B(1), C(0).
	 */
	private void readNavMap(int level, int bookID, Element navMap) {
		List<Element> items = navMap.elements("navPoint");
		if (items.size() < 1)
			return;

		Iterator<Element> items_iterator = items.iterator();
		while (items_iterator.hasNext()) {
			Element item = items_iterator.next();
			ContentValues cValues = new ContentValues();
			cValues.put("bookId", bookID);
			cValues.put("chapterLevel", level);
			// navId is set only when a manifest href equals the src ignoring case. A src such as
			// "ch1.html#s2" does not equal "ch1.html", so that row has no navId.
			for(int i = 0 ; i < manifestList.size(); i++){
				if(manifestList.get(i).get("href").equalsIgnoreCase(item.element("content").attributeValue("src"))){
					cValues.put("navId", manifestList.get(i).get("id"));
					break;
				}
			}
			
			cValues.put("pageIndex", 0);
			cValues.put("playOrder", item.attributeValue("playOrder"));
			// The stored src is resolved against the NCX file's directory, not the OPF's.
			cValues.put(
					"src",
					new File(ncxFile.getParent() + '/'
							+ item.element("content").attributeValue("src"))
							.getPath());
			cValues.put("text", item.element("navLabel").elementText("text"));
			 
			list.add(cValues);
			readNavMap(level + 1, bookID, item);
		}
	}

	/**
	 * Returns an empty result when there is no OPF file and null when parsing fails. Only
	 * publisher gets a default ("unknown"); title, creator and subject may be null.
	 */
	public ContentValues getBookInfo(String bookPath) {
		ContentValues cValues = new ContentValues();
		if (opfFile == null)
			return cValues;
		try {
			SAXReader reader = newSAXReader();
			Document doc = reader.read(opfFile); // doc为content.opf文件的文档内容
			Element rootElm = doc.getRootElement(); // rootElm为content.opf文件的根节点
			Element metadata = rootElm.element("metadata"); // 获取metadata节点
			cValues.put("name", metadata.elementText("title"));
			cValues.put("author", metadata.elementText("creator"));
			if (metadata.elementText("publisher") == null)
				cValues.put("publisher", "unknown");
			else
				cValues.put("publisher", metadata.elementText("publisher"));
			cValues.put("subject", metadata.elementText("subject"));
			cValues.put("path", bookPath);
			// The directory walk runs only when the manifest yielded no cover. Its result is kept
			// in the field, so later calls skip the walk.
			if(coverImage == null){
				recurseSearchingCoverImage(rootFile);
			}
			if(coverImage != null){
				cValues.put("coverImage", coverImage);
			}

		} catch (DocumentException ex) {
			ex.printStackTrace();
			cValues = null;
		}
		return cValues;
	}

	// 获取manifest
	private ArrayList<HashMap<String, String>> getManifest() {
		// One map per manifest item, in document order, holding its href and id attributes.
		ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
		if (opfFile == null)
			return mList;

		try {
			SAXReader reader = newSAXReader();

			Document doc = reader.read(opfFile); // doc为content.opf文件的文档内容
			Element rootElm = doc.getRootElement(); // rootElm为content.opf文件的根节点
			Element manifest = rootElm.element("manifest");
			List<Element> items = manifest.elements("item");
			Iterator<Element> iter_item = items.iterator();
			SRLog.e("getManifest","begin");
			while (iter_item.hasNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e_item = iter_item.next();
				map.put("href", e_item.attributeValue("href"));
				map.put("id", e_item.attributeValue("id"));

				mList.add(map);
			}
		} catch (DocumentException ex) {
			ex.printStackTrace();
		}
		return mList;
	}

	/**
	 * epubIndex counts from 0 in spine order. path comes from the manifest item whose id equals
	 * the itemref's idref; if none matches, the row has no path.
	 */
	public ArrayList<ContentValues> getEpubSpine(int bookID) {
		list = new ArrayList<ContentValues>();
		if (opfFile == null)
			return list;

		try {
			SAXReader reader = newSAXReader();

			Document doc = reader.read(opfFile); // doc为content.opf文件的文档内容
			Element rootElm = doc.getRootElement(); // rootElm为content.opf文件的根节点
			Element spine = rootElm.element("spine");
			List<Element> itemrefs = spine.elements("itemref");
			Iterator<Element> iter_itemrefs = itemrefs.iterator();

			Element manifest = rootElm.element("manifest");
			List<Element> items = manifest.elements("item");
			if (iter_itemrefs != null) {
				int index = 0;
				while (iter_itemrefs.hasNext()) {
					ContentValues cValues = new ContentValues();
					Element e_itemref = iter_itemrefs.next();
					cValues.put("epubIndex", index++);
					cValues.put("pageIndex", 0);
					cValues.put("pageCount", 0);
					cValues.put("spineName", e_itemref.attributeValue("idref"));
					cValues.put("bookId", bookID);

					Iterator<Element> iter_item = items.iterator();
					while (iter_item.hasNext()) {
						Element e_item = iter_item.next();
						if (e_item.attributeValue("id").equals(
								e_itemref.attributeValue("idref"))) {
							File item = new File(opfFile.getParent()
									+ File.separator
									+ e_item.attributeValue("href"));
							String path = item.getPath();

							cValues.put("path", path);
							break;
						}
					}
					list.add(cValues);

				}
			}
			// The directory containing the first spine entry's file is handed to
			// TemplateUtil.copyJs after all rows are built.
			TemplateUtil templateUtil = new TemplateUtil(mContext);
			templateUtil.copyJs( new File(list.get(0).getAsString("path")).getParent() );
		} catch (DocumentException ex) {
			// On a parse failure the caller receives null instead of a partial list.
			list = null;
			ex.printStackTrace();
		}

		return list;
	}

	/**
	 * Starts the navMap walk at level 0. Rows come back in the NCX's document order with their
	 * nesting depth.
	 */
	public ArrayList<ContentValues> getEpubChapter(int bookID) {
		list = new ArrayList<ContentValues>();
		if (ncxFile == null)
			return list;
		try {
			SAXReader reader = newSAXReader();

			Document doc = reader.read(ncxFile); // doc为toc.ncx文件的文档内容
			Element rootElm = doc.getRootElement(); // rootElm为toc.ncx文件的根节点
			Element navMap = rootElm.element("navMap");
			readNavMap(0, bookID, navMap);

		} catch (DocumentException ex) {
			list = null;
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Depth-first search of the unpacked tree. The check at entry stops further descent once
	 * coverImage is set, and the file order follows whatever listFiles returns.
	 */
	private void recurseSearchingCoverImage(File topFile){
		if(topFile == null || coverImage != null){
			return;
		}
		
		File[] files = topFile.listFiles();
		if(files == null)
			return;
		int i = 0;
		int len = files.length;
		for(i = 0;i < len; i++){
			if(files[i].isDirectory()){
				recurseSearchingCoverImage(files[i]);
			}
			else{
				if(isCoverImageFile(files[i])){
					coverImage = files[i].getPath();
					return;
				}
			}
		}
	}
	/**
	 * Requires "cover" anywhere in the name, in any case, and an extension after the last dot that
	 * is listed in imageExtensions. "Cover.JPG" passes; "cover." and "cover.jpeg" do not.
	 */
	private boolean isCoverImageFile(File file){
		boolean result = false;
		if(file != null){
			String name = file.getName();
			if(name != null && name.toLowerCase().indexOf("cover") != -1){
				int dotIndex = name.lastIndexOf('.');
				if(dotIndex != -1 && dotIndex < name.length() - 1){
					String fileType = name.substring(dotIndex + 1);
					if(fileType != null){
						int len = imageExtensions.length , i;
						for(i=0; i < len;i++){
							if(fileType.equalsIgnoreCase(imageExtensions[i])){
								return true;
							}
						}
					}
				}
			}
		}
		return result;
	}
	
}
