/*
 * Lists book categories and returns the user's choice to the calling screen. When the screen is
 * opened in edit-classify mode with selected books, it instead moves those books into the tapped
 * category on a background thread. CategoryAdapter holds the list and performs create, rename and
 * delete. The activity shows the dialogs and turns the adapter's result codes into toasts.
 * ClassifyBooksTask writes to the database through SRDBHelper, then posts to
 * chooseCategoryHandler, which hides the progress bar and finishes on the main thread. A delete
 * sets the changed flag, so leaving by back then returns the first list entry as the new category.
 */
package com.FenveRen.ShareReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FenveRen.ShareReader.adapter.CategoryAdapter;
import com.FenveRen.ShareReader.info.Book;
import com.FenveRen.ShareReader.info.BookCategory;
import com.FenveRen.ShareReader.util.SRDBHelper;
import com.FenveRen.ShareReader.util.SRLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择分类界面
 */
public class ChooseCategoryActivity extends BaseFullScreenActivity{
	/**
	 * Holds the category list; every index handled in this class is a position in its
	 * getCategoryList().
	 */
	private CategoryAdapter listItemAdapter;
	private Button toolbar_category_add;
	private ListView categoryListView;
	private Context mContext;	//上下文环境
	/**
	 * Read from the "currentCategory" extra and only handed to the adapter's constructor.
	 */
	private String mCurrentCategory;
	/**
	 * Position awaiting delete confirmation, or -1 for none; set by onCategoryDelete and reset to
	 * -1 by each of the three delete dialog buttons.
	 */
	private int deleteIndex = -1;
	/**
	 * Set from the launching intent; it is cleared on the first valid tap, so every later tap
	 * takes the plain selection path.
	 */
	private boolean isEditClassifyMode;
	/**
	 * Filled from the "selectedBooks" parcelable extra only in edit-classify mode, otherwise it
	 * stays null.
	 */
	private ArrayList<Book> selectedBooks;
	private ProgressBar waitingProgressBar;
	
	private AlertDialog quickActionDialog;						//列表条目快速操作界面
	private TextView warningTextView;
	private TextView infoTextView;
	private Button deleteQuickActionItem;
	private Button editQuickActionItem;
	
	private AlertDialog deleteAlertDialog;						//删除分类的窗口
	private Button deleteWithoutRemoveButton;					//仅仅删除分类
	private Button deleteAndRemoveButton;						//删除分类及其下的书籍
	private Button cancelButton;								//取消删除分类
	
	private AlertDialog newCategoryPanel;						//新建分类窗口
	private AlertDialog editCategoryPanel;						//编辑分类窗口
	private EditText newCategoryEditText;						//新建分类文本框
	private EditText editCategoryEditText;						//编辑分类文本框
	private Button newSaveButton;								//保存新建分类
	private Button editSaveButton;								//保存编辑分类
	private Button newCancelButton;								//取消新建分类
	private Button editCancelButton;							//取消编辑分类
	
	private TextView toolbar_category_back;						//左上角的返回按钮
	
	/**
	 * Set true only by the two delete buttons and set back to false only when back returns a
	 * result with it.
	 */
	private boolean changed = false;							//判断分类是否改变
	
