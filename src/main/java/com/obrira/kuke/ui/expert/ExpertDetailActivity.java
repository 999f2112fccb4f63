/*
 * Shows one expert's profile, passed in the launching Intent as a serialized Customer: a header
 * with name, score, work years, counts, avatar and online status, plus a tab pager with services,
 * evaluations and recommended courses. The follow state is fetched from the server on start and
 * kept in the expert's attention flag, which drives the label, the options-menu icon (through
 * invalidateOptionsMenu and onPrepareOptionsMenu) and whether attention() calls the server. The
 * services tab reports its loaded skills back through FragmentCallBack, and onBuyClick opens the
 * purchase screen only once that list is non-empty. Share, chat, call and add-contact actions hang
 * off the header and menu.
 */
package com.obrira.kuke.ui.expert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.entity.Attention;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.Skill;
import com.obrira.kuke.entity.meta.OnlineStatus;
import com.obrira.kuke.events.AttentionEvent;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.share.ShareContent;
import com.obrira.kuke.share.ShareManager;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.obrira.kuke.ui.mine.chat.AddContactActivity;
import com.obrira.kuke.ui.mine.chat.ChatActivity;
import com.obrira.kuke.ui.utils.UiUtils;
import com.obrira.kuke.utils.ImageUtils;
import com.obrira.kuke.utils.PreferenceUtil;
import com.obrira.kuke.vo.ExecuteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.List;

import retrofit.client.Response;

/**
 * 专家详情
 */
public class ExpertDetailActivity extends BaseActivity implements FragmentCallBack {
    public static final String EXTRA_EXPERT = "expert";

    /**
     * Read from the Intent in onCreate; its attention flag is changed in place as follow state
     * changes and is read again by onPrepareOptionsMenu and attention().
     */
    private Customer expert;
    private TextView tvAttention;
    private TextView tvEvaluate;
    private TextView tvExpertName;
    private TextView tvAuthNum;
    private TextView tvOrderCount;
    private RatingBar ratingBar;
    private TextView tvWorkYear;
    private TextView tvScore;
    private ImageView imgTel;
    private ImageView imgContactAdd;
    private ImageView imgPhoto;
    private TextView imgStatus;
    /**
     * Set only by callbackGetSkills from the services tab, so it stays null until that tab's first
     * load succeeds, which makes onBuyClick show a toast instead of opening the purchase screen.
     */
    private List<Skill> skills;


    private ShareManager shareManager;

    /**
     * The expert goes in as a Serializable extra under EXTRA_EXPERT, the same key onCreate reads
     * back; a DEMAND_ID extra can be added by the caller afterwards.
     */
    public static Intent generateIntent(Context context, Customer expert) {
        Intent intent = new Intent(context, ExpertDetailActivity.class);
        intent.putExtra(EXTRA_EXPERT, expert);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expert = (Customer) getIntent().getSerializableExtra(EXTRA_EXPERT);

        // Defaults to -1 when the caller gave no demand; onBuyClick forwards it only when it is
        // greater than zero.
        demandId = getIntent().getIntExtra(DEMAND_ID, -1);

        initViews();

        shareManager = new ShareManager(this);
        shareManager.setListener(new WeixinShareListener());

        // After recreation the fragment manager restores the existing TabsFragment, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentContainer, TabsFragment.newInstance(expert))
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (shareManager != null) shareManager.destroy();
        super.onDestroy();
    }

    /**
     * Queries the server for whether the current customer follows this expert; a SUCCESS result
     * code means followed and any other code is treated as not followed. Either way the flag is
     * stored on expert and the menu is rebuilt so its icon matches.
     */
    private void getAttention() {
        new JupiterAsyncTask<ExecuteResult>(this) {

            @Override
            protected void onPreExecute() throws Exception {
                setShowExceptionTip(true);
            }

            @Override
            public ExecuteResult call() throws Exception {
                return getAppContext().getHttpService()
                        .getAttentionStatus(PreferenceUtil.getInstance().getCustomerId(), expert.getCustomerId());
            }

            @Override
            protected void onSuccess(ExecuteResult result) throws Exception {
                switch (result.getResultCode()) {
                    case SUCCESS:
                        //关注了
                        expert.setAttention(true);
                        setAttentionImage();
                        break;

                    default:
                        //取消关注了
                        expert.setAttention(false);
                        setAttentionImage();
                        break;
                }
            }
        }.execute();
    }


