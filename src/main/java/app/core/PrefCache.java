/*
 * Keeps string pairs in one static Hashtable, shared across the process, whose methods are
 * synchronized.
 */
package app.core;

import java.util.Hashtable;

public final class PrefCache {
    public static final Hashtable<String, String> entries = new Hashtable<>();
}
