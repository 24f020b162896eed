/*
 * Shows the book-store screen as two groups in an expandable list: the user's own OPDS catalogs,
 * loaded from the database, and built-in ones read from string-array resources. initOPDS creates
 * the adapter, so it has to run before any click handler uses bookStoreAdapter. Clicking a child
 * opens the catalog as a new tab in the parent MainActivity. A long press opens a dialog offering
 * edit, delete or view for own entries, or view and cancel for built-in ones. Editing records the
 * row positions so onActivityResult can apply the returned name and link. The toolbar and list
 * handlers first check isInCurrentView, which compares this class name with the last entry of
 * MainActivity.mCurrentActivityName.
 */
package com.FenveRen.ShareReader.bookonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.FenveRen.ShareReader.BaseActivity;
import com.FenveRen.ShareReader.MainActivity;
import com.FenveRen.ShareReader.R;
import com.FenveRen.ShareReader.adapter.BookStoreAdapter;
import com.FenveRen.ShareReader.data.Constant;
import com.FenveRen.ShareReader.info.BookStore;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookStoreActivity extends BaseActivity {
	private Context mContext;
	private ExpandableListView bookStoreExpandableListView;
	private Button toolbar_bookstore_more;
	private Button toolbar_bookstore_add;
	private BookStoreAdapter bookStoreAdapter;
	/**
	 * Group positions: initOPDS passes own stores before third-party ones and expands both
	 * positions.
	 */
	private final int BOOK_STORE_OPDS = 0;
	private final int BOOK_STORE_RESOURCE = 1;
	private int OpdsOrResource;
	private AlertDialog ownQuickAction;
	private AlertDialog thirdpartyQuickAction;
	private Button deleteOwnQuickActionItem;
	private Button editOwnQuickActionItem;
	private Button viewOwnQuickActionItem;
	private Button confirmThirdpartyQuickAction;
	private Button cancelThirdpartyQuickAction;
	/**
	 * Stays -1 until onEditItem records the row being edited; onActivityResult writes the edited
	 * values back to this row.
	 */
	private int editGroupPos = -1;
	private int editChildPos = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_bookstore_view);
		mContext = getApplicationContext();
		
		toolbar_bookstore_more = (Button)findViewById(R.id.toolbar_book_store_more);
		toolbar_bookstore_more.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The activity is hosted inside MainActivity, so getParent is cast to reach its
				// menu and tab methods.
				if (isInCurrentView()){
					((MainActivity)getParent()).changeSlidingMenu();
				}
			}
		});
		toolbar_bookstore_add = (Button)findViewById(R.id.toolbar_book_store_add);
		toolbar_bookstore_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (isInCurrentView()){
					Intent i = new Intent();
					i.setClass(BookStoreActivity.this, NewOPDSActivity.class);
					i.putExtra("OpdsAction", Constant.OpdsAction.OPDS_NEW);
					
					// The tab id is the class name plus a time-formatted string, so each press
					// gives a different id.
					TimeUtil timeUtil = new TimeUtil();
					((MainActivity)getParent()).addOnlineBookTab(NewOPDSActivity.class.getName()+timeUtil.dateToFileFormat(),i);
				}
			}
		});
		
		bookStoreExpandableListView = (ExpandableListView)findViewById(R.id.elv_book_store);
		
		bookStoreExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
			
			// If we need to do some work when some group is expanded.
			@Override
			public void onGroupExpand(int groupPosition) {
			} 
			
		});
		
		bookStoreExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){

			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		
		bookStoreExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			//1. jump to view opds books online.
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, 
					int groupPosition, int childPosition,long id) {
				if(isInCurrentView()){
						BookStore bs = (BookStore)bookStoreAdapter.getChild(groupPosition, childPosition);
						startBrowsing(bs.getName(),bs.getLink());
				}
				// Returning false leaves the click unconsumed by this handler.
				return(false);
			}
		});
		
		bookStoreExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (isInCurrentView()){
					// A child tag of -1 marks a group row, and long presses on it are ignored.
					// Group 0 gets the own-store dialog, and any other group gets the third-party
					// dialog. Returning true consumes the long press so it doesn't also count as a
					// click.
					final int groupPos = (Integer)arg1.getTag(R.id.tag_group);
					final int childPos = (Integer)arg1.getTag(R.id.tag_child);
					if (childPos!=-1){
						if (groupPos==BOOK_STORE_OPDS){
							showOwnOPDSQuickAction(groupPos,childPos);
						}
						else{
							showThirdPartyQuickAction(groupPos,childPos);
						}
					}
				}
				return(true);
			}
		});
	}
	
	private void onEditItem(int groupPos,int childPos){
		// Built-in entries can't be edited; only own entries are sent to the editor with their
		// database id.
		if (groupPos != BOOK_STORE_RESOURCE){
			editGroupPos = groupPos;
			editChildPos = childPos;
			int id = ((BookStore)bookStoreAdapter.getChild(groupPos, childPos)).getBookStoreId();
			String name = ((BookStore)bookStoreAdapter.getChild(groupPos,
					childPos)).getName();
			String link = ((BookStore)bookStoreAdapter.getChild(groupPos,
					childPos)).getLink();
			Intent i = new Intent();
			i.setClass(this, NewOPDSActivity.class);
			i.putExtra("OpdsAction", Constant.OpdsAction.OPDS_EDIT);
			i.putExtra("OpdsId", id);
			i.putExtra("OpdsName", name);
			i.putExtra("OpdsLink", link);
			TimeUtil timeUtil = new TimeUtil();
			((MainActivity)getParent()).addOnlineBookTab(NewOPDSActivity.class.getName()
					+timeUtil.dateToFileFormat(),i);
		}
	}
	
	private void onDeleteItem(int groupPos,int childPos){
		// The database id is read from the adapter before deleteItem removes the row, then the row
		// is dropped from the database and from the adapter.
		if (groupPos != BOOK_STORE_RESOURCE){
			int opdsId = ((BookStore)bookStoreAdapter.getChild(groupPos, childPos))
					.getBookStoreId();
			SRDBHelper mHelper = new SRDBHelper(mContext);
			mHelper.deleteBookStoreById(opdsId);
			mHelper.close();
			bookStoreAdapter.deleteItem(groupPos,childPos);
		}
	}
	
	/**
	 * Sends only name and link with the view action, so this works for built-in entries, which
	 * have no database id.
	 */
	private void onShowDetail(int groupPos,int childPos){
		String name = ((BookStore)bookStoreAdapter.getChild(groupPos,
				childPos)).getName();
		String link = ((BookStore)bookStoreAdapter.getChild(groupPos,
				childPos)).getLink();
		Intent i = new Intent();
		i.setClass(this, NewOPDSActivity.class);
		i.putExtra("OpdsAction", Constant.OpdsAction.OPDS_VIEW);
		i.putExtra("OpdsName", name);
		i.putExtra("OpdsLink", link);
		TimeUtil timeUtil = new TimeUtil();
		((MainActivity)getParent()).addOnlineBookTab(NewOPDSActivity.class.getName()
				+timeUtil.dateToFileFormat(), i);
	}
	
	public void initOPDS(){
		OpdsOrResource = BOOK_STORE_OPDS;
			SRDBHelper mHelper = new SRDBHelper(mContext);
			ArrayList<BookStore> ownBookStores = mHelper.getAllBookStores();
			mHelper.close();
			ArrayList<BookStore> thirdpartyBookStores = getThirdPartyBookStores();
			bookStoreAdapter = new BookStoreAdapter(mContext,
					ownBookStores,thirdpartyBookStores);
			bookStoreExpandableListView.setAdapter(bookStoreAdapter);
			// Both groups start expanded, and removing the group indicator hides the expand
			// arrows.
			bookStoreExpandableListView.expandGroup(BOOK_STORE_OPDS);
			bookStoreExpandableListView.expandGroup(BOOK_STORE_RESOURCE);
			bookStoreExpandableListView.setGroupIndicator(null);
	}
	
	public void initResource(){
		OpdsOrResource = BOOK_STORE_RESOURCE;
	}
	
	private boolean isInEditMode(){
		return(false);
	}
	
	private void onStartEdit(){
		
	}
	
	
	private void onEndEdit(){
		
	}
	
	
	private ArrayList<BookStore> getThirdPartyBookStores(){
		ArrayList<BookStore> thirdpartyBookStores = new ArrayList<BookStore>();
		String[] names = getResources().getStringArray(R.array.OpdsName);
		String[] links = getResources().getStringArray(R.array.OpdsLink);
		
		// Pairs names and links by index up to the shorter array; e.g. 5 names and 4 links give 4
		// stores. The array index becomes the store id.
		for (int i=0;i<(names.length<=links.length?names.length:links.length);i++){
			BookStore bs = new BookStore();
			bs.setBookStoreId(i);
			bs.setName(names[i]);
			bs.setLink(links[i]);
			bs.setStoreType(Constant.BookStoreType.RESOURCE);
			thirdpartyBookStores.add(bs);
		}
		return(thirdpartyBookStores);
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Only request code 0 is handled; a missing OpdsAction extra reads as -1, which matches
		// neither action.
		switch (requestCode){
		case 0:
			if (resultCode==RESULT_OK && data!=null){
				int actionType = data.getIntExtra("OpdsAction", -1);
				if (actionType==Constant.OpdsAction.OPDS_NEW){
					bookStoreAdapter.newItem();
				}
				else if(actionType==Constant.OpdsAction.OPDS_EDIT){
					String name = data.getStringExtra("OpdsName");
					String link = data.getStringExtra("OpdsLink");
					// Relies on editGroupPos and editChildPos, which onEditItem set before opening
					// the editor.
					bookStoreAdapter.editItem(editGroupPos,editChildPos,name,link);
				}
			}
		}
	}	
	
	private void startBrowsing(String title,String link){
		Intent i = new Intent();
		i.setClass(BookStoreActivity.this, OnlineBookListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("link", link);
		i.putExtras(bundle);
		((MainActivity)getParent()).addOnlineBookTab(OnlineBookListActivity.class.getName()+link,i);
	}
	
	// start quickAction when OPDS is own stores
	private void showOwnOPDSQuickAction(final int groupPos,final int childPos){
		// The custom layout is set after show() because AlertDialog installs its own layout when
		// first shown, which would replace one set earlier; the buttons can only be found after
		// that.
		ownQuickAction = new AlertDialog.Builder(this).create();
		ownQuickAction.show();
		ownQuickAction.setContentView(R.layout.popup_own_opds_quickaction);
		editOwnQuickActionItem = (Button)ownQuickAction.findViewById(R.id.btn_ownopds_quickaction_edit);
		editOwnQuickActionItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each button closes the dialog first, then acts on the positions captured when
				// the long press happened.
				if (ownQuickAction!=null){
					ownQuickAction.dismiss();
				}
				onEditItem(groupPos,childPos);
			}
		});
		deleteOwnQuickActionItem = (Button)ownQuickAction.findViewById(R.id.btn_ownopds_quickaction_delete);
		deleteOwnQuickActionItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (ownQuickAction!=null){
					ownQuickAction.dismiss();
				}
				onDeleteItem(groupPos,childPos);
			}
		});
		viewOwnQuickActionItem = (Button)ownQuickAction.findViewById(R.id.btn_ownopds_quickaction_view);
		viewOwnQuickActionItem.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (ownQuickAction!=null){
					ownQuickAction.dismiss();
				}
				onShowDetail(groupPos,childPos);
			}
		});
	}
	
	private void showThirdPartyQuickAction(final int groupPos,final int childPos){
		thirdpartyQuickAction = new AlertDialog.Builder(this).create();
		// Same show-then-setContentView order as the own-store dialog; confirm opens the entry's
		// details, and cancel only closes the dialog.
		thirdpartyQuickAction.show();
		thirdpartyQuickAction.setContentView(R.layout.popup_thirdparty_opds_quickaction);
		confirmThirdpartyQuickAction = (Button)thirdpartyQuickAction.
				findViewById(R.id.btn_thirdpartyopds_quickaction_confirm);
		confirmThirdpartyQuickAction.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (thirdpartyQuickAction!= null){
					thirdpartyQuickAction.dismiss();
				}
				onShowDetail(groupPos,childPos);
			}
		});
		cancelThirdpartyQuickAction = (Button)thirdpartyQuickAction.
				findViewById(R.id.btn_thirdpartyopds_quickaction_cancel);
		cancelThirdpartyQuickAction.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if (thirdpartyQuickAction!=null){
					thirdpartyQuickAction.dismiss();
				}
			}
		});
	}
	
	
	private boolean isInCurrentView(){
		boolean bRet = false;
		if (MainActivity.mCurrentActivityName != null){
			// The last element of the list is the activity now shown; an empty or null list means
			// this screen isn't current.
			int lastIndex = MainActivity.mCurrentActivityName.size();
			if (lastIndex>=1){
				String mCurrentName = MainActivity.mCurrentActivityName.get(lastIndex-1);
				if (BookStoreActivity.class.getName().equals(mCurrentName)){
					bRet = true;
				}
			}
		}
		return(bRet);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so the Umeng analytics agent records this screen's session.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
