/*
 * Drives the app's login flows: user name and password, third-party login by app type and open id,
 * binding a third-party identity to an existing account, and first-time third-party users who must
 * supply a mobile number and security code. Each server step runs in a JupiterAsyncTask or an
 * AppCallback, and the next step is started from its success handler. A successful step stores the
 * customer and login method in PreferenceUtil and then logs into the chat manager, whose success
 * callback opens the dashboard. One progress dialog, loginLoading, is shared by the flows, and a
 * ThirdUser object is passed along and filled in by each dialog. updateMobile reads the customer
 * id from preferences, so saveDate must run before it.
 */
package com.obrira.kuke.ui.login;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obrira.kuke.R;
import com.obrira.kuke.chat.ChatManager;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.ProgressLoading;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.events.LoginEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.settings.SecurityCodeDialogFragment;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.ResultCode;

import de.greenrobot.event.EventBus;

import retrofit.client.Response;

/**
 * @description 登录
 *
 */
public class LoginManager {
    
    /**
     * Activity used to build dialogs, start and finish activities, and reach the HTTP service
     * through getAppContext().
     */
    private BaseActivity context;
    
    /**
     * Login method stored when no third-party app type is given, or when the app type equals this
     * value.
     */
    public static final String DEFAUL_LOGIN_METHOD = "KUKEAPP";
    ThirdUser thirdUser;
    /**
     * Taken once in the constructor; huanXinLogin skips the chat login when this is null.
     */
    ChatManager chatManager;
    
    /**
     * Shared progress dialog. Each flow shows it at its start. Failure branches close it, and on
     * success it stays open until a chat login callback closes it.
     */
    ProgressLoading loginLoading = null;
    
    /**
     * Needs a live activity, because it builds the progress dialog from the activity's string
     * resources.
     */
    public LoginManager(BaseActivity context) {
        this.context = context;
        this.thirdUser = new ThirdUser();
        initChatManager();
        
        loginLoading = new ProgressLoading(context, context.getString(R.string.progress_msg_login));
    }
    
