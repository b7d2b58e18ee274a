package com.jh.redpaperinterface.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Intents that open the red-envelope pages; the red-envelope component registers the
 * implementation under RedpaperConstants.REDPAPERCOMPONENTNAME, key "IStartRedPaperHtml".
 */
public interface IStartRedPaperHtml {

    /** The notice page ("notice") or the list page (any other fromWhere), titled "红包". */
    Intent getStartRedPaperHtmlInstent(Context context, String msgId, String fromWhere);

    /**
     * Each method only builds the Intent, and starting it is the caller's job. This form also
     * takes a name.
     */
    Intent getStartRedPaperHtmlInstent(Context context, String msgId, String fromWhere, String name);

    /** The group-sale red envelopes page. */
    Intent getStartGroupSaleRedPaperInstent(Context context, String fromActivity);
}
