/*
 * Keeps the Application instance and two static flags: portrait, set by the chrome client and the
 * JS bridge, and locked.
 */
package rolu.ujte.mapx;

import android.app.Application;

public class MapApplication extends Application {
    public static MapApplication instance;
    // true: portrait wanted, false: landscape
    public static boolean portrait = true;
    public static boolean locked;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
