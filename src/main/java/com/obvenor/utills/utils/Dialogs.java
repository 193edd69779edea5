/*
 * Builds and shows Android dialogs for one Context: a progress dialog, an animated loader, an
 * alert, a date picker, a photo-source action sheet and a titled message dialog, plus short
 * toasts. Every show method calls dialogDismiss first and then overwrites the shared dialog field,
 * so callers can close or query whatever was shown last without keeping their own reference.
 * dialogDismiss leaves the field set, so isShowing keeps reporting on the last dialog, which
 * returns false once it has been dismissed.
 */
package com.obvenor.utills.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.widgets.FontButton;
import com.obvenor.widgets.FontTextView;

/**
 * Holds at most one tracked dialog; each show method dismisses the one before and replaces the
 * field, so dialogDismiss and isShowing see the most recent one.
 */
public class Dialogs {
    /**
     * Null until the first show call and never set back to null afterwards.
     */
    private Dialog dialog;
    /**
     * Used by every builder except showDatePicker and the second showActionDialog overload, which
     * take their own Context.
     */
    private Context context;

    public Dialogs(Context context) {
        this.context = context;

    }



    /**
     * Back-press and outside touches are both blocked, so this dialog closes only through
     * dialogDismiss or when another show call replaces it.
     */
    public void showProgressDialog() {
        dialogDismiss();
        dialog= new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dialogDismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Returns false before any dialog has been shown, because the field is still null.
     */
    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : false;
    }


    public void makeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The listener is the alert's OK button, and the alert is stored, so dialogDismiss can close it.
     */
    public void showReportDialog(DialogInterface.OnClickListener listener) {
        dialogDismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Flags");
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The Context parameter shadows the field, so this picker is built on the caller's Context.
     * monthOfYear is passed straight to DatePickerDialog, which counts months from 0, so January
     * is 0.
     */
    public void showDatePicker(Context context, DatePickerDialog.OnDateSetListener dateListener,int year,int monthOfYear,int dayOfMonth,DialogInterface.OnCancelListener cancelListener) {
        dialogDismiss();
        dialog = new DatePickerDialog(context,dateListener, year, monthOfYear, dayOfMonth);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

    }

    /**
     * Unlike showProgressDialog, this dialog keeps the default Dialog cancel behaviour.
     */
    public void showLoader() {
        dialogDismiss();
        dialog=new Dialog(context, R.style.loaderTheme);
        dialog.setContentView(R.layout.loading);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        // The background must be set before it is read back and cast. The cast succeeds only if
        // the loader drawable inflates to an AnimationDrawable.
        imageView.setBackgroundResource(R.drawable.loader);
        // Get the background, which has been compiled to an AnimationDrawable object.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        // Start the animation.
        frameAnimation.start();
        dialog.show();
    }

    /**
     * Clicks on views inside a Dialog do not close it automatically, so each listener has to call
     * dialogDismiss itself. Only dialogCancelListener reacts to back-press.
     */
    public void showActionSheet(View.OnClickListener takeListener,View.OnClickListener fromFileListener,View.OnClickListener cancelListener,DialogInterface.OnCancelListener dialogCancelListener) {

        dialogDismiss();
        dialog=new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        Button take_button=(Button)dialog.findViewById(R.id.profile_take_picture);
        Button fromFile=(Button)dialog.findViewById(R.id.profile_from_file);
        Button cancel=(Button)dialog.findViewById(R.id.profile_cancel);
        take_button.setOnClickListener(takeListener);
        fromFile.setOnClickListener(fromFileListener);
        cancel.setOnClickListener(cancelListener);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();

    }

    /**
     * Title and message are always set. When showButtons is false, no click listeners are
     * attached, the buttons are not made visible, and dialogCancelListener is never registered, so
     * a cancel goes unreported.
     */
    public void showActionDialog(String title,String msg,View.OnClickListener positiveButton,View.OnClickListener negativeButton,DialogInterface.OnCancelListener dialogCancelListener,boolean showButtons) {

        dialogDismiss();
        dialog=new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);

        FontTextView title_tv=(FontTextView) dialog.findViewById(R.id.title);title_tv.setText(title);
        FontTextView message_tv=(FontTextView) dialog.findViewById(R.id.message);message_tv.setText(msg);
if (showButtons) {
    FontButton positive = (FontButton) dialog.findViewById(R.id.positive);
    Button cancel = (Button) dialog.findViewById(R.id.negative);
    positive.setOnClickListener(positiveButton);
    cancel.setOnClickListener(negativeButton);
    positive.setVisibility(View.VISIBLE);
    cancel.setVisibility(View.VISIBLE);
    dialog.setOnCancelListener(dialogCancelListener);
}
        dialog.show();

    }

    /**
     * Same steps as the overload above, except that the dialog is built on the given Context
     * instead of the stored one.
     */
    public void showActionDialog(Context context,String title, String msg, View.OnClickListener positiveButton, View.OnClickListener negativeButton, DialogInterface.OnCancelListener dialogCancelListener, boolean showButtons) {

        dialogDismiss();
        dialog=new Dialog(context,R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);

        FontTextView title_tv=(FontTextView) dialog.findViewById(R.id.title);title_tv.setText(title);
        FontTextView message_tv=(FontTextView) dialog.findViewById(R.id.message);message_tv.setText(msg);
        if (showButtons) {
            FontButton positive = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel = (Button) dialog.findViewById(R.id.negative);
            positive.setOnClickListener(positiveButton);
            cancel.setOnClickListener(negativeButton);
            positive.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();

    }


}
