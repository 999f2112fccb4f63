/*
 * Settings screen for the signed-in user: it restores the sound and vibration switches from a
 * private preferences file, writes each toggle straight back, and sends each clicked row to a
 * handler. The password and pay-password rows open dialog fragments. Each dialog's listener runs a
 * ProgressTask against the HTTP service and, when the server answers true, copies the new value
 * into PreferenceUtil. The logout, promotion, contact and version-update rows start other screens
 * or dialogs. The stored pay password decides both whether the edit row is shown and whether setup
 * may open, so the two must stay in step.
 */
package com.obrira.kuke.ui.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.events.LogoutEvent;
import com.obrira.kuke.splash.SAppUtil;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.dashboard.KookerActivity;
import com.obrira.kuke.ui.login.LoginActivity;
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener1;
import com.obrira.kuke.ui.mine.settings.listener.OnUpdateListener2;
import com.obrira.kuke.update.UpdateManager;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;

import de.greenrobot.event.EventBus;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends BaseActivity {

    //settings
    public static final String settingsPrefName = "settings";
    /**
     * Keys in the "settings" preferences file; a missing key reads as true, so sound and vibration
     * start enabled.
     */
    public static final String KEY_SOUND_ENABLE = "KEY_SOUND_ENABLE";
    public static final String KEY_VIBRATOR_ENABLE = "KEY_VIBRATOR_ENABLE";

    /**
     * Edit-pay-password row: hidden while no pay password is stored, and shown after a successful
     * setup without recreating the screen.
     */
    private TextView tvEdit;
    private Customer customer;

    public static Intent generateIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, otherwise getSupportActionBar has no bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        customer = PreferenceUtil.getInstance().getCustomer();
        initUI();
    }

    private void initUI() {
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        // A null stored pay password hides the edit row; any other value shows it.
        tvEdit.setVisibility(PreferenceUtil.getInstance().getPayPassword() == null ? View.GONE : View.VISIBLE);
        // setup version
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        String currentVersion = SAppUtil.getAppVersionName(this);
        // Shown as "V " plus the version name, e.g. "V 1.2.0".
        tvVersion.setText(new StringBuffer("V ").append(currentVersion).toString());

        //setup settings
        final SharedPreferences sp = getBaseContext().getSharedPreferences(settingsPrefName, Context.MODE_PRIVATE);
        boolean soundEnable = sp.getBoolean(KEY_SOUND_ENABLE, true);
        final Switch swSound = (Switch) findViewById(R.id.switchSound);
        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write it back.
        swSound.setChecked(soundEnable);
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously; the value comes from the switch itself, which
                // matches isChecked here.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(KEY_SOUND_ENABLE, swSound.isChecked());
                editor.commit();
            }
        });
        boolean vibratorEnable = sp.getBoolean(KEY_VIBRATOR_ENABLE, true);
        final Switch swVibrator = (Switch) findViewById(R.id.switchVibrator);
        swVibrator.setChecked(vibratorEnable);
        swVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(KEY_VIBRATOR_ENABLE, swVibrator.isChecked());
                editor.commit();
            }
        });
    }


    /////////////////////////////////////// onClick //////////////////////////////////////

    public void onExitClick(View view) {
        // The logout request is sent only when checkNetwork(true) returns true; otherwise nothing
        // else in this method runs.
        if (getAppContext().checkNetwork(true)) {
            getAppContext().getHttpService().logout(new retrofit.Callback<ExecuteResult>() {
                @Override
                public void success(ExecuteResult executeResult, Response response) {
                    // Local logout happens only after the server confirms: auto-login is switched
                    // off, subscribers get a LogoutEvent, then the login screen opens and this one
                    // finishes.
                    PreferenceUtil.getInstance().setAutoLogin(false);
                    EventBus.getDefault().post(new LogoutEvent());
                    startActivity(LoginActivity.generateIntent(SettingsActivity.this));
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the user stays on this screen; only a toast is shown.
                    getAppContext().showToastShort("网络异常，请稍后重试");
                }
            });
        }
    }

    /**
     * 更改密码
     */
    public void onUpdatePasswordClick(View view) {
        // A fresh dialog per click; the dialog calls this listener only after its own field checks
        // pass.
        final UpdatePasswordDialogFragment dialogFragment = UpdatePasswordDialogFragment.newInstance();
        dialogFragment.setOnUpdateListener2(new OnUpdateListener2() {
            @Override
            public void update(final String oldPassword, final String newPassword) {
                new ProgressTask<Boolean>(SettingsActivity.this, "正在更新密码...") {
                    @Override
                    public Boolean call() throws Exception {
                        // The customer id is read from PreferenceUtil at request time; the Boolean
                        // returned here is what onSuccess receives.
                        return getAppContext().getHttpService().updatePwd(
                                PreferenceUtil.getInstance().getCustomer().getCustomerId(), oldPassword, newPassword);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        // A false result is reported as a wrong old password; the locally stored
                        // password changes only on true.
                        showToastShort(success ? "密码修改成功" : "原密码错误,请重新输入");
                        if (success) PreferenceUtil.getInstance().setPassword(newPassword);
                    }

                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "UpdatePasswordDialogFragment");
    }

    /**
     * 设置支付密码
     */
    public void onSetupPayPasswordClick(View view) {
        // Setup opens only while no pay password is stored; once one exists, changes go through
        // onUpdatePayPasswordClick.
        if (PreferenceUtil.getInstance().getPayPassword() == null) {
            final SetupPayPasswordDialogFragment dialogFragment = SetupPayPasswordDialogFragment.newInstance();
            dialogFragment.setOnUpdateListener1(new OnUpdateListener1() {
                @Override
                public void update(final String payPwd, final String mobile, final String ver) {
                    new ProgressTask<Boolean>(SettingsActivity.this, "正在设置支付密码...") {
                        @Override
                        public Boolean call() throws Exception {
                            // Only the customer id and pay password are sent; the setup dialog
                            // supplies empty mobile and ver values.
                            return getAppContext().getHttpService().settingPayPwd(
                                    PreferenceUtil.getInstance().getCustomer().getCustomerId(), payPwd);
                        }

                        @Override
                        protected void onSuccess(Boolean success) throws Exception {
                            // On true the pay password is stored and the edit row is shown,
                            // keeping the rule used in initUI.
                            showToastShort(success ? "支付密码设置成功" : "支付密码已存在，请重新登录");
                            if (success) {
                                PreferenceUtil.getInstance().setPayPassword(payPwd);
                                tvEdit.setVisibility(View.VISIBLE);
                            }
                        }
                    }.execute();
                }
            });
            dialogFragment.show(getSupportFragmentManager(), "SetupPayPasswordDialogFragment");
        }
    }

    /**
     * 修改支付密码
     */
    public void onUpdatePayPasswordClick(View view) {
        UpdatePayPasswordDialogFragment dialogFragment = UpdatePayPasswordDialogFragment.newInstance();
        dialogFragment.setOnUpdateListener1(new OnUpdateListener1() {
            @Override
            public void update(final String payPwd, final String mobile, final String ver) {
                new ProgressTask<Boolean>(SettingsActivity.this, "正在更新支付密码...") {
                    @Override
                    public Boolean call() throws Exception {
                        // Unlike setup, this request also sends the mobile and ver values
                        // collected by the update dialog.
                        return getAppContext().getHttpService().updatePayPwd(
                                PreferenceUtil.getInstance().getCustomer().getCustomerId(), payPwd, mobile, ver);
                    }

                    @Override
                    protected void onSuccess(Boolean success) throws Exception {
                        showToastShort(success ? "支付密码更新成功" : "支付密码更新失败");
                        if (success) PreferenceUtil.getInstance().setPayPassword(payPwd);
                    }
                }.execute();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "UpdatePayPasswordDialogFragment");
    }

    /**
     * 活动大厅
     */
    public void onPromotionActivityClick(View view) {
        startActivity(KookerActivity.generateIntent(this));
    }

    /**
     * 活动兑换
     */
    public void onPromotionExchangeClick(View view) {
        PromotionDialogFragment dialogFragment = PromotionDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "活动兑换");
    }

    /**
     * 联系客服
     */
    public void onContactServerClick(View view) {
        ContactDialogFragment dialogFragment = ContactDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager(), "联系客服");
    }

    /**
     * 版本更新
     */
    public void onVersionUpdateClick(View view) {
        // A new UpdateManager per click; when isUpdate is true, its download URL and APK name feed
        // showProgressBar.
        UpdateManager manager = new UpdateManager(getAppContext());
        if (manager.isUpdate()) {
            showProgressBar(manager);
        } else {
            getAppContext().showToastShort(getString(R.string.no_new_version));
        }
    }

    // 显示下载进度条
    protected void showProgressBar(UpdateManager manager) {
        // The download URL and APK name are joined by File.separator, which is "/" on Android: a
        // base "u" and name "a.apk" give "u/a.apk".
        String url = manager.getDownlaodUrl() + File.separator + manager.getApkName();
        DownloadDialog downloadDialog = new DownloadDialog(this, url);
        Window win = downloadDialog.getWindow();
        // Zero decor padding plus MATCH_PARENT width and height make the dialog fill the screen;
        // the attributes are applied before show.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);
        downloadDialog.show();
    }
}
