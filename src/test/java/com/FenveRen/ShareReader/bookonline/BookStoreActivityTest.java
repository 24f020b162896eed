/*
 * Drives the store tab of MainActivity end to end under Robolectric. Each test mounts an empty
 * card, starts a local OpdsServer, records its root.xml in the database as an own catalogue named
 * "Stub", then starts MainActivity and switches it to the OPDS tab. Child screens are reached
 * through MainActivity's LocalActivityManager, and the last name in
 * MainActivity.mCurrentActivityName is taken as the screen on top. Results that arrive later, such
 * as feed lists, covers and downloads, are polled with waitUntil, which sleeps and drains the main
 * looper between tries.
 */
package com.FenveRen.ShareReader.bookonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.OpdsServer;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.info.BookStore;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The store as MainActivity shows it, with the stand-in catalogue stubs/opds as an own catalogue. */
@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {
    /**
     * Serves the catalogue XML files; its base URL is written into the database in setUp, and each
     * test starts its own server.
     */
    private OpdsServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestStorage.mountEmpty();
        // The documents folder is made up front because the download test expects the book at
        // HOME/documents/<title>.epub.
        new File(TestStorage.HOME, "documents").mkdirs();
        server = new OpdsServer();
        SRDBHelper db = new SRDBHelper(RuntimeEnvironment.getApplication());
        // Inserted before MainActivity is set up so the store tab lists it when built; a later
        // insert needs main.updateBookStoreTab(), as refusesAnEntryWithNeitherLinkNorDownload
        // does.
        db.insertBookStore("Stub", server.base + "/root.xml", 0);
        db.close();
        main = Robolectric.setupActivity(MainActivity.class);
        // Passing null as the view switches MainActivity to the store tab, which puts
        // BookStoreActivity into the LocalActivityManager that store() reads from.
        main.onShowOPDS(null);
    }

    @After
    public void tearDown() {
        // Each setUp starts a new server, so each one is stopped after its test.
        server.stop();
    }

    /**
     * The screen on top is the activity whose name was added last to
     * MainActivity.mCurrentActivityName; a list of size 1 means no sub-screen is open.
     */
    private Activity top() {
        return main.getLocalActivityManager().getActivity(
                MainActivity.mCurrentActivityName.get(MainActivity.mCurrentActivityName.size() - 1));
    }

    /**
     * Looks the view up in BookStoreActivity by class name, so it works even while another screen
     * is on top.
     */
    private View store(int id) {
        return main.getLocalActivityManager().getActivity(BookStoreActivity.class.getName()).findViewById(id);
    }

    private ExpandableListView stores() {
        return (ExpandableListView) store(R.id.elv_book_store);
    }

    /**
     * Calls done up to 500 times, 20 ms apart, draining the main looper after each sleep so posted
     * results are delivered; after about 10 s the final assert fails the test.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * An adapter on the top screen's list marks the feed as loaded and shown.
     */
    private ListView feedOnTop() throws Exception {
        final ListView list = (ListView) top().findViewById(R.id.lv_online_booklist);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a fresh row from the adapter instead of reading a shown child, so the row need not be
     * laid out or on screen.
     */
    private String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Calls the long-click listener directly with a child row built for group and child, position
     * and id both 0, and returns the latest dialog; unlike TestStorage.longPress it sends no touch
     * events.
     */
    private Dialog longPress(int group, int child) {
        ExpandableListView list = stores();
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsOwnAndBuiltInCataloguesWithIcons() {
        ExpandableListView list = stores();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        assertEquals("Stub", ((BookStore) adapter.getChild(0, 0)).getName());
        assertEquals(5, adapter.getChildrenCount(1));
        assertEquals("Feedbooks", ((BookStore) adapter.getChild(1, 0)).getName());
        ImageView icon = (ImageView) adapter.getChildView(1, 0, false, null, list).findViewById(R.id.iv_bookstore_child_icon);
        assertEquals(R.drawable.opds_feedbooks, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addsACatalogueOnlyWithNameAndLink() {
        store(R.id.toolbar_book_store_add).performClick();
        Activity form = top();
        EditText name = (EditText) form.findViewById(R.id.et_opds_name);
        EditText link = (EditText) form.findViewById(R.id.et_opds_link);
        View done = form.findViewById(R.id.toolbar_new_book_store_done);
        done.performClick();
        assertEquals(form.getString(R.string.info_new_opds_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Mine");
        link.setText("http:/");
        done.performClick();
        assertEquals(form.getString(R.string.info_new_opds_link_empty), ShadowToast.getTextOfLatestToast());
        link.setText(server.base + "/root.xml");
        done.performClick();
        assertEquals("Mine", ((BookStore) stores().getExpandableListAdapter().getChild(0, 1)).getName());
        assertEquals(1, MainActivity.mCurrentActivityName.size());
    }

    @Test
    public void longPressEditsViewsAndDeletesOwnCataloguesAndViewsBuiltInOnes() {
        longPress(0, 0).findViewById(R.id.btn_ownopds_quickaction_edit).performClick();
        ((EditText) top().findViewById(R.id.et_opds_name)).setText("Renamed");
        top().findViewById(R.id.toolbar_new_book_store_done).performClick();
        assertEquals("Renamed", ((BookStore) stores().getExpandableListAdapter().getChild(0, 0)).getName());

        longPress(0, 0).findViewById(R.id.btn_ownopds_quickaction_view).performClick();
        assertFalse(top().findViewById(R.id.et_opds_link).isEnabled());
        top().findViewById(R.id.toolbar_new_book_store_back).performClick();
        longPress(1, 0).findViewById(R.id.btn_thirdpartyopds_quickaction_confirm).performClick();
        assertEquals("Feedbooks", ((EditText) top().findViewById(R.id.et_opds_name)).getText().toString());
        top().findViewById(R.id.toolbar_new_book_store_back).performClick();

        // After the rename the own catalogue is still child 0 of group 0, the only row setUp
        // added.
        longPress(0, 0).findViewById(R.id.btn_ownopds_quickaction_delete).performClick();
        assertEquals(0, stores().getExpandableListAdapter().getChildrenCount(0));
        SRDBHelper db = new SRDBHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.getAllBookStores().isEmpty());
        db.close();
    }

    @Test
    public void aLongPressOpensOnlyTheQuickActions() {
        // Sends real touch events to the second shown row; the press must show a dialog and start
        // no screen, so the name list keeps one entry.
        TestStorage.longPress(stores(), 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, MainActivity.mCurrentActivityName.size());
    }

    @Test
    public void browsesANestedFeedWithCoversAndGoesBack() throws Exception {
        // Flat position 1 counts group 0's header as 0, so it is Stub; its root feed's first entry
        // leads to a second feed whose first book's cover must replace opds_default, and back
        // returns the very same root activity.
        stores().performItemClick(null, 1, 0);
        ListView root = feedOnTop();
        Activity rootActivity = top();
        assertEquals("Sample books", text(root, 0, R.id.tv_online_title));
        root.performItemClick(null, 0, 0);
        final ListView books = feedOnTop();
        assertEquals("The Lantern Keeper", text(books, 0, R.id.tv_online_title));
        assertEquals("Ada Reed", text(books, 0, R.id.tv_online_author));
        waitUntil(() -> shadowOf(((ImageView) books.getAdapter().getView(0, null, books)
                .findViewById(R.id.iv_online_image)).getDrawable()).getCreatedFromResId() != R.drawable.opds_default);
        top().findViewById(R.id.toolbar_online_book_back).performClick();
        assertSame(rootActivity, top());
    }

    @Test
    public void refusesAnEntryWithNeitherLinkNorDownload() throws Exception {
        SRDBHelper db = new SRDBHelper(RuntimeEnvironment.getApplication());
        db.insertBookStore("Bad", server.base + "/bad.xml", 0);
        db.close();
        main.updateBookStoreTab();
        // Flat position 2 is the second child of group 0, Bad after Stub; the first entry of its
        // feed has neither link nor download, so clicking it shows info_invalid_url.
        stores().performItemClick(null, 2, 0);
        feedOnTop().performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.info_invalid_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsABookWithItsCoverIntoDocumentsAndOntoTheShelf() throws Exception {
        // Two feed clicks reach the first book's download page; the second button is shown too,
        // and the epub button's label turns from the begin text to the end text when the download
        // is done, after which the database lists the file under documents.
        stores().performItemClick(null, 1, 0);
        feedOnTop().performItemClick(null, 0, 0);
        feedOnTop().performItemClick(null, 0, 0);
        final Activity page = top();
        assertEquals("Ada Reed", ((TextView) page.findViewById(R.id.tv_download_page_author)).getText().toString());
        final ImageView cover = (ImageView) page.findViewById(R.id.iv_download_page_cover);
        waitUntil(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.opds_default);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_download_page_1).getVisibility());
        final Button epub = (Button) page.findViewById(R.id.btn_download_page_0);
        assertEquals(page.getString(R.string.download_page_action_begin, "epub"), epub.getText().toString());
        epub.performClick();
        waitUntil(() -> epub.getText().toString().equals(page.getString(R.string.download_page_action_end, "epub")));
        SRDBHelper db = new SRDBHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.getAllBooksPath().contains(TestStorage.HOME + "/documents/The Lantern Keeper.epub"));
        db.close();
    }
}
