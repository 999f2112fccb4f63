/*
 * Shows one expert's details from the VipInfo that generateIntent puts in the intent. onCreate
 * builds a placeholder Customer from the expert id and fetches the full Customer in the
 * background; when it arrives, the footer becomes visible. The tab fragment is created immediately
 * from the VipInfo and the Customer held at that moment. The public onBuyClick and onChatClick
 * handlers act on expert and vipInfo, and sharing runs through a ShareManager that is released in
 * onDestroy.
 */
package com.obrira.kuke.ui.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.entity.Customer;
import com.obrira.kuke.entity.VipInfo;
import com.obrira.kuke.rest.AppCallback;
import com.obrira.kuke.share.ShareContent;
import com.obrira.kuke.share.ShareManager;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.obrira.kuke.ui.expert.BuyServiceActivity;
import com.obrira.kuke.ui.expert.EvaluationsFragment;
import com.obrira.kuke.ui.mine.chat.ChatActivity;
import com.obrira.kuke.ui.vip.VipInfoFragment;
import com.obrira.kuke.utils.PreferenceUtil;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VipDetailInfo extends BaseActivity {

    /**
     * Intent extra key; it is the same string as TabsFragment.ARGS_EXPERT.
     */
    public static final String VIP_EXPERT = "vip_expert";

    private VipInfo vipInfo;

    /**
     * Starts as a Customer built from the expert id alone and is replaced by the fetched Customer
     * when getCustomerById succeeds.
     */
    private Customer expert;

    private LinearLayout footer;


    public static Intent generateIntent(Context context, VipInfo vipInfo) {
        Intent intent = new Intent(context, VipDetailInfo.class);
        intent.putExtra(VIP_EXPERT, vipInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_detail_info);
        footer = (LinearLayout) findViewById(R.id.vip_detail_footer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent must carry a VipInfo under VIP_EXPERT, since the next line reads it without a
        // null check.
        vipInfo = (VipInfo) getIntent().getSerializableExtra(VIP_EXPERT);
        expert = new Customer(vipInfo.getVipExpertId());
        // The footer is shown only after this request succeeds, so its handlers normally see the
        // fetched Customer. On failure the footer stays hidden.
        getAppContext().getHttpService().getCustomerById(vipInfo.getVipExpertId(), new AppCallback<Customer>() {
            @Override
            public void success(Customer customer, Response response) {
                expert = customer;
                footer.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure(RetrofitError cause) {
                super.failure(cause);
            }
        });
        // Runs only on fresh creation, because after recreation the fragment manager restores the
        // existing fragment. The tabs receive expert as it stands here, normally still the
        // placeholder.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer_vip, TabsFragment.newInstance(vipInfo, expert))
                    .commit();
        }

//微信分享
        shareManager = new ShareManager(this);
        shareManager.setListener(new WeixinShareListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is set on every start, taken from the VipInfo read in onCreate.
        setTitle(vipInfo.getVipName());
    }


    @Override
    protected void onDestroy() {
        if (shareManager != null) {
            shareManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vip_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // getShareContent returns null when vipInfo is null. That null value is passed to
            // selectAndShare as is.
            shareManager.selectAndShare(getShareContent());
        }
        return super.onOptionsItemSelected(item);
    }

    private ShareManager shareManager;

    /**
     * Builds the shared title and description from the expert's name and summary, and uses the
     * introduction field as the link.
     */
    private ShareContent getShareContent() {
        ShareContent content = new ShareContent();
        if (vipInfo != null) {
            String title = "酷客技术领袖【" + vipInfo.getVipName() + "】帮您解决难题";
            String des = "简介：" + vipInfo.getVipSummary();
            content.setTitle(title);
            content.setDesription(des);
            String url = vipInfo.getVipIntroduction();
            content.setUrl(url);
        } else {
            content = null;
        }

        return content;
    }

    private class WeixinShareListener implements ShareManager.OnShareListener {
        @Override
        public void onComplete(String type) {
            getAppContext().showToastShort("分享成功");
        }

        @Override
        public void onCancel(String type) {
            getAppContext().showToastShort("分享取消");
        }

        @Override
        public void onError(String type, String error) {
            getAppContext().showToastShort("分享失败，错误：" + error);
        }
    }

    /**
     * Two tabs: the about tab gets the VipInfo, and the evaluations tab gets the Customer, each in
     * a fresh Bundle under its own key.
     */
    public static class TabsFragment extends SlidingTabsFragment {

        public static final String ARGS_EXPERT = "vip_expert";
        public static final String EXPERT = "expert";

        public static TabsFragment newInstance(VipInfo vipexpert, Customer expert) {
            TabsFragment fragment = new TabsFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARGS_EXPERT, vipexpert);
            args.putSerializable(EXPERT, expert);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            VipInfo vipexpert = (VipInfo) getArguments().getSerializable(ARGS_EXPERT);

            Bundle args = new Bundle();
            args.putSerializable(ARGS_EXPERT, vipexpert);
            pages.add(FragmentPagerItem.of("关于TA", VipInfoFragment.class, args));

            Customer expert = (Customer) getArguments().getSerializable(EXPERT);

            Bundle evaluationArgs = new Bundle();
            evaluationArgs.putSerializable(EXPERT, expert);
            pages.add(FragmentPagerItem.of("评价信息", EvaluationsFragment.class, evaluationArgs));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setTabBackgroundColor(getResources().getColor(R.color.black_cc));
        }
    }

    public void onBuyClick(View view) {
        // Buying from yourself is refused with a toast. Otherwise the buy screen opens with
        // demandId -1.
        if (PreferenceUtil.getInstance().getCustomerId() == expert.getCustomerId())
            Toasts.showToastInfoShort(this, R.string.Cant_buy_with_yourself);
        else {
            Intent intent = BuyServiceActivity.generateIntent(this, expert);
            intent.putExtra("demandId", -1);
            startActivity(intent);
        }
    }

    public void onChatClick(View view) {
        //1.从expert信息中获取客服信息
        String customServiceName = vipInfo.getCustomServiceName();
        if (customServiceName == null) {
            getAppContext().showToastShort(getString(R.string.tip_vip_no_sevice));
        } else {
            // Stays -1 when the service name is not a number, and the lookup below is then made
            // for id -1.
            int id = -1;
            try {
                id = Integer.parseInt(customServiceName);
            } catch (Exception e) {

            }
            //2.跳转到聊天界面
            getAppContext().showToastShort(getString(R.string.tip_vip_chat));
            // On success the chat screen opens with the returned customer; a null customer gives
            // the no-service toast. Failure is left to AppCallback's default handling.
            getAppContext().getHttpService().getCustomerById(id, new AppCallback<Customer>() {
                @Override
                public void success(Customer customer, Response response) {
                    if (customer != null) {
                        Intent intent = ChatActivity.generateIntent(VipDetailInfo.this, customer);
                        if (intent != null) {
                            VipDetailInfo.this.startActivity(intent);
                        }
                    } else {
                        getAppContext().showToastShort(getString(R.string.tip_vip_no_sevice));
                    }
                }
            });
        }
    }

}
