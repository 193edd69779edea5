/*
 * Builds and shows the app's modal popups from a Context held per instance: progress and
 * frame-animation loaders, an alert, a date picker, action sheets, confirmation, notes, result and
 * countdown dialogs. Every show method first dismisses whatever the shared dialog field holds and
 * then stores its new popup there. As a result, one instance keeps at most one of its own popups
 * on screen, and dialogDismiss and isShowing always act on the latest. The custom-layout dialogs
 * attach the caller's listeners directly and never dismiss on click, so closing them is left to
 * the caller through dialogDismiss.
 */
package com.obvenor.utills;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenor.cabstartuppassengerp.R;
import com.obvenor.widgets.FontButton;
import com.obvenor.widgets.FontTextView;

public class Dialogs {
    /**
     * The one popup this helper tracks. Each show method replaces it and nothing clears it, so
     * after dismissal it still refers to the last dialog.
     */
    private Dialog dialog;
    /**
     * Used for dialogs and strings unless a method takes its own Context argument, which then
     * builds the dialog instead.
     */
    private Context context;

    public Dialogs(Context context) {
        this.context = context;
    }

    /**
     * Indeterminate spinner that neither the back key nor an outside touch can close; only
     * dialogDismiss or a later show call removes it.
     */
    public void showProgressDialog() {
        dialogDismiss();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing before any dialog has been created. The field keeps the dismissed dialog, so
     * isShowing turns false through the dialog itself rather than through a null check.
     */
    public void dialogDismiss() {
        if (dialog != null)
            dialog.dismiss();
    }

    public boolean isShowing() {
        if (dialog != null)
            return dialog.isShowing();
        else
            return false;

    }

    /**
     * Short toast shown through the stored context; it does not touch the tracked dialog.
     */
    public void makeToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Alert with only a title and an OK button. Pressing OK runs the listener and the alert closes
     * itself, while the back key cannot cancel it.
     */
    public void showReportDialog(DialogInterface.OnClickListener positive) {
        dialogDismiss();
        AlertDialog.Builder alert = null;
        alert = new AlertDialog.Builder(context);
        alert.setTitle("Flags");
        alert.setPositiveButton(android.R.string.ok, positive);
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.show();
    }

    /**
     * Uses the passed context rather than the stored one. The month follows the picker's
     * zero-based convention, and the cancel listener fires when the user backs out without setting
     * a date.
     */
    public void showDatePicker(Context context,
                               DatePickerDialog.OnDateSetListener dateListener, int year, int monthOfYear, int dayOfMonth, DialogInterface.OnCancelListener cancel) {
        dialogDismiss();
        dialog = new DatePickerDialog(context, dateListener, year, monthOfYear, dayOfMonth);
        dialog.setOnCancelListener(cancel);
        dialog.show();
    }

    /**
     * Requires R.drawable.loader to be an animation-list, because its background is cast to
     * AnimationDrawable and started before the dialog is shown; any other drawable throws
     * ClassCastException here.
     */
    public void showLoader() {
        dialogDismiss();
        dialog = new Dialog(context, R.style.loaderTheme);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);
        ImageView img = (ImageView) dialog.findViewById(R.id.imageView);
        img.setBackgroundResource(R.drawable.loader);
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getBackground();
        frameAnimation.start();
        dialog.show();
    }

    /**
     * Reuses the photo action-sheet layout and relabels its first two buttons for card actions, so
     * the ids keep their photo names. The back key cannot cancel it, so dialogCancelListener runs
     * only if the dialog is cancelled in code.
     */
    public void showCardOptionDialog(OnClickListener makeDefault, OnClickListener deleteCard, OnClickListener cancel,
                                     DialogInterface.OnCancelListener dialogCancelListener) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        dialog.setCancelable(false);
        Button makeDefaultButton = (Button) dialog.findViewById(R.id.profile_take_picture);
        makeDefaultButton.setText(context.getString(R.string.make_default));
        Button deleteCardButton = (Button) dialog.findViewById(R.id.profile_from_file);
        deleteCardButton.setText(context.getString(R.string.delete_card));
        Button cancel_btn = (Button) dialog.findViewById(R.id.profile_cancel);

