package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

import app.R;
import rolu.ujte.mapx.MainActivity;

/**
 * The registration dialog's "yes": checks the code typed for the device code. The app holds no
 * rule that a code passes, so every code is refused with a message and nothing is unlocked.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final EditText codeField;
    public final MainActivity activity;
    public final EditText deviceField;
    public final String message;

    public ConfirmClickListener(EditText codeField, MainActivity activity, EditText deviceField, String message) {
        this.codeField = codeField;
        this.activity = activity;
        this.deviceField = deviceField;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean empty = codeField.getText().toString().trim().isEmpty();
        AppUtils.showToast(activity, activity.getString(empty ? R.string.register_code_empty : R.string.register_code_wrong));
    }
}
