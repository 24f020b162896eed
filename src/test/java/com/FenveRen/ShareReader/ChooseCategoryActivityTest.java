package com.FenveRen.ShareReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.FenveRen.ShareReader.info.BookCategory;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChooseCategoryActivityTest {
	private SRDBHelper db;

	@Before
	public void setUp() {
		TestStorage.mountEmpty();
		db = new SRDBHelper(RuntimeEnvironment.getApplication());
	}

	// the extras the shelf's category button sends
	private ChooseCategoryActivity start(boolean classify) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseCategoryActivity.class);
		intent.putExtra("currentCategory", (CharSequence) "Unsorted");
		intent.putExtra("historyClass", "com.FenveRen.ShareReader.BookShelfActivity");
		if (classify) {
			intent.putExtra("isEditClassifyMode", true);
			intent.putParcelableArrayListExtra("selectedBooks", db.getBooksByCategoryId(-1));
		}
		return Robolectric.buildActivity(ChooseCategoryActivity.class, intent).setup().get();
	}

	private void addBook(String name, int categoryId) {
		ContentValues cv = new ContentValues();
		cv.put("categoryId", categoryId);
		cv.put("name", name);
		cv.put("path", "/mnt/sdcard/" + name);
		cv.put("fileType", ".txt");
		cv.put("insertTime", 1L);
		db.insertTableItems("Book", cv);
	}

	private int addCategory(String name) {
		ContentValues cv = new ContentValues();
		cv.put("categoryName", name);
		db.insertTableItems("Category", cv);
		ArrayList<BookCategory> all = db.getAllCategories();
		return all.get(all.size() - 1).getCategoryId();
	}

	private static BookCategory row(Activity a, int position) {
		return (BookCategory) ((ListView) a.findViewById(R.id.lv_category)).getItemAtPosition(position);
	}

	// a real press held past the long-press timeout, then released
	private static void longPress(Activity a, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = a.findViewById(R.id.lv_category);
		View row = lv.getChildAt(position);
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// types a name into the latest popup's field and presses its button
	private static void enter(int field, String text, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(field)).setText(text);
		d.findViewById(button).performClick();
	}

	private static void press(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void choosesTheShownCategory() {
		int novels = addCategory("Novels");
		ChooseCategoryActivity a = start(false);
		ListView lv = a.findViewById(R.id.lv_category);
		assertEquals(-2, row(a, 0).getCategoryId());
		assertEquals(-1, row(a, 1).getCategoryId());
		View unsorted = lv.getAdapter().getView(1, null, lv), all = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, unsorted.findViewById(R.id.iv_category_check).getVisibility());
		assertEquals(View.INVISIBLE, all.findViewById(R.id.iv_category_check).getVisibility());

		lv.performItemClick(null, 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(novels, shadowOf(a).getResultIntent().getIntExtra("newId", 0));
		assertEquals("Novels", shadowOf(a).getResultIntent().getStringExtra("newCategory"));
	}

	@Test
	public void addsRenamesAndDeletesCategories() {
		int poems = addCategory("Poems");
		ChooseCategoryActivity a = start(false);
		a.findViewById(R.id.toolbar_category_add).performClick();
		enter(R.id.et_new_category_content, " Novels ", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Novels", row(a, 3).getCategoryName());

		longPress(a, 3);
		press(R.id.btn_category_quickaction_edit);
		enter(R.id.et_edit_category_content, "Stories", R.id.btn_edit_category_confirm);
		assertEquals("Stories", db.getAllCategories().get(1).getCategoryName());

		addBook("kept.txt", row(a, 3).getCategoryId());
		addBook("removed.txt", poems);
		longPress(a, 3);
		press(R.id.btn_category_quickaction_delete);
		press(R.id.btn_category_delete_without_remove);
		assertEquals("kept.txt", db.getBooksByCategoryId(-1).get(0).getName());
		longPress(a, 2);
		press(R.id.btn_category_quickaction_delete);
		press(R.id.btn_category_delete_and_remove);
		assertEquals(1, db.getAllBooks(null).size());
		assertEquals(0, db.getAllCategories().size());
		assertEquals(2, ((ListView) a.findViewById(R.id.lv_category)).getCount());

		// after a delete, back returns the first row (all books) as the shown category
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(-2, shadowOf(a).getResultIntent().getIntExtra("newId", 0));
	}

	@Test
	public void refusesEmptyAndExistingNamesAndTheFixedRows() {
		addCategory("Novels");
		addCategory("Poems");
		ChooseCategoryActivity a = start(false);
		a.findViewById(R.id.toolbar_category_add).performClick();
		enter(R.id.et_new_category_content, "  ", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_null), ShadowToast.getTextOfLatestToast());
		enter(R.id.et_new_category_content, "Unsorted", R.id.btn_new_category_confirm);
		assertEquals(a.getString(R.string.popup_new_category_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		press(R.id.btn_new_category_cancel);

		longPress(a, 2);
		press(R.id.btn_category_quickaction_edit);
		enter(R.id.et_edit_category_content, "Poems", R.id.btn_edit_category_confirm);
		assertEquals(a.getString(R.string.popup_edit_category_exist), ShadowToast.getTextOfLatestToast());
		enter(R.id.et_edit_category_content, "", R.id.btn_edit_category_confirm);
		assertEquals(a.getString(R.string.popup_edit_category_null), ShadowToast.getTextOfLatestToast());

		longPress(a, 0);
		press(R.id.btn_category_quickaction_edit);
		assertEquals(a.getString(R.string.info_category_uneditable), ShadowToast.getTextOfLatestToast());
		longPress(a, 1);
		press(R.id.btn_category_quickaction_delete);
		assertEquals(a.getString(R.string.info_category_undeletable), ShadowToast.getTextOfLatestToast());
		// a long press opens the quick actions only; it doesn't also choose the row
		assertFalse(a.isFinishing());
		assertEquals(4, ((ListView) a.findViewById(R.id.lv_category)).getCount());
	}

	@Test
	public void movesTheSelectedBooks() throws InterruptedException {
		int novels = addCategory("Novels");
		addBook("a.txt", -1);
		addBook("b.txt", -1);
		ChooseCategoryActivity a = start(true);
		ListView lv = a.findViewById(R.id.lv_category);
		lv.performItemClick(null, 0, 0);
		assertEquals(a.getString(R.string.info_category_default_error), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		lv.performItemClick(null, 2, 2);
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2, db.getBooksByCategoryId(novels).size());
	}
}
