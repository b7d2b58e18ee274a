package com.jh.common.share.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jh.paymentcomponentinterface.model.CusTomTable;

/**
 * Opens a web page for the share panel. The app has no web component of its own, so the page
 * opens in the device's browser; the flag only concerned that component's screen.
 */
public class NormalWebComponentReflection {

    public static void executeStartHtmlActivity(Context context, CusTomTable table, boolean flag) {
        // A URL with no scheme may find no app to open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(table.getHrefUrl()));
        // A non-Activity context needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app handles the URL, ActivityNotFoundException reaches the caller.
        context.startActivity(intent);
    }
}
