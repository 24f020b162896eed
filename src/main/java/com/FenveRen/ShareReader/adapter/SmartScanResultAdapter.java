/*
 * Backs an expandable list of scan results grouped by directory, using two parallel Boolean
 * matrices indexed [group][child]: one for the user's selection and one marking files whose path
 * is already in the book database. The constructor reads the stored book paths once, sizes both
 * matrices from each group's child list, clears the selections and fills the imported flags, which
 * then stay fixed. updateSelection, selectAll and unselectAll change only selections, redraw the
 * views and report the new count to the listener. getAllImportingFiles turns the selected cells
 * back into file paths. Group rows are tagged with child position -1, the value updateSelection
 * treats as a whole-group toggle.
 */
package com.FenveRen.ShareReader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.info.FileInfo;
import com.FenveRen.ShareReader.info.SmartScanResult;
import com.FenveRen.ShareReader.local.SmartScanResultInterfaceListener;
import com.FenveRen.ShareReader.util.SRDBHelper;

import java.io.File;
import java.util.ArrayList;

public class SmartScanResultAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<SmartScanResult> smartScanResults;
	private Context mContext;
	private SmartScanResultInterfaceListener ssrInterfaceListener;
	private ArrayList<String> allBooksInShareReader;
	private Boolean[][] selections;
	private Boolean[][] importeds;
	
	public SmartScanResultAdapter(Context context,SmartScanResultInterfaceListener listener,
			ArrayList<SmartScanResult> ssrList) {
		mContext = context;
		ssrInterfaceListener = listener;
		smartScanResults = ssrList;
		// Snapshot of stored book paths that isImported searches, so it must be loaded before
		// initImportedsValue runs.
		allBooksInShareReader = getAllBooksInShareReaderDB();
		selections = new Boolean[ssrList.size()][];
		importeds = new Boolean[ssrList.size()][];
		
		for(int i = 0; i< ssrList.size();i++){
			selections[i] = new Boolean[ssrList.get(i).getChildren().size()];
			importeds[i] = new Boolean[ssrList.get(i).getChildren().size()];
		}
		
		// Boolean arrays start as nulls, and comparisons such as selections[i][j]==false would
		// throw NullPointerException when unboxing a null, so every cell must be filled here
		// before any view or count reads it.
		resetSelectionsValue();
		initImportedsValue();
		inflater = LayoutInflater.from(context);
	}
	
	// These 3 func.s(resetSelectionsValue,initImportedsValue,isImported) will only be 
	// called during SmartScanResultAdapter constructed.
	private void resetSelectionsValue(){
		for (int i=0;i<selections.length;i++){
			for (int j=0;j<selections[i].length;j++){
				selections[i][j] = false;
			}
		}
	}
	private void initImportedsValue(){
		for(int i=0;i<importeds.length;i++){
			for(int j=0;j<importeds[i].length;j++){
				// Children are FileInfo objects, and a path matches a stored one
				// case-insensitively.
				if (isImported(((FileInfo)getChild(i, j)).getPath())){
					importeds[i][j] = true; 
				}
				else{
					importeds[i][j] = false;
				}
			}
		}
	}
	
	/**
	 * Returns true only when every child is imported; the loop stops at the first non-imported
	 * child. Example: {true,false} stops at j=1, which is not 2, so false. A group with no
	 * children counts as imported.
	 */
	private boolean isGroupImported(int groupPos){
		int j=0;
		for(;j<importeds[groupPos].length;j++){
			if (importeds[groupPos][j]==false){
				break;
			}
		}
		return(j==importeds[groupPos].length ? true:false);
	}
	
	/**
	 * True when each child is either selected or already imported. Example: selections
	 * {true,false} with importeds {false,true} runs to j=2, so true.
	 */
	private boolean isGroupSelected(int groupPos){
		int j=0;
		for (;j<selections[groupPos].length; j++){
			if(selections[groupPos][j]==false && importeds[groupPos][j]==false){
				break;
			}
		}
		return(j==selections[groupPos].length? true:false);
	}
	
	private boolean isChildImported(int groupPos,int childPos){
		return(importeds[groupPos][childPos]);
	}
	
	private boolean isChildSelected(int groupPos,int childPos){
		return(selections[groupPos][childPos]);
	}
	
	// Update group->select/unselect all childs
	private void updateGroupStatusByIndex(int groupPos){
		if (!isGroupImported(groupPos)){
			boolean isGroupSelected = isGroupSelected(groupPos);
			
			for (int j=0;j<selections[groupPos].length;j++){
				selections[groupPos][j] = (importeds[groupPos][j]?false:(!isGroupSelected));
			}
		}
	}
	
	// Update child->select/unselect 
	private void updateChildStatusByIndex(int groupPos,int childPos){
		// Imported children cannot be toggled, which keeps their selection cell false.
		if (!isChildImported(groupPos, childPos)){
			selections[groupPos][childPos] = (!isChildSelected(groupPos, childPos));
		}
	}
	
	// get all booksPath in database table->book.
	private ArrayList<String> getAllBooksInShareReaderDB(){
		SRDBHelper mHelper = new SRDBHelper(mContext);
		ArrayList<String> allBooks = mHelper.getAllBooksPath();
		mHelper.close();
		return(allBooks);
	}
	
	// check whether the file is already in the database; a null path counts as imported.
	private boolean isImported(String filePath){
		// A linear scan of the snapshot for each file, so the constructor's cost grows with files
		// times stored books.
		if (filePath!=null){
			for(int i=0;i<allBooksInShareReader.size();i++){
				if (filePath.equalsIgnoreCase(allBooksInShareReader.get(i))){
					return(true);
				}
			}
		}
		else{
			return(true);
		}
		return(false);
	}
	
	// Select/Unselect all function
	
	private void setSelectOrUnSelectedAll(boolean status){
		for(int i=0;i<selections.length;i++){
			for(int j=0;j<selections[i].length;j++){
				// Imported cells are skipped, so "select all" never marks a book that is already
				// in the database.
				if (!importeds[i][j]){
					selections[i][j] = status;
				}
			}
		}
	}

	// Update selection
	public void updateSelection(int groupPos,int childPos){
		// -1 is the child tag that getGroupView puts on group rows.
		if(childPos==-1){
			updateGroupStatusByIndex(groupPos);
		}
		else{
			updateChildStatusByIndex(groupPos,childPos);
		}
		
		// Redraws first, so the group icon picks up the change, then reports a count that excludes
		// imported files, because their cells are always false.
		this.notifyDataSetChanged();
		
		if(ssrInterfaceListener != null){
			ssrInterfaceListener.updateSelectedCount(getSelectedCount());
		}
	}
	
	// count selected items
	public int getSelectedCount(){
		int selectedCount = 0;
		for(int i=0;i<selections.length;i++){
			for(int j=0;j<selections[i].length;j++){
				if (selections[i][j]==true){
					selectedCount++;
				}
			}
		}
		
		return(selectedCount);
	}
	
	// select all
	public void selectAll(){
		setSelectOrUnSelectedAll(true);
		
		if(ssrInterfaceListener!=null){
			ssrInterfaceListener.updateSelectedCount(getSelectedCount());
		}
		
		this.notifyDataSetChanged();
	}
	
	// unselect all
	public void unselectAll(){
		setSelectOrUnSelectedAll(false);
		
		if(ssrInterfaceListener!=null){
			ssrInterfaceListener.updateSelectedCount(getSelectedCount());
		}
		
		this.notifyDataSetChanged();
	}
	
	// get all path for selected books
	public ArrayList<String> getAllImportingFiles(){
		ArrayList<String> allBooksPath = new ArrayList<String>();
		for(int i=0;i<selections.length;i++){
			for(int j=0;j<selections[i].length;j++){
				if(selections[i][j]==true){
					// Paths come out in group order, then child order, matching the list's display
					// order.
					allBooksPath.add(smartScanResults.get(i).getChildren().get(j).getPath());
				}
			}
		}
		return(allBooksPath);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return(smartScanResults.get(groupPosition).getChildren().get(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the icon always reflects the current matrices.
		View v = inflater.inflate(R.layout.smartscanresult_child_list_item, null);
		
		TextView tv = (TextView)v.findViewById(R.id.tv_smartscanresult_child_name);
		tv.setText(((FileInfo)getChild(groupPosition, childPosition)).getName());
		
		ImageView iv = (ImageView)v.findViewById(R.id.iv_smartscanresult_child_selection);
		// Imported takes priority over selected, and an imported child can't be selected anyway.
		if (isChildImported(groupPosition, childPosition)){
			iv.setImageResource(R.drawable.smartscan_item_imported);
		}
		else if(isChildSelected(groupPosition, childPosition)){
			iv.setImageResource(R.drawable.smartscan_item_selected);
		}
		else{
			iv.setImageResource(R.drawable.smartscan_item_unselected);
		}
		
		// Click handlers read these tags to recover the positions to pass to updateSelection.
		v.setTag(R.id.tag_smart_scan_group,groupPosition);
		v.setTag(R.id.tag_smart_scan_child,childPosition);
		
		return(v);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return(smartScanResults.get(groupPosition).getChildren().size());
	}

	@Override
	public Object getGroup(int groupPosition) {
		return(smartScanResults.get(groupPosition).getDir());
	}

	@Override
	public int getGroupCount() {
		return(smartScanResults.size());
	}

	@Override
	public long getGroupId(int groupPosition) {
		return(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.smartscanresult_group_list_item, null);
		
		TextView tv = (TextView)v.findViewById(R.id.tv_smartscanresult_group_name);
		// Only the directory's last path segment is shown, e.g. "/sdcard/books" shows "books".
		tv.setText(new File(smartScanResults.get(groupPosition).getDir()).getName());
		
		ImageView iv = (ImageView)v.findViewById(R.id.iv_smartscanresult_group_selection);
		if (isGroupImported(groupPosition)){
			iv.setImageResource(R.drawable.smartscan_item_imported);
		}
		else if(isGroupSelected(groupPosition)){
			iv.setImageResource(R.drawable.smartscan_item_selected);
		}
		else{
			iv.setImageResource(R.drawable.smartscan_item_unselected);
		}
		
		v.setTag(R.id.tag_group, groupPosition);
		// -1 lets a click handler tell a group row apart from a child row.
		v.setTag(R.id.tag_child, -1);
		
		return(v);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
