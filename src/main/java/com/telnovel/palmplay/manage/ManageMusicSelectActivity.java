/*
 * Lets the user pick songs from a list, either to add them to a playlist or to delete local music,
 * depending on the fromPage extra ("playlist.add" or "local.detele"). The static launcher sets
 * that extra, and onCreate passes it to ManageMusicSelectAdapter. The adapter reports changes back
 * through an IMessenger callback, which updates the action button, the select-all toggle and the
 * bottom bar. Button clicks then ask the adapter to select all, add the selection, or, after a
 * confirmation dialog, delete it.
 */
package com.telnovel.palmplay.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.dialog.DialogBuilder;
import com.telnovel.palmplay.manage.adapter.ManageMusicSelectAdapter;
import com.telnovel.util.IMessenger;
import com.hzay.market.R;

public class ManageMusicSelectActivity extends BaseEventFragmentActivity implements View.OnClickListener {

	/**
	 * Puts the mode key on the intent. onCreate compares it with the two literal keys, and for any
	 * other value it changes neither the title nor the button label.
	 */
	public static void switcToMusicSelectActivity(Context context, String pageSource) {
		Intent intent = new Intent(context, ManageMusicSelectActivity.class);
		intent.putExtra("fromPage", pageSource);
		context.startActivity(intent);
	}


	ManageMusicSelectAdapter selectAdapter;
	String pageSource;
	TextView selectAllView;
	TextView actionButton;
	private ListView listView;
	LinearLayout bottomLayout;

	private TextView titleView;


	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_music_select);


		pageSource = getIntent().getStringExtra("fromPage");

		bindBackButton();

		titleView = ((TextView) findViewById(R.id.layout_title_content));

		listView = (ListView) findViewById(R.id.listview);
		bottomLayout= (LinearLayout) findViewById(R.id.manage_apk_Buttom_layout);
		// Stays hidden until an adapter callback reports at least one row.
		bottomLayout.setVisibility(View.GONE);
		selectAllView = (TextView) findViewById(R.id.tv_select_all);
		actionButton = (TextView) findViewById(R.id.tv_clean);
		selectAllView.setOnClickListener(this);
		actionButton.setOnClickListener(this);


		// Only add mode gets its button label here; delete mode gets its label from the first
		// callback.
		if (pageSource.equals("playlist.add")) {
			titleView.setText(R.string.please_select_music);
			actionButton.setText(R.string.add);

		} else if (pageSource.equals("local.detele")) {
			titleView.setText(R.string.local_music_delete);
		}


		View emptyView = findViewById(R.id.iv_image);
		emptyView.setBackgroundResource(R.drawable.img_no_content_folder);

		selectAdapter = new ManageMusicSelectAdapter(ManageMusicSelectActivity.this, listView, (ViewGroup) findViewById(R.id.layout_empty_view_root), pageSource);
		listView.setOnItemClickListener(selectAdapter.getOnItemClickListener());
		listView.setAdapter(selectAdapter);
		// A single Integer argument above 0 closes the screen. Every call then refreshes the
		// controls from the selected count in result[0]. With nothing selected the button turns
		// grey with the plain label. Otherwise the count goes into the label: 3 songs selected in
		// add mode replaces {$targetName} in text_add with 3 and turns the button blue.
		selectAdapter.setIMessenger(new IMessenger() {
			@Override
			public void onMessenger(Object... obj) {
				if (obj != null && obj.length == 1) {
					Object first = obj[0];
					int type = Integer.valueOf(0);
					if (first != null && first instanceof Integer) {
						type = (Integer) first;
					}

					if (type > 0) {
						finish();
					}
				}
				long[] result = selectAdapter.getSelectedCountAndSize();
				if (result != null) {
					if (result[0] == 0) {
						if (pageSource.equals("playlist.add")) {
							actionButton.setText(R.string.add);
							actionButton.setBackgroundResource(R.color.color_palmplay_DBDBDB);

						} else if (pageSource.equals("local.detele")) {
							actionButton.setText(R.string.text_delete);
							actionButton.setBackgroundResource(R.color.color_palmplay_DBDBDB);
						}
					} else {
						if (pageSource.equals("playlist.add")) {
							actionButton.setBackgroundResource(R.color.color_blue);
							actionButton.setText(getString(R.string.text_add).replace("{$targetName}", String.valueOf(result[0])));

						} else if (pageSource.equals("local.detele")) {
							actionButton.setBackgroundResource(R.color.color_f35858);
							actionButton.setText(getString(R.string.delete).replace("{$targetName}", "").replace("{$target2Name}", String.valueOf(result[0])));
						}
					}
				}
				// Select-all shows as on when every row is selected, so an empty list (0 == 0)
				// also counts as all selected.
				boolean isSelectAll = result[0] == selectAdapter.getCount();
				Drawable rightDrawable = getResources().getDrawable(isSelectAll ? R.drawable.account_choice_pressed : R.drawable.account_choice_normal);
				// setCompoundDrawables draws only within the drawable's bounds, so they are set to
				// its minimum size first.
				rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
				selectAllView.setCompoundDrawables(rightDrawable, null, null, null);
				selectAllView.setText(isSelectAll ? R.string.deselect_all : R.string.select_all);
				bottomLayout.setVisibility(selectAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
			}
		});

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_select_all://全选
				selectAdapter.setSelectAll();
				break;
			case R.id.tv_clean:
				// In add mode the screen closes only when addSelected returns true.
				if (pageSource.equals("playlist.add")) {
					if (selectAdapter.addSelected()) {
						finish();
					}
				} else if (pageSource.equals("local.detele")) {
					// Delete asks for confirmation only when something is selected. Confirming
					// removes the selection and closes the screen once the list is empty.
					long[] result = selectAdapter.getSelectedCountAndSize();
					if (result[0]!=0){
						DialogBuilder dialogBuilder = new DialogBuilder();
						CustomDialog customDialog = new CustomDialog(this);
						customDialog.showCheckBoxFunctionDialog(dialogBuilder.hideTitle().setMessage(getString(R.string.delete_content)).hideCheckBox()
								.setNegativeBtnText(getString(R.string.text_cancel)).setPositiveBtnText(getString(R.string.text_ok))
								.setPositiveBtnOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectAdapter.cleanSelected();
										if (selectAdapter == null || selectAdapter.getCount() == 0) {
											finish();
										}
									}
								}));
					}
				}

				break;
		}
	}

}
