package com.FenveRen.ShareReader.info;

/*
 * txt 文档的章节信息类
 */

public class TxtChapter {
    /**
     * Separate from chapterIndex, which numbers the chapter within its book.
     */
    private int txtChapterId;		//唯一标识Id
    private int bookId;				//章节所属的书籍Id
    private int chapterIndex;		//章节编号
    /**
     * Level, page and page count default to 0 until set; chapterName and path stay null until set.
     */
    private int chapterLevel=0;		//章节分级
    private String chapterName ;	//章节名称
    private int chapterPage=0;		//章节页码
    /**
     * Holds how many pages the chapter spans, while chapterPage holds where it starts.
     */
    private int pageSize=0;			//章节页数
    private String path;			//章节路径


    /**
     * @param txtChapterId the id to set
     */
    public void setTxtChapterId(int txtChapterId) {
        this.txtChapterId = txtChapterId;
    }

    /**
     * @return the id
     */
    public int getTxtChapterId() {
        return txtChapterId;
    }

    /**
     * @param bookId the bookId to set
     */
    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * @return the bookId
     */
    public int getBookId() {
        return bookId;
    }

    /**
     * @param chapterIndex the chapterIndex to set
     */
    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * @return the chapterIndex
     */
    public int getChapterIndex() {
        return chapterIndex;
    }

    /**
     * @param level the level to set
     */
    public void setChapterLevel(int level) {
        this.chapterLevel = level;
    }

    /**
     * @return the level
     */
    public int getChapterLevel() {
        return chapterLevel;
    }

    /**
     * @param name the name to set
     */
    public void setChapterName(String name) {
        this.chapterName = name;
    }

    /**
     * @return the name
     */
    public String getChapterName() {
        return chapterName;
    }

    /**
     * @param page the page to set
     */
    public void setChapterPage(int page) {
        this.chapterPage = page;
    }

    /**
     * @return the page
     */
    public int getChapterPage() {
        return chapterPage;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * No range check is made, so a negative or zero page count is stored as given.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }
}
