/*
 * Implements the sign-in callbacks for ThirdLoginManager. onPreLogin opens a progress dialog
 * labelled with the platform name. Each of the other three callbacks closes that dialog first,
 * then either hands the type, id and name to LoginManager.thirdLogin or shows a cancel or error
 * toast.
 */
package com.obrira.kuke.thirdlogin;

import android.widget.Toast;

import com.obrira.kuke.core.utils.ProgressLoading;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.login.LoginManager;

public class BaseListener implements ThirdLoginManager.AuthListener {
    private BaseActivity loginActivity;
    /**
     * Holds the dialog opened by the latest onPreLogin; a second onPreLogin closes the old one
     * before opening its own, so at most one is showing.
     */
    private ProgressLoading loading;

    public BaseListener(BaseActivity context) {
        loginActivity = context;
    }

    @Override
    public void onPreLogin(final String app){
        if(loading!=null){
            loading.close();
        }
        loading = new ProgressLoading(loginActivity,app+"授权中...");
        loading.show();
    }

    @Override
    public void onComplete(final String type, final User user) {
        if(loading!=null){
            loading.close();
        }

        LoginManager loginManager = new LoginManager(loginActivity);
        loginManager.thirdLogin(type, user.id, user.name);
    }

    @Override
    public void onCancel(final String type) {
        if(loading!=null){
            loading.close();
        }
        Toasts.showToastInfoShort(loginActivity,type+"登录取消");
    }
    @Override
    public void onError(final String type, final String error) {
        if(loading!=null){
            loading.close();
        }
        Toasts.showToastFail(loginActivity,type+"登录出错, error:"+error, Toast.LENGTH_LONG);
    }
}
