/*
 * Holds one list row's view and looks up its title, author and image child views lazily on first
 * request, then returns the stored reference. A lookup that returned null is repeated on the next
 * call.
 */
package com.FenveRen.ShareReader.bookonline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;

/**
 * OPDS book view cache
 */
public class ViewCache
{
	private View baseView;
	private TextView textView;
	private TextView authorTextView;
	private ImageView imageView;
	
	public ViewCache( View baseView)
	{
		this.baseView = baseView;
	}
	
	public TextView getTextView()
	{
		if (textView == null)
		{
			textView = (TextView) baseView.findViewById(R.id.tv_online_title);
		}
		
		return textView;
	}
	
	public TextView getAuthorTextView()
	{
		if (authorTextView == null)
		{
			authorTextView = (TextView) baseView.findViewById(R.id.tv_online_author);
		}
		
		return authorTextView;
	}
	
	public ImageView getImageView()
	{
		if (imageView == null)
		{
			imageView = (ImageView) baseView.findViewById(R.id.iv_online_image);
		}
		
		return imageView;
	}
}
