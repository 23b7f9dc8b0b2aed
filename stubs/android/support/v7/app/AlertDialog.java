// Stand-in for the Android support library's android.support.v7.app.AlertDialog (not served here):
// the Builder and dialog members the app calls, handing on to the framework's
// android.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Wraps a framework android.app.AlertDialog and forwards calls to it, unlike the support library's
 * AlertDialog, which is itself a Dialog and draws with AppCompat styling.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public Button getButton(int whichButton) {
        return dialog.getButton(whichButton);
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
