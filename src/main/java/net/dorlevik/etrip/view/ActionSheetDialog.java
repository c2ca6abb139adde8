/*
 * Builds a sheet of text choices at the bottom of the screen through chained calls. builder() must
 * come first: it creates the dialog and the item container, which every setter and addSheetItem
 * use. Each item is a centred TextView whose number is fixed when it is added. show() displays the
 * sheet.
 */
package net.dorlevik.etrip.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dorlevik.etrip.R;

/**
 * A list of choices sliding up from the bottom of the screen. Items are numbered from 1 in the
 * order they are added, and a click passes that number to the item's listener.
 */
public class ActionSheetDialog {
    private final Context context;
    /**
     * Null until builder() runs.
     */
    private Dialog dialog;
    /**
     * Holds the item views; its child count numbers the next item.
     */
    private LinearLayout items;
    /**
     * False unless set, so clicks leave the sheet open.
     */
    private boolean autoDismiss;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        // Inflated with no parent; the dialog becomes its parent through setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null);
        items = (LinearLayout) view.findViewById(R.id.action_sheet_items);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity and full width with wrapped height make the sheet span the screen's foot.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * With true, a click on an item closes the sheet before its listener runs.
     */
    public ActionSheetDialog isAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Counted before the view is added, so the first item is 1, the second 2.
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(ContextCompat.getColor(context, color.getColorRes()));
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        item.setGravity(Gravity.CENTER);
        // 14 dp in pixels, cut off rather than rounded: density 1.5 gives 21.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss runs before the listener, so a listener may open another dialog.
                if (autoDismiss)
                    dialog.dismiss();
                // A null listener gives an item that only closes the sheet, and only with
                // auto-dismiss.
                if (listener != null)
                    listener.onClick(which);
            }
        });
        items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        /**
         * Each colour holds a colour resource id, resolved against the context when an item is
         * added.
         */
        BLACK(R.color.text_black), GREEN(R.color.text_green);

        private final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }

        public int getColorRes() {
            return colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
