/*
 * Checks how books enter the library: on first start, by import from the file browser, from a file
 * another app views, and as a broken epub found in the documents folder. Parsing runs on threads
 * the program starts, and they post back to the main looper. Tests therefore call settle after
 * each step before reading the shelf's static lists or the database. setUp records the threads
 * already alive so settle joins only new ones, resets storage and recreates an empty folder for
 * source files.
 */
package com.FenveRen.ShareReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.FenveRen.ShareReader.data.AppData;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.TxtChapter;
import com.FenveRen.ShareReader.local.FileBrowserActivity;
import com.FenveRen.ShareReader.pdf.MuPDFActivity;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.view.HtmlViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	private static final File CARD = new File("/mnt/sdcard/import-test");
	/**
	 * Threads present at setUp; settle skips them so it never waits on the test runner's own
	 * threads.
	 */
	private Set<Thread> before;

	@Before
	public void setUp() {
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		TestStorage.mountEmpty();
		TestStorage.delete(CARD);
		CARD.mkdirs();
	}

	/** Lets the threads the program started end and the messages they sent run. */
	private void settle() throws InterruptedException {
		// Three rounds, because a message run on the main looper can start another thread whose
		// reply needs a further round.
		for (int i = 0; i < 3; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Book shelfBook(String name) {
		// mBookList and mIsUserCanReadBook are static lists indexed alike, and a book found on the
		// shelf must also be flagged readable.
		for (int i = 0; i < BaseBookActivity.mBookList.size(); i++)
			if (BaseBookActivity.mBookList.get(i).getName().equals(name)) {
				assertTrue(BaseBookActivity.mIsUserCanReadBook.get(i));
				return BaseBookActivity.mBookList.get(i);
			}
		throw new AssertionError(name + " is not on the shelf");
	}

	@Test
	public void firstStartSetsUpTheLibraryAndReadsTheSampleBook() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// A first start creates five entries in the ShareReader folder.
		assertEquals(5, new File("/mnt/sdcard/ShareReader").list().length);
		SharedPreferences settings = main.getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE);
		// A first start writes the default settings, font size 20 and first_time 1.
		assertEquals(20, settings.getInt("font_size", 0));
		assertEquals(1, settings.getInt("first_time", 0));
		assertTrue(new File("/mnt/sdcard/ShareReader/helpers/helper_wifi_transfer.epub").isFile());
		// The database holds two books on first start: the sample book and the helper book.
		assertEquals(2, new SRDBHelper(main).getAllBooksPath().size());
		// The helper book is kept off the shelf; the sample book is parsed and readable.
		assertEquals(1, BaseBookActivity.mBookList.size());
		assertEquals(1, BaseBookActivity.mIsUserCanReadBook.size());
		Book book = shelfBook("A Sample Book");
		// The parsed sample epub yields two spine entries and two chapters.
		assertEquals(2, new SRDBHelper(main).getEpubSpinesByBookId(book.getBookId()).size());
		assertEquals(2, new SRDBHelper(main).getEpubChaptersByBookId(book.getBookId()).size());
	}

	@Test
	public void importFromTheFileBrowserSplitsATxtByItsHeadings() throws Exception {
		File txt = new File(CARD, "story.txt");
		// The line before the first heading forms a chapter of its own, so two headings give three
		// chapters, and the third holds the second heading.
		Files.write(txt.toPath(), "序\n第一章 出发\n甲\n第二章 到达\n乙\n".getBytes("UTF-8"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// onShowImport starts the file browser for a result; its reply, with the chosen path in
		// allPaths, is then fed to the shelf child.
		main.onShowImport(null);
		Intent browse = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(txt.getPath());
		Activity shelf = main.getLocalActivityManager().getActivity(BookShelfActivity.class.getName());
		shadowOf(shelf).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("isCopy", false).putStringArrayListExtra("allPaths", paths));
		settle();
		// The imported book is named after its file without the extension.
		ArrayList<TxtChapter> chapters = new SRDBHelper(main).getTxtChaptersByBookId(shelfBook("story").getBookId());
		assertEquals(3, chapters.size());
		assertTrue(new String(Files.readAllBytes(new File(chapters.get(2).getPath()).toPath()), "UTF-8").contains("第二章 到达"));
	}

	@Test
	public void aFileOpenedFromAnotherAppIsAddedAndOpened() throws Exception {
		File pdf = new File(CARD, "paper.pdf");
		pdf.createNewFile();
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
		// The package manager resolves a view intent for a file to MainActivity.
		assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, view).setup();
		settle();
		// Viewing a pdf adds it and starts the pdf reader with its name and new book id, and no
		// second activity starts.
		Intent open = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("paper", open.getStringExtra("name"));
		assertEquals(shelfBook("paper").getBookId(), open.getIntExtra("bookId", 0));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// Another unparsed book waits in documents: only the viewed file's reader starts, once.
		Files.write(new File("/mnt/sdcard/ShareReader/documents/uploaded.txt").toPath(), "u\n".getBytes());
		File note = new File(CARD, "note.txt");
		Files.write(note.toPath(), "n\n".getBytes());
		// newIntent delivers a second view intent to the running activity instead of building a
		// new one.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(note)));
		settle();
		open = shadowOf(controller.get()).getNextStartedActivity();
		// A txt opens in HtmlViewActivity.
		assertEquals(HtmlViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("note", open.getStringExtra("name"));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		// A path with a DuoKan folder is refused with the protected-file toast and never added;
		// the file itself is never created.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(CARD, "DuoKan/locked.epub"))));
		assertEquals(controller.get().getString(R.string.info_file_drm_protected), ShadowToast.getTextOfLatestToast());
		assertFalse(new SRDBHelper(controller.get()).getAllBooksPath().contains(CARD + "/DuoKan/locked.epub"));
	}

	@Test
	public void aMalformedEpubIsRefusedWithoutKillingTheApp() throws Exception {
		File bad = new File("/mnt/sdcard/ShareReader/documents/bad.epub");
		bad.getParentFile().mkdirs();
		Files.write(bad.toPath(), "not a zip".getBytes());
		final Throwable[] crash = new Throwable[1];
		// Exceptions thrown on background threads land here, so a crash there fails the check
		// below instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		Context context = RuntimeEnvironment.getApplication();
		AppData appData = new AppData();
		appData.initialize(context);
		// Analysis is started on a bare AppData, with no activity on screen.
		appData.GetChapterInfo(context, null, false);
		settle();
		// The handler is cleared before asserting so it can't affect later tests.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertNull(crash[0]);
		SRDBHelper db = new SRDBHelper(context);
		// The unreadable epub is not flagged as readable.
		assertFalse(db.isUserCanReadBook(db.getBookIdByPath(bad.getPath()), ".epub"));
	}
}