    private void initViews() {
        // Starts the follow-state request first; its result only invalidates the menu, so it does
        // not need the views bound below.
        getAttention();
        tvAttention = (TextView) findViewById(R.id.tvAttention);
        tvEvaluate = (TextView) findViewById(R.id.tvEvaluate);
        tvExpertName = (TextView) findViewById(R.id.tvExpertName);
        tvAuthNum = (TextView) findViewById(R.id.tvAuthNum);
        tvOrderCount = (TextView) findViewById(R.id.tvOrderCount);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        tvWorkYear = (TextView) findViewById(R.id.tvWorkYear);
        tvScore = (TextView) findViewById(R.id.tvScore);
        imgTel = (ImageView) findViewById(R.id.imgTel);
        imgContactAdd = (ImageView) findViewById(R.id.imgContactAdd);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgStatus = (TextView) findViewById(R.id.user_status_line);

        // The click listener is attached only when the expert is not yet followed on entry; if the
        // flag later turns true, attention() still guards against a second request with a toast.
        if (expert.isAttention()) {
            tvAttention.setText("已关注");
            setAttentionImage();
        } else {
            tvAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    attention();
                }
            });
        }

        tvAuthNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ExpertDetailActivity.this)
                        .setTitle("认证信息")
                        .setMessage("身份证 已认证\n" + "学历证 已认证\n" + "专业 已认证")
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Avatar placeholder and listener are picked from the expert's sex and tag via ImageUtils.
        ImageLoader.getInstance().displayImage(AppContext.getCustomerFacePath(expert.getCustomerId()),
                imgPhoto, ImageUtils.getDisplayImageOptions(expert.getSex(), expert.getTag()),
                ImageUtils.getListener(this, expert.getTag()));


        if (OnlineStatus.ONLINE == expert.getOnlineStatus()) {
            imgStatus.setBackgroundResource(R.drawable.user_status_online_bg);
            imgStatus.setText(R.string.user_status_online_text);
        } else {
            imgStatus.setBackgroundResource(R.drawable.user_status_offline_bg);
            imgStatus.setText(R.string.user_status_offline_text);
        }
        String realName = expert.getRealName();
        // With nickname "Li" and real name "Wang" this shows "Li（Wang）"; with no real name only
        // "Li".
        tvExpertName.setText(realName == null ? expert.getNickName() :
                (expert.getNickName() + "（" + realName + "）"));
        // The same score feeds both the text and the star bar.
        tvScore.setText(getString(R.string.score_is, expert.getScore()));
        ratingBar.setRating(expert.getScore());
        tvAuthNum.setText("3项认证");
        tvWorkYear.setText(expert.getWorkYear() + "年工龄");
        tvEvaluate.setText(expert.getEvaluationNum() + "个评价");
        tvOrderCount.setText("已服务" + expert.getOrderAmount() + "单");

        tvEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(EvaluateExpertActivity.getIntent(ExpertDetailActivity.this, expert));
            }
        });

        final String mobile = expert.getMobile();
        // Without a mobile number the call icon is hidden, so no click handler is needed.
        if (mobile == null) {
            imgTel.setVisibility(View.GONE);
        } else {

            imgTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAppContext().callUp(mobile);
                }
            });
        }

        imgContactAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = AddContactActivity.generateIntent(ExpertDetailActivity.this, expert.getCustomerId());
                startActivity(intent);
            }
        });


        UiUtils.openUserProfilePager(this, String.valueOf(expert.getCustomerId()), imgPhoto);
    }

    /**
     * Only forces the options menu to be rebuilt; the icon itself is chosen in
     * onPrepareOptionsMenu from expert.isAttention().
     */
    private void setAttentionImage() {
        invalidateOptionsMenu();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //重点在于需要先开启setIconEnable方法
        setIconEnable(menu, true);
        // Returning true makes the menu shown.
        getMenuInflater().inflate(R.menu.menu_expert_detail, menu);
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after every invalidateOptionsMenu call, so this is where the follow icon follows
        // the current flag.
        MenuItem item = menu.findItem(R.id.action_attention);

        if (expert.isAttention()) item.setIcon(R.drawable.ic_action_attentioned);
        else item.setIcon(R.drawable.ic_action_attention);
        return true;
    }

    /**
     * Calls the non-public MenuBuilder.setOptionalIconsVisible by reflection so item icons are
     * drawn in the overflow menu too; any failure (class or method not found, or a menu of another
     * type) is printed and ignored, leaving the menu without those icons.
     */
    private void setIconEnable(Menu menu, boolean enable) {
        try {
            Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(menu, enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share and follow are handled here, the up arrow simply finishes the activity, and any other
     * id goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.action_share) {
            shareManager.selectAndShare(getShareContent());
        } else if (id == R.id.action_attention) {
            attention();
        } else if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Title uses the expert's customer name and the text embeds the work years followed by a fixed
     * string resource; the share target is a fixed link.
     */
    private ShareContent getShareContent() {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle("酷客认证专家——" + expert.getCustomerName());
        shareContent.setDesription("酷客认证专家，具有"
                + expert.getWorkYear()
                + "工作经验，已通过酷客三项认证。\n"
                + getResources().getString(R.string.share_expert_desription));
        shareContent.setUrl("http://www.share-site.example/");
        return shareContent;
    }

    private Bitmap getContentBitmap() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }


    /**
     * When already followed, only a toast is shown and no request is sent. Otherwise the request
     * pairs the logged-in customer with this expert; on SUCCESS the local flag, label and menu
     * icon are updated and an AttentionEvent is posted on the default EventBus so other
     * subscribers can reflect the change. Any other result code is reported as already followed.
     */
    private void attention() {
        if (expert.isAttention())
            getAppContext().showToastShort("该专家已关注，不用重复关注");
        else {
            //调用网络接口加关注
            Attention attention = new Attention();
            attention.setCustomer(PreferenceUtil.getInstance().getCustomer());
            attention.setAttentedCustomer(expert);

            getAppContext().getHttpService().addAttention(attention, new AppCallback<ExecuteResult>(this) {

                @Override
                public void success(ExecuteResult result, Response response) {
                    switch (result.getResultCode()) {
                        case SUCCESS:
                            getAppContext().showToastShort("关注成功");
                            expert.setAttention(true);
                            tvAttention.setText("已关注");
                            setAttentionImage();
                            EventBus.getDefault().post(new AttentionEvent(expert.getCustomerId(), true));
                            break;

                        default:
                            getAppContext().showToastShort("该专家已关注，不用重复关注");
                            break;
                    }
                }
            });
        }
    }

    /**
     * Called by ExpertServiceFragment after each successful load, including empty lists, so the
     * latest load replaces the stored list.
     */
    @Override
    public void callbackGetSkills(List<Skill> skills) {
        this.skills = skills;
    }


    /**
     * Each tab gets its own Bundle carrying the expert. FROM is set to
     * ExpertServiceFragment.EXPERT_SKILL only for the service tab, which makes that fragment report
     * skills back to this activity.
     */
    public static class TabsFragment extends SlidingTabsFragment {
        public static final String ARGS_EXPERT = "expert";
        public static final String FROM = "from";

        /**
         * The expert is kept in the fragment arguments so populateTabs can still read it after the
         * fragment is recreated.
         */
        public static TabsFragment newInstance(Customer expert) {
            TabsFragment fragment = new TabsFragment();

            Bundle args = new Bundle();
            args.putSerializable(ARGS_EXPERT, expert);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            Customer expert = (Customer) getArguments().getSerializable(ARGS_EXPERT);
            Bundle serviceArgs = new Bundle();
            serviceArgs.putSerializable(ARGS_EXPERT, expert);
            serviceArgs.putInt(FROM, ExpertServiceFragment.EXPERT_SKILL);
            pages.add(FragmentPagerItem.of("服务项目", ExpertServiceFragment.class, serviceArgs));

            Bundle evaluationArgs = new Bundle();
            evaluationArgs.putSerializable(ARGS_EXPERT, expert);

            pages.add(FragmentPagerItem.of("评价详情", EvaluationsFragment.class, evaluationArgs));

            Bundle courseArgs = new Bundle();
            courseArgs.putSerializable(ARGS_EXPERT, expert);
            pages.add(FragmentPagerItem.of("推荐课程", ExpertCourseFragment.class, courseArgs));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Opaque light gray (alpha 255, RGB 191,191,191) behind the tabs.
            this.setTabBackgroundColor(Color.argb(255, 191, 191, 191));
        }
    }

    /**
     * Turns each share outcome into a toast; on failure the error text from ShareManager is
     * appended to the message.
     */
    private class WeixinShareListener implements ShareManager.OnShareListener {
        @Override
        public void onComplete(String shareType) {
            getAppContext().showToastShort("分享成功");
        }

        @Override
        public void onCancel(String shareType) {
            getAppContext().showToastShort("分享取消");
        }

        @Override
        public void onError(String shareType, String error) {
            getAppContext().showToastShort("分享失败，错误：" + error);
        }
    }


    /***********************************购买服务start******************************************************/

    private int demandId;

    public static final String DEMAND_ID = "demandId";

    /**
     * Requires at least one skill reported by the services tab; with demandId -1 (no extra given)
     * the purchase Intent carries only the expert.
     */
    public void onBuyClick(View view) {
        if (skills == null || skills.size() == 0) {
            getAppContext().showToastShort(R.string.buy_skill_null);
        } else {
            Intent intent = BuyServiceActivity.generateIntent(this, expert);
            if (demandId > 0) intent.putExtra(DEMAND_ID, demandId);
            startActivity(intent);
        }
    }

    /***********************************购买服务 end******************************************************/
    public void onChatClick(View view) {
        // The chat screen is opened only when ChatActivity returns an Intent for this expert.
        Intent intent = ChatActivity.generateIntent(this, expert);

        if (intent != null) {
            startActivity(ChatActivity.generateIntent(this, expert));
        }
    }
}
