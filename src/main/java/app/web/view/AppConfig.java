package app.web.view;

/** The app's settings, read by the screens and web view clients. */
public final class AppConfig {
    public static String homeUrl = "https://www.example.com/";
    // The update check runs at start when this is set
    public static String updateUrl = "";
    public static boolean useX5WebView = true;
    public static boolean pullToRefreshEnabled = false;
    public static boolean skipHomeLoad = false;
    public static boolean longPressDisabled = false;
    public static boolean imageMenuEnabled = true;
    public static boolean cacheEnabled = true;
    public static String userAgent = "";
    public static String customJs = "";
    public static boolean defaultScriptDisabled = false;
    public static boolean extraScriptEnabled = false;
    // Comma-separated hosts that stay in the web view; empty keeps every page in it
    public static String allowedHosts = "";
    // "" or a colour such as "#3F51B5"
    public static String statusBarColor = "";
    public static String orientationLock = "";
    public static boolean fullscreen = false;
    public static boolean customViewBlocked = false;
    public static boolean showPopup = false;
}
