/*
 * Shows a map dashboard that finds experts or demands near the user, depending on account type,
 * and draws them as clustered markers inside a gray circle marking the search radius. Location
 * fixes arrive through activate/onLocationChanged and write into the shared geometryQuery. Each
 * fix also reports the position to the server and calls loadInfo, whose callbacks refresh both the
 * top info fragment and the markers. Each finished camera move recomputes the clustering distance
 * from the map scale, so markers regroup at every zoom. A main-thread handler first pans and then
 * zooms the camera, each step after a short delay. EventBus account-type events swap the top
 * fragment, the marker visibility and the menu buttons.
 */
package com.obrira.kuke.ui.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.AMapLocException;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.obrira.kuke.AppContext;
import com.obrira.kuke.ChatHelper;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.CenterMarker;
import com.obrira.kuke.core.utils.DistanceMarker;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Courses;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.CustomerArea;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.Promotion;
import com.obrira.kuke.entity.ServiceType;
import com.obrira.kuke.entity.TechCategory;
import com.obrira.kuke.entity.Technology;
import com.obrira.kuke.events.AccountTypeChanged;
import com.obrira.kuke.events.NewMsgEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.sqlite.PromotionDao;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.courses.ChapterListActivity;
import com.obrira.kuke.ui.courses.CourseActivity;
import com.obrira.kuke.ui.courses.CourseManager;
import com.obrira.kuke.ui.courses.view.Popmenu;
import com.obrira.kuke.ui.expert.ExpertDetailActivity;
import com.obrira.kuke.ui.mine.chat.MessageDialogFragment;
import com.obrira.kuke.ui.mine.demand.CreateDemandActivity;
import com.obrira.kuke.ui.mine.order.OrdersActivity;
import com.obrira.kuke.ui.mine.order.expert.ExpertOrdersActivity;
import com.obrira.kuke.ui.mine.skill.SkillsActivity;
import com.obrira.kuke.ui.tutorials.TutorialsManager;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.AccountType;
import com.obrira.kuke.vo.ExecuteResult;
import com.obrira.kuke.vo.GeometryQuery;
import com.obrira.kuke.vo.ResultCode;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.client.Response;

/**
 * The fragment is its own location source, location listener and map callback target;
 * setUpMapIfNeeded registers it for each of these on first use.
 */
