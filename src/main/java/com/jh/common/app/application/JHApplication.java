package com.jh.common.app.application;

import android.app.Application;

import com.jh.common.bean.ContextDTO;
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
        AppSystem.getInstance().setContext(this);
        ContextDTO.init(this);
        ContactInitInterface contact = (ContactInitInterface) ImplerControl.getInstance()
                .getImpl("contact", ContactInitInterface.ContactInitInterface, null);
        if (contact != null) {
            contact.initInApplicationOnCreate(this, MainActivity.class, R.layout.activity_main);
        }
    }
}
