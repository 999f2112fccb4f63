package com.obrira.kuke.ui.mine.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.common.view.CustomOrderView;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.ui.mine.adapter.OrderAdapter;
import com.obrira.kuke.utils.PreferenceUtil;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers of the customer order tests: the orders screen reached from the drawer, its rows, toasts, the server. */
public abstract class OrderTestBase extends KukeTestBase {
    private ActivityController<DashboardActivity> dashboard;
    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Ends the dashboard and every screen the test opened (they hold receivers and subscriptions). */
    @After
    public void closeDashboard() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        if (dashboard != null) dashboard.pause().stop().destroy();
        dashboard = null;
    }

    /** Logs in through the launcher, opens the drawer's 订单 and returns the orders screen. */
    protected OrdersActivity myOrders(String user, String password) throws Exception {
        closeDashboard();
        PreferenceUtil.getInstance().setAutoLogin(false); // a new login screen would log the last user in again
        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs(user, password)).setup();
        return open(dashboard.get(), dashboard.get().findViewById(R.id.mine_menu_item_orderbills), OrdersActivity.class);
    }

    /** Clicks the view and starts the screen it leads to, as the system would. */
    protected static <T extends Activity> T open(Activity from, View view, Class<T> screen) throws Exception {
        view.performClick();
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Ends a screen the test opened (a finished one still listens until destroyed). */
    protected static void close(Activity a) {
        for (ActivityController<?> c : opened)
            if (c.get() == a) {
                c.pause().stop().destroy();
                opened.remove(c);
                return;
            }
    }

    /** Clicks the last visible view showing the text (a screen's own button comes after the order card). */
    protected static void clickText(Activity a, String text) {
        withText(a, text).performClick();
    }

    protected static View withText(Activity a, String text) {
        View[] found = new View[1];
        find(a.getWindow().getDecorView(), text, found);
        return found[0];
    }

    private static void find(View v, String text, View[] found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found[0] = v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), text, found);
    }

    /** Waits until the row of the order shows the state text (the list refreshes on RefreshOrderEvent). */
    protected static void waitForRowState(final RecyclerView list, final String billCode, final String state) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    return state.equals(text(row(list, billCode), R.id.tvOrderState));
                } catch (AssertionError | RuntimeException notYet) {
                    return false;
                }
            }
        });
    }

    /** The list of a tab (0 全部, 1 待付款, 2 进行中, 3 已完成) once it has loaded. */
    protected static RecyclerView tab(OrdersActivity orders, int index) throws Exception {
        ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        settle();
        View page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index).getView();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
        return (RecyclerView) page.findViewById(R.id.recycler);
    }

    /** The row of the order with this bill code, scrolled into view. */
    protected static CustomOrderView row(RecyclerView list, String billCode) throws Exception {
        OrderAdapter adapter = (OrderAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.get(i).getBillCode().equals(billCode)) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return (CustomOrderView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.customOrderView);
            }
        throw new AssertionError("no row " + billCode);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until a toast with the text has been shown (later toasts may follow it). */
    protected static void waitForToast(final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.showedToast(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("no toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Clicks the positive button of the dialog fragment under the tag (e.g. ConfirmDialogFragment). */
    protected static void confirm(FragmentActivity a, String tag) throws Exception {
        settle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.support.v7.app.AlertDialog) f.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static HttpService http() {
        return ((AppContext) RuntimeEnvironment.getApplication()).getHttpService();
    }

    /** The order as the server has it now (the logged-in user's view). */
    protected static OrderView onServer(int orderId) {
        return http().getServiceOrder(orderId).getResult();
    }
}
