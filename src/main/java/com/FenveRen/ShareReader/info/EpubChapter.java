/*
 * Plain data holder for one EPUB navigation entry, with a getter and setter per field. BookChapter
 * copies its id, book id, src, pageIndex, playOrder and text, using playOrder as the chapter index
 * and src as the path. chapterLevel and navId are not copied there.
 */
package com.FenveRen.ShareReader.info;

public class EpubChapter {
	private int epubChapterId;
	private int bookId;
	private int chapterLevel;
	private String navId;
	/**
	 * Starts at 0 and stays so until a caller sets it.
	 */
	private int pageIndex;
	private int playOrder;
	private String src;
	private String text;

	public void setEpubChapterId(int epubChapterId) {
		this.epubChapterId = epubChapterId;
	}
	
	public int getEpubChapterId()
	{
		return this.epubChapterId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public int getBookId() {
		return this.bookId;
	}

	public void setChapterLevel(int chapterLevel)
	{
		this.chapterLevel = chapterLevel;
	}
	
	public int getChapterLevel() {
		return this.chapterLevel;
	}

	public void setNavId(String navId) {
		this.navId = navId;
	}

	public String getNavId() {
		return this.navId;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageIndex() {
		return this.pageIndex;
	}

	public void setPlayOrder(int playOrder) {
		this.playOrder = playOrder;
	}

	public int getPlayOrder() {
		return this.playOrder;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrc() {
		return this.src;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return this.text;
	}
}
