/*
 * Robolectric tests of the pay-password dialogs reached from the settings screen, using inherited
 * helpers to log in, open screens, find dialog fragments by tag, press OK and wait for toasts.
 * Setting a password needs two matching entries; changing one also needs the SMS code the test
 * server sent to the account's mobile. Each success is checked both on the server and in the
 * locally stored preferences. A last case recreates the screen while a code request is still
 * pending.
 */
package com.obrira.kuke.ui.mine.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.wallet.WalletTestBase;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PayPasswordTest extends WalletTestBase {

    /**
     * Logs in through the dashboard and clicks its settings drawer item; open returns the
     * SettingsActivity that the click started.
     */
    private SettingsActivity settings(String user, String password) throws Exception {
        DashboardActivity d = dashboard(user, password);
        return open(d, d.findViewById(R.id.mine_menu_item_settings), SettingsActivity.class);
    }

    private static EditText field(Dialog dialog, int id) {
        return (EditText) dialog.findViewById(id);
    }

    /** W11: a confirmation that differs is refused; a matching one sets the pay password on the server. */
    @Test
    public void setPayPassword() throws Exception {
        SettingsActivity settings = settings("zhouxin", "555555");
        // The edit link stays hidden while the account has no pay password, and it becomes visible
        // once one is set.
        assertEquals(View.GONE, settings.findViewById(R.id.tvEdit).getVisibility());
        press(settings, "设置支付密码");
        AlertDialog dialog = dialog(settings.getSupportFragmentManager(), "SetupPayPasswordDialogFragment");
        field(dialog, R.id.etPassword).setText("112233");
        field(dialog, R.id.etConfirmPassword).setText("112234");
        // A mismatch only marks the confirmation field, and the dialog stays open, so the same
        // dialog can be corrected and retried.
        ok(dialog);
        assertEquals("两次输入密码不一致", field(dialog, R.id.etConfirmPassword).getError().toString());
        assertTrue(dialog.isShowing());

        field(dialog, R.id.etConfirmPassword).setText("112233");
        ok(dialog);
        waitForToast("支付密码设置成功");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tvEdit).getVisibility());
        // The new password must be stored on the server for customer 5 and also in the local
        // preferences.
        assertEquals("112233", http().findCustomerByCustomerId(5).getPayPassword());
        assertEquals("112233", PreferenceUtil.getInstance().getPayPassword());
    }

    /** W12: the SMS code sent to the bound mobile is needed; with it the pay password changes on the server. */
    @Test
    public void changePayPasswordWithSmsCode() throws Exception {
        SettingsActivity settings = settings("lilei", "123456");
        settings.findViewById(R.id.tvEdit).performClick();
        AlertDialog dialog = dialog(settings.getSupportFragmentManager(), "UpdatePayPasswordDialogFragment");
        dialog.findViewById(R.id.btnGet).performClick();
        waitForToast(string(R.string.toast_security_code_send_success));
        field(dialog, R.id.etPassword).setText("778899");
        field(dialog, R.id.etConfirmPassword).setText("778899");
        // Even with matching passwords, a missing SMS code stops the change with an error on the
        // code field.
        ok(dialog);
        assertEquals("请输入验证码", field(dialog, R.id.etSecurityCode).getError().toString());

        // server().smsCode reads back the code the test server sent to that mobile number, which
        // is the only way the test can know it.
        field(dialog, R.id.etSecurityCode).setText(server().smsCode("13800000001"));
        ok(dialog);
        waitForToast("支付密码更新成功");
        assertEquals("778899", http().findCustomerByCustomerId(1).getPayPassword());
        assertEquals("778899", PreferenceUtil.getInstance().getPayPassword());

        // a code asked for in a dialog that was then cancelled counts in the next one
        settings.findViewById(R.id.tvEdit).performClick();
        dialog = dialog(settings.getSupportFragmentManager(), "UpdatePayPasswordDialogFragment");
        dialog.findViewById(R.id.btnGet).performClick();
        waitForToast(string(R.string.toast_security_code_send_success));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        settings.findViewById(R.id.tvEdit).performClick();
        // In this third dialog btnGet is never pressed, so only the code requested in the
        // cancelled dialog can make the change go through.
        dialog = dialog(settings.getSupportFragmentManager(), "UpdatePayPasswordDialogFragment");
        field(dialog, R.id.etSecurityCode).setText(server().smsCode("13800000001"));
        field(dialog, R.id.etPassword).setText("445566");
        field(dialog, R.id.etConfirmPassword).setText("445566");
        ok(dialog);
        settle();
        assertEquals("445566", http().findCustomerByCustomerId(1).getPayPassword());
    }

    /** The screen turns while the code is asked for: the dialog it closed counts down nothing. */
    @Test
    public void turnWhileCodeIsSent() throws Exception {
        DashboardActivity d = dashboard("lilei", "123456");
        d.findViewById(R.id.mine_menu_item_settings).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(d)).setup();
        settings.get().findViewById(R.id.tvEdit).performClick();
        // The code request is sent and the activity is recreated before the answer comes back, so
        // the answer reaches a dialog that no longer exists.
        dialog(settings.get().getSupportFragmentManager(), "UpdatePayPasswordDialogFragment").findViewById(R.id.btnGet).performClick();
        settings.recreate();
        waitForToast(string(R.string.toast_security_code_send_success));
        // No assertion follows: the test passes as long as the late answer and any countdown it
        // starts throw nothing after recreate().
        settle();
    }
}
