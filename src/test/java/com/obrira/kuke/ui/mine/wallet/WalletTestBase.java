package com.obrira.kuke.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.utils.PreferenceUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Helpers of the wallet area's tests: the drawer, screens it opens, lists, dialogs, toasts and the server. */
public abstract class WalletTestBase extends KukeTestBase {
    private ActivityController<DashboardActivity> dashboard;

    @After
    public void closeDashboard() {
        if (dashboard != null) dashboard.pause().stop().destroy();
        dashboard = null;
    }

    /** Logs in through the launcher and returns the dashboard (its drawer holds the menu items). */
    protected DashboardActivity dashboard(String user, String password) throws Exception {
        closeDashboard();
        PreferenceUtil.getInstance().setAutoLogin(false); // as 退出登录 leaves it: no auto-login of the last user

        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs(user, password)).setup();
        return dashboard.get();
    }

    /** The wallet, from the drawer's 钱包. */
    protected WalletActivity wallet(String user, String password) throws Exception {
        DashboardActivity d = dashboard(user, password);
        return open(d, d.findViewById(R.id.mine_menu_item_wallet), WalletActivity.class);
    }

    /** Clicks the view and starts the screen it leads to, as the system would. */
    protected static <T extends Activity> T open(Activity from, View view, Class<T> screen) throws Exception {
        view.performClick();
        return open(from, screen);
    }

    /** Starts the screen the activity has just asked for. */
    protected static <T extends Activity> T open(Activity from, Class<T> screen) throws Exception {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Clicks the activity's clickable text (views without ids call their android:onClick). */
    protected static void press(Activity activity, String text) {
        button(activity.getWindow().getDecorView(), text).performClick();
    }

    private static View button(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits until the list holds count rows, lays it out and returns the row at position. */
    protected static View row(final RecyclerView list, final int count, int position) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void waitForToast(final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The AlertDialog the dialog fragment under the tag shows. */
    protected static AlertDialog dialog(final FragmentManager fm, final String tag) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
                return f != null && f.getDialog() != null && f.getDialog().isShowing();
            }
        });
        return (AlertDialog) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog();
    }

    /** Clicks the dialog's OK button; AlertDialog delivers the click through the main looper. */
    protected static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static HttpService http() {
        return ((AppContext) RuntimeEnvironment.getApplication()).getHttpService();
    }

    /** The customer's balance as the server has it now. */
    protected static float balance(int customerId) {
        return http().findCustomerByCustomerId(customerId).getAccount();
    }
}
