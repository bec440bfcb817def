/*
 * Handles one scanner button, chosen by kind at construction.
 */
package app.share;

import android.content.Intent;
import android.view.View;

import app.ui.activity.CameraActivity;

/** The scanner's buttons: 0 picks an image from the gallery (request 100), 1 toggles the flash, 2 closes. */
public final class ScanButtonListener implements View.OnClickListener {
    public final CameraActivity activity;
    public final int kind;

    public ScanButtonListener(CameraActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 0) {
            // The picked image comes back to the activity's onActivityResult with request code
            // 100.
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 100);
        } else if (kind == 1) {
            // flashOn is flipped first, so toggleFlash sees the new wanted state.
            activity.flashOn = !activity.flashOn;
            activity.toggleFlash();
        } else {
            // Any kind other than 0 or 1 closes the scanner.
            activity.finish();
        }
    }
}