        makeDefaultButton.setOnClickListener(makeDefault);
        deleteCardButton.setOnClickListener(deleteCard);
        cancel_btn.setOnClickListener(cancel);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Action sheet in which users can select from three options
     *
     * @param take_btn      camera listener
     * @param fromFile_btn  gallery listener
     * @param cancel_btn    cancel button listener
     * @param cancelListner will fire when dialog canceled
     */
    public void showActionSheet(OnClickListener take_btn, OnClickListener fromFile_btn, OnClickListener cancel_btn, DialogInterface.OnCancelListener cancelListner) {
        // Left cancelable, unlike the card variant, so the back key cancels it and triggers
        // cancelListner.
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.profile_actionsheet);
        Button take_button = (Button) dialog.findViewById(R.id.profile_take_picture);
        Button fromFile = (Button) dialog.findViewById(R.id.profile_from_file);
        Button cancel = (Button) dialog.findViewById(R.id.profile_cancel);

        take_button.setOnClickListener(take_btn);
        fromFile.setOnClickListener(fromFile_btn);
        cancel.setOnClickListener(cancel_btn);
        dialog.setOnCancelListener(cancelListner);
        dialog.show();
    }

    /**
     * Single-button message dialog. The OK listener is attached as is and does not close the
     * dialog, and the back key cannot close it either.
     */
    public void showActionDialog(Context context, String title, String msg, OnClickListener okButton) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog_single);
        dialog.setCancelable(false);
        FontTextView _title = (FontTextView) dialog.findViewById(R.id.title);
        _title.setText(title);
        FontTextView _message = (FontTextView) dialog.findViewById(R.id.message);
        _message.setText(msg);
        FontButton positive = (FontButton) dialog.findViewById(R.id.positive);
        positive.setOnClickListener(okButton);
        dialog.show();
    }

    /**
     * Cancelable, so the back key closes it without calling any of the three listeners, since no
     * cancel listener is set.
     */
    public void showCancelBoarding(Context context, OnClickListener notWhat, OnClickListener choseAnother, OnClickListener send_reason) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.cancel_boarding_dialog);
        dialog.setCancelable(true);

        FontTextView notWhatButton = (FontTextView) dialog.findViewById(R.id.not_what);
        notWhatButton.setOnClickListener(notWhat);

        FontTextView choseAnotherDriverButton = (FontTextView) dialog.findViewById(R.id.chose_another);
        choseAnotherDriverButton.setOnClickListener(choseAnother);

        FontButton send_reason_btn = (FontButton) dialog.findViewById(R.id.send_reason_btn);
        send_reason_btn.setOnClickListener(send_reason);

        dialog.show();
    }

    /**
     * @param title                error title
     * @param msg                  error message
     * @param positive_Btn         OK onClickListener
     * @param negative_Btn         Cancel onClickListener
     * @param dialogCancelListener will fire when dialog canceled
     * @param show_btn             holds a boolean value that either the positive and negative button will show or not on popup
     */
    public void showActionDialog(String title, String msg, OnClickListener positive_Btn, OnClickListener negative_Btn, DialogInterface.OnCancelListener dialogCancelListener, boolean show_btn) {
        // Same as the Context overload below but built from the stored context. When show_btn is
        // false, no listeners or cancel listener are attached and both buttons keep the visibility
        // the layout gives them. With cancelling disabled, the caller must then close it through
        // dialogDismiss.
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false);
        FontTextView _title = (FontTextView) dialog.findViewById(R.id.title);
        _title.setText(title);
        FontTextView _message = (FontTextView) dialog.findViewById(R.id.message);
        _message.setText(msg);
        if (show_btn == true) {
            FontButton positive = (FontButton) dialog.findViewById(R.id.positive);
            Button cancel = (Button) dialog.findViewById(R.id.negative);
            positive.setOnClickListener(positive_Btn);
            cancel.setOnClickListener(negative_Btn);
            positive.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            dialog.setOnCancelListener(dialogCancelListener);
        }
        dialog.show();
    }

    /**
     * Same flow as the overload above, except the dialog is built from the passed context.
     */
    public void showActionDialog(Context context, String title, String msg, OnClickListener positiveButton, OnClickListener negativeButton, DialogInterface.OnCancelListener dialogCancelListener, boolean showButtons) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.action_dialog);
        dialog.setCancelable(false);
        FontTextView _title = (FontTextView) dialog.findViewById(R.id.title);
        _title.setText(title);
        FontTextView _message = (FontTextView) dialog.findViewById(R.id.message);
        _message.setText(msg);
        if (showButtons == true) {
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
     * @param submitButton note's clicklistener
     */
    public void showNotesDialog(Context context, final OnClickListener submitButton, DialogInterface.OnCancelListener dialogCancelListener) {
        // The back key still cancels the dialog and fires dialogCancelListener, but an outside
        // touch does not.
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.notes_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final EditText note = (EditText) dialog.findViewById(R.id.note);
        Button submit = (Button) dialog.findViewById(R.id.submit);

        // Submit never closes the dialog and does nothing when submitButton is null; the caller
        // reads the note with (String) view.getTag().
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (submitButton != null) {
                    //set value to the view, it will send this listener, then this listener will get the object from the view
                    view.setTag(note.getText().toString());
                    submitButton.onClick(view);
                }
            }
        });
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * hasError selects the failure image with a try-again label, otherwise the success image with
     * a continue label. Both share positiveButton, which does not close the dialog.
     */
    public void showBehaveDialog(Context context, String title, String description, OnClickListener positiveButton, boolean hasError, DialogInterface.OnCancelListener dialogCancelListener) {
        dialogDismiss();
        dialog = new Dialog(context, R.style.actionSheetTheme);
        dialog.setContentView(R.layout.behave_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        titleText.setText(title);
        TextView msg = (TextView) dialog.findViewById(R.id.msg);
        msg.setText(description);
        ImageView charactor = (ImageView) dialog.findViewById(R.id.charctor);
        Button submit = (Button) dialog.findViewById(R.id.submit);

        if (hasError == true) {
            charactor.setImageResource(R.drawable.no_driver);
            submit.setText(context.getString(R.string.try_again));
        } else {
            charactor.setImageResource(R.drawable.driver_found);
            submit.setText(context.getString(R.string.continues));
        }

        submit.setOnClickListener(positiveButton);
        dialog.setOnCancelListener(dialogCancelListener);
        dialog.show();
    }

    /**
     * Counts down 20 seconds in one-second ticks on a non-cancelable dialog and calls the listener
     * when it reaches zero, leaving the dialog open.
     */
    public void showTimerDialog(Context context, final TimerListener listener) {
        if (dialog != null)
            dialog.dismiss();
        dialog = new Dialog(context, R.style.timerDialog);
        dialog.setContentView(R.layout.timer_dialog);
        dialog.setCancelable(false);
        final TextView timerText = (TextView) dialog.findViewById(R.id.timer);
        // 20000 ms in total, 1000 ms per tick. Each tick shows the whole seconds left by integer
        // division, so 12400 ms left reads as "12".
        final CountDownTimer timer = new CountDownTimer(20000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerText.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }


        };
        timer.start();

        // Cancelling on dismiss stops onFinish from firing after the dialog goes away, including
        // when a later show call replaces it through dialogDismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) {
                    timer.cancel();
                }
            }
        });

        dialog.show();
    }

    /**
     * Callback for the end of the countdown. A null listener is allowed, and then nothing happens
     * at zero.
     */
    public interface TimerListener {
        public void onFinish();
    }
}
