/*
 * Supplies the cells of a button grid from parallel lists of drawable ids and optional string ids.
 * Each cell is built in code with the given layout params. The item is the image id and the item
 * id is the position, so the grid's click listener decides what each position means.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Buttons of a toolbar grid: an image each, with its name under it when names are given.
 */
public class BottomAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Integer> images;
	/**
	 * String resource ids parallel to images, or null for image-only cells, as getView checks.
	 * When given, the list needs at least as many entries as images.
	 */
	private ArrayList<Integer> names;
	private ViewGroup.LayoutParams imageLayoutParams;
	private ViewGroup.LayoutParams nameLayoutParams;

	public BottomAdapter(Context context, ArrayList<Integer> images, ArrayList<Integer> names,
			ViewGroup.LayoutParams imageLayoutParams, ViewGroup.LayoutParams nameLayoutParams) {
		mContext = context;
		this.images = images;
		this.names = names;
		this.imageLayoutParams = imageLayoutParams;
		this.nameLayoutParams = nameLayoutParams;
	}

	public int getCount() {
		// The image list alone sets the cell count.
		return images.size();
	}

	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is built on every call and convertView is ignored, so nothing from an earlier
		// cell carries over.
		LinearLayout item = new LinearLayout(mContext);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		ImageView image = new ImageView(mContext);
		image.setImageResource(images.get(position));
		item.addView(image, imageLayoutParams);
		if (names != null) {
			TextView name = new TextView(mContext);
			name.setGravity(Gravity.CENTER);
			name.setText(names.get(position));
			item.addView(name, nameLayoutParams);
		}
		return item;
	}
}
