/*
 * Drives the dashboard's side drawer: it shows the signed-in customer's name, phone, signature,
 * avatar and expert badge from PreferenceUtil, routes each menu entry to its activity, and links
 * the drawer to the DashboardActivity toolbar. The host must call setUp with the drawer
 * container's id and the DrawerLayout; until then mDrawerLayout and mDrawerToggle are null, so
 * isDrawerOpen is false and the open and close helpers do nothing. updateView redraws from stored
 * preferences on every onStart and after each successful customer fetch, and it ends with
 * updateNewMsg, which picks the toolbar icon from the unread-message count. Opening the drawer
 * persists a learned flag and runs the usage tutorials, whose steps open the matching screens. The
 * scan entry starts a QR capture whose result, once confirmed, asks the server to begin an order.
 */
package com.obrira.kuke.ui.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.ProgressTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.zxing.MipcaActivityCapture;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.OrderView;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.sqlite.MessageDao;
import com.obrira.kuke.ui.common.fragment.BaseFragment;
import com.obrira.kuke.ui.mine.MyInformationActivity;
import com.obrira.kuke.ui.mine.attention.AttentionsActivity;
import com.obrira.kuke.ui.mine.chat.ChatsActivity;
import com.obrira.kuke.ui.mine.company.CompanyWalletActivity;
import com.obrira.kuke.ui.mine.demand.DemandsActivity;
import com.obrira.kuke.ui.mine.expert.AuthenticationActivity;
import com.obrira.kuke.ui.mine.feedback.FeedbackActivity;
import com.obrira.kuke.ui.mine.order.OrdersActivity;
import com.obrira.kuke.ui.mine.order.expert.ExpertOrdersActivity;
import com.obrira.kuke.ui.mine.order.expert.ExpertTimeActivity;
import com.obrira.kuke.ui.mine.settings.SettingsActivity;
import com.obrira.kuke.ui.mine.skill.SkillsActivity;
import com.obrira.kuke.ui.mine.wallet.WalletActivity;
import com.obrira.kuke.ui.tutorials.TutorialsManager;
import com.obrira.kuke.usercontrol.LabelView;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import retrofit.client.Response;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Set only by setUp; before that, isDrawerOpen returns false and closeDrawer and OpenDrawer do
     * nothing.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The fragment's own container in the activity layout, which DrawerLayout uses to decide which
     * drawer to open, close or test.
     */
    private View mFragmentContainerView;

    private ImageView imgIcon;
    private TextView tvUserName, tvUserTelNum, tvSignature, tvLable;
    /**
     * Unread-message dot, visible only while updateNewMsg finds a count above zero.
     */
    private ImageView newMsg;

    /**
     * Loaded in onCreate and set to true, and persisted, the first time the drawer opens; in this
     * class it only gates that single preference write.
     */
    private boolean mUserLearnedDrawer;

    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to false when the key has never been written.
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_menu_lay, container, false);

        // Views are bound here, so updateView in onStart can use them, because onCreateView runs
        // before onStart.
        initViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads only the cached customer; no network call is made on start.
        updateView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Before setUp, or with the drawer closed, nothing is fetched; a drawer that is already
        // open when the screen returns gets fresh customer data and the tutorial check.
        if (isDrawerOpen()) {
            refreshCustomerInfo();

            checkShowUseTutorials();
        }
    }

    private void refreshCustomerInfo() {
        // Looks the customer up by the stored id; only success is overridden here, so a failed
        // fetch leaves the cached customer and the views unchanged.
        getAppContext().getHttpService().getCustomerById(PreferenceUtil.getInstance().getCustomerId(), new AppCallback<Customer>(getBaseActivity()) {

            @Override
            public void success(Customer customer, Response response) {
                // Both password fields are cleared before the object is written to preferences.
                customer.setPassword(null);
                customer.setPayPassword(null);
                PreferenceUtil.getInstance().saveCustomer(customer);

                // Runs inside the callback, so the drawer shows the customer just saved rather
                // than the one read in onStart.
                updateView();

            }
        });
    }


    /**
     * Company wallet entry, shown only for company users by setExpertItemVisible.
     */
    View company;


    RelativeLayout empty_lay;
    LinearLayout mine_end_lay_item;
    LinearLayout mine_expert_lay_item;
    View line;
    View line_v;
    /**
     * Handles four cases. Company plus expert shows the company and expert rows and hides line and
     * empty_lay. Company only makes the expert row INVISIBLE, so it keeps its space. Expert only
     * hides company, shows the expert row and makes empty_lay INVISIBLE. Neither hides company,
     * line_v and the whole end row. Only company and mine_expert_lay_item are ever set back to
     * VISIBLE here; line, line_v, empty_lay and mine_end_lay_item are only ever hidden by this
     * method.
     */
    public void setExpertItemVisible(boolean isExpert, boolean isCompany) {
        if (isCompany) {
            company.setVisibility(View.VISIBLE);
            if(isExpert){
                mine_expert_lay_item.setVisibility(View.VISIBLE);
                line.setVisibility(View.GONE);
                empty_lay.setVisibility(View.GONE);
            }else{
                mine_expert_lay_item.setVisibility(View.INVISIBLE);
            }
        } else {
            company.setVisibility(View.GONE);
            if(isExpert){
                mine_expert_lay_item.setVisibility(View.VISIBLE);
                empty_lay.setVisibility(View.INVISIBLE);
            }else{
                line_v.setVisibility(View.GONE);
                mine_end_lay_item.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null checks let this run before setUp has built the toggle or before initViews has bound
     * newMsg. The count is queried separately for each widget, so one call can run two database
     * counts.
     */
    public void updateNewMsg() {
        if (mDrawerToggle != null) {
            mDrawerToggle.setHomeAsUpIndicator(getUnreadedSysMessageCount() > 0 ? R.drawable.ic_action_account_new : R.drawable.ic_action_account_circle);
        }

        if (newMsg != null) {
            newMsg.setVisibility(getUnreadedSysMessageCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void initViews(View view) {

        imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
        tvLable = (TextView) view.findViewById(R.id.tvLable);

        newMsg = (ImageView) view.findViewById(R.id.image_new_msg);

        tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        tvUserTelNum = (TextView) view.findViewById(R.id.tvUserTelNum);
        tvSignature = (TextView) view.findViewById(R.id.tvUserSingnature);


        View tvMyWallet = view.findViewById(R.id.mine_menu_item_wallet);
        View tvMyOrderBills = view.findViewById(R.id.mine_menu_item_orderbills);
        View tvExpertOrderBills = view.findViewById(R.id.mine_menu_item_expertorderbills);
        View tvMyDemands = view.findViewById(R.id.mine_menu_item_demands);
        View tvSkills = view.findViewById(R.id.mine_menu_item_skills);
        View tvScan = view.findViewById(R.id.mine_menu_item_scan);
        View tvMyIdentify = view.findViewById(R.id.mine_menu_item_identify);
        View tvMyAttentions = view.findViewById(R.id.mine_menu_item_attentions);
        View tvSettings = view.findViewById(R.id.mine_menu_item_settings);
        View tvMyChat = view.findViewById(R.id.mine_menu_item_chat);
        View tvFeedback = view.findViewById(R.id.mine_menu_item_feedback);
        company = view.findViewById(R.id.mine_menu_item_company_wallet);

        ImageView imgBack = (ImageView) view.findViewById(R.id.img_back);

        mine_expert_lay_item = (LinearLayout) view.findViewById(R.id.mine_expert_lay_item);
        mine_end_lay_item = (LinearLayout) view.findViewById(R.id.mine_item_end_lay);
        line = view.findViewById(R.id.menu_item_h_end_line);
        line_v = view.findViewById(R.id.menu_item_v_end_line);
        empty_lay = (RelativeLayout) view.findViewById(R.id.mine_menu_item);



        //set listener
        imgIcon.setOnClickListener(this);
        tvUserName.setOnClickListener(this);
        company.setOnClickListener(this);
        tvMyWallet.setOnClickListener(this);
        tvMyOrderBills.setOnClickListener(this);
        tvExpertOrderBills.setOnClickListener(this);
        tvMyDemands.setOnClickListener(this);
        tvSkills.setOnClickListener(this);
        tvScan.setOnClickListener(this);
        tvMyIdentify.setOnClickListener(this);
        tvMyAttentions.setOnClickListener(this);
        tvSettings.setOnClickListener(this);
        tvMyChat.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);

        //set label
        LabelView label = new LabelView(getAppContext());
        label.setText("专家");
        label.setBackgroundColor(0xffcc0000);
        label.setTargetView(tvExpertOrderBills, 5, LabelView.Gravity.LEFT_TOP);

        LabelView skillsLabel = new LabelView(getAppContext());
        skillsLabel.setText("专家");
        skillsLabel.setBackgroundColor(0xffcc0000);
        skillsLabel.setTargetView(tvSkills, 5, LabelView.Gravity.LEFT_TOP);

        LabelView scanLabel = new LabelView(getAppContext());
        scanLabel.setText("专家");
        scanLabel.setBackgroundColor(0xffcc0000);
        scanLabel.setTargetView(tvScan, 5, LabelView.Gravity.LEFT_TOP);


    }

    public void updateView() {
        // Uses the customer cached in PreferenceUtil, which refreshCustomerInfo overwrites after
        // each successful fetch.
        Customer cus = PreferenceUtil.getInstance().getCustomer();

        tvUserName.setText(cus.getNickName());
        tvUserTelNum.setText(cus.getMobile());
        String signature = cus.getSignature();
        // Any signature that isNotBlank rejects shows the empty_signature string instead.
        if (StringUtils.isNotBlank(signature)) {
            tvSignature.setText(signature);
        } else {
            tvSignature.setText(R.string.empty_signature);
        }

        //显示或影藏专家相关的菜单项
        setExpertItemVisible(cus.isExpert(), PreferenceUtil.getInstance().isCompanyUser());

        // The avatar URL is built from the customer id, and sex and tag choose the ImageUtils
        // display options.
        ImageLoader.getInstance().displayImage(
                AppContext.getCustomerFacePath(cus.getCustomerId()),
                imgIcon, ImageUtils.getDisplayImageOptions(cus.getSex(), cus.getTag()));
        // Experts always see the label. A tag equal to "coe" swaps its background to coe_lable and
        // clears its text; other experts keep whatever background and text the layout or an
        // earlier call left. Non-experts get INVISIBLE, so the label's space is kept.
        if (cus.isExpert()) {
            if ("coe".equals(cus.getTag())) {
                tvLable.setBackgroundResource(R.drawable.coe_lable);
                tvLable.setText(null);
                tvLable.setVisibility(View.VISIBLE);
            } else {
                tvLable.setVisibility(View.VISIBLE);
            }
        } else {
            tvLable.setVisibility(View.INVISIBLE);
        }
        // Last step, so the unread indicators refresh whenever the profile does.
        updateNewMsg();
    }


    public boolean isDrawerOpen() {
        // False until setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // Must run after the activity's layout holds the fragment container, since it is looked up
        // by id; the host must be a DashboardActivity because of the casts in this method.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);


        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                /* host Activity */
                mDrawerLayout,
                /* DrawerLayout object */
                ((DashboardActivity) getActivity()).getToolbar(),
                R.string.navigation_drawer_open,
                /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close
                /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would return null, so the method returns before touching the activity.
                if (!isAdded()) {
                    return;
                }

                ((DashboardActivity) getActivity()).checkShowUseTutorials();
                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The flag is written only on the first open; later opens skip the preference
                // write.
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                // Tutorials are checked on every open and are shown only while TutorialsManager
                // reports them unfinished.
                checkShowUseTutorials();

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // With the drawer indicator off, the toolbar shows the home-as-up icon chosen by
        // updateNewMsg, and taps on it go to the navigation listener set below.
        mDrawerToggle.setDrawerIndicatorEnabled(false);

        // The toggle exists now, so this sets its first indicator icon from the current unread
        // count.
        updateNewMsg();

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon only opens the drawer; closing is done by swiping, the back
                // image or closeDrawer.
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }
        });
        // syncState is posted so it runs after the work already queued on the DrawerLayout, rather
        // than in the middle of setUp.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // Registers the toggle as the drawer listener, so its onDrawerOpened and onDrawerClosed
        // overrides above are called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The steps routed in onNext (2, 4, 8) are the steps passed to showTutorials below, so both
     * must change together. Step 8 is only reached for experts, because the skills step is shown
     * only to them.
     */
    private void checkShowUseTutorials() {
        // A fresh listener is passed on each call; it opens the screen that matches the step index
        // being advanced to.
        TutorialsManager tm = TutorialsManager.getInstance(getBaseActivity(), new TutorialsManager.OnNextListener() {
            @Override
            public void onNext(String tutorialsType, int nextIndex) {
                // Example: in the expert flow nextIndex 4 opens AuthenticationActivity, while in
                // the other flow 4 falls to default and opens MyInformationActivity; any index
                // without its own case, such as 1, opens MyInformationActivity in both flows.
                if (TutorialsManager.TYPE_EXPERT.equals(tutorialsType)) {
                    switch (nextIndex) {
                        case 2:
                            // 钱包
                            startActivity(WalletActivity.generateIntent(getActivity()));
                            break;
                        case 4:
                            // 认证
                            startActivity(AuthenticationActivity.generateIntent(getActivity()));
                            break;
                        case 8:
                            // 技能
                            startActivity(SkillsActivity.generateIntent(getActivity()));
                            break;
                        default:
                            // 基本信息
                            startActivity(MyInformationActivity.generateIntent(getActivity()));
                            break;
                    }

                } else {
                    switch (nextIndex) {
                        case 2:
                            // 钱包
                            startActivity(WalletActivity.generateIntent(getActivity()));
                            break;
                        default:
                            // 基本信息
                            startActivity(MyInformationActivity.generateIntent(getActivity()));
                            break;
                    }
                }
            }
        });

        // Steps are shown in order. The expert flow adds steps 2, 4 and 8 after step 1, while the
        // other flow adds only step 2.
        if (!tm.isTutorialsFinish()) {
            // Step 1 is queued for both flows before the flow type is checked.
            tm.showTutorials(1, TutorialsManager.FACE_MINE_MENU);

            if (TutorialsManager.TYPE_EXPERT.equals(tm.getTutorialsType())) {
                tm.showTutorials(2, TutorialsManager.FACE_MONEY);
                tm.showTutorials(4, TutorialsManager.FACE_EXPERT_AUTH);
                // Read from the cached customer, not from TutorialsManager, so a non-expert in the
                // expert flow gets steps 1, 2 and 4 only.
                boolean isExpert = PreferenceUtil.getInstance().getCustomer().isExpert();// 如果是专家则显示、否则不显示
                if (isExpert) {
                    tm.showTutorials(8, TutorialsManager.FACE_SKILL);// 技能
                }
            } else {
                tm.showTutorials(2, TutorialsManager.FACE_MONEY);
            }
        }
    }

    /**
     * Asks MessageDao.countOf for entries whose statusRead matches the chat_not_read string; a
     * SQLException is printed and the method returns 0, which hides both unread indicators.
     */
    private long getUnreadedSysMessageCount() {
        long count = 0;
        try {
            // A new DAO is built on each call.
            MessageDao msgDao = new MessageDao(getAppContext());
            count = msgDao.countOf("statusRead", getString(R.string.chat_not_read));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Does nothing before setUp; the back image in onClick uses this.
     */
    protected void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    /**
     * Does nothing before setUp.
     */
    protected void OpenDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Runs again after each supportInvalidateOptionsMenu call from the drawer callbacks; while the
     * drawer is open the action bar title is hidden.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is open, show the global app actions in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is asked first; only items it does not handle reach the superclass.
        return mDrawerToggle.onOptionsItemSelected(item) ||
                super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the
     * current screen.
     */
    private void showGlobalContextActionBar() {
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    private ActionBar getActionBar() {
        // Works only when the host is a DashboardActivity; the cast throws otherwise.
        return ((DashboardActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public void onClick(View v) {
        // Cases that share a body fall through, so the avatar and name both open
        // MyInformationActivity.
        switch (v.getId()) {
            case R.id.imgIcon:
            case R.id.tvUserName:
            case R.id.tvSignature:
                startActivity(MyInformationActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_wallet:
                startActivity(WalletActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_orderbills:
                startActivity(OrdersActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_expertorderbills:
                // The demand list comes from the map fragment. When it is null the activity starts
                // without the listDemands extra, so the receiver must cope with a missing extra.
                // The cast only works when the list's runtime class implements Serializable and
                // throws ClassCastException otherwise.
                Intent intent = ExpertOrdersActivity.generateIntent(getActivity());
                List<Demand> listDemands = getListDemands();
                if (listDemands != null) {
                    //添加传递数据
                    intent.putExtra("listDemands", (Serializable) listDemands);
                    //serializable用来序列化，在传递数据的时候经常用到。Android不同于J2ee，没那么多的内存，所以需要将对象序列化然后分成字节传递后，然后在反序列化成对象

                }

                startActivity(intent);
                break;
            case R.id.mine_menu_item_demands:
                startActivity(DemandsActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_chat:
                startActivity(ChatsActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_company_wallet:
                startActivity(CompanyWalletActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_skills:
                startActivity(SkillsActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_scan:
                //点击进入扫描二维码的界面
                if (getAppContext().checkCamera()) {
                    startActivityForResult(MipcaActivityCapture.generateIntent(getActivity()), SCANNIN_GREQUEST_CODE);
                } else {
                    getAppContext().showToastShort("当前相机不可用");
                }

                break;
            case R.id.mine_menu_item_identify:
                //点击进入认证界面
                startActivity(AuthenticationActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_attentions:
                //点击进入我关注的界面
                Intent attentionsIntent = AttentionsActivity.generateIntent(getActivity());
                // Same pattern as the expert orders entry: the listExperts extra is added only
                // when the map fragment has a list, and the cast requires it to be Serializable.
                List<Customer> listCustomers = getListExperts();
                if (listCustomers != null) {
                    //添加传递数据
                    attentionsIntent.putExtra("listExperts", (Serializable) listCustomers);
                    //serializable用来序列化，在传递数据的时候经常用到。Android不同于J2ee，没那么多的内存，所以需要将对象序列化然后分成字节传递后，然后在反序列化成对象
                }
                startActivity(attentionsIntent);
                break;
            case R.id.mine_menu_item_settings:
                //点击进入设置界面
                startActivity(SettingsActivity.generateIntent(getActivity()));
                break;
            case R.id.mine_menu_item_feedback:
                //点击进入反馈界面
                startActivity(FeedbackActivity.generateIntent(getActivity()));
                break;
            //退出按钮
            case R.id.img_back:
                // The back image only closes the drawer and starts nothing.
                closeDrawer();
                break;
            default:
                break;
        }
    }

    /**
     * 扫描二维码的请求码
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * 活动返回函数监听器，扫描后，处理扫描内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and only the scan request code has a handler.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // 确定开始服务，应该给customer提示15分钟之内有权利取消订单,只有15分钟之内，customer才能取消订单。

                new AlertDialog.Builder(getActivity())
                        .setTitle("请确认")
                        .setMessage("服务计费即将开始。\n请专家确认已准备好开始服务。开始服务后，客户若不满意，15分钟内客户有权利取消订单。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Read only after the user confirms; data is final so this
                                // listener can capture it, and the bill code is the scan's
                                // "result" extra.
                                final String billCode = data.getExtras().getString("result");
                                // The given text is shown while call() asks the server to begin
                                // the order for this bill code.
                                new ProgressTask<ExecuteResult<OrderView>>(getActivity(), "正在开始计时...") {

                                    @Override
                                    public ExecuteResult<OrderView> call() throws Exception {
                                        return getAppContext().getHttpService().beginServiceOrder(billCode);
                                    }

                                    @Override
                                    protected void onSuccess(ExecuteResult<OrderView> executeResult) throws Exception {
                                        // Only SUCCESS opens the timer screen with the returned
                                        // OrderView; every other result code shows a single
                                        // failure toast.
                                        switch (executeResult.getResultCode()) {
                                            case SUCCESS:
                                                startActivity(ExpertTimeActivity.generateIntent(getActivity(), executeResult.getResult()));
                                                break;
                                            default:
                                                getAppContext().showToastShort("开始计时失败");
                                                break;
                                        }
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();

                break;
            default:
                break;
        }
    }


    /**
     * 关注的专家
     */
    public List<Customer> getListExperts() {
        // Delegates to the DashboardActivity's map fragment and may return null; onClick checks
        // for null before attaching the list.
        return ((DashboardActivity) getActivity()).getDashboardMapFragment().getListExperts();
    }

    /**
     * 存在的需求
     */
    public List<Demand> getListDemands() {
        // Same delegation as getListExperts; a null result only means the expert orders screen
        // starts without the listDemands extra.
        return ((DashboardActivity) getActivity()).getDashboardMapFragment().getListDemands();
    }
}
