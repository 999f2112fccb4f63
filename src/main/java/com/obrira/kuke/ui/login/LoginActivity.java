package com.obrira.kuke.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.thirdlogin.BaseListener;
import com.obrira.kuke.thirdlogin.ThirdLoginManager;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.utils.PreferenceUtil;

/**
 * 登录（启动页）：有保存的账号且开启自动登录时直接登录
 */
public class LoginActivity extends BaseActivity {

    private EditText etUserName;
    private EditText etPassword;
    private LoginManager loginManager;
    private ThirdLoginManager thirdLoginManager;

    public static Intent generateIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.title_activity_login);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        loginManager = new LoginManager(this);
        thirdLoginManager = new ThirdLoginManager(this);
        thirdLoginManager.setListener(new BaseListener(this));

        PreferenceUtil preference = PreferenceUtil.getInstance();
        String userName = preference.getUserName();
        if (userName != null) {
            etUserName.setText(userName);
        }
        String password = preference.getPassword();
        if (preference.isAutoLogin() && StringUtils.isNotBlank(userName) && StringUtils.isNotBlank(password)) {
            loginManager.login(userName, password);
        }
    }

    public void onLoginClick(View view) {
        loginManager.login(etUserName.getText().toString().trim(), etPassword.getText().toString());
    }

    public void onWeixinLoginClick(View view) {
        thirdLoginManager.login(ThirdLoginManager.LOGIN_TYPE_WEIXIN);
    }

    public void onQQLoginClick(View view) {
        thirdLoginManager.login(ThirdLoginManager.LOGIN_TYPE_QQ);
    }

    public void onWeiboLoginClick(View view) {
        thirdLoginManager.login(ThirdLoginManager.LOGIN_TYPE_WEIBO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        thirdLoginManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        thirdLoginManager.destroy();
        super.onDestroy();
    }
}
