/*
 * Wraps a string key and compares and hashes by that key alone, so equal keys act as one map or
 * set entry.
 */
package app.main;

public final class ViewConfig {
    public final String key;

    public ViewConfig(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ViewConfig && key.equals(((ViewConfig) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
