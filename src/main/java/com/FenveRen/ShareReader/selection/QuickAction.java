package com.FenveRen.ShareReader.selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;

/**
 * The text-selection menu of the reader: a row of actions in a popup shown at the selection. A
 * click closes it and reports the action by its title's string id.
 */
public class QuickAction extends PopupWindow {

	public interface OnActionItemClickListener {
		void onItemClick(int titleId);
	}

	public QuickAction(Context context, final OnActionItemClickListener listener, int... titleIds) {
		// Inflated without a parent, so the popup takes its size from its content.
		super(LayoutInflater.from(context).inflate(R.layout.popup_horizontal, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup track = (ViewGroup) getContentView();
		for (final int titleId : titleIds) {
			// Inflated against the track without attaching, so the item gets the track's layout
			// params; items are added in the order of titleIds.
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.action_item_horizontal, track, false);
			item.setText(titleId);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The popup is closed before the listener runs, so the listener may show it
					// again.
					dismiss();
					listener.onItemClick(titleId);
				}
			});
			track.addView(item);
		}
	}
}
