package com.telnovel.palmplay.manage;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.cache.v6_3.ClientOperationStatisticCache;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.manage.adapter.ManageVideoAdapter;
import com.telnovel.util.Constant;
import com.telnovel.util.IMessenger;
import com.telnovel.util.UILoadingGifUtil;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

/**
 * Local and downloaded videos (LocalVideoManage's scan) with play, activate and a
 * select-and-delete mode, laid out like the ebook manager.
 */
public class ManageVideoActivity extends BaseEventFragmentActivity implements View.OnClickListener {

	private ImageView selectImage;
	private TextView selectAllView;
	private TextView cleanView;
	private LinearLayout bottomLayout;

	private ManageVideoAdapter adapter;

	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_video);

		pageParamInfo.deliverPageParamInfo(getIntent(), "My_Download_Video");
		ClientOperationStatisticCache.getInstance().putOneOperationRecordNode(pageParamInfo);

		findViewById(R.id.layout_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.layout_title_content)).setText(R.string.video);
		View titleRightView = findViewById(R.id.layout_title_right);
		titleRightView.setOnClickListener(this);
		selectImage = (ImageView) findViewById(R.id.iv_download);
		selectImage.setImageResource(R.drawable.selector_btn_delete);
		// Shown once the scan has found videos.
		selectImage.setVisibility(View.GONE);

		bottomLayout = (LinearLayout) findViewById(R.id.common_bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		selectAllView = (TextView) findViewById(R.id.tv_select_all);
		cleanView = (TextView) findViewById(R.id.tv_clean);
		selectAllView.setOnClickListener(this);
		cleanView.setOnClickListener(this);

		findViewById(R.id.iv_image).setBackgroundResource(R.drawable.img_no_content_folder);
		UILoadingGifUtil loadingView = UILoadingGifUtil.create().inflate(this, (ViewGroup) findViewById(R.id.layout_manage_video_root));
		ListView listView = (ListView) findViewById(R.id.video_list_view);
		adapter = new ManageVideoAdapter(this, listView, findViewById(R.id.layout_empty_view_root), loadingView);
		adapter.setPageParamInfo(pageParamInfo);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter.getOnItemClickListener());
		adapter.setIMessenger(new IMessenger() {
			@Override
			public void onMessenger(Object... params) {
				refreshSelectViews();
			}
		});
	}

	/**
	 * Bottom bar and title icon after a scan, a selection change or a deletion.
	 */
	private void refreshSelectViews() {
		long selectedCount = adapter.getSelectedCountAndSize()[0];
		if (selectedCount == 0) {
			cleanView.setText(R.string.clean);
			cleanView.setBackgroundResource(R.color.color_palmplay_DBDBDB);
		} else {
			cleanView.setBackgroundResource(R.color.color_f35858);
			cleanView.setText(getString(R.string.delete).replace("{$targetName}", "")
					.replace("{$target2Name}", String.valueOf(selectedCount)));
		}
		boolean allSelected = adapter.getCount() > 0 && selectedCount == adapter.getCount();
		Drawable drawable = getResources().getDrawable(allSelected ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		selectAllView.setCompoundDrawables(drawable, null, null, null);
		selectAllView.setText(allSelected ? R.string.deselect_all : R.string.select_all);
		if (adapter.getCount() == 0) {
			exitSelectMode();
			selectImage.setVisibility(View.GONE);
		} else if (!adapter.isCheck()) {
			selectImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_title_back:
				if (adapter.isCheck()) {
					exitSelectMode();
					adapter.setUnSelectAll(false);
				} else {
					finish();
				}
				break;
			case R.id.layout_title_right:
				if (adapter.getCount() == 0) {
					break;
				}
				if (adapter.isCheck()) {
					exitSelectMode();
				} else {
					bottomLayout.setVisibility(View.VISIBLE);
					selectImage.setVisibility(View.GONE);
					adapter.setCheck(true);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.tv_select_all:
				adapter.setSelectAll();
				break;
			case R.id.tv_clean:
				if (adapter.getSelectedCountAndSize()[0] != 0) {
					new CustomDialog(this).showCheckBoxFunctionDialog(new DialogBuilder().hideTitle()
							.setMessage(getString(R.string.delete_content)).hideCheckBox()
							.setNegativeBtnText(getString(R.string.text_cancel))
							.setPositiveBtnText(getString(R.string.text_ok))
							.setPositiveBtnOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									adapter.cleanSelected();
								}
							}));
				}
				break;
		}
	}

	/**
	 * Leaves selection mode; the selections stay unless the caller clears them.
	 */
	private void exitSelectMode() {
		bottomLayout.setVisibility(View.GONE);
		selectImage.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		adapter.setCheck(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		if (Constant.ACTION_REDOWNLOAD_FORCE_REFRESH.equals(event.getAction())) {
			adapter.getFilterVideoData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isCheck()) {
			exitSelectMode();
			adapter.setUnSelectAll(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		adapter.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.onDestroy();
	}
}
