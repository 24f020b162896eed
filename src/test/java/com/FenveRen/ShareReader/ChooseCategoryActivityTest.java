/*
 * Drives the category chooser the way the shelf opens it. Each test seeds books and categories
 * straight into the database, builds MainActivity so its shelf child exists, and clicks the shelf
 * button that starts the chooser. It then builds ChooseCategoryActivity from the recorded intent.
 * The chooser's result is handed back through the shelf's onActivityResult with the recorded
 * request code. Popups are reached as the latest dialog, so each enter or press acts on whichever
 * dialog opened last. setUp must run first: it empties storage and marks the app as already
 * started.
 */
package com.FenveRen.ShareReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.FenveRen.ShareReader.adapter.BaseBookAdapter;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.BookCategory;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChooseCategoryActivityTest {
	/**
	 * Writes rows into the same database the activities read, through the application context.
	 */
	private SRDBHelper db;
	private MainActivity main;
	private BookShelfActivity shelf;
	/**
	 * The shelf's request for a result, kept so backToShelf can answer with its request code.
	 */
	private IntentForResult request;

	@Before
	public void setUp() {
		TestStorage.mountEmpty();
		// not the first start, so no sample or helper book joins the shelf
		RuntimeEnvironment.getApplication().getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE).edit().putInt("first_time", 1).commit();
		db = new SRDBHelper(RuntimeEnvironment.getApplication());
	}

	// the shelf as MainActivity starts it; its button (category or edit-mode category) opens the chooser
	private ChooseCategoryActivity openFromShelf(int button) {
		// setup() runs the whole start-up lifecycle, so the shelf exists as a child activity
		// before it is looked up.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shelf = (BookShelfActivity) main.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
		// The edit-mode category button acts on selected books, so the first grid cell is selected
		// before that button is pressed.
		if (button == R.id.toolbar_book_edit_category) {
			shelf.findViewById(R.id.toolbar_book_edit).performClick();
			((GridView) shelf.findViewById(R.id.gv_bookshelf)).performItemClick(null, 0, 0);
		}
		shelf.findViewById(button).performClick();
		// The shelf runs inside main, and the started request is read from main's shadow, not the
		// shelf's.
		request = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(ChooseCategoryActivity.class, request.intent).setup().get();
	}

	// the chooser's result, handed back to the shelf
	private void backToShelf(ChooseCategoryActivity a) {
		// The chooser was built on its own, so its result code and intent reach the shelf only
		// through this direct call.
		shelf.onActivityResult(request.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	private ArrayList<String> shelfBooks() {
		ArrayList<String> names = new ArrayList<String>();
		// Names come from the grid's adapter, so the list matches what the shelf shows, in its
		// order.
		for (Book b : ((BaseBookAdapter) ((GridView) shelf.findViewById(R.id.gv_bookshelf)).getAdapter()).getBooks())
			names.add(b.getName());
		return names;
	}

	private void addBook(String name, int categoryId) {
		// Each book's path lies directly under /mnt/sdcard, outside the ShareReader folder, and
		// categoryId -1 is the unsorted category.
		db.insertTableItems("Book", TestStorage.book(name, new File("/mnt/sdcard/" + name), categoryId, 1));
	}

	private int addCategory(String name) {
		ContentValues cv = new ContentValues();
		cv.put("categoryName", name);
		db.insertTableItems("Category", cv);
		// The new category's id is taken from the last entry, which relies on getAllCategories
		// returning rows in insertion order.
		ArrayList<BookCategory> all = db.getAllCategories();
		return all.get(all.size() - 1).getCategoryId();
	}

	private static BookCategory row(Activity a, int position) {
		return (BookCategory) ((ListView) a.findViewById(R.id.lv_category)).getItemAtPosition(position);
	}

	private static void longPress(Activity a, int position) {
		TestStorage.longPress((ListView) a.findViewById(R.id.lv_category), position);
	}

	// types a name into the latest popup's field and presses its button
	private static void enter(int field, String text, int button) {
		// The same dialog stays the latest while it is open, so an error toast can be followed by
		// another try in the same field.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(field)).setText(text);
		d.findViewById(button).performClick();
	}

	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void choosesTheShownCategory() {
		addBook("novel.txt", addCategory("Novels"));
		addBook("unsorted.txt", -1);
		// With no category chosen yet, the shelf shows unsorted books, so only unsorted.txt is
		// listed before the chooser opens.
		ChooseCategoryActivity a = openFromShelf(R.id.toolbar_book_category);
		assertEquals(Arrays.asList("unsorted.txt"), shelfBooks());
		ListView lv = a.findViewById(R.id.lv_category);
		// Row 0 is the fixed All row with id -2, and row 1 is Unsorted; only Unsorted carries the
		// check as the current category.
		assertEquals(-2, row(a, 0).getCategoryId());
		View all = lv.getAdapter().getView(0, null, lv), unsorted = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.INVISIBLE, all.findViewById(R.id.iv_category_check).getVisibility());
		assertEquals(View.VISIBLE, unsorted.findViewById(R.id.iv_category_check).getVisibility());

		// Position 2 is the first user category, Novels, after the two fixed rows; choosing it
		// finishes the chooser and renames the shelf button.
		lv.performItemClick(null, 2, 2);
		backToShelf(a);
		assertEquals("Novels", ((Button) shelf.findViewById(R.id.toolbar_book_category)).getText().toString());
		assertEquals(Arrays.asList("novel.txt"), shelfBooks());
	}

	@Test
	public void addsRenamesAndDeletesCategories() throws InterruptedException {
		int poems = addCategory("Poems");
		ChooseCategoryActivity a = openFromShelf(R.id.toolbar_book_category);
		a.findViewById(R.id.toolbar_category_add).performClick();
		// The name is typed with surrounding spaces and stored trimmed; after All, Unsorted and
		// Poems it becomes row 3.
		enter(R.id.et_new_category_content, " Novels ", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Novels", row(a, 3).getCategoryName());

		longPress(a, 3);
		press(R.id.btn_category_quickaction_edit);
		enter(R.id.et_edit_category_content, "Stories", R.id.btn_edit_category_confirm);
		// Index 1 of getAllCategories is the second category created, the one just added and now
		// renamed.
		assertEquals("Stories", db.getAllCategories().get(1).getCategoryName());

		// kept.txt goes into the renamed category. Poems gets one book outside the ShareReader
		// folder and one inside its documents folder.
		addBook("kept.txt", row(a, 3).getCategoryId());
		addBook("removed.txt", poems);
		File copied = new File("/mnt/sdcard/ShareReader/documents/copied.txt");
		db.insertTableItems("Book", TestStorage.book("copied.txt", copied, poems, 1));
		longPress(a, 3);
		press(R.id.btn_category_quickaction_delete);
		// Deleting without removing keeps the category's books and moves them to unsorted, id -1.
		press(R.id.btn_category_delete_without_remove);
		assertEquals("kept.txt", db.getBooksByCategoryId(-1).get(0).getName());
		// Poems is now row 2. Deleting it with remove drops both its books from the database,
		// leaving only kept.txt, no user categories and the two fixed rows.
		longPress(a, 2);
		press(R.id.btn_category_quickaction_delete);
		press(R.id.btn_category_delete_and_remove);
		assertEquals(1, db.getAllBooks(null).size());
		assertEquals(0, db.getAllCategories().size());
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_category)).getCount());
		// the copied book's file goes (on the shelf's delete thread); a shortcut's file stays
		for (int i = 0; i < 100 && copied.exists(); i++) Thread.sleep(20);
		assertFalse(copied.exists());
		assertTrue(new File("/mnt/sdcard/removed.txt").exists());

		// after a delete, back makes the shelf show the first row, all books
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		backToShelf(a);
		// After the deletes the shelf falls back to All, which shows kept.txt, now unsorted.
		assertEquals("All", ((Button) shelf.findViewById(R.id.toolbar_book_category)).getText().toString());
		assertEquals(Arrays.asList("kept.txt"), shelfBooks());
	}

	@Test
	public void refusesEmptyAndExistingNamesAndTheFixedRows() {
		addCategory("Novels");
		addCategory("Poems");
		ChooseCategoryActivity a = openFromShelf(R.id.toolbar_book_category);
		a.findViewById(R.id.toolbar_category_add).performClick();
		// A name made only of spaces counts as empty.
		enter(R.id.et_new_category_content, "  ", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_null), ShadowToast.getTextOfLatestToast());
		// Unsorted is refused as existing, so a fixed row's name is taken too; the popup stays
		// open for another try.
		enter(R.id.et_new_category_content, "Unsorted", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		press(R.id.btn_new_category_cancel);

		longPress(a, 2);
		press(R.id.btn_category_quickaction_edit);
		// Row 2 is Novels; renaming it to Poems clashes with the other user category.
		enter(R.id.et_edit_category_content, "Poems", R.id.btn_edit_category_confirm);
		assertEquals(a.getString(R.string.popup_edit_category_exist), ShadowToast.getTextOfLatestToast());
		enter(R.id.et_edit_category_content, "", R.id.btn_edit_category_confirm);
		assertEquals(a.getString(R.string.popup_edit_category_null), ShadowToast.getTextOfLatestToast());

		// All, at row 0, can't be edited, and Unsorted, at row 1, can't be deleted; each attempt
		// only shows a toast.
		longPress(a, 0);
		press(R.id.btn_category_quickaction_edit);
		assertEquals(a.getString(R.string.info_category_uneditable), ShadowToast.getTextOfLatestToast());
		longPress(a, 1);
		press(R.id.btn_category_quickaction_delete);
		assertEquals(a.getString(R.string.info_category_undeletable), ShadowToast.getTextOfLatestToast());
		// a long press opens the quick actions only; it doesn't also choose the row
		assertFalse(a.isFinishing());
		// Four rows (All, Unsorted, Novels, Poems) show that no refused action changed the list.
		assertEquals(4, ((ListView) a.findViewById(R.id.lv_category)).getCount());
	}

	@Test
	public void movesTheSelectedBooks() throws InterruptedException {
		int novels = addCategory("Novels");
		addBook("a.txt", -1);
		addBook("b.txt", -1);
		ChooseCategoryActivity a = openFromShelf(R.id.toolbar_book_edit_category);
		ListView lv = a.findViewById(R.id.lv_category);
		// When moving selected books, All is no valid target, so it shows an error and the chooser
		// stays open.
		lv.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.info_category_default_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		lv.performItemClick(null, 2, 2);
		// Finishing after a move is not immediate. Each pass sleeps, then runs due main-looper
		// messages, for up to 100 passes.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		backToShelf(a);
		// Only the first grid cell, a.txt, was selected, so it moves to Novels and the unsorted
		// shelf keeps b.txt.
		assertEquals("a.txt", db.getBooksByCategoryId(novels).get(0).getName());
		assertEquals(Arrays.asList("b.txt"), shelfBooks());
	}
}
