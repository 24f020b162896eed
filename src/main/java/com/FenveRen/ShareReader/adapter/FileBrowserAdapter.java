/*
 * Adapts a list of FileInfo entries to file browser rows. The icon is chosen from the entry's
 * directory flag, and convert views are reused. The list is held by reference, so a caller that
 * changes it must call notifyDataSetChanged afterwards.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.FileInfo;

import java.util.ArrayList;

/**
 * Rows of the file browser: a folder or file icon and the name.
 */
public class FileBrowserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FileInfo> fileList;

	public FileBrowserAdapter(Context context, ArrayList<FileInfo> fileList) {
		inflater = LayoutInflater.from(context);
		this.fileList = fileList;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the given row when there is one. Icon and name are both set every time, so no
		// stale value remains.
		View v = convertView != null ? convertView : inflater.inflate(R.layout.filebrowser_item, parent, false);
		FileInfo fi = fileList.get(position);
		((ImageView) v.findViewById(R.id.iv_filebrowser_icon)).setImageResource(fi.getIsDirectory() ? R.drawable.filebrowser_folder : R.drawable.filebrowser_file);
		((TextView) v.findViewById(R.id.tv_filebrowser_name)).setText(fi.getName());
		return v;
	}
}
