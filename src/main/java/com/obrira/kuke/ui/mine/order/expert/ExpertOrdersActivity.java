/*
 * Shows an expert's service orders in four tabs by order state, and each tab's
 * ExpertOrdersFragment also receives the demand list the caller put in the Intent. The activity
 * copies that extra into the tabs fragment's arguments once. The tabs fragment then copies it,
 * together with a state, into every tab's arguments.
 */
package com.obrira.kuke.ui.mine.order.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.Serializable;

/**
 * 专家的服务订单：按状态分页签，每页都带上调用方传来的附近需求（extra "listDemands"，可为空）
 */
public class ExpertOrdersActivity extends BaseActivity {

    public static final String EXTRA_LIST_DEMANDS = "listDemands";

    /**
     * This Intent carries no demand list, so tabs opened through it receive null; callers who want
     * one add EXTRA_LIST_DEMANDS themselves.
     */
    public static Intent generateIntent(Context context) {
        return new Intent(context, ExpertOrdersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("服务订单");

        if (savedInstanceState == null) {
            TabsFragment tabs = new TabsFragment();
            Bundle args = new Bundle();
            // A missing extra comes back as null and is stored as null rather than skipped.
            args.putSerializable(EXTRA_LIST_DEMANDS, getIntent().getSerializableExtra(EXTRA_LIST_DEMANDS));
            tabs.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, tabs).commit();
        }
    }

    public static class TabsFragment extends SlidingTabsFragment {
        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            // Read from the arguments set in onCreate; after recreation the fragment manager
            // restores those arguments along with the fragment.
            Serializable listDemands = getArguments().getSerializable(EXTRA_LIST_DEMANDS);
            pages.add(tab("全部", null, listDemands));
            pages.add(tab("待付款", OrderState.TO_BE_PAID, listDemands));
            pages.add(tab("进行中", OrderState.UNDER_WAY, listDemands));
            pages.add(tab("已完成", OrderState.FINISH, listDemands));
        }

        // ExpertOrdersFragment reads both args without a null check, so every tab gets a Bundle.
        private FragmentPagerItem tab(String title, OrderState state, Serializable listDemands) {
            // The all tab passes a null state, and all four tabs receive the same demand list
            // value.
            Bundle args = new Bundle();
            args.putSerializable(ExpertOrdersFragment.ARGS_ORDER_STATE, state);
            args.putSerializable(EXTRA_LIST_DEMANDS, listDemands);
            return FragmentPagerItem.of(title, ExpertOrdersFragment.class, args);
        }
    }
}
