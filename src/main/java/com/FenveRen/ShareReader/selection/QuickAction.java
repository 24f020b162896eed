package com.FenveRen.ShareReader.selection;

/**
 * The text-selection menu of the reader. Only what the reader calls so far; the selection work
 * fills in the rest.
 */
public class QuickAction {

	public void dismiss() {
	}
}
