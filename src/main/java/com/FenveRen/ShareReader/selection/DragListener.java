/*
 * Callback pair fired when a drag starts from a source and when it ends.
 */
package com.FenveRen.ShareReader.selection;

public interface DragListener {
	
	void onDragStart(DragSource source, Object info, int dragAction);
	void onDragEnd();

}
