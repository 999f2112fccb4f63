/*
 * Shows the user's orders in four tabs: all, awaiting payment, under way and finished. Each tab is
 * an OrdersFragment that receives its order state as an argument, and the all tab passes null.
 */
package com.obrira.kuke.ui.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.obrira.kuke.R;
import com.obrira.kuke.activity.ActivityPage;
import com.obrira.kuke.entity.meta.OrderState;
import com.obrira.kuke.ui.common.BaseActivity;
import com.obrira.kuke.ui.common.fragment.SlidingTabsFragment;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * 我的订单：按状态分页签（全部、待付款、进行中、已完成）
 */
@ActivityPage(actionTag = "orders", enterMethod = "generateIntent", paramNum = 0)
public class OrdersActivity extends BaseActivity {

    /**
     * The ActivityPage annotation names this method as its entry by string, so renaming the method
     * means updating the annotation too.
     */
    public static Intent generateIntent(Context context) {
        return new Intent(context, OrdersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的订单");

        // After recreation the fragment manager restores the tabs itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new TabsFragment()).commit();
        }
    }

    public static class TabsFragment extends SlidingTabsFragment {
        @Override
        protected void populateTabs(FragmentPagerItems pages) {
            // The order of these calls is the left-to-right order of the tabs.
            pages.add(tab("全部", null));
            pages.add(tab("待付款", OrderState.TO_BE_PAID));
            pages.add(tab("进行中", OrderState.UNDER_WAY));
            pages.add(tab("已完成", OrderState.FINISH));
        }

        /**
         * The key is put even when state is null, as for the all tab, so every tab gets an
         * argument Bundle holding that key.
         */
        private FragmentPagerItem tab(String title, OrderState state) {
            Bundle args = new Bundle();
            args.putSerializable(OrdersFragment.ARGS_ORDER_STATE, state);
            return FragmentPagerItem.of(title, OrdersFragment.class, args);
        }
    }
}
