/*
 * Static helpers shared by the app's activities: they format byte counts with 1024-based
 * thresholds, build a short device code by hashing a secure setting together with the build
 * serial, check and request runtime permissions, tint the status bar and choose its icon contrast
 * from the colour's luminance, and show a dialog that cannot be cancelled, offering the device
 * code and a code entry field. Text constants pass through decodeBase64Text and then
 * Base64Strings.decode before use. The shared state lives in static fields: the reused toast and
 * the lazily created result holder, which is guarded by lock.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.main.MainHandler;
import app.message.MessageShower;
import app.ui.CloseAppListener;
import app.ui.CopyTextListener;
import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;

/**
 * Abstract with only static members, so it is used without an instance.
 */
public abstract class AppUtils {
    public static int textZoom = 100;
    public static SharedPreferences prefs;
    /**
     * Created on first use by getResultHolder, so reading the field directly can yield null before
     * that call.
     */
    public static MainHandler resultHolder;
    /**
     * One toast shared by showToast, so a new message replaces the text of the one already showing
     * instead of stacking.
     */
    public static Toast toast;
    public static final ConfigMarker helper = new ConfigMarker();
    /**
     * Guards the lazy creation in getResultHolder so only one MainHandler is ever built.
     */
    public static final Object lock = new Object();
    // The scratch array of the colour conversion in applyStatusBarColor, one per thread
    private static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();

    static {
        marker();
    }

    /**
     * Picks the unit by thresholds of 1024, 1024² and 1024³ and divides before formatting, so 1536
     * becomes 1.5 and 5242880 becomes 5. Negative sizes fall into the first branch and are
     * formatted as they are.
     */
    public static String formatFileSize(long size) {
        marker();
        trace("", "");
        // The decimal pattern comes from the decoding helpers, so the number of digits shown is
        // fixed there.
        String pattern = Base64Strings.decode(decodeBase64Text(""));
        DecimalFormat df = new DecimalFormat(pattern);
        String result = "";
        // Zero returns early without using the formatter.
        if (size == 0) {
            marker();
            System.currentTimeMillis();
            marker();
            return "";
        } else if (size < 1024) {
            result = df.format((double) size) + "";
            marker();
            trace("", "");
        } else if (size < 1048576) {
            result = df.format((double) size / 1024) + "";
            marker();
            Thread.currentThread();
        } else if (size < 1073741824) {
            result = df.format((double) size / 1048576) + "";
            marker();
            ViewConfiguration.getPressedStateDuration();
        } else {
            result = df.format((double) size / 1073741824) + "";
            marker();
            Calendar.getInstance();
        }
        marker();
        return result;
    }

    public static MainHandler getResultHolder() {
        // Synchronised on every call, not only the first, so concurrent callers always receive the
        // same instance.
        synchronized (lock) {
            if (resultHolder == null) {
                resultHolder = new MainHandler(23);
            }
            marker();
            return resultHolder;
        }
    }

