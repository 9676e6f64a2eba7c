/*
 * Lets the user write up to 1000 characters of feedback with a live count, sends the feedback
 * through the network client and reacts to the result event. The draft is saved on the application
 * object in onPause and restored in onCreate, so it survives leaving the screen. A successful
 * reply clears the draft and closes the activity. The length toast is skipped for the first text
 * change, which keeps a restored full-length draft from triggering it.
 */
package com.telnovel.palmplay.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovel.palmplay.PalmplayApplication;
import com.telnovel.palmplay.base.BaseEventFragmentActivity;
import com.telnovel.palmplay.dialog.CustomDialog;
import com.telnovel.palmplay.manager.ToastManager;
import com.telnovel.palmplay.network.NetworkActions;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.CommonUtils;
import com.telnovel.util.EmojiInputFilter;
import com.telnovel.util.PalmTextUtils;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.hzay.market.R;

/**
 * 反馈
 */

public class FeedbackActivity extends BaseEventFragmentActivity implements
		View.OnClickListener {

	private EditText contentEditText;

	private CustomDialog waitingDialog;

	private TextView inputLengthView;

	/**
	 * True until the first afterTextChanged call, which is the restoring setText in onCreate,
	 * since the watcher is attached before that.
	 */
	private boolean skipLengthToast = true;

	private void updateInputLength() {
		String contentStr = contentEditText.getText().toString();
		// Shows a count such as 12/1000; the limit matches the LengthFilter below.
		inputLengthView.setText((TextUtils.isEmpty(contentStr)?0:contentStr.length()) + "/1000");
	}

	@Override
	public boolean isToastNetworkDisConnectedWhenResume() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_submit:
			// The trimmed text is both what is checked for emptiness and what is sent.
			String contentStr = PalmTextUtils.replaceFirstAndLastTrim(contentEditText.getText().toString());
			if (TextUtils.isEmpty(contentStr)) {
				ToastManager.getInstance().showS(this, R.string.content_can_not_be_empty);
				return;
			}
			NetworkClient.feedbackHttpRequest(NetworkActions.ACTION_FEEDBACK, contentStr, "COMMON_FB", null);

			// The dialog stays up until the ACTION_FEEDBACK event dismisses it.
			waitingDialog.showWaitingDialogNoSoftKey(R.string.text_feedback, R.string.empty);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeback);
		bindBackButton();

		((TextView)findViewById(R.id.layout_title_content)).setText(R.string.text_feedback);
		contentEditText = (EditText) findViewById(R.id.editText1);
		inputLengthView = (TextView)findViewById(R.id.tv_input_len);
		waitingDialog = new CustomDialog(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		// The LengthFilter caps input at 1000 characters, so length 1000 below is the only case
		// that shows the toast.
		contentEditText.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(1000)});
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateInputLength();
				if (!skipLengthToast) {
					// Shows the toast whenever the text is exactly at the cap after a change, for
					// example on reaching 1000 or on editing while full.
					if (contentEditText.getText().length() == 1000) {
						ToastManager.getInstance().showS(FeedbackActivity.this, CommonUtils.replace(getString(R.string.feedback_len_lt_xxx), "{$targetNumber}", "1000"));
					}
				}
				skipLengthToast = false;
			}
		});
		contentEditText.setText(PalmplayApplication.getPalmplayApplicationInstance().getFeedbackContent());
		contentEditText.setSelection(contentEditText.getText().length());

		updateInputLength();

	}


	@Override
	public void onEventMainThread(EventMainThreadEntity event) {
		super.onEventMainThread(event);
		if (NetworkActions.ACTION_FEEDBACK.equals(event.getAction())) {
			// Reads -1 when the event carries no code.
			int code = event.getInt("code", -1);
			String desc = event.getString("desc");
			waitingDialog.dismiss();
			if (event.isSuccess) {
				PalmplayApplication.getPalmplayApplicationInstance()
						.setFeedbackContent("");
				contentEditText.setText("");
				// Code 0 replaces the server's desc with the local thank-you text; other success
				// codes show desc as received.
				if (code == 0) {
					desc = getString(R.string.thanks_for_your_feedback);
				} 

				finish();
			}
			// Falls back to a network error message when no desc arrived, whether or not the
			// request succeeded.
			if (desc == null) {
				desc = this.getString(R.string.tips_network_error);
			} 
			Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the current text as the draft; after a successful submit the field was cleared
		// first, so an empty draft is stored.
		PalmplayApplication
				.getPalmplayApplicationInstance()
				.setFeedbackContent(
						contentEditText.getText()
								.toString());
	}
}
