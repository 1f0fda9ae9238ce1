/*
 * Extends AlertDialog.Builder for a custom layout with a title TextView, an EditText and a
 * ProgressBar. The calls must run in order. setView must come first, because it looks up the
 * EditText and ProgressBar that the other setters use. showDialog must run before the button
 * handler setters, because the dialog object exists only after it is created. A listener attached
 * straight to a dialog button replaces that button's built-in click handling, so the dialog stays
 * open until the handler closes it.
 */
package kr.co.mitetia.photoapp.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.mitetia.photoapp.R;

public class AlertDialogBuilder extends AlertDialog.Builder {

    private View view;
    private ProgressBar progressBar;
    public EditText editText;
    public AlertDialog dialog;
    public AlertDialogBuilder(Context ctx) {
        super(ctx);
    }
    @Override
    public AlertDialogBuilder setView(View view) {
        super.setView(view);
        this.view = view;
        // If the layout lacks either id, the field is null, and the matching setters or
        // showProgressBar and hideProgressBar throw NullPointerException.
        this.progressBar = (ProgressBar) view.findViewById(R.id.dialog_progressbar);
        this.editText = (EditText) this.view.findViewById(R.id.dialog_edittext);
        return this;
    }

    public AlertDialogBuilder setSingleLine(boolean value) {
        this.editText.setSingleLine(value);
        return this;
    }
    public AlertDialogBuilder setTextViewTitle(String text) {
        TextView textView = (TextView) this.view.findViewById(R.id.dialog_textview_title);
        // An empty title hides the TextView so it leaves no blank space; a null title throws
        // NullPointerException.
        if (text.isEmpty()) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
        return this;
    }
    public AlertDialogBuilder setEditText(String text) {
        this.editText.setText(text);
        return this;
    }
    public String getEditText(){
        return this.editText.getText().toString();
    }

    public void showProgressBar(){
        this.progressBar.setVisibility(View.VISIBLE);
    }
    public void hideProgressBar(){
        this.progressBar.setVisibility(View.GONE);
    }

    public AlertDialogBuilder showDialog() {
        // Each call builds a new dialog and overwrites the field, so the handler setters act on
        // the latest dialog.
        this.dialog = this.create();
        this.dialog.show();
        return this;
    }
    public AlertDialogBuilder setPosBtnHandler(View.OnClickListener onClickListener) {
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(onClickListener);
        return this;
    }

    public void setNegBtnHandler(View.OnClickListener onClickListener){
        this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(onClickListener);
    }

    public void setNeutralBtnHandler(View.OnClickListener onClickListener){
        this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(onClickListener);
    }


}
