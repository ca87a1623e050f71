// Stand-in for dmax.dialog.SpotsDialog: an AlertDialog showing an indeterminate progress indicator, made by its Builder.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {
    private SpotsDialog(Context context) {
        super(context);
        // An indeterminate ProgressBar stands in for the library's animated row of spots.
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        setView(progress);
    }

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AlertDialog build() {
            return new SpotsDialog(context);
        }
    }
}
