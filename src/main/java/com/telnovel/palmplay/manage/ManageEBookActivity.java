/*
 * Lists e-books through a ManagerEBookAdapter and offers a multi-select delete mode. The delete
 * icon in the title bar enters select mode, which shows a bottom bar with select-all and clean
 * buttons. The title back button and the back key leave select mode and clear the selection, and
 * outside select mode they finish the activity. The adapter reports changes through the IMessenger
 * set in onCreate. That callback relabels the clean and select-all buttons, leaves select mode
 * when the list empties, and reveals the delete icon once a "manage.ebook.complete" message
 * arrives while items exist. Lifecycle callbacks and the force-refresh event are forwarded to the
 * adapter.
 */
package com.telnovel.palmplay.manage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.manage.adapter.ManagerEBookAdapter;
import com.telnovel.util.Constant;
import com.telnovel.util.IMessenger;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

public class ManageEBookActivity extends BaseEventFragmentActivity implements View.OnClickListener {

	private ListView listView;
	private View titleRightView;
	ImageView selectImage;
	TextView selectAllView;
	TextView cleanView;
	private LinearLayout bottomLayout;

	ManagerEBookAdapter adapter;

	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			// In select mode, back only leaves the mode and clears the selection; the activity
			// stays open.
			if (adapter.isCheck()) {
				exitSelectMode();
				adapter.setUnSelectAll(false);
			}
			else
				finish();
			break;
		case R.id.layout_title_right:
			// The selected state of selectImage marks select mode. Entering it hides the icon, so
			// leaving normally happens through back or through an empty list.
			if (selectImage.isSelected()) {
				exitSelectMode();
			} 
			else {
				bottomLayout.setVisibility(View.VISIBLE);
				selectImage.setSelected(true);
				selectImage.setVisibility(View.GONE);
				adapter.setCheck(true);
			}
			// Rows are redrawn so they gain or lose their selection controls after the mode
			// changes.
			adapter.notifyDataSetChanged();
			break;	
		case R.id.tv_clean:
			// Index 0 of getSelectedCountAndSize() is the selected item count. With none selected,
			// no dialog appears, and deletion happens only in the positive button's listener.
			if (0 != adapter.getSelectedCountAndSize()[0]) {
				// 此处弹出多选时提示框，用户确定后，把选中部分数据清空
				DialogBuilder dialogBuilder = new DialogBuilder();
				CustomDialog cus = new CustomDialog(this);
				cus.showCheckBoxFunctionDialog(dialogBuilder.hideTitle().setMessage(getString(R.string.delete_content))
						.hideCheckBox().setNegativeBtnText(getString(R.string.text_cancel))
						.setPositiveBtnText(getString(R.string.text_ok)).setPositiveBtnOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						adapter.cleanSelected();
					}
				}));
			}
			break;

		case R.id.tv_select_all:
			adapter.setSelectAll();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_manage_ebook);

		// Records a page-view statistic named "My_Download_Ebook" that is derived from the
		// launching Intent.
		pageParamInfo.deliverPageParamInfo(getIntent(), "My_Download_Ebook");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

		findViewById(R.id.layout_title_back).setOnClickListener(this);

		((TextView) findViewById(R.id.layout_title_content)).setText(R.string.ebook);

		titleRightView = findViewById(R.id.layout_title_right);
		// The icon starts hidden and is shown only by the messenger when the completion message
		// arrives with at least one item.
		titleRightView.setVisibility(View.GONE);
		selectImage = (ImageView) findViewById(R.id.iv_download);
		selectImage.setImageResource(R.drawable.selector_btn_delete);
		titleRightView.setOnClickListener(this);


		listView = (ListView) findViewById(R.id.ebook_list_view);

		bottomLayout = (LinearLayout) findViewById(R.id.common_bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		selectAllView = (TextView) findViewById(R.id.tv_select_all);
		cleanView = (TextView) findViewById(R.id.tv_clean);
		cleanView.setOnClickListener(this);
		selectAllView.setOnClickListener(this);
		
		findViewById(R.id.iv_image).setBackgroundResource(R.drawable.img_no_content_folder);
		adapter = new ManagerEBookAdapter(this, listView, findViewById(R.id.layout_empty_view_root));
		adapter.setPageParamInfo(pageParamInfo);

		adapter.setIMessenger(new IMessenger() {
			@Override
			public void onMessenger(Object... params) {
				// The callback runs after adapter changes, so the selection count is fetched fresh
				// each time.
				long[] selectedCountAndSize = adapter.getSelectedCountAndSize();
				if (null != selectedCountAndSize) {
					if (0 == selectedCountAndSize[0]) {
						cleanView.setText(R.string.clean);
						cleanView.setBackgroundResource(R.color.color_palmplay_DBDBDB);
					}
					else {
						cleanView.setBackgroundResource(R.color.color_f35858);
						String des = getString(R.string.delete);
						// The first placeholder is removed and the second becomes the count; for
						// example, three selected items turn "{$target2Name}" into "3".
						des = des.replace("{$targetName}", "");
						des = des.replace("{$target2Name}",String.valueOf(selectedCountAndSize[0]));
						cleanView.setText(des);
					}						
				}

				// Everything counts as selected when the selected count equals the item count. For
				// example, 5 of 5 shows the pressed icon and "deselect all".
				boolean isChecked = (selectedCountAndSize[0] == adapter.getCount());

				Drawable drawable = getResources().getDrawable(isChecked ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
				// setCompoundDrawables draws nothing unless the drawable's bounds are set, so they
				// are set to its minimum size first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				selectAllView.setCompoundDrawables(drawable, null, null, null);
				selectAllView.setText(isChecked ? R.string.deselect_all : R.string.select_all);
				// An emptied list also counts as all selected, but it forces the activity out of
				// select mode and hides the delete icon.
				if (0 == adapter.getCount()) {
					exitSelectMode();
					selectImage.setVisibility(View.GONE);
				}
				
				if (null != params && params.length > 0 && null != params[0] && params[0].equals("manage.ebook.complete")) {
					if (adapter.getCount() > 0) {
						titleRightView.setVisibility(View.VISIBLE);
						selectImage.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * This only resets the view state and the adapter's check mode. The back paths clear the
	 * selection separately with setUnSelectAll.
	 */
	final void exitSelectMode() {
		bottomLayout.setVisibility(View.GONE);
		selectImage.setSelected(false);
		selectImage.setVisibility(View.VISIBLE);
		adapter.setCheck(false);	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		if (event.getAction().equals(Constant.ACTION_REDOWNLOAD_FORCE_REFRESH)) {
			if (adapter != null)
				adapter.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key in select mode. Otherwise the activity finishes itself,
		// and the key is not passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.isCheck()) {
				exitSelectMode();
				adapter.setUnSelectAll(false);
				return true;
			} else {
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		adapter.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.onStop();
	}

}
