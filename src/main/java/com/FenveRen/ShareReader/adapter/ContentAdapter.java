package com.FenveRen.ShareReader.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the contents screens. A page can be swapped (for its "none" view) before the adapter
 * is set again.
 */
public class ContentAdapter extends PagerAdapter {
	private List<View> pages;

	public ContentAdapter(List<View> pages) {
		this.pages = pages;
	}

	public void setItem(int index, View page) {
		pages.set(index, page);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so the key is compared by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page view must have no parent when added; adding a view that already has one throws.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	// The object is the view that was added, which a swapped page no longer is.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
