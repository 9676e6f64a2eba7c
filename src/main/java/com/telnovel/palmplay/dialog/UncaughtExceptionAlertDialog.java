/*
 * Shows an alert built from a custom two-button layout and sends both clicks to this object's
 * onClick. The dialog is displayed from the constructor, so creating the object is enough to show
 * it. Either button closes the dialog and then calls a static application helper: cancel calls the
 * restart helper with false, and ok ends the process.
 */
package com.telnovel.palmplay.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.telnovel.palmplay.PalmplayApplication;
import com.hzay.market.R;

public class UncaughtExceptionAlertDialog implements View.OnClickListener {
	
	private AlertDialog dialog;

	private Button okButton;
	private Button cancelButton;
	public UncaughtExceptionAlertDialog(Context mContext) {
		dialog = new AlertDialog.Builder(mContext).create();
		// show() comes before setContentView because an AlertDialog installs its own content when
		// it is first shown, which would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_uncaught_exception);
		cancelButton = (Button)window.findViewById(R.id.popup_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button)window.findViewById(R.id.popup_ok);
		okButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, and any other id falls through to the default branch
		// without doing anything.
		switch(v.getId())
		{
		case R.id.popup_cancel:
			if(dialog!=null)
				dialog.dismiss();
			PalmplayApplication.restartAppWithUncaughtException(false);
			break;
		case R.id.popup_ok:
			if(dialog!=null)
				dialog.dismiss();
			PalmplayApplication.killProcess();
			break;
		default:
			break;
					
		}
	}
}
