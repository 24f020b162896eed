package com.FenveRen.ShareReader.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.bookonline.ImageAndText;
import com.FenveRen.ShareReader.bookonline.ViewCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of an OPDS feed: title, author and the thumbnail, fetched once per link off the UI thread.
 * It may be built on a worker thread, so it touches no view before getView.
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	private ListView listView;
	/** Loaded thumbnails; a link maps to null while it loads or after it failed. */
	private HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, ListView listView) {
		super(activity, 0, imageAndTexts);
		this.listView = listView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.online_book_item, parent, false);
			convertView.setTag(new ViewCache(convertView));
		}
		ViewCache viewCache = (ViewCache)convertView.getTag();
		ImageAndText imageAndText = getItem(position);
		viewCache.getTextView().setText(imageAndText.getText());
		viewCache.getAuthorTextView().setText(imageAndText.getAuthor());
		ImageView imageView = viewCache.getImageView();
		final String imageUrl = imageAndText.getImageUrl();
		// A loaded drawable is shown. Otherwise the default shows, and a load starts only for a
		// link not yet in the map, so each link is fetched at most once.
		if (images.get(imageUrl) != null) {
			imageView.setImageDrawable(images.get(imageUrl));
		} else {
			imageView.setImageResource(R.drawable.opds_default);
			if (imageUrl != null && !images.containsKey(imageUrl)) {
				// The null entry goes in before the thread starts, so rebinding this row meanwhile
				// starts no second load.
				images.put(imageUrl, null);
				loadImage(imageUrl);
			}
		}
		return convertView;
	}

	private void loadImage(final String imageUrl) {
		new Thread() {
			public void run() {
				try {
					InputStream inputStream = new URL(imageUrl).openStream();
					// An undecodable image gives null, so the entry stays null and the default
					// keeps showing.
					final Drawable drawable = Drawable.createFromStream(inputStream, "src");
					inputStream.close();
					// The map is written only on the UI thread, through the list's post, which is
					// where getView reads it.
					listView.post(new Runnable() {
						public void run() {
							images.put(imageUrl, drawable);
							notifyDataSetChanged();
						}
					});
				} catch (IOException e) {
					// On failure the entry stays null, so the default shows and the link is not
					// retried.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
