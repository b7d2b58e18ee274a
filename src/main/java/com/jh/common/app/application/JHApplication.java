/*
 * Runs once when the process starts. It loads the settings and context, opens the session, asks
 * for the share app ids, then starts the contact component when one is found.
 */
package com.jh.common.app.application;

import android.app.Application;

import com.jh.common.bean.ContextDTO;
import com.jh.common.dto.AppKey;
import com.jh.common.minterface.IGetAppId;
import com.jh.common.server.FetchFromServer;
import com.jh.common.share.Control.ShareAppIdController;
import com.jh.component.getImpl.ImplerControl;
import com.jh.paymentcomponentinterface.MainActivity;
import com.jh.paymentcomponentinterface.R;
import com.jh.publicContactinterface.ContactInitInterface;

/**
 * The start of the program: settings, session, then each component's start-up.
 */
public class JHApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because ContextDTO's encoded context, AddressConfig and CollectConfig
        // all read what it loads.
        AppSystem.getInstance().setContext(this);
        ContextDTO.init(this);
        // The share panel's platform ids, kept where ShareAppIdController reads them.
        FetchFromServer.getInstance().getAppId(this, new IGetAppId() {
            @Override
            public void getAppId(AppKey appKey) {
                ShareAppIdController.saveShareAppIds(JHApplication.this, appKey);
            }
        });
        ContactInitInterface contact = (ContactInitInterface) ImplerControl.getInstance()
                .getImpl("contact", ContactInitInterface.ContactInitInterface, null);
        // A null result skips the contact start-up.
        if (contact != null) {
            // The contact component receives this application, MainActivity's class and its layout
            // id.
            contact.initInApplicationOnCreate(this, MainActivity.class, R.layout.activity_main);
        }
    }
}
