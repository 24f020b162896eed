/*
 * Tests MuPDFActivity as opened from BookShelfActivity, on a three-page PDF that PDFBox writes
 * into a temporary folder before each test and that is then recorded as a Book row. The reader is
 * started with the intent the shelf's grid click sends, and its page label reads current/total.
 * The contents screen and the reader talk through startActivityForResult, which the tests complete
 * by hand with receiveResult.
 */
package com.FenveRen.ShareReader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.BookShelfActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.TestStorage;
import com.FenveRen.ShareReader.util.SRDBHelper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MuPDFActivityTest {
    /**
     * Built on the application context; the same helper inserts the book and later reads update
     * times and bookmarks.
     */
    private final SRDBHelper db = new SRDBHelper(RuntimeEnvironment.getApplication());
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private File file;

    /** A three-page PDF on the shelf as the import puts it, its lower left quarter black and an outline entry a page. */
    @Before
    public void shelve() throws Exception {
        TestStorage.mountEmpty();
        // TemporaryFolder gives each test its own file, so anUnreadableFileIsRefused can overwrite
        // it without affecting the other tests.
        file = folder.newFile("sample.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (int i = 0; i < 3; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    // PDF coordinates start at the lower left, so a filled 300 by 400 rectangle on
                    // the default page size covers its lower left part; the render check 10 px
                    // from the left and three quarters down falls inside it, and the point 10 px
                    // in from the top right falls outside.
                    content.addRect(0, 0, 300, 400);
                    content.fill();
                }
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle("Part " + (i + 1));
                // Each outline item targets its own page, so the contents list reads Part 1 to
                // Part 3 and picking index 2 goes to page 3.
                item.setDestination(page);
                outline.addLast(item);
            }
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(file);
        }
        ContentValues cValues = new ContentValues();
        cValues.put("categoryId", -1);
        cValues.put("name", "sample");
        cValues.put("path", file.toString());
        // The type keeps its leading dot, the same form getBooksByType(".pdf") queries later.
        cValues.put("fileType", ".pdf");
        cValues.put("insertTime", System.currentTimeMillis());
        db.insertTableItems("Book", cValues);
    }

    /** Taps the book on the shelf and starts the reader with the intent that sends. */
    private ActivityController<MuPDFActivity> openFromShelf() {
        // A new shelf is built on each call, so the second call in the first test reads the saved
        // page back from the database.
        BookShelfActivity shelf = Robolectric.setupActivity(BookShelfActivity.class);
        AdapterView<?> grid = (AdapterView<?>) shelf.findViewById(R.id.gv_bookshelf);
        grid.performItemClick(null, 0, 0);
        // Only the intent is taken from the shelf; Robolectric then builds and sets up the reader
        // from it.
        return Robolectric.buildActivity(MuPDFActivity.class, shadowOf(shelf).getNextStartedActivity()).setup();
    }

    private static String pageNumber(MuPDFActivity reader) {
        return ((TextView) reader.findViewById(R.id.tv_pagenumber)).getText().toString();
    }

    private static void tapBottomMenu(MuPDFActivity reader, int position) {
        ((AdapterView<?>) reader.findViewById(R.id.gv_toolbar_bottom_menu)).performItemClick(null, position, position);
    }

    @Test
    public void opensFromTheShelfDrawsThePageAndReopensAtTheSavedPage() {
        ActivityController<MuPDFActivity> controller = openFromShelf();
        MuPDFActivity reader = controller.get();
        assertEquals("1/3", pageNumber(reader));
        assertEquals("sample", ((TextView) reader.findViewById(R.id.tv_toolbar_top_title)).getText().toString());
        // The page image is the first child of the first child of the content frame.
        ImageView page = (ImageView) ((ViewGroup) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, bitmap.getPixel(10, bitmap.getHeight() * 3 / 4));
        assertEquals(Color.WHITE, bitmap.getPixel(bitmap.getWidth() - 10, 10));

        tapBottomMenu(reader, 3);
        assertEquals("2/3", pageNumber(reader));
        controller.pause().stop().destroy();
        assertNotEquals(0, db.getBooksByType(".pdf").get(0).getUpdateTime());
        assertEquals("2/3", pageNumber(openFromShelf().get()));
    }

    @Test
    public void aChapterPickedInTheContentsOpensItsPage() {
        MuPDFActivity reader = openFromShelf().get();
        tapBottomMenu(reader, 0);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        PdfContentsViewActivity contents = Robolectric.buildActivity(PdfContentsViewActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) contents.findViewById(R.id.content_viewpager);
        ((AdapterView<?>) pager.getChildAt(0)).performItemClick(null, 2, 2);
        assertTrue(contents.isFinishing());
        shadowOf(reader).receiveResult(intent, shadowOf(contents).getResultCode(), null);
        assertEquals("3/3", pageNumber(reader));
    }

    @Test
    public void aLongPressedBookmarkIsDeletedAndTheContentsStayOpen() {
        MuPDFActivity reader = openFromShelf().get();
        reader.findViewById(R.id.iv_toolbar_top_bookmark_no).performClick();
        tapBottomMenu(reader, 0);
        Intent intent = shadowOf(reader).getNextStartedActivityForResult().intent;
        PdfContentsViewActivity contents = Robolectric.buildActivity(PdfContentsViewActivity.class, intent).setup().get();
        TestStorage.longPress((AbsListView) ((ViewPager) contents.findViewById(R.id.content_viewpager)).getChildAt(1), 0);
        assertFalse(contents.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bookmark_quickaction_confirm).performClick();
        assertEquals(0, db.getBookmarksByBookId(intent.getIntExtra("bookId", -1)).size());
    }

    @Test
    public void theBookmarkTogglesOnTheCurrentPage() {
        MuPDFActivity reader = openFromShelf().get();
        int bookId = reader.getIntent().getIntExtra("bookId", -1);
        ImageView bookmark = (ImageView) reader.findViewById(R.id.iv_toolbar_top_bookmark_no);
        bookmark.performClick();
        assertTrue(db.isBookmarkPage(bookId, 0));
        assertEquals("Part 1", db.getBookmarksByBookId(bookId).get(0).getChapterName());
        bookmark.performClick();
        assertEquals(0, db.getBookmarksByBookId(bookId).size());
    }

    @Test
    public void anUnreadableFileIsRefused() throws Exception {
        // Overwrites the PDF bytes while the shelf row still points at the file; the reader
        // finishes and shows info_open_failed.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a pdf".getBytes());
        }
        MuPDFActivity reader = openFromShelf().get();
        assertTrue(reader.isFinishing());
        assertEquals(reader.getString(R.string.info_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
