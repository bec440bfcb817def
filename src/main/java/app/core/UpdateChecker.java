/*
 * Checks a remote XML document for a published version and, when it differs from the installed
 * versionCode, shows a dialog with release notes and a download link. Unless constructed with
 * force set, run first returns early when a stored preference string equals today's date as
 * formatted by DateFormat. It then reads the whole response body into memory, parses it as XML
 * with DOCTYPE declarations disallowed, and reads four element texts. The dialog is built on the
 * calling thread after giving it a Looper, so run is meant for a worker thread; a thread that
 * already has a Looper makes Looper.prepare throw, and the surrounding catch only prints the stack
 * trace.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.R;
import app.web.DialogClickHandler;
import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import ui.DialogButtonHandler;

public final class UpdateChecker implements Runnable
{
    public final boolean force;
    public final MainActivity context;
    public final String url;
    
    /**
     * The parameter b becomes force, which decides whether the once-per-day preference check in
     * run is skipped.
     */
    public UpdateChecker(final boolean b, final MainActivity context, final String url) {
        this.force = b;
        this.context = context;
        this.url = url;
        marker();
    }

    public static String marker() {
        return "";
    }

    // Base64-decodes the value and unescapes the text after the separator; returns the input unchanged on failure
    public static String decodeText(final String s) {
        String s2;
        try {
            final byte[] bytes = Base64.decode(s, 0);
            Runtime.getRuntime();
            final String decoded = new String(bytes);
            marker();
            ignore("", "");
            final String[] parts = decoded.split("");
            System.currentTimeMillis();
            s2 = parts[1];
        }
        catch (Exception ex) {
            marker();
            return s;
        }
        Collections.emptySet();
        marker();
        ignore("\\'", "\\'");
        marker();
        System.currentTimeMillis();
        final String s3 = s2.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        Looper.getMainLooper();
        marker();
        ignore("\n", "\n");
        final String s4 = s3.replace("", "\n");
        Thread.currentThread();
        marker();
        ignore("", "");
        marker();
        Executors.defaultThreadFactory();
        final String s5 = s4.replace("", "");
        marker();
        return s5;
    }

    public static void ignore(String s, String s1) {}

    @Override
    public final void run() {
        final MainActivity context = this.context;
        final boolean force = this.force;
        marker();
        ignore("", "");
        // Unless forced, stop when the stored date equals today's date
        if (!force) {
            marker();
            ignore("", "");
            final SharedPreferences preferences = context.getSharedPreferences(Base64Strings.decodeText(decodeText("")), Context.MODE_PRIVATE);
            marker();
            ignore("", "");
            if (preferences.getString(Base64Strings.decodeText(decodeText("")), "").equals(DateFormat.getDateInstance().format(new Date()))) {
                marker();
                return;
            }
        }
        final String url = this.url;
        // Any failure while connecting or reading breaks out of the labelled block with string
        // still empty, so the contains check below fails and run ends without a dialog;
        // HttpURLConnection.getInputStream throws on an HTTP error status, which takes the same
        // path.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String string = "";
        download: {
            try {
                final InputStream inputStream = ((HttpURLConnection)new URL(url).openConnection()).getInputStream();
                final byte[] array = new byte[1024];
                while (true) {
                    // Reads in 1024-byte chunks and writes only the read count of each chunk,
                    // stopping when read returns -1 at end of stream.
                    final int read = inputStream.read(array);
                    if (read == -1) {
                        break;
                    }
                    baos.write(array, 0, read);
                }
                inputStream.close();
            }
            catch (Exception ex) {
                break download;
            }
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            string = baos.toString();
            marker();
            ViewConfiguration.getPressedStateDuration();
            if (string.startsWith(Base64Strings.decodeText(decodeText("")))) {
                // substring(1) drops exactly one character, whatever the length of the matched
                // prefix.
                string = string.substring(1);
            }
        }
        marker();
        ignore("", "");
        final String versionTag = Base64Strings.decodeText(decodeText(""));
        // The raw text must contain the version tag name before any parsing is attempted.
        if (string.contains(versionTag)) {
            final DocumentBuilderFactory newInstance = DocumentBuilderFactory.newInstance();
            try {
                // setFeature throws when the parser does not support the feature; that is
                // swallowed and parsing continues without it.
                newInstance.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }
            catch (Exception ignored) {
                // The parser does not support this feature
            }
            try {
                final InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(string));
                final Document parse = newInstance.newDocumentBuilder().parse(inputSource);
                // item(0) is null when the tag is absent, so getTextContent throws a
                // NullPointerException that lands in the catch below; the three lookups that
                // follow behave the same way.
                final String version = parse.getElementsByTagName(versionTag).item(0).getTextContent().trim();
                marker();
                ViewConfiguration.getPressedStateDuration();
                // Lowercased before trimming, then handed to the negative button's handler.
                final String cancelValue = parse.getElementsByTagName(Base64Strings.decodeText(decodeText(""))).item(0).getTextContent().toLowerCase().trim();
                marker();
                ignore("", "");
                final String notes = parse.getElementsByTagName(Base64Strings.decodeText(decodeText(""))).item(0).getTextContent().trim();
                marker();
                SystemClock.uptimeMillis();
                final String downloadUrl = parse.getElementsByTagName(Base64Strings.decodeText(decodeText(""))).item(0).getTextContent().trim();
                final StringBuilder versionBuilder = new StringBuilder().append("");
                // Stays 0 if the package lookup throws, so the comparison then runs against "0".
                long versionCode = 0L;
                try {
                    versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                }
                catch (Exception ex3) {}
                // A string comparison, not a numeric one: installed versionCode 12 against
                // published "13" gives "12" versus "13" and shows the dialog, and so does "012" or
                // any lower published number.
                if (!versionBuilder.append(versionCode).toString().equals(version)) {
                    // Gives this worker thread a message queue so the AlertDialog can be created
                    // and shown here.
                    Looper.prepare();
                    final AlertDialog create = new AlertDialog.Builder(context).create();
                    marker();
                    create.setTitle((Locale.getDefault() != null) ? Base64Strings.decodeText(decodeText("")) : null);
                    marker();
                    // The message is a fixed decoded prefix followed directly by the notes text
                    // from the XML.
                    create.setMessage((Calendar.getInstance() != null) ? (Base64Strings.decodeText(decodeText("")) + notes) : null);
                    // The positive button gets this checker and the download URL; the negative
                    // button gets the lowercased cancel value.
                    create.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogClickHandler(this, downloadUrl, 1));
                    create.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogButtonHandler(2, cancelValue));
                    // With setCancelable(false), outside touches and the back key do not dismiss
                    // the dialog; a key listener is attached as well.
                    create.setCancelable(false);
                    create.setOnKeyListener(new BackKeyBlocker(0));
                    create.show();
                    // Looper.loop blocks and processes this thread's messages until the looper is
                    // quit, so the lines after it wait until then.
                    Looper.loop();
                }
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        marker();
    }
}
