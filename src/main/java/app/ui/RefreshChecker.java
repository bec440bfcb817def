/*
 * Lets the pull-to-refresh layout ask whether the page is at the top, then reloads the X5 or
 * platform web view, chosen by kind. Both methods reach the activity through handler.target, which
 * must be a MainActivity.
 */
package app.ui;

import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import app.web.view.WebViewHandler;
import rolu.ujte.mapx.MainActivity;

/** Pull-to-refresh of the X5 view (kind 0) or the system view (kind 1). */
public final class RefreshChecker implements PtrHandler {
    public final WebViewHandler handler;
    public final PtrClassicFrameLayout layout;
    public final int kind;

    public RefreshChecker(WebViewHandler handler, PtrClassicFrameLayout layout, int kind) {
        this.handler = handler;
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        MainActivity activity = (MainActivity) handler.target;
        // Refresh is allowed only at vertical scroll 0; any scroll above 0 refuses it.
        return (kind == 0 ? activity.x5WebView.getWebScrollY() : activity.systemWebView.getScrollY()) == 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        MainActivity activity = (MainActivity) handler.target;
        if (kind == 0) {
            activity.x5WebView.reload();
        } else {
            activity.systemWebView.reload();
        }
        // Ends the refresh at once after reload is called, not when the page finishes loading.
        layout.refreshComplete();
    }
}
