/*
 * Drives HtmlViewActivity under Robolectric, with book, chapter, bookmark and note rows written
 * straight into SRDBHelper tables and chapter pages written as HTML files on the mounted test
 * storage. The reader's WebView is reached through the static HtmlViewActivity.mWebView, and what
 * the reader asks the page script to do is read back as the last URL loaded into it. The tests
 * play the scripts' own callbacks themselves: onPageFinished is fired by hand, and the analyser
 * and selection bridges are called directly. The main looper is then idled so the reader's posted
 * work runs before each assertion.
 */
package com.FenveRen.ShareReader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.FenveRen.ShareReader.BaseBookActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.data.MainAnalyser;
import com.FenveRen.ShareReader.info.Bookmark;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.selection.TextSelectionJavascriptInterfaceListener;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HtmlViewActivityTest {
	/**
	 * Chapter files go into this folder on the test card, the same folder opensBookAtSavedPage
	 * expects as the base URL of the shown chapter.
	 */
	private static final File DIR = new File(TestStorage.HOME, "cache/book");
	private Application app;
	private SRDBHelper helper;
	/**
	 * Id of the book the current test inserted; book() sets it, and every later row and the intent
	 * use it.
	 */
	private int bookId;

	@Before
	public void setUp() {
		// The storage is mounted before the folder is made on it.
		TestStorage.mountEmpty();
		DIR.mkdirs();
		app = RuntimeEnvironment.getApplication();
		helper = new SRDBHelper(app);
	}

	@After
	public void tearDown() {
		helper.close();
	}

	/**
	 * Takes column names and values in turns. Each value is stored through String.valueOf, so
	 * numbers and floats go in as text, and an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on the last name.
	 */
	private void insert(String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2)
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		helper.insertTableItems(table, values);
	}

	private void book(String fileType, int totalPage, int currentPage) {
		// The path is DIR with the type appended, such as cache/book.txt, which sits beside the
		// folder rather than inside it; the same string is used to look the new row's id up again.
		insert("Book", "name", "Book", "path", DIR + fileType, "fileType", fileType, "insertTime", 1,
				"totalPage", totalPage, "currentPage", currentPage);
		bookId = helper.getBookIdByPath(DIR + fileType);
	}

	// A chapter file as the book parsers leave it on the card.
	private String chapterFile(String name) throws Exception {
		File file = new File(DIR, name + ".html");
		FileWriter writer = new FileWriter(file);
		// Each page names its chapter in the title and holds one paragraph, text of <name>, by
		// which the tests tell which chapter is shown.
		writer.write("<html><head><title>" + name + "</title></head><body><p>text of " + name + "</p></body></html>");
		writer.close();
		return file.getPath();
	}

	// Two chapters; once paginated, pages 0-2 and 3-4.
	private void txtBook(boolean paginated, int currentPage) throws Exception {
		// Unpaginated books get zero for the total, for every chapter start and for every size,
		// leaving the counts for the analyser to fill in.
		book(".txt", paginated ? 5 : 0, currentPage);
		for (int i = 0; i < 2; i++)
			insert("TxtChapter", "bookId", bookId, "chapterIndex", i, "chapterName", "chapter" + i,
					"chapterPage", paginated ? 3 * i : 0, "pageSize", paginated ? 3 - i : 0, "path", chapterFile("chapter" + i));
	}

	// The intent BaseBookActivity.startShowingBook sends.
	private ActivityController<HtmlViewActivity> open(String fileType, boolean doAnalysing) {
		Bundle bundle = new Bundle();
		bundle.putInt("bookId", bookId);
		bundle.putString("name", "Book");
		bundle.putString("fileType", fileType);
		// One flag sets both isChanged and doAnalysing, so a test opens the book with both set or
		// both clear.
		bundle.putBoolean("isChanged", doAnalysing);
		bundle.putBoolean("doAnalysing", doAnalysing);
		ActivityController<HtmlViewActivity> controller = Robolectric.buildActivity(HtmlViewActivity.class,
				new Intent(app, HtmlViewActivity.class).putExtras(bundle)).setup();
		// setup runs create, start and resume; idling the main looper then runs whatever the
		// reader posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private String shownChapter() {
		return shadowOf(HtmlViewActivity.mWebView).getLastLoadDataWithBaseURL().data;
	}

	// A tap at x on the 320 px wide screen.
	private void tap(float x) {
		// Sends a single ACTION_UP event with no matching down. The tests use x 300 for the right
		// edge, 10 for the left and 160 for the centre.
		HtmlViewActivity.mWebView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
	}

	private String text(HtmlViewActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Plays the page script: each chapter the analyser loads reports its laid-out width.
	private void reportWidths(Object task, int... widths) throws Exception {
		// The analyser task keeps its own WebView in a private field named mWebView, and
		// reflection reaches it and its AnalyserJsObject bridge.
		Field field = task.getClass().getDeclaredField("mWebView");
		field.setAccessible(true);
		WebView view = (WebView) field.get(task);
		ShadowWebView page = shadowOf(view);
		Object bridge = page.getJavascriptInterface("AnalyserJsObject");
		Method report = bridge.getClass().getMethod("setPageArguments", int.class, int.class);
		report.setAccessible(true);
		// For each chapter, finishing the page load makes the task ask the script for
		// setPageArguments(i), the test answers with that chapter's width, and 500 ms of idling
		// lets the task move on. On the 320 px screen a width of 320 counts one page, 640 two and
		// 960 three, as the totals asserted in the tests show.
		for (int i = 0; i < widths.length; i++) {
			page.getWebViewClient().onPageFinished(view, null);
			assertEquals("javascript:setPageArguments(" + i + ")", page.getLastLoadedUrl());
			report.invoke(bridge, i, widths[i]);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	@Test
	public void opensBookAtSavedPage() throws Exception {
		txtBook(true, 4);
		// A sticky battery broadcast at level 50 of scale 100 is in place before the reader opens,
		// so the battery view can pick it up at start.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
		HtmlViewActivity activity = open(".txt", false).get();
		ShadowWebView page = shadowOf(HtmlViewActivity.mWebView);
		assertEquals("file:///mnt/sdcard/ShareReader/cache/book/", page.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shownChapter().contains("text of chapter1"));
		// Saved page 4 lies in chapter1, which holds pages 3 to 4, so chapter1 is loaded. The
		// position goes to the script only once the load is reported finished.
		page.getWebViewClient().onPageFinished(HtmlViewActivity.mWebView, null);
		assertEquals("javascript:showPage(1,0,true)", page.getLastLoadedUrl());
		assertEquals("Book", text(activity, R.id.tv_toolbar_top_title));
		// Page 4 is the last of 5 and is shown as 100.0%.
		assertEquals("100.0%", text(activity, R.id.tv_pagenumber));
		assertTrue(text(activity, R.id.tv_time).matches("\\d\\d:\\d\\d"));
		assertEquals(R.drawable.background_battery_2,
				shadowOf(activity.findViewById(R.id.iv_battery_background).getBackground()).getCreatedFromResId());
	}

	@Test
	public void turnsPagesAndJumps() throws Exception {
		// Page 2 is the last of chapter0, so the first right tap crosses into chapter1 and the
		// left tap loads chapter0 again.
		txtBook(true, 2);
		HtmlViewActivity activity = open(".txt", false).get();
		MyWebView view = HtmlViewActivity.mWebView;
		tap(300);
		assertEquals(3, view.getCurrentPage());
		assertTrue(shownChapter().contains("text of chapter1"));
		tap(10);
		assertEquals(2, view.getCurrentPage());
		assertTrue(shownChapter().contains("text of chapter0"));
		// A centre tap turns no page but shows the top toolbar.
		tap(160);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_toolbar_top_panel).getVisibility());

		SeekBar seekBar = activity.findViewById(R.id.sb_progress);
		// SeekBar clamps 9999 to its maximum, and the jump happens when tracking stops, landing on
		// the last page, 4.
		seekBar.setProgress(9999);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals(4, view.getCurrentPage());
		GridView menu = activity.findViewById(R.id.gv_toolbar_bottom_menu);
		// Menu item 2 takes page 4 back to 2, and item 3 takes page 2 on to 4; on the last page,
		// item 3 only shows the end-of-book toast.
		menu.performItemClick(null, 2, 2);
		assertEquals(2, view.getCurrentPage());
		menu.performItemClick(null, 3, 3);
		assertEquals(4, view.getCurrentPage());
		menu.performItemClick(null, 3, 3);
		assertEquals(app.getString(R.string.info_page_edge_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paginatesAfterLayoutChange() throws Exception {
		// An epub with no counts yet; its spine order is cover, one, two.
		book(".epub", 0, 0);
		String[] spines = { "cover", "one", "two" };
		for (int i = 0; i < 3; i++)
			insert("EpubSpine", "bookId", bookId, "epubIndex", i, "spineName", spines[i], "path", chapterFile(spines[i]));
		// The contents list the chapters in another order than the spine.
		insert("EpubChapter", "bookId", bookId, "navId", "two", "playOrder", 1, "src", "two.html", "text", "Two");
		insert("EpubChapter", "bookId", bookId, "navId", "one", "playOrder", 2, "src", "one.html", "text", "One");
		// The bookmark sits in chapter One with chapterPercent 1.0, which is at its end.
		insert("Bookmark", "bookId", bookId, "chapterName", "One", "insertTime", 1, "pageIndex", 1, "chapterPercent", 1.0f);
		// With analysingBookId equal to this book, the reader shows analysing at 0% with a spinner
		// and refuses bookmarks with a toast.
		BaseBookActivity.analysingBookId = bookId;
		HtmlViewActivity activity = open(".epub", true).get();
		assertEquals(app.getString(R.string.info_content_analysing) + "0%", text(activity, R.id.tv_pagenumber));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.center_progressbar).getVisibility());
		activity.findViewById(R.id.iv_toolbar_top_bookmark_no).performClick();
		assertEquals(app.getString(R.string.info_waiting_for_analysing_done), ShadowToast.getTextOfLatestToast());

		// Widths 320, 960 and 640 give cover page 0, one pages 1 to 3 and two pages 4 to 5, 6
		// pages in all. The bookmark at the end of One moves to page 3, and analysingBookId goes
		// back to -1.
		reportWidths(MainAnalyser.epubAnalyserTask, 320, 960, 640);
		assertEquals(4, helper.getEpubSpinesByBookId(bookId).get(2).getPageIndex());
		assertEquals(6, helper.getTotalPageByBookId(bookId));
		assertEquals(3, helper.getBookmarksByBookId(bookId).get(0).getPageIndex());
		assertEquals(-1, BaseBookActivity.analysingBookId);
		// With the counts in, the spinner hides and the total of 6 reaches both the view and the
		// progress text.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.center_progressbar).getVisibility());
		assertEquals(6, HtmlViewActivity.mWebView.getTotalPage());
		assertEquals("16.66%", text(activity, R.id.tv_pagenumber));
	}

	@Test
	public void aBookmarkPassesAContentsEntryOfItsNameThatSharesAnotherEntrysFile() throws Exception {
		book(".epub", 0, 0);
		// Two spine files, one and two, while the contents hold two entries named Chapter 1.
		insert("EpubSpine", "bookId", bookId, "epubIndex", 0, "spineName", "one", "path", chapterFile("one"));
		insert("EpubSpine", "bookId", bookId, "epubIndex", 1, "spineName", "two", "path", chapterFile("two"));
		// Part one's "Chapter 1" has no file of its own; part two's has.
		insert("EpubChapter", "bookId", bookId, "navId", "one", "playOrder", 1, "src", "one.html", "text", "Part One");
		insert("EpubChapter", "bookId", bookId, "navId", "one", "playOrder", 2, "src", "one.html", "text", "Chapter 1");
		insert("EpubChapter", "bookId", bookId, "navId", "two", "playOrder", 3, "src", "two.html", "text", "Chapter 1");
		// The bookmark names Chapter 1 at percent 1.0.
		insert("Bookmark", "bookId", bookId, "chapterName", "Chapter 1", "insertTime", 1, "pageIndex", 1, "chapterPercent", 1.0f);
		BaseBookActivity.analysingBookId = bookId;
		open(".epub", true);
		// Widths 640 and 960 give one.html pages 0 to 1 and two.html pages 2 to 4. The bookmark
		// lands on 4, the end of two.html, rather than at the end of the file Part One shares.
		reportWidths(MainAnalyser.epubAnalyserTask, 640, 960);
		assertEquals(4, helper.getBookmarksByBookId(bookId).get(0).getPageIndex());
	}

	@Test
	public void txtChaptersStartWherePreviousOnesEndAndTheReaderStaysInItsChapter() throws Exception {
		// The book opens on page 3, the first of chapter1's two stored pages, and is counted
		// again.
		txtBook(true, 3);
		open(".txt", true);
		// Widths 1920 and 640 make chapter0 six pages, 0 to 5, and chapter1 two pages starting at
		// 6, 8 in all.
		reportWidths(MainAnalyser.txtAnalyserTask, 1920, 640);
		TxtChapter second = helper.getTxtChaptersByBookId(bookId).get(1);
		assertEquals(6, second.getChapterPage());
		assertEquals(2, second.getPageSize());
		assertEquals(8, helper.getTotalPageByBookId(bookId));
		// the first of two pages of chapter1 was read: the first of its two new pages is shown
		assertEquals(6, HtmlViewActivity.mWebView.getCurrentPage());
	}

	@Test
	public void aFirstCountKeepsANewBookOnItsFirstPage() throws Exception {
		// A fresh epub with one spine file; width 640 gives it two pages.
		book(".epub", 0, 0);
		insert("EpubSpine", "bookId", bookId, "epubIndex", 0, "spineName", "one", "path", chapterFile("one"));
		open(".epub", true);
		reportWidths(MainAnalyser.epubAnalyserTask, 640);
		assertEquals(2, HtmlViewActivity.mWebView.getTotalPage());
		assertEquals(0, HtmlViewActivity.mWebView.getCurrentPage());
	}

	@Test
	public void bookmarksCurrentPageAndSavesPageOnClose() throws Exception {
		// Saved page 3 is the first of chapter1's two pages, 3 and 4.
		txtBook(true, 3);
		ActivityController<HtmlViewActivity> controller = open(".txt", false);
		View toggle = controller.get().findViewById(R.id.iv_toolbar_top_bookmark_no);
		View ribbon = controller.get().findViewById(R.id.iv_toolbar_top_bookmark_yes);
		// The toggle saves a bookmark at the current page, with chapter1's name and chapterPercent
		// 0.5, and shows the ribbon.
		toggle.performClick();
		Bookmark bookmark = helper.getBookmarksByBookId(bookId).get(0);
		assertEquals(3, bookmark.getPageIndex());
		assertEquals("chapter1", bookmark.getChapterName());
		assertEquals(0.5f, bookmark.getChapterPercent(), 0);
		assertEquals(View.VISIBLE, ribbon.getVisibility());
		// The ribbon follows the page: it hides on page 4 and comes back on page 3.
		tap(300);
		assertEquals(View.INVISIBLE, ribbon.getVisibility());
		tap(10);
		assertEquals(View.VISIBLE, ribbon.getVisibility());
		// A second toggle on a marked page deletes the bookmark.
		toggle.performClick();
		assertTrue(helper.getBookmarksByBookId(bookId).isEmpty());
		assertEquals(View.INVISIBLE, ribbon.getVisibility());

		// Moving to page 4 and then closing the activity saves 4 as the current page.
		tap(300);
		controller.pause().stop().destroy();
		assertEquals(4, helper.getCurrentPage(bookId));
	}

	@Test
	public void savedNotesAreMarkedAgainWhenTheirChapterLoads() throws Exception {
		txtBook(true, 3);
		// One note in chapter0, paragraph 7, offsets 2 to 6; the reader opens on page 3 in
		// chapter1.
		insert("BookNote", "bookId", bookId, "chapterIndex", 0, "chapterName", "chapter0", "insertTime", 1, "note", "n",
				"pageIndex", 1, "chapterPercent", 0.5f, "startParagraph", 7, "endParagraph", 7, "startOffset", 2, "endOffset", 6);
		open(".txt", false);
		MyWebView view = HtmlViewActivity.mWebView;
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		// chapter1 has no notes, so its load ends with showPage.
		assertEquals("javascript:showPage(0,0,true)", shadowOf(view).getLastLoadedUrl());
		// Tapping back to page 2 loads chapter0, and after that load the note's paragraph and
		// offsets go to markNote.
		tap(10);
		shadowOf(view).getWebViewClient().onPageFinished(view, null);
		assertEquals("javascript:markNote(7,2,6)", shadowOf(view).getLastLoadedUrl());
	}

	// The contents screen, started as the reader's first menu button starts it.
	private ContentsViewActivity openContents(HtmlViewActivity reader) {
		((GridView) reader.findViewById(R.id.gv_toolbar_bottom_menu)).performItemClick(null, 0, 0);
		// The reader only asks for the contents screen to be started, so the test builds that
		// activity itself from the intent the reader sent.
		return Robolectric.buildActivity(ContentsViewActivity.class,
				shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Returns the first child of the pager with the given type, or null when there is none.
	 */
	private <T extends View> T page(ViewGroup pager, Class<T> type) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (type.isInstance(pager.getChildAt(i)))
				return type.cast(pager.getChildAt(i));
		return null;
	}

	@Test
	public void contentsJumpToChaptersAndDeleteBookmarks() throws Exception {
		txtBook(true, 3);
		// A bookmark on page 1 in chapter0, while the reader opens on page 3.
		insert("Bookmark", "bookId", bookId, "chapterName", "chapter0", "insertTime", 1, "pageIndex", 1, "chapterPercent", 0.5f);
		ContentsViewActivity contents = openContents(open(".txt", false).get());
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = contents.findViewById(R.id.content_viewpager);
		ChapterListView chapters = page(pager, ChapterListView.class);
		BookmarkListView bookmarks = page(pager, BookmarkListView.class);
		// Page 3 falls in chapter1, so its row, index 1, is flagged as the current one.
		assertEquals(true, ((Map<?, ?>) chapters.getAdapter().getItem(1)).get("IsCurrentPage"));

		// A long press on a bookmark asks whether to delete it, and nothing else.
		long time = SystemClock.uptimeMillis();
		// A press held through one second of idling and then lifted at the same point counts as a
		// long press.
		bookmarks.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		bookmarks.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press did not jump to the bookmark, so the reader stays on page 3.
		assertEquals(3, HtmlViewActivity.mWebView.getCurrentPage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_bookmark_quickaction_confirm).performClick();
		assertTrue(helper.getBookmarksByBookId(bookId).isEmpty());
		ArrayList<String> infos = new ArrayList<String>();
		// After the delete, both empty lists, bookmarks and notes, show their none message.
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView info = pager.getChildAt(i).findViewById(R.id.tv_content_info);
			if (info != null)
				infos.add(info.getText().toString());
		}
		assertTrue(infos.contains(app.getString(R.string.info_content_bookmark_none)));
		assertTrue(infos.contains(app.getString(R.string.info_content_booknote_none)));

		// Picking chapter0 jumps the reader to page 0 and closes the contents screen.
		chapters.performItemClick(null, 0, 0);
		assertEquals(0, HtmlViewActivity.mWebView.getCurrentPage());
		assertTrue(contents.isFinishing());
	}

	// Plays the selection script: selection mode, then a selection of text in the paragraphs given.
	private TextSelectionJavascriptInterfaceListener select(String text, String startParagraph, String endParagraph) {
		TextSelectionJavascriptInterfaceListener script = (TextSelectionJavascriptInterfaceListener)
				shadowOf(HtmlViewActivity.mWebView).getJavascriptInterface("TextSelection");
		// Selection mode starts first, then come the paragraph ids with offsets 5 and 9, the text
		// to share, and the selected text with its paragraph's text as context.
		script.tsjiStartSelectionMode();
		script.tsjiSetStartAndEndNodeValue(startParagraph, endParagraph, 5, 9);
		script.tsjiSetShareContent(text);
		script.tsjiSelectionChanged(startParagraph, endParagraph, text, "text of chapter0");
		// Idling runs what these callbacks posted before the caller looks at the menu.
		shadowOf(Looper.getMainLooper()).idle();
		return script;
	}

	private void chooseAction(int titleId) {
		ViewGroup menu = (ViewGroup) HtmlViewActivity.mContextMenu.getContentView();
		// Clicks every menu child whose text equals the given string.
		for (int i = 0; i < menu.getChildCount(); i++)
			if (app.getString(titleId).equals(((TextView) menu.getChildAt(i)).getText().toString()))
				menu.getChildAt(i).performClick();
	}

	private void touch(View view, int action, float x, float y) {
		// The event time is 0, and the coordinates are relative to the view.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void selectsTextByLongPressAndHandles() throws Exception {
		txtBook(true, 0);
		HtmlViewActivity activity = open(".txt", false).get();
		MyWebView view = HtmlViewActivity.mWebView;
		long time = SystemClock.uptimeMillis();
		// A down at 300,100, one second of idling, then an up: this long press asks the page to
		// start a selection at that point and turns no page, where a tap at 300 would.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.onTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 300, 100, 0));
		assertEquals("javascript:startSelection(300.0,100.0)", shadowOf(view).getLastLoadedUrl());
		assertEquals(0, view.getCurrentPage());

		// With one paragraph, 3, selected, the drag layer and the action menu show.
		TextSelectionJavascriptInterfaceListener script = select("text", "3", "3");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dragLayer).getVisibility());
		assertTrue(HtmlViewActivity.mContextMenu.isShowing());
		View endHandle = activity.findViewById(R.id.endHandle);
		// Touching the end handle hides the menu.
		touch(endHandle, MotionEvent.ACTION_DOWN, 0, 0);
		assertFalse(HtmlViewActivity.mContextMenu.isShowing());
		touch(endHandle, MotionEvent.ACTION_MOVE, 20, 30);
		touch(endHandle, MotionEvent.ACTION_UP, 20, 30);
		// Dragging by 20,30 sends the long-press point moved by that much, 300+20 and 100+30, with
		// false as the first argument for the end handle.
		assertEquals("javascript:moveSelection(false,320.0,130.0)", shadowOf(view).getLastLoadedUrl());

		// While a selection is open, a tap ends it instead of turning the page.
		tap(300);
		assertEquals("javascript:endSelection()", shadowOf(view).getLastLoadedUrl());
		// The script's end callback hides the drag layer, and after it a tap at 300 turns to page
		// 1.
		script.tsjiEndSelectionMode();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dragLayer).getVisibility());
		tap(300);
		assertEquals(1, view.getCurrentPage());
	}

	@Test
	public void copiesSelection() throws Exception {
		txtBook(true, 0);
		open(".txt", false);
		select("text", "3", "3");
		// Copy puts the selected text on the clipboard, shows a toast and closes the menu.
		chooseAction(R.string.quickaction_copy);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(app.getString(R.string.quickaction_copy_info), ShadowToast.getTextOfLatestToast());
		assertFalse(HtmlViewActivity.mContextMenu.isShowing());
	}

	@Test
	public void sharesSelection() throws Exception {
		txtBook(true, 0);
		HtmlViewActivity activity = open(".txt", false).get();
		select("text", "3", "3");
		chooseAction(R.string.quickaction_share);
		// The started intent carries an ACTION_SEND intent in EXTRA_INTENT, whose text is the
		// selection followed by the share_mark string.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text" + app.getString(R.string.share_mark), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void highlightsAndNotesReachContentsNotesTab() throws Exception {
		txtBook(true, 1);
		HtmlViewActivity reader = open(".txt", false).get();
		select("text", "3", "3");
		// Highlight hands the work to the page script.
		chooseAction(R.string.quickaction_highlight);
		assertEquals("javascript:highlightSelection()", shadowOf(HtmlViewActivity.mWebView).getLastLoadedUrl());
		// This selection spans paragraphs 3 and 4, and a note across paragraphs is refused with a
		// toast.
		select("of chapter0 and more", "3", "4");
		chooseAction(R.string.quickaction_note);
		assertEquals(app.getString(R.string.info_crossline_highlight_not_allow), ShadowToast.getTextOfLatestToast());
		select("of", "3", "3");
		chooseAction(R.string.quickaction_note);
		// A note on one paragraph opens a dialog whose view is the text box.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("my note");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is the note, after the highlight at row 0; it keeps the start offset 5 given in
		// select and the paragraph text as its context.
		assertEquals(5, helper.getBookNotesByBookId(bookId).get(1).getStartOffset());
		assertEquals("text of chapter0", helper.getBookNotesByBookId(bookId).get(1).getSelectContext());

		ContentsViewActivity contents = openContents(reader);
		((GridView) contents.findViewById(R.id.gv_content_tab)).performItemClick(null, 2, 2);
		// Tab 2 is the notes page.
		shadowOf(Looper.getMainLooper()).idle();
		BookNoteListView notes = page(contents.findViewById(R.id.content_viewpager), BookNoteListView.class);
		// The highlight is listed under its selected text and the note under what was typed, and
		// the second row's ItemIndex is 2.
		assertEquals("text", ((Map<?, ?>) notes.getAdapter().getItem(0)).get("ItemTitle"));
		assertEquals("my note", ((Map<?, ?>) notes.getAdapter().getItem(1)).get("ItemTitle"));
		assertEquals(2, ((Map<?, ?>) notes.getAdapter().getItem(1)).get("ItemIndex"));
	}
}
