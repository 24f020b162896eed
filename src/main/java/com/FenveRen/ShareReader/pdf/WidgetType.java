/*
 * Lists widget kinds: none, text, list box and combo box.
 */
package com.FenveRen.ShareReader.pdf;

public enum WidgetType
{
	NONE, TEXT, LISTBOX, COMBOBOX
}
