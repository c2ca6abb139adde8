/*
 * Builds the guardian dialogs from one inflated layout. Its optional parts (title, message,
 * picture, phone radio list and phone input) become visible only through the setter that fills
 * them, so one class serves every variant. builder() must run first because it creates the Dialog
 * and binds all view fields. The chosen phone is read back with getRaidButtonString() or
 * getPhoneText(). With setAutoDismiss(false), the button listener runs while the dialog is still
 * open and must call dismiss() itself.
 */
package net.dorlevik.etrip.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.dorlevik.etrip.R;

/**
 * The guardian dialogs of the order screen: a title and message (hot line), a picture with one
 * radio button per saved guardian phone (choose a guardian), or a picture with a phone input
 * (enter a guardian). Buttons dismiss the dialog before their listener runs, unless
 * setAutoDismiss(false) leaves that to the listener.
 */
public class MonitoringDialog {
    private final Context context;
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private ImageView picture;
    private RadioGroup phoneList;
    private EditText phoneText;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Read on each click, not when a button is set, so changing it after setPositiveButton still
     * takes effect.
     */
    private boolean autoDismiss = true;

    public MonitoringDialog(Context context) {
        this.context = context;
    }

    public MonitoringDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_monitoring_dialog, null);
        title = (TextView) view.findViewById(R.id.monitoring_dialog_title);
        msg = (TextView) view.findViewById(R.id.monitoring_dialog_msg);
        picture = (ImageView) view.findViewById(R.id.monitoring_dialog_picture);
        phoneList = (RadioGroup) view.findViewById(R.id.monitoring_dialog_phone_list);
        phoneText = (EditText) view.findViewById(R.id.monitoring_dialog_phone);
        positiveButton = (Button) view.findViewById(R.id.monitoring_dialog_positive);
        negativeButton = (Button) view.findViewById(R.id.monitoring_dialog_negative);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The width is 85% of the screen width in pixels, e.g. 720 px gives 612 px. The height
        // wraps the content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public MonitoringDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public MonitoringDialog setMsg(String text) {
        msg.setText(text);
        // Unlike AlertDialog.setMsg, this also reveals the message view, since this layout's parts
        // are all optional.
        msg.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Shows the picture and one radio button per phone of the comma-separated list; the first
     * phone starts checked.
     */
    public MonitoringDialog setShowPhonelist(@DrawableRes int pictureRes, String phones) {
        picture.setImageResource(pictureRes);
        picture.setVisibility(View.VISIBLE);
        // Drops buttons from an earlier call, so calling again replaces the list instead of
        // appending to it.
        phoneList.removeAllViews();
        // Entries are trimmed and blank ones skipped: " 138 , ,139" yields the buttons "138" and
        // "139". A null phones string throws on split.
        for (String phone : phones.split(",")) {
            if (TextUtils.isEmpty(phone.trim()))
                continue;
            RadioButton button = new RadioButton(context);
            // Each button needs its own id so that check() and getRaidButtonString's findViewById
            // can address it. generateViewId gives ids that avoid the layout's own.
            button.setId(View.generateViewId());
            button.setText(phone.trim());
            phoneList.addView(button);
            // Checks the first button added; after that a button is checked, so the later ones
            // start unchecked.
            if (phoneList.getCheckedRadioButtonId() == View.NO_ID)
                phoneList.check(button.getId());
        }
        phoneList.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The phone of the checked radio button, or "" when none is checked.
     */
    public String getRaidButtonString() {
        // NO_ID when the list was never filled or held only blank entries, which returns "".
        int checkedId = phoneList.getCheckedRadioButtonId();
        if (checkedId == View.NO_ID)
            return "";
        // The text was trimmed when the button was made, so the phone comes back without
        // surrounding spaces.
        return ((RadioButton) phoneList.findViewById(checkedId)).getText().toString();
    }

    /**
     * Shows the picture with the phone input below it.
     */
    public MonitoringDialog setPicture(@DrawableRes int pictureRes) {
        picture.setImageResource(pictureRes);
        picture.setVisibility(View.VISIBLE);
        // This variant shows the free-text input instead of the radio list.
        phoneText.setVisibility(View.VISIBLE);
        return this;
    }

    public EditText getPhoneText() {
        // Returns the live input, so callers can read or validate the entered phone while the
        // dialog is open.
        return phoneText;
    }

    public MonitoringDialog setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public MonitoringDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MonitoringDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MonitoringDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public MonitoringDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /**
     * Same wrapper as AlertDialog's, except that closing the dialog depends on autoDismiss at
     * click time. A null listener with autoDismiss false makes the button do nothing.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autoDismiss)
                    dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * Needed when autoDismiss is false, since the buttons then leave the dialog open.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
