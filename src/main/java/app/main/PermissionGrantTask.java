/*
 * Grants a pending web-page permission request every resource it asked for, handling both the X5
 * and the platform PermissionRequest types.
 */
package app.main;

import com.tencent.smtt.export.external.interfaces.PermissionRequest;

/** Kind 5: grants a web permission request (X5 or system) the resources it asks for. */
public final class PermissionGrantTask implements Runnable {
    public final Object client;
    public final int kind;
    public final Object request;

    public PermissionGrantTask(Object client, int kind, Object request) {
        this.client = client;
        this.kind = kind;
        this.request = request;
    }

    @Override
    public void run() {
        if (request instanceof PermissionRequest) {
            ((PermissionRequest) request).grant(((PermissionRequest) request).getResources());
        } else {
            // A request that is not an X5 one is cast to the platform type, so any other object
            // makes this cast throw.
            android.webkit.PermissionRequest system = (android.webkit.PermissionRequest) request;
            system.grant(system.getResources());
        }
    }
}
