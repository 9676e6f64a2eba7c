package com.telnovel.palmplay.customview;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;

import com.hzay.market.R;

/**
 * Rate-and-comment dialog: stars, a text box and cancel/send buttons. Every change and both
 * buttons are reported to the CommentDialogListener; the caller dismisses it when the comment is
 * through.
 */
public class CommentDialogView implements View.OnClickListener {

    public interface CommentDialogListener {
        void onSend(int rating, String comment, int viewId);

        void afterTextChanged(String comment);

        void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser);
    }

    private static final int[] STAR_TEXT_IDS = {R.string.screens_comment_star_1, R.string.screens_comment_star_2,
            R.string.screens_comment_star_3, R.string.screens_comment_star_4, R.string.screens_comment_star_5};

    private Activity activity;
    private Dialog dialog;
    private RatingBar ratingBar;
    private EditText commentEdit;
    private CommentDialogListener listener;

    public CommentDialogView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Default comment for a star count; counts outside 1..5 are clamped.
     */
    public int getStringIdWithStarNum(int starNum) {
        int index = Math.max(1, Math.min(STAR_TEXT_IDS.length, starNum)) - 1;
        return STAR_TEXT_IDS[index];
    }

    public CommentDialogView showCommentDialog(int rating, String comment, CommentDialogListener listener) {
        this.listener = listener;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_comment_dialog_view);
        ratingBar = (RatingBar) dialog.findViewById(R.id.comment_dialog_ratingbar);
        commentEdit = (EditText) dialog.findViewById(R.id.comment_dialog_edit);
        dialog.findViewById(R.id.popup_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.popup_send).setOnClickListener(this);

        ratingBar.setRating(rating);
        commentEdit.setHint(getStringIdWithStarNum(rating));
        commentEdit.setText(comment);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                commentEdit.setHint(getStringIdWithStarNum((int) value));
                if (CommentDialogView.this.listener != null) {
                    CommentDialogView.this.listener.onRatingChanged(bar, value, fromUser);
                }
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CommentDialogView.this.listener != null) {
                    CommentDialogView.this.listener.afterTextChanged(s.toString());
                }
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return this;
    }

    /**
     * Cancel closes the dialog. Send keeps it open; an empty text is sent as the default comment
     * of the star count.
     */
    @Override
    public void onClick(View v) {
        // A cleared bar still sends one star, the lowest rating there is.
        int rating = Math.max(1, (int) ratingBar.getRating());
        String comment = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            comment = activity.getString(getStringIdWithStarNum(rating));
        }
        if (v.getId() == R.id.popup_cancel) {
            dismiss();
        }
        if (listener != null) {
            listener.onSend(rating, comment, v.getId());
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the dialog and drops it with its listener.
     */
    public void onClear() {
        dismiss();
        listener = null;
        dialog = null;
    }
}
