package com.obrira.kuke.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.AccountTestBase;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit.RestAdapter;

/** A6 and A7: signing in with WeChat, and binding a new WeChat sign-in to a mobile or an account. */
public class ThirdLoginTest extends AccountTestBase {

    /** A login screen; it listens for WeChat's answers until destroyed (the test base closes what stays open). */
    private ActivityController<LoginActivity> newLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Taps the WeChat button as the WeChat user; WeChat's answer starts WXEntryActivity, as the system would. */
    private static void weixinLogin(LoginActivity login, String account, boolean agrees) throws Exception {
        WXAPIFactory.installed = true;
        WXAPIFactory.account = account;
        WXAPIFactory.agrees = agrees;
        login.findViewById(R.id.btnWeixinLogin).performClick();
        Intent answer = nextStarted(login);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }

    /** The login screen went on to the dashboard as the customer, signed in with WeChat; it is then closed. */
    private static void assertDashboard(ActivityController<LoginActivity> login, int customerId) throws Exception {
        assertEquals(DashboardActivity.class.getName(), nextStarted(login.get()).getComponent().getClassName());
        assertEquals(customerId, PreferenceUtil.getInstance().getCustomerId());
        assertEquals("WEIXIN", PreferenceUtil.getInstance().getLoginMethod());
        login.pause().stop().destroy();
        PreferenceUtil.getInstance().setAutoLogin(false);
    }

    /** A new WeChat user gives the mobile of an account, then that account's name and password (not yet sent). */
    private static AlertDialog accountDialog(LoginActivity login) throws Exception {
        weixinLogin(login, "wx_meimei", true);
        AlertDialog codeDialog = dialog(login, "SecurityCodeDialogFragment", null);
        type(codeDialog, R.id.etMobile, "13800000002");
        type(codeDialog, R.id.etSecurityCode, "123456");
        ok(codeDialog);
        AlertDialog accountDialog = dialog(login, "LoginCheckDialogFragment", null);
        type(accountDialog, R.id.etUserName, "hanmeimei");
        type(accountDialog, R.id.etPassword, "654321");
        return accountDialog;
    }

    @Test
    public void loginWithWeixin() throws Exception {
        ActivityController<LoginActivity> login = newLogin();
        // cancelled on WeChat's screen
        weixinLogin(login.get(), "wx_lilei", false);
        waitForToast("WEIXIN登录取消");

        // agreed: wx_lilei is bound to lilei
        weixinLogin(login.get(), "wx_lilei", true);
        assertDashboard(login, 1);
        assertEquals("wx_lilei", PreferenceUtil.getInstance().getThirdOpenId());
        assertEquals("李雷", PreferenceUtil.getInstance().getCustomer().getNickName());
    }

    @Test
    public void bindWeixinToMobileOrAccount() throws Exception {
        // a new WeChat user gives a new mobile and the SMS code
        int newId = ((List<?>) stateField("customers")).size() + 1;
        ActivityController<LoginActivity> login = newLogin();
        weixinLogin(login.get(), "wx_xiaoming", true);
        AlertDialog codeDialog = dialog(login.get(), "SecurityCodeDialogFragment", null);
        type(codeDialog, R.id.etMobile, "13900000009");
        codeDialog.findViewById(R.id.btnGet).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().smsCode("13900000009") != null;
            }
        });
        String code = server().smsCode("13900000009");
        type(codeDialog, R.id.etSecurityCode, "9" + code);
        ok(codeDialog);
        waitForToast(string(R.string.toast_security_code_incorrect));

        codeDialog = dialog(login.get(), "SecurityCodeDialogFragment", codeDialog);
        type(codeDialog, R.id.etMobile, "13900000009");
        type(codeDialog, R.id.etSecurityCode, code);
        ok(codeDialog);
        assertDashboard(login, newId);
        assertEquals("小明同学", PreferenceUtil.getInstance().getCustomer().getNickName());
        assertEquals("13900000009", onServer(newId).getMobile());

        // another one gives the mobile of an account, then signs in to it: the network is down the first time
        login = newLogin();
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        Field service = AppContext.class.getDeclaredField("httpService");
        service.setAccessible(true);
        HttpService network = app.getHttpService();
        AlertDialog accountDialog = accountDialog(login.get());
        service.set(app, new RestAdapter.Builder().setEndpoint("http://127.0.0.1:1").build().create(HttpService.class));
        ok(accountDialog);
        settle();
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertEquals(string(R.string.toast_network_down), ShadowToast.getTextOfLatestToast());
        service.set(app, network);
        ok(accountDialog(login.get()));
        assertDashboard(login, 2);
        assertEquals(string(R.string.account_bound_success), ShadowToast.getTextOfLatestToast());

        // next time WeChat signs straight in to that account
        login = newLogin();
        weixinLogin(login.get(), "wx_meimei", true);
        assertDashboard(login, 2);
    }
}
