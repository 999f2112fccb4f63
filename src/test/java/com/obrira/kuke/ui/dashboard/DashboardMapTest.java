/*
 * Tests the dashboard's map against the test server. It covers the count strip and the markers for
 * experts or demands, and grouping of markers by zoom. It also covers the switch between customer
 * and expert mode, the filter screen and its saved preferences, the tip shown without a location
 * fix, and position reports. The static helpers open, close, pass and filter are shared with other
 * test classes. open keeps the controller in a static field so close can later pause, stop and
 * destroy it, and pass must follow any step that sends a request or moves the camera. The view
 * readers map, strip, tap and text expect the dashboard to be set up and settled.
 */
package com.obrira.kuke.ui.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.AMapLocException;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.events.AccountTypeChanged;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.AccountType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;
import kukeserver.KukeServer;

/** D1–D5, D7: the dashboard's map, from the launcher's login. */
public class DashboardMapTest extends KukeTestBase {

    /**
     * Static so that tests in other classes that call open can release the same dashboard through
     * close; null means no dashboard is open.
     */
    private static ActivityController<DashboardActivity> dashboard;

    /** Logs in at a place between the data file's two experts and opens the dashboard; the map has settled. */
    public static ActivityController<DashboardActivity> open(String user, String password) throws Exception {
        // The account is placed before login, so the first fix and the counts asserted in the
        // tests depend on this point.
        standAt(user, 39.93, 116.43);
        // setup runs the lifecycle from create to visible; pass then waits for server replies and
        // camera moves before the caller reads the map.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs(user, password)).setup();
        pass();
        return dashboard;
    }

    /** The dashboard's map listens to the location device: it goes at the end of each test. */
    @After
    public void closeDashboard() {
        close();
    }

    public static void close() {
        // Pausing, stopping and destroying in that order releases the map's location listening.
        // The null check lets close run after tests that opened nothing, and clearing the field
        // keeps a second call from destroying the same activity again.
        if (dashboard != null) dashboard.pause().stop().destroy();
        dashboard = null;
    }

