// Stand-in for the sign-in service (not rebuilt): tells whether an account signed in through
// LoginActivity, the stand-in's sign-in screen.
package com.jh.common.login;

import com.jh.common.bean.ContextDTO;

public class ILoginService {

    private static final ILoginService INSTANCE = new ILoginService();

    public static ILoginService getIntance() {
        return INSTANCE;
    }

    public boolean isUserLogin() {
        return ContextDTO.isLogin();
    }
}
