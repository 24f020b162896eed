/*
 * An item that takes a DragController, may refuse dragging, and is told a drop's outcome.
 */
package com.FenveRen.ShareReader.selection;

import android.view.View;

public interface DragSource {

    public void setDragController(DragController dragger);
    public void onDropCompleted (View target, boolean success);
    public boolean allowDrag();
}
