/*
 * Runs one of three countdowns chosen by constructor. The first writes the remaining whole seconds
 * to the activity's status text for three seconds and then loads the home page. The second
 * reapplies the orientation from MapApplication.portrait every 500 ms for 1.5 seconds, and the
 * third dismisses a popup after three seconds. The mode field picks the branch in onTick and
 * onFinish, which cast target to MainActivity or PopupWindow to match, so mode and target must
 * agree; a timer does nothing until start is called.
 */
package app.ui;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.PopupWindow;

import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;

public final class CountdownTimer extends CountDownTimer {

    public final Object target;
    public final int mode;

    // mode 0: countdown shown in the status text, then loads the home page
    // mode 1: re-applies the screen orientation on each tick  (hosted by MainActivity)
    public CountdownTimer(MainActivity host, int mode) {
        // Mode 1 runs 1,500 ms with 500 ms ticks; any other mode passed here gets 3,000 ms with
        // 1,000 ms ticks, giving about three ticks.
        super(mode == 1 ? 1500L : 3000L,
              mode == 1 ?  500L :  1000L);
        this.mode   = mode;
        this.target = host;
    }

    // mode 2: auto-dismiss timer  (hosted by a PopupWindow)
    public CountdownTimer(PopupWindow window) {
        // Mode 2 ignores its ticks, so only the 3,000 ms total matters.
        super(3000L, 1500L);
        this.mode   = 2;
        this.target = window;
    }

    private void applyOrientation() {
        MainActivity a = (MainActivity) target;
        a.setRequestedOrientation(MapApplication.portrait
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void tickUpdate(long millisUntilFinished) {
        MainActivity a = (MainActivity) target;
        // Integer division truncates, so 2,999 ms remaining shows 2 and 1,999 shows 1.
        long seconds = millisUntilFinished / 1000;
        a.statusText.setText(String.valueOf(seconds));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
        case 0:
            tickUpdate(millisUntilFinished);
            break;
        case 1:
            applyOrientation();
            break;
        default:
            break;
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
        // Mode 0 ends by loading the home page, mode 1 just stops, and any other mode treats
        // target as a PopupWindow to dismiss.
        case 0:
            ((MainActivity) target).loadHomeUrl();
            break;
        case 1:
            break;
        default:
            ((PopupWindow) target).dismiss();
            break;
        }
    }

    public static void verify(String a, String b) {
    }

    // Payloads are Base64 text whose value follows a marker; escaped quotes and newlines are restored
    public static String decodeText(String b64) {
        try {
            byte[] raw = Base64.decode(b64, Base64.DEFAULT);
            String dec = new String(raw);
            String MARKER = "\u01da" + "\u01d6" + "\u0111";
            // As in ClickAction.decodeText but with a different marker: only the segment after the
            // first marker is kept, and malformed input or a missing marker returns the argument
            // unchanged.
            String[] parts = dec.split(MARKER);
            String text = parts[1];
            String S1 = "\\" + "'";
            String S  = "'";
            text = text.replace(S1, S);
            String N1 = "\\" + "n";
            String N  = "\n";
            text = text.replace(N1, N);
            String R1 = "\\" + "r";
            String R  = "";
            text = text.replace(R1, R);
            return text;
        } catch (Exception e) {
            return b64;
        }
    }

    public static String marker() {
        return "cdqkdr4z2nhl8bsv96b";
    }
}