    /**
     * <p>
     * function: 用户名密码登录
     */
    public void login(final String userName, final String password) {
        // If either value is blank the method returns silently, with no dialog and no toast.
        if (StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)) {
            loginLoading.show();
            
            new JupiterAsyncTask<ExecuteResult<Customer>>(context) {
                
                @Override
                public ExecuteResult<Customer> call() throws Exception {
                    // Server login with the raw credentials. The result code decides the branch in
                    // onSuccess.
                    return LoginManager.this.context.getAppContext().getHttpService().login(userName, password);
                }
                
                @Override
                protected void onSuccess(ExecuteResult<Customer> executeResult) throws Exception {
                    ResultCode resultCode = executeResult.getResultCode();
                    switch (resultCode) {
                        case SUCCESS:
                            // 登录成功
                            Customer customer = executeResult.getResult();
                            // Store the credentials and company flag first, so that later
                            // preference reads see this customer.
                            saveDate(userName, password, customer);
                            
                            // A null app type makes saveLoginInfo record DEFAUL_LOGIN_METHOD and
                            // leave the stored open id unchanged.
                            saveLoginInfo(null, null);
                            // The dialog stays open here. The chat callbacks close it, and only
                            // chat success reaches the dashboard.
                            huanXinLogin(customer);

                            break;
                        // Any code other than SUCCESS shows a toast, closes the dialog and starts
                        // LoginActivity, even if the current screen is already LoginActivity.
                        default:
                            // 登录失败
                            showToastShort(R.string.toast_login_failure);
                            loginLoading.close();

                            Intent intent = LoginActivity.generateIntent(LoginManager.this.context);
                            LoginManager.this.context.startActivity(intent);
                            break;
                    }
                }
                
                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    loginLoading.close();
                    
                    // On a network error, the top activity decides the path. LoginActivity only
                    // gets a toast, while any other screen is replaced by LoginActivity and
                    // finished.
                    if (isLoginActivity()) {
                        showToastShort(R.string.toast_network_down);
                    } else {
                        Intent intent = LoginActivity.generateIntent(LoginManager.this.context);
                        getContext().startActivity(intent);
                        LoginManager.this.context.finish();
                    }
                }
            }.execute();
        }
    }
    
    private boolean isLoginActivity() {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the first entry of the running tasks, so at least one task must be returned. The
        // class name of that task's top activity is compared with LoginActivity's name.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentName = cn.getClassName();
        return currentName.equals(LoginActivity.class.getName());
    }
    
    /**
     * 第三方登录
     * 
     * @param user
     */
    public void appLogin(final ThirdUser user) {
        // Unlike login, there is no blank check, so appType, openId and nickName must already be
        // set on user.
        loginLoading.show();
        new JupiterAsyncTask<ExecuteResult<Customer>>(context) {
            
            @Override
            public ExecuteResult<Customer> call() throws Exception {
                return LoginManager.this.context.getAppContext().getHttpService()
                                .appThreadLogin(user.appType, user.openId, user.nickName);
            }
            
            @Override
            protected void onSuccess(ExecuteResult<Customer> executeResult) throws Exception {
                ResultCode resultCode = executeResult.getResultCode();
                switch (resultCode) {
                    case SUCCESS:
                        // 登录成功
                        Customer customer = executeResult.getResult();
                        // The stored user name and password come from the server's customer
                        // record, not from user input.
                        saveDate(customer.getCustomerName(), customer.getPassword(), customer);
                        // Any app type other than DEFAUL_LOGIN_METHOD is stored as the login
                        // method, together with the open id.
                        saveLoginInfo(user.appType, user.openId);
                        
                        huanXinLogin(customer);
                        break;
                    default:
                        // 登录失败
                        showToastShort(R.string.toast_login_failure);
                        // Only this failure path posts a LoginEvent, with -1, so subscribers learn
                        // that third-party login failed.
                        EventBus.getDefault().post(new LoginEvent(-1));
                        loginLoading.close();
                        
                        break;
                }
            }
            
            @Override
            protected void onException(Exception e) throws RuntimeException {
                // The dialog is closed and the toast shown before the base exception handling
                // runs.
                loginLoading.close();
                Toasts.showToastFail(LoginManager.this.context, R.string.toast_network_down, Toast.LENGTH_LONG);
                super.onException(e);
            }
        }.execute();
    }
    
    /**
     * @param appType
     * @param id
     * @param nickname
     */
    public void thirdLogin(final String appType, final String id, final String nickname) {
        // Uses its own local "waiting" dialog, separate from loginLoading, for the customer
        // lookup.
        final ProgressLoading loading = new ProgressLoading(context, context.getString(R.string.waiting));
        loading.show();
        context.getAppContext().getHttpService().getThirdCustomer(id, appType, new AppCallback<Customer>() {
            
            @Override
            public void success(Customer customer, Response response) {
                loading.close();
                ThirdUser user = new ThirdUser();
                user.appType = appType;
                user.openId = id;
                user.nickName = nickname;
                // 获取到手机号，为老用户登录。否则显示新用户绑定
                if (customer == null || StringUtils.isBlank(customer.getMobile())) {
                    loginLoading.close();
                    showSecurityCodeDialog(user);
                } else {
                    appLogin(user);
                }
            }
        });
    }
    
    private void initChatManager() {
        chatManager = ChatManager.getInstance(context);
    }
    
    /**
     * The chat user id is the numeric customer id turned into a string; for example, id 42 becomes
     * "42". If the chat manager or customer is null, nothing happens and loginLoading is left as
     * it is.
     */
    private void huanXinLogin(Customer customer) {
        if (chatManager != null && customer != null) {
            chatManager.createAndLogin("" + customer.getCustomerId(),
                    customer.getNickName(),
                    new ChatManager.ChatLoginListener() {
                        
                        @Override
                        public void OnSuccess() {
                            loginLoading.close();
                            // Login flags are only set inside startDashboard, so they are written
                            // just after the chat login succeeds.
                            startDashboard();
                        }
                        
                        @Override
                        public void OnFail() {
                            // On chat failure the dialog closes, but the user stays on the current
                            // screen and the login flags are not set.
                            loginLoading.close();
                        }
                    });
        }
    }
    
    /**
     * Static, so other classes can store login data the same way. customer must be non-null. A
     * companyId of 1 or more marks a company user, and 0 or a negative value clears the flag.
     */
    public static void saveDate(String userName, String password, Customer customer) {
        // companyId 大于 0 表示公司用户
        int companyId = customer.getCompanyId();
        if (companyId > 0) {
            PreferenceUtil.getInstance().setIsCompanyUser(true);
        } else {
            PreferenceUtil.getInstance().setIsCompanyUser(false);
        }
        PreferenceUtil.getInstance().saveLoginData(userName, password, customer);
    }
    
    private void saveLoginInfo(String appMethod, String openId) {
        // Examples: (null, null) and ("KUKEAPP", x) both store KUKEAPP and leave the stored open
        // id unchanged. Any other app type is stored along with openId.
        if (appMethod != null && !DEFAUL_LOGIN_METHOD.equals(appMethod)) {
            PreferenceUtil.getInstance().setLoginMethod(appMethod);
            PreferenceUtil.getInstance().setThirdOpenId(openId);
        } else {
            PreferenceUtil.getInstance().setLoginMethod(DEFAUL_LOGIN_METHOD);
        }
    }
    
    /**
     * <p>
     * function: 启动主页面
     */
    private void startDashboard() {
        // Auto-login and logged-in flags are set before the dashboard starts. finish() then
        // removes the current activity so Back does not return to it.
        PreferenceUtil.getInstance().setAutoLogin(true);
        PreferenceUtil.getInstance().setIsLogin(true);
        Intent intent = DashboardActivity.generatIntent(context);
        context.startActivity(intent);
        context.finish();
    }
    
    /**
     * @param user 已有账号的第三方用户，mobile 为其手机号
     */
    private void showOldAccountBound(final ThirdUser user) {
        // The dialog shows the third-party user's mobile. Validate copies the entered credentials
        // into user and tries boundAccountLogin, while cancel only shows a toast and ends the
        // flow.
        if (user == null)
            return;
        LoginCheckDialogFragment dialogFragment = LoginCheckDialogFragment.newInstance();
        dialogFragment.setMobile(user.mobile);
        dialogFragment.setOnValidateListener(new LoginCheckDialogFragment.OnValidateListener() {
            
            @Override
            public void onValidate(String username, String password) {
                user.userName = username;
                user.password = password;
                boundAccountLogin(user);
            }
            
            @Override
            public void onCancel() {
                context.getAppContext().showToastShort(R.string.toast_account_not_init_tip);
            }
        });
        dialogFragment.show(context.getSupportFragmentManager(), "LoginCheckDialogFragment");
    }
    
    /**
     * 绑定已有账号（已有密码）
     * 
     * @param user
     */
    public void boundAccountLogin(final ThirdUser user) {
        // Both user name and password must be non-blank, or the method returns without any
        // feedback.
        if (user == null || !StringUtils.isNotBlank(user.userName) || !StringUtils.isNotBlank(user.password))
            return;
        loginLoading.show();
        new JupiterAsyncTask<ExecuteResult<Customer>>(context) {
            
            @Override
            public ExecuteResult<Customer> call() throws Exception {
                return LoginManager.this.context.getAppContext().getHttpService().login(user.userName, user.password);
            }
            
            @Override
            protected void onSuccess(ExecuteResult<Customer> executeResult) throws Exception {
                ResultCode resultCode = executeResult.getResultCode();
                switch (resultCode) {
                    case SUCCESS:// 该账号可以正常登录，进行绑定
                        Customer customer = executeResult.getResult();
                        // boundCustomer only starts another task, so saveDate below runs before
                        // the binding result arrives. loginLoading stays open through the binding
                        // call.
                        boundCustomer(customer.getCustomerId(), user);
                        saveDate(user.userName, user.password, customer);
                        break;
                    default:
                        // A rejected login reopens the old-account dialog with the same user,
                        // giving a retry loop until the user cancels.
                        loginLoading.close();
                        showToastShort(R.string.account_bound_fail);
                        showOldAccountBound(user);
                        break;
                }
            }
            
            @Override
            protected void onException(Exception e) throws RuntimeException {
                loginLoading.close();
                Toasts.showToastFail(LoginManager.this.context, R.string.toast_network_down, Toast.LENGTH_LONG);
                super.onException(e);
            }
        }.execute();
        
    }
    
    /**
     * 老用户绑定
     * 
     * @param customerId
     * @param user
     */
    private void
            boundCustomer(final int customerId, final ThirdUser user) {
        // Links the third-party app type and open id to an existing customer id. loginLoading
        // stays open from boundAccountLogin through this task.
        new JupiterAsyncTask<ExecuteResult<Customer>>(context) {
            
            @Override
            public ExecuteResult<Customer> call() throws Exception {
                return LoginManager.this.context.getAppContext()
                                .getHttpService()
                                .boundThirdCustomer(customerId,
                                        user.appType,
                                        user.openId,
                                        user.nickName);
            }
            
            @Override
            protected void onSuccess(ExecuteResult<Customer> executeResult) throws Exception {
                ResultCode resultCode = executeResult.getResultCode();
                switch (resultCode) {
                    case SUCCESS:
                        // 绑定成功
                        showToastShort(R.string.account_bound_success);
                        saveLoginInfo(user.appType, user.openId);
                        // Logs into chat with the customer returned by the binding call. If that
                        // result is null, huanXinLogin does nothing.
                        huanXinLogin(executeResult.getResult());
                        break;
                    default:
                        loginLoading.close();
                        showToastShort(R.string.account_bound_fail);
                        // A failed binding goes back to the account dialog, so the user can enter
                        // other credentials.
                        showOldAccountBound(user);
                        break;
                }
            }
            
            @Override
            protected void onException(Exception e) throws RuntimeException {
                loginLoading.close();
                Toasts.showToastFail(LoginManager.this.context, R.string.toast_network_down, Toast.LENGTH_LONG);
                super.onException(e);
            }
        }.execute();
        
    }
    
    /**
     * 新用户，输入手机号绑定
     */
    private void showSecurityCodeDialog(final ThirdUser user) {
        // Validate stores the mobile and security code on user and checks the mobile. Cancel only
        // shows a toast, so the third-party login ends there.
        if (user == null)
            return;
        SecurityCodeDialogFragment dialogFragment = SecurityCodeDialogFragment.newInstance("");
        dialogFragment.setTitle(context.getString(R.string.init_setting));
        dialogFragment.setOnValidateListener(new SecurityCodeDialogFragment.OnValidateListener() {
            
            @Override
            public void onValidate(String tel, String securityCode) {
                user.mobile = tel;
                user.securityCode = securityCode;
                checkMobile(user);
            }
            
            @Override
            public void onCancel() {
                context.getAppContext().showToastLong(context.getString(R.string.toast_account_no_phone));
            }
        });
        dialogFragment.show(context.getSupportFragmentManager(), "SecurityCodeDialogFragment");
    }
    
    /**
     * 校验该手机号是否已注册
     * 
     * @param user
     */
    private void checkMobile(final ThirdUser user) {
        // Only a null mobile stops here. A blank but non-null mobile still goes to the lookup.
        if (user == null || user.mobile == null)
            return;
        final ProgressLoading loading = new ProgressLoading(context, context.getString(R.string.check_phone));
        loading.show();
        context.getAppContext().getHttpService().findCustomerByMobile(user.mobile, new AppCallback<Integer>() {
            
            @Override
            public void success(Integer id, Response response) {
                loading.close();
                // An id greater than 0 means the mobile already belongs to a customer, so the user
                // must bind to that account. Otherwise, for example when the id is 0, a new
                // third-party login follows.
                if (id > 0) {
                    // 该手机号已注册
                    showOldAccountBound(user);
                } else {
                    thirdMobileLogin(user);
                }
            }
        });
    }
    
    /**
     * @param user 新用户，mobile 为其手机号
     */
    private void thirdMobileLogin(final ThirdUser user) {
        // New-user path: third-party login first, then attach the entered mobile through
        // updateMobile.
        if (user == null)
            return;
        loginLoading.show();
        new JupiterAsyncTask<ExecuteResult<Customer>>(context) {
            
            @Override
            public ExecuteResult<Customer> call() throws Exception {
                return LoginManager.this.context.getAppContext().getHttpService()
                                .appThreadLogin(user.appType, user.openId, user.nickName);
            }
            
            @Override
            protected void onSuccess(ExecuteResult<Customer> executeResult) throws Exception {
                ResultCode resultCode = executeResult.getResultCode();
                switch (resultCode) {
                    case SUCCESS:
                        // 登录成功
                        Customer customer = executeResult.getResult();
                        // saveDate must come before updateMobile, which reads the customer id back
                        // from preferences.
                        saveDate(customer.getCustomerName(), customer.getPassword(), customer);
                        saveLoginInfo(user.appType, user.openId);
                        // Both the mobile and the code must be non-blank to continue. Otherwise
                        // the dialog closes and the security code dialog opens again.
                        if (!StringUtils.isBlank(user.mobile) && !StringUtils.isBlank(user.securityCode)) {
                            updateMobile(user);
                            
                        } else {
                            loginLoading.close();
                            Toasts.showToastInfoShort(LoginManager.this.context, "手机号或验证码为空");
                            showSecurityCodeDialog(user);
                        }
                        break;
                    // FAIL shows a login-error tip, while every other non-success code shows the
                    // network tip. Both reopen the security code dialog.
                    case FAIL:
                        loginLoading.close();
                        Toasts.showToastInfoShort(LoginManager.this.context, R.string.tip_login_error);
                        showSecurityCodeDialog(user);
                        break;
                    default:
                        // 登录失败
                        loginLoading.close();
                        Toasts.showToastInfoShort(LoginManager.this.context, R.string.toast_network_down);
                        showSecurityCodeDialog(user);
                        break;
                }
            }
            
            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Every failure here, including exceptions, returns the user to the security code
                // dialog.
                loginLoading.close();
                Toasts.showToastFail(LoginManager.this.context, R.string.toast_network_down, Toast.LENGTH_LONG);
                showSecurityCodeDialog(user);
                super.onException(e);
            }
        }.execute();
    }
    
    /**
     * 更新手机号
     * 
     * @param user
     */
    public void updateMobile(final ThirdUser user) {
        // The customer id comes from PreferenceUtil, so a prior saveDate for this customer is
        // required.
        new JupiterAsyncTask<ExecuteResult>(context) {
            
            @Override
            public ExecuteResult call() throws Exception {
                return LoginManager.this.context.getAppContext()
                        .getHttpService()
                        .updateCustomerMobile(user.securityCode, PreferenceUtil.getInstance().getCustomerId(), user.mobile);
            }
            
            @Override
            protected void onSuccess(ExecuteResult executeResult) throws Exception {
                switch (executeResult.getResultCode()) {
                    case SUCCESS:
                        showToastShort(LoginManager.this.context.getString(R.string.toast_mobile_update_success));
                        // The chat login uses the customer stored in preferences, not a server
                        // result, because this call returns no customer.
                        huanXinLogin(PreferenceUtil.getInstance().getCustomer());
                        break;
                    // ERROR is treated as a wrong security code. Any other non-success code is
                    // shown as "mobile already registered".
                    case ERROR:
                        loginLoading.close();
                        showToastShort(R.string.toast_security_code_incorrect);
                        showSecurityCodeDialog(user);
                        break;
                    default:
                        loginLoading.close();
                        showToastLong(R.string.toast_mobile_registered);
                        showSecurityCodeDialog(user);
                        break;
                }
            }
            
            @Override
            protected void onException(Exception e) throws RuntimeException {
                loginLoading.close();
                Toasts.showToastFail(LoginManager.this.context, R.string.toast_network_down, Toast.LENGTH_LONG);
                showSecurityCodeDialog(user);
                super.onException(e);
            }
        }.execute();
    }
    
    /**
     * Carries the customer on success, while onFail gives no detail.
     */
    public interface LoginCallBack {
        void onSuccess(Customer customer);
        
        void onFail();
    }
    
    /**
     * Mutable carrier passed through the dialogs. thirdLogin sets appType, openId and nickName,
     * the security code dialog adds mobile and securityCode, and the old-account dialog adds
     * userName and password. It is a non-static inner class, so each instance holds a reference to
     * its LoginManager.
     */
    public class ThirdUser {
        String userName, password, appType, openId, mobile, securityCode, nickName;
    }
    
}
