/*
 * A mutable settings holder read by CustomDialog's builder-based show methods. Each setter and
 * each show or hide toggle returns this, so calls can be chained. By default all five parts are
 * visible, the checkbox is unchecked and the positive button dismisses the dialog, while texts and
 * listeners stay null until they are set. checkBoxChecked works both ways: the caller presets it,
 * and the dialog overwrites it on every checkbox tap, so after the dialog closes the same instance
 * holds the user's last choice. Because that state is written back, sharing one builder between
 * two dialogs would let their checkboxes overwrite each other's value.
 */
package com.telnovel.palmplay.dialog;

import android.view.View;

public class DialogBuilder {
    private String title;
    private String message;
    private String positiveBtnText;
    private String negativeBtnText;
    private String checkBoxText;
    /**
     * The visibility flags all start true; hide* clears them and show* restores them, and the
     * dialog maps false to GONE.
     */
    private boolean showTitle = true;
    private boolean showMessage = true;
    private boolean showCheckBox = true;
    private boolean showPositiveBtn = true;
    private boolean showNegativeBtn = true;
    /**
     * Starts false; the dialog also writes this field on every checkbox tap.
     */
    private boolean checkBoxChecked;
    /**
     * Read only by the positive buttons; the negative button dismisses in every case.
     */
    private boolean dismissSelf = true;
    /**
     * All three listeners are optional; when one is null, the dialog still carries out its own
     * dismiss behaviour for that click.
     */
    private View.OnClickListener positiveBtnOnClickListener;
    private View.OnClickListener negativeBtnOnClickListener;
    private View.OnClickListener checkBoxOnClickListener;

    public View.OnClickListener getCheckBoxOnClickListener() {
        return checkBoxOnClickListener;
    }

    public String getCheckBoxText() {
        return checkBoxText;
    }

    public String getMessage() {
        return message;
    }

    public View.OnClickListener getNegativeBtnOnClickListener() {
        return negativeBtnOnClickListener;
    }

    public String getNegativeBtnText() {
        return negativeBtnText;
    }

    public View.OnClickListener getPositiveBtnOnClickListener() {
        return positiveBtnOnClickListener;
    }

    public String getPositiveBtnText() {
        return positiveBtnText;
    }

    public String getTitle() {
        return title;
    }

    public DialogBuilder hideCheckBox() {
        this.showCheckBox = false;
        return this;
    }

    public DialogBuilder hideMessage() {
        this.showMessage = false;
        return this;
    }

    public DialogBuilder hideNegativeBtn() {
        this.showNegativeBtn = false;
        return this;
    }

    public DialogBuilder hidePositiveBtn() {
        this.showPositiveBtn = false;
        return this;
    }

    public DialogBuilder hideTitle() {
        this.showTitle = false;
        return this;
    }

    public boolean isCheckBoxChecked() {
        return checkBoxChecked;
    }

    /**
     * Read by both positive buttons just before their listener is called.
     */
    public boolean isDissmissSelf() {
        return dismissSelf;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isShowNegativeBtn() {
        return showNegativeBtn;
    }

    public boolean isShowPositiveBtn() {
        return showPositiveBtn;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    /**
     * Called both by the caller before showing and by the dialog after each toggle, so the value
     * returned later reflects the user's choice.
     */
    public DialogBuilder setCheckBoxChecked(boolean checkBoxChecked) {
        this.checkBoxChecked = checkBoxChecked;
        return this;
    }

    public DialogBuilder setCheckBoxOnClickListener(
            View.OnClickListener checkBoxOnClickListener) {
        this.checkBoxOnClickListener = checkBoxOnClickListener;
        return this;
    }

    public DialogBuilder setCheckBoxText(String checkBoxText) {
        this.checkBoxText = checkBoxText;
        return this;
    }

    /**
     * Passing false means the positive button only fires its listener, and the caller must close
     * the dialog.
     */
    public DialogBuilder setDismissSelf(boolean dissmissSelf) {
        this.dismissSelf = dissmissSelf;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setNegativeBtnOnClickListener(
            View.OnClickListener negativeBtnOnClickListener) {
        this.negativeBtnOnClickListener = negativeBtnOnClickListener;
        return this;
    }

    public DialogBuilder setNegativeBtnText(String negativeBtnText) {
        this.negativeBtnText = negativeBtnText;
        return this;
    }

    public DialogBuilder setPositiveBtnOnClickListener(
            View.OnClickListener positiveBtnOnClickListener) {
        this.positiveBtnOnClickListener = positiveBtnOnClickListener;
        return this;
    }

    public DialogBuilder setPositiveBtnText(String positiveBtnText) {
        this.positiveBtnText = positiveBtnText;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The show* methods simply set the flag back to its default of true, so they only matter after
     * an earlier hide* on the same builder.
     */
    public DialogBuilder showCheckBox() {
        this.showCheckBox = true;
        return this;
    }

    public DialogBuilder showMessage() {
        this.showMessage = true;
        return this;
    }

    public DialogBuilder showNegativeBtn() {
        this.showNegativeBtn = true;
        return this;
    }

    public DialogBuilder showPositiveBtn() {
        this.showPositiveBtn = true;
        return this;
    }

    public DialogBuilder showTitle() {
        this.showTitle = true;
        return this;
    }

}
