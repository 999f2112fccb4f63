/*
 * Robolectric tests of the settings screen, each opened through the dashboard drawer after logging
 * in. They cover logging out to a pre-filled login screen, changing the login password, the sound
 * and vibration switches with their effect on an incoming chat message, downloading a newer
 * version for the installer, and the customer-service dial dialog. Results are checked in stored
 * preferences, started intents, the shadow media player and vibrator, and a fresh login.
 */
package com.obrira.kuke.ui.mine.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.login.LoginActivity;
import com.obrira.kuke.ui.mine.AccountTestBase;
import com.obrira.kuke.update.Config;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** A8, A9, T1, T2, T3: the settings screen, reached from the drawer. */
public class SettingsActivityTest extends AccountTestBase {

    /**
     * Here dashboard() returns a controller, hence get(); open clicks the given drawer item and
     * returns the started settings screen.
     */
    private SettingsActivity settings(String user, String password) throws Exception {
        return open(dashboard(user, password).get(), R.id.mine_menu_item_settings, SettingsActivity.class);
    }

    @Test
    public void logout() throws Exception {
        DashboardActivity dashboard = dashboard("lilei", "123456").get();
        SettingsActivity settings = open(dashboard, R.id.mine_menu_item_settings, SettingsActivity.class);
        // Logging out starts the login screen, finishes both the settings screen and the
        // dashboard, and turns auto-login off.
        clickText(settings, "退出登录");
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(dashboard.isFinishing());
        assertFalse(PreferenceUtil.getInstance().isAutoLogin());
        // the login screen shows the user name and waits
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        settle();
        assertEquals("lilei", ((EditText) login.findViewById(R.id.etUserName)).getText().toString());
        // With auto-login off, the login screen only fills in the last user name and starts no
        // other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        SettingsActivity settings = settings("lilei", "123456");
        clickText(settings, "修改登录密码");
        AlertDialog dialog = dialog(settings, "UpdatePasswordDialogFragment", null);
        type(dialog, R.id.etOldPassword, "123456");
        type(dialog, R.id.etNewPassword, "abc789");
        type(dialog, R.id.etConfirmPassword, "abc788");
        ok(dialog);
        // A mismatch marks the confirmation field and sends nothing; only the second OK changes
        // the password.
        assertEquals("两次输入的密码不一致", ((EditText) dialog.findViewById(R.id.etConfirmPassword)).getError().toString());

        type(dialog, R.id.etConfirmPassword, "abc789");
        ok(dialog);
        waitForToast("密码修改成功");
        assertEquals("abc789", PreferenceUtil.getInstance().getPassword());
        // the old password no longer logs in, the new one does
        PreferenceUtil.getInstance().setAutoLogin(false);
        assertEquals(LoginActivity.class.getName(), loginAs("lilei", "123456").getComponent().getClassName());
        assertEquals(DashboardActivity.class.getName(), loginAs("lilei", "abc789").getComponent().getClassName());
    }

    @Test
    public void soundAndVibrationSwitches() throws Exception {
        SettingsActivity settings = settings("lilei", "123456");
        // Sound starts out on. The clicks turn sound off, and the two vibration clicks leave
        // vibration as it was.
        assertTrue(((Switch) settings.findViewById(R.id.switchSound)).isChecked());
        settings.findViewById(R.id.switchSound).performClick();
        settings.findViewById(R.id.switchVibrator).performClick();
        settings.findViewById(R.id.switchVibrator).performClick();

        // A fresh instance reads the stored state back, proving the switches are saved and not
        // only shown.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switchSound)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switchVibrator)).isChecked());
        // The stored value is read with true as the default, so false means the switch state was
        // actually written.
        assertFalse(again.getSharedPreferences(SettingsActivity.settingsPrefName, Context.MODE_PRIVATE)
                .getBoolean(SettingsActivity.KEY_SOUND_ENABLE, true));

        // a new message: vibration only, then with the switches turned over, the sound only
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Registers the default notification sound with the shadow player, 500 ms long and with no
        // preparation delay, so a player created for it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(again, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) again.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records every MediaPlayer the app creates, so played() can tell whether any of them was
        // started for the message.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        ShadowVibrator vibrator = shadowOf((Vibrator) again.getSystemService(Context.VIBRATOR_SERVICE));
        // Injects an incoming text message from user "2" to "1", which runs the app's new-message
        // alert.
        EMChatManager.getInstance().sendFrom("2", EMMessage.createTxtSendMessage("在吗", "1"));
        assertFalse(played(players));
        assertTrue(vibrator.isVibrating());

        // Clears the vibrator state so the second check reflects only the second message.
        ShadowVibrator.reset();
        // Sound is turned on and vibration off, the reverse of the first round.
        again.findViewById(R.id.switchSound).performClick();
        again.findViewById(R.id.switchVibrator).performClick();
        EMChatManager.getInstance().sendFrom("2", EMMessage.createTxtSendMessage("在吗", "1"));
        assertTrue(played(players));
        assertFalse(vibrator.isVibrating());
    }

    /**
     * True as soon as any recorded player is in STARTED; an empty list or players that were never
     * started give false.
     */
    private static boolean played(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer p : players)
            if (p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    @Test
    public void checkForNewVersion() throws Exception {
        SettingsActivity settings = settings("lilei", "123456");
        // The label shows the installed version, before any update.
        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        // the server has 1.1: it is downloaded and handed to the installer
        clickText(settings, "版本更新");
        // The download ends in an install intent whose file must match, byte for byte, the APK the
        // server offers.
        Intent install = nextStarted(settings);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("kuke-1.1.apk", install.getData().getLastPathSegment());
        assertArrayEquals(read(new URL(Config.downPath + "kuke-1.1.apk").openStream()),
                read(new FileInputStream(new File(install.getData().getPath()))));

        // once 1.1 is installed there is nothing newer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 2;
        // After the installed versionCode is raised to 2, the server's build is no longer newer,
        // so the same click only shows the no-new-version toast.
        clickText(settings, "版本更新");
        waitForToast(string(R.string.no_new_version));
    }

    @Test
    public void contactCustomerService() throws Exception {
        SettingsActivity settings = settings("lilei", "123456");
        clickText(settings, "联系客服");
        AlertDialog dialog = dialog(settings, "联系客服", null);
        String phone = settings.getString(R.string.service_phone);
        // The service number must pass the global phone-number check, and the dialog's message and
        // the dial intent both carry it unchanged.
        assertTrue(PhoneNumberUtils.isGlobalPhoneNumber(phone));
        assertEquals("客服电话：" + phone, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ok(dialog);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone, dial.getDataString());
    }

    /**
     * Reads the whole stream in 4096-byte chunks until read() reports end of stream, then closes
     * it; an empty stream gives an empty array.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
