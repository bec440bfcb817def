/*
 * Pairs a MainActivity with a ViewConfig as a map-style key, plus a static decoder that
 * Base64-decodes, keeps the part after its own delimiter and unescapes quotes and line breaks. The
 * calls between decoding steps discard their results.
 */
package app.main;

import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;

import java.util.Collections;

import rolu.ujte.mapx.MainActivity;

public final class ViewKey {
    public final ViewConfig config;
    public final MainActivity source;

    public ViewKey(MainActivity activity, ViewConfig config) {
        this.source = activity;
        this.config = config;
        keyTag();
    }

    public static void tracePairNoop(String first, String second) {
    }

    /**
     * Base64-decodes the input, keeps the part after the delimiter and unescapes quotes and line breaks.
     * Returns the input unchanged when it cannot be decoded or split.
     */
    public static String decodeEscapedText(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Runtime.getRuntime();
            String decoded = new String(bytes);
            keyTag();
            tracePairNoop("f\u00f9\u010f", "f\u00f9\u010f");
            // As in the other decoders, a string without the delimiter makes parts[1] throw, and
            // the input comes back unchanged.
            String[] parts = decoded.split("f\u00f9\u010f");
            Parcel.obtain();
            decoded = parts[1];
            Thread.currentThread();
            keyTag();
            tracePairNoop("\\'", "\\'");
            keyTag();
            Resources.getSystem();
            encoded = decoded.replace("\\'", "'");
            Parcel.obtain();
            keyTag();
            Thread.yield();
            keyTag();
            tracePairNoop("\n", "\n");
            encoded = encoded.replace("\\n", "\n");
            System.currentTimeMillis();
            keyTag();
            Parcel.obtain();
            keyTag();
            Collections.emptyList();
            encoded = encoded.replace("\\r", "");
            Thread.yield();
            keyTag();
            return encoded;
        } catch (Exception e) {
            keyTag();
            return encoded;
        }
    }

    public static String keyTag() {
        return "ibvioylbqomye8jq9e5l9aic4pqluv";
    }

    @Override
    public final boolean equals(Object obj) {
        // The activity is compared by identity, the config by its equals. A null config throws
        // NullPointerException here and in hashCode.
        return obj instanceof ViewKey && this.source == ((ViewKey) obj).source && this.config.equals(((ViewKey) obj).config);
    }

    @Override
    public final int hashCode() {
        // Hashes config.key rather than the whole config, so equal keys need ViewConfig.equals to
        // imply equal key values.
        return this.source.hashCode() + this.config.key.hashCode();
    }
}
