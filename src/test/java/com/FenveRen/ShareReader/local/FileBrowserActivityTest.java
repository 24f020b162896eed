/*
 * Tests FileBrowserActivity and the smart scan it starts, on five empty files in
 * /mnt/sdcard/import-test. setUp saves that folder as history_path so the browser opens there, and
 * records b.txt as a Book row so it counts as already on the shelf. The listing leaves out .doc
 * files and puts the folder first; picking a file returns its path in allPaths with isCopy false
 * and finishes, and the scan's selection comes back through the browser in the same form.
 */
package com.FenveRen.ShareReader.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.info.FileInfo;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest {
	/**
	 * Lies outside HOME, which mountEmpty clears, so it is cleared separately before the files are
	 * made.
	 */
	private static final File DIR = new File("/mnt/sdcard/import-test");

	@Before
	public void setUp() throws Exception {
		TestStorage.mountEmpty();
		TestStorage.delete(DIR);
		// Two levels of files: the .doc files are ones neither the listing nor the scan keeps, and
		// c.pdf sits in sub so the scan has to look into a subfolder to find it.
		for (String name : new String[] {"sub/c.pdf", "sub/skip.doc", "a.epub", "b.txt", "notes.doc"}) {
			File f = new File(DIR, name);
			f.getParentFile().mkdirs();
			f.createNewFile();
		}
		// commit writes synchronously, so the folder is stored before the browser reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE)
				.edit().putString("history_path", DIR.getPath()).commit();
		// With b.txt on the shelf, picking it gives info_file_already_exist instead of a result,
		// and the scan does not return it.
		new SRDBHelper(RuntimeEnvironment.getApplication()).insertTableItems("Book",
				TestStorage.book("b", new File(DIR, "b.txt"), -1, 1));
	}

	/**
	 * Reads names from the adapter's FileInfo items, so the order checked is the adapter's order.
	 */
	private ArrayList<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((FileInfo) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void browsesFoldersAndReturnsThePickedBook() {
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent()).setup().get();
		ListView list = browser.getListView();
		assertEquals(Arrays.asList("sub", "a.epub", "b.txt"), names(list));

		shadowOf(list).performItemClick(0);
		assertEquals(Arrays.asList("c.pdf"), names(list));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(DIR.getPath(), ((TextView) browser.findViewById(R.id.tv_current_dir)).getText().toString());

		shadowOf(list).performItemClick(2);
		assertEquals(browser.getString(R.string.info_file_already_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(browser.isFinishing());

		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		Intent result = shadowOf(browser).getResultIntent();
		assertEquals(Arrays.asList(DIR + "/a.epub"), result.getStringArrayListExtra("allPaths"));
		assertFalse(result.getBooleanExtra("isCopy", true));
		assertTrue(browser.isFinishing());
	}

	@Test
	public void upWithNoCardAndNoSavedFolderSaysItIsAtTheTop() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		RuntimeEnvironment.getApplication().getSharedPreferences("sharereader_preferences", Context.MODE_PRIVATE)
				.edit().remove("history_path").commit();
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent()).setup().get();
		browser.findViewById(R.id.ib_up_dir).performClick();
		assertEquals(browser.getString(R.string.info_file_browser_root), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smartScanListsFoundBooksAndImportsTheSelection() throws Exception {
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, new Intent()).setup().get();
		browser.findViewById(R.id.toolbar_filebrowser_smartscan).performClick();
		Intent scan = null;
		// Waits for the scan to start SmartScanResultActivity for up to 100 tries, each a 50 ms
		// sleep plus 200 ms of main-looper time.
		for (int i = 0; i < 100 && scan == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			scan = shadowOf(browser).getNextStartedActivity();
		}
		assertNotNull(scan);
		assertEquals(SmartScanResultActivity.class.getName(), scan.getComponent().getClassName());

		SmartScanResultActivity results = Robolectric.buildActivity(SmartScanResultActivity.class, scan).setup().get();
		// The scan result shows two groups; select all and import then offer the two found books,
		// a.epub and sub/c.pdf, and neither b.txt nor the .doc files.
		assertEquals(2, ((ExpandableListView) results.findViewById(R.id.elv_smart_scan_result)).getExpandableListAdapter().getGroupCount());
		results.findViewById(R.id.btn_smart_scan_result_action_select_all).performClick();
		results.findViewById(R.id.btn_smart_scan_result_action_import).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(results.getString(R.string.popup_import_choices_info, 2),
				((TextView) dialog.findViewById(R.id.tv_import_choices_info)).getText().toString());
		dialog.findViewById(R.id.btn_import_choices_shortcut).performClick();
		Intent picked = shadowOf(results).getResultIntent();
		ArrayList<String> paths = picked.getStringArrayListExtra("allPaths");
		assertEquals(2, paths.size());
		assertTrue(paths.contains(DIR + "/a.epub") && paths.contains(DIR + "/sub/c.pdf"));

		// Handing the picked intent back to the browser makes it finish with that same intent as
		// its own result.
		shadowOf(browser).receiveResult(scan, Activity.RESULT_OK, picked);
		assertEquals(picked, shadowOf(browser).getResultIntent());
		assertTrue(browser.isFinishing());
	}
}
