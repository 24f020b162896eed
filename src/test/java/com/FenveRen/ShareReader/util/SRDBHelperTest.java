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
        db = new SRDBHelper(RuntimeEnvironment.getApplication());
    }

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

        assertTrue(db.deleteBookById(id));
        assertTrue(db.getEpubSpinesByBookId(id).isEmpty());
        assertTrue(db.getBookmarksByBookId(id).isEmpty());
        assertTrue(db.isUserCanReadBook(id, ".pdf"));
    }

    @Test
    public void categoriesMoveAndDeleteTheirBooks() {
        ContentValues cv = new ContentValues();
        cv.put("categoryName", "Novels");
        db.insertTableItems("Category", cv);
        db.insertTableItems("Category", cv);
        assertEquals(1, db.getAllCategories().size());
        int categoryId = db.getAllCategories().get(0).getCategoryId();

        int a = addBook("a.txt");
        int b = addBook("b.txt");
        db.updateBookCategoryInfo(categoryId, new int[] { a, b });
        assertEquals(2, db.getBooksByCategoryId(categoryId).size());

        db.updateBookCategoryId(categoryId, -1);
        assertEquals(2, db.getBooksByCategoryId(-1).size());
        db.updateBookCategoryInfo(categoryId, new int[] { a });
        db.deleteBooksByCategoryId(categoryId);
        db.deleteCategoryById(categoryId);
        assertEquals(1, db.getAllBooksId().size());
        assertTrue(db.getAllCategories().isEmpty());
    }

    @Test
    public void readingPositionIsSavedAndGivenAsAFraction() {
        int id = addBook("c.txt");
        ContentValues total = new ContentValues();
        total.put("bookId", id);
        total.put("totalPage", 9);
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        rows.add(total);
        db.updateBooks(rows);
        db.saveCurrentPage(id, 4);
        assertEquals(4, db.getCurrentPage(id));
        assertEquals(0.5f, db.getCurrentPagePercentByBookId(id), 0.0001f);
    }

    @Test
    public void bookStoresAreAddedEditedAndDeleted() {
        db.insertBookStore("Mine", "http://127.0.0.1/a.xml", 0);
        int id = db.getAllBookStores().get(0).getBookStoreId();
        db.updateBookStore(id, "Other", "http://127.0.0.1/b.xml", 0);
        assertEquals("Other", db.getAllBookStores().get(0).getName());
        db.deleteBookStoreById(id);
        assertTrue(db.getAllBookStores().isEmpty());
    }
}
