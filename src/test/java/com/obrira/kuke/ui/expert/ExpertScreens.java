package com.obrira.kuke.ui.expert;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers of the experts area: reach its screens from the launcher and read what they show. */
public class ExpertScreens {

    /** Logs in standing at (lat, lng), where the account was last seen, and taps the info window of the first expert marker on the map; returns what that starts. */
    public static Intent fromMap(String user, String password, double lat, double lng) throws Exception {
        KukeTestBase.standAt(user, lat, lng);
        ActivityController<DashboardActivity> dashboard =
                Robolectric.buildActivity(DashboardActivity.class, KukeTestBase.loginAs(user, password)).setup();
        final SupportMapFragment mapFragment = (SupportMapFragment) dashboard.get().getDashboardMapFragment()
                .getChildFragmentManager().findFragmentById(R.id.map);
        KukeTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mapFragment.getMap().getMapScreenMarkers().isEmpty();
            }
        });
        KukeTestBase.settle();
        AMap map = mapFragment.getMap();
        map.performMarkerClick(map.getMapScreenMarkers().get(0));
        ViewGroup mapView = (ViewGroup) mapFragment.getView();
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();
        Intent next = KukeTestBase.nextStarted(dashboard.get());
        dashboard.pause().stop().destroy();
        return next;
    }

    /** Every text shown under the view (visible views only), in order. */
    public static List<String> texts(View view) {
        List<String> list = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return list;
        if (view instanceof TextView) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return list;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static void waitText(final View view, final String text) throws Exception {
        KukeTestBase.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        });
    }

    public static void waitText(Activity activity, String text) throws Exception {
        waitText(activity.getWindow().getDecorView(), text);
    }

    /** The first visible view under root showing exactly this text. */
    public static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The view of the page the tabbed pager under root shows. */
    public static View currentPage(View root) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(pager.getCurrentItem()).getView();
    }

    /** A slow drag of the finger far upwards over the view: the list scrolls on to its end and comes to rest. */
    public static void dragUp(View view) throws Exception {
        float x = view.getWidth() / 2f, y = view.getHeight() - 5;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 31000, MotionEvent.ACTION_UP, x, y - 3000, 0));
        KukeTestBase.settle();
    }

    /** The app's own REST client, to read the server state. */
    public static HttpService http() {
        return ((AppContext) RuntimeEnvironment.getApplication()).getHttpService();
    }
}
