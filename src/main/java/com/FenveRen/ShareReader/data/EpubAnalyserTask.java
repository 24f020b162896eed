/*
 * Measures how many pages each spine item of a stored EPUB book fills by loading the items one at
 * a time into an off-screen web view, then saves the results to the database. run loads the book's
 * spine and contents entries and calls calculatePage, which loads the item at index.
 * onPageFinished then calls the page script with that index and advances index, and the page
 * reports back through EpubAnalyserJsObject.setPageArguments. That callback's delayed step records
 * the count and start page, then loads the next item. Start pages build up in offset, so items are
 * measured strictly in spine order, and after the last one updateTables saves everything in a
 * single transaction.
 */
package com.FenveRen.ShareReader.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.data.Constant.BookNoteTable;
import com.FenveRen.ShareReader.data.Constant.BookTable;
import com.FenveRen.ShareReader.data.Constant.BookmarkTable;
import com.FenveRen.ShareReader.data.Constant.EpubChapterTable;
import com.FenveRen.ShareReader.data.Constant.EpubSpineTable;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.FenveRen.ShareReader.info.BookNote;
import com.FenveRen.ShareReader.info.Bookmark;
import com.FenveRen.ShareReader.info.EpubChapter;
import com.FenveRen.ShareReader.info.EpubSpine;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.FenveRen.ShareReader.util.TemplateUtil;
import com.FenveRen.ShareReader.util.XMLUtil;
import com.FenveRen.ShareReader.view.HtmlViewActivity;
import com.FenveRen.ShareReader.view.TmpWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EpubAnalyserTask implements Runnable {
	
	private TmpWebView mWebView;
	private ArrayList<EpubSpine> epubSpineList = null;
	private ArrayList<EpubChapter> epubChapterList = null;
	/**
	 * Maps a position in epubChapterList to the page count of the spine item whose name matches
	 * that entry's navId. Entries with no such spine item get no key.
	 */
	private HashMap<Integer, Integer> chapterPageCountList = new HashMap<Integer, Integer>();
	private TemplateUtil templateUtil;
	private EpubAnalyserJsObject epubAnalyserJsObject;
	private EpubAnalyserJsObjectHandler epubAnalyserJsObjectHandler = null;
	private Context mContext;
	private int bookId;
	/**
	 * Position of the next spine item to load. It rises in onPageFinished before the page reports
	 * back, so during the delayed step it already points one past the item being counted.
	 */
	private int index;
	private SharedPreferences settings;
	
	public EpubAnalyserTask(Context context, int bookId) {
		this.bookId = bookId;
		index = 0;
		mContext = context;
		templateUtil = new TemplateUtil(mContext);
		settings = mContext.getSharedPreferences(Settings.SETTINGS_NAME, Context.MODE_PRIVATE);
		mWebView = new TmpWebView(mContext);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		epubAnalyserJsObject = new EpubAnalyserJsObject();
		
		// Page script reaches EpubAnalyserJsObject under this name. It needs the JavaScript
		// setting enabled above.
		mWebView.addJavascriptInterface(epubAnalyserJsObject, "AnalyserJsObject");
		
 		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				
				super.onPageFinished(view, url);
				
				// Sends the current spine index to the page's setPageArguments function, then
				// advances index so the next calculatePage loads the following item.
				mWebView.loadUrl("javascript:setPageArguments("+ (index++) +")");
			}
			
		});
	}

	@Override
	public void run() {
		epubAnalyserJsObjectHandler = new EpubAnalyserJsObjectHandler();
		
		if (HtmlViewActivity.mWebView != null) {
			HtmlViewActivity.mWebView.notifyAnalyserStart(bookId);
		}
		SRDBHelper mHelper = new SRDBHelper(mContext);
		epubSpineList = mHelper.getEpubSpinesByBookId(bookId);
		epubChapterList = mHelper.getEpubChaptersByBookId(bookId);
		if (mHelper != null) {
			mHelper.close();
		}
		
		calculatePage();
	}
	
	private void calculatePage() {
		// Once index reaches the list size nothing is loaded, which ends the chain. An empty spine
		// list ends it at once, and updateTables never runs.
		if (index < epubSpineList.size()) {
			String path = epubSpineList.get(index).getPath();
			File file = new File(path);
			SRLog.e("EpubAnalyserTask",file.getPath());
			XMLUtil xmlUtil = new XMLUtil(mContext, file, templateUtil.getTemplate(), templateUtil.getJavaScript());
			String data = xmlUtil.MergeHtml();
			String baseUri = Uri.fromFile(new File(file.getParent())).toString() + "/";
			mWebView.loadDataWithBaseURL(baseUri, data, "text/html", "utf-8", null);
		}
	}

	/**
	 * Offset is the book's total page count, the sum of every spine item's count.
	 */
	private void updateTables(int offset) {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		SQLiteDatabase sql = mHelper.getWritableDatabase();
		// All updates below are committed together, because setTransactionSuccessful comes before
		// endTransaction.
		sql.beginTransaction();
		
		// The font size and line height in effect when the counts are saved are stored with the
		// total.
		int fontSize = settings.getInt(Settings.FONT_SIZE, Settings.default_font_size);
		Float lineHeight = settings.getFloat(Settings.LINE_HEIGHT, Settings.default_line_height);
		
		String sqlString = "UPDATE " + BookTable.TABLE_NAME + 
				" SET " + BookTable.TOTAL_PAGE + "=" + offset + 
				"," + BookTable.FONT_SIZE + "=" + fontSize +
				"," + BookTable.LINE_HEIGHT + "=" + lineHeight +
				" WHERE " + BookTable.BOOK_ID + "=" + bookId;
		sql.execSQL(sqlString);
		int i=0, j=0;
		for (i=0;i<epubSpineList.size();i++) {
			sqlString = "UPDATE " + EpubSpineTable.TABLE_NAME +
					" SET "+ EpubSpineTable.PAGE_COUNT + "=" + epubSpineList.get(i).getPageCount() +
					" , "+ EpubSpineTable.PAGE_INDEX + "=" + epubSpineList.get(i).getPageIndex() + 
					" WHERE " + EpubSpineTable.EPUB_SPINE_ID + "=" + epubSpineList.get(i).getEpubSpineId();
			sql.execSQL(sqlString);
			// The first contents entry whose navId matches this spine item takes its start page
			// and page count. The break leaves any later entries with the same navId unchanged.
			for (j=0;j<epubChapterList.size();j++) {
				if (epubChapterList.get(j).getNavId().equals(epubSpineList.get(i).getSpineName())) {
					epubChapterList.get(j).setPageIndex(epubSpineList.get(i).getPageIndex());
					chapterPageCountList.put(j, epubSpineList.get(i).getPageCount());
					sqlString = "UPDATE " + EpubChapterTable.TABLE_NAME +
							" SET "+ EpubChapterTable.PAGE_INDEX + "=" + epubChapterList.get(j).getPageIndex() +
							" WHERE " + EpubChapterTable.EPUB_CHAPTER_ID + "=" + epubChapterList.get(j).getEpubChapterId();
					sql.execSQL(sqlString);
					break;
				}
			}
		}
		ArrayList<Bookmark> bookmarkList = mHelper.getBookmarksByBookId(bookId);
		for (i=0;i<bookmarkList.size();i++) {
			for (j=0;j<epubChapterList.size();j++) {
				// a contents entry without a spine item of its own has no page count: the next one of that name is looked for
				if (bookmarkList.get(i).getChapterName().equals(epubChapterList.get(j).getText()) && chapterPageCountList.containsKey(j)) {
					float chapterPages = chapterPageCountList.get(j);
					// The fraction times the chapter's pages, truncated, becomes a zero-based page
					// inside the chapter. For example, 0.5 of 10 pages gives 5, then 4, and
					// anything under 1 gives 0. That page is then added to the chapter's start
					// page.
					int pageInOffset = Float.valueOf(bookmarkList.get(i).getChapterPercent() * chapterPages).intValue();
					if (pageInOffset < 1) {
						pageInOffset = 0;
					} else {
						pageInOffset--;
					}
					int pageIndex = epubChapterList.get(j).getPageIndex() + pageInOffset;
					sqlString = "UPDATE " + BookmarkTable.TABLE_NAME + 
							" SET " + BookmarkTable.PAGE_INDEX + "=" + pageIndex + 
							" WHERE " + BookmarkTable.BOOKMARK_ID + "=" + bookmarkList.get(i).getBookmarkId();
					sql.execSQL(sqlString);
					// Only the first matching contents entry sets the bookmark's page.
					break;
				}
			}
		}
		ArrayList<BookNote> bookNoteList = mHelper.getBookNotesByBookId(bookId);
		for (i=0;i<bookNoteList.size();i++) {
			// There is no break here, so each matching entry runs its own update and the value
			// from the last match is what stays.
			for (j=0;j<epubChapterList.size();j++) {
				if (bookNoteList.get(i).getChapterName().equals(epubChapterList.get(j).getText()) && chapterPageCountList.containsKey(j)) {
					float chapterPages = chapterPageCountList.get(j);
					int pageInOffset = Float.valueOf(bookNoteList.get(i).getChapterPercent() * chapterPages).intValue();
					if (pageInOffset < 1) {
						pageInOffset = 0;
					} else {
						pageInOffset--;
					}
					int pageIndex = epubChapterList.get(j).getPageIndex() + pageInOffset;
					sqlString = "UPDATE " + BookNoteTable.TABLE_NAME + 
							" SET " + BookNoteTable.PAGE_INDEX + "=" + pageIndex + 
							" WHERE " + BookNoteTable.NOTE_ID + "=" + bookNoteList.get(i).getNoteId();
					sql.execSQL(sqlString);
				}
			}
		}
		sql.setTransactionSuccessful();
		sql.endTransaction();
		sql.close();
		
		// Keeps the in-memory book list in step with the font size and line height just saved.
		if (BaseBookActivity.mBookList != null) {
			for (i=0;i<BaseBookActivity.mBookList.size();i++) {
				if (BaseBookActivity.mBookList.get(i).getBookId() == bookId) {
					BaseBookActivity.mBookList.get(i).setFontSize(fontSize);;
					BaseBookActivity.mBookList.get(i).setLineHeight(lineHeight);;
				}
			}
		}
		
		if (HtmlViewActivity.mWebView != null) {
			HtmlViewActivity.mWebView.notifyAnalyserFinished(mContext, bookId);
		}
	}
	
	class EpubAnalyserJsObjectHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
		
	}
	
	class EpubAnalyserJsObject {
		
		/**
		 * Both fields live across callbacks: offset is the running start page for the next item,
		 * and pagecount is the last measured item's length.
		 */
		private int offset = 0;
		private int pagecount = 0;
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void setPageArguments(final int doc_index, final int doc_Width) {
			// Ignores calls made before run has loaded the spine list, and calls whose index lies
			// outside it.
			if (epubSpineList == null || doc_index < 0 || doc_index >= epubSpineList.size()) {
				return;
			}
			long delayedTime = 500;
			// Methods marked @JavascriptInterface are called on a WebView background thread, so
			// the web view access is posted to the main looper after a 500 ms delay.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					pagecount = mWebView.getTruePageSize();
					// When the web view reports 0, the count is estimated from width. For example,
					// 3200 / 320 = 10, and on screens wider than 480 px a tenth is taken off,
					// giving 9. The result is never less than 1.
					if (pagecount == 0) {
						pagecount = (doc_Width / Constant.pageWidth);
						if (Constant.pxScreenWidth > 480) {
							pagecount -= pagecount / 10;
						}
						pagecount = (pagecount == 0) ? 1 : pagecount;
					}
					epubSpineList.get(doc_index).setPageCount(pagecount);
					epubSpineList.get(doc_index).setPageIndex(offset);
					offset += pagecount;
					
					// Index already points past this item, so with 4 items the first report gives
					// 1 * 100 / 4 = 25.
					int progress = (epubSpineList != null && epubSpineList.size() > 0) ? (index * 100 / epubSpineList.size()) : 0;
					if (HtmlViewActivity.mWebView != null) {
						SRLog.e("notify", "Start:" + bookId);
						HtmlViewActivity.mWebView.notifyAnalyserProgressChanged(bookId, progress);
					}
					
					// At the last item, offset now holds the whole book's total.
					if (doc_index >= epubSpineList.size() - 1) {
						updateTables(offset);
					}
					// After the last item, index equals the list size, so this call loads nothing.
					calculatePage();
					
				}
				
			}, delayedTime);
		}
		
	}
}
