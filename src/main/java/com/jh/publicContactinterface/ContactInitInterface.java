/*
 * Declares two variants of initialising the contact component with a context, an activity class
 * and a layout id, plus destroying its handler.
 */
package com.jh.publicContactinterface;

import android.content.Context;

public interface ContactInitInterface   {
    public static final String ContactInitInterface = "ContactInitInterface";

    public void initInApplicationOnCreate(Context context,Class<?> _mainActivity , int layoutId);

    public void destoryContactHandler(Context context);

    public void initInApplicationOnCreateOld(Context context, Class<?> mainActivity, int layoutId);

}
