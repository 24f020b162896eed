package com.FenveRen.ShareReader.info;

/**
 * A shelf category: a row of the Category table, or one of the fixed rows built in code.
 */
public class BookCategory {
    /**
     * Negative ids mark the fixed rows: -2 is all books and -1 is unsorted.
     */
    private int categoryId;
    private String categoryName;

    public BookCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
