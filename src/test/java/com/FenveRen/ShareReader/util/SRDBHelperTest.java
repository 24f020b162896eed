/*
 * Checks SRDBHelper on the Robolectric application's database. It covers finding a book row again
 * by its path, a repeated path adding no row, and deleting a book removing its spine and bookmark
 * rows. It also checks that the saved page comes back along with its share of the book.
 */
package com.FenveRen.ShareReader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.FenveRen.ShareReader.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SRDBHelperTest {
    private SRDBHelper db;

    @Before
    public void setUp() {
        // A new helper per test; each test builds its own rows.
        db = new SRDBHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts a Book row for a file under the test home and reads its id back by path; a second
     * call with the same name adds no row, so the lookup finds the same book.
     */
    private int addBook(String name) {
        File file = new File(TestStorage.HOME, name);
        db.insertTableItems("Book", TestStorage.book(name, file, -1, 1));
        return db.getBookIdByPath(file.getPath());
    }

    private void addSpine(int bookId) {
        ContentValues cv = new ContentValues();
        cv.put("bookId", bookId);
        cv.put("epubIndex", 0);
        cv.put("path", "/a/ch1.html");
        cv.put("spineName", "ch1");
        db.insertTableItems("EpubSpine", cv);
    }

    @Test
    public void bookPathIsUniqueAndDeleteCascadesToItsRows() {
        int id = addBook("one.epub");
        addBook("one.epub");
        assertEquals(1, db.getAllBooksId().size());

        // An epub with no spine rows is not readable; one spine row is enough to make it so.
        assertFalse(db.isUserCanReadBook(id, ".epub"));
        addSpine(id);
        ContentValues mark = new ContentValues();
        mark.put("bookId", id);
        mark.put("chapterName", "ch1");
        mark.put("pageIndex", 3);
        mark.put("chapterPercent", 0f);
        db.saveBookmark(mark);
        assertTrue(db.isUserCanReadBook(id, ".epub"));
        assertTrue(db.isBookmarkPage(id, 3));

        // deleteBookById reports true, and the book's spine and bookmark rows go with it.
        assertTrue(db.deleteBookById(id));
        assertTrue(db.getEpubSpinesByBookId(id).isEmpty());
        assertTrue(db.getBookmarksByBookId(id).isEmpty());
        // A pdf counts as readable with no rows at all for the book.
        assertTrue(db.isUserCanReadBook(id, ".pdf"));
        // The deleted book's file type comes back empty: not readable.
        assertFalse(db.isUserCanReadBook(id, db.getFileTypeByBookId(id)));
    }

    @Test
    public void readingPositionIsSavedAndGivenAsAFraction() {
        int id = addBook("c.txt");
        ContentValues total = new ContentValues();
        total.put("bookId", id);
        total.put("totalPage", 9);
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        rows.add(total);
        // updateBooks takes rows keyed by bookId; this one sets totalPage to 9.
        db.updateBooks(rows);
        db.saveCurrentPage(id, 4);
        assertEquals(4, db.getCurrentPage(id));
        // Page 4 of the 9-page book comes back as the fraction 0.5.
        assertEquals(0.5f, db.getCurrentPagePercentByBookId(id), 0.0001f);
    }
}
