/*
 * Holds one library book's stored details and lets Android pass it between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel handle the fields in the same fixed
 * order, and that order is the format. Adding, removing or reordering a field on one side without
 * the other shifts every later read. TxtAnalyserTask sets fontSize and lineHeight on books in the
 * shared list after it has counted a text book's pages.
 */
package com.FenveRen.ShareReader.info;

import android.os.Parcel;
import android.os.Parcelable;

public class Book implements Parcelable
{
	private int bookId;
	private int categoryId;
	private String author;
	private String coverImage;
	private int currentPage;
	private long insertTime;
	private long updateTime;
	private String name;
	private String path;
	private String publisher;
	private int star;
	private String subject;
	private String textEncoding;
	/**
	 * For text books TxtAnalyserTask stores the sum of all chapter page counts as this value in
	 * the Book table.
	 */
	private int totalPage;
	private String fileType;
	private int fontSize;
	/**
	 * A boxed Float that getLineHeight and writeToParcel unbox, so it must be set before either is
	 * called or a NullPointerException is thrown.
	 */
	private Float lineHeight;
		
	public void setBookId(int bookId)
	{
		this.bookId = bookId;
	}
	
	public int getBookId(){
		return this.bookId;
	}
	
	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}
	
	public int getCategoryId(){
		return this.categoryId;
	}
	
	public void setAuthor(String author)
	{
		this.author = author;
	}
	
	public String getAuthor(){
		return this.author;
	}
	
	public void setCoverImage(String coverImage)
	{
		this.coverImage = coverImage;
	}
	
	public String getCoverImage(){
		return this.coverImage;
	}
	
	public void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}
	
	public int getCurrentPage(){
		return this.currentPage;
	}
	
	public void setInsertTime(long insertTime)
	{
		this.insertTime = insertTime;
	}
	
	public long getInsertTime(){
		return this.insertTime;
	}
	
	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}
	
	public long getUpdateTime(){
		return this.updateTime;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getPath(){
		return this.path;
	}
	
	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}
	
	public String getPublisher(){
		return this.publisher;
	}
	
	public void setStar(int star)
	{
		this.star = star;
	}
	
	public int getStar(){
		return this.star;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public String getSubject(){
		return this.subject;
	}
	
	public void setTextEncoding(String textEncoding)
	{
		this.textEncoding = textEncoding;
	}
	
	public String getTextEncoding(){
		return this.textEncoding;
	}
	
	public void setTotalPage(int totalPage)
	{
		this.totalPage = totalPage;
	}
	
	public int getTotalPage(){
		return this.totalPage;
	}
	
	public void setFileType(String fileType)
	{
		this.fileType = fileType;
	}
	
	public String getFileType(){
		return this.fileType;
	}
	
	public void setFontSize(int fontSize)
	{
		this.fontSize = fontSize;
	}
	
	public int getFontSize(){
		return this.fontSize;
	}
	
	public void setLineHeight(float lineHeight)
	{
		this.lineHeight = lineHeight;
	}
	
	public float getLineHeight(){
		return this.lineHeight;
	}
	
	@Override
	public int describeContents()
	{
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}
	
	/**
	 * 将你的对象序列化为一个Parcel对象
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(bookId);
		dest.writeInt(categoryId);
		// Any of the string fields may be null; Parcel writeString and readString carry null
		// through unchanged.
		dest.writeString(author);
		dest.writeString(coverImage);
		dest.writeInt(currentPage);
		dest.writeLong(insertTime);
		dest.writeLong(updateTime);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(publisher);
		dest.writeInt(star);
		dest.writeString(subject);
		dest.writeString(textEncoding);
		dest.writeInt(totalPage);
		dest.writeString(fileType);
		dest.writeInt(fontSize);
		dest.writeFloat(lineHeight);
	}
	
	/**
	 * 实例化静态内部对象CREATOR实现接口Parcelable.Creator 
	 */
	public static final Parcelable.Creator<Book> CREATOR = new Creator<Book>()
	{
		/**
		 * 将Parcel对象反序列化为Book
		 */
		@Override   
		public Book createFromParcel(Parcel source)
		{
			Book book = new Book();
			// Fields are assigned directly, without the setters, in exactly the order
			// writeToParcel wrote them.
			book.bookId = source.readInt();
			book.categoryId = source.readInt();
			book.author = source.readString();
			book.coverImage = source.readString();
			book.currentPage = source.readInt();
			book.insertTime = source.readLong();
			book.updateTime = source.readLong();
			book.name = source.readString();
			book.path = source.readString();
			book.publisher = source.readString();
			book.star = source.readInt();
			book.subject = source.readString();
			book.textEncoding = source.readString();
			book.totalPage = source.readInt();
			book.fileType = source.readString(); 
			book.fontSize = source.readInt();
			book.lineHeight = source.readFloat();
			return book;   
		}
		
		@Override
		public Book[] newArray(int size)
		{
			// Parcel uses this to build arrays of books; every slot starts as null.
			return new Book[size];
		}
	};
}
