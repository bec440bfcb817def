/*
 * Robolectric tests for the main screen activity. Each test first sets static AppConfig switches,
 * such as which web view to use, pull-to-refresh and skipping the home load. It then starts the
 * activity through the inherited start() helper and acts on it, either by clicking views by id or
 * by calling the web view's clients taken from Robolectric shadows. The checks cover the loaded
 * URL, view visibility, dialogs, toasts, requested orientation and started intents.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;

import org.junit.Test;

import app.web.view.AppConfig;
import app.widget.DecodingWebView;
import rolu.ujte.mapx.MainActivity;

public class MainScreenTest extends AppTest {
    /**
     * Clicks the view, then runs idle() so that work posted by the click handler has run on the
     * main looper before the caller asserts.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void startBuildsTheChosenWebViewAndLoadsTheHomePage() {
        // Each row is {X5 flag, pull-to-refresh flag, expected view id}. For example, {0, 1,
        // system_web_view_refresh} expects the system view inside a visible refresh_system layout.
        int[][] cases = {{1, 0, R.id.x5_web_view}, {1, 1, R.id.x5_web_view_refresh},
                {0, 0, R.id.system_web_view}, {0, 1, R.id.system_web_view_refresh}};
        for (int[] c : cases) {
            AppConfig.useX5WebView = c[0] == 1;
            AppConfig.pullToRefreshEnabled = c[1] == 1;
            MainActivity activity = start();
            assertEquals(c[2], activity.currentWebView.getId());
            // Only the X5 choice produces a DecodingWebView.
            assertEquals(c[0] == 1, activity.currentWebView instanceof DecodingWebView);
            // The test checks the refresh layout that wraps the chosen view kind. It is visible
            // exactly when the pull-to-refresh flag is 1.
            View refresh = activity.findViewById(c[0] == 1 ? R.id.refresh_x5 : R.id.refresh_system);
            assertEquals(c[1] == 1, refresh.getVisibility() == View.VISIBLE);
            assertEquals(AppConfig.homeUrl, shadowOf(web(activity)).getLastLoadedUrl());
            // Both view kinds refuse mixed HTTP and HTTPS content.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(activity).getSettings().getMixedContentMode());
        }
        // With skipHomeLoad set, a fresh start loads nothing at all.
        AppConfig.skipHomeLoad = true;
        assertNull(shadowOf(web(start())).getLastLoadedUrl());
    }

    @Test
    public void agreementSplashShowsPagesAndIsStoredWhenAgreed() {
        // Home loading is skipped here, so the only home load the test can see comes from pressing
        // agree.
        AppConfig.skipHomeLoad = true;
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        click(activity, R.id.terms_button);
        assertEquals(View.VISIBLE, activity.pageContainer.getVisibility());
        // The terms button opens the page overlay and loads a page into pageWebView.
        assertNotNull(shadowOf(activity.pageWebView).getLastLoadedUrl());
        click(activity, R.id.close_page_button);
        assertEquals(View.GONE, activity.pageContainer.getVisibility());
        click(activity, R.id.privacy_button);
        assertEquals(View.VISIBLE, activity.pageContainer.getVisibility());
        // Agreeing hides the splash, loads the home page and asks for runtime permissions.
        click(activity, R.id.agree_button);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(web(activity)).getLastLoadedUrl());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // The agreement is kept across starts, so a second start shows no splash.
        assertEquals(View.GONE, start().splashContainer.getVisibility());
    }

    @Test
    public void countdownShowsSecondsThenLoadsTheHomePage() {
        // Agreeing once lets the following starts skip the splash and run the countdown instead.
        click(start(), R.id.agree_button);
        AppConfig.skipHomeLoad = true;
        MainActivity activity = start();
        // After 1.1 s the status text reads "1", and the home page is still not loaded.
        idleFor(1100);
        assertTrue(activity.statusText instanceof app.widget.DecodingTextView);
        assertEquals("1", activity.statusText.getText().toString());
        assertNull(shadowOf(web(activity)).getLastLoadedUrl());
        // At 3.6 s in total the countdown has loaded the home page, even though skipHomeLoad is
        // set.
        idleFor(2500);
        assertEquals(AppConfig.homeUrl, shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void navigationButtonsDriveTheWebView() {
        MainActivity activity = start();
        WebView web = web(activity);
        // Two history entries plus onPageFinished make the back button enabled. Forward stays
        // disabled because nothing lies ahead.
        shadowOf(web).pushEntryToHistory("https://www.example.com/a");
        shadowOf(web).pushEntryToHistory("https://www.example.com/b");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.example.com/b");
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        click(activity, R.id.back_button);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        click(activity, R.id.reload_button);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The again button loads whatever currentUrl holds.
        activity.currentUrl = "https://www.example.com/again";
        click(activity, R.id.again_button);
        assertEquals("https://www.example.com/again", shadowOf(web).getLastLoadedUrl());
        click(activity, R.id.landscape_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        click(activity, R.id.portrait_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        click(activity, R.id.exit_button);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsAtTheTop() throws Exception {
        AppConfig.pullToRefreshEnabled = true;
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5WebView = x5;
            MainActivity activity = start();
            PtrFrameLayout layout = activity.findViewById(x5 ? R.id.refresh_x5 : R.id.refresh_system);
            // The refresh handler sits in a private field of the library's layout, so the test
            // reads it by reflection.
            Field field = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
            field.setAccessible(true);
            PtrHandler handler = (PtrHandler) field.get(layout);
            // A freshly started web view is at the top, so a refresh is allowed.
            assertTrue(handler.checkCanDoRefresh(layout, activity.currentWebView, null));
            // Starting a refresh reloads the current web view exactly once.
            handler.onRefreshBegin(layout);
            assertEquals(1, shadowOf(web(activity)).getReloadInvocations());
        }
    }

    @Test
    public void urlBarLoadsTypedTextAndShowsPageTitles() {
        MainActivity activity = start();
        WebView web = web(activity);
        // While the field is not focused, page titles are shown in the URL field.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page title");
        assertEquals("Page title", activity.urlInput.getText().toString());
        // Focusing the field clears it so the user can type.
        activity.urlInput.requestFocus();
        assertEquals("", activity.urlInput.getText().toString());
        activity.urlInput.setText("example.org/page");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.org/page", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Typed over");
        // After the typed text is loaded, a later title leaves the typed text in place.
        assertEquals("example.org/page", activity.urlInput.getText().toString());
        String[][] typedAndLoaded = {{"127.0.0.1:8080/x", "http://127.0.0.1:8080/x"}, {"localhost:8080", "http://localhost:8080"},
                {"about:blank", "about:blank"}, {"https://example.org/", "https://example.org/"}};
        for (String[] c : typedAndLoaded) {
            activity.urlInput.setText(c[0]);
            activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(c[1], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void linksOutsideTheWebAskFirstAndForeignHostsGoToAChooser() {
        for (boolean x5 : new boolean[] {true, false}) {
            AppConfig.useX5WebView = x5;
            AppConfig.allowedHosts = "example.com";
            MainActivity activity = start();
            WebView web = web(activity);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // A non-web link is taken over and shown in a confirmation dialog whose message is the
            // link itself.
            assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
            assertEquals("tel:123", shadowOf(dialog()).getMessage().toString());
            // Confirming starts an activity for the link.
            press(android.app.AlertDialog.BUTTON_POSITIVE);
            assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
            // A web link to a host outside the allowed list is taken over and sent to a chooser
            // that wraps an intent for that URL.
            assertTrue(client.shouldOverrideUrlLoading(web, "https://other.org/"));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("https://other.org/", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString());
            // Returning false keeps an allowed-host link inside the web view.
            assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/x"));
        }
    }

    @Test
    public void infoButtonShowsItsMessage() {
        MainActivity activity = start();
        // The info button shows the app_info string as a toast.
        click(activity, R.id.info_button);
        assertEquals(activity.getString(R.string.app_info), toast());
    }
}