    /**
     * Concatenates a Settings.Secure value with Build.SERIAL, digests its bytes in the platform
     * charset, hex-encodes the digest and keeps six characters. If the algorithm is unavailable,
     * it returns the raw concatenation instead. A null setting becomes the text "null" under Java
     * string concatenation.
     */
    public static String getDeviceHash(Activity activity) {
        marker();
        SystemClock.uptimeMillis();
        final String serial = Settings.Secure.getString(activity.getContentResolver(), Base64Strings.decode(decodeBase64Text("")))+Build.SERIAL;
        MessageDigest messageDigest = null;
        try {
            marker();
            Parcel.obtain();
            messageDigest = MessageDigest.getInstance("");
            final byte[] array = messageDigest.digest(serial.getBytes());
            final StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < array.length; ++i) {
                // Masking with 0xFF turns negative bytes into 0 to 255 before hex conversion, so
                // byte -1 becomes "ff" rather than a sign-extended value.
                final String hex = Integer.toHexString(array[i] & 0xFF);
                // Pads single-digit values so each byte takes two characters: 0x0A gives "0a", not
                // "a".
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            marker();
            // Six hex characters are the first three digest bytes, so this needs a digest of at
            // least three bytes.
            return hexString.toString().substring(0, 6);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        marker();
        return serial;
    }

    public static void requestPermissionsIfNeeded(Activity activity) {
        // Runs only above API 21, so API 22 and later check these permissions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            marker();
            trace("", "");
            String firstPermission = Base64Strings.decode(decodeBase64Text(""));
            int firstResult = ContextCompat.checkSelfPermission(activity, firstPermission);
            marker();
            Executors.defaultThreadFactory();
            String secondPermission = Base64Strings.decode(decodeBase64Text(""));
            marker();
            trace("", "");
            String thirdPermission = Base64Strings.decode(decodeBase64Text(""));
            marker();
            Parcel.obtain();
            String fourthPermission = Base64Strings.decode(decodeBase64Text(""));
            // Ask for all four when any one of them is missing
            if (firstResult != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, fourthPermission) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, thirdPermission) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, secondPermission) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0, so the user's answer arrives in the activity's permission result
                // callback; already granted ones are simply included again.
                ActivityCompat.requestPermissions(activity, new String[]{thirdPermission, secondPermission, firstPermission, fourthPermission}, 0);
            }
        }
        marker();
    }

    /**
     * Returns false at the first denied permission. It also returns false when context is null,
     * the array is empty or every entry is null or empty, because granted starts false. For
     * example, {null, grantedPermission} gives true and {} gives false.
     */
    public static boolean checkPermissions(final Context context, String[] permissions) {
        boolean granted = false;
        if (context != null) {
            for (final String permission : permissions) {
                if (permission != null) {
                    marker();
                    SystemClock.uptimeMillis();
                    if (!permission.equals("")) {
                        // Uses Context.checkSelfPermission directly, which exists from API 23.
                        granted = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
                        marker();
                        Thread.yield();
                        marker();
                        Parcel.obtain();
                        Log.i(Base64Strings.decode(decodeBase64Text("")), permission + ":" + granted);
                        if (!granted) {
                            return false;
                        }
                    }
                }
            }
        }
        return granted;
    }

    /**
     * Reports through handler at once. TRUE means every permission is already held, or the API is
     * below 23. FALSE means a request was just started, and the value does not reflect the user's
     * later answer. A null activity returns without calling handler, and an empty list reports
     * TRUE.
     */
    public static void requestPermissions(Activity activity, MainHandler handler, String... permissions) {
        if (activity == null) {
            marker();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (final String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    // Requests the whole list, not just the missing permission, and stops at the
                    // first one missing.
                    ActivityCompat.requestPermissions(activity, permissions, 0);
                    handler.onResult(Boolean.FALSE);
                    marker();
                    return;
                }
            }
            handler.onResult(Boolean.TRUE);
        } else {
            handler.onResult(Boolean.TRUE);
        }
        marker();
    }

    /**
     * Sets the colour and then computes its relative luminance to pick the icon style. Alpha is
     * ignored, and setSystemUiVisibility replaces the decor view's other visibility flags rather
     * than adding to them.
     */
    public static void applyStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // Reuses one scratch array per thread instead of allocating on every call.
        double[] XYZ = tempArray.get();
        if (XYZ == null) {
            XYZ = new double[3];
            tempArray.set(XYZ);
        }
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if (XYZ.length == 3) {
            // sRGB linearisation: channels below 0.04045 are scaled linearly and the rest are
            // raised to 2.4. Mid grey 128 gives 0.502, which becomes about 0.216.
            double rTmp = r / 255.0, gTmp = g / 255.0, bTmp = b / 255.0;
            if (rTmp < 0.04045d) {
                rTmp = rTmp / 12.92;
            } else {
                rTmp = Math.pow((rTmp + 0.055) / 1.055, 2.4);
            }
            if (gTmp < 0.04045d) {
                gTmp = gTmp / 12.92;
            } else {
                gTmp = Math.pow((gTmp + 0.055) / 1.055, 2.4);
            }
            if (bTmp < 0.04045d) {
                bTmp = bTmp / 12.92;
            } else {
                bTmp = Math.pow((bTmp + 0.055) / 1.055, 2.4);
            }
            // Rows of the sRGB-to-XYZ matrix, scaled to 0 to 100; only XYZ[1], the luminance Y, is
            // read afterwards. White gives Y = 100 and mid grey about 21.6.
            XYZ[0] = (rTmp * 0.4124 + gTmp * 0.3576 + bTmp * 0.1805) * 100;
            XYZ[1] = (rTmp * 0.2126 + gTmp * 0.7152 + bTmp * 0.0722) * 100;
            XYZ[2] = (rTmp * 0.0193 + gTmp * 0.1192 + bTmp * 0.9505) * 100;
        } else {
            marker();
            trace("", "");
            throw new IllegalArgumentException(Base64Strings.decode(decodeBase64Text("")));
        }
        // Dark status bar icons on a light background (luminance at least 0.5)
        if (XYZ[1] / 100 >= 0.5) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        marker();
    }

    // Decodes the text, keeps the part after the delimiter and unescapes it
    public static String decodeBase64Text(String base64Text) {
        // Starts as the input so any failure returns the argument unchanged.
        String decodedText = base64Text;
        try {
            byte[] decodedBytes = Base64.decode(base64Text, Base64.DEFAULT);
            System.currentTimeMillis();
            // Converts the bytes with the platform default charset.
            String decodedString = new String(decodedBytes);
            marker();
            trace("", "");
            String[] splitStrings = decodedString.split("");
            SystemClock.elapsedRealtime();
            // Keeps only the piece at index 1; later pieces are dropped, and an absent piece
            // throws and falls back to the input.
            decodedText = splitStrings[1];
        } catch (Exception e) {
            marker();
            // On fallback, none of the unescaping below is applied.
            return base64Text;
        }
        Executors.defaultThreadFactory();
        marker();
        trace("\\'", "\\'");
        marker();
        SystemClock.uptimeMillis();
        // Turns the escaped sequence \' back into a plain quote.
        decodedText = decodedText.replace("\\'", "'");
        VelocityTracker.obtain();
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        decodedText = decodedText.replace("", "\n");
        marker();
        trace("", "");
        marker();
        trace("", "");
        decodedText = decodedText.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        marker();
        return decodedText;
    }

    /**
     * Builds a vertical layout with a heading, a device label, a read-only field holding
     * getDeviceHash, a code label and an editable code field. It then shows these in a dialog. The
     * positive button passes the code field, device field and message to ConfirmClickListener, and
     * the negative button uses CloseAppListener.
     */
    public static void showCopyDialog(MainActivity activity, String title, String message) {
        LinearLayout ll = new LinearLayout(activity);
        TextView textView = new TextView(activity);
        marker();
        trace("", "");
        textView.setText(title.concat(Base64Strings.decode(decodeBase64Text(""))));
        ll.addView(textView);
        TextView deviceLabel = new TextView(activity);
        marker();
        System.currentTimeMillis();
        String deviceLabelText = Base64Strings.decode(decodeBase64Text(""));
        deviceLabel.setText(deviceLabelText);
        ll.addView(deviceLabel);
        final EditText deviceField = new EditText(activity);
        deviceField.setText(getDeviceHash(activity));
        deviceField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // TYPE_NULL and a null key listener keep the keyboard away and the text fixed, while
        // selectable text still allows copying by hand.
        deviceField.setInputType(InputType.TYPE_NULL);
        deviceField.setKeyListener(null);
        deviceField.setTextIsSelectable(true);
        // Tapping the device field goes to CopyTextListener together with the field.
        deviceField.setOnClickListener(new CopyTextListener(activity, deviceField, 1));
        ll.addView(deviceField);
        TextView codeLabel = new TextView(activity);
        marker();
        String codeLabelText = Base64Strings.decode(decodeBase64Text(""));
        codeLabel.setText(codeLabelText);
        ll.addView(codeLabel);
        final EditText codeField = new EditText(activity);
        codeField.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.addView(codeField);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(10, 10, 10, 10);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alertDialog = builder.create();
        marker();
        trace("", "");
        alertDialog.setTitle(Base64Strings.decode(decodeBase64Text("")));
        alertDialog.setView(ll);
        DialogInterface.OnClickListener yButtonListener = new ConfirmClickListener(codeField, activity, deviceField, message);
        marker();
        TimeUnit.values();
        String yesBtnText = Base64Strings.decode(decodeBase64Text(""));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, yesBtnText, yButtonListener);
        DialogInterface.OnClickListener nButtonListener = new CloseAppListener(activity, 4);
        marker();
        trace("", "");
        String noBtnText = Base64Strings.decode(decodeBase64Text(""));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, noBtnText, nButtonListener);
        // Cancelling is disabled, so Back and outside touches do not dismiss the dialog; key
        // events also go through BackKeyBlocker.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new BackKeyBlocker(1));
        alertDialog.show();
        marker();
    }

    public static void showToastOnUiThread(Activity a, String msg) {
        // Posts the message to the UI thread, so callers on any thread may use it.
        a.runOnUiThread(new MessageShower(a, msg, 1));
        marker();
    }

    public static void showToast(Context context, String msg) {
        try {
            // The toast keeps the context it was first created with and is reused for later
            // messages.
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        } catch (Exception e) {
            // If showing fails, for example on a thread without a looper, a fresh toast is posted
            // through the shared result holder.
            getResultHolder().post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
        }
        marker();
    }

    public static String marker() {
        return "";
    }

    public static void trace(String s, String s1) {}

}
