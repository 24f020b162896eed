/*
 * Holds one feed entry's thumbnail URL, title text and author, set once in the constructor and
 * built per OPDS entry for the list adapter.
 */
package com.FenveRen.ShareReader.bookonline;

/**
 * OPDS book infomation
 */
public class ImageAndText
{
 
		private  String imageUrl;
	    private String text;
	    private String author;
	 
	    
	    public ImageAndText(String imageUrl, String text,String author) {
	        super();
	        this.imageUrl = imageUrl;
	        this.text = text;
	        this.author = author;
	    }
	    
	    public String getImageUrl() {
	        return imageUrl;
	    }


	    public String getText() {
	        return text;
	    }
	    
	    public String getAuthor(){
	    	return author;
	    }
}