    /** Lets the replies arrive and the delayed camera moves run. */
    public static void pass() throws Exception {
        // The first settle lets replies land, the two-second idle runs callbacks posted with a
        // delay, and the second settle handles any requests those callbacks started.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    static AMap map(DashboardActivity a) {
        // The map lives in a SupportMapFragment nested in the dashboard's fragment, so it is found
        // through the child fragment manager by R.id.map.
        return ((SupportMapFragment) a.getDashboardMapFragment().getChildFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    static String strip(DashboardActivity a) {
        return ((TextView) a.findViewById(R.id.tv_map_info)).getText().toString();
    }

    /** Taps the marker; returns its info window (the last view in the map view). */
    static View tap(DashboardActivity a, Marker marker) {
        map(a).performMarkerClick(marker);
        ViewGroup mapView = (ViewGroup) a.getDashboardMapFragment().getChildFragmentManager().findFragmentById(R.id.map).getView();
        // Relies on performMarkerClick adding the info window as the last child of the map view.
        return mapView.getChildAt(mapView.getChildCount() - 1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static MenuItem menuItem(DashboardActivity a, int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static void toggleMode(DashboardActivity a) throws Exception {
        // Each tap flips between customer and expert mode and reloads the map, so pass waits for
        // the new markers.
        shadowOf(a).clickMenuItem(R.id.action_account_type);
        pass();
    }

    static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Customer serverCustomer(int id) throws Exception {
        // Reads the customer straight from the test server, so tests check what the app reported
        // and not the app's own copy.
        URL url = new URL(AppContext.SERVER_URL + "/mobile/getCustomerById.do?customerId=" + id);
        return KukeServer.GSON.fromJson(new InputStreamReader(url.openStream(), "UTF-8"), Customer.class);
    }

    /** Opens 筛选, picks a radius button, a service type, a category and its technologies (by name), and confirms. */
    public static void filter(DashboardActivity a, int radiusButton, String service, String category, String... techs) throws Exception {
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // The filter screen is started for a result; its intent is kept so that the result can be
        // delivered back against the same request below.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        // Lets the filter screen's service, category and technology lists load before anything is
        // clicked.
        settle();
        f.findViewById(radiusButton).performClick();
        RadioGroup services = (RadioGroup) f.findViewById(R.id.rgService);
        for (int i = 0; i < services.getChildCount(); i++)
            if (((TextView) services.getChildAt(i)).getText().toString().equals(service)) services.getChildAt(i).performClick();
        ListView categories = (ListView) f.findViewById(R.id.listView);
        for (int i = 0; i < categories.getCount(); i++)
            if (categories.getItemAtPosition(i).toString().equals(category)) categories.performItemClick(null, i, i);
        GridView grid = (GridView) f.findViewById(R.id.gridView);
        // populateItems makes the grid create its child boxes so that they can be matched by label
        // and clicked.
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++)
            if (Arrays.asList(techs).contains(((CheckBox) grid.getChildAt(i)).getText().toString())) grid.getChildAt(i).performClick();
        shadowOf(f).clickMenuItem(R.id.action_ok);
        // Confirming must finish the filter screen. Its result code and intent are then handed to
        // the dashboard through receiveResult, and pass waits for the map to reload with the new
        // filter.
        assertTrue(f.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        pass();
    }

    @Test
    public void browseExpertsNearMe() throws Exception {
        ActivityController<DashboardActivity> c = open("lilei", "123456");
        DashboardActivity a = c.get();
        // At the login point in customer mode, two experts are counted, and the mode item is
        // hidden for this account.
        assertEquals("附近有2位专家", strip(a));
        assertFalse(menuItem(a, R.id.action_account_type).isVisible());
        // at zoom 13 the two experts (6 km apart) have a marker each
        List<Marker> markers = map(a).getMapScreenMarkers();
        assertEquals(2, markers.size());
        View window = tap(a, markers.get(0));
        assertEquals("韩梅梅", text(window, R.id.tvCustomerName));
        assertEquals("完成20单", text(window, R.id.tvContent));
        window.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpertDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, ((Customer) next.getSerializableExtra(ExpertDetailActivity.EXTRA_EXPERT)).getCustomerId());
        // zoomed out to 10 they are one group
        for (int i = 0; i < 3; i++) a.findViewById(R.id.image_scale_minus).performClick();
        markers = map(a).getMapScreenMarkers();
        assertEquals(1, markers.size());
        window = tap(a, markers.get(0));
        assertEquals("专家成堆", text(window, R.id.tvCustomerName));
        assertEquals("这有2个专家", text(window, R.id.tvContent));
        window.performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpertListActivity.class.getName(), next.getComponent().getClassName());
        // The group's window opens the list screen with both experts in a serializable list extra.
        assertEquals(2, ((List<?>) next.getSerializableExtra("experts")).size());
    }

    @Test
    public void browseDemandsNearMe() throws Exception {
        ActivityController<DashboardActivity> c = open("wangqiang", "111111");
        DashboardActivity a = c.get();
        // Switching to expert mode makes the map show demands instead of experts.
        toggleMode(a);
        // three open demands nearby; wangqiang's own one is left out
        assertEquals("附近有2个需求", strip(a));
        List<Marker> markers = map(a).getMapScreenMarkers();
        // Both counted demands share one grouped marker at this zoom, and that marker opens the
        // demand list.
        assertEquals(1, markers.size());
        View window = tap(a, markers.get(0));
        assertEquals("需求成堆", text(window, R.id.tvCustomerName));
        assertEquals("这有2个需求", text(window, R.id.tvContent));
        assertEquals("还不快点来接单！！", text(window, R.id.tvDetail));
        window.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DemandListActivity.class.getName(), next.getComponent().getClassName());
        List<Demand> demands = (List<Demand>) next.getSerializableExtra("demands");
        assertEquals(2, demands.size());
        for (Demand d : demands) {
            assertEquals("李雷", d.getCustomer().getNickName());
        }
    }

    @Test
    public void switchCustomerAndExpertMode() throws Exception {
        ActivityController<DashboardActivity> c = open("hanmeimei", "654321");
        DashboardActivity a = c.get();
        // customer mode: hanmeimei herself is not among the experts
        assertEquals("附近有1位专家", strip(a));
        // In customer mode the item is titled with the mode a tap switches to; after the toggle it
        // shows the other title.
        assertEquals("专家模式", menuItem(a, R.id.action_account_type).getTitle().toString());
        // Customer mode shows the demand and order entries and hides the server order and skill
        // entries; expert mode reverses this.
        assertTrue(visible(a, R.id.view_demand) && visible(a, R.id.view_order));
        assertFalse(visible(a, R.id.view_server_order) || visible(a, R.id.view_skill));
        // Marker titles tell the two kinds apart: Expert in customer mode, Demand in expert mode.
        assertEquals("Expert", map(a).getMapScreenMarkers().get(0).getTitle());

        toggleMode(a);
        assertEquals("附近有3个需求", strip(a));
        assertEquals("客户模式", menuItem(a, R.id.action_account_type).getTitle().toString());
        assertFalse(visible(a, R.id.view_demand) || visible(a, R.id.view_order));
        assertTrue(visible(a, R.id.view_server_order) && visible(a, R.id.view_skill));
        assertTrue(visible(a, R.id.view_activity) && visible(a, R.id.view_vip_cust));
        for (Marker m : map(a).getMapScreenMarkers()) assertEquals("Demand", m.getTitle());

        // A second toggle returns to customer mode with the same expert count as at the start.
        toggleMode(a);
        assertEquals("附近有1位专家", strip(a));
        assertTrue(visible(a, R.id.view_demand));
        for (Marker m : map(a).getMapScreenMarkers()) assertEquals("Expert", m.getTitle());
    }

    @Test
    public void filterByRadiusServiceCategoryAndTechnology() throws Exception {
        ActivityController<DashboardActivity> c = open("lilei", "123456");
        DashboardActivity a = c.get();
        // Before any filter the circle has a radius of 5000; the delta of 0 requires an exact
        // match.
        assertEquals(5000, map(a).getCircles().get(0).getRadius(), 0);
        // OK before the lists have loaded: the screen closes with no result
        shadowOf(a).clickMenuItem(R.id.action_filter);
        // Only create is run, so the lists have not loaded when OK is tapped.
        FilterActivity early = Robolectric.buildActivity(FilterActivity.class, shadowOf(a).getNextStartedActivity()).create().get();
        shadowOf(early).clickMenuItem(R.id.action_ok);
        assertTrue(early.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());

        // rb5 gives a radius of 20000, as both the circle and the saved preference show
        // afterwards.
        filter(a, R.id.rb5, "上门服务", "后端开发", "Java");
        assertEquals("附近有1位专家", strip(a));
        assertEquals(20000, map(a).getCircles().get(0).getRadius(), 0);
        View window = tap(a, map(a).getMapScreenMarkers().get(0));
        assertEquals("王强", text(window, R.id.tvCustomerName));
        // The filter's choices are saved in the "filter" shared preferences under these keys, with
        // the technologies as a string set.
        SharedPreferences prefs = a.getSharedPreferences("filter", Context.MODE_PRIVATE);
        assertEquals(20000, prefs.getInt("Radius", 0));
        assertEquals("后端开发", prefs.getString("CategoryName", null));
        assertEquals("上门服务", prefs.getString("ServiceName", null));
        assertEquals(new HashSet<String>(Arrays.asList("Java")), prefs.getStringSet("TechName", null));
    }

    @Test
    public void modeChangeBeforeTheMapIsUp() throws Exception {
        standAt("hanmeimei", 39.93, 116.43);
        // A location carrying an AMapLocException makes the location device report no fix; it is
        // set before the dashboard is created.
        AMapLocation none = new AMapLocation("lbs");
        none.setAMapException(new AMapLocException(12, "定位失败"));
        LocationManagerProxy.setCurrentLocation(none);
        // Only create runs before the mode event is posted, so the change arrives before the map
        // is up; the rest of the lifecycle follows.
        dashboard = Robolectric.buildActivity(DashboardActivity.class, loginAs("hanmeimei", "654321")).create();
        EventBus.getDefault().post(new AccountTypeChanged(AccountType.EXPERT));
        dashboard.start().resume().visible();
        pass();
        // no fix: the demands around the account's last place
        assertEquals("附近有3个需求", strip(dashboard.get()));
    }

    @Test
    public void technologyTickKeptWhenItsBoxIsReused() throws Exception {
        loginAs("lilei", "123456");
        // Built without an intent, since only the login is needed for the lists to load.
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class).setup().get();
        settle();
        ((ListView) f.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        GridView grid = (GridView) f.findViewById(R.id.gridView);
        shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        // Java's box reused for 数据库, as in scrolling
        grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals("Java", f.getSelectedTechnologies().get(0).getTechName());
    }

    @Test
    public void locationTipWhenThereIsNoFix() throws Exception {
        ActivityController<DashboardActivity> c = open("lilei", "123456");
        DashboardActivity a = c.get();
        AMapLocation none = new AMapLocation("lbs");
        none.setAMapException(new AMapLocException(12, "定位失败"));
        // A failed fix arriving after the map is up makes the map fragment show its LocationTip
        // dialog.
        LocationManagerProxy.setCurrentLocation(none);
        settle();
        DialogFragment tip = (DialogFragment) a.getDashboardMapFragment().getChildFragmentManager().findFragmentByTag("LocationTip");
        AlertDialog dialog = (AlertDialog) tip.getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button opens the system location settings, and the server still holds the
        // position reported at login.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(39.93, serverCustomer(1).getLat(), 1e-9);
    }

    @Test
    public void reportMyPosition() throws Exception {
        ActivityController<DashboardActivity> c = open("lilei", "123456");
        DashboardActivity a = c.get();
        Customer me = serverCustomer(1);
        assertEquals(39.93, me.getLat(), 1e-9);
        assertEquals(116.43, me.getLng(), 1e-9);
        // stateField reads the server's login areas keyed by customer id; id 1 is the logged-in
        // account, as in serverCustomer(1).
        assertEquals("北京市 北京市", ((java.util.Map<?, ?>) stateField("loginAreas")).get(1));
        // moving next to wangqiang: hanmeimei is now out of the 5 km circle
        setPosition(39.95, 116.46);
        pass();
        assertEquals(39.95, serverCustomer(1).getLat(), 1e-9);
        assertEquals(116.46, PreferenceUtil.getInstance().getCustomer().getLng(), 1e-9);
        assertEquals(39.95, map(a).getCircles().get(0).getCenter().latitude, 1e-9);
        assertEquals("附近有1位专家", strip(a));
    }
}
