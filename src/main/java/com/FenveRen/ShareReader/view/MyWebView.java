package com.FenveRen.ShareReader.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.data.Constant.FileType;
import com.FenveRen.ShareReader.data.Constant.Settings;
import com.FenveRen.ShareReader.info.BookChapter;
import com.FenveRen.ShareReader.info.BookNote;
import com.FenveRen.ShareReader.info.EpubChapter;
import com.FenveRen.ShareReader.info.EpubSpine;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.selection.TextSelectionJavascriptInterface;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.TemplateUtil;
import com.FenveRen.ShareReader.util.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * The reading view of EPUB and TXT books. Pages are counted from 0 over the whole book; the
 * chapter holding the current page is rendered through XMLUtil and the template, and the page
 * script (showPage in epub-core.js) scrolls to the page inside it.
 */
public class MyWebView extends WebView {
	private Context mContext;
	private Handler uiHandler;
	private TemplateUtil templateUtil;

	private int bookId = -1;
	private String fileType;
	private int width;
	private int fontSize;
	private float lineHeight;
	private int readingBackgroundMode;
	private boolean analysing;
	private TextSelectionJavascriptInterface textSelection;

	// The files read in turn (EPUB spines, TXT chapters) with their first page and page count.
	private ArrayList<BookChapter> chapters;
	// The EPUB contents: their names and the spines they point at (navId).
	private ArrayList<EpubChapter> epubChapters;
	/**
	 * -1 means no chapter is loaded, so the next showPage loads one. Setting it to -1 forces a
	 * reload.
	 */
	private int loadedChapter = -1;
	private int currentPage;
	private int totalPage;

