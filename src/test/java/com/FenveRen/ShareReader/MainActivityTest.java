/*
 * Seeds four books before MainActivity starts, then exercises the shelf and list children, the
 * sliding menu, search, edit mode, exit and the screens the menu opens. Children are fetched from
 * the LocalActivityManager by class name, and tabContent's first child shows which one is current.
 * The readable flags are a static list that must stay parallel to the adapter's books, so shown
 * checks this on every read.
 */
package com.FenveRen.ShareReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's jobs, started as the app starts them: MainActivity with the shelf as its child.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Files under SHORTCUTS stay when their book is deleted, while the file in DOCUMENTS is
	 * removed, as the edit-mode test shows.
	 */
	private static final File SHORTCUTS = new File("/mnt/sdcard/books");
	private static final File DOCUMENTS = new File(TestStorage.HOME, "documents");
	/**
	 * Seeding order; shown keeps only these names, so any book the app adds itself is ignored.
	 */
	private static final List<String> SEEDED = Arrays.asList("Beta", "alpha", "Gamma", "Hidden");
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		TestStorage.mountEmpty();
		SRDBHelper helper = new SRDBHelper(RuntimeEnvironment.getApplication());
		// Beta alone has a non-zero update time, so it is the one recently read book. Hidden is in
		// category 3, so the unsorted shelf leaves it out.
		addBook(helper, "Beta", ".pdf", DOCUMENTS, -1, "Zed", 5);
		addBook(helper, "alpha", ".epub", SHORTCUTS, -1, "Mia", 0);
		addBook(helper, "Gamma", ".txt", SHORTCUTS, -1, null, 0);
		addBook(helper, "Hidden", ".pdf", SHORTCUTS, 3, null, 0);
		// Gamma is analysed already, so it is readable and the analysis at start leaves it; the
		// empty alpha.epub never becomes readable.
		new File(TestStorage.HOME, "tmp" + SHORTCUTS + "/.Gamma.txt").mkdirs();
		// Gamma is inserted third, so its book id is 3, and this chapter row belongs to it.
		helper.getWritableDatabase().execSQL("INSERT INTO TxtChapter(bookId,chapterIndex,chapterName,"
				+ "chapterPage,path,pageSize) VALUES(3,0,'1',0,'1',0)");
		helper.close();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void addBook(SRDBHelper helper, String name, String type, File dir, int categoryId, String author,
			long updateTime) throws Exception {
		ContentValues values = TestStorage.book(name, new File(dir, name + type), categoryId, SEEDED.indexOf(name) + 1);
		values.put("author", author);
		values.put("updateTime", updateTime);
		helper.insertTableItems("Book", values);
	}

	private BaseBookActivity child(Class<? extends BaseBookActivity> screen) {
		return (BaseBookActivity) main.getLocalActivityManager().getActivity(screen.getName());
	}

	/** The seeded books the screen shows, in order; checks the readable flags stay parallel to them. */
	private List<String> shown(BaseBookActivity screen) {
		ArrayList<Book> books = screen.bookItemsAdapter.getBooks();
		// Each shown book must have its readable flag at the same index, and every seeded book but
		// alpha must be readable.
		assertEquals(books.size(), BaseBookActivity.mIsUserCanReadBook.size());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < books.size(); i++) {
			if (SEEDED.contains(books.get(i).getName())) {
				assertEquals(!"alpha".equals(books.get(i).getName()), BaseBookActivity.mIsUserCanReadBook.get(i));
				names.add(books.get(i).getName());
			}
		}
		return names;
	}

	private int indexOf(BaseBookActivity screen, String name) {
		for (int i = 0; i < screen.bookItemsAdapter.getCount(); i++) {
			if (screen.bookItemsAdapter.getBooks().get(i).getName().equals(name)) {
				return i;
			}
		}
		// -1 when no book of that name is shown.
		return -1;
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private void back() {
		// Only a key-down event is sent; the back handling under test reacts to that alone.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startShowsUnsortedBooksAsGridWithCoversByType() {
		BaseBookActivity shelf = child(BookShelfActivity.class);
		assertEquals(Arrays.asList("Beta", "alpha", "Gamma"), shown(shelf));
		GridView grid = (GridView) shelf.findViewById(R.id.gv_bookshelf);
		int[] covers = { R.drawable.cover_pdf, R.drawable.cover_epub, R.drawable.cover_txt };
		// Covers follow file type: pdf, epub and txt for the first three seeded books; Hidden is
		// not on this shelf.
		for (int i = 0; i < 3; i++) {
			TextView cell = (TextView) grid.getAdapter().getView(indexOf(shelf, SEEDED.get(i)), null, grid)
					.findViewById(R.id.tv_bookshelf_item);
			assertEquals(SEEDED.get(i), cell.getText().toString());
			assertEquals(covers[i], shadowOf(cell.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void viewSwitchTogglesShelfAndListAndTheListSorts() {
		click(child(BookShelfActivity.class), R.id.toolbar_bookview_switch);
		BaseBookActivity list = child(BookListActivity.class);
		// The switch puts the list's decor view in tabContent, and switching again puts the
		// shelf's back.
		assertSame(list.getWindow().getDecorView(), main.tabContent.getChildAt(0));
		// By author: Gamma has none and comes first, then Mia's alpha, then Zed's Beta. By type:
		// .epub, .pdf, .txt. By title, capitals sort first, so alpha is last.
		click(list, R.id.tv_sorted_by_author);
		assertEquals(Arrays.asList("Gamma", "alpha", "Beta"), shown(list));
		click(list, R.id.tv_sorted_by_type);
		assertEquals(Arrays.asList("alpha", "Beta", "Gamma"), shown(list));
		click(list, R.id.tv_sorted_by_title);
		assertEquals(Arrays.asList("Beta", "Gamma", "alpha"), shown(list));
		click(list, R.id.toolbar_bookview_switch);
		assertSame(child(BookShelfActivity.class).getWindow().getDecorView(), main.tabContent.getChildAt(0));
	}

	@Test
	public void menuButtonAndKeyToggleTheSlidingMenuWhoseItemsAreHighlighted() {
		View menu = main.findViewById(R.id.sv_sliding_tab);
		// The menu key or the shelf's more button shows the menu. Choosing an item hides it and
		// marks that item selected, and choosing another resets the first item's background.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getVisibility());
		View pdfs = main.findViewById(R.id.ll_sm_showpdfs);
		pdfs.performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(R.drawable.background_slidingmenu_content_selected,
				shadowOf(pdfs.getBackground()).getCreatedFromResId());
		click(child(BookShelfActivity.class), R.id.toolbar_book_more);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(main, R.id.ll_sm_showall);
		assertEquals(R.drawable.slidingmenu_item_bg, shadowOf(pdfs.getBackground()).getCreatedFromResId());
	}

	@Test
	public void filtersShowTheirBooksAndStayWhenTheShelfResumes() {
		BaseBookActivity shelf = child(BookShelfActivity.class);
		// The pdf filter takes books from every category, so Hidden appears.
		click(main, R.id.ll_sm_showpdfs);
		assertEquals(Arrays.asList("Beta", "Hidden"), shown(shelf));
		click(main, R.id.ll_sm_showepubs);
		assertEquals(Arrays.asList("alpha"), shown(shelf));
		// Show all lists all four seeded books in seeding order.
		click(main, R.id.ll_sm_showall);
		assertEquals(SEEDED, shown(shelf));
		click(main, R.id.ll_sm_recently_read);
		assertEquals(Arrays.asList("Beta"), shown(shelf));
		// Recently added gives Hidden, Gamma, alpha, the reverse of seeding, and leaves Beta out.
		click(main, R.id.ll_sm_recently_add);
		assertEquals(Arrays.asList("Hidden", "Gamma", "alpha"), shown(shelf));
		click(main, R.id.ll_sm_showtxts);
		// Switching to the list and back resumes the shelf, and the txt filter still holds.
		click(shelf, R.id.toolbar_bookview_switch);
		click(child(BookListActivity.class), R.id.toolbar_bookview_switch);
		assertEquals(Arrays.asList("Gamma"), shown(shelf));
	}

	@Test
	public void searchShowsBooksWhoseNamesContainTheKeywordIgnoringCase() {
		BaseBookActivity shelf = child(BookShelfActivity.class);
		// Matching ignores case, and an empty keyword matches all four seeded books, Hidden
		// included.
		assertEquals(Arrays.asList("alpha"), search("ALP", shelf));
		assertEquals(SEEDED, search("", shelf));
		click(main, R.id.ll_sm_search);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchActivity cancelled = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		// Cancelling returns RESULT_CANCELED, and the shelf keeps the last search's full list.
		click(cancelled, R.id.btn_search_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
		assertEquals(SEEDED, shown(shelf));
	}

	/**
	 * Each search is a full round trip: the menu item starts SearchActivity for a result, the
	 * search action on the field finishes it, and its result is handed to main directly.
	 */
	private List<String> search(String keyword, BaseBookActivity shelf) {
		click(main, R.id.ll_sm_search);
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, request).setup().get();
		EditText text = (EditText) search.findViewById(R.id.et_sm_search);
		text.setText(keyword);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return shown(shelf);
	}

	@Test
	public void editModeSelectsAndDeletesAfterConfirmingAndBackLeavesIt() throws Exception {
		BaseBookActivity shelf = child(BookShelfActivity.class);
		GridView grid = (GridView) shelf.findViewById(R.id.gv_bookshelf);
		click(shelf, R.id.toolbar_book_edit);
		// Select all picks every grid cell; pressing it again clears the selection before two
		// books are picked by hand.
		click(shelf, R.id.toolbar_book_edit_selectall);
		assertEquals(grid.getCount(), shelf.bookItemsAdapter.getSelectedCount());
		click(shelf, R.id.toolbar_book_edit_selectall);
		grid.performItemClick(null, indexOf(shelf, "Beta"), 0);
		grid.performItemClick(null, indexOf(shelf, "Gamma"), 0);
		click(shelf, R.id.toolbar_book_edit_delete);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirmation text is the format string filled with the selected count, 2.
		assertEquals(String.format(main.getString(R.string.popup_delete_choices_info), 2),
				((TextView) dialog.findViewById(R.id.tv_delete_choices_info)).getText().toString());
		dialog.findViewById(R.id.btn_delete_choices_confirm).performClick();
		// Beta and Gamma leave both the shelf and the database; alpha stays.
		assertEquals(Arrays.asList("alpha"), shown(shelf));
		SRDBHelper helper = new SRDBHelper(main);
		assertFalse(helper.isItemExist("Book", new String[] { "name" }, "'Beta'"));
		assertTrue(helper.isItemExist("Book", new String[] { "name" }, "'alpha'"));
		helper.close();
		File deleted = new File(DOCUMENTS, "Beta.pdf");
		// Beta's file is deleted on another thread, so this polls up to 50 times at 100 ms;
		// Gamma's file under SHORTCUTS stays.
		for (int i = 0; i < 50 && deleted.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(deleted.exists());
		assertTrue(new File(SHORTCUTS, "Gamma.txt").exists());
		// Back in edit mode only leaves edit mode and brings back the normal toolbar; the latest
		// dialog is unchanged, so no exit prompt opened.
		back();
		assertFalse(shelf.isEditMode());
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.toolbar_bookshelf).getVisibility());
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void backOnTheShelfOrTheListAsksBeforeExiting() {
		// Back on the shelf, and again on the list, opens a new exit dialog each time: cancel
		// hides it, confirm finishes main.
		back();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_main_exit_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		click(child(BookShelfActivity.class), R.id.toolbar_bookview_switch);
		back();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotSame(dialog, again);
		again.findViewById(R.id.btn_main_exit_confirm).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void feedbackMailsTheDeviceFiguresOrSaysThereIsNoMailApp() {
		// Feedback starts a SENDTO mail with the title as subject and a body that includes a Total
		// memory line in megabytes.
		click(main, R.id.ll_sm_feedback);
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(main.getString(R.string.feedback_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches(
				"(?s).*\nTotal memory: \\d+M\n.*"));
		// With activity checking on, starting an intent no activity resolves fails, so the second
		// click shows the no-mail-app toast.
		shadowOf(main.getApplication()).checkActivities(true);
		click(main, R.id.ll_sm_feedback);
		assertEquals(main.getString(R.string.info_email_start_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsAndAppRecommendOpenAndClose() throws Exception {
		// Each item starts a screen, which is built from the recorded intent's class and finishes
		// on back.
		for (int item : new int[] { R.id.ll_sm_about_us, R.id.ll_sm_app_recommend }) {
			click(main, item);
			Intent intent = shadowOf(main).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
		}
	}
}
