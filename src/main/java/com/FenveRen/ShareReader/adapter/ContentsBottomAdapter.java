package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Tabs of the contents screens: icon and name, laid out as the reader's bottom toolbar.
 */
public class ContentsBottomAdapter extends BottomAdapter {

	/**
	 * Adds nothing to BottomAdapter. names may be null here too, which gives icons only.
	 */
	public ContentsBottomAdapter(Context context, ArrayList<Integer> images, ArrayList<Integer> names,
			ViewGroup.LayoutParams imageLayoutParams, ViewGroup.LayoutParams nameLayoutParams) {
		super(context, images, names, imageLayoutParams, nameLayoutParams);
	}
}
