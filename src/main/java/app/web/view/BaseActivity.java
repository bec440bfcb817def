/*
 * A plain Activity subclass with no behaviour of its own.
 */
package app.web.view;

import android.app.Activity;

public class BaseActivity extends Activity {
}
