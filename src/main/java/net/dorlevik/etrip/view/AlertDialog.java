/*
 * Builds a title-less message dialog from an inflated layout, then lets callers fill its title,
 * message and up to two buttons before showing it. builder() must run before any setter or show().
 * It creates the Dialog and looks up every view the setters write to, so a setter called first
 * fails on a still-null field. Both buttons share one click wrapper, which closes the dialog
 * before the caller's listener runs.
 */
package net.dorlevik.etrip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.dorlevik.etrip.R;

/**
 * A message dialog built in a chain: new AlertDialog(context).builder().setMsg(..)
 * .setPositiveButton(..).show(). Each button dismisses the dialog, then runs its listener.
 */
public class AlertDialog {
    private final Context context;
    /**
     * Created by builder(); null until then, like the view fields below.
     */
    private Dialog dialog;
    private TextView title;
    private TextView msg;
    private Button positiveButton;
    private Button negativeButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        title = (TextView) view.findViewById(R.id.alert_dialog_title);
        msg = (TextView) view.findViewById(R.id.alert_dialog_msg);
        positiveButton = (Button) view.findViewById(R.id.alert_dialog_positive);
        negativeButton = (Button) view.findViewById(R.id.alert_dialog_negative);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The width is 85% of the screen width in pixels, truncated: a 1080 px wide screen gives
        // 1080 * 0.85 = 918 px. The height follows the content.
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public AlertDialog setTitle(String text) {
        title.setText(text);
        // The title is only made visible here, so the layout's own title visibility holds when
        // setTitle is never called.
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String text) {
        // Unlike setTitle, this leaves the message view's visibility as the layout sets it.
        msg.setText(text);
        return this;
    }

    public AlertDialog setMsgLeft() {
        // Aligns the message to the start edge (left in left-to-right text) and keeps it
        // vertically centered.
        msg.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /**
     * Shows the button and wraps the listener so the dialog closes first. A null listener just
     * closes the dialog. Calling this again for the same button replaces its earlier listener.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The wrapper reads the dialog field when clicked, so the click closes whichever Dialog
        // the last builder() call made.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
