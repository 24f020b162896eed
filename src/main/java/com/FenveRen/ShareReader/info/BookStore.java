/*
 * A plain mutable holder for a catalogue's id, name, feed link and type. Its fields stay 0 or null
 * until the setters run.
 */
package com.FenveRen.ShareReader.info;

/**
 * An OPDS catalogue; storeType is one of Constant.BookStoreType.
 */
public class BookStore {
    /**
     * For built-in catalogues, BookStoreAdapter uses this id as an index into R.array.OpdsIcon.
     */
    private int bookStoreId;
    private String name;
    private String link;
    private int storeType;

    public void setBookStoreId(int bookStoreId) {
        this.bookStoreId = bookStoreId;
    }

    public int getBookStoreId() {
        return bookStoreId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }
}
