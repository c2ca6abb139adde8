package net.dorlevik.etrip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import net.dorlevik.etrip.R;

/**
 * A progress dialog: a spinner with a message, the default one until setMessage.
 */
public class WaitingDialog extends Dialog {
    private final TextView message;

    public WaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_waiting_dialog);
        message = (TextView) findViewById(R.id.waiting_dialog_msg);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
