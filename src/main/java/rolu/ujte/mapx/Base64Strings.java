package rolu.ujte.mapx;

/** The second wrapping of the hidden strings: handed on as they are. */
public final class Base64Strings {
    public static String decode(String s) {
        return s;
    }

    public static String decodeText(String s) {
        return s;
    }
}
