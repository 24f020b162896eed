/*
 * Callback through which the scan result list reports how many entries are selected.
 */
package com.FenveRen.ShareReader.local;

public interface SmartScanResultInterfaceListener {
	public void updateSelectedCount(int selectedCount);
}
