/*
 * Drives the login screen with Robolectric and checks where each attempt leads: a blank password
 * starts nothing, a wrong one shows the failure toast and restarts LoginActivity, and the right
 * one opens DashboardActivity and leaves the customer cached in PreferenceUtil. A second test logs
 * in once, then opens a fresh login screen and waits for it to sign in by itself with the saved
 * name. Each step reads the next started intent and PreferenceUtil's state, so the assertions
 * follow the order in which the screen is driven.
 */
package com.obrira.kuke.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends KukeTestBase {

    /**
     * Fills both fields, taps the button, then returns the intent that nextStarted yields for the
     * activity, so callers can check which screen the attempt led to.
     */
    private Intent loginThroughScreen(final LoginActivity activity, String userName, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return nextStarted(activity);
    }

    @Test
    public void loginWithUserNameAndPassword() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);

        // a blank field: nothing is sent
        ((EditText) activity.findViewById(R.id.etUserName)).setText("lilei");
        // Only the user name is set here, so the password field is still blank when the button is
        // tapped.
        activity.findViewById(R.id.btnLogin).performClick();
        // Lets pending work run before the test asserts that no screen started and no customer is
        // cached; without it, an asynchronous login could land after the checks.
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(PreferenceUtil.getInstance().getCustomer());

        // wrong password: toast, and the login screen again
        Intent next = loginThroughScreen(activity, "lilei", "wrong");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_login_failure), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceUtil.getInstance().getCustomer());

        // right password: the dashboard, and the customer is cached
        next = loginThroughScreen(activity, "lilei", "123456");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PreferenceUtil.getInstance().getCustomer().getCustomerId());
        assertEquals("李雷", PreferenceUtil.getInstance().getCustomer().getNickName());
        // A successful login also finishes the login screen itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextStartLogsInWithSavedCredentials() throws Exception {
        loginAs("hanmeimei", "654321");

        final LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("hanmeimei", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
        // No button is tapped here: the test polls until the new screen finishes on its own, then
        // checks that it went on to the dashboard as customer 2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.isFinishing();
            }
        });
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, PreferenceUtil.getInstance().getCustomerId());
    }
}