	// Pages left by a jump (back) and by going back (forward).
	private Stack<Integer> backStack = new Stack<Integer>();
	private Stack<Integer> nextStack = new Stack<Integer>();

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Context context, int bookId, int height, int width, boolean isChanged, Handler uiHandler) {
		mContext = context;
		this.bookId = bookId;
		this.width = width;
		this.uiHandler = uiHandler;
		templateUtil = new TemplateUtil(context);
		SharedPreferences settings = context.getSharedPreferences(Settings.SETTINGS_NAME, Context.MODE_PRIVATE);
		fontSize = settings.getInt(Settings.FONT_SIZE, Settings.default_font_size);
		lineHeight = settings.getFloat(Settings.LINE_HEIGHT, Settings.default_line_height);
		getSettings().setAllowFileAccess(true);
		textSelection = new TextSelectionJavascriptInterface(context, this);
		// Registered before any chapter loads, so the page script can call TextSelection from its
		// first load.
		addJavascriptInterface(textSelection, "TextSelection");
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each chapter load. loadedChapter is set before the load starts, so
				// both calls see the new chapter.
				scrollToPage();
				markNotes();
			}
		});

		SRDBHelper mHelper = new SRDBHelper(context);
		fileType = mHelper.getFileTypeByBookId(bookId);
		currentPage = mHelper.getCurrentPage(bookId);
		mHelper.close();
		loadChapters();
		showPage(currentPage);
	}

	private void loadChapters() {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		chapters = new ArrayList<BookChapter>();
		epubChapters = new ArrayList<EpubChapter>();
		if (fileType.equalsIgnoreCase(FileType.EPUB)) {
			for (EpubSpine epubSpine : mHelper.getEpubSpinesByBookId(bookId))
				chapters.add(new BookChapter(epubSpine, fileType));
			epubChapters = mHelper.getEpubChaptersByBookId(bookId);
		} else {
			for (TxtChapter txtChapter : mHelper.getTxtChaptersByBookId(bookId))
				chapters.add(new BookChapter(txtChapter, fileType));
		}
		totalPage = mHelper.getTotalPageByBookId(bookId);
		mHelper.close();
		// Until the analysers have counted the pages, each chapter counts as one page.
		if (totalPage <= 0) {
			for (int i = 0; i < chapters.size(); i++) {
				chapters.get(i).setPageIndex(i);
				chapters.get(i).setPageSize(1);
			}
			totalPage = chapters.size();
		}
		loadedChapter = -1;
	}

	private void showPage(int page) {
		// Clamped into 0 to totalPage - 1; a totalPage of 0 gives page 0.
		currentPage = Math.max(0, Math.min(page, totalPage - 1));
		int chapter = 0;
		// Chapters ascend by first page; this picks the last one starting at or before the page.
		// With first pages 0, 5 and 12, page 7 gives chapter 1.
		while (chapter + 1 < chapters.size() && chapters.get(chapter + 1).getPageIndex() <= currentPage)
			chapter++;
		// The same chapter only scrolls. A new one loads, and onPageFinished scrolls once it is
		// ready.
		if (chapter == loadedChapter) {
			scrollToPage();
		} else {
			loadedChapter = chapter;
			File file = new File(chapters.get(chapter).getPath());
			XMLUtil xmlUtil = new XMLUtil(mContext, file, templateUtil.getTemplate(), templateUtil.getJavaScript(), fontSize, lineHeight);
			// The base URL is the chapter's folder with a trailing slash, so relative images and
			// styles resolve beside the file.
			loadDataWithBaseURL(Uri.fromFile(file.getParentFile()) + "/", xmlUtil.MergeHtml(), "text/html", "utf-8", null);
		}
		uiHandler.sendEmptyMessage(0);
		HtmlViewActivity.setPageNumber(currentPage + 1, totalPage);
		HtmlViewActivity.showBookmark();
	}

	private void scrollToPage() {
		// Read on each turn, so that a choice made in settings applies on return.
		int pageAnimation = mContext.getSharedPreferences(Settings.SETTINGS_NAME, Context.MODE_PRIVATE).getInt(Settings.PAGE_ANIMATION, Settings.default_page_animation);
		// The page within the chapter: page 7 in a chapter starting at 5 is sent as 2.
		loadUrl("javascript:showPage(" + (currentPage - chapters.get(loadedChapter).getPageIndex()) + ","
				+ readingBackgroundMode + "," + (pageAnimation == Constant.PageAnimation.SLIDE) + ")");
	}

	// The notes made in the loaded chapter are marked again, where the page reported them.
	private void markNotes() {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		for (BookNote note : mHelper.getBookNotesByBookId(bookId))
			if (note.getChapterIndex() == chapters.get(loadedChapter).getChapterIndex())
				loadUrl("javascript:markNote(" + note.getStartParagraph() + "," + note.getStartOffset() + "," + note.getEndOffset() + ")");
		mHelper.close();
	}

	private void turnPage(int step) {
		// At either end only a toast shows; the page stays.
		if (currentPage + step < 0 || currentPage + step >= totalPage)
			showInfo(step < 0 ? R.string.info_page_edge_start : R.string.info_page_edge_end);
		else
			showPage(currentPage + step);
	}

	private void showInfo(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A tap on the left quarter turns back a page, on the right quarter forward; between them it
	 * shows or hides the toolbars.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches of the selection turn no page.
		if (textSelection.onTouchEvent(event))
			return true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getX() < width * Constant.leftScale)
				turnPage(-1);
			else if (event.getX() > width * Constant.rightScale)
				turnPage(1);
			else
				HtmlViewActivity.doToolbars();
		}
		// super is never called, so the WebView never handles touches on its own.
		return true;
	}

	public void showBookViewByPosition(int pageIndex) {
		// A jump records the page left and drops the forward history.
		backStack.push(currentPage);
		nextStack.clear();
		showPage(pageIndex);
	}

	public void showBookViewByChapter(String chapterName) {
		// A contents name is swapped for its navId, the name the spine chapters carry. An
		// unmatched name is compared as given.
		for (EpubChapter epubChapter : epubChapters) {
			if (epubChapter.getText().equals(chapterName)) {
				chapterName = epubChapter.getNavId();
				break;
			}
		}
		for (BookChapter chapter : chapters) {
			if (chapter.getChapterName().equals(chapterName)) {
				showBookViewByPosition(chapter.getPageIndex());
				return;
			}
		}
		showInfo(R.string.info_chapter_not_exist);
	}

	public void showBackStackView() {
		moveInHistory(backStack, nextStack, R.string.info_page_edge_start);
	}

	public void showNextStackView() {
		moveInHistory(nextStack, backStack, R.string.info_page_edge_end);
	}

	private void moveInHistory(Stack<Integer> from, Stack<Integer> to, int edgeInfo) {
		if (from.isEmpty()) {
			showInfo(edgeInfo);
		} else {
			// The page left goes onto the other stack, so back then forward returns to it.
			to.push(currentPage);
			showPage(from.pop());
		}
	}

	public void saveBookmark() {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		mHelper.saveBookmark(putPosition(new ContentValues()));
		mHelper.close();
	}

	/**
	 * A note from the text selection is kept where it was made, as a bookmark is, with its chapter's index.
	 */
	public void saveBookNote(ContentValues contentValues) {
		putPosition(contentValues).put("chapterIndex", chapters.get(loadedChapter).getChapterIndex());
		SRDBHelper mHelper = new SRDBHelper(mContext);
		mHelper.insertTableItems("BookNote", contentValues);
		mHelper.close();
	}

	private ContentValues putPosition(ContentValues contentValues) {
		BookChapter chapter = chapters.get(loadedChapter);
		// An EPUB bookmark is named after its contents entry: the analysers find its page again
		// from that name and the share of the chapter read.
		String chapterName = chapter.getChapterName();
		for (EpubChapter epubChapter : epubChapters) {
			if (epubChapter.getNavId().equals(chapter.getChapterName())) {
				chapterName = epubChapter.getText();
				break;
			}
		}
		contentValues.put("bookId", bookId);
		contentValues.put("chapterName", chapterName);
		contentValues.put("insertTime", System.currentTimeMillis());
		contentValues.put("pageIndex", currentPage);
		// For a chapter starting at page 5 with 4 pages, page 6 gives (6 - 5 + 1) / 4 = 0.5.
		contentValues.put("chapterPercent", (currentPage - chapter.getPageIndex() + 1.0f) / chapter.getPageSize());
		return contentValues;
	}

	public void cancelBookmark() {
		SRDBHelper mHelper = new SRDBHelper(mContext);
		// Deletes by book and the page on screen.
		mHelper.deleteBookmark(bookId, currentPage);
		mHelper.close();
	}

	/**
	 * Pages counted before an analysis ends would be read against the new ones, so none is saved
	 * while it runs.
	 */
	public void saveCurrentPage() {
		if (analysing)
			return;
		SRDBHelper mHelper = new SRDBHelper(mContext);
		mHelper.saveCurrentPage(bookId, currentPage);
		mHelper.close();
	}

	public void setReadingBackgroundMode(int mode) {
		readingBackgroundMode = mode;
		// Before the first load there is no chapter to scroll; the mode then applies when a page
		// is first shown.
		if (loadedChapter >= 0)
			scrollToPage();
	}

	public void updateBookView(int fontSize, float lineHeight) {
		if (fontSize == this.fontSize && lineHeight == this.lineHeight)
			return;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		// Forces the chapter to render again with the new font size and line height.
		loadedChapter = -1;
		showPage(currentPage);
	}

	// The analysers report on any book; only the one read here is shown.
	public void notifyAnalyserStart(int bookId) {
		// A start counts as progress 0.
		notifyAnalyserProgressChanged(bookId, 0);
	}

	public void notifyAnalyserProgressChanged(int bookId, int progress) {
		if (bookId != this.bookId)
			return;
		analysing = true;
		HtmlViewActivity.showProgressBar();
		HtmlViewActivity.setAnalysingProgress(mContext.getString(R.string.info_content_analysing), progress);
	}

	/**
	 * The new page counts are read, and the reader stays in its chapter at the same share of it: the
	 * pages before the one on screen keep their share, so a first count stays on the page shown.
	 */
	public void notifyAnalyserFinished(Context context, int bookId) {
		// The global analysing id is cleared for any book, before the check for this one.
		if (BaseBookActivity.analysingBookId == bookId)
			BaseBookActivity.analysingBookId = -1;
		if (bookId != this.bookId)
			return;
		analysing = false;
		int chapter = loadedChapter;
		// Taken before loadChapters replaces the chapter list.
		int pageInChapter = currentPage - chapters.get(chapter).getPageIndex(), pageSize = chapters.get(chapter).getPageSize();
		loadChapters();
		HtmlViewActivity.hideProgressBar();
		// Integer division scales the page in the chapter: page 3 of an old size 6 becomes 3 * 10
		// / 6 = 5 in a new size 10. Page 0 stays the chapter's first.
		showPage(chapters.get(chapter).getPageIndex() + pageInChapter * chapters.get(chapter).getPageSize() / pageSize);
	}

	public boolean isAnalysing() {
		return analysing;
	}

	public int getCurBookId() {
		return bookId;
	}

	public String getCurFileType() {
		return fileType;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
