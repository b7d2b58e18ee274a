package com.jh.common.collect;

import android.app.Activity;

/**
 * The base activity of the component screens whose visits the collect service would count (this
 * app collects none, see CollectService). It adds nothing to the window, so a screen may still
 * request window features after super.onCreate.
 */
public class BaseCollectActivity extends Activity {
}
