/*
 * Fetches OPDS catalog feeds over HTTP and saves book files to the SD card, with every request
 * aimed at the one URL held in baseLink. requestXMLFromHttp reads the whole feed as UTF-8 text,
 * parses it with dom4j, and turns each entry element into an OPDSEntry, resolving relative links
 * against baseLink through isRelativeURL and getHomeURL. getFileFromHttp streams the response body
 * into a file and reports start, progress and end to the optional listener. getHttpFileSize only
 * reads the declared content length. Errors are printed and swallowed, so callers get an empty or
 * partial list, no file, or -1 rather than an exception.
 */
package com.FenveRen.ShareReader.util;

import com.FenveRen.ShareReader.bookonline.DownloadProgressInterfaceListener;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.OPDSEntry;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class HttpConnectionUtil {

	/**
	 * Target of every request made by this instance, and the base used to resolve relative links
	 * found in a feed.
	 */
	private String baseLink = null;
	/**
	 * Stays null when the one-argument constructor is used; each notify call checks for null
	 * first.
	 */
	private DownloadProgressInterfaceListener listener = null;

	public HttpConnectionUtil(String baseLink) {
		super();
		this.baseLink = baseLink;
	}

	public HttpConnectionUtil(String baseLink,
			DownloadProgressInterfaceListener listener) {
		super();
		this.baseLink = baseLink;
		this.listener = listener;
	}

	/**
	 * Returns one OPDSEntry per direct entry child of the feed root, in document order; an I/O,
	 * parse or null-pointer failure returns whatever entries were collected before it.
	 */
	public ArrayList<OPDSEntry> requestXMLFromHttp() {
		// 用于存储 OPDSEntry 数据单元的容器：OPDSEntry 封装了 OPDS Feed XML 里的 Entry 标签内的内容，为了方便处理进行了处理
		ArrayList<OPDSEntry> opdsEntryList = new ArrayList<OPDSEntry>();
		HttpURLConnection httpUrlConnection = null;
		try {
			// 1、利用 URL 和 URLConnetion 进行连接，2、再通过 InputStream
			// 流对象获取数据
			URL url = new URL(baseLink);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setDoInput(true);
			httpUrlConnection.setConnectTimeout(10000);
			httpUrlConnection.setRequestProperty("User-Agent",
					"iOS-ShareReader-1.0");
			httpUrlConnection.setRequestMethod("GET");
			// Sends the request before the body is read; the status code is discarded, so an error
			// status shows up only as the IOException from getInputStream.
			httpUrlConnection.getResponseCode();
			SRLog.e("MyLink", "file->" + url.getFile());
			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpUrlConnection.getInputStream(), "utf-8"));
			String inputLine = new String();
			// OPDS Feed XML 文件内容，是可以看作数据文本，所以用 BufferedReader.readLine
			// 来读取文本会更加的方便。
			while ((inputLine = in.readLine()) != null) {
				// readLine strips line terminators, so lines are rejoined with a newline, which
				// XML treats the same as the original endings.
				sb.append(inputLine).append('\n');
			}

			// 文本已按 utf-8 解码，直接交给解析器
			StringReader read = new StringReader(sb.toString());
			InputSource source = new InputSource(read);
			SAXReader sax = new SAXReader();// 创建一个SAXReader对象
			org.dom4j.Document document = sax.read(source);
			// 获取根节点元素对象
			Element root = document.getRootElement();
			Iterator<Element> entries = root.elements("entry").iterator();
			if (entries != null) {
				while (entries.hasNext()) {
					Element entry = entries.next();
					OPDSEntry opdsEntry = new OPDSEntry();
					opdsEntry.setEntryId(entry.elementText("id"));
					String title = entry.elementText("title");
					// Only leading spaces are removed, not tabs or trailing spaces; "  Dune"
					// becomes "Dune".
					while (title != null && title.length() > 0 && title.charAt(0) == ' ') {
						title = title.substring(1);
					}
					opdsEntry.setTitle(title);
					// An entry without an author element leaves the author unset.
					Element author = entry.element("author");
					if (author != null) {
						String authorName = author.elementText("name");
						SRLog.e("Author", authorName);
						while (authorName != null && authorName.length() > 0
								&& authorName.charAt(0) == ' ') {
							authorName = authorName.substring(1);
						}
						opdsEntry.setAuthor(authorName);
					}
					List<Element> links = entry.elements("link");
					for (int i = 0; i < links.size(); i++) {
						String type = links.get(i).attributeValue("type");
						String link = links.get(i).attributeValue("href");
						// 没有 type 或 href 的链接无法归类，跳过它而不是丢掉后面的条目
						if (type == null || link == null) {
							continue;
						}
						// Links starting with '/' get the scheme and host from getHomeURL in
						// front. Other relative links replace the last path segment when baseLink
						// ends in .xml or .atom, so a base ending /cat/root.xml plus a.epub gives
						// .../cat/a.epub. Otherwise a slash and the link are appended, so a base
						// ending /cat plus a.epub gives .../cat/a.epub.
						if (isRelativeURL(link)) {
							if (link.charAt(0) == '/') {
								link = this.getHomeURL() + link;
							} else {
								if (baseLink.endsWith(".xml")
										|| baseLink.endsWith(".atom")) {
									link = baseLink.substring(0,
											baseLink.lastIndexOf('/') + 1)
											+ link;
								} else {
									link = baseLink + "/" + link;
								}
							}
						}
						// Image links are sorted by rel: a rel containing "thumbnail" fills the
						// thumbnail slot, and a missing or different rel fills the main image.
						if (type.contains("image/")) {
							String relType = links.get(i).attributeValue("rel");
							if (relType != null && relType.contains("thumbnail")) {
								opdsEntry.setThumbnailImageLink(link);
								SRLog.e("MyImage", "thumbnail:" + link);
							} else {
								opdsEntry.setImageLink(link);
								SRLog.e("MyImage", "image:" + link);
							}
						} else if (type.contains("application/")) {
							// The media subtype, for example "epub+zip" for
							// "application/epub+zip".
							String fileType = type.substring(
									"application/".length(), type.length());
							SRLog.e("HttpConnection", fileType);
							SRLog.e("DownloadLink", link);
							// Navigation feeds (atom+xml, even with parameters after it) become
							// the entry's link. EPUB and PDF links are added as downloads, keyed
							// by the file type constant without its first character. Any other
							// application type is ignored.
							if (type.contains("application/atom+xml")) {
								opdsEntry.setLink(link);
							} else if (fileType.equalsIgnoreCase("epub+zip")) {
								opdsEntry.addDownloadInfo(
										Constant.FileType.EPUB.substring(1), link);
							} else if (fileType.equalsIgnoreCase("pdf")) {
								opdsEntry.addDownloadInfo(
										Constant.FileType.PDF.substring(1), link);
							}
						}
					}
					opdsEntry.setUpdateTime(entry.elementText("updated"));
					opdsEntry.setContent(entry.elementText("content"));
					opdsEntryList.add(opdsEntry);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		return opdsEntryList;
	}

	/**
	 * Downloads baseLink into the documents folder on the SD card and does nothing when no card is
	 * mounted. index identifies this download to the listener, and fileName with fileType form the
	 * fallback name.
	 */
	public void getFileFromHttp(int index, String fileName, String fileType) {
		if (SDCardUtil.isSDCardMounted()) {
			BufferedInputStream inputStream = null;
			String path = "/mnt/sdcard/ShareReader/documents";
			SRLog.e("DownFileName", fileName + ":" + "fileName");
			if (listener != null) {
				listener.notifyDownloadStart(index);
			}
			URL url = null;
			HttpURLConnection conn = null;
			File file = null;
			FileOutputStream fileOutputStream = null;
			boolean complete = false;
			try {
				url = new URL(baseLink);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "iOS-ShareReader-1.0");
				conn.setConnectTimeout(20000);
				// getInputStream sends the request, so the response headers can be read after it.
				inputStream = new BufferedInputStream(conn.getInputStream());
				String field = conn.getHeaderField("Content-Disposition");
				if (field != null) {
					SRLog.e("DownFileName", field + ":" + "field");
					// 从 Content-Disposition 中截取服务器给出的文件名，有无引号均可，没有 filename 时为空
					int nameIndex = field.indexOf("filename=");
					// For the header attachment; filename="book.epub" this yields book.epub;
					// without filename= the name is empty, and the fallback name is used further
					// down.
					String fileName1 = nameIndex == -1 ? "" : field.substring(nameIndex + 9)
							.split(";")[0].replace("\"", "").trim();
					// 只保留文件名部分，去掉其中的目录成分
					fileName1 = fileName1.substring(Math.max(
							fileName1.lastIndexOf('/'),
							fileName1.lastIndexOf('\\')) + 1);
					if (fileName1.equals(".") || fileName1.equals("..")) {
						fileName1 = "";
					}
					SRLog.e("DownFileName", fileName1 + ":" + 0);
					if (fileName1 == null || fileName1.length() == 0) {
						fileName1 = fileName;
						path += (File.separator + fileName1 + "." + fileType);
					} else {
						// The extension is appended unless fileType already occurs anywhere in the
						// name: "book.epub" with type epub stays as it is, while "book" becomes
						// "book.epub".
						if (fileName1.indexOf(fileType) != -1) {
							path += (File.separator + fileName1);
						} else {
							path += (File.separator + fileName1 + "."
									+ fileType);
						}
					}
				} else {
					SRLog.e("DownFileName", fileName + ":" + 1);
					path += (File.separator + fileName + "." + fileType);
				}
				file = new File(path);
				// createNewFile returns false when the path already exists, so an existing file is
				// not overwritten; the replacement name is built from the current time instead.
				if (!file.createNewFile()) {
					// 文件已存在时改用时间作为文件名
					TimeUtil t = new TimeUtil();
					file = new File(path = "/mnt/sdcard/ShareReader/documents"
							+ File.separator + t.dateToFileFormat() + "."
							+ fileType);
					SRLog.e("DownFileName", fileName + ":" + 2);
				}
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[4096 * 10];
				int len;
				// Is -1 when the server sends no length; notifications still fire at each step,
				// but with a percent of 0.
				long size = conn.getContentLength();
				SRLog.e("TotalSize", size + "");
				long readSize = 0;
				long last_p = 0;

				// 每读取 progressStep 字节通知一次进度
				long progressStep = (size > 1024 * 1024 ? 4096 * 10 : 1024 * 5);
				while ((len = inputStream.read(buf)) != -1) {
					readSize += len;
					SRLog.e("MyPercent", "count:" + last_p);
					// Integer division counts the whole steps crossed so far, so a single read
					// that spans several steps sends only one notification.
					if (readSize / progressStep > last_p) {
						last_p = readSize / progressStep;
						float percent = 0;
						if (size > 0) {
							percent = readSize * 1.0f / size;
						}
						SRLog.e("FloatPercent", percent + "");
						if (listener != null) {
							listener.notifyDownloadProgress(index, percent);
						}
					}
					fileOutputStream.write(buf, 0, len);
				}
				inputStream.close();
				fileOutputStream.flush();
				fileOutputStream.close();
				// Set only after the whole body has been copied and both streams have been closed;
				// it gates both the deletion of the file and the end notification below.
				complete = true;
				SRLog.e("Complete", "complete");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} finally {
				// Closes the streams on the failure paths as well; on success they are closed a
				// second time.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			// 下载失败时删除不完整的文件，也不通知下载结束
			if (!complete && file != null) {
				file.delete();
			}
			if (listener != null && complete) {
				listener.notifyDownloadEnd(index);
			}
		}
	}

	private boolean isRelativeURL(String link) {
		if (link != null) {
			String httpHeader = new String("http://");
			int httpLength = 0;
			if (link.length() > httpHeader.length()) {
				httpLength = httpHeader.length();
			} else {
				httpLength = link.length();
			}
			if (link.substring(0, httpLength).equalsIgnoreCase("http://")) {
				// 通过http:开头来确定是否是相对路径，不仅仅是http，还要考虑https等。
				return false;
			} else {
				String httpsHeader = new String("https://");
				if (link.length() > httpsHeader.length()) {
					httpLength = httpsHeader.length();
				} else {
					httpLength = link.length();
				}
				if (link.substring(0, httpLength).equalsIgnoreCase("https://")) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	private String getHomeURL() {
		String rootURL = baseLink;
		int count = 0;
		if (baseLink != null) {
			for (int i = 0; i < baseLink.length(); i++) {
				if (baseLink.charAt(i) == '/') {
					count++;
				}
				if (count >= 3) {
					rootURL = baseLink.substring(0, i);
					break;
				}
			}
		}
		return rootURL;
	}

	private String mergeLink(String homeLink, String URLLink) {
		String combineURL = null;
		String lastUnitHomeLink = null;
		String firstUnitLink = null;
		SRLog.e("mergeLink", homeLink + ":" + URLLink);
		if (homeLink.charAt(homeLink.length() - 1) == '/') {
			homeLink = homeLink.substring(0, homeLink.length() - 1);
		}
		lastUnitHomeLink = homeLink.substring(homeLink.lastIndexOf('/') + 1);
		if (URLLink.charAt(0) == '/') {
			URLLink = URLLink.substring(1);
		}
		firstUnitLink = URLLink.substring(0, URLLink.indexOf('/'));
		if (lastUnitHomeLink != null
				&& lastUnitHomeLink.equalsIgnoreCase(firstUnitLink)) {
			combineURL = homeLink + URLLink.substring(URLLink.indexOf('/'));
		} else {
			combineURL = homeLink + "/" + URLLink;
		}
		SRLog.e("mergeLink", combineURL);
		return combineURL;
	}

	/**
	 * Returns the declared Content-Length, or -1 when the server sends none or the connection
	 * fails. getContentLength sends the request; the body is never read.
	 */
	public long getHttpFileSize() {
		HttpURLConnection conn = null;
		long size = -1;
		try {
			URL url = new URL(baseLink);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "iOS-ShareReader-1.0");
			conn.setConnectTimeout(20000);
			size = conn.getContentLength();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return size;
	}
}