	// 选择分类界面的Handler
	private Handler chooseCategoryHandler = new Handler() {
		// Message 0 is sent from the item click before the task thread starts; 1 and 2 come from
		// ClassifyBooksTask. The handler is created with the activity on the main thread, so these
		// view changes run there.
		public void handleMessage(Message msg) { // 这里的参数是分类线程(ClassifyBooksTask)中传过去的msg
			switch (msg.what) {
			case 0: // 显示进度条
				waitingProgressBar.setVisibility(View.VISIBLE);
				break;
			case 1: // 隐藏进度条
				waitingProgressBar.setVisibility(View.GONE);
				break;
			case 2:
				// The intent carries no newId or newCategory extras, unlike a plain selection.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choosecategory_view);
		
		// 上下文
		mContext = getApplicationContext();
		// 分类列表
		categoryListView = (ListView) findViewById(R.id.lv_category);
		
        isEditClassifyMode = false;
		// 获取传递过来的当前分类
		Intent intent = getIntent();
		mCurrentCategory = intent.getStringExtra("currentCategory");
		// Defaults to false when the extra is absent, so a plain launch always uses the selection
		// path.
		isEditClassifyMode = intent.getBooleanExtra("isEditClassifyMode", false);
		if(isEditClassifyMode) {
			selectedBooks = intent.getExtras().getParcelableArrayList("selectedBooks");
		}

		// 初始化分类列表
		listItemAdapter = new CategoryAdapter(mContext, mCurrentCategory);
		categoryListView.setAdapter(listItemAdapter);
	
		// 设置分类列表监听
		categoryListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Both the flag and a non-null book list are needed; if either is missing the tap
				// falls through to returning the chosen category.
				if(isEditClassifyMode && selectedBooks!=null) {
					SRLog.e("onItemClick","1");
					// Position 0 is refused with a toast, so books can only be moved into
					// positions 1 and up.
					if(arg2<=0) {
						Toast.makeText(mContext, getString(R.string.info_category_default_error), Toast.LENGTH_SHORT).show();
					} else {
						// Cleared before the thread starts, so taps while the move is running are
						// handled as plain selections.
						isEditClassifyMode = false;
						chooseCategoryHandler.sendEmptyMessage(0);
						// The category id is looked up on the main thread from the tapped position
						// before the worker is created.
						ClassifyBooksTask classifyBooksTask = new ClassifyBooksTask(listItemAdapter.getCategoryList().get(arg2).getCategoryId(), selectedBooks);
						new Thread(classifyBooksTask).start();
					}
				} else {
					SRLog.e("onItemClick","2");
					// 更新新的分类
					BaseBookActivity.slidingMenuCategoryClicked = false;
					Intent intent = new Intent();
					// The caller reads the result from the extras "newId" and "newCategory".
					intent.putExtra("newId", listItemAdapter.getCategoryList()
							.get(arg2).getCategoryId());
					intent.putExtra("newCategory", listItemAdapter
							.getCategoryList().get(arg2).getCategoryName());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});
		
		categoryListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 弹出快速操作界面
				showQuickActionDialog(arg2);
				// Returning true consumes the long press, so the item click listener is not also
				// fired for it.
				return true;
			}
		});
					
		// 设置左上角的返回按钮
		toolbar_category_back = (TextView) findViewById(R.id.toolbar_category_back);
		toolbar_category_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// changed becomes true once a category is deleted. The first list entry is then
				// returned as the new current category.
				if (changed) {
					Intent intent = new Intent();
					intent.putExtra("newId", listItemAdapter.getCategoryList()
							.get(0).getCategoryId());
					intent.putExtra("newCategory", listItemAdapter
							.getCategoryList().get(0).getCategoryName());
					SRLog.e(
							"toolbar_category_back",
							"" + listItemAdapter.getCategoryList().get(0)
									.getCategoryId());
					SRLog.e(
							"toolbar_category_back",
							"" + listItemAdapter.getCategoryList().get(0)
									.getCategoryName());
					setResult(Activity.RESULT_OK, intent);
					changed = false;
				} else {
					// A cancelled result with no data tells the caller nothing was chosen or
					// deleted.
					setResult(Activity.RESULT_CANCELED, null);
				}
				finish();
			}
		});

		// 设置增加分类的按钮
		toolbar_category_add = (Button) findViewById(R.id.toolbar_category_add);
		toolbar_category_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNewCategoryDialog();
			}
		});
		
		waitingProgressBar = (ProgressBar) findViewById(R.id.pb_choose_category_waiting);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same result logic as the toolbar back button, so a hardware back after a delete
		// also reports the first entry.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SRLog.e("newCategoryPanel", "newCategoryPanel22");
			if (changed) {
				Intent intent = new Intent();
				intent.putExtra("newId", listItemAdapter.getCategoryList().get(
						0).getCategoryId());
				intent.putExtra("newCategory", listItemAdapter
						.getCategoryList().get(0).getCategoryName());
				SRLog.e("toolbar_category_back",
						"" + listItemAdapter.getCategoryList().get(0)
								.getCategoryId());
				SRLog.e("toolbar_category_back",
						"" + listItemAdapter.getCategoryList().get(0)
								.getCategoryName());
				setResult(Activity.RESULT_OK, intent);
				changed = false;
			} else {
				setResult(Activity.RESULT_CANCELED, null);
			}
			finish();
		}
		// Other keys keep their default handling; for back, finish() has already been requested.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 删除指定序号的分类
	 * @param index
	 */
	public void onCategoryDelete(int index){
		// The first undeletableCount() positions are protected; for example, with a count of 2,
		// positions 0 and 1 get the toast and position 2 opens the dialog.
		if(listItemAdapter!=null && index<listItemAdapter.undeletableCount()) {
			Toast.makeText(mContext, R.string.info_category_undeletable, Toast.LENGTH_SHORT).show();
		} else {
			// Stored because the delete buttons run later, after the dialog closes, and need the
			// position.
			deleteIndex = index;
			SRLog.e("listItemAdapter", "" + listItemAdapter.getCategoryList().get(index));
			// The category name is substituted into the warning format string.
			String warning = String.format(getString(R.string.popup_category_delete_warning), listItemAdapter.getCategoryList().get(index).getCategoryName());
			String info = getString(R.string.popup_category_delete_info);
			showDeleteDialog(warning, info);
		}
	}
	
	/**
	 * 展示列表条目快速操作界面
	 */
	private void showQuickActionDialog(final int index) {
		// show() runs before setContentView, so the custom layout replaces the one AlertDialog
		// installs when first shown, and findViewById can then reach its buttons.
		quickActionDialog = new AlertDialog.Builder(this).create();
		quickActionDialog.show();
		quickActionDialog.setContentView(R.layout.popup_category_quickaction);

		// 编辑条目
		editQuickActionItem = (Button) quickActionDialog
				.findViewById(R.id.btn_category_quickaction_edit);
		editQuickActionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quickActionDialog != null) {
					quickActionDialog.dismiss();
				}
				// index is captured from the long press, so both follow-up dialogs act on that
				// same position.
				showEditCategoryDialog(index);
			}
		});
		
		// 删除条目
		deleteQuickActionItem = (Button) quickActionDialog
				.findViewById(R.id.btn_category_quickaction_delete);
		deleteQuickActionItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quickActionDialog != null) {
					quickActionDialog.dismiss();
				}
				onCategoryDelete(index);
			}
		});
	}

	
	/**
	 * 展示删除分类的窗口
	 * @param warning
	 * @param info
	 */
	private void showDeleteDialog(String warning, String info) {
		deleteAlertDialog = new AlertDialog.Builder(this).create();
		deleteAlertDialog.show();
		deleteAlertDialog.setContentView(R.layout.popup_category_delete);
		warningTextView = (TextView) deleteAlertDialog
				.findViewById(R.id.tv_category_delete_warning);
		infoTextView = (TextView) deleteAlertDialog
				.findViewById(R.id.tv_category_delete_info);
		warningTextView.setText(warning);
		infoTextView.setText(info);

		// 仅仅删除分类
		deleteWithoutRemoveButton = (Button) deleteAlertDialog
				.findViewById(R.id.btn_category_delete_without_remove);
		deleteWithoutRemoveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteAlertDialog != null) {
					deleteAlertDialog.dismiss();
				}
				// Skips the adapter call when no position is pending.
				if (deleteIndex != -1 && listItemAdapter != null) {
					// The false flag is the "delete category only" variant, as opposed to the true
					// flag used by the button below.
					listItemAdapter.deleteCategory(deleteIndex, false);
					changed = true;
				}
				// Reset whether or not a delete ran, so a stale position is never reused.
				deleteIndex = -1;
			}
		});

		// 删除分类同时删除其下所有书籍
		deleteAndRemoveButton = (Button) deleteAlertDialog
				.findViewById(R.id.btn_category_delete_and_remove);
		deleteAndRemoveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteAlertDialog != null) {
					deleteAlertDialog.dismiss();
				}
				if (deleteIndex != -1 && listItemAdapter != null) {
					listItemAdapter.deleteCategory(deleteIndex, true);
					changed = true;
				}
				deleteIndex = -1;
			}
		});

		// 取消删除
		cancelButton = (Button) deleteAlertDialog
				.findViewById(R.id.btn_category_delete_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteAlertDialog != null) {
					deleteAlertDialog.dismiss();
				}
				deleteIndex = -1;
			}
		});
	}

	/**
	 * 添加新的分类
	 */
	private void showNewCategoryDialog() {
		newCategoryPanel = new AlertDialog.Builder(this).create();
		newCategoryPanel.show();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside the AlertDialog take soft
		// keyboard input.
		newCategoryPanel.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Only the Save and Cancel buttons close this dialog.
		newCategoryPanel.setCanceledOnTouchOutside(false);
		newCategoryPanel.setContentView(R.layout.popup_new_category);

		newCategoryEditText = (EditText) newCategoryPanel
				.findViewById(R.id.et_new_category_content);

		// 保存
		newSaveButton = (Button) newCategoryPanel
				.findViewById(R.id.btn_new_category_confirm);
		newSaveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming turns whitespace-only input into an empty string before the adapter
				// checks it.
				String newCategory = newCategoryEditText.getEditableText()
						.toString().trim();
				if (listItemAdapter == null) {
					Toast.makeText(mContext, R.string.popup_new_category_failed, Toast.LENGTH_SHORT)
							.show();
					if (newCategoryPanel != null) {
						newCategoryPanel.dismiss();
					}
				} else {
					// On -1 (empty) or -2 (exists) the dialog stays open for correction; only 0
					// closes it, and any other code does nothing.
					switch (listItemAdapter.saveNewCategory(newCategory)) {
					case -1:
						Toast.makeText(mContext, R.string.popup_new_category_null, Toast.LENGTH_SHORT).show();
						break;
					case 0:
						Toast.makeText(mContext, R.string.popup_new_category_success,
								Toast.LENGTH_SHORT).show();
						if (newCategoryPanel != null) {
							newCategoryPanel.dismiss();
						}
						break;
					case -2:
						Toast.makeText(mContext, R.string.popup_new_category_exist,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			}
		});

		// 取消
		newCancelButton = (Button) newCategoryPanel
				.findViewById(R.id.btn_new_category_cancel);
		newCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (newCategoryPanel != null) {
					newCategoryPanel.dismiss();
				}
			}
		});

		// 延时弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);

	}

	/**
	 * 编辑分类
	 */
	private void showEditCategoryDialog(final int index) {
		// Uses the same protected range as delete, so the first undeletableCount() entries cannot
		// be renamed.
		if(index<listItemAdapter.undeletableCount()) {
			Toast.makeText(mContext, R.string.info_category_uneditable, Toast.LENGTH_SHORT).show();
		} else {
		
			editCategoryPanel = new AlertDialog.Builder(this).create();
			editCategoryPanel.show();
			editCategoryPanel.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			editCategoryPanel.setCanceledOnTouchOutside(false);
			editCategoryPanel.setContentView(R.layout.popup_edit_category);
	
			// 原内容
			editCategoryEditText = (EditText) editCategoryPanel
					.findViewById(R.id.et_edit_category_content);
			// The category is read once by position and captured, so the save uses its id even if
			// the list changes meanwhile.
			final BookCategory bc = (BookCategory) listItemAdapter.getItem(index);
			editCategoryEditText.setText(bc.getCategoryName());
			// 设置光标位置至原内容末尾
			editCategoryEditText.setSelection(bc.getCategoryName().length());
	
			// 保存
			editSaveButton = (Button) editCategoryPanel
					.findViewById(R.id.btn_edit_category_confirm);
			editSaveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String newCategory = editCategoryEditText.getEditableText()
							.toString().trim();
					// The comparison is made on trimmed text. For example, "Novel " for a category
					// named "Novel" counts as unchanged and closes without calling the adapter.
					if (newCategory.equals(bc.getCategoryName())) {
						// 如果更改前后的字符串相同只返回成功
						Toast.makeText(mContext, R.string.popup_edit_category_success,
								Toast.LENGTH_SHORT).show();
						if (editCategoryPanel != null) {
							editCategoryPanel.dismiss();
						}
					} else if (listItemAdapter == null) {
						Toast.makeText(mContext, R.string.popup_edit_category_failed,
								Toast.LENGTH_SHORT).show();
						if (editCategoryPanel != null) {
							editCategoryPanel.dismiss();
						}
					} else {
						// The rename is keyed by category id rather than list position; the result
						// codes mean the same as for a new category.
						switch (listItemAdapter.saveEditCategory(
								bc.getCategoryId(), newCategory)) {
						case -1:
							Toast.makeText(mContext, R.string.popup_edit_category_null,
									Toast.LENGTH_SHORT).show();
							break;
						case 0:
							Toast.makeText(mContext,
									R.string.popup_edit_category_success,
									Toast.LENGTH_SHORT).show();
							if (editCategoryPanel != null) {
								editCategoryPanel.dismiss();
							}
							break;
						case -2:
							Toast.makeText(mContext, R.string.popup_edit_category_exist,
									Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				}
			});
	
			// 取消
			editCancelButton = (Button) editCategoryPanel
					.findViewById(R.id.btn_edit_category_cancel);
			editCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editCategoryPanel != null) {
						editCategoryPanel.dismiss();
					}
				}
			});
	
			// 延时弹出软键盘
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
							INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					timer.cancel();
				}
			}, 700);
		}
	}

	/**
	 * Runs off the main thread and reaches the UI only through chooseCategoryHandler messages.
	 */
	private class ClassifyBooksTask implements Runnable {
        private ArrayList<Book> classifyBooks;
        private int newCategoryId;
		
		public ClassifyBooksTask(int newCategoryId, ArrayList<Book> classifyBooks){
			this.classifyBooks = classifyBooks;
			this.newCategoryId = newCategoryId;
		}

		@Override
		public void run() {
			SRDBHelper mHelper = new SRDBHelper(mContext);
			// Collects the book ids into an array of the same length; an empty selection passes a
			// zero-length array.
			int [] bookIds = new int [classifyBooks.size()];
			for(int i=0; i<classifyBooks.size(); i++){
				bookIds[i] = classifyBooks.get(i).getBookId();
			}
			// One helper call moves every collected id to newCategoryId, and the helper is closed
			// right after.
			mHelper.updateBookCategoryInfo(newCategoryId, bookIds);
			//关闭SQLiteDatabase对象
            mHelper.close();
            
            // Message 1 hides the progress bar at once; message 2 follows 200 ms later and
            // finishes the screen with RESULT_OK.
            chooseCategoryHandler.sendEmptyMessage(1);
            chooseCategoryHandler.sendEmptyMessageDelayed(2, 200);
		}
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent's pause and resume calls are paired with the activity's own
		// lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