public class DashboardMapFragment extends BaseFragment
        implements LocationSource, AMapLocationListener, AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener {

    private static final String TAG = DashboardMapFragment.class.getName();
    /**
     * Key under which geometryQuery is written in onSaveInstanceState and read back in onCreate
     * after recreation.
     */
    private static final String STATE_KEY_FILTER = "filter";
    /**
     * Minimum time between location updates in milliseconds: 5 * 60 * 1000 = 300000, i.e. five
     * minutes; passed to requestLocationData together with the distance threshold below.
     */
    private static final int LOCATION_SPACE_TIME = 5 * 60 * 1000;
    private static final int LOCATION_SPACE_DISTANCE = 1000;

    private View viewAddDemand;
    private View viewOrder;
    private View viewServerOrder;
    private View viewSkill;
    private TextView activityNum;
    private View viewHotActivity;
    private View viewVIPExpert;
    private ImageView imageMyLocation;
    private ImageView imageScalePlus;
    private ImageView imageScaleMinus;

    private ImageView imageChat;
    private HeartBeatAnimation chatAnimation;

    private View viewSysMsg;
    /**
     * Heartbeat on the unread-message badge; updateNewMsg replaces it each time it finds unread
     * messages and stops and clears it when none remain.
     */
    private HeartBeatAnimation msgAnimation;

    private AMap mMap;
    private LocationManagerProxy aMapManager;
    private OnLocationChangedListener mListener;

    /**
     * Starting as DEVELOPER means loadInfo first fetches experts and the top fragment is
     * DeveloperMapInfoFragment until an AccountTypeChanged event says otherwise.
     */
    private AccountType accountType = AccountType.DEVELOPER;
    /**
     * Last results of loadInfo with the user's own entry removed; loadMapTopInfo seeds a new top
     * fragment from them and updataMarker reclusters them after zooming.
     */
    private List<Customer> listExperts;
    private List<Demand> listDemands;

    /**
     * Query shared by several paths: location fixes write lat/lng, updateGeometryQuery writes
     * radius and filters, the handler reads the position for the camera, and loadInfo sends it to
     * the server.
     */
    private GeometryQuery geometryQuery;
    /**
     * Clustering distance given to DistanceMarker; onCameraChangeFinish sets it to scale-per-pixel
     * times SHOW_PIX, so at 8 map units per pixel it becomes 8 * 100 = 800.
     */
    private float distanceShow = 800;
    private final int SHOW_PIX = 100;

    /**
     * Circle drawn for the search radius; updateCircleRadius sets it to null when the radius drops
     * to zero or below.
     */
    private Circle circle;
    /**
     * Markers currently on the map, kept so each refresh can remove the old ones before adding new
     * clusters, and so an account-type change can hide or show them without a reload.
     */
    private final ArrayList<Marker> expertMarkers = new ArrayList<>();
    private final ArrayList<Marker> demandMarkers = new ArrayList<>();

    /**
     * Holds either DeveloperMapInfoFragment or ExpertMapInfoFragment; loadInfo callbacks check its
     * type so results only reach the screen when they match the current mode.
     */
    private Fragment topFragment;
    /**
     * Set on the first successful fix, so only that fix recentres the camera at once; later fixes
     * leave the camera where the user moved it.
     */
    private boolean isLocated = false;
    private Popmenu menu = null;
    private ImageView mCourseBtn;

    /**
     * Changed in place with clear/addAll, so the popup menu and its "more" action keep referring
     * to the same list instance.
     */
    private List<Courses> courses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive AccountTypeChanged; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // After recreation the saved filter is restored; otherwise FilterActivity builds a fresh
        // query.
        if (savedInstanceState != null) {
            geometryQuery = (GeometryQuery) savedInstanceState.getSerializable(STATE_KEY_FILTER);
        } else {
            geometryQuery = FilterActivity.generateGeometryQuery();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wires every button, then syncs menu visibility with the starting account type and starts
        // the first loads of top info, nearby data, promotions and courses; the first nearby load
        // uses whatever coordinates the query already holds.
        View view = inflater.inflate(R.layout.fragment_dashboard_map, container, false);

        viewAddDemand = view.findViewById(R.id.view_demand);
        viewAddDemand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CreateDemandActivity.generateIntent(getActivity()));
            }
        });

        viewHotActivity = view.findViewById(R.id.view_activity);
        viewHotActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(KookerActivity.generateIntent(getActivity()));
            }
        });
        activityNum = (TextView) view.findViewById(R.id.activityNum);

        viewVIPExpert = view.findViewById(R.id.view_vip_cust);
        viewVIPExpert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(VIPActivity.generateIntent(getActivity()));
            }
        });

        viewOrder = view.findViewById(R.id.view_order);
        viewOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(OrdersActivity.generateIntent(getActivity()));
            }
        });

        viewServerOrder = view.findViewById(R.id.view_server_order);
        viewServerOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ExpertOrdersActivity.generateIntent(getActivity()));
            }
        });

        viewSkill = view.findViewById(R.id.view_skill);
        viewSkill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SkillsActivity.generateIntent(getActivity()));
            }
        });

        imageMyLocation = (ImageView) view.findViewById(R.id.image_my_location);
        imageMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pans back to the last position in the query; the button hides itself because the
                // camera is back there, and onCameraChangeFinish shows it again once the camera
                // target moves away.
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(geometryQuery.getLat(), geometryQuery.getLng())));
                    animate(imageMyLocation, R.anim.fade_out);
                    imageMyLocation.setVisibility(View.INVISIBLE);
                }
            }
        });

        imageScalePlus = (ImageView) view.findViewById(R.id.image_scale_plus);
        imageScalePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
            }
        });
        imageScaleMinus = (ImageView) view.findViewById(R.id.image_scale_minus);
        imageScaleMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
            }
        });

        viewSysMsg = view.findViewById(R.id.rl_msg);
        viewSysMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewMsg();
            }
        });

        imageChat = (ImageView) view.findViewById(R.id.img_chat);
        imageChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mCourseBtn = (ImageView) view.findViewById(R.id.btn_course);
        mCourseBtn.setVisibility(View.VISIBLE);
        mCourseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // courses is filled later by the getCourseDate callback; until it has entries a
                // toast is shown instead of the menu.
                if (courses.isEmpty()) {
                    Toasts.showToastInfoShort(getActivity(), "没有符合条件的相关课程");
                } else {
                    showPopmenu();
                }
            }
        });

        final ImageView refresh = (ImageView) view.findViewById(R.id.img_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reloads nearby data and promotions only; courses are not fetched again
                // here.
                animate(refresh, R.anim.refresh);
                loadInfo();
                loadActivityInfo();
            }
        });

        // Menu visibility is set here as well as in the event handler, because an
        // AccountTypeChanged event received before the view existed found null views.
        setMenuViewVisible(accountType == AccountType.EXPERT);
        loadMapTopInfo();
        loadInfo();

        loadActivityInfo();

        getCourseDate(null);
        return view;
    }

    /**
     * Fetches promotions in the background, stores them through PromotionDao and then recomputes
     * the badge from the stored unread count; a null list leaves both the table and the badge as
     * they were.
     */
    public void loadActivityInfo() {
        new JupiterAsyncTask<List<Promotion>>(getBaseActivity()) {
            @Override
            public List<Promotion> call() throws Exception {
                AppContext mContext = (AppContext) getContext().getApplicationContext();
                return mContext.getHttpService().getPromotions();
            }

            @Override
            protected void onSuccess(List<Promotion> promotionList) throws Exception {
                if (promotionList!=null){
                    PromotionDao promotionDao = new PromotionDao(getBaseActivity());
                    promotionDao.updatePromotion(promotionList);
                    updateNewActivity();
                }
            }
        }.execute();
    }

    /**
     * The badge number is the count of locally stored promotions whose readed field is false; it
     * is hidden at zero, and the method returns early when the view has not been created yet.
     */
    public void updateNewActivity(){
        if (activityNum==null) return;
        try {
            PromotionDao promotionDao = new PromotionDao(getAppContext());
            long num = promotionDao.countOf("readed", false);
            if (num>0){
                activityNum.setVisibility(View.VISIBLE);
                activityNum.setText(num + "");
            } else {
                activityNum.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts stored messages whose statusRead equals the chat_not_read string; every call that
     * finds unread messages shows the badge with the count and starts a new heartbeat on it.
     */
    public void updateNewMsg(){
        if (viewSysMsg==null) return;
        try {
            MessageDao msgDao = new MessageDao(getAppContext());
            long num = msgDao.countOf("statusRead", getString(R.string.chat_not_read));
            if (num>0){
                viewSysMsg.setVisibility(View.VISIBLE);
                TextView textView = (TextView) viewSysMsg.findViewById(R.id.msg_num);
                textView.setText(num + "");
                msgAnimation = new HeartBeatAnimation(viewSysMsg);
                msgAnimation.start();
            } else {
                // Stopping before dropping the reference keeps a finished animation chain from
                // restarting itself through its end listeners.
                if (msgAnimation!=null){
                    msgAnimation.stop();
                    msgAnimation = null;
                }
                viewSysMsg.setVisibility(View.GONE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first unread message returned by the DAO, marks it read and shows it in a dialog;
     * when more than one was unread the close button reads "next" and onNext calls this method
     * again, stepping through the rest one at a time.
     */
    private void openNewMsg(){
        try {
            MessageDao msgDao = new MessageDao(getAppContext());
            List<com.obrira.kuke.entity.Message> list = msgDao.queryForEq("statusRead", getString(R.string.chat_not_read), "sendTime", true);
            if(list!=null&&list.size()>0){
                final com.obrira.kuke.entity.Message message = list.get(0);
                // The message is saved as read before the dialog opens, so the onNext call queries
                // again and gets the following message instead of this one.
                message.setStatusRead(getString(R.string.chat_readed));
                msgDao.update(message);
                MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(message, getBaseActivity());
                if (list.size()>1){
                    dialogFragment.setCloseTitle(getString(R.string.chat_next));
                }
                dialogFragment.setListener(new MessageDialogFragment.MessageDialogListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal posts NewMsgEvent so listeners can recount unread messages.
                        EventBus.getDefault().post(new NewMsgEvent());
                    }

                    @Override
                    public void onNext() {
                        openNewMsg();
                    }
                });
                dialogFragment.show(getChildFragmentManager(), "MessageDialogFragment");

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }



    /**
     * Loads an animation resource and forces linear interpolation; clearing the running animation
     * first makes a repeated tap restart it from the beginning.
     */
    private void animate(View view, int res) {
        // 加载动画
        Animation operatingAnim = AnimationUtils.loadAnimation(getBaseActivity(), res);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        view.clearAnimation();
        view.startAnimation(operatingAnim);
    }

    /**
     * Ensures the map exists, refreshes both badges and schedules a recentre 500 ms later;
     * removing pending messages first keeps only one queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
        updateNewMsg();
        updateNewActivity();
        myHandler.removeMessages(MSG_UPDATE_LOCATION);
        myHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_KEY_FILTER, geometryQuery);
    }

    /**
     * Location updates stop while the fragment is not visible; on resume setUpMapIfNeeded enables
     * the location layer again with this fragment as its source.
     */
    @Override
    public void onStop() {
        super.onStop();
        deactivate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TutorialsManager.close();
        // deactivate checks aMapManager for null, so running it again after onStop does nothing
        // more than clear the listener.
        deactivate();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The first call takes the map from the child SupportMapFragment with id map, turns off the
     * built-in controls and registers this fragment for every map callback; later calls skip that
     * block but still redraw the circle and reapply the location layer and its style.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setScaleControlsEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setLogoPosition(1);
            mMap.setOnMapLoadedListener(this);
            mMap.setOnMarkerClickListener(this);
            mMap.setOnInfoWindowClickListener(this);
            mMap.setOnCameraChangeListener(this);
            mMap.setInfoWindowAdapter(this);
            mMap.setLocationSource(this);
            uiSettings.setMyLocationButtonEnabled(false);
        }
        addCircle();
        // Type 1 is passed straight to the library as the location-layer mode; the location source
        // set above feeds this layer.
        mMap.setMyLocationEnabled(true);
        mMap.setMyLocationType(1);

        MyLocationStyle style = new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location));
        // Transparent stroke and fill with zero width leave only the custom location icon, without
        // an accuracy ring.
        style.strokeColor(Color.argb(0, 0, 0, 0));
        style.radiusFillColor(Color.argb(0, 0, 0, 0));
        style.strokeWidth(0);
        mMap.setMyLocationStyle(style);

    }

    /**
     * Removes any existing circle, then draws a new one centred on the query position when the
     * radius is positive and the map exists.
     */
    private void addCircle() {
        if (circle != null) {
            circle.remove();
        }
        if (geometryQuery != null && geometryQuery.getRadius() > 0 && mMap != null) {
            circle = mMap.addCircle(new CircleOptions()
                    .center(new LatLng(geometryQuery.getLat(), geometryQuery.getLng()))
                    .radius(geometryQuery.getRadius() > 0 ? geometryQuery.getRadius() : 5000)
                    .strokeColor(Color.argb(128, 128, 128, 128))
                    .fillColor(Color.argb(128, 191, 191, 191))
                    .strokeWidth(1));
        }
    }

    /**
     * Delivered on the main thread; rebuilds the top fragment, shows only the markers of the new
     * mode, swaps the menu buttons, copies the map's current location into the query when one is
     * known, and reloads nearby data for the new type.
     */
    public void onEventMainThread(AccountTypeChanged event) {
        accountType = event.getAccountType();
        loadMapTopInfo();
        setExpertMarkersVisible(accountType == AccountType.DEVELOPER);
        setDemandMarkersVisible(accountType == AccountType.EXPERT);
        setMenuViewVisible(accountType == AccountType.EXPERT);
        Location location = mMap == null ? null : mMap.getMyLocation(); // no map before the first onResume
        if (location != null) {
            geometryQuery.setLat(location.getLatitude());
            geometryQuery.setLng(location.getLongitude());
        }
        loadInfo();
    }

    /**
     * Copies filter choices into the query: a null category or service becomes id 0, and a null or
     * empty technology list clears techId; technologies with ids 3 and 7 give techId {3, 7}.
     */
    public void updateGeometryQuery(int radius, TechCategory techCategory, ServiceType serviceType, List<Technology> technologies) {
        geometryQuery.setRadius(radius);
        geometryQuery.setCategoryId(techCategory == null ? 0 : techCategory.getCategoryId());
        geometryQuery.setServiceId(serviceType == null ? 0 : serviceType.getServiceId());

        if (technologies != null && technologies.size() > 0) {
            int[] techId = new int[technologies.size()];
            for (int i = 0; i < technologies.size(); i++) {
                techId[i] = technologies.get(i).getTechId();
            }
            geometryQuery.setTechId(techId);
        } else {
            geometryQuery.setTechId(null);
        }
        // The circle is resized at once; nearby data is reloaded only when the query's
        // isLocation() reports true.
        updateCircleRadius();
        if (geometryQuery.isLocation()) {
            loadInfo();
        }
        // Courses are looked up by the chosen technology names, or with no technologies when none
        // are chosen.
        if (technologies != null && technologies.size() > 0) {
            getCourseDate(technologies);
        } else {
            getCourseDate(null);
        }

    }


    /**
     * Only toggles visibility; the markers stay on the map, so switching back shows them without a
     * new request.
     */
    private void setExpertMarkersVisible(boolean visible) {
        for (Marker marker : expertMarkers) {
            marker.setVisible(visible);
        }
    }

    private void setDemandMarkersVisible(boolean visible) {
        for (Marker marker : demandMarkers) {
            marker.setVisible(visible);
        }
    }

    /**
     * Expert accounts see server orders and skills; any other account sees add-demand and orders.
     * Each view is null-checked because the method can run before onCreateView.
     */
    private void setMenuViewVisible(boolean isExpert) {
        if (isExpert) {
            if (viewAddDemand != null) {
                viewAddDemand.setVisibility(View.GONE);
            }
            if (viewOrder != null) {
                viewOrder.setVisibility(View.GONE);
            }
            if (viewServerOrder != null) {
                viewServerOrder.setVisibility(View.VISIBLE);
            }
            if (viewSkill != null) {
                viewSkill.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewAddDemand != null) {
                viewAddDemand.setVisibility(View.VISIBLE);
            }
            if (viewOrder != null) {
                viewOrder.setVisibility(View.VISIBLE);
            }
            if (viewServerOrder != null) {
                viewServerOrder.setVisibility(View.GONE);
            }
            if (viewSkill != null) {
                viewSkill.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a fresh top fragment for the account type, seeds it with the cached list for that
     * type when one exists, and replaces whatever is in R.id.frame.
     */
    private void loadMapTopInfo() {
        if (accountType == AccountType.DEVELOPER) {
            DeveloperMapInfoFragment fragment = new DeveloperMapInfoFragment();
            if (listExperts != null) {
                fragment.setExperts(listExperts);
            }
            topFragment = fragment;
        } else {
            ExpertMapInfoFragment fragment = new ExpertMapInfoFragment();
            if (listDemands != null) {
                fragment.setDemands(listDemands);
            }
            topFragment = fragment;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.frame, topFragment).commit();
    }

    /**
     * Keeps the map's listener for forwarding fixes; the location manager is created only when
     * none exists, so a second activate does not register for updates twice.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (aMapManager == null) {
            aMapManager = LocationManagerProxy.getInstance(getActivity());
            // Asks the "lbs" provider for updates at most every LOCATION_SPACE_TIME or after
            // LOCATION_SPACE_DISTANCE, whichever the library applies.
            aMapManager.requestLocationData(
                    "lbs", LOCATION_SPACE_TIME, LOCATION_SPACE_DISTANCE, this);
        }
    }

    /**
     * Clearing mListener makes onLocationChanged ignore late fixes; the manager is stopped,
     * destroyed and nulled so the next activate creates a new one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destroy();
        }
        aMapManager = null;
    }

    /**
     * Handles a fix only while activated; error code 0 counts as success. On success it forwards
     * the fix to the map, updates the query, moves the circle, stores the coordinates on the
     * cached customer, reports them to the server and reloads nearby data. On error it logs and
     * shows the location tip.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            AMapLocException exception = aMapLocation.getAMapException();
            if (exception.getErrorCode() == 0) {
                Customer customer = PreferenceUtil.getInstance().getCustomer();

                String city = aMapLocation.getCity();
                // Province and city are uploaded only when the library returned a city name.
                if (city != null) {
                    CustomerArea customerArea = new CustomerArea();
                    customerArea.setProvince(aMapLocation.getProvince());
                    customerArea.setCity(city);
                    customerArea.setCustomer(customer);

                    saveLoginArea(customerArea);
                }
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                geometryQuery.setLat(aMapLocation.getLatitude());
                geometryQuery.setLng(aMapLocation.getLongitude());

                // Only the first successful fix sends an immediate recentre; onResume and
                // onMapLoaded schedule theirs with a delay.
                if (!isLocated) {
                    myHandler.removeMessages(MSG_UPDATE_LOCATION);
                    myHandler.sendEmptyMessage(MSG_UPDATE_LOCATION);
                    isLocated = true;
                }
                updateCircleRadius();

                // The customer stored in preferences keeps the last known position; the handler
                // falls back to it when the query has no usable coordinates.
                customer.setLat(aMapLocation.getLatitude());
                customer.setLng(aMapLocation.getLongitude());
                PreferenceUtil.getInstance().saveCustomer(customer);

                getAppContext().getHttpService().updateCurrentGeometry(
                        aMapLocation.getLongitude(),
                        aMapLocation.getLatitude(),
                        new AppCallback<Boolean>() {
                            @Override
                            public void success(Boolean updated, Response response) {
                                Log.d(TAG, "经纬度更新状态：" + updated);
                            }
                        }
                );
                loadInfo();

            } else {
                Log.e(TAG, "定位异常：" + exception.getErrorCode() + ", " + exception.getErrorMessage(), exception);
                // No fix (location off): the tip leads to the system location settings, once.
                if (getChildFragmentManager().findFragmentByTag("LocationTip") == null) {
                    LocationTipDialogFragment.newInstance().show(getChildFragmentManager(), "LocationTip");
                }
            }
        }
    }

    /**
     * Moves and resizes the existing circle instead of recreating it, creates one when none
     * exists, and removes it when the radius is zero or below.
     */
    private void updateCircleRadius() {
        if (geometryQuery.getRadius() > 0) {
            if (circle != null) {
                circle.setCenter(new LatLng(geometryQuery.getLat(), geometryQuery.getLng()));
                circle.setRadius(geometryQuery.getRadius());
            } else {
                addCircle();
            }
        } else if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    /**
     * Sends one server query per account type: DEVELOPER fetches experts, any other type fetches
     * demands. Each result drops entries belonging to the current user, so with user id 42 a list
     * [42, 17] becomes [17]; it is then cached and passed to ChatHelper.
     */
    private void loadInfo() {
        PreferenceUtil.getInstance().getCustomer();
        final int customerId = PreferenceUtil.getInstance().getCustomerId();
        switch (accountType) {
            case DEVELOPER:
                getAppContext().getHttpService().findExperts(geometryQuery, new AppCallback<List<Customer>>() {
                    @Override
                    public void success(List<Customer> experts, Response response) {
                        // Removal goes through the iterator so the list can be changed while it is
                        // being walked.
                        Iterator<Customer> it = experts.iterator();
                        while (it.hasNext()) {
                            Customer expert = it.next();
                            if (expert.getCustomerId() == customerId) {
                                it.remove();
                            }
                        }
                        ChatHelper.getInstance().updateFromExpertList(experts);
                        listExperts = experts;
                        // The account type may have changed while the request was in flight;
                        // checking the top fragment keeps results of the old mode off the screen,
                        // though they stay cached.
                        if (topFragment instanceof DeveloperMapInfoFragment) {
                            ((DeveloperMapInfoFragment) topFragment).setInfo(experts);
                            updataExpertsMarker(experts);
                        }
                    }
                });
                break;

            default:
                getAppContext().getHttpService().findDemands(geometryQuery, new AppCallback<List<Demand>>() {
                    @Override
                    public void success(List<Demand> demands, Response response) {
                        Iterator<Demand> it = demands.iterator();
                        while (it.hasNext()) {
                            Demand demand = it.next();
                            if (demand.getCustomer().getCustomerId() == customerId) {
                                it.remove();
                            }
                        }
                        ChatHelper.getInstance().updateFromDemandList(demands);
                        listDemands = demands;
                        if (topFragment instanceof ExpertMapInfoFragment) {
                            ((ExpertMapInfoFragment) topFragment).setInfo(demands);
                            updataDemandMarker(demands);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Reclusters the cached list for whichever mode the top fragment shows; called after each
     * finished camera change, when distanceShow has just changed.
     */
    private void updataMarker() {
        if (topFragment instanceof DeveloperMapInfoFragment && listExperts != null) {
            updataExpertsMarker(listExperts);
        } else if (topFragment instanceof ExpertMapInfoFragment && listDemands != null) {
            updataDemandMarker(listDemands);
        }
    }

    /**
     * Removes all previous demand markers from both the map and the list, groups the demands with
     * DistanceMarker at distanceShow, and adds one marker per group. A null list leaves the
     * current markers untouched, while an empty list only clears them.
     */
    private void updataDemandMarker(List<Demand> demands) {
        if (demands != null) {
            Iterator<Marker> it = demandMarkers.iterator();
            while (it.hasNext()) {
                Marker marker = it.next();
                marker.remove();
                it.remove();
            }

            if (demands.size() > 0) {
                DistanceMarker<Demand> distanceMarker = new DistanceMarker<>(demands, distanceShow);
                List<CenterMarker<Demand>> centerMarkers = distanceMarker.getMarkers();
                for (CenterMarker<Demand> centerMarker : centerMarkers) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .title("Demand")
                            .snippet("")
                            .position(new LatLng(centerMarker.getLat(), centerMarker.getLng()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.demand));
                    Marker marker = mMap.addMarker(markerOptions);
                    // The group is attached to the marker so info windows and clicks can read the
                    // demands it stands for.
                    marker.setObject(centerMarker);
                    demandMarkers.add(marker);
                }
            }
            updateCircleRadius();
        }
    }

    /**
     * Same steps as updataDemandMarker but for experts: clear old markers, cluster at
     * distanceShow, add one marker per group with the group attached as its object.
     */
    private void updataExpertsMarker(List<Customer> experts) {
        if (experts != null) {
            Iterator<Marker> it = expertMarkers.iterator();
            while (it.hasNext()) {
                Marker marker = it.next();
                marker.remove();
                it.remove();
            }

            if (experts.size() > 0) {
                DistanceMarker<Customer> distanceMarker = new DistanceMarker<>(experts, distanceShow);
                List<CenterMarker<Customer>> centerMarkers = distanceMarker.getMarkers();
                for (CenterMarker<Customer> centerMarker : centerMarkers) {
                    MarkerOptions markerOptions = new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .title("Expert")
                            .snippet("")
                            .position(new LatLng(centerMarker.getLat(), centerMarker.getLng()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.expert));
                    Marker marker = mMap.addMarker(markerOptions);
                    marker.setObject(centerMarker);
                    expertMarkers.add(marker);
                }
            }
            updateCircleRadius();
        }
    }


    /**
     * Uploads the province and city in the background; the result is only logged and does not
     * affect the screen.
     */
    private void saveLoginArea(CustomerArea customerArea) {
        final CustomerArea area = customerArea;
        new JupiterAsyncTask<ExecuteResult>(getBaseActivity()) {


            @Override
            public ExecuteResult call() throws Exception {
                return getAppContext().getHttpService().saveLoginArea(area);
            }

            @Override
            protected void onSuccess(ExecuteResult result) throws Exception {
                if (result.getResultCode() == ResultCode.SUCCESS) {
                    Log.d(TAG, "saveLoginArea success");
                } else {
                    Log.d(TAG, "saveLoginArea fail");
                }
            }
        }.execute();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Schedules a recentre 500 ms after the map finishes loading, replacing any one already
     * pending.
     */
    @Override
    public void onMapLoaded() {
        myHandler.removeMessages(MSG_UPDATE_LOCATION);
        myHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, 500);
    }

    /**
     * Toggles the info window on each tap; returning true marks the click as handled by this
     * fragment.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    public GeometryQuery getGeometryQuery() {
        return geometryQuery;
    }

    /**
     * The cast follows the current account type, which matches the visible markers because markers
     * of the other mode are hidden. An expert group of one opens that expert's detail, a larger
     * group opens the expert list; demand groups always open the demand list, even with a single
     * demand.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.getObject();
        marker.hideInfoWindow();
        if (accountType == AccountType.DEVELOPER) {
            CenterMarker<Customer> centerMarker = (CenterMarker<Customer>) marker.getObject();
            if (centerMarker.getList().size() == 1) {
                Customer expect = centerMarker.getList().get(0);
                Intent intent = ExpertDetailActivity.generateIntent(getActivity(), expect);
                startActivity(intent);
            } else {
                List<Customer> experts = centerMarker.getList();
                Intent intent = ExpertListActivity.generateIntent(getActivity(), experts);
                startActivity(intent);
            }
        } else {
            CenterMarker<Demand> centerMarker = (CenterMarker<Demand>) marker.getObject();
            List<Demand> demands = centerMarker.getList();
            startActivity(DemandListActivity.generateIntent(getActivity(), demands));
        }
    }

    /**
     * Returning null lets the map keep its default window frame and take only the body from
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * Builds a new view on every call from the marker's group. A single expert shows face, name,
     * completed orders and score; an expert group shows its size with five stars. A single demand
     * shows the customer's nickname, mobile number and accepted count; a demand group shows its
     * size. Demands hide the rating bar.
     */
    @Override
    public View getInfoContents(Marker marker) {
        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        View view = inflater.inflate(R.layout.dialog_map_detail, null);
        ImageView icon = (ImageView) view.findViewById(R.id.imgIcon);
        TextView tvName = (TextView) view.findViewById(R.id.tvCustomerName);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        RatingBar rbStar = (RatingBar) view.findViewById(R.id.rbStar);
        TextView tvDetail = (TextView) view.findViewById(R.id.tvDetail);

        if (accountType == AccountType.DEVELOPER) {
            CenterMarker<Customer> centerMarker = (CenterMarker<Customer>) marker.getObject();
            int count = centerMarker.getList().size();
            if (count == 1) {
                Customer customer = centerMarker.getList().get(0);
                loadCustomerFace(customer, icon);
                String name = customer.getRealName();
                // The real name is preferred; an empty or missing one falls back to the nickname.
                if (name == null || name.length() == 0) {
                    name = customer.getNickName();
                }
                tvName.setText(name);
                int num = customer.getOrderAmount();
                tvContent.setText("完成" + num + "单");
                rbStar.setRating(customer.getScore());
                tvDetail.setVisibility(View.GONE);
            } else {
                tvName.setText("专家成堆");
                tvContent.setText("这有" + count + "个专家");
                rbStar.setRating(5);
                tvDetail.setVisibility(View.GONE);
            }
        } else {
            CenterMarker<Demand> centerMarker = (CenterMarker<Demand>) marker.getObject();
            int count = centerMarker.getList().size();
            if (count == 1) {
                Demand demand = centerMarker.getList().get(0);
                loadCustomerFace(demand.getCustomer(), icon);
                tvName.setText(demand.getCustomer().getNickName());
                tvContent.setText(demand.getCustomer().getMobile());
                tvDetail.setText("已有" + demand.getAcceptAmount() + "位专家接单");
                rbStar.setVisibility(View.GONE);
            } else {
                tvName.setText("需求成堆");
                tvContent.setText("这有" + count + "个需求");
                tvDetail.setText("还不快点来接单！！");
                rbStar.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * The image URL is built from the customer id; display options and listener depend on the
     * customer's sex and tag.
     */
    public void loadCustomerFace(Customer customer, ImageView imgIcon) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(AppContext.getCustomerFacePath(customer.getCustomerId()),
                imgIcon, ImageUtils.getDisplayImageOptions(customer.getSex(), customer.getTag()),
                ImageUtils.getListener(getAppContext(), customer.getTag()));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * After each pan or zoom, distanceShow becomes scale per pixel times SHOW_PIX (scale 5 gives
     * 500) and markers regroup. When the camera target no longer matches the query position, the
     * recentre button fades back in.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (mMap != null) {
            distanceShow = mMap.getScalePerPixel() * SHOW_PIX;
            updataMarker();
        }
        if (!equal(cameraPosition.target.latitude, geometryQuery.getLat()) ||
                !equal(cameraPosition.target.longitude, geometryQuery.getLng())) {
            if (imageMyLocation != null && imageMyLocation.getVisibility() != View.VISIBLE) {
                animate(imageMyLocation, R.anim.fade_in);
                imageMyLocation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True when the difference lies strictly within ±0.00001; the float literal is widened to
     * double, so the bound is only approximately that. Example: 30.000004 against 30.0 gives a
     * difference of 0.000004 and returns true.
     */
    public boolean equal(double first, double second) {
        double border = 0.00001f;
        double re = first - second;
        return re > -border && re < border;
    }

    /**
     * Message codes for myHandler; removing a code before each send keeps at most one of each
     * pending.
     */
    private final int MSG_UPDATE_LOCATION = 0;
    private final int MSG_UPDATE_ZOOM = 1;
    /**
     * Runs on the main looper, so the camera calls here happen on the UI thread whichever thread
     * posted the message.
     */
    Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOCATION:
                    if (mMap != null && geometryQuery != null) {
                        // When neither coordinate is above 0.01 the query is treated as having no
                        // position yet, and the camera uses the position last saved on the
                        // customer instead.
                        if (geometryQuery.getLat() > 0.01f || geometryQuery.getLng() > 0.01f) {
                            mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(geometryQuery.getLat(), geometryQuery.getLng())));
                        } else {
                            Customer customer = PreferenceUtil.getInstance().getCustomer();
                            mMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(customer.getLat(), customer.getLng())));
                        }
                        myHandler.removeMessages(MSG_UPDATE_ZOOM);
                        // The zoom goes out half a second after the pan so the two camera
                        // animations do not run at once.
                        myHandler.sendEmptyMessageDelayed(MSG_UPDATE_ZOOM, 500);
                    }
                    break;
                case MSG_UPDATE_ZOOM:
                    if (mMap != null) {
                        // Fixed zoom level 13 after every recentre.
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(13));
                    }
                    break;
            }
        }
    };

    public List<Customer> getListExperts() {
        return listExperts;
    }

    public List<Demand> getListDemands() {
        return listDemands;
    }

    /**
     * Two animation sets chained through their end listeners: the slower one shrinks to 0.8 while
     * alpha rises from 0.4 to 1 over 600 ms, the faster one grows back to full size while alpha
     * falls to 0.4 over 200 ms. Each end starts the other while goPlay is true.
     */
    public class HeartBeatAnimation {

        AnimationSet animationSet1;
        AnimationSet animationSet2;
        View view;
        boolean goPlay = false;

        public HeartBeatAnimation(View imageView) {
            view = imageView;
            init();
        }

        /**
         * Starts with the slow shrink set; the end listeners then keep alternating the two sets.
         */
        public void start() {
            if (animationSet1 == null || animationSet2 == null) {
                return;
            }
            goPlay = true;
            view.startAnimation(animationSet2);
        }

        /**
         * Clearing goPlay before cancelling stops the end listeners from starting the other set
         * again.
         */
        public void stop() {
            if (animationSet1 == null || animationSet2 == null) {
                return;
            }
            goPlay = false;
            animationSet1.cancel();
            animationSet2.cancel();
        }

        private void init() {
            // 放大动画，缩放中心点为中心
            animationSet1 = new AnimationSet(true);
            animationSet1.addAnimation(new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            animationSet1.addAnimation(new AlphaAnimation(1.0f,0.4f));
            animationSet1.setDuration(200);
            animationSet1.setInterpolator(new AccelerateInterpolator());
            // Fill-after keeps the last frame on screen, so the next set starts from where this
            // one stopped without a jump.
            animationSet1.setFillAfter(true);
            animationSet1.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // goPlay is the only thing that ends the loop; without it each set would
                    // restart the other for ever.
                    if (goPlay) {
                        view.startAnimation(animationSet2);
                    }
                }
            });

            // 缩小动画，与放大动画速度不同，两者交替形成心跳的效果
            animationSet2 = new AnimationSet(true);
            animationSet2.addAnimation(new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            animationSet2.addAnimation(new AlphaAnimation(0.4f,1.0f));
            animationSet2.setDuration(600);
            animationSet2.setInterpolator(new DecelerateInterpolator());
            animationSet2.setFillAfter(true);
            animationSet2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (goPlay) {
                        view.startAnimation(animationSet1);
                    }
                }
            });

        }

    }

	/*----------------------------添加弹出菜单项------------------------------------*/

    /**
     * 弹出菜单
     */
    private void initPopmenu(List<Courses> courses) {

        // Rebuilt each time courses arrive. An item tap opens that course's chapter list; "more"
        // passes the fragment's courses field, not the parameter, to CourseActivity.
        menu = new Popmenu(getActivity(), courses,
                new Popmenu.OnPopItemClickListener() {

                    @Override
                    public void OnPopItemClickListener(int position, Courses course, PopupWindow mPopupWindow) {
                        Intent intent = ChapterListActivity.generateIntent(getActivity(), course);
                        startActivity(intent);
                    }
                });
        menu.setOnPopMoreClickListener(new Popmenu.OnPopMoreClickListener() {

            @Override
            public void onClickMore() {
                Intent intent = CourseActivity.generateIntent(getActivity(), DashboardMapFragment.this.courses);
                startActivity(intent);
            }
        });
    }

    /**
     * menu stays null until a course load returns a list; the menu drops from the course button
     * shifted up by the button's width.
     */
    private void showPopmenu() {
        if (menu != null) {
            menu.showAsDropDown(mCourseBtn, 0, -mCourseBtn.getWidth());
        }

    }

    /**
     * 获取相关课程
     */
    private void getCourseDate(List<Technology> technologies) {
        // Course lookup is keyed by the comma-joined technology names. The callback always clears
        // the list; a null result leaves it empty and does not rebuild the menu, so the button
        // then shows the toast.
        String chapterLable = buildTechName(technologies);
        CourseManager.getInstance().getCourses((BaseActivity) getActivity(), chapterLable, new CourseManager.OnGetCoursesListener() {

            @Override
            public void onGetCourses(List<Courses> course) {
                courses.clear();
                if (course != null) {
                    courses.addAll(course);
                    initPopmenu(courses);
                }
            }
        });
    }

    /**
     * 拼接技术名字
     */
    private String buildTechName(List<Technology> technologies) {
        // Joins technology names with commas and no trailing comma: ["Java", "SQL"] gives
        // "Java,SQL", a single name gives that name alone, and a null or empty list gives an empty
        // string.
        String s = "";
        if (technologies != null) {
            int size = technologies.size();
            StringBuffer techNames = new StringBuffer();
            for (int i = 0; i < size; i++) {
                Technology technology = technologies.get(i);
                // Only names before the last one get a following comma, which keeps the result
                // free of a trailing separator.
                if (i < size - 1) {
                    techNames.append(technology.getTechName() + ",");
                } else {
                    techNames.append(technology.getTechName());
                }
            }
            s = techNames.toString();
        }
        return s;
    }

}
