package com.FenveRen.ShareReader.selection;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the views a DragSource hands it under the finger: the source says whether a drag may
 * start and learns where its view was dropped; the listener learns when a drag starts and ends.
 */
public class DragController implements View.OnTouchListener {
	public static final int DRAG_ACTION_MOVE = 0;

	private final DragSource mSource;
	private final DragListener mListener;
	// The view's position minus the finger's, kept while the view follows the finger.
	private float mOffsetX, mOffsetY;

	public DragController(DragSource source, DragListener listener) {
		mSource = source;
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on the down event means this gesture's later events never reach this
			// listener, so the view stays put.
			if (!mSource.allowDrag())
				return false;
			// Raw screen coordinates are used because the view itself moves; coordinates relative
			// to it would shift under the finger.
			mOffsetX = v.getX() - event.getRawX();
			mOffsetY = v.getY() - event.getRawY();
			mListener.onDragStart(mSource, v, DRAG_ACTION_MOVE);
			break;
		case MotionEvent.ACTION_MOVE:
			v.setX(event.getRawX() + mOffsetX);
			v.setY(event.getRawY() + mOffsetY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel still reports the drop, with success false.
			mSource.onDropCompleted(v, event.getAction() == MotionEvent.ACTION_UP);
			mListener.onDragEnd();
			break;
		}
		return true;
	}
}
