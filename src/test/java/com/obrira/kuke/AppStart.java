package com.obrira.kuke;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.kuke.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;


/**
 * The start command of the README (not part of the test run): starts the replacement server, opens
 * the launcher activity and prints what it shows, then logs in with the data file's user and prints
 * the next screen.
 */
public class AppStart extends KukeTestBase {

    @Test
    public void start() throws Exception {
        // the device's position (the location stand-in reports it): Beijing, where the data file's people are
        setPosition(39.9100, 116.4000);

        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        print(login);
        ((EditText) login.findViewById(R.id.etUserName)).setText(System.getProperty("kuke.user", "lilei"));
        ((EditText) login.findViewById(R.id.etPassword)).setText(System.getProperty("kuke.password", "123456"));
        System.out.println("-> 登录");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        settle();
        print(Robolectric.buildActivity(screen, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() != null && text.length() == 0 ? " (" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
